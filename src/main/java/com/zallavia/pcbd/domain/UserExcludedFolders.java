/*
 * Plain holder tying a folder path to a device UUID and a user name, the same three fields as
 * UserDefinedFolders without a folder type; all start null and are stored unchecked.
 */
package com.zallavia.pcbd.domain;

public class UserExcludedFolders {
    private String folderPath;
    private String deviceUUID;
    private String userName;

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
}
