/*
 * Checks ReportService queries against the fixed records that ReportRecords stores before each
 * test: backup, user and device histories, batch lists and counts, restores and their progress,
 * failure, delay and running notifications, last and missing backups, sync totals and stored
 * report schedules. Each test builds ReportQueryElement filters, calls the service with the cloud
 * record or with the cloud id and name, and compares the result with what those records imply. The
 * restore test also stores two RestoreProgressEvents of its own, and the database drop in the next
 * storeRecords run removes them.
 */
package com.zallavia.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

/** Histories, notifications, last and no backup, batches, restores, syncs and scheduler records. */
class ReportQueriesTest extends ReportRecords {

    @Test
    void userBackupAndDeviceHistoriesFollowTheFilters() {
        // Policy P1 covers alice and dave, and dave has no batches. The window from T to T + 2.5
        // days holds alice's day-1 COMPLETED and day-2 FAILED backups, so FAILED comes first as
        // the newer one and the completed batch carries its 10 files.
        ReportQueryElement query = new ReportQueryElement();
        query.setPolicyNames(List.of("P1"));
        query.setStartDate(String.valueOf(T));
        query.setEndDate(String.valueOf(T + 5 * DAY / 2));
        List<BackupHistoryElement> history = reportService.getBackupHistoryElement(cloud, query);
        assertEquals(List.of("FAILED", "COMPLETED"),
                history.stream().map(BackupHistoryElement::getStatus).collect(Collectors.toList()));
        assertEquals(10, history.get(1).getNoOfFiles());

        // bob has a day-1 SYNC batch, a day-3 COMPLETED backup, a day-4 STARTED backup and a day-7
        // restore, yet only the two backups are expected, newest first. d1 likewise yields its two
        // backups and not its day-5 restore.
        assertEquals(List.of("STARTED", "COMPLETED"), reportService.getUserHistoryElement(CLOUD_ID, CLOUD_NAME,
                "bob", 0).stream().map(element -> element.getStatus()).collect(Collectors.toList()));
        assertEquals(2, reportService.getDeviceHistoryElement(CLOUD_ID, CLOUD_NAME, "d1", 0).size());
    }

    @Test
    void backupBatchesAndCounts() {
        ReportQueryElement query = new ReportQueryElement();
        // Of the eight batches, four are BACKUP jobs of the Backup product: alice's two on u1 and
        // bob's two on u2. Two of those four are COMPLETED, and the sync, restore and
        // other-product batches are expected to stay out.
        query.setProductType("Backup");
        List<BackupBatchReportElement> batches = reportService.getBackupBatchForReport(cloud, query);
        assertEquals(4, batches.size());
        assertEquals(2, batches.stream().filter(batch -> "COMPLETED".equals(batch.getStatus())).count());

        // Narrowing the same query to device u1 leaves alice's COMPLETED and FAILED backups, hence
        // the count of 2.
        query.setDeviceUUID("u1");
        assertEquals(2, reportService.getCountOfBackupHistoryWithoutTime(cloud, query));
    }

    @Test
    void restoreHistoryAndProgress() {
        // An empty filter finds both restore batches: alice's day-5 COMPLETED one and bob's day-7
        // STARTED one. Filtering on alice leaves hers, with its C:/docs path.
        assertEquals(2, reportService.getRestoreHistoryElementForReport(cloud, new ReportQueryElement()).size());
        ReportQueryElement alice = new ReportQueryElement();
        alice.setUserName("alice");
        List<RestoreHistoryElement> restores = reportService.getRestoreHistoryElementForReport(cloud, alice);
        assertEquals("C:/docs", restores.get(0).getRestorePath());

        // With an empty folder, the lookup for u1 returns the restore batch whose id was fixed as
        // B5_RESTORE. A folder that matches no restore path gives null.
        RestoreEventsElement event = reportService.getRestoreEventByUUIDAndFolder(CLOUD_ID, "u1", "");
        assertEquals(B5_RESTORE, event.getId());
        assertEquals("C:/docs", event.getFileElement().getFileCompletePath());
        assertNull(reportService.getRestoreEventByUUIDAndFolder(CLOUD_ID, "u1", "D:/other"));

        // These progress records exist only for this test, and the second one has no
        // restoredFiles.
        store(RestoreProgressEvents.class, "{batchId:'r1', deviceUUID:'u1', userName:'alice', restoredFiles:5}");
        store(RestoreProgressEvents.class, "{batchId:'r2', deviceUUID:'u2', userName:'bob'}");
        assertEquals("r1", reportService.getRestoreEventProgressByUUID(CLOUD_ID, "u1").getBatchId());
        // Batch r1 belongs to alice, so asking for it as bob yields null even though the batch id
        // matches.
        assertNull(reportService.getRestoreEventProgressBatchId(CLOUD_ID, "r1", "bob"));
        assertEquals(5, reportService.getRestoreEventProgressBatchId(CLOUD_ID, "r1", "alice").getRestoredFiles());

        // Only bob's day-7 restore is still STARTED, so the running list holds that one batch and
        // the status count is 1.
        List<BackupBatchReportElement> running = reportService
                .getCurrentRestoreNotificationHistoryElement(CLOUD_ID, new ReportQueryElement(), null)
                .getCurrentBatchElements();
        assertEquals("bob", running.get(0).getUserName());
        assertEquals(1, running.size());
        assertEquals(1, reportService.getAllRestoreCountForStatus(CLOUD_ID, new ReportQueryElement()));
    }

