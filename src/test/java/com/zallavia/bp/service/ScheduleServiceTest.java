/*
 * Runs the schedule service against the Mongo database of cloud 2001 and a local HTTP server. The
 * database is dropped before each test. The server records the method, path and body of every
 * request and answers 200. Saving a schedule whose name exists edits it in place and bumps the
 * timestamp of each backup policy that uses it, along with the policyModifiedTime of that policy's
 * users. The save also writes an audit record. When API gateway properties are stored, it sends a
 * PUT for the affected policy to the scheduler path. On a multi-tenant cloud, office backup
 * policies are pushed as well. Deleting a schedule is refused while a backup or office policy uses
 * it, and deleting a no-backup window while a backup policy uses it. No-backup window edits
 * refresh policies but send no request.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.NoBkpScheduleElement;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The local server starts before every test, but only tests that call storeGateway tell the
 * service where it is.
 */
class ScheduleServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 2001;
    /**
     * Host name passed to every saveSchedule; the pushed body must echo it as hostName.
     */
    private static final String HOST = CloudConfigConstant.propertyValueDBZallaVia;
    /**
     * Parses the recorded request bodies as JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private ScheduleService scheduleService;

    @Autowired
    private SchedulesDao schedulesDao;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    /**
     * Each entry holds a method, a path and a body. The list is copy-on-write because the server's
     * dispatcher thread appends while the test thread reads.
     */
    private final List<String[]> received = new CopyOnWriteArrayList<>();
    /**
     * Started on a port the system picks; storeGateway writes that port into the stored URL.
     */
    private HttpServer gateway;

    @BeforeEach
    void setUp() throws Exception {
        // Dropping the database before each test leaves no schedules, policies, audits or gateway
        // settings from earlier tests.
        template().getDb().drop();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // The body is read in full as UTF-8 before responding, so tests can parse it as JSON
            // afterwards.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body });
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
    }

    @AfterEach
    void stopGateway() {
        gateway.stop(0);
    }

    @Test
    void schedulesAreSavedAndLoaded() {
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "02:30"), "admin", HOST);
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("weekly", "23:00"), "admin", HOST);

        ScheduleElement nightly = scheduleService.getSchedule(CLOUD_ID, "acme", "nightly");
        assertEquals("02:30", nightly.getTime());
        assertEquals("UTC", nightly.getTimeZone());
        // Days, zone and backup type come from schedule() and survive the round trip.
        assertEquals(List.of(1, 3), nightly.getDayArray());
        assertEquals("INCREMENTAL", nightly.getBackupType());
        assertEquals(2, scheduleService.getAllSchedules(CLOUD_ID, "acme").size());
        // Names with no schedule are skipped, so asking for weekly and unknown yields one element.
        List<ScheduleElement> named = scheduleService.getAllSchedules(CLOUD_ID, "acme", List.of("weekly", "unknown"));
        assertEquals(1, named.size());
        assertEquals("23:00", named.get(0).getTime());
        assertNull(scheduleService.getSchedule(CLOUD_ID, "acme", "unknown"));

        // One audit record per save, read in insertion order, so the first belongs to the nightly
        // create.
        List<Document> audits = audits();
        assertEquals(2, audits.size());
        assertEquals("created a new schedule", audits.get(0).getString("action"));
        assertEquals("nightly", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
        assertEquals(PCActionTypes.SCHEDULE_CREATE.getActionTypeValue(), audits.get(0).getInteger("actionType"));
    }

    @Test
    void editUpdatesInPlaceRefreshesPoliciesAndPushesToGateway() throws Exception {
        storeGateway();
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "02:30"), "admin", HOST);
        // The stored record is fetched so that the office policy below holds the very schedule, id
        // included, and so the id can be compared after the edit.
        Schedule stored = schedulesDao.getSchedule(CLOUD_ID, "acme", "nightly");
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy("office", List.of(stored), null));
        // other uses only an unrelated weekly schedule, so it must not be refreshed.
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy("other", List.of(schedule("weekly", "1")), null));
        storeUser("alice", "office");

        // The same name again, so this save is an edit, not a second schedule.
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "04:00"), "admin", HOST);

        // Still one record, carrying the original id.
        assertEquals(1, schedulesDao.getAllSchedules(CLOUD_ID, "acme").size());
        assertEquals(stored.getId(), schedulesDao.getSchedule(CLOUD_ID, "acme", "nightly").getId());
        assertEquals("04:00", scheduleService.getSchedule(CLOUD_ID, "acme", "nightly").getTime());
        BackupPolicy office = backupPolicyDao.getBackupPolicy(CLOUD_ID, "acme", "office");
        // Only office's timestamp moved: other stays at its default of 0, and alice, on office,
        // gets office's new value.
        assertTrue(office.getLastModifiedTimestamp() > 0);
        assertEquals(0, backupPolicyDao.getBackupPolicy(CLOUD_ID, "acme", "other").getLastModifiedTimestamp());
        assertEquals(office.getLastModifiedTimestamp(), userDao.getUserByName(CLOUD_ID, "alice").getPolicyModifiedTime());
        assertEquals("modified schedule", audits().get(1).getString("action"));
        assertEquals(PCActionTypes.SCHEDULE_UPDATE.getActionTypeValue(), audits().get(1).getInteger("actionType"));

        // Exactly one request: a PUT whose body names the cloud, the host, the office policy and
        // the edited schedule with its new time.
        assertEquals(1, received.size());
        assertEquals("PUT", received.get(0)[0]);
        assertEquals("/scheduler/schedules", received.get(0)[1]);
        JsonNode body = MAPPER.readTree(received.get(0)[2]);
        assertEquals(CLOUD_ID, body.get("cloudId").asInt());
        assertEquals("acme", body.get("cloudName").asText());
        assertEquals(HOST, body.get("hostName").asText());
        assertEquals("office", body.get("policyName").asText());
        assertEquals("nightly", body.get("schedules").get(0).get("scheduleName").asText());
        assertEquals("04:00", body.get("schedules").get(0).get("time").asText());
    }

    @Test
    void multiTenantCloudAlsoPushesOfficePolicies() throws Exception {
        storeGateway();
        // Setting multiTenancy to true in this cloud's properties brings office backup policies
        // into the push.
        template().insert(new Document("cloudId", CLOUD_ID).append("multiTenancy", true),
                template().getCollectionName(CloudProperties.class));
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "02:30"), "admin", HOST);
        OfficeBackupPolicy odb = new OfficeBackupPolicy();
        odb.setPolicyName("ODB_daily");
        // The office policy holds nightly twice, and no backup policy uses it; still only one
        // request goes out, and it names ODB_daily.
        odb.setSchedules(List.of(schedule("nightly", "02:30"), schedule("nightly", "02:30")));
        template().save(odb);

        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "05:00"), "admin", HOST);

        assertEquals(1, received.size());
        JsonNode body = MAPPER.readTree(received.get(0)[2]);
        assertEquals("ODB_daily", body.get("policyName").asText());
        assertEquals("05:00", body.get("schedules").get(0).get("time").asText());
    }

    @Test
    void missingGatewaySettingsDoNotUndoTheEdit() {
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "02:30"), "admin", HOST);
        // The policy holds a fresh copy with the same name and a different time, and it is still
        // refreshed below, so a schedule is recognised by its name.
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy("office", List.of(schedule("nightly", "1")), null));

        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "06:00"), "admin", HOST);

        // With no gateway settings stored nothing is pushed, yet the edit and the policy refresh
        // both stand.
        assertEquals("06:00", scheduleService.getSchedule(CLOUD_ID, "acme", "nightly").getTime());
        assertTrue(backupPolicyDao.getBackupPolicy(CLOUD_ID, "acme", "office").getLastModifiedTimestamp() > 0);
        assertTrue(received.isEmpty());
    }

    @Test
    void deleteIsRefusedWhilePoliciesUseTheSchedule() {
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("nightly", "02:30"), "admin", HOST);
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("weekly", "23:00"), "admin", HOST);
        scheduleService.saveSchedule(CLOUD_ID, "acme", schedule("spare", "12:00"), "admin", HOST);
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy("office", List.of(schedule("nightly", "1")), null));
        OfficeBackupPolicy exchange = new OfficeBackupPolicy();
        exchange.setPolicyName("EX_mail");
        exchange.setSchedules(List.of(schedule("weekly", "1")));
        // nightly is used by a backup policy and weekly by an office policy saved straight into
        // the template; spare is used by neither.
        template().save(exchange);

        assertFalse(scheduleService.deleteSchedule(CLOUD_ID, "acme", "nightly", "admin"));
        assertFalse(scheduleService.deleteSchedule(CLOUD_ID, "acme", "weekly", "admin"));
        assertFalse(scheduleService.deleteSchedule(CLOUD_ID, "acme", "unknown", "admin"));
        // Refused and unknown deletes return false and write no audit; the three records are the
        // creates.
        assertEquals(3, audits().size());

        assertTrue(scheduleService.deleteSchedule(CLOUD_ID, "acme", "spare", "admin"));
        assertNull(scheduleService.getSchedule(CLOUD_ID, "acme", "spare"));
        assertNotNull(scheduleService.getSchedule(CLOUD_ID, "acme", "nightly"));
        // The fourth audit is the successful delete, recorded with the delete action type.
        Document audit = audits().get(3);
        assertEquals("deleted schedule", audit.getString("action"));
        assertEquals("spare", audit.getString("actionOnObject"));
        assertEquals(PCActionTypes.SCHEDULE_DELETE.getActionTypeValue(), audit.getInteger("actionType"));
    }

    @Test
    void noBackupWindowsAreSavedEditedAndLoaded() {
        scheduleService.saveNoBKPSchedule(CLOUD_ID, "acme", window("lunch", "12:00", "13:00"), "admin");
        scheduleService.saveNoBKPSchedule(CLOUD_ID, "acme", window("night", "22:00", "06:00"), "admin");
        ObjectId lunchId = schedulesDao.getNobkpSchedule(CLOUD_ID, "acme", "lunch").getId();
        // office uses lunch by name, and alice is assigned to office.
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme",
                policy("office", List.of(), List.of(window("lunch", "12:00", "13:00"))));
        storeUser("alice", "office");

        // The same name again, so this save edits the lunch window and keeps its id.
        scheduleService.saveNoBKPSchedule(CLOUD_ID, "acme", window("lunch", "11:30", "13:30"), "admin");

        NoBkpScheduleElement lunch = scheduleService.getNoBkpSchedule(CLOUD_ID, "acme", "lunch");
        assertEquals("11:30", lunch.getFromTime());
        assertEquals("13:30", lunch.getToTime());
        assertEquals(lunchId, schedulesDao.getNobkpSchedule(CLOUD_ID, "acme", "lunch").getId());
        assertEquals(2, scheduleService.getAllNoBkpSchedules(CLOUD_ID, "acme").size());
        // As with schedules, unknown names are skipped.
        List<NoBkpScheduleElement> named = scheduleService.getAllNoBkpSchedules(CLOUD_ID, "acme",
                List.of("night", "unknown"));
        assertEquals(1, named.size());
        assertEquals("22:00", named.get(0).getFromTime());
        assertNull(scheduleService.getNoBkpSchedule(CLOUD_ID, "acme", "unknown"));
        // The window edit refreshed office and copied the new time to alice.
        long modified = backupPolicyDao.getBackupPolicy(CLOUD_ID, "acme", "office").getLastModifiedTimestamp();
        assertNotEquals(0, modified);
        assertEquals(modified, userDao.getUserByName(CLOUD_ID, "alice").getPolicyModifiedTime());
        // Audit order is two creates, then the edit.
        assertEquals("modified No Backup windows", audits().get(2).getString("action"));
        assertTrue(received.isEmpty());
    }

    @Test
    void noBackupWindowDeleteIsRefusedWhileAPolicyUsesIt() {
        scheduleService.saveNoBKPSchedule(CLOUD_ID, "acme", window("lunch", "12:00", "13:00"), "admin");
        scheduleService.saveNoBKPSchedule(CLOUD_ID, "acme", window("night", "22:00", "06:00"), "admin");
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme",
                policy("office", List.of(), List.of(window("lunch", "12:00", "13:00"))));

        assertFalse(scheduleService.deleteNoBkpSchedule(CLOUD_ID, "acme", "lunch", "admin"));
        // A name with no window returns false, just as a window in use does.
        assertFalse(scheduleService.deleteNoBkpSchedule(CLOUD_ID, "acme", "unknown", "admin"));
        assertTrue(scheduleService.deleteNoBkpSchedule(CLOUD_ID, "acme", "night", "admin"));

        assertNotNull(scheduleService.getNoBkpSchedule(CLOUD_ID, "acme", "lunch"));
        assertNull(scheduleService.getNoBkpSchedule(CLOUD_ID, "acme", "night"));
        // Two creates plus the one successful delete; the refused and unknown deletes add no
        // audit.
        assertEquals(3, audits().size());
        assertEquals("deleted No Backup windows", audits().get(2).getString("action"));
    }

    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        // Reads the audit collection as raw Documents, so field names are checked as stored.
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    private void storeGateway() {
        ApiGateWayProperties properties = new ApiGateWayProperties();
        // The URL ends in a slash, and the recorded path is /scheduler/schedules without a doubled
        // slash.
        properties.setGateWayUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
        properties.setClientId("client");
        properties.setClientSecret("secret");
        properties.setScope("scope");
        properties.setTenantId("tenant");
        template().save(properties);
    }

    private void storeUser(String userName, String policyName) {
        // Raw user document with only a name and a policy name, enough for the policyModifiedTime
        // checks.
        template().insert(new Document("userName", userName).append("policyName", policyName),
                template().getCollectionName(User.class));
    }

    private static Schedule schedule(String name, String time) {
        Schedule schedule = new Schedule();
        schedule.setScheduleName(name);
        schedule.setTime(time);
        // Zone, days 1 and 3, and INCREMENTAL are the same for every schedule; tests vary only the
        // name and time.
        schedule.setTimeZone("UTC");
        schedule.setDayArray(List.of(1, 3));
        schedule.setBackupType("INCREMENTAL");
        return schedule;
    }

    private static NoBkpSchedule window(String name, String from, String to) {
        NoBkpSchedule window = new NoBkpSchedule();
        window.setScheduleName(name);
        window.setFromTime(from);
        window.setToTime(to);
        window.setTimeZone("UTC");
        // Every window falls on day 2 in UTC; only the name and the from and to times vary.
        window.setDayArray(List.of(2));
        return window;
    }

    private static BackupPolicy policy(String name, List<Schedule> schedules, List<NoBkpSchedule> windows) {
        // No timestamp is set, so a policy starts at the default 0 that the refresh assertions
        // compare against.
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        policy.setSchedules(schedules);
        policy.setNoBkpSchedules(windows);
        return policy;
    }
}
