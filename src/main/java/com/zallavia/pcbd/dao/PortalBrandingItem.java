package com.zallavia.pcbd.dao;

import org.bson.types.ObjectId;

/**
 * A stored branding item (a file of the portal's branding, by name).
 */
public class PortalBrandingItem {
    private ObjectId id;
    private String fileName;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
