package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.data.mongodb.core.FindAndReplaceOptions;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;

/**
 * The backup policy assigned to a single device: at most one mapping per device UUID.
 */
@Repository
public class DeviceBackupPolicyMappingDao {

    private static final String DEVICE_UUID = "device.deviceUUID";

    private final CloudDatabases cloudDatabases;

    public DeviceBackupPolicyMappingDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The mapping of this device, or null (also for a null device). */
    public DeviceBackupPolicyMapping getDevicePolicyMap(int cloudId, Device device) {
        if (device == null) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findOne(query(where(DEVICE_UUID).is(device.getDeviceUUID())),
                DeviceBackupPolicyMapping.class);
    }

    /** Stores the mapping, replacing the one stored for the same device. */
    public void saveDeviceBackupPolicyMapping(int cloudId, DeviceBackupPolicyMapping deviceBackupPolicyMapping) {
        cloudDatabases.forCloud(cloudId).findAndReplace(
                query(where(DEVICE_UUID).is(deviceBackupPolicyMapping.getDevice().getDeviceUUID())),
                deviceBackupPolicyMapping, FindAndReplaceOptions.options().upsert());
    }
}
