package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.mapping.PropertyHandler;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.mapping.MongoPersistentProperty;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Users of a cloud, each looked up by user name, with the policies they are assigned: a user
 * holds the name of its backup (or server) policy, sync policy and one policy per Office 365 and
 * Google product. Paged lists take a page index counted from 0.
 */
@Repository
public class UserDao {

    private static final Logger logger = LoggerFactory.getLogger(UserDao.class);

    private static final String USER_NAME = "userName";

    private static final String POLICY_NAME = "policyName";

    private static final String SYNC_POLICY_NAME = "syncPolicyName";

    private static final String[] OFFICE_POLICY_FIELDS = { "oneDrivePolicyName", "exchangePolicyName",
            "spPolicyName" };

    private static final String[] GOOGLE_POLICY_FIELDS = { "gmailPolicyName", "gdrivePolicyName" };

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public UserDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The user of this name, or null. */
    public User getUserByName(int cloudId, String userName) {
        return template(cloudId).findOne(query(where(USER_NAME).is(userName)), User.class);
    }

    /** The user of this name, or null. */
    public User getUserByUserName(int cloudId, String userName) {
        return getUserByName(cloudId, userName);
    }

    /** The user with this email address, or null. */
    public User getUserByEmail(int cloudId, String email) {
        return template(cloudId).findOne(query(where("email").is(email)), User.class);
    }

    /**
     * The password hash stored on the user record (field "password", which the User document does
     * not map), or null when the user or the hash is missing.
     */
    public String getPasswordHash(int cloudId, String userName) {
        Document user = template(cloudId).findOne(query(where(USER_NAME).is(userName)), Document.class,
                template(cloudId).getCollectionName(User.class));
        return user == null ? null : user.getString("password");
    }

    /** The user of this name, or null; the cloud name is not used. */
    public User getUserInfoByName(int cloudId, String cloudName, String userName) {
        return getUserByName(cloudId, userName);
    }

    /**
     * Stores the user under its name: a new user is inserted, a stored one gets every property of
     * the given one, while fields of the record that the User document does not map (such as the
     * password hash) stay.
     */
    public void saveUser(int cloudId, String cloudName, User user) {
        writeUser(cloudId, user, true);
    }

    /**
     * Writes every property of the user onto the stored user of the same name (nothing when there
     * is none); fields of the record that the User document does not map (such as the password
     * hash) stay.
     */
    public void updateUser(int cloudId, User user) {
        writeUser(cloudId, user, false);
    }

    /** Users that are sites (SharePoint) when site is true, the other users when it is false. */
    public List<User> getAllUsers(int cloudId, String cloudName, boolean site) {
        return template(cloudId).find(query(flag("site", site)).with(Sort.by(USER_NAME)), User.class);
    }

    /**
     * One page of the active users enabled for backup, sync or Office 365 backup (any of the
     * products asked for; all active users when none is).
     */
    public List<User> getAllUsers(int cloudId, boolean backupUsers, boolean syncUsers, boolean officeUsers,
            int pageIndex) {
        return getAllUsersByPolicyType(cloudId, backupUsers, syncUsers, officeUsers, pageIndex, null);
    }

    /**
     * As getAllUsers, with the Office 365 users narrowed to the product of policyType: OneDrive
     * backup for ODB, Exchange backup for Exchange, sites for SharePoint.
     */
    public List<User> getAllUsersByPolicyType(int cloudId, boolean backupUsers, boolean syncUsers,
            boolean officeUsers, int pageIndex, String policyType) {
        List<Criteria> products = new ArrayList<>();
        if (backupUsers) {
            products.add(where("backupEnabled").is(true));
        }
        if (syncUsers) {
            products.add(where("syncEnabled").is(true));
        }
        if (officeUsers) {
            String officeFlag = officeUserFlag(policyType);
            if (officeFlag != null) {
                products.add(where(officeFlag).is(true));
            } else {
                products.add(where("onedriveBkpEnabled").is(true));
                products.add(where("exchangeBkpEnabled").is(true));
                products.add(where("sharePointBkpEnabled").is(true));
            }
        }
        Criteria criteria = where("active").is(true);
        if (!products.isEmpty()) {
            criteria = criteria.orOperator(products.toArray(new Criteria[0]));
        }
        return template(cloudId).find(cloudDao.page(query(criteria), cloudId, pageIndex, 0, USER_NAME), User.class);
    }

