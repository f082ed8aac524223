package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * A user with its backup and sync policy, read from where they are stored: the user record names
 * them (policyName, syncPolicyName). The type "syncPolicy" selects the sync policy; any other type
 * selects the backup policy.
 */
@Repository
public class UserBackupPolicyMappingDao {

    private final CloudDatabases cloudDatabases;

    private final UserDao userDao;

    public UserBackupPolicyMappingDao(CloudDatabases cloudDatabases, UserDao userDao) {
        this.cloudDatabases = cloudDatabases;
        this.userDao = userDao;
    }

    /** The mapping of this user, or null when there is no such user. */
    public UserBackupPolicyMapping getUserBackupPolicyMapping(int cloudId, String userName) {
        User user = userDao.getUserByName(cloudId, userName);
        return user == null ? null : mapping(cloudId, user);
    }

    /** The mappings of the users holding the policy of this id (hex string); none for an unknown id. */
    public List<UserBackupPolicyMapping> getUsersListForPolicy(int cloudId, String cloudName, String policyId,
            String policyType) {
        boolean sync = "syncPolicy".equalsIgnoreCase(policyType);
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        Policy policy = sync ? template.findById(new ObjectId(policyId), SyncPolicy.class)
                : template.findById(new ObjectId(policyId), BackupPolicy.class);
        if (policy == null) {
            return List.of();
        }
        List<User> users = sync ? userDao.getSyncPolicyMappedUsersbyPolicyName(cloudId, policy.getPolicyName())
                : userDao.getBackupPolicyMappedUserSbyPolicyName(cloudId, policy.getPolicyName());
        return users.stream().map(user -> mapping(cloudId, user)).toList();
    }

    /**
     * Nothing is left to refresh: a mapping is read from the user and the stored policies, and a
     * policy's copies of its schedules, rules and filters are refreshed when one of them is saved.
     */
    public void updateBackupPolicy(int cloudId, String cloudName, ObjectId policyId, String policyType) {
    }

    private UserBackupPolicyMapping mapping(int cloudId, User user) {
        return new UserBackupPolicyMapping(user, userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName()),
                userDao.getSyncPolicyByPolicyName(cloudId, user.getSyncPolicyName()));
    }
}
