package com.zallavia.paracloud.element;

public class BackupActivityHistoryElement {
    private String userName;
    private String deviceName;
    private String lastHeardDate;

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

    public String getLastHeardDate() {
        return lastHeardDate;
    }

    public void setLastHeardDate(String lastHeardDate) {
        this.lastHeardDate = lastHeardDate;
    }
}
