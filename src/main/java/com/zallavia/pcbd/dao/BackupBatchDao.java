package com.zallavia.pcbd.dao;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.pcbd.domain.BackupBatch;

/**
 * Backup batches, in each cloud's own database.
 */
@Repository
public class BackupBatchDao {

    /** Batch status of a batch that ran to its end, matched exactly as the report filters do. */
    private static final String STATUS_COMPLETED = "COMPLETED";

    /** Job type of restore batches, which are not backups. */
    private static final String JOB_TYPE_RESTORE = "RESTORE";

    private final CloudDatabases cloudDatabases;

    public BackupBatchDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Counts the batches of the cloud that completed, restore and sync batches left out. */
    public Long getNoOfSuccessfulBackups(int cloudId, String cloudName) {
        Query query = new Query(backups().and("status").is(STATUS_COMPLETED));
        return cloudDatabases.forCloud(cloudId).count(query, BackupBatch.class);
    }

    /**
     * The backups (restore and sync batches left out) newest first; a blank userName, deviceName or
     * deviceUUID leaves that filter out. skip and limit cut one page; a limit of 0 takes all.
     */
    public java.util.List<BackupBatch> getBackupBatches(int cloudId, String userName, String deviceName,
            String deviceUUID, int skip, int limit) {
        return cloudDatabases.forCloud(cloudId).find(
                newestFirst(backupsOf(userName, deviceName, deviceUUID), skip, limit), BackupBatch.class);
    }

    /**
     * The backups that did not complete (restore and sync batches left out), newest first: of the listed
     * users when userNames is not null, of userName and deviceName when not blank, started from
     * fromTime to toTime (ms; 0 leaves that bound out). skip and limit cut one page; a limit of 0
     * takes all.
     */
    public java.util.List<BackupBatch> getIncompleteBackupBatches(int cloudId, java.util.List<String> userNames,
            String userName, String deviceName, long fromTime, long toTime, int skip, int limit) {
        Criteria criteria = backups().and("status").ne(STATUS_COMPLETED);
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
        if (!org.bson.types.ObjectId.isValid(batchId)) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findOne(
                new Query(Criteria.where("id").is(new org.bson.types.ObjectId(batchId))), BackupBatch.class);
    }

    /** The attempts of a batch, oldest first: rows of their own collection, the batch's hex id as batchId. */
    public java.util.List<BackupAttemptElement> getBackupAttempts(int cloudId, String batchId) {
        Query query = new Query(Criteria.where("batchId").is(batchId))
                .with(org.springframework.data.domain.Sort.by("startTime"));
        return cloudDatabases.forCloud(cloudId).find(query, BackupAttemptElement.class);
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

    /** Job type of sync batches, which are not backups either. */
    private static final String JOB_TYPE_SYNC = "SYNC";

    /**
     * The batches that pass the report filters, newest first: of jobType, or the backups (neither
     * RESTORE nor SYNC batches) when jobType is null; of the listed statuses and users when those
     * lists are not null; of userName, deviceName, deviceUUID and productType (any case) when not
     * blank; started from fromTime to toTime (ms; 0 leaves that bound out).
     */
    public java.util.List<BackupBatch> getReportBatches(int cloudId, String jobType, java.util.List<String> statuses,
            java.util.List<String> userNames, String userName, String deviceName, String deviceUUID,
            String productType, long fromTime, long toTime) {
        Criteria criteria = reportCriteria(jobType, statuses, userNames, userName, deviceName, deviceUUID,
                productType, fromTime, toTime);
        return cloudDatabases.forCloud(cloudId).find(newestFirst(criteria, 0, 0), BackupBatch.class);
    }

    /** Number of the batches that getReportBatches lists for the same filters. */
    public long countReportBatches(int cloudId, String jobType, java.util.List<String> statuses,
            java.util.List<String> userNames, String userName, String deviceName, String deviceUUID,
            String productType, long fromTime, long toTime) {
        Criteria criteria = reportCriteria(jobType, statuses, userNames, userName, deviceName, deviceUUID,
                productType, fromTime, toTime);
        return cloudDatabases.forCloud(cloudId).count(new Query(criteria), BackupBatch.class);
    }

    /** Number of the backups that getBackupBatches lists for the same filters, unpaged. */
    public long countBackupBatches(int cloudId, String userName, String deviceName, String deviceUUID) {
        return cloudDatabases.forCloud(cloudId).count(new Query(backupsOf(userName, deviceName, deviceUUID)),
                BackupBatch.class);
    }

    /** The backups (neither RESTORE nor SYNC batches). */
    private static Criteria backups() {
        return Criteria.where("jobType").nin(JOB_TYPE_RESTORE, JOB_TYPE_SYNC);
    }

    /** The backups of userName, deviceName and deviceUUID; a blank one leaves that filter out. */
    private static Criteria backupsOf(String userName, String deviceName, String deviceUUID) {
        Criteria criteria = backups();
        addIfNotBlank(criteria, "userName", userName);
        addIfNotBlank(criteria, "deviceName", deviceName);
        addIfNotBlank(criteria, "deviceUUID", deviceUUID);
        return criteria;
    }

    /** The restore progress that the device reported last, or null. */
    public com.zallavia.pcbd.domain.RestoreProgressEvents getRestoreProgressByDeviceUUID(int cloudId,
            String deviceUUID) {
        Query query = new Query(Criteria.where("deviceUUID").is(deviceUUID)).with(
                org.springframework.data.domain.Sort.by(org.springframework.data.domain.Sort.Direction.DESC, "_id"));
        return cloudDatabases.forCloud(cloudId).findOne(query, com.zallavia.pcbd.domain.RestoreProgressEvents.class);
    }

    /** The restore progress of the batch (of userName's restore when not blank), or null. */
    public com.zallavia.pcbd.domain.RestoreProgressEvents getRestoreProgressByBatchId(int cloudId, String batchId,
            String userName) {
        Criteria criteria = Criteria.where("batchId").is(batchId);
        addIfNotBlank(criteria, "userName", userName);
        return cloudDatabases.forCloud(cloudId).findOne(new Query(criteria),
                com.zallavia.pcbd.domain.RestoreProgressEvents.class);
    }

    private static Criteria reportCriteria(String jobType, java.util.List<String> statuses,
            java.util.List<String> userNames, String userName, String deviceName, String deviceUUID,
            String productType, long fromTime, long toTime) {
        java.util.List<Criteria> filters = new java.util.ArrayList<>();
        filters.add(jobType == null ? backups() : Criteria.where("jobType").is(jobType));
        if (statuses != null) {
            filters.add(Criteria.where("status").in(statuses));
        }
        if (userNames != null) {
            filters.add(Criteria.where("userName").in(userNames));
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(userName)) {
            filters.add(Criteria.where("userName").is(userName));
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(deviceName)) {
            filters.add(Criteria.where("deviceName").is(deviceName));
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(deviceUUID)) {
            filters.add(Criteria.where("deviceUUID").is(deviceUUID));
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(productType)) {
            filters.add(Criteria.where("productType").regex(java.util.regex.Pattern.compile(
                    "^" + java.util.regex.Pattern.quote(productType) + "$", java.util.regex.Pattern.CASE_INSENSITIVE)));
        }
        if (fromTime > 0) {
            filters.add(Criteria.where("batchStartTimestamp").gte(fromTime));
        }
        if (toTime > 0) {
            filters.add(Criteria.where("batchStartTimestamp").lte(toTime));
        }
        return new Criteria().andOperator(filters.toArray(new Criteria[0]));
    }
}
