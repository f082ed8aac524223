package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NetworkThrottling;

/**
 * Network throttling rules, in each cloud's own database: named rules that backup policies hold
 * copies of, and the time-window throttles of a privacy gateway.
 */
@Repository
public class NetworkThrottlingDao {

    private final CloudDatabases cloudDatabases;

    public NetworkThrottlingDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The rule with this name, or null. */
    public NetworkThrottling getNetworkThrottling(int cloudId, String cloudName, String networkThrottlingName) {
        Query query = new Query(Criteria.where("networkThrottlingName").is(networkThrottlingName));
        return cloudDatabases.forCloud(cloudId).findOne(query, NetworkThrottling.class);
    }

    public List<NetworkThrottling> getAllNetworkThrottling(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(NetworkThrottling.class);
    }

    /** The rules with these names; none for a null or empty list. */
    public List<NetworkThrottling> getNetworkThrottlings(int cloudId, String cloudName, List<String> names) {
        if (names == null || names.isEmpty()) {
            return List.of();
        }
        Query query = new Query(Criteria.where("networkThrottlingName").in(names));
        return cloudDatabases.forCloud(cloudId).find(query, NetworkThrottling.class);
    }

    /** Inserts the rule, or replaces the stored one when it carries an id; the policies using it get it as saved. */
    public void saveNetworkThrottling(int cloudId, String cloudName, NetworkThrottling networkThrottling) {
        cloudDatabases.forCloud(cloudId).save(networkThrottling);
        BackupPolicyDao.refreshPolicyCopies(cloudDatabases.forCloud(cloudId), networkThrottling.getId(),
                networkThrottling, "networkThrottlings");
    }

    /** The ids of the backup policies whose throttling list holds the rule with this id. */
    public List<ObjectId> getNetworkThrottlingMappedValue(int cloudId, String cloudName, ObjectId networkThrottlingId) {
        Query query = new Query(Criteria.where("networkThrottlings.id").is(networkThrottlingId));
        query.fields().include("id");
        return cloudDatabases.forCloud(cloudId).find(query, BackupPolicy.class).stream()
                .map(BackupPolicy::getId)
                .toList();
    }

    /** The throttles of one privacy gateway. */
    public List<NetworkThrottling> getNetworkThrottlingsForPG(int cloudId, String cloudName, String pgName) {
        Query query = new Query(Criteria.where("privacyGatewayName").is(pgName));
        return cloudDatabases.forCloud(cloudId).find(query, NetworkThrottling.class);
    }

    /** The throttles of one privacy gateway that have this throttle type. */
    public List<NetworkThrottling> getNetworkThrottlingsByType(int cloudId, String cloudName, String pgName,
            String throttleType) {
        Query query = new Query(Criteria.where("privacyGatewayName").is(pgName).and("throttleType").is(throttleType));
        return cloudDatabases.forCloud(cloudId).find(query, NetworkThrottling.class);
    }

    /** The throttle with this id (hex string), or null. */
    public NetworkThrottling getNetworkThrottle(int cloudId, String cloudName, String throttleId) {
        if (throttleId == null || !ObjectId.isValid(throttleId)) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findById(new ObjectId(throttleId), NetworkThrottling.class);
    }

    /** Removes the throttle with this id (hex string). */
    public void deleteThrottle(int cloudId, String cloudName, String throttleId) {
        Query query = new Query(Criteria.where("id").is(new ObjectId(throttleId)));
        cloudDatabases.forCloud(cloudId).remove(query, NetworkThrottling.class);
    }
}
