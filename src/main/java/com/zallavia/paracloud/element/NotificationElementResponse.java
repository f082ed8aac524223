/*
 * Wraps a single NotificationElementList under one property and adds no fields or logic of its
 * own; the nested list is null until set.
 */
package com.zallavia.paracloud.element;

public class NotificationElementResponse {
    private NotificationElementList notificationElementList;

    public NotificationElementList getNotificationElementList() {
        return notificationElementList;
    }

    public void setNotificationElementList(NotificationElementList notificationElementList) {
        this.notificationElementList = notificationElementList;
    }
}
