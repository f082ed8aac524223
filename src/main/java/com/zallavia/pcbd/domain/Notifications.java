/*
 * Links a notification type to the policies and users it covers. It refers to them by their names
 * as strings, not by object references.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * A saved notification. Its properties match NotificationsTypeElement, which the service
 * copies to and from it with BeanUtils.copyProperties.
 */
public class Notifications {
    private ObjectId id;
    private String notificationsType;
    private List<String> policyNames;
    private List<String> userNames;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getNotificationsType() {
        return notificationsType;
    }

    public void setNotificationsType(String notificationsType) {
        this.notificationsType = notificationsType;
    }

    /**
     * Getters return the stored lists themselves and setters keep the caller's list, so an edit
     * through either reference shows in this record. A list that was never set is null.
     */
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
