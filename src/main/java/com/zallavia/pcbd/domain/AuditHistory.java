/*
 * Records one audited action as four strings, an int type code and a long timestamp, each with a
 * getter and setter except actionType, which can be written but not read through this class.
 * Nothing validates or links the fields; a fresh record has null strings and a zero type and
 * timestamp.
 */
package com.zallavia.pcbd.domain;

/**
 * One audited action: who did what to which object, and through which channel.
 */
public class AuditHistory {

    private String action;
    private String actionByUserName;
    private String actionOnObject;
    private String actionUsingObject;
    private int actionType;
    /**
     * A raw long; its unit and epoch are whatever the code that fills it uses, and this class
     * never checks or converts it.
     */
    private long timestamp;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionByUserName() {
        return actionByUserName;
    }

    public void setActionByUserName(String actionByUserName) {
        this.actionByUserName = actionByUserName;
    }

    public String getActionOnObject() {
        return actionOnObject;
    }

    public void setActionOnObject(String actionOnObject) {
        this.actionOnObject = actionOnObject;
    }

    public String getActionUsingObject() {
        return actionUsingObject;
    }

    public void setActionUsingObject(String actionUsingObject) {
        this.actionUsingObject = actionUsingObject;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
