/*
 * Holds a cloud's summary figures: a validity time, allowed counts per service, usage percentages,
 * a limit flag, and counts of users, devices and backups. Every field has a plain getter and
 * setter, and none is derived from another. Callers must therefore keep related values, such as
 * usedPercentage and cloudSizeLimitReached, in agreement themselves.
 */
package com.zallavia.paracloud.element;

public class CloudOverviewElement {
    /**
     * A long with no unit enforced here, reading 0 when unset.
     */
    private long cloudValidityUntil;
    /**
     * The allowed counts are Strings while the actual counts further down are longs. Comparing an
     * allowed count with an actual one needs parsing, and a value that is not a number is
     * accepted.
     */
    private String noOfUsersAllowed;
    private String noOfBackupUsersAllowed;
    private String noOfExchangeUsersAllowed;
    private String noOfOneDriveUsersAllowed;
    private String noOfSPSitesAllowed;
    /**
     * A long count set independently of noOfUsers. The class does not require it to stay at or
     * below that total.
     */
    private long noOfUsersProtected;
    /**
     * Both percentages are doubles with no range check, so values below 0 or above 100 are stored
     * as given.
     */
    private double cloudSizeAllowedPercentage;
    /**
     * Not computed from either percentage. For example, usedPercentage 100.0 with this flag left
     * false is a state the class accepts.
     */
    private boolean cloudSizeLimitReached;
    private double usedPercentage;
    private long noOfUsers;
    private long noOfDevices;
    /**
     * Successful and failed backup counts are separate longs and no total is kept. Any total, such
     * as 40 plus 2 giving 42, is left to the reader to add up.
     */
    private long noOfSuccessfulBackups;
    private long noOfFailedBackups;
    /**
     * A String, while the usage percentages are doubles. The class does not relate storageUsed to
     * either percentage.
     */
    private String storageUsed;

    public long getCloudValidityUntil() {
        return cloudValidityUntil;
    }

    public void setCloudValidityUntil(long cloudValidityUntil) {
        this.cloudValidityUntil = cloudValidityUntil;
    }

    public String getNoOfUsersAllowed() {
        return noOfUsersAllowed;
    }

    public void setNoOfUsersAllowed(String noOfUsersAllowed) {
        this.noOfUsersAllowed = noOfUsersAllowed;
    }

    public String getNoOfBackupUsersAllowed() {
        return noOfBackupUsersAllowed;
    }

    public void setNoOfBackupUsersAllowed(String noOfBackupUsersAllowed) {
        this.noOfBackupUsersAllowed = noOfBackupUsersAllowed;
    }

    public String getNoOfExchangeUsersAllowed() {
        return noOfExchangeUsersAllowed;
    }

    public void setNoOfExchangeUsersAllowed(String noOfExchangeUsersAllowed) {
        this.noOfExchangeUsersAllowed = noOfExchangeUsersAllowed;
    }

    public String getNoOfOneDriveUsersAllowed() {
        return noOfOneDriveUsersAllowed;
    }

    public void setNoOfOneDriveUsersAllowed(String noOfOneDriveUsersAllowed) {
        this.noOfOneDriveUsersAllowed = noOfOneDriveUsersAllowed;
    }

    public String getNoOfSPSitesAllowed() {
        return noOfSPSitesAllowed;
    }

    public void setNoOfSPSitesAllowed(String noOfSPSitesAllowed) {
        this.noOfSPSitesAllowed = noOfSPSitesAllowed;
    }

    public long getNoOfUsersProtected() {
        return noOfUsersProtected;
    }

    public void setNoOfUsersProtected(long noOfUsersProtected) {
        this.noOfUsersProtected = noOfUsersProtected;
    }

    public double getCloudSizeAllowedPercentage() {
        return cloudSizeAllowedPercentage;
    }

    public void setCloudSizeAllowedPercentage(double cloudSizeAllowedPercentage) {
        this.cloudSizeAllowedPercentage = cloudSizeAllowedPercentage;
    }

    public boolean isCloudSizeLimitReached() {
        return cloudSizeLimitReached;
    }

    public void setCloudSizeLimitReached(boolean cloudSizeLimitReached) {
        this.cloudSizeLimitReached = cloudSizeLimitReached;
    }

    public double getUsedPercentage() {
        return usedPercentage;
    }

    public void setUsedPercentage(double usedPercentage) {
        this.usedPercentage = usedPercentage;
    }

    public long getNoOfUsers() {
        return noOfUsers;
    }

    public void setNoOfUsers(long noOfUsers) {
        this.noOfUsers = noOfUsers;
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

    public long getNoOfFailedBackups() {
        return noOfFailedBackups;
    }

    public void setNoOfFailedBackups(long noOfFailedBackups) {
        this.noOfFailedBackups = noOfFailedBackups;
    }

    public String getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(String storageUsed) {
        this.storageUsed = storageUsed;
    }
}
