/*
 * Gathers every setting of one server backup policy in a flat bean: identity strings, lists of
 * folder paths and named references, nested gateway and inclusion filter elements, limits and
 * sizes as numbers, and feature switches as booleans. Each getter returns the field itself and
 * each setter replaces it, with no copying, validation or cross-field checks. Rules such as
 * limits, ranges or which lists may be empty therefore belong to the code that builds or reads the
 * object. Most fields start at null, 0 or false; noBkpScheduleNames alone starts as an empty list.
 */
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

/**
 * Server backup policy as the portal sends and receives it. Folders travel as paths, callout
 * scripts as "name|type|args" and schedules, throttlings, filters and gateways as names; the other
 * settings share name and type with ServerBackupPolicy.
 */
public class ServerBackupPolicyElement {

    /**
     * Name of the policy group; like every string here it is null until set.
     */
    private String policygroupName;
    private String policyType;
    private String osType;
    private String cloudCredential;
    /**
     * Folder path lists for backup, exclusion, exceptions to those exclusions and SQL backups;
     * each is null until set, so readers must handle null as well as empty.
     */
    private List<String> backupFolderPaths;
    private List<String> excludedFolderpaths;
    private List<String> exceptionsToExclusions;
    private List<String> sqlBackupFolders;
    private List<String> calloutScripts;
    /**
     * scheduleNames is null until set, while noBkpScheduleNames starts as an empty ArrayList, so
     * only the latter can be added to right after construction without a null check.
     */
    private List<String> scheduleNames;
    /**
     * The only field with an initial value; a setter call with null replaces this list and brings
     * back the null case.
     */
    private List<String> noBkpScheduleNames = new ArrayList<>();
    /**
     * Names only; the bean does not check that they match anything.
     */
    private List<String> networkThrottlingNames;
    private List<String> searchFilterInclusionName;
    /**
     * Nested elements held by reference; a getter returns the same instance that was set, so
     * editing it edits this policy too.
     */
    private PrivacyGatewayMappingElement privacyGatewayMappingElement;
    private InclusionFilterElement inclusionFilterElement;
    /**
     * A count kept as a string, so numeric use requires parsing by the reader.
     */
    private String mappedUserCount;
    /**
     * The enabled and disabled UI preference lists are separate and independent; nothing stops a
     * value appearing in both.
     */
    private List<String> endpointUiPreferences;
    private List<String> endpointDisabledUiPreferences;
    private List<String> filterInclusionName;
    /**
     * Share domain entries and their type string sit side by side with no check between them.
     */
    private List<String> shareDomainIncExclusions;
    private String shareDomainType;
    private String searchAlgoForPg;
    private String searchFilterType;
    /**
     * The pre-scan, pre-backup and post-backup commands are stored as raw strings; nothing here
     * runs, parses or checks them.
     */
    private String preScanCommand;
    private String preBackupCommand;
    private String postBackupCommand;
    /**
     * agentPassword, serverUserName and serverPassword are plain strings held in memory as given,
     * and the bean neither masks nor encodes them. A getter returns each one unchanged, so any
     * output built from the getters carries them as is.
     */
    private String agentPassword;
    private String serverUserName;
    private String serverPassword;
    /**
     * Refresh setting kept as a string rather than a number, so its unit and format are fixed by
     * whoever fills it.
     */
    private String policyRefresh;
    /**
     * The primitive int limits and sizes from here on read 0 when never set, so a reader cannot
     * tell an unset value from an explicit 0.
     */
    private int noOfDevicesAllowed;
    private int maxVersions;
    private int memoryUtilization;
    private int cpuUtilization;
    private int cpuThrottling;
    /**
     * nwFromClientToPG is a boxed Integer and may be null, unlike the other network values;
     * unboxing it into an int while null throws a NullPointerException.
     */
    private Integer nwFromClientToPG;
    /**
     * A long, not an int like the neighbouring network fields, so it can hold values past
     * Integer.MAX_VALUE (2147483647).
     */
    private long nwFromClientToPGMB;
    private int nwFromPGToCloud;
    /**
     * crawlLimit, pftSize, fileChunkableSize and the thread count are ints with no range checks;
     * negative values pass through the setters unchanged.
     */
    private int crawlLimit;
    private int pftSize;
    private int fileChunkableSize;
    private int numberOfThreadsAllowedForBackup;
    /**
     * The boolean switches default to false, so a newly built policy is inactive, unblocked and
     * has every feature off until set.
     */
    private boolean active;
    private boolean blocked;
    private boolean dcmEnabled;
    private boolean shareEnabled;
    private boolean allowDownload;
    private boolean complexPassword;
    private boolean shareExpireDateEnable;
    private boolean highSecureShareEnabled;
    /**
     * switchAgentPassword is a flag kept apart from agentPassword; setting one never changes the
     * other.
     */
    private boolean switchAgentPassword;
    private boolean googleAuth;
    private boolean allowEndUserTocontrolRestore;
    private boolean showShareLink;
    private boolean autoUpdateAgent;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getCloudCredential() {
        return cloudCredential;
    }