    /** One page of the active users. */
    public List<User> getAllActiveUsers(int cloudId, int pageIndex) {
        return template(cloudId).find(cloudDao.page(query(where("active").is(true)), cloudId, pageIndex, 0, USER_NAME),
                User.class);
    }

    /**
     * One page (of pageSize users) of the users whose backup policy is listed, or with
     * officePolicy, whose policy of any Office 365 product is listed.
     */
    public List<User> getAllUsersByPolicyNames(int cloudId, List<String> policyNames, boolean officePolicy,
            int pageIndex, int pageSize) {
        return getAllUsersByPolicyNamesAndPolicyType(cloudId, policyNames, officePolicy, pageIndex, pageSize, null);
    }

    /**
     * As getAllUsersByPolicyNames, with the Office 365 policy narrowed to the product of
     * policyType (ODB, Exchange, SharePoint).
     */
    public List<User> getAllUsersByPolicyNamesAndPolicyType(int cloudId, List<String> policyNames,
            boolean officePolicy, int pageIndex, int pageSize, String policyType) {
        Criteria criteria = officePolicy ? anyPolicyIn(officeFields(policyType), policyNames)
                : where(POLICY_NAME).in(names(policyNames));
        return template(cloudId).find(cloudDao.page(query(criteria), cloudId, pageIndex, pageSize, USER_NAME),
                User.class);
    }

    /** One page (of pageSize users) of the users whose sync policy is listed. */
    public List<User> getAllUsersBySyncPolicyNames(int cloudId, List<String> syncPolicyNames, int pageIndex,
            int pageSize) {
        return template(cloudId).find(cloudDao.page(query(where(SYNC_POLICY_NAME).in(names(syncPolicyNames))),
                cloudId, pageIndex, pageSize, USER_NAME), User.class);
    }

    /** The users of the listed names. */
    public List<User> getAllBackupUsersForNamesForPolicyMap(int cloudId, List<String> userNames) {
        return template(cloudId).find(query(where(USER_NAME).in(names(userNames))), User.class);
    }

    /**
     * The users of the listed names whose policy is one that the delegated admin manages: the
     * sync policy for type "syncPolicy", else the backup policy.
     */
    public List<User> getAllUsersForDelegatedAdminWithNamesAndPolicyMap(int cloudId, List<String> userNames,
            List<String> managedPolicyNames, String policyType) {
        String field = "syncPolicy".equalsIgnoreCase(policyType) ? SYNC_POLICY_NAME : POLICY_NAME;
        return template(cloudId).find(query(where(USER_NAME).in(names(userNames)).and(field)
                .in(names(managedPolicyNames))), User.class);
    }

    /** The users of the listed names that are sites when site is true, or are not sites. */
    public List<User> searchUsers(int cloudId, List<String> userNames, boolean site) {
        return template(cloudId).find(query(where(USER_NAME).in(names(userNames)).andOperator(flag("site", site))),
                User.class);
    }

    /** The full admins. */
    public List<User> getAllAdmins(int cloudId) {
        return template(cloudId).find(query(where("admin").is(true)).with(Sort.by(USER_NAME)), User.class);
    }

    /** The users that are not active. */
    public List<User> getAllBlockedUsers(int cloudId) {
        return template(cloudId).find(query(where("active").ne(true)).with(Sort.by(USER_NAME)), User.class);
    }

    /**
     * The users whose enabledProperty (a boolean property such as backupEnabled) is true, sorted
     * by name: only those whose policyProperty holds one of the listed policies when the list is
     * not empty, and inactive users only with includeBlocked.
     */
    public List<User> getUsersEnabledForProduct(int cloudId, String enabledProperty, String policyProperty,
            List<String> policyNames, boolean includeBlocked) {
        Criteria criteria = where(enabledProperty).is(true);
        if (!CollectionUtils.isEmpty(policyNames)) {
            criteria = criteria.and(policyProperty).in(policyNames);
        }
        if (!includeBlocked) {
            criteria = criteria.and("active").is(true);
        }
        return template(cloudId).find(query(criteria).with(Sort.by(USER_NAME)), User.class);
    }

    public List<User> getAllReadOnlyAdmins(int cloudId) {
        return template(cloudId).find(query(where("readOnlyAdmin").is(true)), User.class);
    }

