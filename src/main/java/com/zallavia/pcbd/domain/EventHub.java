/*
 * Carries three strings, each null until its setter runs. Nothing here checks that an action or
 * either target is present, so whoever builds the event must fill all three.
 */
package com.zallavia.pcbd.domain;

/**
 * An action queued for an agent: what to do, for which user and device.
 */
public class EventHub {
    private String action;
    private String actionToUserName;
    private String actionToDeviceUUID;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionToUserName() {
        return actionToUserName;
    }

    public void setActionToUserName(String actionToUserName) {
        this.actionToUserName = actionToUserName;
    }

    public String getActionToDeviceUUID() {
        return actionToDeviceUUID;
    }

    public void setActionToDeviceUUID(String actionToDeviceUUID) {
        this.actionToDeviceUUID = actionToDeviceUUID;
    }
}
