/*
 * Mutable per-batch record holding the same fifteen fields as DeviceCapacitySavingsBatch, each
 * with a setter, plus uploadedFiles and uploadedPercentage as text. A caller can copy a batch into
 * it field by field, getter to setter, and then set the two upload strings itself; nothing here
 * derives them. Every accessor stores or returns its value unchanged.
 */
package com.zallavia.paracloud.element;

public class DeviceCapacitySavingsHistoryElement {

    private String batchId;
    private String userName;
    private String deviceName;
    private String deviceUUID;
    private String jobType;
    private String status;
    /**
     * Both timestamps default to 0, so an unset end reads as 0 rather than as missing. Nothing
     * checks that the end is not before the start.
     */
    private long batchStartTimestamp;
    private long batchEndTimestamp;
    /**
     * noOfFiles and cpConvFiles are separate counts, as are the size fields below. No method here
     * keeps any sum, ratio or bound between them, such as cpConvFiles not exceeding noOfFiles.
     */
    private long noOfFiles;
    private long cpConvFiles;
    private long totalSizeToUpload;
    private long encryptedFilesSize;
    private long deletedFilesSize;
    private long newFilesSize;
    private long cpConvSize;
    /**
     * Both upload fields are Strings rather than numbers, so nothing here checks that they are
     * numeric or limits uploadedPercentage to a range such as 0 to 100. Compared as text, "9"
     * sorts after "10".
     */
    private String uploadedFiles;
    private String uploadedPercentage;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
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

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getBatchStartTimestamp() {
        return batchStartTimestamp;
    }

    public void setBatchStartTimestamp(long batchStartTimestamp) {
        this.batchStartTimestamp = batchStartTimestamp;
    }

    public long getBatchEndTimestamp() {
        return batchEndTimestamp;
    }

    public void setBatchEndTimestamp(long batchEndTimestamp) {
        this.batchEndTimestamp = batchEndTimestamp;
    }

    public long getNoOfFiles() {
        return noOfFiles;
    }

    public void setNoOfFiles(long noOfFiles) {
        this.noOfFiles = noOfFiles;
    }

    public long getCpConvFiles() {
        return cpConvFiles;
    }

    public void setCpConvFiles(long cpConvFiles) {
        this.cpConvFiles = cpConvFiles;
    }

    public long getTotalSizeToUpload() {
        return totalSizeToUpload;
    }

    public void setTotalSizeToUpload(long totalSizeToUpload) {
        this.totalSizeToUpload = totalSizeToUpload;
    }

    public long getEncryptedFilesSize() {
        return encryptedFilesSize;
    }

    public void setEncryptedFilesSize(long encryptedFilesSize) {
        this.encryptedFilesSize = encryptedFilesSize;
    }

    public long getDeletedFilesSize() {
        return deletedFilesSize;
    }

    public void setDeletedFilesSize(long deletedFilesSize) {
        this.deletedFilesSize = deletedFilesSize;
    }

    public long getNewFilesSize() {
        return newFilesSize;
    }

    public void setNewFilesSize(long newFilesSize) {
        this.newFilesSize = newFilesSize;
    }

    public long getCpConvSize() {
        return cpConvSize;
    }

    public void setCpConvSize(long cpConvSize) {
        this.cpConvSize = cpConvSize;
    }

    public String getUploadedFiles() {
        return uploadedFiles;
    }

    public void setUploadedFiles(String uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    public String getUploadedPercentage() {
        return uploadedPercentage;
    }

    public void setUploadedPercentage(String uploadedPercentage) {
        this.uploadedPercentage = uploadedPercentage;
    }
}
