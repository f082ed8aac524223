package com.zallavia.pcbd.domain;

/**
 * A folder path excluded from backup, shared by the policies that list it.
 */
public class ExcludedFolders {

    private String folderPath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
