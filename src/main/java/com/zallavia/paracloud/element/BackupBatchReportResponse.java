/*
 * Carries the batch rows of a report together with a separate count of completed batches.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BackupBatchReportResponse {
    private List<BackupBatchReportElement> backupBatchReportElements;
    /**
     * Boxed and set independently of the list, so it may be null or may differ from the number of
     * rows the list holds.
     */
    private Long totalCompletedStatusCount;

    public List<BackupBatchReportElement> getBackupBatchReportElements() {
        return backupBatchReportElements;
    }

    public void setBackupBatchReportElements(List<BackupBatchReportElement> backupBatchReportElements) {
        this.backupBatchReportElements = backupBatchReportElements;
    }

    public Long getTotalCompletedStatusCount() {
        return totalCompletedStatusCount;
    }

    public void setTotalCompletedStatusCount(Long totalCompletedStatusCount) {
        this.totalCompletedStatusCount = totalCompletedStatusCount;
    }
}
