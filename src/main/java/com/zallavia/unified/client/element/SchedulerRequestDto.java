/*
 * Plain bean that SchedulerServiceImpl passes whole to ExternalApiService.send with a PUT: the
 * cloud by id and name, the host and policy names, a policySave flag and the list of ScheduleDto
 * entries, each read and written through an unchecked getter and setter.
 */
package com.zallavia.unified.client.element;

import java.util.List;

/**
 * The schedules of one policy, as sent to the gateway scheduler.
 */
public class SchedulerRequestDto {
    /**
     * An int, so a request built without setCloudId carries 0.
     */
    private int cloudId;
    private String cloudName;
    private String hostName;
    private String policyName;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean policySave;
    private List<ScheduleDto> schedules;

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public boolean isPolicySave() {
        return policySave;
    }

    public void setPolicySave(boolean policySave) {
        this.policySave = policySave;
    }

    public List<ScheduleDto> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<ScheduleDto> schedules) {
        this.schedules = schedules;
    }
}
