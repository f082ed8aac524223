/*
 * Bundles one User with a BackupPolicy and a SyncPolicy, all stored as given by the constructor
 * with no null check and no setters, so a mapping keeps the same three references for its
 * lifetime.
 */
package com.zallavia.pcbd.domain;

import com.zallavia.pcsd.domain.SyncPolicy;

/** A user with the backup and sync policies that its record names. */
public class UserBackupPolicyMapping {

    private User user;
    private BackupPolicy backupPolicy;
    private SyncPolicy syncPolicy;

    public UserBackupPolicyMapping(User user, BackupPolicy backupPolicy, SyncPolicy syncPolicy) {
        this.user = user;
        this.backupPolicy = backupPolicy;
        this.syncPolicy = syncPolicy;
    }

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
