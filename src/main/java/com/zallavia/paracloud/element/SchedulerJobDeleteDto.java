/*
 * Identifies a scheduler job to delete by host name, cloud id, cloud name and scheduler id, the
 * same four keys that SchedulerJobRequestDto carries, all plain strings with no checks.
 */
package com.zallavia.paracloud.element;

public class SchedulerJobDeleteDto {
    private String hostName;
    private String cloudId;
    private String cloudName;
    /**
     * Null until set, like every field here.
     */
    private String schedulerId;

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
}
