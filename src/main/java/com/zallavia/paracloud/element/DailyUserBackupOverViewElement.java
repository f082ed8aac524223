package com.zallavia.paracloud.element;

public class DailyUserBackupOverViewElement {
    private String policyName;
    private String actualStorageUtilized;
    private String storageUtilized;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getActualStorageUtilized() {
        return actualStorageUtilized;
    }

    public void setActualStorageUtilized(String actualStorageUtilized) {
        this.actualStorageUtilized = actualStorageUtilized;
    }

    public String getStorageUtilized() {
        return storageUtilized;
    }

    public void setStorageUtilized(String storageUtilized) {
        this.storageUtilized = storageUtilized;
    }
}
