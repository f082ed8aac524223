/*
 * Checks that the report factory finds a generator for every Report constant by name and refuses
 * an unknown name. It then runs several generators over the records the base class provides and
 * checks their results. Each result is cast to its response type. A null HTTP response is passed,
 * since only the returned object is checked.
 */
package com.zallavia.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.factory.ReportGenerationFactory;

/** Each report of the report endpoint, computed by the generator the factory gives for its name. */
class ReportGeneratorsTest extends ReportRecords {

    @Autowired
    ReportGenerationFactory reportGenerationFactory;

    @Test
    void everyReportHasItsGeneratorAndAnUnknownNameIsRefused() {
        for (Report report : Report.values()) {
            // Each generator reports back the constant it was looked up by.
            assertEquals(report, reportGenerationFactory.getReportGenerator(report.name()).getReport());
        }
        // An unknown name is refused with IllegalArgumentException, not null.
        assertThrows(IllegalArgumentException.class, () -> reportGenerationFactory.getReportGenerator("NO_REPORT"));
    }

    @Test
    void scorecardAndOverviewOfTheQueriedProduct() {
        CloudOverviewElement scorecard = (CloudOverviewElement) generate(Report.DATA_PROTECTION_SCORECARD,
                query("Backup"));
        assertEquals(2, scorecard.getNoOfSuccessfulBackups());
        assertEquals(1, scorecard.getNoOfFailedBackups());
        assertEquals("2.00 MB", scorecard.getStorageUsed());

        ReportQueryElement withUsers = query("Backup");
        // With users without devices included, carol appears as the third row though she has no
        // device.
        withUsers.setIsUserWithoutDeviceEnabled(true);
        List<BackupOverviewElement> overview = ((BackupoverviewResponse) generate(Report.BACKUP_OVERVIEW, withUsers))
                .getBackupOverview();
        assertEquals(List.of("alice", "bob", "carol"),
                overview.stream().map(BackupOverviewElement::getUserName).collect(Collectors.toList()));
        assertEquals("P2", overview.get(1).getPolicyName());
    }

    @Test
    void backupAndRestoreHistoriesNewestFirst() {
        // A null product type sets no product filter. The user filter alone picks bob's backups,
        // newest first.
        ReportQueryElement bob = query(null);
        bob.setUserName("bob");
        List<BackupHistoryElement> backups = ((BackupHistoryResponse) generate(Report.BACKUP_HISTORY, bob))
                .getBackupHistoryElement();
        assertEquals(List.of("STARTED", "COMPLETED"),
                backups.stream().map(BackupHistoryElement::getStatus).collect(Collectors.toList()));
        assertEquals(5, backups.get(1).getNoOfFiles());

        RestoreHistoyResponse restores = (RestoreHistoyResponse) generate(Report.RESTORE_HISTORY, query(null));
        assertEquals(2, restores.getRestoreHistoryElement().size());
        assertEquals("bob", restores.getRestoreHistoryElement().get(0).getUserName());
    }

    @Test
    void assetsNotProtectedAndUsersWithAssignedDevices() {
        ReportQueryElement sinceDay2 = query("Backup");
        // The start date is epoch milliseconds. From T + 2 days on, only d1 has no backup.
        sinceDay2.setStartDate(String.valueOf(T + 2 * DAY));
        List<BackupHistoryElement> notProtected = ((BackupHistoryResponse) generate(Report.ASSETS_NOT_PROTECTED,
                sinceDay2)).getBackupHistoryElement();
        assertEquals(List.of("d1"),
                notProtected.stream().map(BackupHistoryElement::getDeviceName).collect(Collectors.toList()));

        List<AssignedDevices> backupUsers = ((AssignedDevicesReponse) generate(Report.ASSIGNED_DEVICES,
                query("Backup"))).getAssignedDevices();
        assertEquals(List.of("alice", "bob"),
                backupUsers.stream().map(AssignedDevices::getUserName).collect(Collectors.toList()));
        // Filtering by ODB instead of Backup leaves one user with an assigned device.
        assertEquals(1, ((AssignedDevicesReponse) generate(Report.ASSIGNED_DEVICES, query("ODB")))
                .getAssignedDevices().size());
    }

    private static ReportQueryElement query(String productType) {
        ReportQueryElement query = new ReportQueryElement();
        query.setProductType(productType);
        return query;
    }

    /** The report as the endpoint gets it: the generator of the query's report name. */
    private Object generate(Report report, ReportQueryElement query) {
        query.setReport(report.name());
        return reportGenerationFactory.getReportGenerator(query.getReport()).generateReport(cloud, query, null);
    }
}
