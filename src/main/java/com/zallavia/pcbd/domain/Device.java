/*
 * Holds a registered device's details in eight private fields that have getters but no setters and
 * no constructor. An instance made with new therefore keeps null strings and false flags unless
 * the fields are written by reflection.
 */
package com.zallavia.pcbd.domain;

/**
 * A device (endpoint) registered to a user of the cloud.
 */
public class Device {

    /** Device products; {@link #getProduct()} is the os type stored on the device. */
    public enum TYPE {
        /**
         * Each constant's product text can differ from name(): GOOGLEDRIVE.name() has no space but
         * its product text does, so matching must use getProduct().
         */
        BACKUP("Backup"), ONEDRIVE("OneDrive"), OUTLOOK("Outlook"), SHAREPOINT("SharePoint"), GMAIL("Gmail"),
        GOOGLEDRIVE("Google Drive");

        private final String product;

        TYPE(String product) {
            this.product = product;
        }

        public String getProduct() {
            return product;
        }
    }

    private String deviceUUID;
    private String deviceName;
    private String userName;
    private String osType;
    private String deviceType;
    private String clientVersion;
    /**
     * Primitive flags default to false, so a device whose flags were never set reads as unblocked
     * and without admin restore.
     */
    private boolean canAdminRestore;
    private boolean blocked;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public String getOsType() {
        return osType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean isCanAdminRestore() {
        return canAdminRestore;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
