package com.zallavia.pcbd.dao;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.DeviceBackupJob;

/**
 * Backup jobs of the devices, in each cloud's own database.
 */
@Repository
public class DeviceBackupJobDao {

    /** Jobs in one page of getAllOngoingBackupJobs. */
    private static final int PAGE_SIZE = 10;

    private final CloudDatabases cloudDatabases;

    public DeviceBackupJobDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Inserts the job (which then carries its new id), or replaces the stored one when it has an id. */
    public void registerJob(DeviceBackupJob deviceBackupJob, int cloudId) {
        cloudDatabases.forCloud(cloudId).save(deviceBackupJob);
    }

    /** The job with this id on this device, or null. */
    public DeviceBackupJob getDeviceBackupJob(int cloudId, String deviceUUID, ObjectId jobId) {
        Query query = new Query(Criteria.where("id").is(jobId).and("deviceUUID").is(deviceUUID));
        return cloudDatabases.forCloud(cloudId).findOne(query, DeviceBackupJob.class);
    }

    /**
     * One page of a device's jobs in the given status (the status matched in any case, since
     * updates store it in lower case), latest start first: skipValue jobs are skipped and at most
     * PAGE_SIZE returned. An empty deviceUUID or status leaves that filter out.
     */
    public List<DeviceBackupJob> getAllOngoingBackupJobs(int cloudId, String deviceUUID, int skipValue,
            String status) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotEmpty(deviceUUID)) {
            criteria.and("deviceUUID").is(deviceUUID);
        }
        if (StringUtils.isNotEmpty(status)) {
            criteria.and("status").regex("^" + Pattern.quote(status) + "$", "i");
        }
        Query query = new Query(criteria).with(Sort.by(Sort.Direction.DESC, "startTime"))
                .skip(Math.max(skipValue, 0)).limit(PAGE_SIZE);
        return cloudDatabases.forCloud(cloudId).find(query, DeviceBackupJob.class);
    }
}
