/*
 * Describes one gateway as a mutable bean whose setters store values unchecked; ServerBackupPolicy
 * keeps a list of these. Its componentsProperties map holds only String values, unlike the Object
 * values in PortalProperties, and the map passed to the setter is kept by reference.
 */
package com.zallavia.pcbd.domain;

import java.util.Map;

public class PrivacyGateway {
    private String gatewayName;
    private String type;
    private String productType;
    /**
     * An int with no range check; it reads 0 until set.
     */
    private int noOfThreadsUsed;
    /**
     * Defaults to false, so isActive() returns false for a gateway built without calling
     * setActive.
     */
    private boolean active;
    private Map<String, String> componentsProperties;

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getNoOfThreadsUsed() {
        return noOfThreadsUsed;
    }

    public void setNoOfThreadsUsed(int noOfThreadsUsed) {
        this.noOfThreadsUsed = noOfThreadsUsed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Map<String, String> getComponentsProperties() {
        return componentsProperties;
    }

    public void setComponentsProperties(Map<String, String> componentsProperties) {
        this.componentsProperties = componentsProperties;
    }
}
