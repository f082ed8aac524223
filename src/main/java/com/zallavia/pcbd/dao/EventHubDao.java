package com.zallavia.pcbd.dao;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.ApiGateWayProperties;

/**
 * Event hub and API gateway settings, in each cloud's own database.
 */
@Repository
public class EventHubDao {

    private final CloudDatabases cloudDatabases;

    public EventHubDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The cloud's API gateway settings (one record a cloud), or null when none are stored. */
    public ApiGateWayProperties getApiGateWayProperties(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findOne(new Query(), ApiGateWayProperties.class);
    }

    /** Queues one action for an agent. */
    public void saveEventHub(int cloudId, com.zallavia.pcbd.domain.EventHub eventHub) {
        cloudDatabases.forCloud(cloudId).insert(eventHub);
    }

    /** Whether this action is queued for the user's device. */
    public boolean isActionPending(int cloudId, String action, String userName, String deviceUUID) {
        return cloudDatabases.forCloud(cloudId).exists(actionQuery(action, userName, deviceUUID),
                com.zallavia.pcbd.domain.EventHub.class);
    }

    /** Takes this action for the user's device off the queue (every copy of it). */
    public void deleteActions(int cloudId, String action, String userName, String deviceUUID) {
        cloudDatabases.forCloud(cloudId).remove(actionQuery(action, userName, deviceUUID),
                com.zallavia.pcbd.domain.EventHub.class);
    }

    private static Query actionQuery(String action, String userName, String deviceUUID) {
        return new Query(org.springframework.data.mongodb.core.query.Criteria.where("action").is(action)
                .and("actionToUserName").is(userName).and("actionToDeviceUUID").is(deviceUUID));
    }
}
