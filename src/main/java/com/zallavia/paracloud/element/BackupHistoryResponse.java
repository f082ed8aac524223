/*
 * Wraps the list of backup history rows; the list stays null until set and is stored by reference.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BackupHistoryResponse {
    private List<BackupHistoryElement> backupHistoryElement;

    public List<BackupHistoryElement> getBackupHistoryElement() {
        return backupHistoryElement;
    }

    public void setBackupHistoryElement(List<BackupHistoryElement> backupHistoryElement) {
        this.backupHistoryElement = backupHistoryElement;
    }
}