    public void setCloudCredential(String cloudCredential) {
        this.cloudCredential = cloudCredential;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this policy; the same
     * holds for every list getter here.
     */
    public List<String> getBackupFolderPaths() {
        return backupFolderPaths;
    }

    public void setBackupFolderPaths(List<String> backupFolderPaths) {
        this.backupFolderPaths = backupFolderPaths;
    }

    public List<String> getExcludedFolderpaths() {
        return excludedFolderpaths;
    }

    public void setExcludedFolderpaths(List<String> excludedFolderpaths) {
        this.excludedFolderpaths = excludedFolderpaths;
    }

    public List<String> getExceptionsToExclusions() {
        return exceptionsToExclusions;
    }

    public void setExceptionsToExclusions(List<String> exceptionsToExclusions) {
        this.exceptionsToExclusions = exceptionsToExclusions;
    }

    public List<String> getSqlBackupFolders() {
        return sqlBackupFolders;
    }

    public void setSqlBackupFolders(List<String> sqlBackupFolders) {
        this.sqlBackupFolders = sqlBackupFolders;
    }

    public List<String> getCalloutScripts() {
        return calloutScripts;
    }

    public void setCalloutScripts(List<String> calloutScripts) {
        this.calloutScripts = calloutScripts;
    }

    public List<String> getScheduleNames() {
        return scheduleNames;
    }

    public void setScheduleNames(List<String> scheduleNames) {
        this.scheduleNames = scheduleNames;
    }

    /**
     * Returns the empty list on a new instance rather than null, the one list getter that does so
     * unless a setter has put null in.
     */
    public List<String> getNoBkpScheduleNames() {
        return noBkpScheduleNames;
    }

    /**
     * Passing null here removes the empty-list default that the field starts with.
     */
    public void setNoBkpScheduleNames(List<String> noBkpScheduleNames) {
        this.noBkpScheduleNames = noBkpScheduleNames;
    }

    public List<String> getNetworkThrottlingNames() {
        return networkThrottlingNames;
    }

    public void setNetworkThrottlingNames(List<String> networkThrottlingNames) {
        this.networkThrottlingNames = networkThrottlingNames;
    }

    public List<String> getSearchFilterInclusionName() {
        return searchFilterInclusionName;
    }

    public void setSearchFilterInclusionName(List<String> searchFilterInclusionName) {
        this.searchFilterInclusionName = searchFilterInclusionName;
    }

    public PrivacyGatewayMappingElement getPrivacyGatewayMappingElement() {
        return privacyGatewayMappingElement;
    }

    public void setPrivacyGatewayMappingElement(PrivacyGatewayMappingElement privacyGatewayMappingElement) {
        this.privacyGatewayMappingElement = privacyGatewayMappingElement;
    }

    public InclusionFilterElement getInclusionFilterElement() {
        return inclusionFilterElement;
    }

    public void setInclusionFilterElement(InclusionFilterElement inclusionFilterElement) {
        this.inclusionFilterElement = inclusionFilterElement;
    }

    public String getMappedUserCount() {
        return mappedUserCount;
    }

    public void setMappedUserCount(String mappedUserCount) {
        this.mappedUserCount = mappedUserCount;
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

    /**
     * May return null, unlike the primitive getters around it.
     */
    public Integer getNwFromClientToPG() {
        return nwFromClientToPG;
    }

    public void setNwFromClientToPG(Integer nwFromClientToPG) {
        this.nwFromClientToPG = nwFromClientToPG;
    }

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

    /**
     * Returns 0 for a policy where the limit was never set.
     */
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

    public int getNumberOfThreadsAllowedForBackup() {
        return numberOfThreadsAllowedForBackup;
    }

    public void setNumberOfThreadsAllowedForBackup(int numberOfThreadsAllowedForBackup) {
        this.numberOfThreadsAllowedForBackup = numberOfThreadsAllowedForBackup;
    }

    /**
     * The boolean getters use the is prefix, which JavaBeans readers map to the property names
     * active, blocked and so on.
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

    public boolean isAutoUpdateAgent() {
        return autoUpdateAgent;
    }

    /**
     * Last setter; like the others it stores the value at once and changes no other field.
     */
    public void setAutoUpdateAgent(boolean autoUpdateAgent) {
        this.autoUpdateAgent = autoUpdateAgent;
    }
}
