/*
 * Plain data holder of a user name, a policy name and an active flag with getters and setters;
 * active defaults to false and both Strings to null.
 */
package com.zallavia.paracloud.element;

public class UserMigratedElement {
    private String userName;
    private String policyName;
    private boolean active;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
