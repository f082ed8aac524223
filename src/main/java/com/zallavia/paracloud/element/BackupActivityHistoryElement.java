/*
 * Extends the backup history row with a last-heard date and with size and file counters for one
 * activity. All inherited fields and their accessors come from BackupHistoryElement unchanged.
 */
package com.zallavia.paracloud.element;

/** One row of an activity history: a backup or capacity-savings batch, or a device last heard from. */
public class BackupActivityHistoryElement extends BackupHistoryElement {
    /**
     * Kept as a string, unlike the Long start and end times inherited from the parent; nothing
     * here parses or formats it.
     */
    private String lastHeardDate;
    /**
     * This field and the counters below are primitive longs, so a row that never had a value set
     * reads 0 rather than null, and a missing value looks the same as zero.
     */
    private long uploadedSize;
    private long cpConvFiles;
    private long totalSizeToUpload;
    private long encryptedFilesSize;
    private long deletedFilesSize;
    private long newFilesSize;
    /**
     * Paired with cpConvFiles: that one holds a file count and this one a size, and nothing here
     * keeps the two consistent.
     */
    private long cpConvSize;

    public String getLastHeardDate() {
        return lastHeardDate;
    }

    public void setLastHeardDate(String lastHeardDate) {
        this.lastHeardDate = lastHeardDate;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public long getCpConvFiles() {
        return cpConvFiles;
    }

    public void setCpConvFiles(long cpConvFiles) {
        this.cpConvFiles = cpConvFiles;
    }

    public long getTotalSizeToUpload() {
        return totalSizeToUpload;
    }

    public void setTotalSizeToUpload(long totalSizeToUpload) {
        this.totalSizeToUpload = totalSizeToUpload;
    }

    public long getEncryptedFilesSize() {
        return encryptedFilesSize;
    }

    public void setEncryptedFilesSize(long encryptedFilesSize) {
        this.encryptedFilesSize = encryptedFilesSize;
    }

    public long getDeletedFilesSize() {
        return deletedFilesSize;
    }

    public void setDeletedFilesSize(long deletedFilesSize) {
        this.deletedFilesSize = deletedFilesSize;
    }

    public long getNewFilesSize() {
        return newFilesSize;
    }

    public void setNewFilesSize(long newFilesSize) {
        this.newFilesSize = newFilesSize;
    }

    public long getCpConvSize() {
        return cpConvSize;
    }

    public void setCpConvSize(long cpConvSize) {
        this.cpConvSize = cpConvSize;
    }
}
