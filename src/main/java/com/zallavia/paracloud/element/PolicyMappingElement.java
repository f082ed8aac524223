/*
 * Ties one user name to one policy name together with a reason string, all three plain text stored
 * as given.
 */
package com.zallavia.paracloud.element;

public class PolicyMappingElement {

    private String userName;
    private String policyName;
    private String reason;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
