/*
 * Holds one cloud's settings: the cloud id, page sizes and crawl limit, chunking and URL or path
 * values, feature flags, and the default policy name for each kind of policy. Apart from
 * setCloudId, every member is a getter. So except for the id and the three initialized numbers,
 * values arrive from outside the public API, and a fresh object reads null, zero or false for
 * them.
 */
package com.zallavia.pcbd.domain;

/**
 * A cloud's settings, one record in the cloud's database. The services read them as a
 * CloudPropertyElement, copied property by property, so the two share the names and types of
 * the settings that element carries.
 */
public class CloudProperties {

    /**
     * Has a setter but no getter, so any copy that reads properties through getters leaves it out,
     * and the target has to get its cloud id some other way.
     */
    private int cloudId;
    /** Page sizes and the crawl limit of a cloud whose settings don't give them. */
    private int reportDisplayRecords = 10;
    private int reportRows = 10;
    private int maxCrawlHitCount = 100;
    /**
     * No initializer, unlike the three fields above, so it stays 0 unless filled.
     */
    private int fileChunkableSize;
    private String fixedLengthBlockExtensions;
    private String propertyFileValueParacloudUrl;
    private String mntParacloudPath;
    private boolean httpEnabled;
    private boolean multiTenancy;
    private boolean brevityLogging;
    private boolean validateAuthToken;
    private boolean logUnaccessedFiles;
    private boolean hideStorageSizeInCloud;
    private boolean hideCompressedSize;
    private boolean showLatestBkpInfo;
    private boolean overridePolicySettings;
    private boolean canAdminRestoreAll;
    private boolean allowEndUserTocontrolRestore;
    /**
     * Each default policy name is plain text and null on a fresh object, so a lookup built on one
     * of them must handle that null.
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

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public int getReportDisplayRecords() {
        return reportDisplayRecords;
    }

    public int getReportRows() {
        return reportRows;
    }

    public int getMaxCrawlHitCount() {
        return maxCrawlHitCount;
    }

    public int getFileChunkableSize() {
        return fileChunkableSize;
    }

    public String getFixedLengthBlockExtensions() {
        return fixedLengthBlockExtensions;
    }

    public String getPropertyFileValueParacloudUrl() {
        return propertyFileValueParacloudUrl;
    }

    public String getMntParacloudPath() {
        return mntParacloudPath;
    }

    public boolean isHttpEnabled() {
        return httpEnabled;
    }

    public boolean isMultiTenancy() {
        return multiTenancy;
    }

    public boolean isBrevityLogging() {
        return brevityLogging;
    }

    public boolean isValidateAuthToken() {
        return validateAuthToken;
    }

    public boolean isLogUnaccessedFiles() {
        return logUnaccessedFiles;
    }

    public boolean isHideStorageSizeInCloud() {
        return hideStorageSizeInCloud;
    }

    public boolean isHideCompressedSize() {
        return hideCompressedSize;
    }

    public boolean isShowLatestBkpInfo() {
        return showLatestBkpInfo;
    }

    public boolean isOverridePolicySettings() {
        return overridePolicySettings;
    }

    /**
     * Uses the get prefix rather than is; JavaBeans introspection still reads it as the boolean
     * property canAdminRestoreAll, so property copying keeps matching it by name.
     */
    public boolean getCanAdminRestoreAll() {
        return canAdminRestoreAll;
    }

    public boolean isAllowEndUserTocontrolRestore() {
        return allowEndUserTocontrolRestore;
    }

    public String getDefaultBkpPolicyName() {
        return defaultBkpPolicyName;
    }

    public String getDefaultSyncPolicyName() {
        return defaultSyncPolicyName;
    }

    public String getDefaultGuestSyncPolicyName() {
        return defaultGuestSyncPolicyName;
    }

    public String getDefaultServerBkpPolicyName() {
        return defaultServerBkpPolicyName;
    }

    public String getDefaultExchangePolicyName() {
        return defaultExchangePolicyName;
    }

    public String getDefaultOdbPolicyName() {
        return defaultOdbPolicyName;
    }

    public String getDefaultSharepointPolicyName() {
        return defaultSharepointPolicyName;
    }

    public String getDefaultGmailPolicyName() {
        return defaultGmailPolicyName;
    }

    public String getDefaultGdrivePolicyName() {
        return defaultGdrivePolicyName;
    }
}
