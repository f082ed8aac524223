/*
 * Holds one server backup policy as a mutable bean: a BSON ObjectId, the policyName inherited from
 * Policy, lists of folder, script, schedule, throttling, filter and gateway records, cloud
 * credentials, and numeric and boolean settings. Every setter stores its argument without a check
 * and every getter returns the stored value, so list setters keep the caller's list itself and
 * changes to it show through this policy. Fields not set keep Java defaults: lists, strings, id,
 * cloudCredentials and nwFromClientToPG are null, other numbers 0 and booleans false. No field is
 * derived from another here.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * Stored server backup policy; its name comes from Policy. Copied to and from
 * ServerBackupPolicyElement with BeanUtils.copyProperties, so the settings they share have the same
 * names and types in both; the resolved records (folders, scripts, schedules, filters, gateways,
 * credentials) are kept here while the element carries their names or paths.
 */
public class ServerBackupPolicy extends Policy {

    /** The server product type. */
    public enum TYPE {
        /**
         * The constant name SERVER and its productType value Server differ in case, so equals
         * checks against a product-type string must use getProductType() rather than name() or
         * toString(), which both return SERVER.
         */
        SERVER("Server");

        /**
         * Final and set once by the constructor, so each constant's product type never changes.
         */
        private final String productType;

        TYPE(String productType) {
            this.productType = productType;
        }

        public String getProductType() {
            return productType;
        }
    }

    /**
     * Null until setId is called, as for a policy not yet given an id.
     */
    private ObjectId id;
    /**
     * A free string; it is not checked against TYPE or any other value here.
     */
    private String policyType;
    /**
     * Each record list is only replaced, never merged, by its setter: calling setBackupFolders
     * drops the previous list wholesale.
     */
    private List<BackupFolders> backupFolders;
    private List<ExcludedFolders> excludedFolders;
    /**
     * Holds ExceptionsToExclusionsFolders records, a separate type from ExcludedFolders, so the
     * two lists cannot be swapped without a compile error.
     */
    private List<ExceptionsToExclusionsFolders> exceptionsToExclusions;
    private List<SQLBackupFolders> sqlBackupFolders;
    private List<CalloutScript> calloutScripts;
    /**
     * Holds Schedule records whose time and dayArray are themselves unchecked strings and
     * integers.
     */
    private List<Schedule> schedules;
    private List<NoBkpSchedule> noBkpSchedules;
    private List<NetworkThrottling> networkThrottlings;
    /**
     * inclusionFilter and searchInclusionFilter share the element type InclusionFilter, so
     * swapping their setters still compiles; only the property names keep them apart.
     */
    private List<InclusionFilter> inclusionFilter;
    private List<InclusionFilter> searchInclusionFilter;
    /**
     * Each PrivacyGateway carries its own active flag, separate from this policy's active field.
     */
    private List<PrivacyGateway> privacyGateways;
    /**
     * A single CloudCredentials object, null until set, unlike the list-valued record fields.
     */
    private CloudCredentials cloudCredentials;
    /**
     * A long held as given; setters of other fields leave it unchanged, so it reflects a change
     * only if the caller also sets it.
     */
    private long lastModifiedTimestamp;
    private boolean statisticsCollectorEnabled;
    /**
     * endpointUiPreferences and endpointDisabledUiPreferences are separate lists; nothing stops a
     * value appearing in both.
     */
    private List<String> endpointUiPreferences;
    private List<String> endpointDisabledUiPreferences;
    /**
     * Plain names, kept apart from the InclusionFilter records in inclusionFilter; nothing here
     * keeps the two in step.
     */
    private List<String> filterInclusionName;
    private List<String> shareDomainIncExclusions;
    /**
     * shareDomainType, searchAlgoForPg and searchFilterType are free strings with no allowed set
     * checked here.
     */
    private String shareDomainType;
    private String searchAlgoForPg;
    private String searchFilterType;
    /**
     * The three commands are single strings, not lists, stored and returned unchanged.
     */
    private String preScanCommand;
    private String preBackupCommand;
    private String postBackupCommand;
    private String agentPassword;
    private String serverUserName;
    private String serverPassword;
    /**
     * policyRefresh is a String, not a number, so no numeric check applies to it here.
     */
    private String policyRefresh;
    /**
     * The int fields from here to numberOfThreadsAllowedForBackup accept any value, including 0
     * and negatives; no range is enforced in this class.
     */
    private int noOfDevicesAllowed;
    private int maxVersions;
    /**
     * memoryUtilization, cpuUtilization and cpuThrottling are independent ints; nothing checks
     * that one stays below another.
     */
    private int memoryUtilization;
    private int cpuUtilization;
    private int cpuThrottling;
    /**
     * The only boxed number here: null means unset, and reading it into an int while null throws
     * NullPointerException on unboxing.
     */
    private Integer nwFromClientToPG;
    /**
     * A long kept separately from nwFromClientToPG; setting one does not change the other, so they
     * can disagree.
     */
    private long nwFromClientToPGMB;
    /**
     * Unlike nwFromClientToPG this is a primitive int, so an unset value reads 0 rather than null.
     */
    private int nwFromPGToCloud;
    private int crawlLimit;
    /**
     * pftSize and fileChunkableSize are plain ints; no unit or limit is defined in this class.
     */
    private int pftSize;
    private int fileChunkableSize;
    private int numberOfThreadsAllowedForBackup;
    /**
     * active and blocked are separate booleans, so both can be true at once; nothing here makes
     * one imply the other.
     */
    private boolean active;
    private boolean blocked;
    private boolean dcmEnabled;
    /**
     * shareEnabled is independent of the flags after it, so highSecureShareEnabled or
     * showShareLink can be true while shareEnabled is false.
     */
    private boolean shareEnabled;
    private boolean allowDownload;
    private boolean complexPassword;
    private boolean shareExpireDateEnable;
    private boolean highSecureShareEnabled;
    private boolean switchAgentPassword;
    private boolean googleAuth;
    /**
     * The accessors isAllowEndUserTocontrolRestore and setAllowEndUserTocontrolRestore fix the
     * property name allowEndUserTocontrolRestore with its lower-case c; changing that case on one
     * side alone would stop copyProperties matching it with ServerBackupPolicyElement.
     */
    private boolean allowEndUserTocontrolRestore;
    private boolean showShareLink;
    /**
     * Defaults to false, like every boolean here, until setAutoUpdateAgent is called.
     */
    private boolean autoUpdateAgent;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public List<BackupFolders> getBackupFolders() {
        return backupFolders;
    }

