package com.zallavia.pcsd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.CloudDatabases;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Sync policies of a cloud, looked up by policy name.
 */
@Repository
public class SyncPolicyDao {

    private static final String POLICY_NAME = "policyName";

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public SyncPolicyDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The policy of this name, or null. */
    public SyncPolicy getSyncPolicy(int cloudId, String cloudName, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), SyncPolicy.class);
    }

    /** Inserts the policy, or replaces the stored one when it carries its id. */
    public void saveSyncPolicy(int cloudId, String cloudName, SyncPolicy syncPolicy) {
        template(cloudId).save(syncPolicy);
    }

    public List<SyncPolicy> getAllSyncPolicy(int cloudId, String cloudName) {
        return template(cloudId).findAll(SyncPolicy.class);
    }

    /**
     * One page of the policies sorted by name. pageIndex counts pages from 0; a page holds the
     * cloud's reportDisplayRecords rows.
     */
    public List<SyncPolicy> getAllSyncPoliciesWithPagination(int cloudId, int pageIndex) {
        return template(cloudId).find(cloudDao.page(new Query(), cloudId, pageIndex, 0, POLICY_NAME), SyncPolicy.class);
    }

    /** As above, among the policies whose names are listed. */
    public List<SyncPolicy> getAllSyncPoliciesWithPagination(int cloudId, List<String> policyNames, int pageIndex) {
        return template(cloudId).find(cloudDao.page(query(where(POLICY_NAME).in(names(policyNames))), cloudId,
                pageIndex, 0, POLICY_NAME), SyncPolicy.class);
    }

    /** Number of policies of the cloud. */
    public long getSyncPoliciesCount(int cloudId) {
        return template(cloudId).count(new Query(), SyncPolicy.class);
    }

    /** Number of policies whose names are listed. */
    public long getSyncPoliciesForPolicyNameCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(POLICY_NAME).in(names(policyNames))), SyncPolicy.class);
    }

    /** The policies that use this inclusion filter, as filter or as search filter. */
    public List<SyncPolicy> getSyncPolicyForFilterId(int cloudId, String cloudName, ObjectId filterId) {
        return template(cloudId).find(query(new Criteria().orOperator(where("inclusionFilter.id").is(filterId),
                where("searchInclusionFilter.id").is(filterId))), SyncPolicy.class);
    }

    /** A null list reads as an empty one, so $in matches nothing. */
    private static List<String> names(List<String> policyNames) {
        return CollectionUtils.isEmpty(policyNames) ? new ArrayList<>() : policyNames;
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }
}
