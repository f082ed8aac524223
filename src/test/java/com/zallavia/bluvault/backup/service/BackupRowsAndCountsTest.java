/*
 * Tests how the backup services turn one cloud's batch records into rows and counts, using the
 * in-memory database of the shared context. Before each test, the cloud's database is dropped and
 * reseeded with two users, four devices and five batches, so every test starts from the same
 * records. Each test then adds its own records and checks row values, sort order, filters and
 * counts through the services.
 */
package com.zallavia.bluvault.backup.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

import com.zallavia.AbstractContextTest;
import com.zallavia.bluvault.udc.service.AlertHistoryService;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bp.service.DeviceBackupJobService;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.report.service.ReportService;

/**
 * Batch rows (alerts, statistics, activity histories, attempts) and the overview counts. Users alice (P1) and
 * bob (P2); devices d1 (alice's machine), d2 (bob's server), d3 (alice's OneDrive account), d4 (bob's, blocked).
 */
class BackupRowsAndCountsTest extends AbstractContextTest {

    /**
     * The cloud whose per-cloud database storeRecords drops and refills before each test.
     */
    private static final int CLOUD_ID = 6201;

    /**
     * Base time in milliseconds; batch() starts each batch a whole number of days after it.
     */
    private static final long T = 1_740_000_000_000L;

    private static final long DAY = 86_400_000L;

    private static final long HOUR = 3_600_000L;

    /**
     * 1024 times 1024 bytes, so an upload of 3 * MB is expected to show as "3.00 MB" in the
     * overview.
     */
    private static final long MB = 1_048_576L;

    /**
     * A fixed id for d1's completed day-1 batch, so tests can look it up by its hex string.
     */
    private static final ObjectId B1 = new ObjectId();

    @Autowired
    private BackupService backupService;

    @Autowired
    private AlertHistoryService alertHistoryService;

    @Autowired
    private DeviceBackupJobService deviceBackupJobService;

    @Autowired
    private UserAndDeviceStatisticService statisticService;

    @Autowired
    private DeviceManagementService deviceManagementService;

    @Autowired
    private ReportService reportService;

    private MongoTemplate db;

    private Cloud cloud;

    @BeforeEach
    void storeRecords() {
        db = cloudDatabases.forCloud(CLOUD_ID);
        // Dropping the database removes whatever earlier tests added, such as sync batches,
        // attempts or the lowercase-status batch.
        db.getDb().drop();
        // The cloud object is only converted from a document, not stored; the tests use it just as
        // an argument to the services.
        cloud = db.getConverter().read(Cloud.class, new Document("cloudId", CLOUD_ID).append("cloudName", "rows"));
        store(User.class, "{userName:'alice', active:true, backupEnabled:true, policyName:'P1'}");
        store(User.class, "{userName:'bob', active:true, backupEnabled:true, policyName:'P2'}");
        store(Device.class, "{deviceUUID:'u1', deviceName:'d1', userName:'alice', osType:'Backup'}");
        store(Device.class, "{deviceUUID:'u2', deviceName:'d2', userName:'bob', osType:'Server'}");
        store(Device.class, "{deviceUUID:'u3', deviceName:'d3', userName:'alice', osType:'OneDrive'}");
        store(Device.class, "{deviceUUID:'u4', deviceName:'d4', userName:'bob', osType:'Backup', blocked:true}");
        // Seeded batches: d1 has a completed backup on day 1 (MB uploaded), a failed one on day 2
        // and a restore on day 5; d2 has a completed backup on day 3 (3 MB); d3 has a completed
        // OneDrive backup on day 4 (2 MB); d4 has none.
        store(BackupBatch.class, batch("u1", "Backup", "BACKUP", "COMPLETED", 1, MB).append("_id", B1));
        store(BackupBatch.class, batch("u1", "Backup", "BACKUP", "FAILED", 2, 0));
        store(BackupBatch.class, batch("u2", "Server", "BACKUP", "COMPLETED", 3, 3 * MB));
        store(BackupBatch.class, batch("u3", "OneDrive", "BACKUP", "COMPLETED", 4, 2 * MB));
        store(BackupBatch.class, batch("u1", "Backup", "RESTORE", "COMPLETED", 5, 0));
    }

