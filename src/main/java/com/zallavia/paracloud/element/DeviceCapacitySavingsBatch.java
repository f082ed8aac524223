/*
 * Exposes one batch record's identity, status, start and end timestamps, file counts and size
 * totals through getters only. It has no setters and no constructor parameters, so ordinary Java
 * code outside the class cannot assign its private fields. A value built with new reports null
 * strings and zero numbers, and filling it needs a mechanism that writes fields directly, such as
 * reflection. DeviceCapacitySavingsHistoryElement carries the same fifteen fields with setters,
 * plus two upload strings.
 */
package com.zallavia.paracloud.element;

/**
 * One device's part of a capacity-savings batch.
 */
public class DeviceCapacitySavingsBatch {

    private String batchId;
    private String userName;
    private String deviceName;
    private String deviceUUID;
    private String jobType;
    private String status;
    /**
     * The two timestamps are independent longs; nothing here enforces that the end is not before
     * the start.
     */
    private long batchStartTimestamp;
    private long batchEndTimestamp;
    private long noOfFiles;
    private long cpConvFiles;
    private long totalSizeToUpload;
    private long encryptedFilesSize;
    private long deletedFilesSize;
    private long newFilesSize;
    private long cpConvSize;

    public String getBatchId() {
        return batchId;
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
