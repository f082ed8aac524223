/*
 * Holds a single file name for a branding item through a plain getter and setter.
 */
package com.zallavia.paracloud.element;

public class BrandingItem {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
