/*
 * Returns two lists for one activity-history query, activity rows and backup attempt rows, each
 * null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BackupActivityHistoryResponse {
    private List<BackupActivityHistoryElement> backupActivityHistoryElement;
    /**
     * Attempts use BackupAttemptElement, which adds nothing to BackupHistoryElement, so both lists
     * share the same row fields.
     */
    private List<BackupAttemptElement> backupAttemptElements;

    public List<BackupActivityHistoryElement> getBackupActivityHistoryElement() {
        return backupActivityHistoryElement;
    }

    public void setBackupActivityHistoryElement(List<BackupActivityHistoryElement> backupActivityHistoryElement) {
        this.backupActivityHistoryElement = backupActivityHistoryElement;
    }

    public List<BackupAttemptElement> getBackupAttemptElements() {
        return backupAttemptElements;
    }

    public void setBackupAttemptElements(List<BackupAttemptElement> backupAttemptElements) {
        this.backupAttemptElements = backupAttemptElements;
    }
}
