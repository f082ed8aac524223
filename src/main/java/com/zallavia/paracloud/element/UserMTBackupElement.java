/*
 * Plain data holder of per-user backup figures: a user name, a device count, a count of successful
 * backups and the last backup time, each with a getter and setter.
 */
package com.zallavia.paracloud.element;

public class UserMTBackupElement {
    private String userName;
    private long noOfDevices;
    private long noOfSuccessfulBackups;
    /**
     * Boxed Long, so the last backup time stays null until set, while the two primitive counts
     * default to 0.
     */
    private Long lastBackupTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getNoOfDevices() {
        return noOfDevices;
    }

    public void setNoOfDevices(long noOfDevices) {
        this.noOfDevices = noOfDevices;
    }

    public long getNoOfSuccessfulBackups() {
        return noOfSuccessfulBackups;
    }

    public void setNoOfSuccessfulBackups(long noOfSuccessfulBackups) {
        this.noOfSuccessfulBackups = noOfSuccessfulBackups;
    }

    public Long getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(Long lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }
}
