package com.zallavia.pcbd.domain;

public class BackupBatch {

    private String jobType;
    private String status;

    public String getJobType() {
        return jobType;
    }

    public String getStatus() {
        return status;
    }
}
