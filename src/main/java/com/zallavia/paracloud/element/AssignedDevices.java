package com.zallavia.paracloud.element;

/** A row of the assigned-devices report: a user with at least one device of the product. */
public class AssignedDevices {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
