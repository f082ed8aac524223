package com.zallavia.pcbd.domain;

/**
 * A folder path that holds SQL backups to be protected.
 */
public class SQLBackupFolders {

    private String folderPath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
