/*
 * Exercises BackupPolicyService over the CLOUD_ID database, which is dropped and reseeded before
 * each test. The seed holds one schedule, one no-backup window, one throttling rule, one inclusion
 * filter, two privacy gateways, a credential, and cloud properties naming the default policies.
 * Policies are built by backup(), which refers to those stored names plus names with no record, so
 * the loads check that saving resolves names and drops the unknown ones. Users, devices and other
 * policies are often inserted as raw documents to pin exact field values. audits() returns audit
 * entries in write order, and assertions index into that list. Tests that need other settings use
 * their own cloud ids and databases.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncScheduleElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDefinedFolders;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

class BackupPolicyServiceTest extends AbstractContextTest {

    /**
     * Cloud whose database every helper here reads and writes through template().
     */
    private static final int CLOUD_ID = 1004;
    /**
     * Cloud name passed alongside the id to most service calls.
     */
    private static final String CLOUD = "acme";

    @Autowired
    private BackupPolicyService backupService;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private CloudDao cloudDao;

    @Autowired
    private ScheduleService scheduleService;

    @Autowired
    private NetworkThrottlingService networkThrottlingService;

    @Autowired
    private InclusionFilterService inclusionFilterService;

    @BeforeEach
    void setUp() {
        // Dropping the database means counts and audit indexes in each test start from zero.
        template().getDb().drop();
        Schedule nightly = new Schedule();
        nightly.setScheduleName("nightly");
        nightly.setTime("02:00");
        // Days 1 and 3. The agent test reads day 3 back at index 1.
        nightly.setDayArray(List.of(1, 3));
        template().save(nightly);
        NoBkpSchedule lunch = new NoBkpSchedule();
        lunch.setScheduleName("lunch");
        lunch.setDayArray(List.of(2));
        template().save(lunch);
        NetworkThrottling slow = new NetworkThrottling();
        slow.setNetworkThrottlingName("slow");
        template().save(slow);
        InclusionFilter docs = new InclusionFilter();
        docs.setFilterName("docs");
        docs.setExtensionName("docx");
        template().save(docs);
        // Only pg1 is referenced by policies. After load, a policy keeps only gateway names that
        // have a stored record.
        storeGateway("pg1", "bluvault");
        storeGateway("sync-only", "blusync");
        // The credential is a raw document keyed by identity. A policy naming cred1 gets it back
        // on load.
        template().insert(new Document("identity", "cred1"), template().getCollectionName(CloudCredentials.class));
        // reportDisplayRecords 2 is the page size seen in the pagination test: three policies
        // split into pages of two and one. logUnaccessedFiles flows into the agent element. The
        // default names (DefaultBkp, the guest sync default GuestSync, ODB_default) are what the
        // block checks refuse with status 445.
        template().insert(new Document("cloudId", CLOUD_ID).append("reportDisplayRecords", 2)
                .append("logUnaccessedFiles", true).append("defaultBkpPolicyName", "DefaultBkp")
                .append("defaultSyncPolicyName", "DefaultSync").append("defaultGuestSyncPolicyName", "GuestSync")
                .append("defaultOdbPolicyName", "ODB_default"), template().getCollectionName(CloudProperties.class));
    }

    @Test
    void createdPoliciesAreLoadedByNameAndDevice() {
        // In Java source "C:\\\\Users" is C:\\Users with a doubled backslash. Together with
        // C:\Users and D:\Work, the load below gives only C:\Users and D:\Work, so the doubled
        // form collapses into its single-backslash duplicate.
        BackupPolicyElement laptops = backup("Laptops", "C:\\\\Users", "C:\\Users", "D:\\Work");
        laptops.setExcludedFolderpaths(List.of("C:\\Users\\Temp"));
        // A callout script string with its separators is expected back unchanged.
        laptops.setCalloutScripts(List.of("clean.bat|PRE|a,b"));
        laptops.setCloudCredential("cred1");
        // pg-unknown has no stored gateway and is missing after load, leaving only pg1.
        laptops.getPrivacyGatewayMappingElement().setPrivacyGatewayNames(List.of("pg1", "pg-unknown"));
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, laptops, "admin");
        BackupPolicyElement servers = backup("Servers", "E:\\Data");
        // A server-type policy is audited with SERVER_POLICY_CREATE instead of
        // BACKUP_POLICY_CREATE.
        servers.setPolicyType(BackupPolicy.TYPE.SERVER.toString());
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, servers, "admin");

        BackupPolicyElement loaded = backupService.getBackupPolicy(CLOUD_ID, CLOUD, "Laptops");
        assertEquals(List.of("C:\\Users", "D:\\Work"), loaded.getBackupFolderPaths());
        assertEquals(List.of("C:\\Users\\Temp"), loaded.getExcludedFolderpaths());
        assertEquals(List.of("clean.bat|PRE|a,b"), loaded.getCalloutScripts());
        // backup() asked for nightly and unknown, but only the stored nightly survives. The
        // filters behave the same way: docs and missing give docs.
        assertEquals(List.of("nightly"), loaded.getScheduleNames());
        assertEquals(List.of("lunch"), loaded.getNoBkpScheduleNames());
        assertEquals(List.of("slow"), loaded.getNetworkThrottlingNames());
        assertEquals(List.of("docs"), loaded.getFilterInclusionName());
        assertEquals(List.of("pg1"), loaded.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());
        assertEquals("cred1", loaded.getCloudCredential());
        assertNull(backupService.getBackupPolicy(CLOUD_ID, CLOUD, "Unknown"));
        assertEquals(2, backupService.getAllBackupPolicies(CLOUD_ID, CLOUD).size());
        // loadAllBackupPolicies returns both saved policies, in the order they were saved.
        assertEquals(List.of("Laptops", "Servers"), names(backupService.loadAllBackupPolicies(CLOUD_ID)));

        // The device lookup resolves the device's userName to the user, then the user's policyName
        // to the policy.
        storeUser("alice", "policyName", "Laptops");
        template().insert(new Document("deviceUUID", "dev-1").append("userName", "alice"),
                template().getCollectionName(Device.class));
        assertEquals("Laptops", backupService.getBackupPolicyForDevice(CLOUD_ID, CLOUD, "dev-1").getPolicygroupName());
        assertNull(backupService.getBackupPolicyForDevice(CLOUD_ID, CLOUD, "dev-unknown"));

        // Each save writes one audit entry. Entry 0 is the Laptops creation and entry 1 the server
        // creation.
        List<Document> audits = audits();
        assertEquals(2, audits.size());
        assertEquals("created", audits.get(0).getString("action"));
        assertEquals("Laptops", audits.get(0).getString("actionOnObject"));
        assertEquals(PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue(), audits.get(0).getInteger("actionType"));
        assertEquals(PCActionTypes.SERVER_POLICY_CREATE.getActionTypeValue(), audits.get(1).getInteger("actionType"));
    }

    @Test
    void editKeepsTheRecordAuditsChangesAndRefreshesMappedUsers() {
        BackupPolicyElement first = backup("Laptops", "/docs");
        first.setActive(true);
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, first, "admin");
        // The id from the first save is kept, so the edit can be shown to update this same record.
        ObjectId id = backupPolicyDao.getBackupPolicy(CLOUD_ID, CLOUD, "Laptops").getId();
        storeUser("alice", "policyName", "Laptops");
        // carol is mapped to another policy and must not be touched by this edit.
        storeUser("carol", "policyName", "Other");
        BackupPolicyElement edit = backup("Laptops", "/docs");
        edit.setMaxVersions(9);
        // The edit asks for inactive and statistics on, yet the stored record stays active with
        // statistics off. Saving an existing policy leaves these two fields as they were.
        edit.setActive(false);
        edit.setStatisticsCollectorEnabled(true);

        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, edit, "editor");

        // Still one record, so saving under an existing name updates it instead of inserting.
        assertEquals(1, template().findAll(BackupPolicy.class).size());
        BackupPolicy stored = backupPolicyDao.getBackupPolicy(CLOUD_ID, CLOUD, "Laptops");
        assertEquals(id, stored.getId());
        assertEquals(9, backupService.getBackupPolicy(CLOUD_ID, CLOUD, "Laptops").getMaxVersions());
        assertTrue(stored.isActive());
        assertFalse(stored.isStatisticsCollectorEnabled());
        // Users mapped to the edited policy get its new lastModifiedTimestamp as their
        // policyModifiedTime. carol stays at 0.
        assertEquals(stored.getLastModifiedTimestamp(), userDao.getUserByName(CLOUD_ID, "alice").getPolicyModifiedTime());
        assertEquals(0, userDao.getUserByName(CLOUD_ID, "carol").getPolicyModifiedTime());

        // Entry 0 is the creation, entry 1 the edit. Its text starts with a space and lists
        // changed fields such as maxVersions (3 changed to 9).
        Document audit = audits().get(1);
        String action = audit.getString("action");
        assertTrue(action.startsWith(" modified backup policy Laptops. The changed fields are "), action);
        assertTrue(action.contains("maxVersions"), action);
        assertEquals("editor", audit.getString("actionByUserName"));
        assertEquals(PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue(), audit.getInteger("actionType"));
    }

    @Test
    void listsNamesPagesAndCounts() {
        // Saved out of name order, so the name list below shows the service orders by name.
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, backup("b", "/b"), "admin");
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, backup("A", "/a"), "admin");
        BackupPolicyElement server = backup("c", "/c");
        server.setPolicyType(BackupPolicy.TYPE.SERVER.toString());
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, server, "admin");

        assertEquals(List.of("A", "b", "c"), backupService.getAllBackupPolicyNames(CLOUD_ID, CLOUD));
        // Page 0 with the page size of 2 from cloud properties gives A and b. Page 1 gives the
        // remaining c.
        List<BackupPolicyElement> first = backupService.getAllBackupPoliciesByPagination(CLOUD_ID, 0);
        assertEquals(List.of("A", "b"), names(first));
        // Paged elements carry resolved schedule names, not just policy names.
        assertEquals(List.of("nightly"), first.get(0).getScheduleNames());
        assertEquals(List.of("c"), names(backupService.getAllBackupPoliciesByPagination(CLOUD_ID, 1)));
        // Restricting pagination to names skips names with no policy: c and zz give only c.
        assertEquals(List.of("c"),
                names(backupService.getAllBackupPoliciesByPagination(CLOUD_ID, List.of("c", "zz"), 0)));
        // An empty name list counts all three policies. The list c and zz counts one.
        assertEquals(3, backupService.loadAllBackupPoliciesCount(CLOUD_ID, List.of()));
        assertEquals(1, backupService.loadAllBackupPoliciesCount(CLOUD_ID, List.of("c", "zz")));
        // Only c was saved with the server type, so filtering A and c by server keeps c.
        assertEquals(List.of("c"),
                backupService.filterPolicyNameByProductType(CLOUD_ID, CLOUD, List.of("A", "c"), "server"));
        assertEquals(1, backupService.getAllPolicyDetailFromPolicyName(CLOUD_ID, List.of("A", "zz")).size());
    }

    @Test
    void versionCheckComparesThePolicyTimeWithTheUsersPolicyTime() {
        // The policy was last modified at 1000. Each user below holds the time of the policy copy
        // they were given.
        template().insert(new Document("policyName", "Laptops").append("lastModifiedTimestamp", 1000L),
                template().getCollectionName(BackupPolicy.class));
        // Compared with 1000: alice at 900 and carol at 1000 both count as modified, bob at 2000
        // does not. So equal times still report a change.
        storeUser("alice", "policyName", "Laptops", "policyModifiedTime", 900L);
        storeUser("carol", "policyName", "Laptops", "policyModifiedTime", 1000L);
        storeUser("bob", "policyName", "Laptops", "policyModifiedTime", 2000L);
        // erin's policy has no record and nobody has no user. Both give false.
        storeUser("erin", "policyName", "Gone");

        assertTrue(backupService.isPolicyModified(CLOUD_ID, CLOUD, "alice", 0L));
        assertTrue(backupService.isPolicyModified(CLOUD_ID, CLOUD, "carol", 0L));
        assertFalse(backupService.isPolicyModified(CLOUD_ID, CLOUD, "bob", 0L));
        assertFalse(backupService.isPolicyModified(CLOUD_ID, CLOUD, "erin", 0L));
        assertFalse(backupService.isPolicyModified(CLOUD_ID, CLOUD, "nobody", 0L));
    }

    @Test
    void blockRefusesMappedManagedAndDefaultPolicies() {
        // Four saves write audit entries 0 to 3, which puts the two block entries at indexes 4 and
        // 5.
        for (String name : List.of("Mapped", "Managed", "DefaultBkp", "Free")) {
            backupService.saveBackupPolicy(CLOUD_ID, CLOUD, backup(name, "/" + name), "admin");
        }
        for (String name : List.of("SyncMapped", "GuestSync", "SyncFree")) {
            template().insert(new Document("policyName", name), template().getCollectionName(SyncPolicy.class));
        }
        // alice maps Mapped and SyncMapped directly. wide is a read-only admin over Mapped and
        // DefaultBkp. delegate is a read-only admin over Managed.
        storeUser("alice", "policyName", "Mapped", "syncPolicyName", "SyncMapped");
        storeUser("wide", "readOnlyAdmin", true, "backupPoliciesAdmin", List.of("Mapped", "DefaultBkp"));
        storeUser("delegate", "readOnlyAdmin", true, "backupPoliciesAdmin", List.of("Managed"));

        // Mapped is both mapped to a user and managed by wide, and gets 333, so the user mapping
        // is reported first. Managed is only admin-managed and gets 444. DefaultBkp is
        // admin-managed too but gets 445, so the default check comes before the read-only admin
        // check.
        assertEquals(333, mappedStatus("Mapped", "backupPolicy"));
        assertEquals(444, mappedStatus("Managed", "backupPolicy"));
        assertEquals(445, mappedStatus("DefaultBkp", "backupPolicy"));
        assertEquals(333, mappedStatus("SyncMapped", "syncPolicy"));
        // GuestSync is the cloud's guest sync default, so it gets 445 like the backup default.
        assertEquals(445, mappedStatus("GuestSync", "syncPolicy"));
        // One response serves both calls, since only the false result is asserted for free
        // policies.
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(backupService.checkPolicyMappedToUsers(CLOUD_ID, "Free", "backupPolicy", response));
        assertFalse(backupService.checkPolicyMappedToUsers(CLOUD_ID, "SyncFree", "syncPolicy", response));

        backupService.blockPolicy(CLOUD_ID, "Free", "admin", "backupPolicy");
        backupService.blockPolicy(CLOUD_ID, "SyncFree", "admin", "syncPolicy");

        BackupPolicyElement free = backupService.getBackupPolicy(CLOUD_ID, CLOUD, "Free");
        // Blocking also sets the policy inactive. The mapped policy, never blocked, stays
        // unblocked.
        assertTrue(free.isBlocked());
        assertFalse(free.isActive());
        assertFalse(backupService.getBackupPolicy(CLOUD_ID, CLOUD, "Mapped").isBlocked());
        assertEquals(true, stored(SyncPolicy.class, "SyncFree").get("blocked"));
        // The blocked field is written only by a block call, so GuestSync's raw document has no
        // such field and reads as null.
        assertNull(stored(SyncPolicy.class, "GuestSync").get("blocked"));
        List<Document> audits = audits();
        // The audit text starts with a space, as the service writes it.
        assertEquals(" Blocked backup policy Free", audits.get(4).getString("action"));
        assertEquals(PCActionTypes.BACKUP_POLICY_BLOCK.getActionTypeValue(), audits.get(4).getInteger("actionType"));
        assertEquals(" Blocked sync policy SyncFree", audits.get(5).getString("action"));
        assertEquals(PCActionTypes.SYNC_POLICY_BLOCK.getActionTypeValue(), audits.get(5).getInteger("actionType"));
    }

    @Test
    void officeAndGmailBlockRefusesMappedAndDefaultPolicies() {
        // Raw office policies, each active with policyType ODB. ODB_default matches the cloud's
        // defaultOdbPolicyName.
        for (String name : List.of("ODB_mapped", "ODB_default", "ODB_free")) {
            storePolicy(OfficeBackupPolicy.class, name, "ODB");
        }
        storePolicy(OfficeBackupPolicy.class, "SP_free", "Sharepoint");
        storePolicy(GmailBackupPolicy.class, "GMAIL_mapped", "Gmail");
        storePolicy(GmailBackupPolicy.class, "GMAIL_free", "Gmail");
        // alice maps one ODB and one Gmail policy through their own user fields.
        storeUser("alice", "oneDrivePolicyName", "ODB_mapped", "gmailPolicyName", "GMAIL_mapped");

        MockHttpServletResponse response = new MockHttpServletResponse();
        assertTrue(backupService.checkOfficePolicyMappedToUsers(CLOUD_ID, "ODB_mapped", response, "ODB"));
        assertEquals(333, response.getStatus());
        response = new MockHttpServletResponse();
        // The ODB default gets 445, the same status the backup defaults get.
        assertTrue(backupService.checkOfficePolicyMappedToUsers(CLOUD_ID, "ODB_default", response, "ODB"));
        assertEquals(445, response.getStatus());
        response = new MockHttpServletResponse();
        assertTrue(backupService.checkGmailPolicyMappedToUsers(CLOUD_ID, "GMAIL_mapped", response, "Gmail"));
        assertEquals(333, response.getStatus());
        // The response is reused here, because these false results set no status that is checked.
        assertFalse(backupService.checkOfficePolicyMappedToUsers(CLOUD_ID, "ODB_free", response, "ODB"));
        assertFalse(backupService.checkGmailPolicyMappedToUsers(CLOUD_ID, "GMAIL_free", response, "Gmail"));

        backupService.blockOfficePolicy(CLOUD_ID, "ODB_free", "admin", "ODB");
        // The Sharepoint type changes the audit wording to "SharePoint Online".
        backupService.blockOfficePolicy(CLOUD_ID, "SP_free", "admin", "Sharepoint");
        backupService.blockGmailPolicy(CLOUD_ID, "GMAIL_free", "admin", "Gmail");

        assertEquals(true, stored(OfficeBackupPolicy.class, "ODB_free").get("blocked"));
        assertEquals(false, stored(OfficeBackupPolicy.class, "ODB_free").get("active"));
        // Only the blocked policy loses its active flag. The mapped one keeps true.
        assertEquals(true, stored(OfficeBackupPolicy.class, "ODB_mapped").get("active"));
        assertEquals(true, stored(GmailBackupPolicy.class, "GMAIL_free").get("blocked"));
        assertNull(stored(GmailBackupPolicy.class, "GMAIL_mapped").get("blocked"));
        // No policy was saved in this test, so the three block entries are at indexes 0 to 2.
        List<Document> audits = audits();
        assertEquals(" Blocked ODB policy name:ODB_free", audits.get(0).getString("action"));
        assertEquals(PCActionTypes.O365_BACKUP_POLICY_BLOCK.getActionTypeValue(), audits.get(0).getInteger("actionType"));
        assertEquals(" Blocked SharePoint Online policy name:SP_free", audits.get(1).getString("action"));
        assertEquals(" Blocked Gmail policy name:GMAIL_free", audits.get(2).getString("action"));
        assertEquals(PCActionTypes.GMAIL_BACKUP_POLICY_BLOCK.getActionTypeValue(), audits.get(2).getInteger("actionType"));
    }

    @Test
    void agentPolicyForUserAndDevice() {
        BackupPolicyElement laptops = backup("Laptops", "C:\\Users");
        laptops.setExcludedFolderpaths(List.of("C:\\Users\\Temp"));
        laptops.setSqlBackupFolders(List.of("D:\\Sql"));
        // The crawl limit is stored as a number but comes back on the agent element as the string
        // "800".
        laptops.setCrawlLimit(800);
        backupService.saveBackupPolicy(CLOUD_ID, CLOUD, laptops, "admin");
        storeUser("alice", "policyName", "Laptops");
        // alice's own folders on dev-1. The inclusion is appended after the policy folders and the
        // exclusion after the policy exclusions.
        storeUserFolder("D:\\Extra", "INCLUSION");
        storeUserFolder("D:\\Extra\\Cache", "EXCLUSION");
        // The cloud record in the main database is replaced with one listing the SQL Backup
        // Enabled detail, the setting under which the SQL folders below are expected.
        cloudDatabases.main().remove(query(where("cloudId").is(CLOUD_ID)), "cloud");
        cloudDatabases.main().insert(new Document("cloudId", CLOUD_ID).append("cloudName", CLOUD)
                .append("cloudCustomisableDetails", List.of(new Document("name", "SQL Backup Enabled"))), "cloud");

        BluSyncGroupBackupPolicyElement element = backupService.getBluSyncGroupPolicyElement(CLOUD_ID, CLOUD, "alice",
                "dev-1", cloudDao.getCloudById(CLOUD_ID));
        assertEquals("Laptops", element.getPolicygroupName());
        assertEquals("800", element.getCrawlLimit());
        assertEquals(List.of("C:\\Users", "D:\\Extra"), paths(element.getBackupFolderPaths()));
        assertEquals(List.of("C:\\Users\\Temp", "D:\\Extra\\Cache"), paths(element.getExcludedFolderPaths()));
        assertEquals(List.of("D:\\Sql"), paths(element.getSqlBackupFolderPaths()));
        // Of the two gateways only pg1 is mapped, so the agent element lists just pg1.
        assertEquals(List.of("pg1"), element.getBSPrivacyGatewayMappingElement().getBsPrivacyGatewayElementsList()
                .stream().map(BSPrivacyGatewayElement::getName).collect(Collectors.toList()));
        // The seeded nightly schedule has days 1 and 3, so index 1 holds day 3.
        assertEquals(3, element.getScheduleElements().get(0).getDayArray().get(1).getDay());
        assertEquals("docs", element.getInclusionFilterElement().getFilterName());
        // Comes from logUnaccessedFiles in the seeded cloud properties.
        assertTrue(element.isLogUnaccessedFiles());

        assertEquals("Laptops", backupService.getUserPolicyMapping(CLOUD_ID, "alice").getBackupPolicy().getPolicyName());
        // bob has no user record, so there is no mapping.
        assertNull(backupService.getUserPolicyMapping(CLOUD_ID, "bob"));
    }

    @Test
    void changedRulesReachThePoliciesUsingThem() {
        // Its own cloud and database, dropped, so the rules start at the values saved next.
        int cloudId = 6102;
        MongoTemplate db = cloudDatabases.forCloud(cloudId);
        db.getDb().drop();
        // Initial rules: nightly at 22:00 UTC, lunch from 08:00, slow at 100, docs for docx. They
        // use the names the helpers give.
        db.save(schedule("22:00", "UTC"));
        db.save(window("08:00"));
        db.save(rule(100));
        db.save(filter("docx"));
        backupService.saveBackupPolicy(cloudId, CLOUD, backup("Laptops", "/docs"), "admin");
        // The sync and office policies embed copies of the stored rules, so each copy must be
        // updated when a rule changes.
        SyncPolicy team = new SyncPolicy();
        team.setNetworkThrottlings(db.findAll(NetworkThrottling.class));
        team.setInclusionFilter(db.findAll(InclusionFilter.class));
        db.save(team);
        OfficeBackupPolicy odb = new OfficeBackupPolicy();
        odb.setSchedules(db.findAll(Schedule.class));
        odb.setSearchInclusionFilter(db.findAll(InclusionFilter.class));
        db.save(odb);
        // The user mapping, empty cloud properties and a cloud record with no customisable details
        // are enough to build alice's agent element.
        db.insert(new Document("userName", "alice").append("policyName", "Laptops"), db.getCollectionName(User.class));
        db.insert(new Document("cloudId", cloudId), db.getCollectionName(CloudProperties.class));
        cloudDatabases.main().insert(new Document("cloudId", cloudId).append("cloudCustomisableDetails", List.of()),
                "cloud");

        // Each rule is saved again under the same name with new values, replacing the stored one.
        scheduleService.saveSchedule(cloudId, CLOUD, schedule("23:30", "Asia/Kolkata"), "admin", CLOUD);
        scheduleService.saveNoBKPSchedule(cloudId, CLOUD, window("09:00"), "admin");
        networkThrottlingService.saveNetworkThrottling(cloudId, CLOUD, rule(50), "admin");
        inclusionFilterService.editInclusionFilter(cloudId, CLOUD, filter("pdf"), "admin");

        // The new values are expected in the agent element, the stored backup policy, and the
        // embedded copies in the sync and office policies.
        BluSyncGroupBackupPolicyElement element = backupService.getBluSyncGroupPolicyElement(cloudId, CLOUD, "alice",
                "dev-1", cloudDao.getCloudById(cloudId));
        BluSyncScheduleElement agentSchedule = element.getScheduleElements().get(0);
        assertEquals("23:30 Asia/Kolkata", agentSchedule.getTime() + " " + agentSchedule.getTimeZone());
        assertEquals("09:00", element.getNoBkpScheduleElements().get(0).getFromTime());
        assertEquals(50, element.getNetworkThrottlingElements().get(0).getUploadSpeed());
        assertEquals("pdf", element.getInclusionFilterElement().getFilters());
        assertEquals("23:30", backupPolicyDao.getBackupPolicy(cloudId, CLOUD, "Laptops").getSchedules().get(0).getTime());
        team = db.findAll(SyncPolicy.class).get(0);
        assertEquals(50, team.getNetworkThrottlings().get(0).getUploadSpeed());
        assertEquals("pdf", team.getInclusionFilter().get(0).getExtensionName());
        odb = db.findAll(OfficeBackupPolicy.class).get(0);
        assertEquals("23:30", odb.getSchedules().get(0).getTime());
        assertEquals("pdf", odb.getSearchInclusionFilter().get(0).getExtensionName());
        // Both rules are still used by policies, so deleting them returns false.
        assertFalse(scheduleService.deleteSchedule(cloudId, CLOUD, "nightly", "admin"));
        assertFalse(scheduleService.deleteNoBkpSchedule(cloudId, CLOUD, "lunch", "admin"));
    }

    /**
     * Always named nightly with day 1, so saving it replaces the seeded schedule of that name.
     */
    private static Schedule schedule(String time, String timeZone) {
        Schedule schedule = new Schedule();
        schedule.setScheduleName("nightly");
        schedule.setTime(time);
        schedule.setTimeZone(timeZone);
        schedule.setDayArray(List.of(1));
        return schedule;
    }

    /**
     * Always named lunch with day 2, matching the seeded window so a save replaces it.
     */
    private static NoBkpSchedule window(String fromTime) {
        NoBkpSchedule window = new NoBkpSchedule();
        window.setScheduleName("lunch");
        window.setFromTime(fromTime);
        window.setDayArray(List.of(2));
        return window;
    }

    /**
     * Always named slow, so only the upload speed differs between saves.
     */
    private static NetworkThrottling rule(int uploadSpeed) {
        NetworkThrottling rule = new NetworkThrottling();
        rule.setNetworkThrottlingName("slow");
        rule.setUploadSpeed(uploadSpeed);
        return rule;
    }

    /**
     * Always named docs. The extension string is what the agent element reports as its filters.
     */
    private static InclusionFilter filter(String extensions) {
        InclusionFilter filter = new InclusionFilter();
        filter.setFilterName("docs");
        filter.setExtensionName(extensions);
        return filter;
    }

    /**
     * Cloud 6403 stores no cloud properties and no customisable details. Each of the two users
     * must still get their own policy, with logUnaccessedFiles false.
     */
    @Test
    void agentPolicyOfACloudStoringNoSettingsOrFeatures() {
        int cloudId = 6403;
        MongoTemplate own = cloudDatabases.forCloud(cloudId);
        own.getDb().drop();
        storeCloud(cloudId, "t6403");
        Map<String, String> policyByUser = Map.of("alice", "Laptops", "bob", "Desktops");
        policyByUser.forEach((user, policy) -> {
            backupService.saveBackupPolicy(cloudId, "t6403", backup(policy, "C:\\" + policy), "admin");
            own.insert(new Document("userName", user).append("policyName", policy), own.getCollectionName(User.class));
        });

        policyByUser.forEach((user, policy) -> {
            BluSyncGroupBackupPolicyElement element = backupService.getBluSyncGroupPolicyElement(cloudId, "t6403", user,
                    "dev-1", cloudDao.getCloudById(cloudId));
            assertEquals(policy, element.getPolicygroupName());
            assertFalse(element.isLogUnaccessedFiles());
        });
    }

    /**
     * Asserts the policy counts as mapped, then returns the status code the check wrote.
     */
    private int mappedStatus(String policyName, String policyType) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertTrue(backupService.checkPolicyMappedToUsers(CLOUD_ID, policyName, policyType, response));
        return response.getStatus();
    }

    /**
     * Database of CLOUD_ID, which setUp drops and reseeds.
     */
    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    /**
     * Audit entries as raw documents, read in the order tests index them.
     */
    private List<Document> audits() {
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    /**
     * A raw document is returned so fields that were never written read as null instead of a
     * default.
     */
    private Document stored(Class<?> type, String policyName) {
        return template().findOne(query(where("policyName").is(policyName)), Document.class,
                template().getCollectionName(type));
    }

    /**
     * Raw insert of an active policy of the given type, bypassing the service's save and its audit
     * entry.
     */
    private void storePolicy(Class<?> type, String policyName, String policyType) {
        template().insert(new Document("policyName", policyName).append("policyType", policyType).append("active", true),
                template().getCollectionName(type));
    }

    private void storeGateway(String name, String productType) {
        PrivacyGateway gateway = new PrivacyGateway();
        gateway.setGatewayName(name);
        gateway.setProductType(productType);
        template().save(gateway);
    }

    private void storeUserFolder(String path, String folderType) {
        UserDefinedFolders folder = new UserDefinedFolders();
        folder.setFolderPath(path);
        folder.setDeviceUUID("dev-1");
        folder.setUserName("alice");
        folder.setFolderType(folderType);
        template().save(folder);
    }

    /**
     * fields alternates field name and value. For example, ("alice", "policyName", "Laptops")
     * stores userName alice with policyName Laptops. An odd count of fields throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private void storeUser(String userName, Object... fields) {
        Document user = new Document("userName", userName);
        for (int i = 0; i < fields.length; i += 2) {
            user.append((String) fields[i], fields[i + 1]);
        }
        template().insert(user, template().getCollectionName(User.class));
    }

    private static List<String> names(List<BackupPolicyElement> elements) {
        return elements.stream().map(BackupPolicyElement::getPolicygroupName).collect(Collectors.toList());
    }

    private static List<String> paths(List<BackupFolderElement> folders) {
        return folders.stream().map(BackupFolderElement::getFolderPath).collect(Collectors.toList());
    }

    /**
     * Builds a policy that names the seeded rules plus unknown and missing, which have no record,
     * so loads can show only stored names are kept. The folders go into a new ArrayList, and
     * maxVersions starts at 3, which the edit test changes to 9.
     */
    private static BackupPolicyElement backup(String name, String... folders) {
        BackupPolicyElement element = new BackupPolicyElement();
        element.setPolicygroupName(name);
        element.setBackupFolderPaths(new ArrayList<>(List.of(folders)));
        element.setScheduleNames(List.of("nightly", "unknown"));
        element.setNoBkpScheduleNames(List.of("lunch"));
        element.setNetworkThrottlingNames(List.of("slow"));
        element.setFilterInclusionName(List.of("docs", "missing"));
        element.setFilterType("inclusion");
        element.setCalloutScripts(List.of());
        element.setEndpointUiPreferences(List.of());
        element.setEndpointDisabledUiPreferences(List.of());
        element.setShareDomainIncExclusions(List.of());
        PrivacyGatewayMappingElement gateways = new PrivacyGatewayMappingElement();
        gateways.setPrivacyGatewayNames(List.of("pg1"));
        element.setPrivacyGatewayMappingElement(gateways);
        element.setNwFromClientToPGMB(10);
        element.setMaxVersions(3);
        return element;
    }
}
