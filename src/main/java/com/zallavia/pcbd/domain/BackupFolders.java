/*
 * Pairs a folder path with an os string under an ObjectId, each behind a getter and setter, with
 * no check that the path suits the os.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class BackupFolders {
    private ObjectId id;
    private String folderPath;
    private String os;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
