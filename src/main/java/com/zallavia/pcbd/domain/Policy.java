package com.zallavia.pcbd.domain;

/**
 * Fields shared by the stored policy documents.
 */
public class Policy {
    private String policyName;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }
}
