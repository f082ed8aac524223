/*
 * Plain data holder of one folder path, with a getter and setter and no checks.
 */
package com.zallavia.paracloud.element.bp;

public class SQLBackupFolderElement {

    private String folderPath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
