/*
 * Holds a sync policy's settings as a flat, mutable bean, with one plain getter and setter per
 * field and no validation or copying. Except for userSizeAllowed, every field also exists in
 * BluSyncGroupBackupPolicyElement with the same name and type. It has none of that class's folder
 * lists, schedules, callout scripts, credentials or cpuThrottling. Unset references read as null
 * and unset numbers as 0.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * The sync policy as sent to an endpoint agent.
 */
public class BluSyncGroupSyncPolicyElement {
    private String policygroupName;
    private String maxFileSize;
    private int maxVersions;
    /**
     * A String size limit, so its unit and format are not enforced here. This field has no
     * counterpart in the backup policy element, which holds noOfDevicesAllowed instead.
     */
    private String userSizeAllowed;
    private long memoryUtilization;
    private long cpuUtilization;
    /**
     * A long, while nwFromPGToCloud below is an int, so values above 2147483647 fit only in this
     * field.
     */
    private long nwFromClientToPGMB;
    private int nwFromPGToCloud;
    private int pftSize;
    private String fileChunkableSize;
    private String policyRefresh;
    /**
     * The only filter this policy carries. The backup policy element holds a second, separate
     * search filter that this class lacks.
     */
    private InclusionFilterElement inclusionFilterElement;
    private BSPrivacyGatewayMappingElement bsPrivacyGatewayMappingElement;
    private List<NetworkThrottlingElement> networkThrottlingElements;
    private List<BluVaultMappingElement> bluVaultMappingElements;
    private List<EndpointUiPreferencesElement> endpointUiPreferencesElementList;
    private List<EndpointUiDisabledPreferencesElement> endpointUiDisabledPreferencesElementList;
    private String searchAlgoForPg;
    private int uiVersion;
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

    public String getFileChunkableSize() {
        return fileChunkableSize;
    }

    public void setFileChunkableSize(String fileChunkableSize) {
        this.fileChunkableSize = fileChunkableSize;
    }

    public String getPolicyRefresh() {
        return policyRefresh;
    }

    public void setPolicyRefresh(String policyRefresh) {
        this.policyRefresh = policyRefresh;
    }

    public InclusionFilterElement getInclusionFilterElement() {
        return inclusionFilterElement;
    }

    public void setInclusionFilterElement(InclusionFilterElement inclusionFilterElement) {
        this.inclusionFilterElement = inclusionFilterElement;
    }

    /**
     * As in the backup policy element, JavaBeans rules keep the leading capitals, so the property
     * name seen by accessor-based tools is BSPrivacyGatewayMappingElement.
     */
    public BSPrivacyGatewayMappingElement getBSPrivacyGatewayMappingElement() {
        return bsPrivacyGatewayMappingElement;
    }

    public void setBSPrivacyGatewayMappingElement(BSPrivacyGatewayMappingElement bsPrivacyGatewayMappingElement) {
        this.bsPrivacyGatewayMappingElement = bsPrivacyGatewayMappingElement;
    }

    /**
     * Returns the stored list itself, so edits made through it change this policy. If the setter
     * was never called, the result is null.
     */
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
