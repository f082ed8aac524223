/*
 * Wraps one notificationsType string, the same property name Notifications uses, with a getter and
 * setter.
 */
package com.zallavia.pcbd.domain;

public class NotificationsType {
    private String notificationsType;

    public String getNotificationsType() {
        return notificationsType;
    }

    public void setNotificationsType(String notificationsType) {
        this.notificationsType = notificationsType;
    }
}
