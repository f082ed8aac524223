/*
 * Holds one group's backup settings as a flat, mutable bean: scalar limits, filter objects, folder
 * lists and schedule lists, each with a plain getter and setter pair. No method validates,
 * converts or copies anything, so every value read back is exactly the value or reference last
 * set. A field that is never set keeps the Java default: null for objects and lists, 0 for
 * numbers, false for flags. Nothing here ties fields together, so any agreement between values
 * such as fullBackupEnabled and fullBackupStartDate is up to the code that fills the object.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * The backup policy as sent to an endpoint agent.
 */
public class BluSyncGroupBackupPolicyElement {
    /**
     * A plain String with no check for null or empty, so an unnamed group is accepted.
     */
    private String policygroupName;
    /**
     * maxFileSize, crawlLimit and fileChunkableSize are Strings while counts such as maxVersions
     * are ints. This class imposes no unit or numeric format on them, so readers must parse them
     * and must handle text that is not a number.
     */
    private String maxFileSize;
    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     * The same holds for every int and long field below.
     */
    private int maxVersions;
    private int noOfDevicesAllowed;
    /**
     * memoryUtilization and cpuUtilization are longs and cpuThrottling is an int. None has a range
     * check, so negative or very large values are stored as given.
     */
    private long memoryUtilization;
    private long cpuUtilization;
    private int cpuThrottling;
    /**
     * The two network limits have different widths. This one is a long while nwFromPGToCloud is an
     * int, so a value above 2147483647 fits only in this field.
     */
    private long nwFromClientToPGMB;
    private int nwFromPGToCloud;
    private String crawlLimit;
    private int pftSize;
    private String fileChunkableSize;
    private int numberOfThreadsAllowedForBackup;
    /**
     * policyRefresh and statisticsRefresh are Strings, so any interval format comes from whoever
     * reads them, not from this class.
     */
    private String policyRefresh;
    private String statisticsRefresh;
    private boolean statisticsCollectorEnabled;
    /**
     * Stored independently of fullBackupStartDate. Setting this flag neither fills nor clears the
     * date, and a date may be present while the flag is false.
     */
    private boolean fullBackupEnabled;
    private String fullBackupStartDate;
    /**
     * Two separate fields share the InclusionFilterElement type. Setting one leaves the other
     * untouched, although a caller may point both at the same instance.
     */
    private InclusionFilterElement inclusionFilterElement;
    private InclusionFilterElement searchInclusionFilterElement;
    private BSPrivacyGatewayMappingElement bsPrivacyGatewayMappingElement;
    /**
     * Four folder lists share the BackupFolderElement type. The setter used is the only thing that
     * decides which list an entry lands in, and nothing stops the same entry from sitting in two
     * lists, for example both backupFolderPaths and excludedFolderPaths.
     */
    private List<BackupFolderElement> backupFolderPaths;
    private List<BackupFolderElement> excludedFolderPaths;
    private List<BackupFolderElement> exceptionsToExclusions;
    private List<BackupFolderElement> sqlBackupFolderPaths;
    /**
     * Offline folders are bare Strings rather than BackupFolderElement entries like the other
     * folder lists, so the two kinds cannot be mixed without conversion.
     */
    private List<String> offlineFolders;
    private List<CalloutScriptElement> calloutScriptElements;
    /**
     * The two schedule lists use different element types. BluSyncScheduleElement carries a single
     * time, and BluSyncNoBKPScheduleElement carries a fromTime and toTime pair.
     */
    private List<BluSyncScheduleElement> scheduleElements;
    private List<BluSyncNoBKPScheduleElement> noBkpScheduleElements;
    private List<NetworkThrottlingElement> networkThrottlingElements;
    private List<BluVaultMappingElement> bluVaultMappingElements;
    private List<EndpointUiPreferencesElement> endpointUiPreferencesElementList;
    private List<EndpointUiDisabledPreferencesElement> endpointUiDisabledPreferencesElementList;
    private String searchAlgoForPg;
    /**
     * A boolean separate from agentPassword. The class does not require, clear or change the
     * password based on this flag.
     */
    private boolean switchAgentPassword;
    /**
     * agentPassword, serverUserName and serverPassword are plain Strings with no checks, so null
     * or empty values are accepted like any other field.
     */
    private String agentPassword;
    private String serverUserName;
    private String serverPassword;
    private boolean logUnaccessedFiles;
    private int uiVersion;
    /**
     * A long with no unit enforced here. It is not updated when other setters run, so it changes
     * only through its own setter.
     */
    private long lastModifiedTimestamp;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxVersions() {
        return maxVersions;
    }

