package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.PGInfo;

/**
 * Storage sizes over time, in each cloud's own database: one PGInfo record per gateway and
 * point in time (timeStamp in epoch milliseconds). The same record form serves three series,
 * each in its own collection: privacy gateway sizes (PGInfo's own collection), on-demand
 * instance sizes and blob storage sizes.
 */
@Repository
public class PGInfoDao {

    /** Collection of the on-demand instance sizes. */
    public static final String OD_INFO_COLLECTION = "odInfo";

    /** Collection of the blob storage sizes. */
    public static final String BLOB_STORAGE_INFO_COLLECTION = "blobStorageInfo";

    private final CloudDatabases cloudDatabases;

    public PGInfoDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The gateway size records from startTime to endTime (both included), oldest first. */
    public List<PGInfo> getPGInfo(int cloudId, String cloudName, long startTime, long endTime) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        return template.find(between(startTime, endTime), PGInfo.class);
    }

    /** The on-demand instance size records from startTime to endTime (both included), oldest first. */
    public List<PGInfo> getODInfo(int cloudId, String cloudName, long startTime, long endTime) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        return template.find(between(startTime, endTime), PGInfo.class, OD_INFO_COLLECTION);
    }

    /** The blob storage size records from startTime to endTime (both included), oldest first. */
    public List<PGInfo> getBlobStorageInfo(int cloudId, String cloudName, long startTime, long endTime) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        return template.find(between(startTime, endTime), PGInfo.class, BLOB_STORAGE_INFO_COLLECTION);
    }

    /**
     * The gateway's latest size record, which holds its current total storage. A gateway with no
     * record yet gets a record of size 0.
     */
    public PGInfo getTotalStoragePerPg(int cloudId, String cloudName, String gatewayName) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        Query query = new Query(Criteria.where("gatewayName").is(gatewayName))
                .with(Sort.by(Sort.Direction.DESC, "timeStamp"));
        PGInfo latest = template.findOne(query, PGInfo.class);
        if (latest != null) {
            return latest;
        }
        PGInfo none = new PGInfo();
        none.setGatewayName(gatewayName);
        return none;
    }

    private static Query between(long startTime, long endTime) {
        return new Query(Criteria.where("timeStamp").gte(startTime).lte(endTime))
                .with(Sort.by(Sort.Direction.ASC, "timeStamp"));
    }
}
