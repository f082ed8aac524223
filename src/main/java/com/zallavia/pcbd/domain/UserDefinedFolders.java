/*
 * Plain holder tying a folder path to a device UUID and a user name, with a folder type string;
 * all four start null and no setter checks its value.
 */
package com.zallavia.pcbd.domain;

public class UserDefinedFolders {
    private String folderPath;
    private String deviceUUID;
    private String userName;
    /**
     * folderType is free text that nothing here parses or limits.
     */
    private String folderType;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }
}
