/*
 * Carries a single backup policy name, stored and returned unchanged, and null until set.
 */
package com.zallavia.paracloud.element;

public class EditDeviceContainerElement {

    private String backupPolicyName;

    public String getBackupPolicyName() {
        return backupPolicyName;
    }

    public void setBackupPolicyName(String backupPolicyName) {
        this.backupPolicyName = backupPolicyName;
    }
}
