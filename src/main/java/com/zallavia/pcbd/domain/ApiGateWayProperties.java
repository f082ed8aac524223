/*
 * Holds five strings, the gateway URL and the client id, secret, scope and tenant id, each behind
 * a plain getter and setter pair. Every field starts null and nothing here checks a value, so a
 * missing or malformed setting shows up only where a caller uses it.
 */
package com.zallavia.pcbd.domain;

/**
 * Where and how to reach the API gateway: its URL and the Azure AD client credentials for a token.
 */
public class ApiGateWayProperties {
    private String gateWayUrl;
    private String clientId;
    private String clientSecret;
    private String scope;
    private String tenantId;

    public String getGateWayUrl() {
        return gateWayUrl;
    }

    public void setGateWayUrl(String gateWayUrl) {
        this.gateWayUrl = gateWayUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
