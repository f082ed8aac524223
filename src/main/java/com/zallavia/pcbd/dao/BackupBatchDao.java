package com.zallavia.pcbd.dao;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackupBatch;

/**
 * Backup batches, in each cloud's own database.
 */
@Repository
public class BackupBatchDao {

    /** Batch status of a batch that ran to its end, in any case. */
    private static final String STATUS_COMPLETED_PATTERN = "^COMPLETED$";

    /** Job type of restore batches, which are not backups. */
    private static final String JOB_TYPE_RESTORE = "RESTORE";

    private final CloudDatabases cloudDatabases;

    public BackupBatchDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Counts the batches of the cloud that completed, restore batches left out. */
    public Long getNoOfSuccessfulBackups(int cloudId, String cloudName) {
        Query query = new Query(Criteria.where("status").regex(STATUS_COMPLETED_PATTERN, "i")
                .and("jobType").ne(JOB_TYPE_RESTORE));
        return cloudDatabases.forCloud(cloudId).count(query, BackupBatch.class);
    }

    /**
     * The backups (restore batches left out) newest first; a blank userName, deviceName or
     * deviceUUID leaves that filter out. skip and limit cut one page; a limit of 0 takes all.
     */
    public java.util.List<BackupBatch> getBackupBatches(int cloudId, String userName, String deviceName,
            String deviceUUID, int skip, int limit) {
        Criteria criteria = Criteria.where("jobType").ne(JOB_TYPE_RESTORE);
        addIfNotBlank(criteria, "userName", userName);
        addIfNotBlank(criteria, "deviceName", deviceName);
        addIfNotBlank(criteria, "deviceUUID", deviceUUID);
        return cloudDatabases.forCloud(cloudId).find(newestFirst(criteria, skip, limit), BackupBatch.class);
    }

    /**
     * The backups that did not complete (restore batches left out), newest first: of the listed
     * users when userNames is not null, of userName and deviceName when not blank, started from
     * fromTime to toTime (ms; 0 leaves that bound out). skip and limit cut one page; a limit of 0
     * takes all.
     */
    public java.util.List<BackupBatch> getIncompleteBackupBatches(int cloudId, java.util.List<String> userNames,
            String userName, String deviceName, long fromTime, long toTime, int skip, int limit) {
        Criteria criteria = Criteria.where("jobType").ne(JOB_TYPE_RESTORE).and("status")
                .not().regex(STATUS_COMPLETED_PATTERN, "i");
        if (userNames != null) {
            criteria.and("userName").in(userNames);
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(userName)) {
            criteria = new Criteria().andOperator(criteria, Criteria.where("userName").is(userName));
        }
        addIfNotBlank(criteria, "deviceName", deviceName);
        if (fromTime > 0 || toTime > 0) {
            Criteria started = Criteria.where("batchStartTimestamp");
            if (fromTime > 0) {
                started.gte(fromTime);
            }
            if (toTime > 0) {
                started.lte(toTime);
            }
            criteria = new Criteria().andOperator(criteria, started);
        }
        return cloudDatabases.forCloud(cloudId).find(newestFirst(criteria, skip, limit), BackupBatch.class);
    }

    /** The batch with this id, or null; an id that is not an ObjectId names none. */
    public BackupBatch getBackupBatch(int cloudId, String batchId) {
        if (batchId == null || !org.bson.types.ObjectId.isValid(batchId)) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findOne(
                new Query(Criteria.where("_id").is(new org.bson.types.ObjectId(batchId))), BackupBatch.class);
    }

    /** The attempts of a batch: the runs recorded with its id as their batchId, oldest first. */
    public java.util.List<BackupBatch> getBackupAttempts(int cloudId, String batchId) {
        Query query = new Query(Criteria.where("batchId").is(batchId))
                .with(org.springframework.data.domain.Sort.by("batchStartTimestamp"));
        return cloudDatabases.forCloud(cloudId).find(query, BackupBatch.class);
    }

    private static void addIfNotBlank(Criteria criteria, String property, String value) {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(value)) {
            criteria.and(property).is(value);
        }
    }

    private static Query newestFirst(Criteria criteria, int skip, int limit) {
        return new Query(criteria)
                .with(org.springframework.data.domain.Sort.by(org.springframework.data.domain.Sort.Direction.DESC,
                        "batchStartTimestamp"))
                .skip(Math.max(skip, 0)).limit(Math.max(limit, 0));
    }
}
