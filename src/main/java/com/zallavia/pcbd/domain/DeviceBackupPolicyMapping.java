/*
 * Pairs one Device with one BackupPolicy by holding references to both. The timestamp is a
 * primitive long that is 0 until set, and it has a setter but no getter.
 */
package com.zallavia.pcbd.domain;

public class DeviceBackupPolicyMapping {

    private Device device;
    private BackupPolicy backupPolicy;
    private long lastUpdatedTimeStamp;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public BackupPolicy getBackupPolicy() {
        return backupPolicy;
    }

    public void setBackupPolicy(BackupPolicy backupPolicy) {
        this.backupPolicy = backupPolicy;
    }

    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }
}
