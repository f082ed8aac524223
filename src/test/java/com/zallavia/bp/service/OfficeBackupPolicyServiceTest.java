/*
 * Tests OfficeBackupPolicyService for policies of types ODB and Exchange and for Gmail and Google
 * Drive policies, against the database of cloud 1001. Before each test the database is dropped and
 * seeded with one schedule "nightly" at 02:00, one inclusion filter "docs" and one privacy gateway
 * "pg1". Policy elements name these records alongside names that have no record. A local
 * HttpServer on a free loopback port records every request body in received, so once storeGateway
 * writes its URL into ApiGateWayProperties the schedule pushes can be checked. Assertions read
 * policies back through the service, and read audit, user, device and overview documents straight
 * from the template.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.GmailBackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

class OfficeBackupPolicyServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 1001;
    private static final String CLOUD = "acme";
    private static final String ODB = "ODB";
    private static final String EXCHANGE = "Exchange";
    private static final String GMAIL = "Gmail";
    /**
     * Shared Jackson mapper, used only to parse the JSON bodies the local server receives.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private OfficeBackupPolicyService officeService;

    /**
     * Written from the server's dispatcher thread and read from the test thread, hence a
     * copy-on-write list; JUnit creates a new test instance per method, so it starts empty each
     * time.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer gateway;

    @BeforeEach
    void setUp() throws Exception {
        // The drop must come first so the seeded schedule, filter and gateway land in an empty
        // database, leaving exactly one of each.
        template().getDb().drop();
        Schedule nightly = new Schedule();
        nightly.setScheduleName("nightly");
        // The last test expects this 02:00 time inside the schedules sent to the gateway.
        nightly.setTime("02:00");
        template().save(nightly);
        InclusionFilter docs = new InclusionFilter();
        docs.setFilterName("docs");
        docs.setExtensionName("docx");
        template().save(docs);
        PrivacyGateway pg = new PrivacyGateway();
        pg.setGatewayName("pg1");
        template().save(pg);
        // Port 0 lets the OS choose a free port, which storeGateway later reads from getAddress; a
        // backlog of 0 means the system default.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // The body is recorded before the 200 reply is sent, so a caller that waits for the
            // reply finds the body already in received.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
    }

    @AfterEach
    void stopGateway() {
        // Stopping with no delay releases the port; setUp creates a new server for each test.
        gateway.stop(0);
    }

    @Test
    void createdPoliciesAreLoadedByNameAndType() {
        // Each save writes one audit record with the given user name, which gives the three audits
        // checked below.
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_sales", ODB, "/Documents"), "admin");
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_hr", ODB, "/HR"), "admin");
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("EX_mail", EXCHANGE, "Inbox"), "admin");

        OfficeBackupPolicyElement sales = officeService.getBackupPolicy(CLOUD_ID, CLOUD, "ODB_sales", ODB);
        assertEquals(List.of("/Documents"), sales.getBackupFolderPaths());
        assertEquals(List.of("nightly"), sales.getScheduleNames());
        assertEquals(List.of("docs"), sales.getFilterInclusionName());
        // The element named schedules nightly and unknown, filters docs and missing, and gateways
        // pg1 and pg-unknown; only names with a stored record come back, so each list holds just
        // the seeded one.
        assertEquals(List.of("pg1"), sales.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());
        assertEquals(Map.of("subject", "invoice"), sales.getOutlookFilters());
        assertTrue(sales.isCanAdminRestore());
        // The lookup is expected to find the Exchange policy under "EXCHANGE" too, while an ODB
        // policy is not found under the Exchange type.
        assertNotNull(officeService.getBackupPolicy(CLOUD_ID, CLOUD, "EX_mail", "EXCHANGE"));
        assertNull(officeService.getBackupPolicy(CLOUD_ID, CLOUD, "ODB_sales", EXCHANGE));
        // An unknown name yields null rather than an exception.
        assertNull(officeService.getBackupPolicy(CLOUD_ID, CLOUD, "ODB_unknown", ODB));

        List<Document> audits = audits();
        assertEquals(3, audits.size());
        // Audits come back in insertion order, so index 0 is the first save; actionOnObject joins
        // type and name as "ODB policy name: ODB_sales".
        assertEquals("created", audits.get(0).getString("action"));
        assertEquals("ODB policy name: ODB_sales", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
        assertEquals(PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue(), audits.get(0).getInteger("actionType"));
    }

    @Test
    void editReplacesTheStoredPolicyAndAuditsTheChangedFields() {
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("EX_mail", EXCHANGE, "Inbox"), "admin");
        // The id of the only stored policy, kept to show the edit updates that same document.
        ObjectId id = template().findOne(new Query(), OfficeBackupPolicy.class).getId();
        OfficeBackupPolicyElement edit = office("EX_mail", EXCHANGE, "Inbox", "Sent");
        edit.setCanAdminRestore(false);

        // A save under an existing name and type counts as an edit: one policy remains and it
        // keeps its id.
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, edit, "editor");

        List<OfficeBackupPolicy> stored = template().findAll(OfficeBackupPolicy.class);
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        OfficeBackupPolicyElement loaded = officeService.getBackupPolicy(CLOUD_ID, CLOUD, "EX_mail", EXCHANGE);
        assertEquals(List.of("Inbox", "Sent"), loaded.getBackupFolderPaths());
        assertFalse(loaded.isCanAdminRestore());
        Document audit = audits().get(1);
        String action = audit.getString("action");
        // The audit text starts with this literal prefix, including its leading space and double
        // space, then names the changed fields: backupFolderPaths (one folder added) and
        // canAdminRestore (true to false). The text is passed as the failure message.
        assertTrue(action.startsWith(" modified  Microsoft Exchange policy EX_mail.The changed fields are "), action);
        assertTrue(action.contains("backupFolderPaths") && action.contains("canAdminRestore"), action);
        assertEquals("editor", audit.getString("actionByUserName"));
        assertEquals(PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue(), audit.getInteger("actionType"));
    }

    @Test
    void listsNamesPagesAndCountsByType() {
        // The pagination results below match a page size of one record, the reportDisplayRecords
        // value stored here.
        storeCloudProperties(false);
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_sales", ODB, "/Documents"), "admin");
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_hr", ODB, "/HR"), "admin");
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("EX_mail", EXCHANGE, "Inbox"), "admin");
        storeUser("alice", "oneDrivePolicyName", "ODB_sales");
        storeUser("bob", "oneDrivePolicyName", "ODB_sales");

        // Policies of one type come back sorted by name, ODB_hr before ODB_sales, although they
        // were saved the other way round; the mapped user count is a string counting users whose
        // oneDrivePolicyName matches (0 for hr, 2 for sales).
        List<OfficeBackupPolicyElement> odb = officeService.loadAllOfficePoliciesBasedOnType(CLOUD_ID, ODB);
        assertEquals(List.of("ODB_hr", "ODB_sales"), groupNames(odb));
        assertEquals(List.of("0", "2"), odb.stream().map(OfficeBackupPolicyElement::getMappedUserCount)
                .collect(Collectors.toList()));
        assertEquals(List.of("ODB_hr", "ODB_sales"), officeService.getAllOfficePolicyNames(CLOUD_ID, ODB));
        // This list covers every type, sorted by name: EX_mail, ODB_hr, ODB_sales.
        assertEquals(List.of("EX_mail", "ODB_hr", "ODB_sales"), officeService.getAllBackupPolicyNames(CLOUD_ID, CLOUD));

        // Page index 1 at one record per page over the sorted [ODB_hr, ODB_sales] gives ODB_sales.
        assertEquals(List.of("ODB_sales"),
                groupNames(officeService.getAllOfficePoliciesWithPagination(CLOUD_ID, 1, ODB)));
        // The name filter keeps only stored policies of the given type; ODB_unknown matches
        // nothing, so page 0 holds EX_mail.
        assertEquals(List.of("EX_mail"), groupNames(officeService.getAllOfficePoliciesWithPagination(CLOUD_ID,
                List.of("EX_mail", "ODB_unknown"), 0, EXCHANGE)));
        assertEquals(2, officeService.getOfficeBkpPoliciesCount(CLOUD_ID, ODB));
        // With a name list, only ODB policies in it count: ODB_hr counts and EX_mail does not,
        // giving 1. An empty list counts all ODB policies, giving 2.
        assertEquals(1, officeService.getOfficeBkpPoliciesCount(CLOUD_ID, List.of("ODB_hr", "EX_mail"), ODB));
        assertEquals(2, officeService.getOfficeBkpPoliciesCount(CLOUD_ID, List.of(), ODB));
    }

    @Test
    void userMappingViewsAndDevicePolicy() {
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_sales", ODB, "/Documents"), "admin");
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_hr", ODB, "/HR"), "admin");
        // alice and carol have onedriveBkpEnabled; bob lacks it, hr-site is marked as a site, and
        // "nobody" has no document, so only alice and carol are expected in the mapping.
        storeUser("alice", "oneDrivePolicyName", "ODB_sales", "onedriveBkpEnabled", true);
        storeUser("carol", "oneDrivePolicyName", "ODB_hr", "onedriveBkpEnabled", true);
        storeUser("bob", "oneDrivePolicyName", "ODB_hr");
        storeUser("hr-site", "site", true, "onedriveBkpEnabled", true);
        // delegate is a read-only admin limited through odbPoliciesAdmin to ODB_hr and EX_mail,
        // and only ODB_hr is an ODB policy.
        storeUser("delegate", "readOnlyAdmin", true, "odbPoliciesAdmin", List.of("ODB_hr", "EX_mail"));
        List<String> names = List.of("alice", "bob", "carol", "hr-site", "nobody");
        User admin = new User();
        admin.setAdmin(true);
        // userDao is inherited from AbstractContextTest and reads back the delegate document
        // inserted above.
        User delegate = userDao.getUserByName(CLOUD_ID, "delegate");

        EditUserBackupPolicyMappingElement all = officeService.getBackupPolicyElements(CLOUD_ID, names, admin, ODB);
        assertEquals(List.of("alice", "carol"), userNames(all));
        // userNames sorts, so the order of mapping elements is not checked, but existing policies
        // are expected in save order: ODB_sales, then ODB_hr.
        assertEquals(List.of("ODB_sales", "ODB_hr"), all.getExistingPolicies());
        EditUserBackupPolicyMappingElement managed = officeService.getBackupPolicyElements(CLOUD_ID, names, delegate,
                ODB);
        // For the delegate, both users and existing policies narrow to ODB_hr, leaving carol
        // alone.
        assertEquals(List.of("carol"), userNames(managed));
        assertEquals(List.of("ODB_hr"), managed.getExistingPolicies());

        // storeDevice ties every device to alice, whose oneDrivePolicyName is ODB_sales, so the
        // device's policy carries /Documents; an unknown UUID yields null.
        storeDevice("dev-1", Device.TYPE.ONEDRIVE.getProduct());
        assertEquals(List.of("/Documents"),
                officeService.getOfficeBackupPolicyForDeviceUUID(CLOUD_ID, "dev-1").getBackupFolderPaths());
        assertNull(officeService.getOfficeBackupPolicyForDeviceUUID(CLOUD_ID, "dev-unknown"));
    }

    @Test
    void gmailPoliciesAreCreatedListedAndMapped() {
        // GMAIL_b is saved before GMAIL_a, so the checks can tell name-sorted lists from
        // save-ordered ones; the Google Drive policy has another type and stays out of the Gmail
        // name list and count.
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GMAIL_b", GMAIL, "INBOX"), "admin");
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GMAIL_a", GMAIL, "INBOX", "Sent"), "admin");
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GOOGLE_DRIVE_x", "Google Drive", "/"), "admin");
        storeUser("alice", "gmailPolicyName", "GMAIL_a", "gmailBkpEnabled", true);
        storeUser("bob", "gmailPolicyName", "GMAIL_b");

        GmailBackupPolicyElement a = officeService.getGmailBackupPolicy(CLOUD_ID, CLOUD, "GMAIL_a", GMAIL);
        assertEquals(List.of("INBOX", "Sent"), a.getBackupFolderPaths());
        assertEquals(List.of("nightly"), a.getScheduleNames());
        assertEquals(Map.of("from", "boss"), a.getFilters());
        assertNull(officeService.getGmailBackupPolicy(CLOUD_ID, CLOUD, "GMAIL_unknown", GMAIL));
        assertEquals(List.of("GMAIL_a", "GMAIL_b"), officeService.getAllGmailPolicyNames(CLOUD_ID, GMAIL));
        assertEquals(2, officeService.getGmailBkpPoliciesCount(CLOUD_ID, GMAIL));
        List<GmailBackupPolicyElement> page = officeService.getAllGmailPoliciesWithPagination(CLOUD_ID, 0, GMAIL);
        assertEquals(List.of("GMAIL_a", "GMAIL_b"), page.stream().map(GmailBackupPolicyElement::getPolicygroupName)
                .collect(Collectors.toList()));
        // Only alice's document names GMAIL_a, so the first page entry reports "1".
        assertEquals("1", page.get(0).getMappedUserCount());
        // The first audit comes from the first save, GMAIL_b, with the "Gmail policy name:"
        // prefix.
        assertEquals("Gmail policy name: GMAIL_b", audits().get(0).getString("actionOnObject"));

        User admin = new User();
        admin.setAdmin(true);
        EditUserBackupPolicyMappingElement mapping = officeService.getGmailBackupPolicyElements(CLOUD_ID,
                List.of("alice", "bob"), admin, GMAIL);
        // bob references GMAIL_b but lacks gmailBkpEnabled, so he is left out.
        assertEquals(List.of("alice"), userNames(mapping));
        assertEquals("GMAIL_a", mapping.getUserBackupPolicyMappingElements().get(0).getGmailPolicyName());
        // Existing policies follow save order, GMAIL_b before GMAIL_a, unlike the sorted name list
        // above.
        assertEquals(List.of("GMAIL_b", "GMAIL_a"), mapping.getExistingPolicies());
    }

    @Test
    void gmailEditResetsDeviceOverviewsOnlyWhenFoldersChange() {
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GMAIL_a", GMAIL, "INBOX"), "admin");
        storeUser("alice", "gmailPolicyName", "GMAIL_a");
        storeDevice("mail-1", GMAIL);
        // An overview document keyed by deviceUUID; its firstBkpStartTime of 5 shows whether an
        // edit reset it.
        template().insert(new Document("deviceUUID", "mail-1").append("firstBkpStartTime", 5L), overviews());

        // The folders are unchanged while canAdminRestore and the excluded folders differ; this
        // edit is expected to leave firstBkpStartTime at 5.
        GmailBackupPolicyElement sameFolders = gmail("GMAIL_a", GMAIL, "INBOX");
        sameFolders.setCanAdminRestore(false);
        sameFolders.setExcludedFolderpaths(null);
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, sameFolders, "admin");
        // An empty Query reads the single overview document.
        assertEquals(5L, template().findOne(new Query(), Document.class, overviews()).get("firstBkpStartTime"));

        // Adding "Sent" changes the backup folders, after which firstBkpStartTime is expected to
        // be absent or null.
        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GMAIL_a", GMAIL, "INBOX", "Sent"), "admin");
        assertNull(template().findOne(new Query(), Document.class, overviews()).get("firstBkpStartTime"));
        assertEquals(List.of("INBOX", "Sent"),
                officeService.getGmailBackupPolicy(CLOUD_ID, CLOUD, "GMAIL_a", GMAIL).getBackupFolderPaths());
        List<Document> audits = audits();
        // Three audits: the create and both edits; the third names backupFolderPaths among the
        // changed fields.
        assertEquals(3, audits.size());
        assertTrue(audits.get(2).getString("action").startsWith(" modified  Gmail policy GMAIL_a.The changed fields"));
        assertTrue(audits.get(2).getString("action").contains("backupFolderPaths"));
    }

    @Test
    void schedulesArePushedToTheGateway() throws Exception {
        // The gateway properties must point at the local server before any save.
        storeGateway();
        officeService.saveBackupPolicy(CLOUD_ID, CLOUD, office("ODB_sales", ODB, "/Documents"), "admin");
        // An office policy save sends nothing, while the Gmail save below sends one request naming
        // its policy.
        assertTrue(received.isEmpty());

        officeService.saveGmailBackupPolicy(CLOUD_ID, CLOUD, gmail("GMAIL_a", GMAIL, "INBOX"), "admin");
        assertEquals(1, received.size());
        assertEquals("GMAIL_a", MAPPER.readTree(received.get(0)).get("policyName").asText());

        // multiTenancy true is stored before updateScheduler, whose request carries the ODB policy
        // name, cloudName, policySave true and the nightly time.
        storeCloudProperties(true);
        officeService.updateScheduler(CLOUD_ID, ODB, CLOUD);
        assertEquals(2, received.size());
        JsonNode body = MAPPER.readTree(received.get(1));
        assertEquals("ODB_sales", body.get("policyName").asText());
        assertEquals(CLOUD, body.get("cloudName").asText());
        assertTrue(body.get("policySave").asBoolean());
        assertEquals("02:00", body.get("schedules").get(0).get("time").asText());
    }

    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        // Audits are read as raw Documents from the AuditHistory collection, in stored order.
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    private String overviews() {
        return template().getCollectionName(DeviceBackupOverView.class);
    }

    /**
     * fields alternates names and values; an odd count fails at fields[i + 1] with
     * ArrayIndexOutOfBoundsException, and a non-String name fails the cast.
     */
    private void storeUser(String userName, Object... fields) {
        Document user = new Document("userName", userName);
        for (int i = 0; i < fields.length; i += 2) {
            user.append((String) fields[i], fields[i + 1]);
        }
        template().insert(user, template().getCollectionName(User.class));
    }

    private void storeDevice(String deviceUUID, String osType) {
        // Every device belongs to alice, and osType carries the product: the ONEDRIVE product
        // value or "Gmail".
        template().insert(new Document("deviceUUID", deviceUUID).append("userName", "alice").append("osType", osType),
                template().getCollectionName(Device.class));
    }

    private void storeCloudProperties(boolean multiTenancy) {
        String collection = template().getCollectionName(CloudProperties.class);
        // Any earlier properties document is removed first, so a second call in one test replaces
        // it and the cloud keeps a single one.
        template().remove(new Query(), collection);
        template().insert(new Document("cloudId", CLOUD_ID).append("reportDisplayRecords", 1)
                .append("multiTenancy", multiTenancy), collection);
    }

    private void storeGateway() {
        ApiGateWayProperties properties = new ApiGateWayProperties();
        // The URL uses the port the OS assigned in setUp and ends in "/" to match the server's
        // root context.
        properties.setGateWayUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
        properties.setClientId("client");
        properties.setClientSecret("secret");
        properties.setScope("scope");
        properties.setTenantId("tenant");
        // The handler accepts any request, so these credential values are never checked.
        template().save(properties);
    }

    private static List<String> groupNames(List<OfficeBackupPolicyElement> elements) {
        return elements.stream().map(OfficeBackupPolicyElement::getPolicygroupName).collect(Collectors.toList());
    }

    private static List<String> userNames(EditUserBackupPolicyMappingElement mapping) {
        // Sorted so the assertions do not depend on the order in which the service returns users.
        return mapping.getUserBackupPolicyMappingElements().stream().map(UserBackupPolicyMappingElement::getUserName)
                .sorted().collect(Collectors.toList());
    }

    private static PrivacyGatewayMappingElement gateways() {
        PrivacyGatewayMappingElement element = new PrivacyGatewayMappingElement();
        // One seeded gateway name and one without a record, so loading shows that unrecorded names
        // are dropped.
        element.setPrivacyGatewayNames(List.of("pg1", "pg-unknown"));
        return element;
    }

    private static OfficeBackupPolicyElement office(String name, String type, String... folders) {
        OfficeBackupPolicyElement element = new OfficeBackupPolicyElement();
        element.setPolicygroupName(name);
        element.setPolicyType(type);
        // Copied into an ArrayList so the element holds a mutable list, unlike List.of.
        element.setBackupFolderPaths(new ArrayList<>(List.of(folders)));
        // Each list pairs a seeded name with one that has no record.
        element.setScheduleNames(List.of("nightly", "unknown"));
        element.setFilterInclusionName(List.of("docs", "missing"));
        element.setPrivacyGatewayMappingElement(gateways());
        element.setEndpointUiPreferences(List.of());
        element.setOutlookFilters(Map.of("subject", "invoice"));
        element.setCanAdminRestore(true);
        return element;
    }

    private static GmailBackupPolicyElement gmail(String name, String type, String... folders) {
        GmailBackupPolicyElement element = new GmailBackupPolicyElement();
        element.setPolicygroupName(name);
        element.setPolicyType(type);
        element.setBackupFolderPaths(new ArrayList<>(List.of(folders)));
        element.setExcludedFolderpaths(new ArrayList<>());
        element.setScheduleNames(List.of("nightly"));
        element.setPrivacyGatewayMappingElement(gateways());
        element.setEndpointUiPreferences(List.of());
        element.setFilters(Map.of("from", "boss"));
        element.setCanAdminRestore(true);
        return element;
    }
}
