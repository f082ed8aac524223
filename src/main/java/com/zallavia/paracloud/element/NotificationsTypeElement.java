/*
 * Pairs one notification type string, plus an id, with lists of policy names and user names, all
 * held by plain accessors.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class NotificationsTypeElement {
    private String id;
    private String notificationsType;
    /**
     * Names are stored, not ids, and both lists are kept by reference, so duplicates and null
     * entries pass through unchanged.
     */
    private List<String> policyNames;
    private List<String> userNames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotificationsType() {
        return notificationsType;
    }

    public void setNotificationsType(String notificationsType) {
        this.notificationsType = notificationsType;
    }

    public List<String> getPolicyNames() {
        return policyNames;
    }

    public void setPolicyNames(List<String> policyNames) {
        this.policyNames = policyNames;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    public void setUserNames(List<String> userNames) {
        this.userNames = userNames;
    }
}
