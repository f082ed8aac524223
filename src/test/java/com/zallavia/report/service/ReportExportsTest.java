/*
 * Tests the report service's Excel and PDF exports against the records the base class provides.
 * Some exports write a workbook into a mock HTTP response, which is parsed back with Apache POI.
 * Others write workbook files into a per-cloud subfolder of the configured reports folder. PDFs
 * are read back as text one page at a time. The audit tests first store extra clouds by id and
 * name, so the service can reach their audit histories through the cloud names passed in.
 */
package com.zallavia.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileSystemUtils;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.impl.ReportServiceImpl;

/** The Excel and PDF exports of the report service, from the records of {@link ReportRecords}. */
class ReportExportsTest extends ReportRecords {

    /**
     * Id of a cloud whose database is dropped and given no cloud record, so the migration status
     * export has nothing to report.
     */
    static final int MINI_CLOUD_ID = 5001;

    /**
     * Ids of the two named extra clouds that the audit history tests fill; each gets its own
     * database.
     */
    static final int MINI_A = 6300;

    static final int MINI_B = 6301;

    @Autowired
    DeviceManagementService deviceManagementService;

    @Autowired
    ReportServiceImpl reportServiceImpl;

    @Autowired
    AuditHistoryDao auditHistoryDao;

    /**
     * Root of the workbook files; the folder tests read from its subfolder named by CLOUD_ID.
     */
    @Value("${reports.folder}")
    String reportsFolder;

    /**
     * Shared by the outer and nested tests. JUnit's default lifecycle creates new instances for
     * each test, so every test starts with an empty response unless it reassigns this field, as
     * the generated-reports group does.
     */
    MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Leaves every other filter at the ReportQueryElement defaults, so only the product type
     * narrows the report.
     */
    static ReportQueryElement product(String productType) {
        ReportQueryElement query = new ReportQueryElement();
        query.setProductType(productType);
        return query;
    }

    /**
     * DataFormatter gives the text Excel would show, so numeric cells compare as strings such as
     * "7". Row 0 is the header in the sheets read here, so data starts at row 1. A missing row
     * makes getRow return null and the call throws.
     */
    static String cell(XSSFSheet sheet, int row, int column) {
        return new DataFormatter().formatCellValue(sheet.getRow(row).getCell(column));
    }

    XSSFSheet responseSheet() throws IOException {
        // Parses the whole response body as an xlsx workbook and reads only its first sheet.
        return new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
    }

