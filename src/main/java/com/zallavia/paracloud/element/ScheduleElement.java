/*
 * Describes one schedule: its name, time and time zone as strings, a list of day numbers and a
 * backup type, all stored and returned as given with no parsing or validation.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class ScheduleElement {
    private String scheduleName;
    private String time;
    private String timeZone;
    /**
     * Null until set; the getter returns the same list, so changes made through it change this
     * schedule.
     */
    private List<Integer> dayArray;
    private String backupType;

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
