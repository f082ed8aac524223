/*
 * Plain data holder linking one policy name and product type to a list of user names. The list is
 * stored and returned as the same reference, and it stays null until set.
 */
package com.zallavia.paracloud.element.bp;

import java.util.List;

public class UserPolicyMappingElement {

    private String policyName;
    private String productType;
    private List<String> userNames;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    public void setUserNames(List<String> userNames) {
        this.userNames = userNames;
    }
}
