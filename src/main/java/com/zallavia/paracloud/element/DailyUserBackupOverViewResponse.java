/*
 * Wraps a list of DailyUserBackupOverViewElement rows; the setter keeps the caller's list
 * reference and the getter returns it, null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class DailyUserBackupOverViewResponse {
    private List<DailyUserBackupOverViewElement> overview;

    public List<DailyUserBackupOverViewElement> getOverview() {
        return overview;
    }

    public void setOverview(List<DailyUserBackupOverViewElement> overview) {
        this.overview = overview;
    }
}
