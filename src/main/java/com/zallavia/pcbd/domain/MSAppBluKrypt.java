package com.zallavia.pcbd.domain;

/**
 * The host and port of an MS app BluKrypt that Office backup policies point at.
 */
public class MSAppBluKrypt {

    private String host;
    private String port;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
