/*
 * Carries one row of a backup overview: user, device, policy, product type, two storage figures as
 * text, a last backup time and a file count. Every accessor stores or returns its value unchanged.
 */
package com.zallavia.paracloud.element;

public class DailyUserBackupOverViewElement {
    private String policyName;
    /**
     * Both storage figures are Strings, so any arithmetic or numeric sorting on them needs parsing
     * first; nothing here converts them.
     */
    private String actualStorageUtilized;
    private String storageUtilized;
    private String userName;
    private String deviceName;
    private String productType;
    /**
     * This is a boxed Long, unlike noOfFiles, so it may be null when no time is set. Unboxing the
     * getter's result into a long then throws NullPointerException.
     */
    private Long lastBackupTime;
    private long noOfFiles;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getActualStorageUtilized() {
        return actualStorageUtilized;
    }

    public void setActualStorageUtilized(String actualStorageUtilized) {
        this.actualStorageUtilized = actualStorageUtilized;
    }

    public String getStorageUtilized() {
        return storageUtilized;
    }

    public void setStorageUtilized(String storageUtilized) {
        this.storageUtilized = storageUtilized;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public long getNoOfFiles() {
        return noOfFiles;
    }

    public void setNoOfFiles(long noOfFiles) {
        this.noOfFiles = noOfFiles;
    }
}
