package com.zallavia.paracloud.element;

public class StorageInfoElement {
    private String totalStorage;

    public String getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }
}
