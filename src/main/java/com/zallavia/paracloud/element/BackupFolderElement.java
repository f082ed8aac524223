/*
 * Pairs a folder path with an OS type string; neither is checked or normalized here, and both are
 * null until set.
 */
package com.zallavia.paracloud.element;

public class BackupFolderElement {
    private String folderPath;
    private String osType;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
