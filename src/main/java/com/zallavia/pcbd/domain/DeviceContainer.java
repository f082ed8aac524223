/*
 * Holds one BackupPolicy, which can be read but has no setter here.
 */
package com.zallavia.pcbd.domain;

public class DeviceContainer {

    private BackupPolicy backupPolicy;

    public BackupPolicy getBackupPolicy() {
        return backupPolicy;
    }
}
