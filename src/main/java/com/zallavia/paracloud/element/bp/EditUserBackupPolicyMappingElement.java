/*
 * Bundles a list of user-to-policy mappings with a list of policy names so both travel together,
 * each with a getter and setter.
 */
package com.zallavia.paracloud.element.bp;

import java.util.List;

public class EditUserBackupPolicyMappingElement {

    /**
     * Stored and returned as the same reference, so later changes to the caller's list show
     * through here; both lists stay null until set.
     */
    private List<UserBackupPolicyMappingElement> userBackupPolicyMappingElements;
    private List<String> existingPolicies;

    public List<UserBackupPolicyMappingElement> getUserBackupPolicyMappingElements() {
        return userBackupPolicyMappingElements;
    }

    public void setUserBackupPolicyMappingElements(List<UserBackupPolicyMappingElement> userBackupPolicyMappingElements) {
        this.userBackupPolicyMappingElements = userBackupPolicyMappingElements;
    }

    public List<String> getExistingPolicies() {
        return existingPolicies;
    }

    public void setExistingPolicies(List<String> existingPolicies) {
        this.existingPolicies = existingPolicies;
    }
}