    /** The SharePoint sites. */
    public List<User> getAllSPSites(int cloudId) {
        return template(cloudId).find(query(where("site").is(true)).with(Sort.by(USER_NAME)), User.class);
    }

    /** The SharePoint sites whose policy is one that the delegated admin manages. */
    public List<User> getAllSPSitesForDelegatedAdmin(int cloudId, List<String> managedPolicyNames) {
        return template(cloudId).find(query(where("site").is(true).and("spPolicyName")
                .in(names(managedPolicyNames))).with(Sort.by(USER_NAME)), User.class);
    }

    /** Names of the delegated admins that manage any of the listed Office 365 policies. */
    public List<String> getUserNamesByOfficePoliciesAdmin(int cloudId, List<String> policyNames) {
        return template(cloudId).find(query(where("odbPoliciesAdmin").in(names(policyNames))), User.class).stream()
                .map(User::getUserName).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Names of the users whose policy property (policyName, syncPolicyName or one of the product
     * policy names) holds one of the listed policies.
     */
    public List<String> getUserNamesByPolicyNames(int cloudId, String policyProperty, List<String> policyNames) {
        return template(cloudId).find(query(where(policyProperty).in(names(policyNames))), User.class).stream()
                .map(User::getUserName).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public List<User> getBackupPolicyMappedUserSbyPolicyName(int cloudId, String policyName) {
        return template(cloudId).find(query(where(POLICY_NAME).is(policyName)), User.class);
    }

    public List<User> getSyncPolicyMappedUsersbyPolicyName(int cloudId, String policyName) {
        return template(cloudId).find(query(where(SYNC_POLICY_NAME).is(policyName)), User.class);
    }

    public List<User> getUsersByBackupGmailPolicyName(int cloudId, String policyName) {
        return template(cloudId).find(query(where("gmailPolicyName").is(policyName)), User.class);
    }

    public List<User> getUsersByBackupGDrivePolicyName(int cloudId, String policyName) {
        return template(cloudId).find(query(where("gdrivePolicyName").is(policyName)), User.class);
    }

    public long getBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
        return template(cloudId).count(query(where(POLICY_NAME).is(policyName)), User.class);
    }

    /** Server policies are assigned through the user's (backup) policy name. */
    public long getServerBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
        return getBackupPolicyMappedUserCountbyPolicyName(cloudId, policyName);
    }

