/*
 * Holds one row of the backup overview per device: its user, identifiers, the names of its
 * policies, and when it last backed up and was last heard from. Every field is an object type, so
 * any value that was not set reads as null.
 */
package com.zallavia.paracloud.element;

public class BackupOverviewElement {
    private String deviceName;
    private String policyName;
    /**
     * Kept apart from policyName, so a device can carry a second policy name alongside the main
     * one; either may be null.
     */
    private String oneDrivePolicyName;
    /**
     * A string, unlike the Long timestamps below; this class neither parses nor formats it.
     */
    private String overviewJobTime;
    private String userName;
    private String deviceUUID;
    private String productType;
    /**
     * Boxed Long, null for a device with no recorded backup time. lastBackupStatus is set
     * separately, and nothing here keeps the two in step.
     */
    private Long lastBackupTime;
    private String lastBackupStatus;
    private Long lastHeardTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getOneDrivePolicyName() {
        return oneDrivePolicyName;
    }

    public void setOneDrivePolicyName(String oneDrivePolicyName) {
        this.oneDrivePolicyName = oneDrivePolicyName;
    }

    public String getOverviewJobTime() {
        return overviewJobTime;
    }

    public void setOverviewJobTime(String overviewJobTime) {
        this.overviewJobTime = overviewJobTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Long getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(Long lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }

    public String getLastBackupStatus() {
        return lastBackupStatus;
    }

    public void setLastBackupStatus(String lastBackupStatus) {
        this.lastBackupStatus = lastBackupStatus;
    }

    public Long getLastHeardTime() {
        return lastHeardTime;
    }

    public void setLastHeardTime(Long lastHeardTime) {
        this.lastHeardTime = lastHeardTime;
    }
}
