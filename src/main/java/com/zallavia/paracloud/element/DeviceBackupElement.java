/*
 * Pairs a user name with a backup policy name as two plain strings, both null until set, with no
 * check that either exists.
 */
package com.zallavia.paracloud.element;

public class DeviceBackupElement {

    private String userName;
    private String backupPolicyName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBackupPolicyName() {
        return backupPolicyName;
    }

    public void setBackupPolicyName(String backupPolicyName) {
        this.backupPolicyName = backupPolicyName;
    }
}
