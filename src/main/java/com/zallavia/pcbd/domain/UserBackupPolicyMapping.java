package com.zallavia.pcbd.domain;

import com.zallavia.pcsd.domain.SyncPolicy;

public class UserBackupPolicyMapping {

    private User user;
    private BackupPolicy backupPolicy;
    private SyncPolicy syncPolicy;

    public User getUser() {
        return user;
    }

    public BackupPolicy getBackupPolicy() {
        return backupPolicy;
    }

    public SyncPolicy getSyncPolicy() {
        return syncPolicy;
    }
}
