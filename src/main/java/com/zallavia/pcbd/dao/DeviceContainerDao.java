/*
 * Reads all containers of one device from the database of the cloud given by its id, matching the
 * deviceUUID field exactly.
 */
package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.DeviceContainer;

/**
 * Device containers, in each cloud's own database.
 */
@Repository
public class DeviceContainerDao {

    private final CloudDatabases cloudDatabases;

    public DeviceContainerDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** All containers of one device. */
    public List<DeviceContainer> getAllDeviceContainers(String deviceUUID, int cloudId) {
        Query query = new Query(Criteria.where("deviceUUID").is(deviceUUID));
        // The template is fetched on each call, so the query runs against the cloudId passed in; a
        // UUID with no containers gives an empty list.
        return cloudDatabases.forCloud(cloudId).find(query, DeviceContainer.class);
    }
}
