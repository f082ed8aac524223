/*
 * Holds storage figures for one user and device. Total and used storage are strings, not numbers,
 * so comparing or summing them needs parsing first, and nothing checks that used stays under
 * total.
 */
package com.zallavia.paracloud.element;

public class StorageInfoElement {
    private String totalStorage;
    private String userName;
    private String deviceName;
    private String storageUsed;

    public String getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(String storageUsed) {
        this.storageUsed = storageUsed;
    }
}
