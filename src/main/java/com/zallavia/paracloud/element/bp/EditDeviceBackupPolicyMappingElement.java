/*
 * Bundles a list of device-to-policy mappings with a list of policy names so both travel together,
 * each with a getter and setter.
 */
package com.zallavia.paracloud.element.bp;

import java.util.List;

public class EditDeviceBackupPolicyMappingElement {

    /**
     * The setter stores the list reference as given and the getter returns it, so changes to the
     * caller's list show through here; both lists stay null until set.
     */
    private List<DeviceBackupPolicyMappingElement> deviceBackupPolicyMappingElements;
    private List<String> existingPolicies;

    public List<DeviceBackupPolicyMappingElement> getDeviceBackupPolicyMappingElements() {
        return deviceBackupPolicyMappingElements;
    }

    public void setDeviceBackupPolicyMappingElements(List<DeviceBackupPolicyMappingElement> deviceBackupPolicyMappingElements) {
        this.deviceBackupPolicyMappingElements = deviceBackupPolicyMappingElements;
    }

    public List<String> getExistingPolicies() {
        return existingPolicies;
    }

    public void setExistingPolicies(List<String> existingPolicies) {
        this.existingPolicies = existingPolicies;
    }
}
