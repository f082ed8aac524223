/*
 * Wraps a list of restore history rows; the getter hands back the very list last set, or null if
 * none was.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class RestoreHistoyResponse {
    private List<RestoreHistoryElement> restoreHistoryElement;

    public List<RestoreHistoryElement> getRestoreHistoryElement() {
        return restoreHistoryElement;
    }

    public void setRestoreHistoryElement(List<RestoreHistoryElement> restoreHistoryElement) {
        this.restoreHistoryElement = restoreHistoryElement;
    }
}
