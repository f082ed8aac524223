/*
 * Holds one user's portal record as independent JavaBean properties: identity, role and state
 * flags, per-product enable flags and policy names, two modification times, and per-product lists
 * of the policies an admin manages. No method validates or links these values; each setter stores
 * what it is given and each getter returns it unchanged. UserBackupPolicyMapping pairs a User with
 * a BackupPolicy and a SyncPolicy, and ReportService takes a User when building an MSP overview.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

/**
 * A portal user of one cloud: the policies assigned per product and, for read-only admins, the
 * policies they manage.
 */
public class User {

    /**
     * userId and userName are separate strings; nothing here ties one to the other or keeps either
     * unique, and both stay null until set.
     */
    private String userId;
    private String userName;
    /**
     * The role and state flags all start false, so a freshly built User is inactive, no admin of
     * either kind and not on first login until a setter says otherwise.
     */
    private boolean active;
    private boolean admin;
    /**
     * readOnlyAdmin is its own flag beside admin: both can be true at once, and this class neither
     * makes one imply the other nor clears one when the other is set.
     */
    private boolean readOnlyAdmin;
    private boolean firstLogin;
    private boolean site;
    /**
     * The enable flags and the policy-name fields below are stored independently: turning a flag
     * on does not set any name, and names may be present while every flag is false, so readers
     * must check whichever they rely on.
     */
    private boolean backupEnabled;
    private boolean syncEnabled;
    private boolean onedriveBkpEnabled;
    private boolean exchangeBkpEnabled;
    private boolean sharePointBkpEnabled;
    private boolean gmailBkpEnabled;
    private boolean gdriveBkpEnabled;
    /**
     * Policy names stay null until set, and the getters return null rather than an empty string,
     * so callers must handle null.
     */
    private String policyName;
    private String syncPolicyName;
    private String oneDrivePolicyName;
    private String exchangePolicyName;
    private String spPolicyName;
    private String gmailPolicyName;
    private String gdrivePolicyName;
    /**
     * The two modification times are plain longs starting at 0; nothing here updates them when a
     * policy name changes, so they move only through their own setters.
     */
    private long policyModifiedTime;
    private long syncPolicyModifiedTime;
    /**
     * The admin lists stay null until set; the setters keep the caller's list itself and the
     * getters return that same reference, so a list changed after setting is changed here too.
     */
    private List<String> backupPoliciesAdmin;
    private List<String> syncPoliciesAdmin;
    private List<String> serverBackupPoliciesAdmin;
    private List<String> odbPoliciesAdmin;
    private List<String> gmailPoliciesAdmin;
    private List<String> gdrivePoliciesAdmin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The is-prefixed getters make each boolean a JavaBean property named after the field, e.g.
     * isOnedriveBkpEnabled reads property onedriveBkpEnabled, so renaming a getter renames the
     * property that bean-based copying or mapping sees.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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

    public void setReadOnlyAdmin(boolean readOnlyAdmin) {
        this.readOnlyAdmin = readOnlyAdmin;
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

    public void setSite(boolean site) {
        this.site = site;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public void setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public boolean isOnedriveBkpEnabled() {
        return onedriveBkpEnabled;
    }

    public void setOnedriveBkpEnabled(boolean onedriveBkpEnabled) {
        this.onedriveBkpEnabled = onedriveBkpEnabled;
    }

    public boolean isExchangeBkpEnabled() {
        return exchangeBkpEnabled;
    }

    public void setExchangeBkpEnabled(boolean exchangeBkpEnabled) {
        this.exchangeBkpEnabled = exchangeBkpEnabled;
    }

    public boolean isSharePointBkpEnabled() {
        return sharePointBkpEnabled;
    }

    public void setSharePointBkpEnabled(boolean sharePointBkpEnabled) {
        this.sharePointBkpEnabled = sharePointBkpEnabled;
    }

    public boolean isGmailBkpEnabled() {
        return gmailBkpEnabled;
    }

    public void setGmailBkpEnabled(boolean gmailBkpEnabled) {
        this.gmailBkpEnabled = gmailBkpEnabled;
    }

    public boolean isGdriveBkpEnabled() {
        return gdriveBkpEnabled;
    }

    public void setGdriveBkpEnabled(boolean gdriveBkpEnabled) {
        this.gdriveBkpEnabled = gdriveBkpEnabled;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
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

    public long getPolicyModifiedTime() {
        return policyModifiedTime;
    }

    public void setPolicyModifiedTime(long policyModifiedTime) {
        this.policyModifiedTime = policyModifiedTime;
    }

    public long getSyncPolicyModifiedTime() {
        return syncPolicyModifiedTime;
    }

    public void setSyncPolicyModifiedTime(long syncPolicyModifiedTime) {
        this.syncPolicyModifiedTime = syncPolicyModifiedTime;
    }

    /**
     * Returns null, not an empty list, when never set; iterate only after a null check.
     */
    public List<String> getBackupPoliciesAdmin() {
        return backupPoliciesAdmin;
    }

    public void setBackupPoliciesAdmin(List<String> backupPoliciesAdmin) {
        this.backupPoliciesAdmin = backupPoliciesAdmin;
    }

    public List<String> getSyncPoliciesAdmin() {
        return syncPoliciesAdmin;
    }

    public void setSyncPoliciesAdmin(List<String> syncPoliciesAdmin) {
        this.syncPoliciesAdmin = syncPoliciesAdmin;
    }

    public List<String> getServerBackupPoliciesAdmin() {
        return serverBackupPoliciesAdmin;
    }

    public void setServerBackupPoliciesAdmin(List<String> serverBackupPoliciesAdmin) {
        this.serverBackupPoliciesAdmin = serverBackupPoliciesAdmin;
    }

    public List<String> getOdbPoliciesAdmin() {
        return odbPoliciesAdmin;
    }

    public void setOdbPoliciesAdmin(List<String> odbPoliciesAdmin) {
        this.odbPoliciesAdmin = odbPoliciesAdmin;
    }

    public List<String> getGmailPoliciesAdmin() {
        return gmailPoliciesAdmin;
    }

    public void setGmailPoliciesAdmin(List<String> gmailPoliciesAdmin) {
        this.gmailPoliciesAdmin = gmailPoliciesAdmin;
    }

    public List<String> getGdrivePoliciesAdmin() {
        return gdrivePoliciesAdmin;
    }

    public void setGdrivePoliciesAdmin(List<String> gdrivePoliciesAdmin) {
        this.gdrivePoliciesAdmin = gdrivePoliciesAdmin;
    }
}
