package com.zallavia.paracloud.element;

public class BackupOverviewElement {
    private String deviceName;
    private String policyName;
    private String oneDrivePolicyName;
    private String overviewJobTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getOneDrivePolicyName() {
        return oneDrivePolicyName;
    }

    public void setOneDrivePolicyName(String oneDrivePolicyName) {
        this.oneDrivePolicyName = oneDrivePolicyName;
    }

    public String getOverviewJobTime() {
        return overviewJobTime;
    }

    public void setOverviewJobTime(String overviewJobTime) {
        this.overviewJobTime = overviewJobTime;
    }
}
