/*
 * Holds a cloud's licensed limits (validity, size cap, device count and per-service user or site
 * counts) together with its usage percentages and a limit-reached flag. Fields are read through
 * getters only and none is computed. cloudCustomisableDetails is the one field with an
 * initializer, so it is an empty list rather than null on a fresh instance.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud (tenant) with its licensed limits; kept in the main database.
 */
public class Cloud {

    private int cloudId;
    private String cloudName;
    private long validityPeriod;
    private String licenseKeyFileName;
    private long cloudSizeAllowed;
    private int noOfDevicesAllowed;
    private long noOfBackupUsersAllowed;
    private long noOfExchangeUsersAllowed;
    private long noOfOneDriveUsersAllowed;
    private long noOfSPSitesAllowed;
    private long noOfGmailUsersAllowed;
    private long noOfGdriveUsersAllowed;
    private double cloudSizeAllowedPercentage;
    private double usedPercentage;
    /**
     * Returned as stored: nothing here derives it from usedPercentage or
     * cloudSizeAllowedPercentage, so the three can disagree if they are filled separately.
     */
    private boolean cloudSizeLimitReached;
    private List<CloudCustomisableDetails> cloudCustomisableDetails = new ArrayList<>();

    public int getCloudId() {
        return cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public String getLicenseKeyFileName() {
        return licenseKeyFileName;
    }

    public long getCloudSizeAllowed() {
        return cloudSizeAllowed;
    }

    public int getNoOfDevicesAllowed() {
        return noOfDevicesAllowed;
    }

    public long getNoOfBackupUsersAllowed() {
        return noOfBackupUsersAllowed;
    }

    public long getNoOfExchangeUsersAllowed() {
        return noOfExchangeUsersAllowed;
    }

    public long getNoOfOneDriveUsersAllowed() {
        return noOfOneDriveUsersAllowed;
    }

    public long getNoOfSPSitesAllowed() {
        return noOfSPSitesAllowed;
    }

    public long getNoOfGmailUsersAllowed() {
        return noOfGmailUsersAllowed;
    }

    public long getNoOfGdriveUsersAllowed() {
        return noOfGdriveUsersAllowed;
    }

    public double getCloudSizeAllowedPercentage() {
        return cloudSizeAllowedPercentage;
    }

    public double getUsedPercentage() {
        return usedPercentage;
    }

    public boolean isCloudSizeLimitReached() {
        return cloudSizeLimitReached;
    }

    /**
     * Returns the live list; with no setter, the only way to change the features through the
     * public API is to modify the returned list, and a feature check means matching a
     * CloudCustomisableDetails name.
     */
    public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
        return cloudCustomisableDetails;
    }
}
