/*
 * Holds three values as given: a cloud name, a licence key file name and a validity period, with
 * no checks or conversions.
 */
package com.zallavia.paracloud.element;

/** The licence details of a cloud, as its record holds them. */
public class LicenseElement {

    private String cloudName;

    private String licenseKeyFileName;

    /**
     * A long with no unit stated here; 0 is both the default and a settable value, so an unset
     * period reads as 0.
     */
    private long validityPeriod;

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getLicenseKeyFileName() {
        return licenseKeyFileName;
    }

    public void setLicenseKeyFileName(String licenseKeyFileName) {
        this.licenseKeyFileName = licenseKeyFileName;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
