/*
 * Plain data holder mapping one user name to seven policy names, each with a getter and setter and
 * no checks; EditUserBackupPolicyMappingElement holds a list of these.
 */
package com.zallavia.paracloud.element.bp;

public class UserBackupPolicyMappingElement {

    private String userName;
    /**
     * Called backupPolicyName here but policyName in UserElement, which shares the other six
     * policy fields by name, so copying between the two must map this field explicitly.
     */
    private String backupPolicyName;
    /**
     * Each policy name is independent and stays null until set; setters accept null, and nothing
     * here checks a name against existing policies.
     */
    private String syncPolicyName;
    private String oneDrivePolicyName;
    private String exchangePolicyName;
    private String spPolicyName;
    private String gmailPolicyName;
    private String gdrivePolicyName;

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

    public String getSyncPolicyName() {
        return syncPolicyName;
    }

    public void setSyncPolicyName(String syncPolicyName) {
        this.syncPolicyName = syncPolicyName;
    }

    public String getOneDrivePolicyName() {
        return oneDrivePolicyName;
    }

    public void setOneDrivePolicyName(String oneDrivePolicyName) {
        this.oneDrivePolicyName = oneDrivePolicyName;
    }

    public String getExchangePolicyName() {
        return exchangePolicyName;
    }

    public void setExchangePolicyName(String exchangePolicyName) {
        this.exchangePolicyName = exchangePolicyName;
    }

    public String getSpPolicyName() {
        return spPolicyName;
    }

    public void setSpPolicyName(String spPolicyName) {
        this.spPolicyName = spPolicyName;
    }

    public String getGmailPolicyName() {
        return gmailPolicyName;
    }

    public void setGmailPolicyName(String gmailPolicyName) {
        this.gmailPolicyName = gmailPolicyName;
    }

    public String getGdrivePolicyName() {
        return gdrivePolicyName;
    }

    public void setGdrivePolicyName(String gdrivePolicyName) {
        this.gdrivePolicyName = gdrivePolicyName;
    }
}
