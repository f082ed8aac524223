/*
 * Describes one batch for a user's device: job type, status, start and end times, file count,
 * total and uploaded sizes, and a restore path with an in-place flag. The class offers getters
 * only and nothing in it assigns a field, so a fresh instance reads null, zero and false
 * throughout.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class BackupBatch {

    private String jobType;
    private String status;
    private ObjectId id;
    private String userName;
    private String deviceName;
    private String deviceUUID;
    private String productType;
    private long batchStartTimestamp;
    private long batchEndTimestamp;
    private long noOfFiles;
    private long totalSize;
    /**
     * Independent of totalSize, so any progress ratio is computed by the reader, who must guard
     * against a totalSize of 0 before dividing.
     */
    private long uploadedSize;
    private String restorePath;
    private boolean inPlaceRestore;

    public String getJobType() {
        return jobType;
    }

    public String getStatus() {
        return status;
    }

    public ObjectId getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getProductType() {
        return productType;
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

    public long getTotalSize() {
        return totalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public String getRestorePath() {
        return restorePath;
    }

    public boolean isInPlaceRestore() {
        return inPlaceRestore;
    }
}
