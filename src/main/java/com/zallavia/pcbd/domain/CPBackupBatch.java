/*
 * Holds one batch's timing, status and counts as fields read through getters only: file totals in
 * noOfFiles and cpConvFiles, and byte sizes split into to-upload, encrypted, deleted, new and
 * cpConv amounts. Nothing here assigns a field, so values start at null or zero.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

/**
 * A capacity-savings batch.
 */
public class CPBackupBatch {

    private ObjectId id;
    private String productType;
    /**
     * Text here, while AuthorizationTokens keeps its clientType as an int, so a value doesn't move
     * between the two without conversion.
     */
    private String clientType;
    private String jobType;
    private String status;
    private long batchStartTimestamp;
    private long batchEndTimestamp;
    private long noOfFiles;
    private long cpConvFiles;
    private long totalSizeToUpload;
    private long encryptedFilesSize;
    private long deletedFilesSize;
    private long newFilesSize;
    private long cpConvSize;

    public ObjectId getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }

    public String getClientType() {
        return clientType;
    }

    public String getJobType() {
        return jobType;
    }

    public String getStatus() {
        return status;
    }

    public long getBatchStartTimestamp() {
        return batchStartTimestamp;
    }

    public long getBatchEndTimestamp() {
        return batchEndTimestamp;
    }

    public long getNoOfFiles() {
        return noOfFiles;
    }

    public long getCpConvFiles() {
        return cpConvFiles;
    }

    public long getTotalSizeToUpload() {
        return totalSizeToUpload;
    }

    public long getEncryptedFilesSize() {
        return encryptedFilesSize;
    }

    public long getDeletedFilesSize() {
        return deletedFilesSize;
    }

    public long getNewFilesSize() {
        return newFilesSize;
    }

    public long getCpConvSize() {
        return cpConvSize;
    }
}
