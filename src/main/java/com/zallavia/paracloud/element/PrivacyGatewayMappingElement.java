/*
 * Links one throttling-rule name to a list of gateway names; OfficeBackupPolicyElement nests one
 * of these as its gateway mapping, and the list is kept by reference.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class PrivacyGatewayMappingElement {
    private String gatewayNwThrottlingName;
    private List<String> privacyGatewayNames;

    public String getGatewayNwThrottlingName() {
        return gatewayNwThrottlingName;
    }

    public void setGatewayNwThrottlingName(String gatewayNwThrottlingName) {
        this.gatewayNwThrottlingName = gatewayNwThrottlingName;
    }

    public List<String> getPrivacyGatewayNames() {
        return privacyGatewayNames;
    }

    public void setPrivacyGatewayNames(List<String> privacyGatewayNames) {
        this.privacyGatewayNames = privacyGatewayNames;
    }
}
