/*
 * Holds every setting of one sync policy as a flat bean: group name and credential, lists of
 * throttling, filter and UI preference names, nested inclusion filter and gateway mapping
 * elements, size and resource limits, and feature switches. Accessors store and return values as
 * given, with no copies, checks or links between fields. This class itself does no fallback
 * between the two client throttle fields. Lists and strings start null, numbers 0 and switches
 * false.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * A sync policy as the portal sends and reads it.
 */
public class SyncPolicyElement {
    /**
     * Null until set, as is every string and list in this class.
     */
    private String policygroupName;
    /**
     * Name lists only; nothing here resolves them to the objects they name.
     */
    private List<String> networkThrottlingNames;
    private List<String> filterInclusionName;
    private List<String> searchFilterInclusionName;
    /**
     * Two separate type strings; neither one changes when the name lists are set.
     */
    private String filterType;
    private String searchFilterType;
    /**
     * A list here, whereas ServerBackupPolicyElement holds a single InclusionFilterElement, so
     * code copying between the two types has to wrap or pick an element.
     */
    private List<InclusionFilterElement> inclusionFilterElement;
    private PrivacyGatewayMappingElement privacyGatewayMappingElement;
    /**
     * The credential and cloudCredentialName strings are independent fields; setting one leaves
     * the other unchanged.
     */
    private String cloudCredential;
    private String cloudCredentialName;
    /**
     * maxFileSize and userSizeAllowed are strings, not numbers, so any unit or numeric format is
     * up to the code that parses them.
     */
    private String maxFileSize;
    private int maxVersions;
    private String userSizeAllowed;
    /**
     * Memory and CPU utilization are longs here but ints in ServerBackupPolicyElement, so copying
     * from this class to that one needs a narrowing cast.
     */
    private long memoryUtilization;
    private long cpuUtilization;
    /**
     * A primitive long reads 0 when unset, and 0 is not positive, so an unset value already meets
     * the condition named on nwFromClientToPG below.
     */
    private long nwFromClientToPGMB;
    /** Older throttle value, read when nwFromClientToPGMB is not positive. */
    private Integer nwFromClientToPG;
    /**
     * nwFromPGToCloud is a plain int with no older counterpart, so it reads 0 when never set.
     */
    private int nwFromPGToCloud;
    /**
     * pftSize and fileChunkableSize are ints with no range checks; negative values are stored as
     * given.
     */
    private int pftSize;
    private int fileChunkableSize;
    /**
     * Kept as a string, as in ServerBackupPolicyElement.
     */
    private String policyRefresh;
    private String searchAlgoForPg;
    /**
     * The enabled and disabled preference lists are independent; nothing keeps a value out of
     * both.
     */
    private List<String> endpointUiPreferences;
    private List<String> endpointDisabledUiPreferences;
    /**
     * The switches default to false, so a new policy has enableAVScan, showShareLink and
     * googleAuth off and is not blocked.
     */
    private boolean enableAVScan;
    private boolean showShareLink;
    private boolean googleAuth;
    private String shareDomainType;
    /**
     * Share domain entries and the exceptions to them are two separate lists, with shareDomainType
     * beside them. ServerBackupPolicyElement has no exceptions list, so this list has no
     * counterpart to copy into.
     */
    private List<String> shareDomainIncExclusions;
    private List<String> shareDomainIncExclusionsException;
    private boolean blocked;
    /**
     * A count held as a string; numeric use requires parsing.
     */
    private String mappedUserCount;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    public List<String> getNetworkThrottlingNames() {
        return networkThrottlingNames;
    }

    public void setNetworkThrottlingNames(List<String> networkThrottlingNames) {
        this.networkThrottlingNames = networkThrottlingNames;
    }

    public List<String> getFilterInclusionName() {
        return filterInclusionName;
    }

    public void setFilterInclusionName(List<String> filterInclusionName) {
        this.filterInclusionName = filterInclusionName;
    }

    public List<String> getSearchFilterInclusionName() {
        return searchFilterInclusionName;
    }

    public void setSearchFilterInclusionName(List<String> searchFilterInclusionName) {
        this.searchFilterInclusionName = searchFilterInclusionName;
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

    /**
     * Returns the stored list itself, as all list getters here do, so changes made through it
     * change this policy.
     */
    public List<InclusionFilterElement> getInclusionFilterElement() {
        return inclusionFilterElement;
    }

    public void setInclusionFilterElement(List<InclusionFilterElement> inclusionFilterElement) {
        this.inclusionFilterElement = inclusionFilterElement;
    }

    public PrivacyGatewayMappingElement getPrivacyGatewayMappingElement() {
        return privacyGatewayMappingElement;
    }

    public void setPrivacyGatewayMappingElement(PrivacyGatewayMappingElement privacyGatewayMappingElement) {
        this.privacyGatewayMappingElement = privacyGatewayMappingElement;
    }

    public String getCloudCredential() {
        return cloudCredential;
    }

    public void setCloudCredential(String cloudCredential) {
        this.cloudCredential = cloudCredential;
    }

    public String getCloudCredentialName() {
        return cloudCredentialName;
    }

    public void setCloudCredentialName(String cloudCredentialName) {
        this.cloudCredentialName = cloudCredentialName;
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

    public String getUserSizeAllowed() {
        return userSizeAllowed;
    }

    public void setUserSizeAllowed(String userSizeAllowed) {
        this.userSizeAllowed = userSizeAllowed;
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

    public long getNwFromClientToPGMB() {
        return nwFromClientToPGMB;
    }

    public void setNwFromClientToPGMB(long nwFromClientToPGMB) {
        this.nwFromClientToPGMB = nwFromClientToPGMB;
    }

    /**
     * May return null; unboxing the result into an int without a check throws a
     * NullPointerException when the value was never set.
     */
    public Integer getNwFromClientToPG() {
        return nwFromClientToPG;
    }

    public void setNwFromClientToPG(Integer nwFromClientToPG) {
        this.nwFromClientToPG = nwFromClientToPG;
    }

    public int getNwFromPGToCloud() {
        return nwFromPGToCloud;
    }

    public void setNwFromPGToCloud(int nwFromPGToCloud) {
        this.nwFromPGToCloud = nwFromPGToCloud;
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

    public String getPolicyRefresh() {
        return policyRefresh;
    }

    public void setPolicyRefresh(String policyRefresh) {
        this.policyRefresh = policyRefresh;
    }

    public String getSearchAlgoForPg() {
        return searchAlgoForPg;
    }

    public void setSearchAlgoForPg(String searchAlgoForPg) {
        this.searchAlgoForPg = searchAlgoForPg;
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

    public boolean isEnableAVScan() {
        return enableAVScan;
    }

    public void setEnableAVScan(boolean enableAVScan) {
        this.enableAVScan = enableAVScan;
    }

    public boolean isShowShareLink() {
        return showShareLink;
    }

    public void setShowShareLink(boolean showShareLink) {
        this.showShareLink = showShareLink;
    }

    public boolean isGoogleAuth() {
        return googleAuth;
    }

    public void setGoogleAuth(boolean googleAuth) {
        this.googleAuth = googleAuth;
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

    public List<String> getShareDomainIncExclusionsException() {
        return shareDomainIncExclusionsException;
    }

    public void setShareDomainIncExclusionsException(List<String> shareDomainIncExclusionsException) {
        this.shareDomainIncExclusionsException = shareDomainIncExclusionsException;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getMappedUserCount() {
        return mappedUserCount;
    }

    public void setMappedUserCount(String mappedUserCount) {
        this.mappedUserCount = mappedUserCount;
    }
}