    public void setBackupFolders(List<BackupFolders> backupFolders) {
        this.backupFolders = backupFolders;
    }

    public List<ExcludedFolders> getExcludedFolders() {
        return excludedFolders;
    }

    public void setExcludedFolders(List<ExcludedFolders> excludedFolders) {
        this.excludedFolders = excludedFolders;
    }

    public List<ExceptionsToExclusionsFolders> getExceptionsToExclusions() {
        return exceptionsToExclusions;
    }

    public void setExceptionsToExclusions(List<ExceptionsToExclusionsFolders> exceptionsToExclusions) {
        this.exceptionsToExclusions = exceptionsToExclusions;
    }

    public List<SQLBackupFolders> getSqlBackupFolders() {
        return sqlBackupFolders;
    }

    public void setSqlBackupFolders(List<SQLBackupFolders> sqlBackupFolders) {
        this.sqlBackupFolders = sqlBackupFolders;
    }

    public List<CalloutScript> getCalloutScripts() {
        return calloutScripts;
    }

    public void setCalloutScripts(List<CalloutScript> calloutScripts) {
        this.calloutScripts = calloutScripts;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public List<NoBkpSchedule> getNoBkpSchedules() {
        return noBkpSchedules;
    }

    public void setNoBkpSchedules(List<NoBkpSchedule> noBkpSchedules) {
        this.noBkpSchedules = noBkpSchedules;
    }

    public List<NetworkThrottling> getNetworkThrottlings() {
        return networkThrottlings;
    }

    public void setNetworkThrottlings(List<NetworkThrottling> networkThrottlings) {
        this.networkThrottlings = networkThrottlings;
    }

    public List<InclusionFilter> getInclusionFilter() {
        return inclusionFilter;
    }

    public void setInclusionFilter(List<InclusionFilter> inclusionFilter) {
        this.inclusionFilter = inclusionFilter;
    }

    public List<InclusionFilter> getSearchInclusionFilter() {
        return searchInclusionFilter;
    }

    public void setSearchInclusionFilter(List<InclusionFilter> searchInclusionFilter) {
        this.searchInclusionFilter = searchInclusionFilter;
    }

    public List<PrivacyGateway> getPrivacyGateways() {
        return privacyGateways;
    }

    public void setPrivacyGateways(List<PrivacyGateway> privacyGateways) {
        this.privacyGateways = privacyGateways;
    }

    /**
     * Returns the same CloudCredentials object the setter received, so changes to it through
     * either reference affect this policy.
     */
    public CloudCredentials getCloudCredentials() {
        return cloudCredentials;
    }

    public void setCloudCredentials(CloudCredentials cloudCredentials) {
        this.cloudCredentials = cloudCredentials;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public boolean isStatisticsCollectorEnabled() {
        return statisticsCollectorEnabled;
    }

    public void setStatisticsCollectorEnabled(boolean statisticsCollectorEnabled) {
        this.statisticsCollectorEnabled = statisticsCollectorEnabled;
    }

    public List<String> getEndpointUiPreferences() {
        return endpointUiPreferences;
    }

    public void setEndpointUiPreferences(List<String> endpointUiPreferences) {
        this.endpointUiPreferences = endpointUiPreferences;
    }

    public List<String> getEndpointDisabledUiPreferences() {
        return endpointDisabledUiPreferences;
    }

    public void setEndpointDisabledUiPreferences(List<String> endpointDisabledUiPreferences) {
        this.endpointDisabledUiPreferences = endpointDisabledUiPreferences;
    }

    public List<String> getFilterInclusionName() {
        return filterInclusionName;
    }

    public void setFilterInclusionName(List<String> filterInclusionName) {
        this.filterInclusionName = filterInclusionName;
    }

    public List<String> getShareDomainIncExclusions() {
        return shareDomainIncExclusions;
    }

    public void setShareDomainIncExclusions(List<String> shareDomainIncExclusions) {
        this.shareDomainIncExclusions = shareDomainIncExclusions;
    }

    public String getShareDomainType() {
        return shareDomainType;
    }

    public void setShareDomainType(String shareDomainType) {
        this.shareDomainType = shareDomainType;
    }

    public String getSearchAlgoForPg() {
        return searchAlgoForPg;
    }

    public void setSearchAlgoForPg(String searchAlgoForPg) {
        this.searchAlgoForPg = searchAlgoForPg;
    }

    public String getSearchFilterType() {
        return searchFilterType;
    }

    public void setSearchFilterType(String searchFilterType) {
        this.searchFilterType = searchFilterType;
    }

    public String getPreScanCommand() {
        return preScanCommand;
    }

    public void setPreScanCommand(String preScanCommand) {
        this.preScanCommand = preScanCommand;
    }

    public String getPreBackupCommand() {
        return preBackupCommand;
    }

    public void setPreBackupCommand(String preBackupCommand) {
        this.preBackupCommand = preBackupCommand;
    }

    public String getPostBackupCommand() {
        return postBackupCommand;
    }

    public void setPostBackupCommand(String postBackupCommand) {
        this.postBackupCommand = postBackupCommand;
    }

    public String getAgentPassword() {
        return agentPassword;
    }

    public void setAgentPassword(String agentPassword) {
        this.agentPassword = agentPassword;
    }

    public String getServerUserName() {
        return serverUserName;
    }

    public void setServerUserName(String serverUserName) {
        this.serverUserName = serverUserName;
    }

    public String getServerPassword() {
        return serverPassword;
    }

    public void setServerPassword(String serverPassword) {
        this.serverPassword = serverPassword;
    }

    public String getPolicyRefresh() {
        return policyRefresh;
    }

    public void setPolicyRefresh(String policyRefresh) {
        this.policyRefresh = policyRefresh;
    }

    public int getNoOfDevicesAllowed() {
        return noOfDevicesAllowed;
    }

    public void setNoOfDevicesAllowed(int noOfDevicesAllowed) {
        this.noOfDevicesAllowed = noOfDevicesAllowed;
    }

    /**
     * Any int is returned as stored; this class applies no default above 0.
     */
    public int getMaxVersions() {
        return maxVersions;
    }

    public void setMaxVersions(int maxVersions) {
        this.maxVersions = maxVersions;
    }

    public int getMemoryUtilization() {
        return memoryUtilization;
    }

    public void setMemoryUtilization(int memoryUtilization) {
        this.memoryUtilization = memoryUtilization;
    }

    public int getCpuUtilization() {
        return cpuUtilization;
    }

    public void setCpuUtilization(int cpuUtilization) {
        this.cpuUtilization = cpuUtilization;
    }

    public int getCpuThrottling() {
        return cpuThrottling;
    }

    public void setCpuThrottling(int cpuThrottling) {
        this.cpuThrottling = cpuThrottling;
    }

    public Integer getNwFromClientToPG() {
        return nwFromClientToPG;
    }

    /**
     * Accepts null, which is the only way to clear this setting back to unset.
     */
    public void setNwFromClientToPG(Integer nwFromClientToPG) {
        this.nwFromClientToPG = nwFromClientToPG;
    }

    /**
     * Returns 0 both when unset and when set to 0, since the field is primitive.
     */
    public long getNwFromClientToPGMB() {
        return nwFromClientToPGMB;
    }

    public void setNwFromClientToPGMB(long nwFromClientToPGMB) {
        this.nwFromClientToPGMB = nwFromClientToPGMB;
    }

    public int getNwFromPGToCloud() {
        return nwFromPGToCloud;
    }

    public void setNwFromPGToCloud(int nwFromPGToCloud) {
        this.nwFromPGToCloud = nwFromPGToCloud;
    }

    public int getCrawlLimit() {
        return crawlLimit;
    }

    public void setCrawlLimit(int crawlLimit) {
        this.crawlLimit = crawlLimit;
    }

    public int getPftSize() {
        return pftSize;
    }

    public void setPftSize(int pftSize) {
        this.pftSize = pftSize;
    }

    public int getFileChunkableSize() {
        return fileChunkableSize;
    }

    public void setFileChunkableSize(int fileChunkableSize) {
        this.fileChunkableSize = fileChunkableSize;
    }

    /**
     * Returns the stored int; it is not compared with the noOfThreadsUsed of any PrivacyGateway.
     */
    public int getNumberOfThreadsAllowedForBackup() {
        return numberOfThreadsAllowedForBackup;
    }

    public void setNumberOfThreadsAllowedForBackup(int numberOfThreadsAllowedForBackup) {
        this.numberOfThreadsAllowedForBackup = numberOfThreadsAllowedForBackup;
    }

    /**
     * Returns only this policy's flag; gateway activity is read from each PrivacyGateway.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isDcmEnabled() {
        return dcmEnabled;
    }

    public void setDcmEnabled(boolean dcmEnabled) {
        this.dcmEnabled = dcmEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public boolean isComplexPassword() {
        return complexPassword;
    }

    public void setComplexPassword(boolean complexPassword) {
        this.complexPassword = complexPassword;
    }

    public boolean isShareExpireDateEnable() {
        return shareExpireDateEnable;
    }

    public void setShareExpireDateEnable(boolean shareExpireDateEnable) {
        this.shareExpireDateEnable = shareExpireDateEnable;
    }

    public boolean isHighSecureShareEnabled() {
        return highSecureShareEnabled;
    }

    public void setHighSecureShareEnabled(boolean highSecureShareEnabled) {
        this.highSecureShareEnabled = highSecureShareEnabled;
    }

    public boolean isSwitchAgentPassword() {
        return switchAgentPassword;
    }

    public void setSwitchAgentPassword(boolean switchAgentPassword) {
        this.switchAgentPassword = switchAgentPassword;
    }

    public boolean isGoogleAuth() {
        return googleAuth;
    }

    public void setGoogleAuth(boolean googleAuth) {
        this.googleAuth = googleAuth;
    }

    public boolean isAllowEndUserTocontrolRestore() {
        return allowEndUserTocontrolRestore;
    }

    public void setAllowEndUserTocontrolRestore(boolean allowEndUserTocontrolRestore) {
        this.allowEndUserTocontrolRestore = allowEndUserTocontrolRestore;
    }

    public boolean isShowShareLink() {
        return showShareLink;
    }

    public void setShowShareLink(boolean showShareLink) {
        this.showShareLink = showShareLink;
    }

    /**
     * Like the other getters, it reads the field directly with no fallback or computation.
     */
    public boolean isAutoUpdateAgent() {
        return autoUpdateAgent;
    }

    public void setAutoUpdateAgent(boolean autoUpdateAgent) {
        this.autoUpdateAgent = autoUpdateAgent;
    }
}
