/*
 * Holds two strings and a long for one response, stored as given by plain getter and setter pairs
 * with no checks; the long holds the cloud validity value and one of the strings holds the current
 * license key.
 */
package com.zallavia.paracloud.element;

public class ResponseElement {
    private String zallaviaInstalledVerion;
    /**
     * Primitive long, so it reads 0 until set and is never null.
     */
    private long cloudValidityUntil;
    private String currentLicenseKey;

    public String getZallaviaInstalledVerion() {
        return zallaviaInstalledVerion;
    }

    public void setZallaviaInstalledVerion(String zallaviaInstalledVerion) {
        this.zallaviaInstalledVerion = zallaviaInstalledVerion;
    }

    public long getCloudValidityUntil() {
        return cloudValidityUntil;
    }

    public void setCloudValidityUntil(long cloudValidityUntil) {
        this.cloudValidityUntil = cloudValidityUntil;
    }

    public String getCurrentLicenseKey() {
        return currentLicenseKey;
    }

    public void setCurrentLicenseKey(String currentLicenseKey) {
        this.currentLicenseKey = currentLicenseKey;
    }
}
