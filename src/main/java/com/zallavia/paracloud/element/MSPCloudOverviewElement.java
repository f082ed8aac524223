/*
 * Holds summary figures for a cloud overview: users, devices, protected users, storage used, and
 * the allowed users, servers and storage. Every accessor stores or returns its value unchanged.
 */
package com.zallavia.paracloud.element;

public class MSPCloudOverviewElement {
    private long noOfUsers;
    private long noOfDevices;
    /**
     * No relation is kept between the counts, so noOfUsersProtected can exceed noOfUsers, or usage
     * can exceed an allowance, without any check here.
     */
    private long noOfUsersProtected;
    /**
     * storageUsed is text while storageAllowed is a long, so comparing used against allowed needs
     * storageUsed parsed first; nothing here does that.
     */
    private String storageUsed;
    private long usersAllowed;
    private long serversAllowed;
    private long storageAllowed;

    public long getNoOfUsers() {
        return noOfUsers;
    }

    public void setNoOfUsers(long noOfUsers) {
        this.noOfUsers = noOfUsers;
    }

    public long getNoOfDevices() {
        return noOfDevices;
    }

    public void setNoOfDevices(long noOfDevices) {
        this.noOfDevices = noOfDevices;
    }

    public long getNoOfUsersProtected() {
        return noOfUsersProtected;
    }

    public void setNoOfUsersProtected(long noOfUsersProtected) {
        this.noOfUsersProtected = noOfUsersProtected;
    }

    public String getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(String storageUsed) {
        this.storageUsed = storageUsed;
    }

    public long getUsersAllowed() {
        return usersAllowed;
    }

    public void setUsersAllowed(long usersAllowed) {
        this.usersAllowed = usersAllowed;
    }

    public long getServersAllowed() {
        return serversAllowed;
    }

    public void setServersAllowed(long serversAllowed) {
        this.serversAllowed = serversAllowed;
    }

    public long getStorageAllowed() {
        return storageAllowed;
    }

    public void setStorageAllowed(long storageAllowed) {
        this.storageAllowed = storageAllowed;
    }
}
