/*
 * Holds one identity string, with a getter and no setter.
 */
package com.zallavia.pcbd.domain;

public class CloudCredentials {

    private String identity;

    public String getIdentity() {
        return identity;
    }
}
