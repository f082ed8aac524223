/*
 * Holds one restore progress report as a mutable bean: ids for batch, device and user, the folder
 * in progress, and counts, Pct values and sizes for the whole restore and for the current folder.
 * Every setter stores its value unchecked and every getter returns it, so numeric fields read 0
 * until set.
 */
package com.zallavia.pcbd.domain;

/**
 * Progress of one restore as the agent reports it. Its properties match
 * RestoreProgressEventsElement, which is filled from it with BeanUtils.copyProperties;
 * totalsize is in bytes.
 */
public class RestoreProgressEvents {
    /**
     * batchId, deviceUUID and userName are plain strings, null until set.
     */
    private String batchId;
    private String deviceUUID;
    private String userName;
    private String folderName;
    private String currentFolderPath;
    private String subject;
    /**
     * size and totalsize are separate fields; neither is computed from the other here.
     */
    private long size;
    /**
     * Counts and Pct values are stored as sent; nothing here derives one from another, so with
     * restoredFiles 50 and totalNoOfFilesForRestore 200, getTotalRestorePct returns whatever was
     * set, not a value computed from them.
     */
    private long totalNoOfFilesForRestore;
    private long restoredFiles;
    private long totalRestorePct;
    /**
     * Folder counterparts of the restore-wide counts; they are equally independent, and nothing
     * checks that restoredFilesForFolder stays within totalNoOfRestoreFilesForFolder or either
     * within the restore-wide totals.
     */
    private long totalNoOfRestoreFilesForFolder;
    private long restoredFilesForFolder;
    private long restoredPctForFolder;
    private long noOfRapidRestoredFiles;
    /**
     * The only int among the numeric fields; the rest are long, so this property's type differs
     * from the other Pct fields.
     */
    private int totalRapidRestorePct;
    /**
     * The lower-case property name totalsize comes from getTotalsize and setTotalsize; renaming
     * them on one side only stops copyProperties from matching it.
     */
    private long totalsize;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getCurrentFolderPath() {
        return currentFolderPath;
    }

    public void setCurrentFolderPath(String currentFolderPath) {
        this.currentFolderPath = currentFolderPath;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTotalNoOfFilesForRestore() {
        return totalNoOfFilesForRestore;
    }

    public void setTotalNoOfFilesForRestore(long totalNoOfFilesForRestore) {
        this.totalNoOfFilesForRestore = totalNoOfFilesForRestore;
    }

    public long getRestoredFiles() {
        return restoredFiles;
    }

    public void setRestoredFiles(long restoredFiles) {
        this.restoredFiles = restoredFiles;
    }

    public long getTotalRestorePct() {
        return totalRestorePct;
    }

    public void setTotalRestorePct(long totalRestorePct) {
        this.totalRestorePct = totalRestorePct;
    }

    public long getTotalNoOfRestoreFilesForFolder() {
        return totalNoOfRestoreFilesForFolder;
    }

    public void setTotalNoOfRestoreFilesForFolder(long totalNoOfRestoreFilesForFolder) {
        this.totalNoOfRestoreFilesForFolder = totalNoOfRestoreFilesForFolder;
    }

    public long getRestoredFilesForFolder() {
        return restoredFilesForFolder;
    }

    public void setRestoredFilesForFolder(long restoredFilesForFolder) {
        this.restoredFilesForFolder = restoredFilesForFolder;
    }

    public long getRestoredPctForFolder() {
        return restoredPctForFolder;
    }

    public void setRestoredPctForFolder(long restoredPctForFolder) {
        this.restoredPctForFolder = restoredPctForFolder;
    }

    public long getNoOfRapidRestoredFiles() {
        return noOfRapidRestoredFiles;
    }

    public void setNoOfRapidRestoredFiles(long noOfRapidRestoredFiles) {
        this.noOfRapidRestoredFiles = noOfRapidRestoredFiles;
    }

    public int getTotalRapidRestorePct() {
        return totalRapidRestorePct;
    }

    public void setTotalRapidRestorePct(int totalRapidRestorePct) {
        this.totalRapidRestorePct = totalRapidRestorePct;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }
}
