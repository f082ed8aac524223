/*
 * Records one batch job's history: identifiers and type labels, start and end timestamps, file
 * counts, size totals, upload progress and per-device details. Every field has a plain getter and
 * setter and nothing is computed here. Batch totals are therefore not derived from the per-device
 * list, and the timestamps are not checked against each other. Unset numbers read as 0, and unset
 * Strings and the list read as null.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class CapacitySavingsHistoryElement {

    private String id;
    private String productType;
    private String clientType;
    private String jobType;
    private String status;
    /**
     * Both timestamps are longs with no unit or order enforced, so an end value earlier than the
     * start value is stored as given.
     */
    private long batchStartTimestamp;
    private long batchEndTimestamp;
    /**
     * noOfFiles and cpConvFiles are longs while noOfFilesFailed is a String. A failed count must
     * be parsed before any arithmetic with the other counts.
     */
    private long noOfFiles;
    private long cpConvFiles;
    private String noOfFilesFailed;
    /**
     * Each size is a separate long. The class does not require totalSizeToUpload to match any sum
     * of the encrypted, deleted, new or cpConv sizes.
     */
    private long totalSizeToUpload;
    private long encryptedFilesSize;
    private long deletedFilesSize;
    private long newFilesSize;
    private long cpConvSize;
    /**
     * uploadedFiles and uploadPercent are Strings, not numbers, so nothing keeps the percentage
     * within 0 to 100.
     */
    private String uploadedFiles;
    private String uploadPercent;
    /**
     * Per-device entries are held by reference, and nothing here rolls them up into the
     * batch-level fields.
     */
    private List<DeviceCapacitySavingsHistoryElement> deviceDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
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

    public String getNoOfFilesFailed() {
        return noOfFilesFailed;
    }

    public void setNoOfFilesFailed(String noOfFilesFailed) {
        this.noOfFilesFailed = noOfFilesFailed;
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

    public String getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(String uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public List<DeviceCapacitySavingsHistoryElement> getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(List<DeviceCapacitySavingsHistoryElement> deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}
