/*
 * Wraps a list of DevicePolicyDetailsElement entries. The setter keeps the caller's list itself,
 * so later changes to that list show through the getter, which returns null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class DevicePolicyDetailsResponse {

    private List<DevicePolicyDetailsElement> devicePolicyDetailsList;

    public List<DevicePolicyDetailsElement> getDevicePolicyDetailsList() {
        return devicePolicyDetailsList;
    }

    public void setDevicePolicyDetailsList(List<DevicePolicyDetailsElement> devicePolicyDetailsList) {
        this.devicePolicyDetailsList = devicePolicyDetailsList;
    }
}
