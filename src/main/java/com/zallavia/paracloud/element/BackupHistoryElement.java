/*
 * Holds one backup history row: the user and device, the batch, its status, start and end times,
 * and file count and total size. BackupActivityHistoryElement, BackupAttemptElement and
 * AlertHistoryElement extend it, so a field added here appears in each of them.
 */
package com.zallavia.paracloud.element;

public class BackupHistoryElement {
    private String userName;
    /**
     * Start and end times are boxed Longs and are null when unset, so callers that unbox them must
     * check first.
     */
    private Long startTime;
    private String batchId;
    private String deviceName;
    /**
     * Both deviceName and deviceUUID are kept, and nothing here checks that they refer to the same
     * device.
     */
    private String deviceUUID;
    private String productType;
    private String status;
    private Long endTime;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private long noOfFiles;
    private long totalSize;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public long getNoOfFiles() {
        return noOfFiles;
    }

    public void setNoOfFiles(long noOfFiles) {
        this.noOfFiles = noOfFiles;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
