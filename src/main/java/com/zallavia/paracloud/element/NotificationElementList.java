/*
 * Groups three lists for one notification view: history entries, delayed history entries of the
 * same type, and batch report entries. Each setter stores the given list reference as is, so the
 * caller shares the list with this object, and a null or empty list is kept as given.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class NotificationElementList {
    private List<NotificationHistoryElement> notificationHistoryElementList;
    /**
     * This list has the same element type as the first one, and which entries land here is decided
     * by whoever fills it, not by this class.
     */
    private List<NotificationHistoryElement> delayedNotificationHistoryElements;
    private List<BackupBatchReportElement> currentBatchElements;

    public List<NotificationHistoryElement> getNotificationHistoryElementList() {
        return notificationHistoryElementList;
    }

    public void setNotificationHistoryElementList(List<NotificationHistoryElement> notificationHistoryElementList) {
        this.notificationHistoryElementList = notificationHistoryElementList;
    }

    public List<NotificationHistoryElement> getDelayedNotificationHistoryElements() {
        return delayedNotificationHistoryElements;
    }

    public void setDelayedNotificationHistoryElements(List<NotificationHistoryElement> delayedNotificationHistoryElements) {
        this.delayedNotificationHistoryElements = delayedNotificationHistoryElements;
    }

    public List<BackupBatchReportElement> getCurrentBatchElements() {
        return currentBatchElements;
    }

    public void setCurrentBatchElements(List<BackupBatchReportElement> currentBatchElements) {
        this.currentBatchElements = currentBatchElements;
    }
}