    @Test
    void alertsAndStatisticsCarryTheBatchValuesAndLeaveSyncRunsOut() {
        // Two sync runs on d1, one failed and one completed, which every expected count below must
        // leave out.
        store(BackupBatch.class, batch("u1", "Backup", "SYNC", "FAILED", 6, 0));
        store(BackupBatch.class, batch("u1", "Backup", "SYNC", "COMPLETED", 7, 0));

        List<AlertHistoryElement> alerts = alertHistoryService.getAllAlertHistoryForJobType(CLOUD_ID, "", "alice",
                "d1", null, null);
        // Only the day-2 failed backup is expected, not the day-6 failed sync; its end time is its
        // start plus HOUR, T + 2 * DAY + HOUR.
        assertEquals(1, alerts.size());
        assertEquals("FAILED", alerts.get(0).getStatus());
        assertEquals(T + 2 * DAY + HOUR, alerts.get(0).getEndTime());
        List<StatisticsElement> statistics = backupService.getStatistics(CLOUD_ID, "", "alice", "d1");
        // d1's two backup batches; index 1 holds the day-1 batch B1, so the day-2 batch comes
        // first.
        assertEquals(2, statistics.size());
        assertEquals(B1.toHexString(), statistics.get(1).getBatchId());
        assertEquals(T + DAY, statistics.get(1).getStartTime());
        ReportQueryElement u1 = new ReportQueryElement();
        u1.setDeviceUUID("u1");
        // Only d1's two backups count, not the restore or the two syncs.
        assertEquals(2, reportService.getCountOfBackupHistoryWithoutTime(cloud, u1));
        // The completed backups on days 1, 3 and 4 (d1, d2, d3); the completed restore and sync
        // are not counted.
        assertEquals(3, deviceBackupJobService.getNoOfSuccessfulBackups(CLOUD_ID, ""));
    }

    @Test
    void activityRowsCarryTheBatchValues() {
        // Row 1 of page 0 for device u1 is expected to be B1, the day-1 completed backup.
        BackupActivityHistoryElement done = backupService.getAllBackupBatchForDeviceWthPagination(CLOUD_ID, "", "",
                "u1", 0).get(1);
        // The end time is one HOUR after the start, as batch() builds it.
        assertEquals(List.of("COMPLETED", B1.toHexString(), T + DAY, T + DAY + HOUR, "Backup"), List.of(
                done.getStatus(), done.getBatchId(), done.getStartTime(), done.getEndTime(), done.getProductType()));
        // The seeded values: 10 files, 2 * MB total and MB uploaded.
        assertEquals(List.of(10L, 2 * MB, MB),
                List.of(done.getNoOfFiles(), done.getTotalSize(), done.getUploadedSize()));

        ReportQueryElement alice = new ReportQueryElement();
        alice.setUserName("alice");
        // With the flag set, alice's only expected row is the day-2 failed batch, which started at
        // T + 2 * DAY.
        List<BackupActivityHistoryElement> incomplete = backupService.getAllBackupBatchWthPagination(cloud, "", 0,
                alice, true);
        assertEquals(1, incomplete.size());
        assertEquals(T + 2 * DAY, incomplete.get(0).getStartTime());

        // Two CP batches of different product types; querying "Backup" must return only the first,
        // with its four values unchanged.
        store(CPBackupBatch.class, "{productType:'Backup', status:'COMPLETED', batchStartTimestamp:5, cpConvSize:40,"
                + " totalSizeToUpload:100, cpConvFiles:2}");
        store(CPBackupBatch.class, "{productType:'OneDrive', status:'COMPLETED', cpConvSize:7}");
        List<BackupActivityHistoryElement> savings = backupService.getAllCPBackupBatchForDeviceWthPagination(CLOUD_ID,
                "Backup", 0);
        assertEquals(1, savings.size());
        assertEquals(List.of(5L, 40L, 100L, 2L), List.of(savings.get(0).getStartTime(), savings.get(0).getCpConvSize(),
                savings.get(0).getTotalSizeToUpload(), savings.get(0).getCpConvFiles()));
    }

