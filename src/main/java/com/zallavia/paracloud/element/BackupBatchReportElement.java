package com.zallavia.paracloud.element;

public class BackupBatchReportElement {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