    public long getSyncPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
        return template(cloudId).count(query(where(SYNC_POLICY_NAME).is(policyName)), User.class);
    }

    /** Users holding the policy for the Office 365 product of policyType (for any, when unknown). */
    public long getODBBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName, String policyType) {
        return template(cloudId).count(query(anyPolicyIs(officeFields(policyType), policyName)), User.class);
    }

    /** Users holding the policy for the Google product of policyType (for either, when unknown). */
    public long getGmailBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName, String policyType) {
        return template(cloudId).count(query(anyPolicyIs(googleFields(policyType), policyName)), User.class);
    }

    /** Number of users whose sync policy is one of the listed policies. */
    public long loadAllSyncPoliciesMappingCount(int cloudId, List<String> policyNames) {
        return template(cloudId).count(query(where(SYNC_POLICY_NAME).in(names(policyNames))), User.class);
    }

    /** Whether any user holds the policy: the sync policy for type "syncPolicy", else the backup policy. */
    public boolean checkPolicyMappedToUsers(int cloudId, String policyName, String policyType) {
        String field = "syncPolicy".equalsIgnoreCase(policyType) ? SYNC_POLICY_NAME : POLICY_NAME;
        return template(cloudId).exists(query(where(field).is(policyName)), User.class);
    }

    /** Whether any user holds the Office 365 policy for the product of policyType (for any, when unknown). */
    public boolean checkOfficePolicyMappedToUsers(int cloudId, String policyName, String policyType) {
        return template(cloudId).exists(query(anyPolicyIs(officeFields(policyType), policyName)), User.class);
    }

    /** Whether any user holds the Google policy for the product of policyType (for either, when unknown). */
    public boolean checkGmailPolicyMappedToUsers(int cloudId, String policyName, String policyType) {
        return template(cloudId).exists(query(anyPolicyIs(googleFields(policyType), policyName)), User.class);
    }

    /** Number of users that are active (or inactive) and enabled (or not) for backup. */
    public long countOfPresentBackupUsers(int cloudId, String cloudName, boolean active, boolean backupEnabled) {
        return template(cloudId).count(query(new Criteria().andOperator(flag("active", active),
                flag("backupEnabled", backupEnabled))), User.class);
    }

    /** Number of active (or inactive) users with OneDrive backup enabled. */
    public long countOfPresentODBBackupUsers(int cloudId, String cloudName, boolean active) {
        return template(cloudId).count(query(flag("active", active).and("onedriveBkpEnabled").is(true)), User.class);
    }

    /** Number of active (or inactive) users with sync enabled. */
    public long countOfPresentSyncUsers(int cloudId, String cloudName, boolean active) {
        return template(cloudId).count(query(flag("active", active).and("syncEnabled").is(true)), User.class);
    }

    /** Number of active (or inactive) users. */
    public long countOfPresentUsers(int cloudId, String cloudName, boolean active) {
        return template(cloudId).count(query(flag("active", active)), User.class);
    }

    /**
     * Assigns a policy to the user of this id: the sync policy for type "syncPolicy", else the
     * backup policy, with the user's copy of that policy's modified time.
     */
    public void updateUserPolicy(int cloudId, String policyName, String userId, String policyType,
            long policyModifiedTime) {
        if (userId == null) {
            return;
        }
        Update update = "syncPolicy".equalsIgnoreCase(policyType)
                ? new Update().set(SYNC_POLICY_NAME, policyName).set("syncPolicyModifiedTime", policyModifiedTime)
                : new Update().set(POLICY_NAME, policyName).set("policyModifiedTime", policyModifiedTime);
        template(cloudId).updateFirst(query(where("userId").is(userId)), update, User.class);
    }

    /** Assigns the Office 365 (or Google) policy of policyType's product to the user of this name. */
    public void updateODBUserPolicy(int cloudId, String policyName, String userName, String policyType) {
        updateProductPolicy(cloudId, where(USER_NAME).is(userName), policyName, policyType);
    }

    /**
     * Assigns the Office 365 (or Google) policy of policyType's product to the user of this id.
     * The user keeps no modified time per Office 365 product, so policyModifiedTime is not stored.
     */
    public void updateODBUserPolicy(int cloudId, String policyName, String userId, String policyType,
            long policyModifiedTime) {
        if (userId == null) {
            return;
        }
        updateProductPolicy(cloudId, where("userId").is(userId), policyName, policyType);
    }

    /**
     * Copies the stored modified time of the backup (or server) policy of this name to every user
     * holding it, so that the users' time matches the policy's own.
     */
    public void updateBackupPolicyModifiedTime(int cloudId, String policyName) {
        MongoTemplate template = template(cloudId);
        Query byName = query(where(POLICY_NAME).is(policyName));
        Long modifiedTime = null;
        BackupPolicy backupPolicy = template.findOne(byName, BackupPolicy.class);
        if (backupPolicy != null) {
            modifiedTime = backupPolicy.getLastModifiedTimestamp();
        } else {
            ServerBackupPolicy serverBackupPolicy = template.findOne(byName, ServerBackupPolicy.class);
            if (serverBackupPolicy != null) {
                modifiedTime = serverBackupPolicy.getLastModifiedTimestamp();
            }
        }
        if (modifiedTime != null) {
            template.updateMulti(byName, new Update().set("policyModifiedTime", modifiedTime), User.class);
        }
    }

    /**
     * Copies the stored modified time of the sync policy of this name to every user holding it.
     */
    public void updateSyncPolicyModifiedTime(int cloudId, String policyName) {
        MongoTemplate template = template(cloudId);
        SyncPolicy syncPolicy = template.findOne(query(where(POLICY_NAME).is(policyName)), SyncPolicy.class);
        if (syncPolicy != null) {
            template.updateMulti(query(where(SYNC_POLICY_NAME).is(policyName)),
                    new Update().set("syncPolicyModifiedTime", syncPolicy.getLastModifiedTimestamp()), User.class);
        }
    }

    /**
     * Reports whether a user's Office 365 policy really changed. The call carries no cloudId, so
     * no cloud's records can be read or changed here.
     */
    public boolean checkandChangePolicyRelatedBackup(String oldPolicyName, String newPolicyName, String userName) {
        boolean changed = !Objects.equals(oldPolicyName, newPolicyName);
        logger.debug("policy of {} changed from {} to {}: {}", userName, oldPolicyName, newPolicyName, changed);
        return changed;
    }

    public BackupPolicy getBackupPolicyByPolicyName(int cloudId, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), BackupPolicy.class);
    }

    public SyncPolicy getSyncPolicyByPolicyName(int cloudId, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), SyncPolicy.class);
    }

    public OfficeBackupPolicy getOfficeBackupPolicyByPolicyName(int cloudId, String policyName) {
        return template(cloudId).findOne(query(where(POLICY_NAME).is(policyName)), OfficeBackupPolicy.class);
    }

    /**
     * The user's policy field for a product type: ODB, Exchange and SharePoint (Office 365),
     * Gmail and Google Drive; null for any other type.
     */
    static String officePolicyField(String policyType) {
        if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
            return "oneDrivePolicyName";
        } else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
            return "exchangePolicyName";
        } else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
            return "spPolicyName";
        } else if (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)) {
            return "gmailPolicyName";
        } else if (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)) {
            return "gdrivePolicyName";
        }
        return null;
    }

    /** The user's flag telling that it takes part in the Office 365 product of policyType. */
    private static String officeUserFlag(String policyType) {
        if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
            return "onedriveBkpEnabled";
        } else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
            return "exchangeBkpEnabled";
        } else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
            return "site";
        }
        return null;
    }

    /**
     * Sets every mapped property of the user on the record of its name (unsetting those that are
     * null), inserting the record when upsert is asked for and there is none.
     */
    private void writeUser(int cloudId, User user, boolean upsert) {
        MongoTemplate template = template(cloudId);
        Document properties = new Document();
        template.getConverter().write(user, properties);
        Update update = new Update();
        PropertyHandler<MongoPersistentProperty> handler = property -> {
            String field = property.getFieldName();
            if (property.isIdProperty()) {
                return;
            }
            if (properties.containsKey(field)) {
                update.set(field, properties.get(field));
            } else {
                update.unset(field);
            }
        };
        template.getConverter().getMappingContext().getRequiredPersistentEntity(User.class).doWithProperties(handler);
        Query byName = query(where(USER_NAME).is(user.getUserName()));
        if (upsert) {
            template.upsert(byName, update, User.class);
        } else {
            template.updateFirst(byName, update, User.class);
        }
    }

    private void updateProductPolicy(int cloudId, Criteria user, String policyName, String policyType) {
        String field = officePolicyField(policyType);
        if (field != null) {
            template(cloudId).updateFirst(query(user), new Update().set(field, policyName), User.class);
        }
    }

    /** The Office 365 field of policyType, or all three when the type is not an Office 365 one. */
    private static String[] officeFields(String policyType) {
        String field = officePolicyField(policyType);
        return field != null && !isGoogleField(field) ? new String[] { field } : OFFICE_POLICY_FIELDS;
    }

    /** The Google field of policyType, or both when the type is not a Google one. */
    private static String[] googleFields(String policyType) {
        String field = officePolicyField(policyType);
        return field != null && isGoogleField(field) ? new String[] { field } : GOOGLE_POLICY_FIELDS;
    }

    private static boolean isGoogleField(String field) {
        return GOOGLE_POLICY_FIELDS[0].equals(field) || GOOGLE_POLICY_FIELDS[1].equals(field);
    }

    private static Criteria anyPolicyIs(String[] fields, String policyName) {
        Criteria[] any = new Criteria[fields.length];
        for (int i = 0; i < fields.length; i++) {
            any[i] = where(fields[i]).is(policyName);
        }
        return any.length == 1 ? any[0] : new Criteria().orOperator(any);
    }

    private static Criteria anyPolicyIn(String[] fields, List<String> policyNames) {
        Criteria[] any = new Criteria[fields.length];
        for (int i = 0; i < fields.length; i++) {
            any[i] = where(fields[i]).in(names(policyNames));
        }
        return any.length == 1 ? any[0] : new Criteria().orOperator(any);
    }

    /** A boolean that is true, or that is false or missing. */
    private static Criteria flag(String field, boolean value) {
        return value ? where(field).is(true) : where(field).ne(true);
    }

    /** A null list reads as an empty one, so $in matches nothing. */
    private static List<String> names(List<String> names) {
        return CollectionUtils.isEmpty(names) ? new ArrayList<>() : names;
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }
}
