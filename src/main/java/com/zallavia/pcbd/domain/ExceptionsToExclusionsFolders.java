package com.zallavia.pcbd.domain;

/**
 * A folder path backed up although it lies inside an excluded folder.
 */
public class ExceptionsToExclusionsFolders {

    private String folderPath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
