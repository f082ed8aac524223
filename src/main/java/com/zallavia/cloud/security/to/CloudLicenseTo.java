package com.zallavia.cloud.security.to;

import com.zallavia.pcbd.domain.Cloud;

/**
 * The outcome of a licence check: the cloud (null when no cloud has the name) and the licence status,
 * an HTTP status that the refusing handlers set on their response.
 */
public class CloudLicenseTo {

    public static final int LICENSE_VALID = 200;

    public static final int LICENSE_INVALID = 403;

    public static final int INVALID_CLOUD = 404;

    private Cloud cloud;

    private int cloudLicenseStatus;

    public CloudLicenseTo(Cloud cloud, int cloudLicenseStatus) {
        this.cloud = cloud;
        this.cloudLicenseStatus = cloudLicenseStatus;
    }

    public Cloud getCloud() {
        return cloud;
    }

    public int getCloudLicenseStatus() {
        return cloudLicenseStatus;
    }
}
