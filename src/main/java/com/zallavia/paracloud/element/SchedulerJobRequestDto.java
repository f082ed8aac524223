/*
 * Adds a scheduler name, a cron expression and a time zone to the four identifying fields of
 * SchedulerJobDeleteDto, so the four shared fields can be copied one to one between the two types.
 * Every value is a string stored as given.
 */
package com.zallavia.paracloud.element;

/**
 * A report scheduler job, as sent to the gateway scheduler.
 */
public class SchedulerJobRequestDto {
    private String hostName;
    private String cloudId;
    private String cloudName;
    private String schedulerId;
    private String schedulerName;
    /**
     * Kept as raw text; nothing here checks the cron syntax or the time zone name, so a malformed
     * value passes through unchanged.
     */
    private String cronExpression;
    private String timeZone;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(String schedulerId) {
        this.schedulerId = schedulerId;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
