/*
 * Exercises UserBackupPolicyMappingService, which maps users to backup or sync policies, and
 * DeviceBackupPolicyMappingService in the nested DeviceMappings class. setUp empties the cloud
 * database and stores three backup policies with distinct timestamps, two sync policies and five
 * users, one of them a read-only delegated admin. An admin User is also built in memory without
 * being stored. Tests call the single, bulk and by-names assignment methods and the listing and
 * count methods. They then read users, audit documents and counts back to see which mappings took
 * effect and which were refused.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.PolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.sp.service.SyncPolicyService;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

class UserBackupPolicyMappingServiceTest extends AbstractContextTest {

    /**
     * Cloud whose database setUp fills; mappedUsersGetThePoliciesTheirRecordsName uses its own
     * cloud, 6100.
     */
    private static final int CLOUD_ID = 2005;
    /**
     * Action type values passed to the assignment calls and expected back in their audit entries.
     */
    private static final int CHANGE_BACKUP = PCActionTypes.CHANGE_BACKUP_POLICY.getActionTypeValue();
    private static final int SYNC_UPDATE = PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue();

    @Autowired
    private UserBackupPolicyMappingService mappingService;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private SyncPolicyDao syncPolicyDao;

    @Autowired
    private CloudDao cloudDao;

    @Autowired
    private BackupPolicyService backupPolicyService;

    @Autowired
    private SyncPolicyService syncPolicyService;

    @Autowired
    private NotificationsService notificationsService;

    /**
     * Built in setUp but never stored; passed to the listing methods as an acting user with the
     * admin flag set.
     */
    private User admin;

    @BeforeEach
    void setUp() {
        template().getDb().drop();
        // The timestamps 1000, 2000 and 500 let tests check that a user's policyModifiedTime
        // becomes the assigned policy's timestamp. lab alone has legal hold.
        backupPolicy("office", 1000, false);
        backupPolicy("lab", 2000, true);
        backupPolicy("remote", 500, false);
        syncPolicy("share", 3000);
        syncPolicy("team", 4000);
        // alice's modified times equal the timestamps of office and share, which
        // isUserPolicyMapped compares.
        storeUser(user("alice", "u1", "office", "share").append("syncEnabled", true).append("policyModifiedTime", 1000L)
                .append("syncPolicyModifiedTime", 3000L));
        // bob carries the admin flag that assigning the legal-hold policy lab clears.
        storeUser(user("bob", "u2", "office", null).append("admin", true));
        storeUser(user("carol", "u3", "lab", "team").append("syncEnabled", true));
        // dave is inactive and on remote, a policy deleg does not manage.
        storeUser(user("dave", "u4", "remote", null).append("active", false));
        // deleg manages backup policies office and lab and sync policy share, and has no active or
        // backupEnabled field.
        storeUser(new Document("userName", "deleg").append("userId", "u9").append("readOnlyAdmin", true)
                .append("backupPoliciesAdmin", List.of("office", "lab")).append("syncPoliciesAdmin", List.of("share")));
        admin = new User();
        admin.setUserName("admin");
        admin.setAdmin(true);
    }

    @Test
    void editAssignsBackupAndSyncPolicies() {
        mappingService.saveUserPolicyMapping(CLOUD_ID, "acme", "bob", "lab", "admin", "backupPolicy", CHANGE_BACKUP);
        mappingService.saveUserPolicyMapping(CLOUD_ID, "acme", "alice", "team", "admin", "syncPolicy",
                PCActionTypes.CHANGE_SYNC_POLICY.getActionTypeValue());
        // ghost has no record; this call creates none, as the null check below shows.
        mappingService.saveUserPolicyMapping(CLOUD_ID, "acme", "ghost", "lab", "admin", "backupPolicy", CHANGE_BACKUP);

        User bob = user("bob");
        // bob's policyModifiedTime takes lab's timestamp of 2000.
        assertEquals("lab", bob.getPolicyName());
        assertEquals(2000, bob.getPolicyModifiedTime());
        assertFalse(bob.isAdmin(), "a legal-hold policy takes the admin role away");
        User alice = user("alice");
        assertEquals("team", alice.getSyncPolicyName());
        assertEquals(4000, alice.getSyncPolicyModifiedTime());
        assertEquals("office", alice.getPolicyName());
        assertNull(user("ghost"));
        // Index 0 is bob's assignment, the first call; only the start of the action text is fixed.
        Document audit = audits().get(0);
        assertTrue(audit.getString("action").startsWith("assigned lab"));
        assertEquals("admin", audit.getString("actionByUserName"));
        assertEquals("bob", audit.getString("actionOnObject"));
        assertEquals(CHANGE_BACKUP, audit.getInteger("actionType"));
    }

    @Test
    void bulkUpdateAssignsPoliciesAndReturnsTheFailures() {
        // Names are trimmed, so " bob " with "lab " still assigns lab to bob.
        List<PolicyMappingElement> failed = mappingService.updateUserPolicys(CLOUD_ID,
                List.of(mapping("alice", "lab"), mapping(" bob ", "lab "), mapping("ghost", "office"),
                        mapping("carol", "unknown")),
                "admin", "backupPolicy", CHANGE_BACKUP);

        // Failures come back in input order, each with a reason: a missing user gives "User not
        // found" and an unknown policy "Policy not found". carol keeps lab.
        assertEquals(List.of("ghost:User not found", "carol:Policy not found"), reasons(failed));
        assertEquals("lab", user("alice").getPolicyName());
        assertEquals(2000, user("alice").getPolicyModifiedTime());
        assertEquals("lab", user("bob").getPolicyName());
        assertEquals("lab", user("carol").getPolicyName());
        // Only the successful assignments are audited, in call order.
        assertEquals(List.of("alice", "bob"),
                audits().stream().map(audit -> audit.getString("actionOnObject")).collect(Collectors.toList()));
    }

    @Test
    void delegatedAdminMapsOnlyUsersAndPoliciesItManages() {
        // deleg manages only office and lab.
        List<PolicyMappingElement> failed = mappingService.updateUserPolicys(CLOUD_ID,
                List.of(mapping("carol", "office"), mapping("alice", "remote"), mapping("dave", "office")),
                "deleg", "backupPolicy", CHANGE_BACKUP);

        // carol, on lab, can be moved to office. alice cannot get remote, which deleg does not
        // manage, and is reported as policy not found. dave, inactive and on remote, is reported
        // as user not found and keeps remote.
        assertEquals(List.of("alice:Policy not found", "dave:User not found"), reasons(failed));
        assertEquals("office", user("carol").getPolicyName());
        assertEquals("office", user("alice").getPolicyName());
        assertEquals("remote", user("dave").getPolicyName());
    }

    @Test
    void bulkSyncUpdateByNamesReturnsUnassignedUsers() {
        // Users are given by name, and the result names those left unassigned, here only ghost.
        String unassigned = mappingService.updateUserPolicysOld(CLOUD_ID, List.of("bob", "ghost"), "team", "admin",
                "syncPolicy", SYNC_UPDATE);

        assertEquals("ghost", unassigned);
        assertEquals("team", user("bob").getSyncPolicyName());
        // bob's sync time takes team's 4000, and only bob is audited.
        assertEquals(4000, user("bob").getSyncPolicyModifiedTime());
        assertEquals(List.of("bob"),
                audits().stream().map(audit -> audit.getString("actionOnObject")).collect(Collectors.toList()));
    }

    @Test
    void delegatedAdminAssignsABackupPolicyByNamesOverUsersOfItsPolicies() {
        // With every name assigned, the result is an empty string. carol is on lab, which deleg
        // manages.
        assertEquals("", mappingService.updateUserPolicysOld(CLOUD_ID, List.of("carol"), "office", "deleg",
                "backupPolicy", CHANGE_BACKUP));

        assertEquals("office", user("carol").getPolicyName());
    }

    @Test
    void loadAllListsActiveUsersWithTheExistingPolicies() {
        // Page 0, with up to 10 entries, listed for the full admin.
        EditUserBackupPolicyMappingElement backup = mappingService.getPolicyElements(CLOUD_ID, 0, 10, "backupPolicy",
                admin);
        // Only alice, bob and carol appear: dave is inactive and deleg has no active flag. The
        // existing policies list all three in save order.
        assertEquals(List.of("alice:office", "bob:office", "carol:lab"),
                backup.getUserBackupPolicyMappingElements().stream()
                        .map(element -> element.getUserName() + ":" + element.getBackupPolicyName())
                        .collect(Collectors.toList()));
        assertEquals(List.of("office", "lab", "remote"), backup.getExistingPolicies());
        // getTotalMapping counts 3 backup mappings here.
        assertEquals(3, mappingService.getTotalMapping(cloud(false), "backupPolicy", "backupPolicy"));

        // For deleg, the sync listing holds only alice, the one user on share, while the existing
        // policies still list both sync policies.
        EditUserBackupPolicyMappingElement sync = mappingService.getPolicyElements(CLOUD_ID, 0, 10, "syncPolicy",
                user("deleg"));
        assertEquals(1, sync.getUserBackupPolicyMappingElements().size());
        assertEquals("share", sync.getUserBackupPolicyMappingElements().get(0).getSyncPolicyName());
        assertEquals(List.of("share", "team"), sync.getExistingPolicies());
        assertEquals(1, mappingService.loadAllSyncPoliciesMappingCount(CLOUD_ID, List.of("share")));
        // The sync total depends on the cloud record: 2 when its customisable detail is "Backup
        // Enabled", 3 when it is "Sync Enabled".
        assertEquals(2, mappingService.getTotalMapping(cloud(false), "syncPolicy", "syncPolicy"));
        assertEquals(3, mappingService.getTotalMapping(cloud(true), "syncPolicy", "syncPolicy"));
    }

    @Test
    void loadForNamesKeepsDelegatedAdminsToTheirPolicies() {
        // By names, the full admin gets alice and dave, even though dave is inactive, while ghost
        // is dropped.
        EditUserBackupPolicyMappingElement all = mappingService.getBackupPolicyElements(CLOUD_ID,
                List.of("alice", "dave", "ghost"), "backupPolicy", admin);
        assertEquals(List.of("alice", "dave"), names(all.getUserBackupPolicyMappingElements()));
        assertEquals(List.of("office", "lab", "remote"), all.getExistingPolicies());

        EditUserBackupPolicyMappingElement delegated = mappingService.getBackupPolicyElements(CLOUD_ID,
                List.of("alice", "dave", "ghost"), "backupPolicy", user("deleg"));
        // deleg sees only alice, who is on office; dave, on remote, is dropped. The existing
        // policies shrink to the two deleg manages, lab before office.
        assertEquals(List.of("alice"), names(delegated.getUserBackupPolicyMappingElements()));
        assertEquals(List.of("lab", "office"), delegated.getExistingPolicies());
    }

    @Test
    void userIsMappedWhileItsPolicyCopyIsCurrent() {
        // A user counts as mapped when its stored modified time matches the policy's timestamp;
        // alice's 1000 and 3000 match office and share.
        assertTrue(mappingService.isUserPolicyMapped(CLOUD_ID, "acme", "alice", "backupPolicy"));
        assertTrue(mappingService.isUserPolicyMapped(CLOUD_ID, "acme", "alice", "syncPolicy"));
        // bob has no sync policy, and ghost has no record.
        assertFalse(mappingService.isUserPolicyMapped(CLOUD_ID, "acme", "bob", "syncPolicy"));
        assertFalse(mappingService.isUserPolicyMapped(CLOUD_ID, "acme", "ghost", "backupPolicy"));
        // Moving alice's time to 5000, away from office's 1000, makes her backup mapping no longer
        // current.
        template().updateFirst(Query.query(Criteria.where("userName").is("alice")),
                new Update().set("policyModifiedTime", 5000L), User.class);
        assertFalse(mappingService.isUserPolicyMapped(CLOUD_ID, "acme", "alice", "backupPolicy"));
    }

    @Test
    void mappedUsersGetThePoliciesTheirRecordsName() {
        // A separate cloud, dropped first, so that every policy, user and mapping here is made
        // through the DAOs and the service.
        int cloudId = 6100;
        cloudDatabases.forCloud(cloudId).getDb().drop();
        BackupPolicy office = new BackupPolicy();
        office.setPolicyName("office");
        backupPolicyDao.saveBackupPolicy(cloudId, "acme", office);
        SyncPolicy share = new SyncPolicy();
        share.setPolicyName("share");
        syncPolicyDao.saveSyncPolicy(cloudId, "acme", share);
        for (String name : List.of("alice", "bob")) {
            User user = new User();
            user.setUserName(name);
            user.setUserId(name);
            userDao.saveUser(cloudId, "acme", user);
            // Each user is saved before being mapped.
            mappingService.saveUserPolicyMapping(cloudId, "acme", name, "office", "admin", "backupPolicy", CHANGE_BACKUP);
        }
        mappingService.saveUserPolicyMapping(cloudId, "acme", "alice", "share", "admin", "syncPolicy", SYNC_UPDATE);

        // Reading back through BackupPolicyService and SyncPolicyService returns the assigned
        // policy. NotificationsService lists each policy's users in save order, and ghost gives
        // null.
        assertEquals("office", backupPolicyService.getUserPolicyMapping(cloudId, "alice").getBackupPolicy().getPolicyName());
        assertEquals("share", syncPolicyService.getUserPolicyMapping(cloudId, "alice").getSyncPolicy().getPolicyName());
        assertEquals(List.of("alice", "bob"),
                notificationsService.getusersListForPolicy(cloudId, "acme", "office", "backupPolicy").getUserNames());
        assertEquals(List.of("alice"),
                notificationsService.getusersListForPolicy(cloudId, "acme", "share", "syncPolicy").getUserNames());
        assertNull(backupPolicyService.getUserPolicyMapping(cloudId, "ghost"));
    }

    /**
     * JUnit runs the outer setUp before storeDevices, so the policies and users already exist
     * here.
     */
    @Nested
    class DeviceMappings {

        @Autowired
        private DeviceBackupPolicyMappingService deviceMappingService;

        @BeforeEach
        void storeDevices() {
            // Three devices, all of alice; d3's type is lowercase.
            storeDevice("d1", "laptop", "Windows");
            storeDevice("d2", "desk", "Mac");
            storeDevice("d3", "build", "windows");
        }

        @Test
        void bulkUpdateAssignsThePolicyToKnownDevices() {
            // The unknown device id is skipped. d1 is then moved to lab, and d2 is offered an
            // unknown policy, which leaves it on office.
            deviceMappingService.saveDevicePolicies(CLOUD_ID, "acme", List.of("d1", "d2", "unknown"), "office", "admin");
            deviceMappingService.saveDevicePolicies(CLOUD_ID, "acme", List.of("d1"), "lab", "admin");
            deviceMappingService.saveDevicePolicies(CLOUD_ID, "acme", List.of("d2"), "unknown", "admin");

            // Entries come back sorted by device name, and build, with no mapping, shows an empty
            // policy. There are two mapping records because moving d1 replaces its record.
            assertEquals(List.of("build:", "desk:office", "laptop:lab"), devicePolicies(null, null));
            assertEquals(2, template().count(new Query(), DeviceBackupPolicyMapping.class));
            List<Document> audits = audits();
            // Three audits: laptop and desk for office, then laptop for lab; the unknown policy
            // writes none. The action text ends in "assigned to ", and the device name is in
            // actionOnObject.
            assertEquals(3, audits.size());
            assertEquals("policy office assigned to ", audits.get(0).getString("action"));
            assertEquals("laptop", audits.get(0).getString("actionOnObject"));
            assertEquals("admin", audits.get(0).getString("actionByUserName"));
            assertEquals("policy lab assigned to ", audits.get(2).getString("action"));
        }

        @Test
        void loadAllListsDevicesOfATypeOrOfTheNamesGiven() {
            deviceMappingService.saveDevicePolicies(CLOUD_ID, "acme", List.of("d1", "d2"), "office", "admin");

            // The type filter WINDOWS matches both Windows and windows.
            assertEquals(List.of("build:", "laptop:office"), devicePolicies(null, "WINDOWS"));
            // The names filter matches device names, and unknown is ignored.
            assertEquals(List.of("desk:office"), devicePolicies(List.of("desk", "unknown"), null));
            assertEquals(List.of("office", "lab", "remote"), deviceMappingService
                    .getAllDeviceBackupPolicyMapings(CLOUD_ID, "acme", 0, null, null).getExistingPolicies());
        }

        /**
         * Lists page 0 with the given filters, each device shown as name:policy.
         */
        private List<String> devicePolicies(List<String> deviceNames, String deviceType) {
            return deviceMappingService.getAllDeviceBackupPolicyMapings(CLOUD_ID, "acme", 0, deviceNames, deviceType)
                    .getDeviceBackupPolicyMappingElements().stream()
                    .map(element -> element.getDeviceName() + ":" + element.getPolicyName())
                    .collect(Collectors.toList());
        }

        private void storeDevice(String uuid, String name, String type) {
            template().insert(new Document("deviceUUID", uuid).append("deviceName", name).append("deviceType", type)
                    .append("userName", "alice"), template().getCollectionName(Device.class));
        }
    }

    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    private User user(String userName) {
        return userDao.getUserByName(CLOUD_ID, userName);
    }

    private Cloud cloud(boolean syncEnabled) {
        // Removing first means repeated calls leave one cloud record. Its single customisable
        // detail name sets the sync or backup case that getTotalMapping reads.
        cloudDatabases.main().remove(Query.query(Criteria.where("cloudId").is(CLOUD_ID)), "cloud");
        cloudDatabases.main().insert(new Document("cloudId", CLOUD_ID).append("cloudName", "tmap-mapping")
                .append("cloudCustomisableDetails",
                        List.of(new Document("name", syncEnabled ? "Sync Enabled" : "Backup Enabled"))), "cloud");
        return cloudDao.getCloudById(CLOUD_ID);
    }

    private void storeUser(Document user) {
        template().insert(user, template().getCollectionName(User.class));
    }

    /**
     * Builds an active, backup-enabled user document; a null syncPolicyName is stored as a null
     * field.
     */
    private static Document user(String userName, String userId, String policyName, String syncPolicyName) {
        return new Document("userName", userName).append("userId", userId).append("active", true)
                .append("backupEnabled", true).append("policyName", policyName).append("syncPolicyName", syncPolicyName);
    }

    /**
     * Saves through the DAO with the timestamp given, so mappings copy a known value.
     */
    private void backupPolicy(String name, long modified, boolean legalHold) {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        policy.setLastModifiedTimestamp(modified);
        policy.setLegalHoldEnabled(legalHold);
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy);
    }

    private void syncPolicy(String name, long modified) {
        SyncPolicy policy = new SyncPolicy();
        policy.setPolicyName(name);
        policy.setLastModifiedTimestamp(modified);
        syncPolicyDao.saveSyncPolicy(CLOUD_ID, "acme", policy);
    }

    private static PolicyMappingElement mapping(String userName, String policyName) {
        PolicyMappingElement element = new PolicyMappingElement();
        element.setUserName(userName);
        element.setPolicyName(policyName);
        return element;
    }

    /**
     * Each failure as userName:reason, in returned order.
     */
    private static List<String> reasons(List<PolicyMappingElement> failed) {
        return failed.stream().map(element -> element.getUserName() + ":" + element.getReason())
                .collect(Collectors.toList());
    }

    /**
     * Sorted, so assertions do not depend on the listing order.
     */
    private static List<String> names(List<UserBackupPolicyMappingElement> elements) {
        return elements.stream().map(UserBackupPolicyMappingElement::getUserName).sorted().collect(Collectors.toList());
    }
}
