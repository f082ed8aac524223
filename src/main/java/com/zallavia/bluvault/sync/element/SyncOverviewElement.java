/*
 * Mutable holder for a sync overview: a user name, counts of users, syncs and files, a total size
 * and a last sync time, each read and written through its getter and setter.
 */
package com.zallavia.bluvault.sync.element;

public class SyncOverviewElement {
    private String userName;
    /**
     * The long counters and totalSize start at 0 when never set.
     */
    private long noOfUsers;
    private long noOfSyncs;
    private long noOfFiles;
    private long totalSize;
    /**
     * Boxed, unlike the counts, so it stays null until set; callers of getLastSyncTime must handle
     * null before unboxing.
     */
    private Long lastSyncTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getNoOfUsers() {
        return noOfUsers;
    }

    public void setNoOfUsers(long noOfUsers) {
        this.noOfUsers = noOfUsers;
    }

    public long getNoOfSyncs() {
        return noOfSyncs;
    }

    public void setNoOfSyncs(long noOfSyncs) {
        this.noOfSyncs = noOfSyncs;
    }

    public long getNoOfFiles() {
        return noOfFiles;
    }

    public void setNoOfFiles(long noOfFiles) {
        this.noOfFiles = noOfFiles;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
