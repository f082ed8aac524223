/*
 * Holds a cloud's property settings as plain mutable values: nine default policy names, a report
 * row count, five boolean switches and a mount path string. Every setter stores its argument as
 * given and every getter returns the stored value. There is no validation, trimming or cross-field
 * check, so callers must enforce any rules themselves. Until set, the String fields are null,
 * reportRows is 0 and the booleans are false.
 */
package com.zallavia.paracloud.element;

public class CloudPropertyElement {

    /**
     * The nine default policy name fields hold names as text only. Nothing here checks that a
     * named policy exists, so a null or stale name passes through unchanged.
     */
    private String defaultBkpPolicyName;
    private String defaultSyncPolicyName;
    private String defaultGuestSyncPolicyName;
    private String defaultServerBkpPolicyName;
    private String defaultExchangePolicyName;
    private String defaultOdbPolicyName;
    private String defaultSharepointPolicyName;
    private String defaultGmailPolicyName;
    private String defaultGdrivePolicyName;
    /**
     * Plain int with no bounds: a negative or zero count is stored as given, and an unset object
     * reports 0 rows.
     */
    private int reportRows;
    /**
     * All five switches are primitive booleans, so an absent value cannot be told apart from an
     * explicit false.
     */
    private boolean overridePolicySettings;
    private boolean canAdminRestoreAll;
    private boolean allowEndUserTocontrolRestore;
    private boolean showLatestBkpInfo;
    private boolean hideCompressedSize;
    /**
     * Stored as the caller supplies it; no path normalisation, existence check or
     * trailing-separator handling happens here.
     */
    private String mntParacloudPath;

    public String getDefaultBkpPolicyName() {
        return defaultBkpPolicyName;
    }

    public void setDefaultBkpPolicyName(String defaultBkpPolicyName) {
        this.defaultBkpPolicyName = defaultBkpPolicyName;
    }

    public String getDefaultSyncPolicyName() {
        return defaultSyncPolicyName;
    }

    public void setDefaultSyncPolicyName(String defaultSyncPolicyName) {
        this.defaultSyncPolicyName = defaultSyncPolicyName;
    }

    public String getDefaultGuestSyncPolicyName() {
        return defaultGuestSyncPolicyName;
    }

    public void setDefaultGuestSyncPolicyName(String defaultGuestSyncPolicyName) {
        this.defaultGuestSyncPolicyName = defaultGuestSyncPolicyName;
    }

    public String getDefaultServerBkpPolicyName() {
        return defaultServerBkpPolicyName;
    }

    public void setDefaultServerBkpPolicyName(String defaultServerBkpPolicyName) {
        this.defaultServerBkpPolicyName = defaultServerBkpPolicyName;
    }

    public String getDefaultExchangePolicyName() {
        return defaultExchangePolicyName;
    }

    public void setDefaultExchangePolicyName(String defaultExchangePolicyName) {
        this.defaultExchangePolicyName = defaultExchangePolicyName;
    }

    public String getDefaultOdbPolicyName() {
        return defaultOdbPolicyName;
    }

    public void setDefaultOdbPolicyName(String defaultOdbPolicyName) {
        this.defaultOdbPolicyName = defaultOdbPolicyName;
    }

    public String getDefaultSharepointPolicyName() {
        return defaultSharepointPolicyName;
    }

    public void setDefaultSharepointPolicyName(String defaultSharepointPolicyName) {
        this.defaultSharepointPolicyName = defaultSharepointPolicyName;
    }

    public String getDefaultGmailPolicyName() {
        return defaultGmailPolicyName;
    }

    public void setDefaultGmailPolicyName(String defaultGmailPolicyName) {
        this.defaultGmailPolicyName = defaultGmailPolicyName;
    }

    public String getDefaultGdrivePolicyName() {
        return defaultGdrivePolicyName;
    }

    public void setDefaultGdrivePolicyName(String defaultGdrivePolicyName) {
        this.defaultGdrivePolicyName = defaultGdrivePolicyName;
    }

    public int getReportRows() {
        return reportRows;
    }

    public void setReportRows(int reportRows) {
        this.reportRows = reportRows;
    }

    public boolean isOverridePolicySettings() {
        return overridePolicySettings;
    }

    public void setOverridePolicySettings(boolean overridePolicySettings) {
        this.overridePolicySettings = overridePolicySettings;
    }

    /**
     * This getter uses the get prefix, where the other boolean getters use is. JavaBeans naming
     * maps both forms to the property canAdminRestoreAll, so changing this name could change how
     * bean tools find the property.
     */
    public boolean getCanAdminRestoreAll() {
        return canAdminRestoreAll;
    }

    public void setCanAdminRestoreAll(boolean canAdminRestoreAll) {
        this.canAdminRestoreAll = canAdminRestoreAll;
    }

    public boolean isAllowEndUserTocontrolRestore() {
        return allowEndUserTocontrolRestore;
    }

    public void setAllowEndUserTocontrolRestore(boolean allowEndUserTocontrolRestore) {
        this.allowEndUserTocontrolRestore = allowEndUserTocontrolRestore;
    }

    public boolean isShowLatestBkpInfo() {
        return showLatestBkpInfo;
    }

    public void setShowLatestBkpInfo(boolean showLatestBkpInfo) {
        this.showLatestBkpInfo = showLatestBkpInfo;
    }

    public boolean isHideCompressedSize() {
        return hideCompressedSize;
    }

    public void setHideCompressedSize(boolean hideCompressedSize) {
        this.hideCompressedSize = hideCompressedSize;
    }

    public String getMntParacloudPath() {
        return mntParacloudPath;
    }

    public void setMntParacloudPath(String mntParacloudPath) {
        this.mntParacloudPath = mntParacloudPath;
    }
}
