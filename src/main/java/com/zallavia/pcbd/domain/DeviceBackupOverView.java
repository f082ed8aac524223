/*
 * Holds a per-device backup summary that is read through getters. Its times are boxed Long, so a
 * missing time stays null instead of becoming 0. firstBkpStartTime is the only field with a
 * setter, and it has no getter.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class DeviceBackupOverView {

    private ObjectId id;
    private String deviceName;
    private Long firstBkpStartTime;
    private String deviceUUID;
    private String policyName;
    private Long lastHeardTime;
    private Long lastBackupTime;
    private String lastBackupStatus;
    /**
     * Also boxed, so a caller that unboxes it must check for null first.
     */
    private Long overviewJobTime;

    public ObjectId getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setFirstBkpStartTime(Long firstBkpStartTime) {
        this.firstBkpStartTime = firstBkpStartTime;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getPolicyName() {
        return policyName;
    }

    public Long getLastHeardTime() {
        return lastHeardTime;
    }

    public Long getLastBackupTime() {
        return lastBackupTime;
    }

    public String getLastBackupStatus() {
        return lastBackupStatus;
    }

    public Long getOverviewJobTime() {
        return overviewJobTime;
    }
}
