/*
 * Exercises ServerBackupPolicyService against one cloud's database, and uses ServerBackupPolicyDao
 * to read stored records directly. setUp empties that database before each test. It then stores
 * the schedule, filter, throttling and gateway that the server() builder names, plus a cloud
 * properties record. Tests save policies through the service, then check the policies, folder
 * records, name-mapped users and audit documents that result, reading audits back as raw
 * documents.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.ServerBackupPolicyElement;
import com.zallavia.pcbd.dao.ServerBackupPolicyDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

class ServerBackupPolicyServiceTest extends AbstractContextTest {

    /**
     * The cloud whose database every helper and every service call in this class uses.
     */
    private static final int CLOUD_ID = 1002;
    private static final String CLOUD = "acme";
    /**
     * Policy type passed to checkPolicyMappedToUsers and blockPolicy.
     */
    private static final String SERVER = "Server";

    @Autowired
    private ServerBackupPolicyService serverService;

    @Autowired
    private ServerBackupPolicyDao serverBackupPolicyDao;

    @BeforeEach
    void setUp() {
        // Dropping the whole database keeps one test's policies, users and audits out of the next;
        // the audit indexes the tests read depend on starting empty.
        template().getDb().drop();
        // Only these four referenced items exist, so of the names set by server(), "unknown" and
        // "missing" match nothing and loaded policies list only nightly and docs.
        Schedule nightly = new Schedule();
        nightly.setScheduleName("nightly");
        template().save(nightly);
        InclusionFilter docs = new InclusionFilter();
        docs.setFilterName("docs");
        template().save(docs);
        NetworkThrottling slow = new NetworkThrottling();
        slow.setNetworkThrottlingName("slow");
        template().save(slow);
        PrivacyGateway pg = new PrivacyGateway();
        pg.setGatewayName("pg1");
        template().save(pg);
        // A reportDisplayRecords of 2 is the page size the pagination test relies on, where three
        // policies give pages of two and one. "Default" is the name that makes the Default policy
        // get status 445 in the block test.
        template().insert(new Document("cloudId", CLOUD_ID).append("reportDisplayRecords", 2)
                .append("defaultServerBkpPolicyName", "Default"), template().getCollectionName(CloudProperties.class));
    }

    @Test
    void createdPoliciesAreLoadedByName() {
        // In Java source "C:\\\\Data" is C:\\Data and "C:\\Data" is C:\Data. The expected load of
        // only C:\Data and D:\Logs shows the doubled backslash reduced and the duplicate folder
        // kept once.
        ServerBackupPolicyElement servers = server("Servers", "C:\\\\Data", "C:\\Data", "D:\\Logs");
        // This reads C:\\scripts\ \scan.bat and is expected back as C:\scripts\scan.bat.
        servers.setPreScanCommand("C:\\\\scripts\\ \\scan.bat");
        // A pipe-separated callout entry, which saves; anEditThatFailsKeepsTheStoredFolders shows
        // that a bare script name makes the save throw.
        servers.setCalloutScripts(List.of("run.sh|PRE|a,b"));
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, servers, "admin");
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server("Db", "E:\\Sql"), "admin");

        ServerBackupPolicyElement loaded = serverService.getServerBackupPolicy(CLOUD_ID, "Servers");
        assertEquals(List.of("C:\\Data", "D:\\Logs"), loaded.getBackupFolderPaths());
        assertEquals("C:\\scripts\\scan.bat", loaded.getPreScanCommand());
        assertEquals(List.of("run.sh|PRE|a,b"), loaded.getCalloutScripts());
        assertEquals(List.of("nightly"), loaded.getScheduleNames());
        assertEquals(List.of("slow"), loaded.getNetworkThrottlingNames());
        assertEquals(List.of("docs"), loaded.getFilterInclusionName());
        assertEquals(List.of("pg1"), loaded.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());
        assertEquals(List.of("E:\\Sql"), serverService.getServerBackupPolicy(CLOUD_ID, "Db").getBackupFolderPaths());
        // An unknown policy name gives null rather than an exception.
        assertNull(serverService.getServerBackupPolicy(CLOUD_ID, "Unknown"));

        // Two saves write two audits in save order, so index 0 is the creation of Servers.
        List<Document> audits = audits();
        assertEquals(2, audits.size());
        assertEquals("created", audits.get(0).getString("action"));
        assertEquals("Servers", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
        assertEquals(PCActionTypes.SERVER_POLICY_CREATE.getActionTypeValue(), audits.get(0).getInteger("actionType"));
    }

    @Test
    void editKeepsTheRecordAuditsChangesAndRefreshesMappedUsers() {
        ServerBackupPolicyElement first = server("Servers", "/old");
        first.setActive(true);
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, first, "admin");
        // The id is kept to show that the edit updates this record instead of inserting a second
        // one.
        ObjectId id = stored("Servers").getId();
        // alice is mapped by policyName and should receive the policy's new timestamp; carol, on
        // another policy, is the control.
        storeUser("alice", "policyName", "Servers");
        storeUser("carol", "policyName", "Other");
        ServerBackupPolicyElement edit = server("Servers", "/new");
        // maxVersions and the folder list both differ from the first save, so both must appear
        // among the changed fields named in the audit.
        edit.setMaxVersions(9);
        // The loaded policy is still expected active after this, so an edit does not change the
        // active flag.
        edit.setActive(false);

        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, edit, "editor");

        assertEquals(1, template().findAll(ServerBackupPolicy.class).size());
        ServerBackupPolicy stored = stored("Servers");
        assertEquals(id, stored.getId());
        ServerBackupPolicyElement loaded = serverService.getServerBackupPolicy(CLOUD_ID, "Servers");
        assertEquals(9, loaded.getMaxVersions());
        assertEquals(List.of("/new"), loaded.getBackupFolderPaths());
        assertTrue(loaded.isActive());
        // The folder record for the old path is gone and one exists for the new path.
        assertNull(serverBackupPolicyDao.getBackupFolders(CLOUD_ID, "/old"));
        assertNotNull(serverBackupPolicyDao.getBackupFolders(CLOUD_ID, "/new"));
        // alice's policyModifiedTime equals the stored lastModifiedTimestamp, while carol, with no
        // such field stored, reads 0.
        assertEquals(stored.getLastModifiedTimestamp(), userDao.getUserByName(CLOUD_ID, "alice").getPolicyModifiedTime());
        assertEquals(0, userDao.getUserByName(CLOUD_ID, "carol").getPolicyModifiedTime());

        // Index 1 follows the creation audit; the message begins with a space.
        Document audit = audits().get(1);
        String action = audit.getString("action");
        assertTrue(action.startsWith(" modified server policy Servers. The changed fields are "), action);
        assertTrue(action.contains("maxVersions") && action.contains("backupFolderPaths"), action);
        assertEquals("editor", audit.getString("actionByUserName"));
        assertEquals(PCActionTypes.SERVER_POLICY_UPDATE.getActionTypeValue(), audit.getInteger("actionType"));
    }

    @Test
    void anEditThatFailsKeepsTheStoredFolders() {
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server("Servers", "/old"), "admin");
        ServerBackupPolicyElement edit = server("Servers", "/new");
        // A callout with no pipe-separated parts makes this save throw.
        edit.setCalloutScripts(List.of("run.sh"));

        assertThrows(RuntimeException.class,
                () -> serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, edit, "editor"));

        // The failed edit leaves the /old folder list in place.
        assertEquals(List.of("/old"), serverService.getServerBackupPolicy(CLOUD_ID, "Servers").getBackupFolderPaths());
    }

    @Test
    void listsPagesNamesAndCounts() {
        // Saved out of name order to show that the names come back sorted.
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server("b", "/b"), "admin");
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server("A", "/a"), "admin");
        serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server("c", "/c"), "admin");
        storeUser("alice", "policyName", "A");
        storeUser("bob", "policyName", "A");
        storeUser("carol", "policyName", "c");

        assertEquals(List.of("A", "b", "c"), serverService.getAllServerPolicyNames(CLOUD_ID));
        // With the page size of 2, page 0 holds A and b and page 1 holds c.
        List<ServerBackupPolicyElement> first = serverService.getAllServerBackupPoliciesByPagination(CLOUD_ID, 0);
        assertEquals(List.of("A", "b"), names(first));
        assertEquals(List.of("nightly"), first.get(0).getScheduleNames());
        assertEquals(List.of("docs"), first.get(0).getFilterInclusionName());
        assertEquals(List.of("c"), names(serverService.getAllServerBackupPoliciesByPagination(CLOUD_ID, 1)));
        // Names that match no policy, here zz, are skipped rather than reported.
        assertEquals(List.of("c"),
                names(serverService.getAllServerBackupPoliciesByPagination(CLOUD_ID, List.of("c", "zz"), 0)));
        // An empty name list counts every policy, while a list counts only the names that exist.
        assertEquals(3, serverService.loadAllServerBackupPoliciesCount(CLOUD_ID, List.of()));
        assertEquals(1, serverService.loadAllServerBackupPoliciesCount(CLOUD_ID, List.of("c", "zz")));
        // Counts users mapped to A, here alice and bob.
        assertEquals(2, serverService.loadAllServerBackupPoliciesMappingCount(CLOUD_ID, List.of("A")));
    }

    @Test
    void blockRefusesMappedManagedAndDefaultPolicies() {
        for (String name : List.of("Mapped", "Managed", "Default", "Free")) {
            serverService.saveServerBackupPolicy(CLOUD_ID, CLOUD, server(name, "/" + name), "admin");
        }
        storeUser("alice", "policyName", "Mapped");
        // wide and delegate are read-only admins whose serverBackupPoliciesAdmin lists name the
        // policies they manage.
        storeUser("wide", "readOnlyAdmin", true, "serverBackupPoliciesAdmin", List.of("Mapped", "Default"));
        storeUser("delegate", "readOnlyAdmin", true, "serverBackupPoliciesAdmin", List.of("Managed"));

        // Each refused case leaves its own status on the response: 333 for Mapped, which has a
        // mapped user; 444 for Managed, listed by a delegated admin; 445 for Default, the cloud's
        // default name. Mapped and Default are also in wide's list, yet these are the statuses
        // expected for them.
        assertEquals(333, mappedStatus("Mapped"));
        assertEquals(444, mappedStatus("Managed"));
        assertEquals(445, mappedStatus("Default"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Free has no mapped user, is in no admin list and is not the default, so the check
        // returns false.
        assertFalse(serverService.checkPolicyMappedToUsers(CLOUD_ID, "Free", SERVER, response));

        serverService.blockPolicy(CLOUD_ID, "Free", "admin", SERVER);

        ServerBackupPolicyElement blocked = serverService.getServerBackupPolicy(CLOUD_ID, "Free");
        assertTrue(blocked.isBlocked());
        // Blocking also makes the policy inactive, and other policies stay unblocked.
        assertFalse(blocked.isActive());
        assertFalse(serverService.getServerBackupPolicy(CLOUD_ID, "Mapped").isBlocked());
        // The four saves wrote audits 0 to 3, so the block audit is expected at index 4, with an
        // empty actionOnObject.
        Document audit = audits().get(4);
        assertEquals(" Blocked server backup policy Free", audit.getString("action"));
        assertEquals("", audit.getString("actionOnObject"));
        assertEquals(PCActionTypes.SERVER_BACKUP_POLICY_BLOCK.getActionTypeValue(), audit.getInteger("actionType"));
    }

    /**
     * Asserts that the check refuses the policy, then returns the HTTP status it set on a fresh
     * response.
     */
    private int mappedStatus(String policyName) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertTrue(serverService.checkPolicyMappedToUsers(CLOUD_ID, policyName, SERVER, response));
        return response.getStatus();
    }

    /**
     * Template for CLOUD_ID's database.
     */
    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private ServerBackupPolicy stored(String policyName) {
        return serverBackupPolicyDao.getServerBackupPolicy(CLOUD_ID, policyName);
    }

    /**
     * Reads the audits as raw documents in stored order, so tests can check fields by name.
     */
    private List<Document> audits() {
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    /**
     * fields alternate key and value, so their count must be even. Values go into the user
     * document as given, which lets tests store flags and lists.
     */
    private void storeUser(String userName, Object... fields) {
        Document user = new Document("userName", userName);
        for (int i = 0; i < fields.length; i += 2) {
            user.append((String) fields[i], fields[i + 1]);
        }
        template().insert(user, template().getCollectionName(User.class));
    }

    private static List<String> names(List<ServerBackupPolicyElement> elements) {
        return elements.stream().map(ServerBackupPolicyElement::getPolicygroupName).collect(Collectors.toList());
    }

    /**
     * Names one existing and one unknown schedule and filter, the throttling and gateway from
     * setUp, and empty lists for the other list fields. The folders are copied into a mutable
     * list.
     */
    private static ServerBackupPolicyElement server(String name, String... folders) {
        ServerBackupPolicyElement element = new ServerBackupPolicyElement();
        element.setPolicygroupName(name);
        element.setBackupFolderPaths(new ArrayList<>(List.of(folders)));
        element.setScheduleNames(List.of("nightly", "unknown"));
        element.setNetworkThrottlingNames(List.of("slow"));
        element.setFilterInclusionName(List.of("docs", "missing"));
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
