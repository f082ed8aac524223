/*
 * Holds the settings of one backup policy: folder selections, schedules, throttling, filters,
 * resource limits, agent commands, sharing rules, UI preferences and status flags, each a private
 * field behind a plain getter and setter. No method validates, copies or derives a value, so the
 * class keeps no invariant of its own. List getters return the stored list itself, and primitive
 * fields read 0 or false when never set, so a caller cannot tell an unset number from an explicit
 * zero.
 */
package com.zallavia.pcbd.domain;

import com.zallavia.paracloud.element.PackElement;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * A stored backup policy. BackupPolicyElement carries the same settings under the same names,
 * so BeanUtils.copyProperties moves them both ways.
 */
public class BackupPolicy extends Policy {
    /** Values of policyType. A policy with an empty type is a standard backup policy. */
    public enum TYPE {
        /**
         * The only constant. policyType is a String, so nothing ties a stored value to this enum,
         * and a comparison has to go through TYPE.SERVER.name() or similar text matching.
         */
        SERVER
    }

    private ObjectId id;
    /**
     * Text rather than a TYPE value, so it can hold names outside the enum; on a fresh policy it
     * is null, a case distinct from the empty type.
     */
    private String policyType;
    /**
     * Starts null like every other list here except packs, so code that loops over it must check
     * for null first.
     */
    private List<BackupFolders> backupFolders;
    private List<ExcludedFolders> excludedFolders;
    private List<ExceptionsToExclusionsFolders> exceptionsToExclusions;
    private List<SQLBackupFolders> sqlBackupFolders;
    private List<CalloutScript> calloutScripts;
    private List<Schedule> schedules;
    /**
     * schedules and noBkpSchedules are kept as separate lists with no cross-check between them.
     */
    private List<NoBkpSchedule> noBkpSchedules;
    private List<NetworkThrottling> networkThrottlings;
    private List<PrivacyGateway> privacyGateways;
    /**
     * filterType and searchFilterType are separate String fields; nothing here ties them to
     * inclusionFilter or searchInclusionFilter, so any pairing of a list with its type is kept by
     * callers.
     */
    private List<InclusionFilter> inclusionFilter;
    /**
     * Plain names held beside the InclusionFilter lists; this class does not keep the two in step,
     * so one can change without the other.
     */
    private List<String> filterInclusionName;
    private List<InclusionFilter> searchInclusionFilter;
    private String filterType;
    private String searchFilterType;
    private boolean backupFilesWithoutExtension;
    /**
     * A single object that starts null; calling getIdentity() through it on a policy without
     * credentials throws NullPointerException.
     */
    private CloudCredentials cloudCredentials;
    /**
     * The only collection with an initializer, so a fresh policy returns an empty ArrayList here
     * instead of null. setPacks(null) still makes it null, and a property copy that sets packs
     * replaces this list rather than adding to it.
     */
    private List<PackElement> packs = new ArrayList<>();
    /**
     * Stored as text, so any size comparison must parse it first and deal with null or non-numeric
     * values.
     */
    private String maxFileSize;
    /**
     * maxVersions and noOfDevicesAllowed carry no range check; a negative count set by a caller is
     * stored and returned as is.
     */
    private int maxVersions;
    private int noOfDevicesAllowed;
    private long memoryUtilization;
    private long cpuUtilization;
    private int cpuThrottling;
    /**
     * A long, unlike the int and Integer network fields beside it, so it holds limits an int
     * cannot: 3,000,000,000 fits here, while an int tops out at 2,147,483,647.
     */
    private long nwFromClientToPGMB;
    /** Older throttle value, read when nwFromClientToPGMB is not positive. */
    private Integer nwFromClientToPG;
    /**
     * A primitive int, so unlike nwFromClientToPG it can never report null.
     */
    private int nwFromPGToCloud;
    /**
     * crawlLimit, pftSize and fileChunkableSize are ints with no unit given here; CloudProperties
     * has its own fileChunkableSize, and this class does not choose between the two.
     */
    private int crawlLimit;
    private int pftSize;
    private int fileChunkableSize;
    private int numberOfThreadsAllowedForBackup;
    /**
     * policyRefresh and statisticsRefresh are strings, so any interval in them is parsed by
     * whoever reads them.
     */
    private String policyRefresh;
    private String statisticsRefresh;
    private boolean statisticsCollectorEnabled;
    private boolean fullBackupEnabled;
    /**
     * Text, and independent of fullBackupEnabled: a start date may be stored while full backup is
     * off, and changing one never touches the other.
     */
    private String fullBackupStartDate;
    private String fullBackupSchedule;
    private boolean legalHoldEnabled;
    private boolean vssEnabled;
    private boolean backupSystemFilesEnabled;
    private boolean dcmEnabled;
    private boolean autoUpdateAgent;
    private String preScanCommand;
    private String preBackupCommand;
    private String postBackupCommand;
    /**
     * The share flags are independent booleans; turning shareEnabled off does not clear
     * allowDownload, complexPassword or the others, so readers decide whether the sub-flags apply.
     */
    private boolean shareEnabled;
    private boolean allowDownload;
    private boolean complexPassword;
    private boolean shareExpireDateEnable;
    private boolean highSecureShareEnabled;
    private boolean showShareLink;
    /**
     * shareDomainType is text and shareDomainIncExclusions a list of strings; nothing here makes
     * the way the list is read depend on the type value.
     */
    private String shareDomainType;
    private List<String> shareDomainIncExclusions;
    /**
     * endpointUiPreferences and endpointDisabledUiPreferences are separate lists, and nothing
     * stops one entry from appearing in both.
     */
    private List<String> endpointUiPreferences;
    private List<String> endpointDisabledUiPreferences;
    private String searchAlgoForPg;
    /**
     * Independent of agentPassword: setting the flag leaves the password as it is, and a password
     * may be stored while the flag is false.
     */
    private boolean switchAgentPassword;
    private String agentPassword;
    private boolean googleAuth;
    private boolean allowEndUserTocontrolRestore;
    private String serverUserName;
    private String serverPassword;
    /**
     * active and blocked are separate flags, so a policy can be both active and blocked; which one
     * wins is left to callers.
     */
    private boolean active;
    private boolean blocked;
    /**
     * Changes only through its setter; no other setter updates it, so code that edits the policy
     * must set it as well if it should reflect the change.
     */
    private long lastModifiedTimestamp;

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

