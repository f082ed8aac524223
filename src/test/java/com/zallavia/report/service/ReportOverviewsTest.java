/*
 * Calls the report service's query methods directly on the base class records. It checks device
 * and user overviews, daily storage and policy statistics, agent heartbeats, summaries, cloud
 * sizes, capacity-management batches and user lists. A few tests add their own records first, such
 * as capacity batches and savings rows. Returned lists are checked by order as well as content
 * where the test compares whole lists.
 */
package com.zallavia.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DeviceCapacitySavingsBatch;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;

/** Overviews, statistics, agent connections, summaries, capacity management and user lists. */
class ReportOverviewsTest extends ReportRecords {

    @Test
    void backupOverviewPerDeviceAndUsersWithoutDevice() {
        ReportQueryElement query = new ReportQueryElement();
        // A default query lists only users with devices: d1 and d2, ordered as shown, with job
        // time as the string of T.
        List<BackupOverviewElement> devices = reportService.getAllBackupOverviewElementsByNewQuery(cloud, query,
                "Backup");
        assertEquals(List.of("d1", "d2"), names(devices));
        assertEquals("P1", devices.get(0).getPolicyName());
        assertEquals(String.valueOf(T), devices.get(0).getOverviewJobTime());

        // The flag appends users without a device, so carol becomes the third row.
        query.setIsUserWithoutDeviceEnabled(true);
        List<BackupOverviewElement> withUsers = reportService.getAllBackupOverviewElementsByNewQuery(cloud, query,
                "Backup");
        assertEquals("carol", withUsers.get(2).getUserName());
        assertEquals(3, withUsers.size());
        assertEquals(1, reportService.getAllBackupOverviewElements(CLOUD_ID, CLOUD_NAME, "bob", 0).size());
    }

    @Test
    void dailyOverviewAndStatistics() {
        ReportQueryElement backup = new ReportQueryElement();
        backup.setProductType("Backup");
        // alice is the second of two rows. Her utilized storage (2.00 MB) differs from her actual
        // storage (1.00 MB).
        List<DailyUserBackupOverViewElement> daily = reportService.getDailyUserBackupOverview(cloud, backup);
        assertEquals(2, daily.size());
        DailyUserBackupOverViewElement alice = daily.get(1);
        assertEquals("P1", alice.getPolicyName());
        assertEquals("2.00 MB", alice.getStorageUtilized());
        assertEquals("1.00 MB", alice.getActualStorageUtilized());

        // Without a product type the statistics cover every policy, three in all, with ODB_1
        // first.
        List<DailyUserBackupOverViewElement> all = reportService.getStorageStatisticsForPolicy(CLOUD_ID,
                new ReportQueryElement());
        assertEquals("ODB_1", all.get(0).getPolicyName());
        assertEquals(3, all.size());
        assertEquals("3.00 MB",
                reportService.getStorageInfoElements(CLOUD_ID, CLOUD_NAME, "alice", null, 0).get(0).getStorageUsed());
    }

    @Test
    void agentServerConnections() {
        ReportQueryElement query = new ReportQueryElement();
        query.setProductType("Backup");
        List<DevicePolicyDetailsElement> all = reportService.getLastAgentServerConnectionDetails(cloud, query);
        assertEquals(List.of("d1", "d2"),
                all.stream().map(DevicePolicyDetailsElement::getDeviceName).collect(Collectors.toList()));
        // Restricting to seven days leaves one of the two devices.
        query.setNoOfDays(7);
        assertEquals(1, reportService.getLastAgentServerConnectionDetails(cloud, query).size());

        ReportQueryElement lastTwoDays = new ReportQueryElement();
        // The start date is epoch milliseconds; only bob sent a heartbeat in the last two days.
        lastTwoDays.setStartDate(String.valueOf(now - 2 * DAY));
        assertEquals(Set.of("bob"), reportService.getUsersHadHeartBeat(lastTwoDays, "Backup", cloud));
    }

