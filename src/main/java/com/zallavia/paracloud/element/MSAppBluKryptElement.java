package com.zallavia.paracloud.element;

/**
 * An MS app BluKrypt as the portal sends it; prevhost is the host it replaces.
 */
public class MSAppBluKryptElement {

    private String name;
    private String host;
    private String port;
    private String prevhost;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrevhost() {
        return prevhost;
    }

    public void setPrevhost(String prevhost) {
        this.prevhost = prevhost;
    }
}
