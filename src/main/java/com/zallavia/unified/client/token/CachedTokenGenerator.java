/*
 * Stand-in for the token cache in front of the Azure AD sign-in service: keeps the token that
 * AzureTokenGenerator (itself a stand-in, no network) gave for each client, tenant and scope, and
 * gives it again. The cache is shared by all instances, since callers make a new one per call.
 */
package com.zallavia.unified.client.token;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedTokenGenerator {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private final AzureTokenGenerator tokenGenerator;

    public CachedTokenGenerator(AzureTokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public String getToken(String clientId, String clientSecret, String scope, String tenantId) {
        String key = tenantId + "\n" + clientId + "\n" + clientSecret + "\n" + scope;
        return TOKENS.computeIfAbsent(key, k -> tokenGenerator.getToken(clientId, clientSecret, scope, tenantId));
    }
}