    @Test
    void notificationReports() {
        // alice's day-2 FAILED backup is the only failed batch, so the report lists it alone.
        List<NotificationHistoryElement> failed = reportService
                .getFailedNotificationHistoryElementForReport(cloud, new ReportQueryElement())
                .getNotificationHistoryElementList();
        assertEquals(1, failed.size());
        assertEquals("alice", failed.get(0).getUserName());
        // the failed backup is older than a week
        assertTrue(reportService.getFailedNotificationHistoryElement(CLOUD_ID, CLOUD_NAME).isEmpty());

        // With every filter null, the delayed list is expected to start with d2, the device of
        // bob's still-STARTED day-4 backup. The search text BO finds one running backup, while zz
        // finds none.
        assertEquals("d2", reportService.getLongBkpNotificationHistoryElement(CLOUD_ID, CLOUD_NAME, null, null, null,
                null, 0).getDelayedNotificationHistoryElements().get(0).getDeviceName());
        assertEquals(1, reportService.getCurrentBkpNotificationHistoryElement(CLOUD_ID, new ReportQueryElement(),
                "BO", null, "Backup").getCurrentBatchElements().size());
        assertTrue(reportService.getCurrentBkpNotificationHistoryElement(CLOUD_ID, new ReportQueryElement(), "zz",
                null, "Backup").getCurrentBatchElements().isEmpty());
    }

    @Test
    void lastBackupAndNoBackup() {
        // alice's last backups per device come newest first: u3's day-6 batch, then u1's day-2
        // FAILED one.
        List<BackupHistoryElement> last = reportService.getLastBackupReport(CLOUD_ID, CLOUD_NAME, "alice", null);
        assertEquals(List.of("u3", "u1"),
                last.stream().map(BackupHistoryElement::getDeviceUUID).collect(Collectors.toList()));
        assertEquals("FAILED", last.get(1).getStatus());
        // The last successful backup of u1 is the day-1 batch, whose end time is T + DAY + HOUR,
        // returned as a string; the later FAILED batch doesn't count.
        assertEquals(String.valueOf(T + DAY + HOUR), reportService.getLastSuccessfullBAckup(CLOUD_ID, "u1"));

        ReportQueryElement sinceDay2 = new ReportQueryElement();
        // Since T + 2 days, d2 has bob's day-3 COMPLETED backup and d3 is not a Backup device,
        // while d1 has only a FAILED backup. So d1 alone is reported, and blocked d4 is not
        // expected either.
        sinceDay2.setStartDate(String.valueOf(T + 2 * DAY));
        List<BackupHistoryElement> systems = reportService.getNoBackup(cloud, CLOUD_NAME, sinceDay2, "Backup", true);
        assertEquals(List.of("d1"),
                systems.stream().map(BackupHistoryElement::getDeviceName).collect(Collectors.toList()));
        // Per user, bob has his day-3 backup, carol has no device and dave is inactive, which
        // leaves alice as the only user without a backup.
        List<BackupHistoryElement> users = reportService.getNoBackup(cloud, CLOUD_NAME, sinceDay2, "Backup", false);
        assertEquals(List.of("alice"),
                users.stream().map(BackupHistoryElement::getUserName).collect(Collectors.toList()));
    }

    @Test
    void syncOverview() {
        // The only SYNC batch is bob's day-1 batch of 7 files and 100 bytes, so one user appears
        // with 7 files and the totals count one user.
        List<SyncOverviewElement> users = reportService.getSyncOverview(CLOUD_ID, cloud, null, null);
        assertEquals(1, users.size());
        assertEquals(7, users.get(0).getNoOfFiles());
        SyncOverviewElement total = reportService.getSyncOverview(CLOUD_ID, cloud);
        assertEquals(1, total.getNoOfUsers());
        assertEquals(100, total.getTotalSize());
    }

    @Test
    void reportSchedulerRecords() {
        // Saving the same scheduler a second time is refused with false, so one record remains
        // under that scheduler name, with the saving user as its creator.
        User admin = new User();
        admin.setUserName("admin");
        ReportSchedulerElement weekly = new ReportSchedulerElement();
        weekly.setSchedulerName("sendBackupHistoryReportTimer");
        weekly.setDisplayName("Weekly");
        weekly.setEmailIds(List.of("ops@example.com"));
        assertTrue(reportService.saveReportConfigByScheduler(CLOUD_ID, weekly, admin));
        assertFalse(reportService.saveReportConfigByScheduler(CLOUD_ID, weekly, admin));

        List<ReportSchedulerElement> stored = reportService.getReportConfigBySchedulerName(CLOUD_ID,
                "sendBackupHistoryReportTimer", null);
        assertEquals(1, stored.size());
        assertEquals("admin", stored.get(0).getCreatedBy());
        String id = stored.get(0).getId();
        assertEquals(List.of("ops@example.com"), reportService.getReportConfigById(CLOUD_ID, id).getEmailIds());
        // After deletion, the lookup by id gives null rather than throwing.
        reportService.deleteReportSchedulerById(CLOUD_ID, id);
        assertNull(reportService.getReportConfigById(CLOUD_ID, id));
    }
}
