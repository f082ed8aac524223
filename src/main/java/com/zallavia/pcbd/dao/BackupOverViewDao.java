package com.zallavia.pcbd.dao;

import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.DeviceBackupOverView;

/**
 * Per-device backup overviews, in each cloud's own database.
 */
@Repository
public class BackupOverViewDao {

    private final CloudDatabases cloudDatabases;

    public BackupOverViewDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Inserts the overview, or replaces the stored one when it carries an id. */
    public void saveDeviceBackupOverView(int cloudId, DeviceBackupOverView deviceBackupOverView) {
        cloudDatabases.forCloud(cloudId).save(deviceBackupOverView);
    }

    /** The backup overview of the device, or null. */
    public DeviceBackupOverView getDeviceBackupOverView(int cloudId, String deviceUUID) {
        return cloudDatabases.forCloud(cloudId).findOne(new org.springframework.data.mongodb.core.query.Query(
                org.springframework.data.mongodb.core.query.Criteria.where("deviceUUID").is(deviceUUID)),
                DeviceBackupOverView.class);
    }

    /** Sets on the overview of this id the time (ms) its device was last heard from. */
    public void updateLastHeardTime(int cloudId, org.bson.types.ObjectId deviceBackupOverViewId, long lastHeardTime) {
        cloudDatabases.forCloud(cloudId).updateFirst(
                new org.springframework.data.mongodb.core.query.Query(
                        org.springframework.data.mongodb.core.query.Criteria.where("id").is(deviceBackupOverViewId)),
                new org.springframework.data.mongodb.core.query.Update().set("lastHeardTime", lastHeardTime),
                DeviceBackupOverView.class);
    }

    /** The backup overviews of the listed devices. */
    public java.util.List<DeviceBackupOverView> getDeviceBackupOverViews(int cloudId,
            java.util.List<String> deviceUUIDs) {
        return cloudDatabases.forCloud(cloudId).find(new org.springframework.data.mongodb.core.query.Query(
                org.springframework.data.mongodb.core.query.Criteria.where("deviceUUID").in(deviceUUIDs)),
                DeviceBackupOverView.class);
    }
}
