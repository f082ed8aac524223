/*
 * Holds a user name and a device name with three long values: formatedTimeInMills,
 * cpActualFileSize and cpCompressedStorage. Every accessor stores or returns its value unchanged.
 */
package com.zallavia.paracloud.element;

public class DevicePolicyDetailsElement {

    private String userName;
    private String deviceName;
    private long formatedTimeInMills;
    /**
     * The two size fields are independent longs defaulting to 0, and nothing here computes a
     * saving from them. A caller dividing one by the other must guard against cpActualFileSize
     * being 0, because long division by zero throws ArithmeticException.
     */
    private long cpActualFileSize;
    private long cpCompressedStorage;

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

    public long getFormatedTimeInMills() {
        return formatedTimeInMills;
    }

    public void setFormatedTimeInMills(long formatedTimeInMills) {
        this.formatedTimeInMills = formatedTimeInMills;
    }

    public long getCpActualFileSize() {
        return cpActualFileSize;
    }

    public void setCpActualFileSize(long cpActualFileSize) {
        this.cpActualFileSize = cpActualFileSize;
    }

    public long getCpCompressedStorage() {
        return cpCompressedStorage;
    }

    public void setCpCompressedStorage(long cpCompressedStorage) {
        this.cpCompressedStorage = cpCompressedStorage;
    }
}