    public void setMaxVersions(int maxVersions) {
        this.maxVersions = maxVersions;
    }

    public int getNoOfDevicesAllowed() {
        return noOfDevicesAllowed;
    }

    public void setNoOfDevicesAllowed(int noOfDevicesAllowed) {
        this.noOfDevicesAllowed = noOfDevicesAllowed;
    }

    public long getMemoryUtilization() {
        return memoryUtilization;
    }

    public void setMemoryUtilization(long memoryUtilization) {
        this.memoryUtilization = memoryUtilization;
    }

    public long getCpuUtilization() {
        return cpuUtilization;
    }

    public void setCpuUtilization(long cpuUtilization) {
        this.cpuUtilization = cpuUtilization;
    }

    public int getCpuThrottling() {
        return cpuThrottling;
    }

    public void setCpuThrottling(int cpuThrottling) {
        this.cpuThrottling = cpuThrottling;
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

    public String getCrawlLimit() {
        return crawlLimit;
    }

    public void setCrawlLimit(String crawlLimit) {
        this.crawlLimit = crawlLimit;
    }

    public int getPftSize() {
        return pftSize;
    }

    public void setPftSize(int pftSize) {
        this.pftSize = pftSize;
    }

    public String getFileChunkableSize() {
        return fileChunkableSize;
    }

    public void setFileChunkableSize(String fileChunkableSize) {
        this.fileChunkableSize = fileChunkableSize;
    }

    public int getNumberOfThreadsAllowedForBackup() {
        return numberOfThreadsAllowedForBackup;
    }

    public void setNumberOfThreadsAllowedForBackup(int numberOfThreadsAllowedForBackup) {
        this.numberOfThreadsAllowedForBackup = numberOfThreadsAllowedForBackup;
    }

    public String getPolicyRefresh() {
        return policyRefresh;
    }

    public void setPolicyRefresh(String policyRefresh) {
        this.policyRefresh = policyRefresh;
    }

    public String getStatisticsRefresh() {
        return statisticsRefresh;
    }

    public void setStatisticsRefresh(String statisticsRefresh) {
        this.statisticsRefresh = statisticsRefresh;
    }

    public boolean isStatisticsCollectorEnabled() {
        return statisticsCollectorEnabled;
    }

    public void setStatisticsCollectorEnabled(boolean statisticsCollectorEnabled) {
        this.statisticsCollectorEnabled = statisticsCollectorEnabled;
    }

    public boolean isFullBackupEnabled() {
        return fullBackupEnabled;
    }

    public void setFullBackupEnabled(boolean fullBackupEnabled) {
        this.fullBackupEnabled = fullBackupEnabled;
    }

    public String getFullBackupStartDate() {
        return fullBackupStartDate;
    }

    public void setFullBackupStartDate(String fullBackupStartDate) {
        this.fullBackupStartDate = fullBackupStartDate;
    }

    public InclusionFilterElement getInclusionFilterElement() {
        return inclusionFilterElement;
    }

    public void setInclusionFilterElement(InclusionFilterElement inclusionFilterElement) {
        this.inclusionFilterElement = inclusionFilterElement;
    }

    public InclusionFilterElement getSearchInclusionFilterElement() {
        return searchInclusionFilterElement;
    }

    public void setSearchInclusionFilterElement(InclusionFilterElement searchInclusionFilterElement) {
        this.searchInclusionFilterElement = searchInclusionFilterElement;
    }

    /**
     * By JavaBeans naming rules the property behind this accessor pair is
     * BSPrivacyGatewayMappingElement, because the two letters after get are capitals. Tools that
     * map properties by accessor name therefore see that spelling, not the field name
     * bsPrivacyGatewayMappingElement.
     */
    public BSPrivacyGatewayMappingElement getBSPrivacyGatewayMappingElement() {
        return bsPrivacyGatewayMappingElement;
    }

    public void setBSPrivacyGatewayMappingElement(BSPrivacyGatewayMappingElement bsPrivacyGatewayMappingElement) {
        this.bsPrivacyGatewayMappingElement = bsPrivacyGatewayMappingElement;
    }

    /**
     * Returns the stored list itself, not a copy. Elements added or removed through the returned
     * list change this policy directly.
     */
    public List<BackupFolderElement> getBackupFolderPaths() {
        return backupFolderPaths;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show up
     * here. Passing null makes the getter return null.
     */
    public void setBackupFolderPaths(List<BackupFolderElement> backupFolderPaths) {
        this.backupFolderPaths = backupFolderPaths;
    }

    public List<BackupFolderElement> getExcludedFolderPaths() {
        return excludedFolderPaths;
    }

    public void setExcludedFolderPaths(List<BackupFolderElement> excludedFolderPaths) {
        this.excludedFolderPaths = excludedFolderPaths;
    }

    public List<BackupFolderElement> getExceptionsToExclusions() {
        return exceptionsToExclusions;
    }

    public void setExceptionsToExclusions(List<BackupFolderElement> exceptionsToExclusions) {
        this.exceptionsToExclusions = exceptionsToExclusions;
    }

    public List<BackupFolderElement> getSqlBackupFolderPaths() {
        return sqlBackupFolderPaths;
    }

    public void setSqlBackupFolderPaths(List<BackupFolderElement> sqlBackupFolderPaths) {
        this.sqlBackupFolderPaths = sqlBackupFolderPaths;
    }

    public List<String> getOfflineFolders() {
        return offlineFolders;
    }

    public void setOfflineFolders(List<String> offlineFolders) {
        this.offlineFolders = offlineFolders;
    }

    public List<CalloutScriptElement> getCalloutScriptElements() {
        return calloutScriptElements;
    }

    public void setCalloutScriptElements(List<CalloutScriptElement> calloutScriptElements) {
        this.calloutScriptElements = calloutScriptElements;
    }

    public List<BluSyncScheduleElement> getScheduleElements() {
        return scheduleElements;
    }

    public void setScheduleElements(List<BluSyncScheduleElement> scheduleElements) {
        this.scheduleElements = scheduleElements;
    }

    public List<BluSyncNoBKPScheduleElement> getNoBkpScheduleElements() {
        return noBkpScheduleElements;
    }

    public void setNoBkpScheduleElements(List<BluSyncNoBKPScheduleElement> noBkpScheduleElements) {
        this.noBkpScheduleElements = noBkpScheduleElements;
    }

    public List<NetworkThrottlingElement> getNetworkThrottlingElements() {
        return networkThrottlingElements;
    }

    public void setNetworkThrottlingElements(List<NetworkThrottlingElement> networkThrottlingElements) {
        this.networkThrottlingElements = networkThrottlingElements;
    }

    public List<BluVaultMappingElement> getBluVaultMappingElements() {
        return bluVaultMappingElements;
    }

    public void setBluVaultMappingElements(List<BluVaultMappingElement> bluVaultMappingElements) {
        this.bluVaultMappingElements = bluVaultMappingElements;
    }

    public List<EndpointUiPreferencesElement> getEndpointUiPreferencesElementList() {
        return endpointUiPreferencesElementList;
    }

    public void setEndpointUiPreferencesElementList(List<EndpointUiPreferencesElement> endpointUiPreferencesElementList) {
        this.endpointUiPreferencesElementList = endpointUiPreferencesElementList;
    }

    public List<EndpointUiDisabledPreferencesElement> getEndpointUiDisabledPreferencesElementList() {
        return endpointUiDisabledPreferencesElementList;
    }

    public void setEndpointUiDisabledPreferencesElementList(List<EndpointUiDisabledPreferencesElement> endpointUiDisabledPreferencesElementList) {
        this.endpointUiDisabledPreferencesElementList = endpointUiDisabledPreferencesElementList;
    }

    public String getSearchAlgoForPg() {
        return searchAlgoForPg;
    }

    public void setSearchAlgoForPg(String searchAlgoForPg) {
        this.searchAlgoForPg = searchAlgoForPg;
    }

    /**
     * Because of the is prefix, bean tools name this property switchAgentPassword. The same
     * applies to the other boolean accessors in this class.
     */
    public boolean isSwitchAgentPassword() {
        return switchAgentPassword;
    }

    public void setSwitchAgentPassword(boolean switchAgentPassword) {
        this.switchAgentPassword = switchAgentPassword;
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

    public boolean isLogUnaccessedFiles() {
        return logUnaccessedFiles;
    }

    public void setLogUnaccessedFiles(boolean logUnaccessedFiles) {
        this.logUnaccessedFiles = logUnaccessedFiles;
    }

    public int getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(int uiVersion) {
        this.uiVersion = uiVersion;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }
}