    @Test
    void backupSummaryAndCloudOverviews() {
        CloudOverviewElement summary = reportService.getBackupSummary(cloud, new ReportQueryElement(), "Backup");
        assertEquals(2, summary.getNoOfDevices());
        assertEquals(2, summary.getNoOfUsersProtected());
        assertEquals(2, summary.getNoOfSuccessfulBackups());
        assertEquals(1, summary.getNoOfFailedBackups());
        assertEquals("2.00 MB", summary.getStorageUsed());
        assertEquals(1, reportService.getOdbCloudOverviewElement(cloud, "ODB").getNoOfDevices());

        // Cloud-wide usage is 5.00 MB; the percentage is compared within 0.001.
        CloudOverviewElement size = reportService.getCloudOverviewElementForSize(CLOUD_ID, CLOUD_NAME);
        assertEquals("5.00 MB", size.getStorageUsed());
        assertEquals(5.0, size.getUsedPercentage(), 0.001);
        Map<String, Object> oneDrive = reportService.getCloudConsumptionElement(cloud).stream()
                .filter(row -> "OneDrive".equals(row.get("productType"))).findFirst().get();
        assertEquals(3 * MB, oneDrive.get("storageUsedInBytes"));

        assertFalse(reportService.isMSPEnvEnabled(CLOUD_NAME));
        // The reseller administers only policy P1, so the MSP overview counts just the one device
        // under it.
        User reseller = db.getConverter().read(User.class,
                Document.parse("{userName:'reseller', backupPoliciesAdmin:['P1']}"));
        MSPCloudOverviewElement msp = reportService.getMspCloudOverviewElement(cloud, CLOUD_NAME, reseller, null);
        assertEquals(1, msp.getNoOfDevices());
        assertEquals(0, msp.getUsersAllowed());
    }

    @Test
    void capacityManagement() {
        ObjectId backupBatch = new ObjectId();
        // One Backup batch with a known id and one OneDrive batch, so the Backup queries see a
        // single batch.
        store(CPBackupBatch.class, new Document("_id", backupBatch).append("productType", "Backup")
                .append("status", "STARTED").append("batchStartTimestamp", T));
        store(CPBackupBatch.class, new Document("productType", "OneDrive").append("status", "STARTED"));
        // Three savings rows for alice's d1: two point at the Backup batch, one at an id with no
        // stored batch.
        for (String id : List.of(backupBatch.toHexString(), backupBatch.toHexString(), new ObjectId().toHexString())) {
            store(DeviceCapacitySavingsBatch.class, new Document("batchId", id).append("userName", "alice")
                    .append("deviceUUID", "u1").append("deviceName", "d1").append("totalSizeToUpload", 100L)
                    .append("cpConvSize", 40L));
        }
        List<DevicePolicyDetailsElement> devices = reportService.getCapacityMgmtDeviceDetails(cloud,
                new ReportQueryElement(), "Backup");
        assertEquals(1, devices.size());
        // Only the two rows of the Backup batch are summed: 2 × 100 = 200 actual and 2 × 40 = 80
        // compressed; the third row is left out.
        assertEquals(200, devices.get(0).getCpActualFileSize());
        assertEquals(80, devices.get(0).getCpCompressedStorage());
        assertEquals(1, reportService.getCountOfCPBackupHistory(cloud, "Backup"));
        assertEquals(1, reportService.getCurrentCapacityBkpNotificationHistoryElement(CLOUD_ID,
                new ReportQueryElement(), null, null, "Backup").getCurrentBatchElements().size());
    }

    @Test
    void userLists() {
        ReportQueryElement query = new ReportQueryElement();
        assertEquals(Set.of("alice", "bob"), reportService.getUsersProtect(query, "Backup", cloud));
        assertEquals(Set.of("alice"),
                reportService.getFullBkpCompletedByProductType(CLOUD_ID, List.of("P1"), "Backup"));
        // For ODB only alice has a device assigned.
        assertEquals(List.of("alice"), reportService.getUsersWithatLeastDeviceAssigned(query, "ODB", cloud));

        assertEquals(3, reportService.getAllMigratedUsers(CLOUD_ID, 0).size());
        assertEquals(3, reportService.countAllMigratedUsers(CLOUD_ID));
        List<UserMTBackupElement> mt = reportService.getAllUserMTBackupElements(CLOUD_ID, CLOUD_NAME);
        assertEquals(List.of("alice", "bob", "carol"),
                mt.stream().map(UserMTBackupElement::getUserName).collect(Collectors.toList()));
        // Users come back sorted by name, so index 0 is alice and index 1 is bob.
        assertEquals(1, mt.get(1).getNoOfDevices());
        assertEquals(1, mt.get(0).getNoOfSuccessfulBackups());
    }

    private static List<String> names(List<BackupOverviewElement> elements) {
        return elements.stream().map(BackupOverviewElement::getDeviceName).collect(Collectors.toList());
    }
}
