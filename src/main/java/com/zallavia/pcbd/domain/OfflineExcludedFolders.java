package com.zallavia.pcbd.domain;

/**
 * A folder path excluded cloud-wide for offline folders, whatever the policy or user.
 */
public class OfflineExcludedFolders {

    private String folderPath;

    public String getFolderPath() {
        return folderPath;
    }
}
