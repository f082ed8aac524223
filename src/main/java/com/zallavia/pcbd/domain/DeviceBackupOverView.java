package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class DeviceBackupOverView {

    private ObjectId id;
    private String deviceName;
    private Long firstBkpStartTime;

    public ObjectId getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setFirstBkpStartTime(Long firstBkpStartTime) {
        this.firstBkpStartTime = firstBkpStartTime;
    }
}
