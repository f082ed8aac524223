/*
 * Describes one schedule as a mutable bean with a BSON ObjectId, a time, a timeZone, a list of
 * days and a backupType; ServerBackupPolicy holds these in its schedules list.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;

public class Schedule {
    private ObjectId id;
    private String scheduleName;
    private String time;
    private String timeZone;
    /**
     * Integers are stored as given, with no range or duplicate check; the setter keeps the
     * caller's list, and it is null until set.
     */
    private List<Integer> dayArray;
    private String backupType;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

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