    /**
     * Pages are numbered from 1. A newline is appended after each page so that words ending one
     * page don't run into the next.
     */
    String responsePdfText() throws IOException {
        PdfReader reader = new PdfReader(response.getContentAsByteArray());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    /** A cloud record of the name and an empty database of the id. */
    void miniCloud(int cloudId, String cloudName) {
        // Dropping first removes records left by earlier tests, so the cloud holds only what the
        // calling test adds.
        cloudDatabases.forCloud(cloudId).getDb().drop();
        storeCloud(cloudId, cloudName);
    }

    /**
     * Timestamps are epoch milliseconds, built from now, DAY, HOUR and T, so the tests can place
     * entries inside or outside a queried period.
     */
    void audit(int cloudId, String user, String action, long timestamp) {
        AuditHistory audit = new AuditHistory();
        audit.setActionByUserName(user);
        audit.setAction(action);
        audit.setTimestamp(timestamp);
        auditHistoryDao.saveAuditHistory(cloudId, audit);
    }

    @Nested
    class ExcelToResponse {

        @Test
        void backupHistory() throws IOException {
            assertTrue(reportService.createExcelBkpHistory(cloud, product("Backup"), response));
            assertEquals("attachment; filename=\"BackupHistory.xlsx\"", response.getHeader("Content-Disposition"));
            XSSFSheet sheet = responseSheet();
            // getLastRowNum is zero-based, so 4 means a header plus four data rows.
            assertEquals(4, sheet.getLastRowNum());
            assertEquals("STARTED", cell(sheet, 1, 3));
            assertEquals("2.00 MB", cell(sheet, 4, 7));
        }

        @Test
        void restoreHistory() throws IOException {
            assertTrue(reportService.createRestoreHistoryElement(cloud, new ReportQueryElement(), response));
            XSSFSheet sheet = responseSheet();
            assertEquals(2, sheet.getLastRowNum());
            // Row 2 is the second of the two restore rows; column 8 holds the restored path.
            assertEquals("C:/docs", cell(sheet, 2, 8));
        }

        @Test
        void failedBackups() throws IOException {
            assertTrue(reportService.createFailedNotificationHistoryElement(cloud, new ReportQueryElement(), response));
            XSSFSheet sheet = responseSheet();
            assertEquals(1, sheet.getLastRowNum());
            assertEquals("d1", cell(sheet, 1, 1));
        }

        @Test
        void backupBatches() throws IOException {
            assertTrue(reportService.createBackupBatchElementForExcel(cloud, new ReportQueryElement(), response));
            XSSFSheet sheet = responseSheet();
            assertEquals(5, sheet.getLastRowNum());
            assertEquals("OneDrive", cell(sheet, 1, 2));
        }

        @Test
        void syncOverview() throws IOException {
            assertTrue(reportService.createExcelForSyncOverview(CLOUD_ID, cloud, null, null, response));
            XSSFSheet sheet = responseSheet();
            assertEquals("bob", cell(sheet, 1, 0));
            assertEquals("7", cell(sheet, 1, 2));
        }

        /**
         * Exports the migration status of the main cloud, then checks that a cloud with no records
         * gets no workbook at all.
         */
        @Test
        void userMigrationStatusOrNoneForAnEmptyCloud() throws IOException {
            assertTrue(reportService.createExcelForUserMigrationStatus(CLOUD_ID, cloud, response));
            XSSFSheet sheet = responseSheet();
            assertEquals(3, sheet.getLastRowNum());
            assertEquals("alice", cell(sheet, 1, 0));

            // Drops the database so the cloud has no users. It is given a separate response so the
            // workbook checked above is left untouched.
            cloudDatabases.forCloud(MINI_CLOUD_ID).getDb().drop();
            assertFalse(reportService.createExcelForUserMigrationStatus(MINI_CLOUD_ID, cloud,
                    new MockHttpServletResponse()));
        }

        @Test
        void agentServerConnections() throws IOException {
            // Excel variant of the agent connection report: two data rows, with d1 in the first.
            assertTrue(reportService.generateReportForAgentLastServerConection(cloud, product("Backup"), response));
            XSSFSheet sheet = responseSheet();
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("d1", cell(sheet, 1, 1));
        }

        @Test
        void incompleteBackupsOfTheGivenList() throws IOException {
            // The export writes the list it is given, so this hand-made row is the only source of
            // the FAILED status read back.
            BackupActivityHistoryElement activity = new BackupActivityHistoryElement();
            activity.setUserName("bob");
            activity.setDeviceName("d2");
            activity.setStatus("FAILED");
            assertTrue(reportService.createExcelIncompleteBkpHistory(cloud, List.of(activity),
                    new ReportQueryElement(), response));
            assertEquals("FAILED", cell(responseSheet(), 1, 3));
        }

        @Test
        void auditHistoryOfThePeriodWithThatOfEachNamedMiniCloud() throws IOException {
            audit(CLOUD_ID, "admin", "created policy", now - 2 * DAY);
            audit(CLOUD_ID, "admin", "deleted policy", now - DAY);
            // Entries at T fall before the queried start date and must be left out, as must "old
            // mini action" below.
            audit(CLOUD_ID, "eve", "old action", T);
            miniCloud(MINI_A, "i19-mini-a");
            miniCloud(MINI_B, "i19-mini-b");
            audit(MINI_A, "ann", "mini action", now);
            audit(MINI_A, "ann", "old mini action", T);
            audit(MINI_B, "ben", "middle action", now - 36 * HOUR);
            // The start date is a MM/dd/yyyy string, so the period starts on the calendar day
            // three days back and includes every entry from now - 2 * DAY onward.
            String threeDaysAgo = new SimpleDateFormat("MM/dd/yyyy").format(now - 3 * DAY);
            // The unknown name "no-such-cloud" is expected to be skipped without failing the
            // export.
            assertTrue(reportService.createAuditHistoryExcel(CLOUD_ID,
                    List.of("i19-mini-a", "i19-mini-b", "no-such-cloud"), threeDaysAgo, null, null, true, cloud,
                    response));
            XSSFSheet sheet = responseSheet();
            // Rows are merged across clouds by time, oldest first: now-48h (main), now-36h
            // (mini-b), now-24h (main), now (mini-a). Column 3 holds the action and column 0 the
            // cloud name.
            assertEquals(List.of("created policy", "middle action", "deleted policy", "mini action"),
                    IntStream.rangeClosed(1, sheet.getLastRowNum()).mapToObj(r -> cell(sheet, r, 3)).toList());
            assertEquals("i19-mini-b", cell(sheet, 2, 0));
            assertEquals(CLOUD_NAME, cell(sheet, 3, 0));
        }
    }

    @Nested
    class ExcelToReportsFolder {

        /**
         * Deletes the cloud's subfolder before each test, so any file read back was written by
         * that test. deleteRecursively returns false rather than throwing when the folder doesn't
         * exist.
         */
        @BeforeEach
        void emptyFolder() throws IOException {
            FileSystemUtils.deleteRecursively(folder());
        }

        Path folder() {
            return Paths.get(reportsFolder, String.valueOf(CLOUD_ID));
        }

        XSSFWorkbook file(String name) throws IOException {
            return new XSSFWorkbook(Files.newInputStream(folder().resolve(name)));
        }

        @Test
        void backupOverview() throws IOException {
            // Unlike the response exports, this returns true once BackupOverview.xlsx is written
            // into the folder.
            assertTrue(reportService.createExcelForBackupOverview(cloud, new ReportQueryElement(), "Backup"));
            XSSFSheet sheet = file("BackupOverview.xlsx").getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("P1", cell(sheet, 1, 3));
        }

        @Test
        void noBackupOnlyWhenSomethingIsUnprotected() throws IOException {
            // With the default query every device counts as protected, so the call returns false
            // and writes no file.
            assertFalse(reportService.createExcelForNoBackup(cloud, CLOUD_NAME, new ReportQueryElement(), "Backup",
                    true));
            assertFalse(Files.exists(folder().resolve("NoBackup.xlsx")));

            ReportQueryElement fromDayFour = new ReportQueryElement();
            // The start date here is an epoch-millisecond string. From T + 4 days on, d1 has no
            // backup, so it is the one row after the header.
            fromDayFour.setStartDate(String.valueOf(T + 4 * DAY));
            assertTrue(reportService.createExcelForNoBackup(cloud, CLOUD_NAME, fromDayFour, "Backup", true));
            XSSFSheet sheet = file("NoBackup.xlsx").getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("d1", cell(sheet, 1, 1));
        }

        @Test
        void syncOverviewOfAllTime() throws IOException {
            // The return value is not checked; the file must exist and its first data row holds
            // "1" in column 1.
            reportService.createExcelForSyncOverview(CLOUD_ID);
            assertEquals("1", cell(file("SyncOverview.xlsx").getSheetAt(0), 1, 1));
        }

        @Test
        void dailyOverviewWithoutCompressedSize() throws IOException {
            ReportQueryElement query = product("Backup");
            // A rows-per-page of 1 still yields two data rows, so that setting does not cap this
            // export. Passing false leaves out the compressed-size column, which makes "Size" the
            // last header.
            query.setRowsPerPage(1);
            assertTrue(reportService.createExcelForDailyBkpOverview(cloud, query, false, true));
            XSSFSheet sheet = file("DailyBackupOverview.xlsx").getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            // getLastCellNum is one past the last column index, hence the minus one.
            assertEquals("Size", cell(sheet, 0, sheet.getRow(0).getLastCellNum() - 1));
            assertEquals("2.00 MB", cell(sheet, 2, 5));
        }

        @Test
        void backupSummary() throws IOException {
            assertTrue(reportService.createExcelBackupSummary(cloud, new ReportQueryElement(), "Backup"));
            XSSFSheet sheet = file("BackupSummary.xlsx").getSheetAt(0);
            assertEquals("2", cell(sheet, 1, 3));
            assertEquals("1", cell(sheet, 1, 4));
        }

        @Test
        void productOverviewSheets() throws IOException {
            // Combines service results with hand-made admins, policy mappings and licence into one
            // overview. The export writes it as a ten-sheet workbook, each sheet found by its
            // title.
            productOverviewElement overview = new productOverviewElement();
            overview.setBackupOverviewElementList(
                    reportService.getAllBackupOverviewElementsByNewQuery(cloud, new ReportQueryElement(), "Backup"));
            overview.setRestoreHistoryElements(
                    reportService.getRestoreHistoryElementForReport(cloud, new ReportQueryElement()));
            // Adds a blocked device d5 for carol. The blocked sheet then lists the base records'
            // d4 in row 1 and d5 in row 2.
            store(Device.class, "{deviceUUID:'u5', deviceName:'d5', userName:'carol', blocked:true}");
            overview.setAllBlockedDevices(deviceManagementService.getAllBlockedDevices(CLOUD_ID));
            UserElement admin = new UserElement();
            admin.setUserName("admin");
            UserElement root = new UserElement();
            root.setUserName("root");
            overview.setAllAdmins(List.of(admin, root));
            UserPolicyMappingElement p1 = new UserPolicyMappingElement();
            p1.setPolicyName("P1");
            p1.setUserNames(List.of("alice", "dave"));
            // A mapping with an empty user list must give an empty cell, not a failure.
            UserPolicyMappingElement unused = new UserPolicyMappingElement();
            unused.setUserNames(List.of());
            overview.setUserPolicyMappingElementList(List.of(p1, unused));
            LicenseElement licence = new LicenseElement();
            licence.setLicenseKeyFileName("key.lic");
            overview.setLicenseElement(licence);
            reportService.createExcelForProductOverview(cloud, new ReportQueryElement(), overview);
            XSSFWorkbook workbook = file("ProductOverview.xlsx");
            assertEquals(10, workbook.getNumberOfSheets());
            assertEquals("d2", cell(workbook.getSheet("Backup overview"), 2, 1));
            assertEquals(2, workbook.getSheet("Restore history").getLastRowNum());
            assertEquals("root", cell(workbook.getSheet("Admins"), 2, 0));
            XSSFSheet devices = workbook.getSheet("Blocked devices");
            assertEquals(2, devices.getLastRowNum());
            assertEquals("carol", cell(devices, 2, 0));
            assertEquals("d4", cell(devices, 1, 1));
            XSSFSheet mappings = workbook.getSheet("User policy mappings");
            // The user names of a mapping are joined with a comma and a space into one cell.
            assertEquals("alice, dave", cell(mappings, 1, 2));
            assertEquals("", cell(mappings, 2, 2));
            assertEquals("key.lic", cell(workbook.getSheet("Licence details"), 1, 1));
        }

        @Test
        void devicesNotHeardFromInAWeek() throws IOException {
            ReportQueryElement query = product("Backup");
            // Limits the report to devices whose agent has not reached the server in seven days;
            // only d1 qualifies.
            query.setNoOfDays(7);
            assertTrue(reportService.generateReportForAgentLastServerConectionInComplete(cloud, query));
            XSSFSheet sheet = file("NotHeardDevices.xlsx").getSheetAt(0);
            assertEquals(1, sheet.getLastRowNum());
            assertEquals("d1", cell(sheet, 1, 1));
        }

        @Test
        void usersWithoutAgentOfTheGivenList() throws IOException {
            DevicePolicyDetailsElement carol = new DevicePolicyDetailsElement();
            carol.setUserName("carol");
            // The export writes the given list, so carol appears although no device is named.
            carol.setDeviceName("-");
            assertTrue(reportService.generateReportForUserWitoutAgentInComplete(cloud, List.of(carol),
                    new ReportQueryElement()));
            assertEquals("carol", cell(file("UsersWithoutAgent.xlsx").getSheetAt(0), 1, 0));
        }
    }

    @Nested
    class PdfReports {

        @Test
        void agentServerConnectionsOfTheProduct() throws IOException {
            ReportQueryElement query = new ReportQueryElement();
            query.setNoOfDays(7);
            // With noOfDays 7, d1 appears and d2 does not; the response is marked as a PDF.
            assertTrue(reportService.createPdfForAgentToServerConnectionReport(cloud, query, "Backup", response));
            assertEquals("application/pdf", response.getContentType());
            String text = responsePdfText();
            assertTrue(text.contains("Agent to server connections"));
            assertTrue(text.contains("d1"));
            assertFalse(text.contains("d2"));
        }

        @Test
        void auditHistoryWithTheNamedMiniClouds() throws IOException {
            audit(CLOUD_ID, "admin", "created policy", now - DAY);
            miniCloud(MINI_A, "i19-mini-a");
            miniCloud(MINI_B, "i19-mini-b");
            audit(MINI_A, "ann", "mini action", now);
            audit(MINI_B, "ben", "other mini action", now);
            // No date range is given. The unknown name "nowhere" must be skipped while both named
            // mini clouds still contribute their entries.
            assertTrue(reportService.createPdfForAuditHistory(CLOUD_ID, List.of("i19-mini-a", "i19-mini-b", "nowhere"),
                    null, null, cloud, response));
            String text = responsePdfText();
            assertTrue(text.contains("created policy"));
            assertTrue(text.contains("i19-mini-a"));
            assertTrue(text.contains("other mini action"));
        }
    }

    @Nested
    class GeneratedReports {

        @Autowired
        ReportGenerationFactory reportGenerationFactory;

        /**
         * Replaces the shared response before each call, so every check reads only this call's
         * output. The generator is picked by the report's string name and returns null for file
         * operations or an element for the view.
         */
        Object generate(Report report, ReportOperation operation) {
            ReportQueryElement query = product("Backup");
            query.setReport(report.name());
            query.setOperationType(operation);
            response = new MockHttpServletResponse();
            return reportGenerationFactory.getReportGenerator(query.getReport()).generateReport(cloud, query, response);
        }

        @Test
        void eachReportAsAnExcelOrPdfAttachmentAndTheViewAsBefore() throws IOException {
            // For every Report constant, the Excel output must be an attachment named after the
            // constant with a sheet of that name, and the PDF text must contain the name.
            for (Report report : Report.values()) {
                assertNull(generate(report, ReportOperation.GENERATE_EXCEL));
                assertEquals("attachment; filename=\"" + report + ".xlsx\"", response.getHeader("Content-Disposition"));
                assertEquals(report.name(), responseSheet().getSheetName());
                assertNull(generate(report, ReportOperation.GENERATE_PDF));
                assertTrue(responsePdfText().contains(report.name()));
            }
            generate(Report.BACKUP_HISTORY, ReportOperation.GENERATE_EXCEL);
            XSSFSheet sheet = responseSheet();
            assertEquals(4, sheet.getLastRowNum());
            assertEquals("STARTED", cell(sheet, 1, 3));
            generate(Report.ASSIGNED_DEVICES, ReportOperation.GENERATE_PDF);
            String text = responsePdfText();
            assertTrue(text.contains("alice") && text.contains("bob"));
            generate(Report.DATA_PROTECTION_SCORECARD, ReportOperation.GENERATE_PDF);
            assertTrue(responsePdfText().contains("2.00 MB"));

            // The view operation returns the computed element and writes nothing to the response.
            assertTrue(generate(Report.DATA_PROTECTION_SCORECARD, ReportOperation.GENERATE_VIEW)
                    instanceof CloudOverviewElement);
            assertEquals(0, response.getContentAsByteArray().length);
        }
    }

    @Nested
    class PolicyPdfs {

        /**
         * Passed as the exporting user; its name appears in the backup policy PDF heading.
         */
        User admin = new User();

        @BeforeEach
        void admin() {
            admin.setUserName("admin");
        }

        /** A stored policy of the name, with the folder and the other fields, and empty lists where read. */
        void storePolicy(Class<?> type, String name, String folder, Document fields) {
            // Builds a minimal policy document: a name, a network value and one backup folder. The
            // empty lists are added so that lists read by the PDF code are present. putAll runs
            // last so the given fields can add to or replace any of these.
            Document policy = new Document("policyName", name).append("nwFromClientToPG", 256)
                    .append("backupFolders", List.of(new Document("folderPath", folder)));
            for (String list : List.of("schedules", "networkThrottlings", "calloutScripts", "inclusionFilter",
                    "privacyGateways")) {
                policy.append(list, List.of());
            }
            policy.putAll(fields);
            store(type, policy);
        }

        @Test
        void backupPolicy() throws IOException {
            storePolicy(BackupPolicy.class, "Laptops", "C:/Users", new Document("maxVersions", 7));
            reportServiceImpl.createPdfForPolicy(cloud, "Laptops", admin, response);
            String text = responsePdfText();
            assertTrue(text.contains("Backup policy Laptops, exported by admin"));
            assertTrue(text.contains("C:/Users"));
        }

        @Test
        void syncPolicy() throws IOException {
            storePolicy(SyncPolicy.class, "Team", "", new Document("maxVersions", 9));
            reportServiceImpl.createPdfForSyncPolicy(cloud, "Team", response);
            String text = responsePdfText();
            assertTrue(text.contains("Sync policy Team"));
            assertTrue(text.contains("maxVersions 9"));
        }

        @Test
        void officePolicy() throws IOException {
            storePolicy(OfficeBackupPolicy.class, "ODB_1", "/Documents", new Document("policyType", "ODB"));
            // The policyType stored and the type passed both name ODB, which gives the "ODB
            // policy" heading.
            reportServiceImpl.createPdfForOfficePolicy(cloud, "ODB_1", "ODB", response);
            String text = responsePdfText();
            assertTrue(text.contains("ODB policy ODB_1"));
            assertTrue(text.contains("/Documents"));
        }

        @Test
        void gmailPolicy() throws IOException {
            storePolicy(GmailBackupPolicy.class, "Mail", "INBOX", new Document("policyType", "Gmail"));
            reportServiceImpl.createPdfForGmailPolicy(cloud, "Mail", "Gmail", response);
            String text = responsePdfText();
            assertTrue(text.contains("Gmail policy Mail"));
            assertTrue(text.contains("INBOX"));
        }

        @Test
        void serverPolicyWithoutPasswords() throws IOException {
            // The password is stored in the policy but must not appear anywhere in the exported
            // text.
            storePolicy(ServerBackupPolicy.class, "Servers", "E:/Data", new Document("serverPassword", "s3cret"));
            reportService.createPdfForServerBackupPolicy(cloud, "Servers", admin, response);
            String text = responsePdfText();
            assertTrue(text.contains("E:/Data"));
            assertFalse(text.contains("s3cret"));
        }
    }
}