    @Test
    void attemptsAreReadApartFromTheHistories() {
        // Stored with start 20 before start 10, so the assertion checks that attempts come back in
        // ascending start order.
        for (long start : List.of(20L, 10L)) {
            store(BackupAttemptElement.class, new Document("batchId", B1.toHexString()).append("startTime", start)
                    .append("status", "FAILED"));
        }
        // An attempt of another batch, which must not appear among B1's attempts.
        store(BackupAttemptElement.class, "{batchId:'other', startTime:5}");

        List<BackupAttemptElement> attempts = backupService.getBackupAttemps(CLOUD_ID, B1.toHexString());
        assertEquals(List.of(10L, 20L), attempts.stream().map(BackupAttemptElement::getStartTime)
                .collect(Collectors.toList()));
        assertEquals("FAILED", attempts.get(0).getStatus());
        // Attempts sit in their own collection and do not add rows to d1's statistics, which stay
        // at 2.
        assertEquals(2, backupService.getStatistics(CLOUD_ID, "", "alice", "d1").size());
    }

    @Test
    void overviewCountsMatchCompletedExactlyAndLeaveAccountsOut() {
        // The status matches only as "COMPLETED" exactly, so this lowercase batch leaves the count
        // at 3.
        store(BackupBatch.class, batch("u1", "Backup", "BACKUP", "completed", 8, 0));
        assertEquals(3, deviceBackupJobService.getNoOfSuccessfulBackups(CLOUD_ID, ""));
        // The first per-user entry is expected to report 1 successful backup.
        assertEquals(1, reportService.getAllUserMTBackupElements(CLOUD_ID, "rows").get(0).getNoOfSuccessfulBackups());

        // Of the four seeded devices, the flag moves the expected count from 2 to 3.
        assertEquals(2, statisticService.getNumberOfDevicePresent(CLOUD_ID, "", false));
        assertEquals(3, statisticService.getNumberOfDevicePresent(CLOUD_ID, "", true));
        // d4 is the only device stored with blocked:true.
        List<DeviceElement> blocked = deviceManagementService.getAllBlockedDevices(CLOUD_ID);
        assertEquals(1, blocked.size());
        assertEquals(List.of("u4", "d4", "bob", "Backup"), List.of(blocked.get(0).getDeviceUUID(),
                blocked.get(0).getDeviceName(), blocked.get(0).getUserName(), blocked.get(0).getOsType()));
    }

    @Test
    void mspOverviewFollowsTheDeviceType() {
        // A reseller built only in memory, with P1 and P2 as its policies, so both alice and bob
        // fall within its scope.
        User reseller = db.getConverter().read(User.class,
                Document.parse("{userName:'reseller', backupPoliciesAdmin:['P1', 'P2']}"));
        MSPCloudOverviewElement servers = reportService.getMspCloudOverviewElement(cloud, "rows", reseller, "server");
        // "server" is expected to give d2 alone, with the 3 * MB it uploaded.
        assertEquals(List.of(1L, "3.00 MB"), List.of(servers.getNoOfDevices(), servers.getStorageUsed()));
        // "Desktop" and null are both expected to give one device with 1.00 MB, which is d1's
        // day-1 upload.
        for (String desktop : new String[] {"Desktop", null}) {
            MSPCloudOverviewElement machines = reportService.getMspCloudOverviewElement(cloud, "rows", reseller,
                    desktop);
            assertEquals(List.of(1L, "1.00 MB"), List.of(machines.getNoOfDevices(), machines.getStorageUsed()));
        }
        // d3's OneDrive upload of 2 * MB.
        assertEquals("2.00 MB", reportService.getOdbCloudOverviewElement(cloud, null).getStorageUsed());
    }

    /** A backup-history batch of the device (dN of uN, alice's unless u2) started T plus day days. */
    private static Document batch(String uuid, String product, String jobType, String status, int day, long uploaded) {
        // DAY is a long, so day * DAY is computed in long arithmetic and cannot overflow int.
        long start = T + day * DAY;
        // Only u2 belongs to bob; the device name is "d" followed by the part of the UUID after
        // "u", so u3 gives d3.
        return new Document("userName", "u2".equals(uuid) ? "bob" : "alice").append("deviceUUID", uuid)
                .append("deviceName", "d" + uuid.substring(1)).append("productType", product).append("jobType", jobType)
                .append("status", status).append("batchStartTimestamp", start).append("batchEndTimestamp", start + HOUR)
                .append("noOfFiles", 10L).append("totalSize", 2 * MB).append("uploadedSize", uploaded);
    }

    private void store(Class<?> type, String json) {
        store(type, Document.parse(json));
    }

    /**
     * Inserts the raw document into the collection that the template maps the class to, so records
     * can carry only the fields a test needs.
     */
    private void store(Class<?> type, Document record) {
        db.insert(record, db.getCollectionName(type));
    }
}
