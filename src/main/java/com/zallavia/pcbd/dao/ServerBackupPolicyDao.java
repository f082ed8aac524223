package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;

/**
 * Server backup policies of a cloud, looked up by policy name, and the backup folder records they
 * use.
 */
@Repository
public class ServerBackupPolicyDao {

    private static final String POLICY_NAME = "policyName";

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public ServerBackupPolicyDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The policy of this name, or null. */
    public ServerBackupPolicy getServerBackupPolicy(int cloudId, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), ServerBackupPolicy.class);
    }

    /** The policy of this name, or null; the cloud name is not used. */
    public ServerBackupPolicy getServerBackupPolicy(int cloudId, String cloudName, String policyName) {
        return getServerBackupPolicy(cloudId, policyName);
    }

    /** Inserts the policy, or replaces the stored one when it carries its id. */
    public void saveServerBackupPolicy(int cloudId, ServerBackupPolicy serverBackupPolicy) {
        template(cloudId).save(serverBackupPolicy);
    }

    /** Every policy, sorted by name. */
    public List<ServerBackupPolicy> loadAllServerPolicies(int cloudId) {
        return template(cloudId).find(new Query().with(Sort.by(POLICY_NAME)), ServerBackupPolicy.class);
    }

    /**
     * One page of the policies sorted by name. pageIndex counts pages from 0; a page holds the
     * cloud's reportDisplayRecords rows.
     */
    public List<ServerBackupPolicy> getAllServerBackupPoliciesByPagination(int cloudId, int pageIndex) {
        return template(cloudId).find(cloudDao.page(new Query(), cloudId, pageIndex, 0, POLICY_NAME),
                ServerBackupPolicy.class);
    }

    /** As above, among the policies whose names are listed. */
    public List<ServerBackupPolicy> getAllServerBackupPoliciesByPagination(int cloudId, List<String> policyNames,
            int pageIndex) {
        return template(cloudId).find(cloudDao.page(query(where(POLICY_NAME).in(names(policyNames))), cloudId,
                pageIndex, 0, POLICY_NAME), ServerBackupPolicy.class);
    }

    /** Number of policies of the cloud. */
    public long loadAllServerBackupPoliciesCount(int cloudId) {
        return template(cloudId).count(new Query(), ServerBackupPolicy.class);
    }

    /** Number of policies whose names are listed. */
    public long loadAllServerBackupPoliciesCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(POLICY_NAME).in(names(policyNames))), ServerBackupPolicy.class);
    }

    /** Number of users whose (backup) policy is one of the listed policies. */
    public long loadAllServerBackupPoliciesMappingCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(POLICY_NAME).in(names(policyNames))), User.class);
    }

    /** Blocks the policy of this name; the type is not needed to find it. */
    public void blockSereverBackupPolicy(int cloudId, String policyName, String policyType) {
        template(cloudId).updateFirst(query(where(POLICY_NAME).is(policyName)),
                new Update().set("active", false).set("blocked", true), ServerBackupPolicy.class);
    }

    /** The backup folder record of this path, or null. */
    public BackupFolders getBackupFolders(int cloudId, String folderPath) {
        return template(cloudId).findOne(query(where("folderPath").is(folderPath)), BackupFolders.class);
    }

    /**
     * Removes the listed backup folder records that a policy gave up. Records that a stored
     * server or backup policy still lists (folder records are shared by path) are kept.
     */
    public void deleteServerBackupFoldersForPolicyId(int cloudId, List<ObjectId> backupFolderIds) {
        MongoTemplate template = template(cloudId);
        List<ObjectId> unused = new ArrayList<>();
        for (ObjectId folderId : backupFolderIds) {
            Query inUse = query(where("backupFolders.id").is(folderId));
            if (!template.exists(inUse, ServerBackupPolicy.class) && !template.exists(inUse, BackupPolicy.class)) {
                unused.add(folderId);
            }
        }
        if (!unused.isEmpty()) {
            template.remove(query(where("id").in(unused)), BackupFolders.class);
        }
    }

    /** A null list reads as an empty one, so $in matches nothing. */
    private static List<String> names(List<String> policyNames) {
        return CollectionUtils.isEmpty(policyNames) ? new ArrayList<>() : policyNames;
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }
}
