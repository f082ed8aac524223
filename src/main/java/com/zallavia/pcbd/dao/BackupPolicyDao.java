package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OPWS;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Backup policies of a cloud, looked up by policy name, plus the cloud-wide operational window
 * (OPWS) and a few reads of the other policy kinds.
 */
@Repository
public class BackupPolicyDao {

    private static final String POLICY_NAME = "policyName";

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public BackupPolicyDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The policy of this name, or null. */
    public BackupPolicy getBackupPolicy(int cloudId, String cloudName, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), BackupPolicy.class);
    }

    /**
     * Whether the stored policy changed after the given time: true when its lastModifiedTimestamp
     * is later, false when it is not, null when there is no policy of this name.
     */
    public Boolean getBackupPolicy(int cloudId, String cloudName, String policyName, long lastModifiedTime) {
        BackupPolicy backupPolicy = getBackupPolicy(cloudId, cloudName, policyName);
        if (backupPolicy == null) {
            return null;
        }
        return backupPolicy.getLastModifiedTimestamp() > lastModifiedTime;
    }

    /**
     * The policy that applies to a device: the one of its device mapping when it has one, else the
     * backup policy of the device's user. Null when the device or the policy is not found.
     */
    public BackupPolicy getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID) {
        MongoTemplate template = template(cloudId);
        DeviceBackupPolicyMapping mapping = template.findOne(query(where("device.deviceUUID").is(deviceUUID)),
                DeviceBackupPolicyMapping.class);
        if (mapping != null && mapping.getBackupPolicy() != null) {
            BackupPolicy mapped = mapping.getBackupPolicy();
            BackupPolicy stored = mapped.getId() != null ? template.findById(mapped.getId(), BackupPolicy.class)
                    : getBackupPolicy(cloudId, cloudName, mapped.getPolicyName());
            return stored != null ? stored : mapped;
        }
        Device device = template.findOne(query(where("deviceUUID").is(deviceUUID)), Device.class);
        if (device == null) {
            return null;
        }
        User user = template.findOne(query(where("userName").is(device.getUserName())), User.class);
        if (user == null || StringUtils.isEmpty(user.getPolicyName())) {
            return null;
        }
        return getBackupPolicy(cloudId, cloudName, user.getPolicyName());
    }

    /** Inserts the policy, or replaces the stored one when it carries its id. */
    public void saveBackupPolicy(int cloudId, String cloudName, BackupPolicy backupPolicy) {
        template(cloudId).save(backupPolicy);
    }

    /** The policies that use this inclusion filter, as filter or as search filter. */
    public List<BackupPolicy> getBackupPolicyForFilterId(int cloudId, String cloudName, ObjectId filterId) {
        return template(cloudId).find(query(new Criteria().orOperator(where("inclusionFilter.id").is(filterId),
                where("searchInclusionFilter.id").is(filterId))), BackupPolicy.class);
    }

    public List<BackupPolicy> getAllBackupPolicies(int cloudId) {
        return template(cloudId).findAll(BackupPolicy.class);
    }

    public List<BackupPolicy> getAllBackupPolicies(int cloudId, String cloudName) {
        return getAllBackupPolicies(cloudId);
    }

    /** Every policy, sorted by name. */
    public List<BackupPolicy> loadAllBackupPolicies(int cloudId) {
        return template(cloudId).find(new Query().with(Sort.by(POLICY_NAME)), BackupPolicy.class);
    }

    /**
     * Every policy, sorted by name, without the folder, exclusion, SQL folder and callout script
     * lists.
     */
    public List<BackupPolicy> loadLiteBackupPolicies(int cloudId) {
        Query query = new Query().with(Sort.by(POLICY_NAME));
        query.fields().exclude("backupFolders", "excludedFolders", "exceptionsToExclusions", "sqlBackupFolders",
                "calloutScripts");
        return template(cloudId).find(query, BackupPolicy.class);
    }

    /** Number of policies of the cloud. */
    public long loadAllBackupPoliciesCount(int cloudId) {
        return template(cloudId).count(new Query(), BackupPolicy.class);
    }

    /** Number of policies whose names are listed. */
    public long loadAllBackupPoliciesCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(POLICY_NAME).in(names(policyNames))), BackupPolicy.class);
    }

    /**
     * One page of the policies sorted by name. pageIndex counts pages from 0; a page holds the
     * cloud's reportDisplayRecords rows.
     */
    public List<BackupPolicy> getAllBackupPoliciesByPagination(int cloudId, int pageIndex) {
        return template(cloudId).find(cloudDao.page(new Query(), cloudId, pageIndex, 0, POLICY_NAME),
                BackupPolicy.class);
    }

    /** As above, among the policies whose names are listed. */
    public List<BackupPolicy> getAllBackupPoliciesByPagination(int cloudId, List<String> policyNames, int pageIndex) {
        return template(cloudId).find(cloudDao.page(query(where(POLICY_NAME).in(names(policyNames))), cloudId,
                pageIndex, 0, POLICY_NAME), BackupPolicy.class);
    }

    /** The policies whose names are listed, all of them. */
    public List<BackupPolicy> getAllPolicyDetailFromPolicyName(int cloudId, List<String> policyNames) {
        return template(cloudId).find(query(where(POLICY_NAME).in(names(policyNames))), BackupPolicy.class);
    }

    /** Number of users whose backup policy is one of the listed policies. */
    public long loadAllBackupPoliciesMappingCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(POLICY_NAME).in(names(policyNames))), User.class);
    }

    /**
     * Number of users whose policy of this Office 365 type (ODB, Exchange or SharePoint) is one of
     * the listed policies; an unknown type counts the users holding any of them in any Office
     * field.
     */
    public long loadAllOfficeBackupPoliciesMappingCount(int cloudId, List<String> policyNames, String policyType) {
        List<String> names = names(policyNames);
        String field = UserDao.officePolicyField(policyType);
        Criteria criteria = field != null ? where(field).in(names)
                : new Criteria().orOperator(where("oneDrivePolicyName").in(names),
                        where("exchangePolicyName").in(names), where("spPolicyName").in(names));
        return template(cloudId).count(query(criteria), User.class);
    }

    /** Blocks a policy: a backup policy for type "backupPolicy", else the sync policy of the name. */
    public void blockPolicy(int cloudId, String policyName, String policyType) {
        if ("backupPolicy".equalsIgnoreCase(policyType)) {
            template(cloudId).updateFirst(query(where(POLICY_NAME).is(policyName)),
                    new Update().set("active", false).set("blocked", true), BackupPolicy.class);
        } else {
            template(cloudId).updateFirst(query(where(POLICY_NAME).is(policyName)),
                    new Update().set("blocked", true), SyncPolicy.class);
        }
    }

    /** Blocks the Office 365 policy of this name (and of this type, when one is given). */
    public void blockOfficePolicy(int cloudId, String policyName, String policyType) {
        template(cloudId).updateFirst(query(OfficeBackupPolicyDao.policyOfType(policyName, policyType)),
                new Update().set("active", false).set("blocked", true), OfficeBackupPolicy.class);
    }

    /** Blocks the Gmail or Google Drive policy of this name (and of this type, when one is given). */
    public void blockGmailPolicy(int cloudId, String policyName, String policyType) {
        template(cloudId).updateFirst(query(OfficeBackupPolicyDao.policyOfType(policyName, policyType)),
                new Update().set("blocked", true), GmailBackupPolicy.class);
    }

    public List<OfficeBackupPolicy> getAllOfficePolicies(int cloudId) {
        return template(cloudId).findAll(OfficeBackupPolicy.class);
    }

    public List<GmailBackupPolicy> getAllGmailPolicies(int cloudId) {
        return template(cloudId).findAll(GmailBackupPolicy.class);
    }

    /** The policies holding at least one pack whose subscription is active. */
    public List<BackupPolicy> getMspBackupPoliciesForActiveSubscription(int cloudId) {
        return template(cloudId).find(query(where("packs.subscriptionActive").is(true)), BackupPolicy.class);
    }

    /** The cloud's properties, which carry the fixed-length block extensions; defaults when none are stored. */
    public CloudProperties getFixedLenghtBlockExtensions(int cloudId) {
        return cloudDao.getCloudProperties(cloudId);
    }

    /** Keeps one operational window per cloud: the given one replaces any stored before. */
    public void saveOPWS(int cloudId, String cloudName, OPWS opws) {
        MongoTemplate template = template(cloudId);
        template.remove(new Query(), OPWS.class);
        template.insert(opws);
    }

    /** The thread size of the cloud's operational window, 0 when none is stored. */
    public long getThreadSize(int cloudId, String cloudName) {
        OPWS opws = template(cloudId).findOne(new Query(), OPWS.class);
        return opws == null ? 0 : opws.getThreadSize();
    }

    /**
     * Puts a schedule, window, throttling rule or filter, as just saved, in place of the copy of
     * it that any policy (of every kind) holds in one of these list fields.
     */
    static void refreshPolicyCopies(MongoTemplate template, ObjectId id, Object record, String... fields) {
        for (Class<?> policyClass : List.of(BackupPolicy.class, SyncPolicy.class, ServerBackupPolicy.class,
                OfficeBackupPolicy.class, GmailBackupPolicy.class)) {
            for (String field : fields) {
                template.updateMulti(query(where(field + ".id").is(id)), new Update().set(field + ".$", record),
                        policyClass);
            }
        }
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }

    /** A null list reads as an empty one, so $in matches nothing. */
    private static List<String> names(List<String> policyNames) {
        return CollectionUtils.isEmpty(policyNames) ? new ArrayList<>() : policyNames;
    }
}
