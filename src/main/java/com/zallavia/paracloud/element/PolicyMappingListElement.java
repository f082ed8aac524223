/*
 * Wraps a list of PolicyMappingElement under one property; the list is kept by reference and is
 * null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class PolicyMappingListElement {

    private List<PolicyMappingElement> policyMappingList;

    public List<PolicyMappingElement> getPolicyMappingList() {
        return policyMappingList;
    }

    public void setPolicyMappingList(List<PolicyMappingElement> policyMappingList) {
        this.policyMappingList = policyMappingList;
    }
}