    public List<PrivacyGateway> getPrivacyGateways() {
        return privacyGateways;
    }

    public void setPrivacyGateways(List<PrivacyGateway> privacyGateways) {
        this.privacyGateways = privacyGateways;
    }

    public List<InclusionFilter> getInclusionFilter() {
        return inclusionFilter;
    }

    public void setInclusionFilter(List<InclusionFilter> inclusionFilter) {
        this.inclusionFilter = inclusionFilter;
    }

    public List<String> getFilterInclusionName() {
        return filterInclusionName;
    }

    public void setFilterInclusionName(List<String> filterInclusionName) {
        this.filterInclusionName = filterInclusionName;
    }

    public List<InclusionFilter> getSearchInclusionFilter() {
        return searchInclusionFilter;
    }

    public void setSearchInclusionFilter(List<InclusionFilter> searchInclusionFilter) {
        this.searchInclusionFilter = searchInclusionFilter;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getSearchFilterType() {
        return searchFilterType;
    }

    public void setSearchFilterType(String searchFilterType) {
        this.searchFilterType = searchFilterType;
    }

    public boolean isBackupFilesWithoutExtension() {
        return backupFilesWithoutExtension;
    }

    public void setBackupFilesWithoutExtension(boolean backupFilesWithoutExtension) {
        this.backupFilesWithoutExtension = backupFilesWithoutExtension;
    }

    public CloudCredentials getCloudCredentials() {
        return cloudCredentials;
    }

    public void setCloudCredentials(CloudCredentials cloudCredentials) {
        this.cloudCredentials = cloudCredentials;
    }

    /**
     * On a fresh policy this is an empty, mutable ArrayList, so packs can be added without calling
     * setPacks first.
     */
    public List<PackElement> getPacks() {
        return packs;
    }

    /**
     * Keeps the given list reference, so later changes to the caller's list show up in this
     * policy.
     */
    public void setPacks(List<PackElement> packs) {
        this.packs = packs;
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

    /**
     * Accepts any long, including 0 and negatives; no range is checked.
     */
    public void setNwFromClientToPGMB(long nwFromClientToPGMB) {
        this.nwFromClientToPGMB = nwFromClientToPGMB;
    }

    /**
     * Returns null when never set; assigning the result to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getNwFromClientToPG() {
        return nwFromClientToPG;
    }

    /**
     * Accepts null, which stays distinct from 0 when read back.
     */
    public void setNwFromClientToPG(Integer nwFromClientToPG) {
        this.nwFromClientToPG = nwFromClientToPG;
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

    public String getFullBackupSchedule() {
        return fullBackupSchedule;
    }

    public void setFullBackupSchedule(String fullBackupSchedule) {
        this.fullBackupSchedule = fullBackupSchedule;
    }

    public boolean isLegalHoldEnabled() {
        return legalHoldEnabled;
    }

    public void setLegalHoldEnabled(boolean legalHoldEnabled) {
        this.legalHoldEnabled = legalHoldEnabled;
    }

    public boolean isVssEnabled() {
        return vssEnabled;
    }

    public void setVssEnabled(boolean vssEnabled) {
        this.vssEnabled = vssEnabled;
    }

    public boolean isBackupSystemFilesEnabled() {
        return backupSystemFilesEnabled;
    }

    public void setBackupSystemFilesEnabled(boolean backupSystemFilesEnabled) {
        this.backupSystemFilesEnabled = backupSystemFilesEnabled;
    }

    public boolean isDcmEnabled() {
        return dcmEnabled;
    }

    public void setDcmEnabled(boolean dcmEnabled) {
        this.dcmEnabled = dcmEnabled;
    }

    public boolean isAutoUpdateAgent() {
        return autoUpdateAgent;
    }

    public void setAutoUpdateAgent(boolean autoUpdateAgent) {
        this.autoUpdateAgent = autoUpdateAgent;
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

    public boolean isShowShareLink() {
        return showShareLink;
    }

    public void setShowShareLink(boolean showShareLink) {
        this.showShareLink = showShareLink;
    }

    public String getShareDomainType() {
        return shareDomainType;
    }

    public void setShareDomainType(String shareDomainType) {
        this.shareDomainType = shareDomainType;
    }

    public List<String> getShareDomainIncExclusions() {
        return shareDomainIncExclusions;
    }

    public void setShareDomainIncExclusions(List<String> shareDomainIncExclusions) {
        this.shareDomainIncExclusions = shareDomainIncExclusions;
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

    public String getSearchAlgoForPg() {
        return searchAlgoForPg;
    }

    public void setSearchAlgoForPg(String searchAlgoForPg) {
        this.searchAlgoForPg = searchAlgoForPg;
    }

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

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }
}
