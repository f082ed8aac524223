/*
 * Wraps one list of backup overview entries. The setter keeps the caller's list reference and the
 * getter returns that same list, or null if it was never set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BackupoverviewResponse {
    private List<BackupOverviewElement> backupOverview;

    public List<BackupOverviewElement> getBackupOverview() {
        return backupOverview;
    }

    public void setBackupOverview(List<BackupOverviewElement> backupOverview) {
        this.backupOverview = backupOverview;
    }
}
