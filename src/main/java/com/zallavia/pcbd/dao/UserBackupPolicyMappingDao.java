package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * A user with its backup and sync policy, each held as a copy of the policy record. The type
 * "syncPolicy" selects the sync policy; any other type selects the backup policy.
 */
@Repository
public class UserBackupPolicyMappingDao {

    private final CloudDatabases cloudDatabases;

    public UserBackupPolicyMappingDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The mapping of this user, or null. */
    public UserBackupPolicyMapping getUserBackupPolicyMapping(int cloudId, String userName) {
        return cloudDatabases.forCloud(cloudId).findOne(query(where("user.userName").is(userName)),
                UserBackupPolicyMapping.class);
    }

    /** The mappings holding the policy of this id (hex string). */
    public List<UserBackupPolicyMapping> getUsersListForPolicy(int cloudId, String cloudName, String policyId,
            String policyType) {
        return cloudDatabases.forCloud(cloudId).find(query(where(policyField(policyType) + ".id")
                .is(new ObjectId(policyId))), UserBackupPolicyMapping.class);
    }

    /**
     * Refreshes the copy of the policy of this id held by every mapping, from the stored policy
     * (after the policy or a filter or throttling rule it uses has changed). Does nothing when the
     * policy is not found.
     */
    public void updateBackupPolicy(int cloudId, String cloudName, ObjectId policyId, String policyType) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        String field = policyField(policyType);
        Object policy = "syncPolicy".equals(field) ? template.findById(policyId, SyncPolicy.class)
                : template.findById(policyId, BackupPolicy.class);
        if (policy != null) {
            template.updateMulti(query(where(field + ".id").is(policyId)), new Update().set(field, policy),
                    UserBackupPolicyMapping.class);
        }
    }

    private static String policyField(String policyType) {
        return "syncPolicy".equalsIgnoreCase(policyType) ? "syncPolicy" : "backupPolicy";
    }
}
