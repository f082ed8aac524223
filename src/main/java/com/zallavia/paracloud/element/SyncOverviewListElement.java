/*
 * Wraps a list of sync overview elements; the getter returns the very list last set, or null if
 * the setter was never called.
 */
package com.zallavia.paracloud.element;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;

import java.util.List;

public class SyncOverviewListElement {
    private List<SyncOverviewElement> fileElementList;

    public List<SyncOverviewElement> getFileElementList() {
        return fileElementList;
    }

    public void setFileElementList(List<SyncOverviewElement> fileElementList) {
        this.fileElementList = fileElementList;
    }
}
