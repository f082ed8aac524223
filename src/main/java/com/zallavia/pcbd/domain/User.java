package com.zallavia.pcbd.domain;

import java.util.List;

/**
 * A portal user of one cloud: the policies assigned per product and, for read-only admins, the
 * policies they manage.
 */
public class User {

    private String userId;
    private String userName;
    private boolean active;
    private boolean admin;
    private boolean readOnlyAdmin;
    private boolean firstLogin;
    private boolean site;
    private boolean backupEnabled;
    private boolean syncEnabled;
    private boolean onedriveBkpEnabled;
    private boolean exchangeBkpEnabled;
    private boolean sharePointBkpEnabled;
    private boolean gmailBkpEnabled;
    private boolean gdriveBkpEnabled;
    private String policyName;
    private String syncPolicyName;
    private String oneDrivePolicyName;
    private String exchangePolicyName;
    private String spPolicyName;
    private String gmailPolicyName;
    private String gdrivePolicyName;
    private long policyModifiedTime;
    private long syncPolicyModifiedTime;
    private List<String> backupPoliciesAdmin;
    private List<String> syncPoliciesAdmin;
    private List<String> serverBackupPoliciesAdmin;
    private List<String> odbPoliciesAdmin;
    private List<String> gmailPoliciesAdmin;
    private List<String> gdrivePoliciesAdmin;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isReadOnlyAdmin() {
        return readOnlyAdmin;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isSite() {
        return site;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isOnedriveBkpEnabled() {
        return onedriveBkpEnabled;
    }

    public boolean isExchangeBkpEnabled() {
        return exchangeBkpEnabled;
    }

    public boolean isSharePointBkpEnabled() {
        return sharePointBkpEnabled;
    }

    public boolean isGmailBkpEnabled() {
        return gmailBkpEnabled;
    }

    public boolean isGdriveBkpEnabled() {
        return gdriveBkpEnabled;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getSyncPolicyName() {
        return syncPolicyName;
    }

    public String getOneDrivePolicyName() {
        return oneDrivePolicyName;
    }

    public String getExchangePolicyName() {
        return exchangePolicyName;
    }

    public String getSpPolicyName() {
        return spPolicyName;
    }

    public String getGmailPolicyName() {
        return gmailPolicyName;
    }

    public String getGdrivePolicyName() {
        return gdrivePolicyName;
    }

    public long getPolicyModifiedTime() {
        return policyModifiedTime;
    }

    public long getSyncPolicyModifiedTime() {
        return syncPolicyModifiedTime;
    }

    public List<String> getBackupPoliciesAdmin() {
        return backupPoliciesAdmin;
    }

    public List<String> getSyncPoliciesAdmin() {
        return syncPoliciesAdmin;
    }

    public List<String> getServerBackupPoliciesAdmin() {
        return serverBackupPoliciesAdmin;
    }

    public List<String> getOdbPoliciesAdmin() {
        return odbPoliciesAdmin;
    }

    public List<String> getGmailPoliciesAdmin() {
        return gmailPoliciesAdmin;
    }

    public List<String> getGdrivePoliciesAdmin() {
        return gdrivePoliciesAdmin;
    }
}
