/*
 * Holds a filter record: an ObjectId and three strings, each with a getter and setter.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

/**
 * A named file filter; extensionName holds the extensions as one comma-separated string.
 */
public class InclusionFilter {
    private ObjectId id;
    private String filterName;
    /**
     * Stored exactly as given: nothing here splits, trims or checks it, so "doc, pdf" keeps the
     * space after its comma.
     */
    private String extensionName;
    private String filterType;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
}
