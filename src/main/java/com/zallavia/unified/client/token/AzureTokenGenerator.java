/*
 * Stand-in for the Azure AD sign-in service (client-credentials token for the API gateway).
 * It makes no network call: the token is a string derived from the arguments, so the code that
 * sends it to the gateway can run. Never sends or exposes the client secret.
 */
package com.zallavia.unified.client.token;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class AzureTokenGenerator {

    /**
     * Gives the access token for the client in the tenant and scope: here a stand-in, the same
     * string for the same arguments.
     */
    public String getToken(String clientId, String clientSecret, String scope, String tenantId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String key = tenantId + "\n" + clientId + "\n" + clientSecret + "\n" + scope;
            return "standin-" + HexFormat.of().formatHex(digest.digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
