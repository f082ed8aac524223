/*
 * Pairs a gateway network-throttling name with a list of BSPrivacyGatewayElement entries; both are
 * null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BSPrivacyGatewayMappingElement {
    private String gatewayNwThrottlingName;
    private List<BSPrivacyGatewayElement> bsPrivacyGatewayElementsList;

    public String getGatewayNwThrottlingName() {
        return gatewayNwThrottlingName;
    }

    public void setGatewayNwThrottlingName(String gatewayNwThrottlingName) {
        this.gatewayNwThrottlingName = gatewayNwThrottlingName;
    }

    public List<BSPrivacyGatewayElement> getBsPrivacyGatewayElementsList() {
        return bsPrivacyGatewayElementsList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setBsPrivacyGatewayElementsList(List<BSPrivacyGatewayElement> bsPrivacyGatewayElementsList) {
        this.bsPrivacyGatewayElementsList = bsPrivacyGatewayElementsList;
    }
}
