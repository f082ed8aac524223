package com.zallavia.pcbd.dao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.CPBackupBatch;

/**
 * Capacity-savings batches, in each cloud's own database.
 */
@Repository
public class CapacitySavingsDao {

    private final CloudDatabases cloudDatabases;

    public CapacitySavingsDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /**
     * The batches that match every filter given, newest first. A blank productType, batchId or
     * action and an empty status list leave that filter out; action is the batch's job type. A
     * batchId that is not an ObjectId matches nothing.
     */
    public List<CPBackupBatch> getAllCapacitySavingsBatches(int cloudId, String productType,
            List<String> statusList, String batchId, String action) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotBlank(productType)) {
            criteria.and("productType").is(productType);
        }
        if (statusList != null && !statusList.isEmpty()) {
            criteria.and("status").in(statusList);
        }
        if (StringUtils.isNotBlank(batchId)) {
            if (!ObjectId.isValid(batchId)) {
                return List.of();
            }
            criteria.and("id").is(new ObjectId(batchId));
        }
        if (StringUtils.isNotBlank(action)) {
            criteria.and("jobType").is(action);
        }
        Query query = new Query(criteria).with(Sort.by(Sort.Direction.DESC, "batchStartTimestamp"));
        return cloudDatabases.forCloud(cloudId).find(query, CPBackupBatch.class);
    }

    /**
     * One page of the batches of the product (of all products when blank), newest first: skip
     * and limit cut the page; a limit of 0 takes all.
     */
    public List<CPBackupBatch> getCapacitySavingsBatches(int cloudId, String productType, int skip, int limit) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotBlank(productType)) {
            criteria.and("productType").is(productType);
        }
        Query query = new Query(criteria).with(Sort.by(Sort.Direction.DESC, "batchStartTimestamp"))
                .skip(Math.max(skip, 0)).limit(Math.max(limit, 0));
        return cloudDatabases.forCloud(cloudId).find(query, CPBackupBatch.class);
    }

    /** Number of the batches of the product (of all products when blank). */
    public long countCapacitySavingsBatches(int cloudId, String productType) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotBlank(productType)) {
            criteria.and("productType").is(productType);
        }
        return cloudDatabases.forCloud(cloudId).count(new Query(criteria), CPBackupBatch.class);
    }
}
