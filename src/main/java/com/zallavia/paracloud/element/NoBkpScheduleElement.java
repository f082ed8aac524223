/*
 * Holds one named time window with a time zone, a list of day numbers and a backup type, all
 * passed through unchanged by plain accessors.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class NoBkpScheduleElement {
    private String scheduleName;
    private String fromTime;
    private String toTime;
    private String timeZone;
    /**
     * The setter keeps the caller's list itself rather than a copy, so later changes to that list
     * show through getDayArray, and a null list stays null.
     */
    private List<Integer> dayArray;
    private String backupType;

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<Integer> getDayArray() {
        return dayArray;
    }

    public void setDayArray(List<Integer> dayArray) {
        this.dayArray = dayArray;
    }

    public String getBackupType() {
        return backupType;
    }

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }
}
