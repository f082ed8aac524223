package com.zallavia.report.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.http.HttpServletResponse;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

/**
 * The reports of a cloud, computed from its stored records: devices, backup batches (backups,
 * restores and syncs), backup overviews, restore progress, capacity-savings batches, users and
 * report schedulers. A query's product type is the one the clients send ("Backup", "ODB",
 * "Exchange", "Sharepoint", "Gmail", ...); its policy names select the users holding one of those
 * policies for that product. Dates are MM/dd/yyyy (or milliseconds); without a start date, a
 * query's noOfDays (when above 0) takes the last that many days. Where a method pages, a page
 * index counts from 0 and a page holds the cloud's reportDisplayRecords rows.
 *
 * <p>The exports write one of these reports as an Excel workbook (a header row, a row per record)
 * or a PDF (a title over a table): given a response, to that response as an attachment; else to
 * the cloud's folder beneath the setting reports.folder, under the file name the method names.
 * They answer true once written, except where a method says otherwise.
 */
public interface ReportService {

    /** All backups that pass the query, newest first. */
    List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

    /** All backups that pass the query, newest first, as batch report rows. */
    List<BackupBatchReportElement> getBackupBatchForReport(Cloud cloud, ReportQueryElement reportQueryElement);

    /** Number of the backups of the query's device, whatever their time. */
    long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement);

    /** Number of the capacity-savings batches of the product (all products when blank). */
    long getCountOfCPBackupHistory(Cloud cloud, String productType);

    /** One page (skipValue) of the backups of the device, newest first. */
    List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName,
            int skipValue);

    /** One page (skipValue) of the backups of the user, newest first. */
    List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName,
            int skipValue);

    /** The latest backup of each device of the user (or of the named device), newest first. */
    List<BackupHistoryElement> getLastBackupReport(int cloudId, String cloudName, String userName,
            String deviceName);

    /** End time (ms, as text) of the device's latest completed backup; "" when it has none. */
    String getLastSuccessfullBAckup(int cloudId, String deviceUUID);

    /**
     * The devices (systemNotProtected) or users (otherwise) of the product without a completed
     * backup in the query's period.
     */
    List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
            String productType, boolean systemNotProtected);

    /** One page (the query's skipValue) of the failed backups that pass the query. */
    NotificationElementList getFailedNotificationHistoryElement(Cloud cloud,
            ReportQueryElement reportQueryElement);

    /** All failed backups that pass the query, newest first. */
    NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
            ReportQueryElement reportQueryElement);

    /** The failed backups of the last seven days. */
    List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId, String cloudName);

    /** One page (skipValue) of the backups running for more than a day, as delayed notifications. */
    NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName, String startDate,
            String endDate, String userName, String deviceName, int skipValue);

    /** One page (skipValue) of the running backups, as current batches. */
    NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
            String startDate, String endDate, String userName, String deviceName, int skipValue);

    /**
     * The running backups of the product (of job type backupType when given) whose user or device
     * name contains searchValue, as current batches.
     */
    NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType);

    /** One page (the query's pageNo) of the running restores of the product, as current batches. */
    NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String productType);

    /** Number of the running restores that pass the query. */
    long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement);

    /**
     * The running capacity-savings batches of the product (of job type backupType when given)
     * whose client type contains searchValue, as current batches.
     */
    NotificationElementList getCurrentCapacityBkpNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType);

    /** One page (the query's skipValue) of the restores that pass the query. */
    List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

    /** All restores that pass the query, newest first. */
    List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud,
            ReportQueryElement reportQueryElement);

    /** The restore progress that the device reported last, or null. */
    RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID);

    /** The restore progress of the batch (of that user's restore when given), or null. */
    RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String userName);

    /** The device's latest restore (of that folder when not blank), or null. */
    RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID, String folder);

    /** One page (skipValue) of the user's device overviews. */
    List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId, String cloudName, String userName,
            int skipValue);

    /** Every device overview of the cloud when allRows, else one page (skipValue). */
    List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean allRows);

    /**
     * One page (skipValue) of the device overviews that pass the query; without a product type,
     * the backup agents only unless Office 365 backup is enabled.
     */
    List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud,
            ReportQueryElement reportQueryElement, boolean officeBackupEnabled, int skipValue, String productType);

    /** All device overviews that pass the query. */
    List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud,
            ReportQueryElement reportQueryElement, String productType);

    /**
     * Per device, the completed backups of the query's period and the storage they take; when the
     * query sets rowsPerPage, one page (its skipValue) of that many rows.
     */
    List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
            ReportQueryElement reportQueryElement);

    /** The daily overview rows that the policy statistics sum up. */
    List<DailyUserBackupOverViewElement> getStorageStatisticsForPolicy(int cloudId,
            ReportQueryElement reportQueryElement);

    /** One page (skipValue) of the storage used by each device of the user (or the named device). */
    List<StorageInfoElement> getStorageInfoElements(int cloudId, String cloudName, String userName,
            String deviceName, int skipValue);

    /** Per device, when the agent last connected (0: never), oldest first. */
    List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud,
            ReportQueryElement reportQueryElement);

    /** Per device, the size before and after capacity savings of the product's batches. */
    List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetails(Cloud cloud,
            ReportQueryElement reportQueryElement, String productType);

    /** The scorecard of the product for the query's period. */
    CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType);

    /** The scorecard of the product over all time. */
    CloudOverviewElement getCloudOverviewElement(Cloud cloud, String cloudName, String productType);

    /** The scorecard of the Office 365 product (OneDrive when blank) over all time. */
    CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String productType);

    /** The scorecard of the Google product (Gmail when blank) over all time. */
    CloudOverviewElement getGsuiteCloudOverviewElement(Cloud cloud, String productType);

    /** The scorecard of server backup over all time. */
    CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName);

    /** The storage the cloud uses, and its share of the allowed size. */
    CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName);

    /** The overview of the policies a (non-admin) MSP user manages, with the capacity bought. */
    MSPCloudOverviewElement getMspCloudOverviewElement(Cloud cloud, String cloudName, User user, String type);

    /** Per product: users, devices and storage used. */
    List<Map<String, Object>> getCloudConsumptionElement(Cloud cloud);

    /** Whether the cloud sells its capacity through MSP subscriptions. */
    boolean isMSPEnvEnabled(String cloudName);

    /** The cloud-wide totals of the sync overview. */
    SyncOverviewElement getSyncOverview(int cloudId, Cloud cloud);

    /** Per user, the completed syncs of the period. */
    List<SyncOverviewElement> getSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate);

    /** Users with a completed backup of the product among the listed policies' users. */
    Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNames, String productType);

    /** Users with a completed backup of the product that passes the query. */
    Set<String> getUsersProtect(ReportQueryElement reportQueryElement, String productType, Cloud cloud);

    /** Users with a device of the product whose agent connected in the query's period. */
    Set<String> getUsersHadHeartBeat(ReportQueryElement reportQueryElement, String productType, Cloud cloud);

    /** Users with at least one device of the product. */
    List<String> getUsersWithatLeastDeviceAssigned(ReportQueryElement reportQueryElement, String productType,
            Cloud cloud);

    /** One page of the users brought into the cloud (its active users). */
    List<UserMigratedElement> getAllMigratedUsers(int cloudId, int pageNumber);

    /** Number of the users brought into the cloud (its active users). */
    long countAllMigratedUsers(int cloudId);

    /** Per active backup user: devices, completed backups and the latest one. */
    List<UserMTBackupElement> getAllUserMTBackupElements(int cloudId, String cloudName);

    /**
     * Stores the scheduler (replacing the one of its id); false for an unknown id, or for a new
     * scheduler whose scheduler and display names are taken.
     */
    boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement, User user);

    /** The scheduler of this id, or null. */
    ReportSchedulerElement getReportConfigById(int cloudId, String id);

    /** The schedulers of this scheduler name (only the one of id when given). */
    List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id);

    void deleteReportSchedulerById(int cloudId, String id);

    // Exports

    /**
     * A generator's report as the query's operation asks: for GENERATE_EXCEL or GENERATE_PDF written
     * as an .xlsx or .pdf attachment (named after the report) to the response, and null; else the report.
     */
    <T> T exportReport(Cloud cloud, ReportQueryElement reportQueryElement, T report, HttpServletResponse response);

    /** getBackupHistoryElement as Excel, to the response. */
    boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response);

    /** getRestoreHistoryElementForReport as Excel, to the response. */
    boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response);

    /** The failed backups of getFailedNotificationHistoryElementForReport as Excel, to the response. */
    boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response);

    /** getBackupBatchForReport as Excel, to the response. */
    boolean createBackupBatchElementForExcel(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response);

    /** getAllBackupOverviewElementsByNewQuery as Excel, to BackupOverview.xlsx. */
    boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement, String productType);

    /** getNoBackup as Excel, to NoBackup.xlsx; false (and no file) when every device or user has a backup. */
    boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
            String productType, boolean systemNotProtected);

    /** The per-user sync overview of all time as Excel, to SyncOverview.xlsx. */
    void createExcelForSyncOverview(int cloudId);

    /** The per-user sync overview of the period as Excel, to the response. */
    boolean createExcelForSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate,
            HttpServletResponse response);

    /**
     * getDailyUserBackupOverview (all rows) as Excel, to DailyBackupOverview.xlsx, with the last
     * backup time when showLatestBkpInfo and without the compressed (uploaded) size when
     * hideCompressedSize; false (and no file) when it has no rows.
     */
    boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
            boolean showLatestBkpInfo, boolean hideCompressedSize);

    /** The lists of the product overview, a sheet each, to ProductOverview.xlsx. */
    void createExcelForProductOverview(Cloud cloud, ReportQueryElement reportQueryElement,
            productOverviewElement productOverviewElement);

    /** All the users brought into the cloud as Excel, to the response; false (nothing written) when none. */
    boolean createExcelForUserMigrationStatus(int cloudId, Cloud cloud, HttpServletResponse response);

    /** getBackupSummary as Excel, to BackupSummary.xlsx; false (and no file) when it has no device and no backup. */
    boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType);

    /** getLastAgentServerConnectionDetails as Excel, to the response. */
    boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response);

    /** getLastAgentServerConnectionDetails as Excel, to NotHeardDevices.xlsx. */
    boolean generateReportForAgentLastServerConectionInComplete(Cloud cloud, ReportQueryElement reportQueryElement);

    /** The given users without an agent as Excel, to UsersWithoutAgent.xlsx. */
    boolean generateReportForUserWitoutAgentInComplete(Cloud cloud, List<DevicePolicyDetailsElement> users,
            ReportQueryElement reportQueryElement);

    /** The given incomplete backup activity as Excel, to the response. */
    boolean createExcelIncompleteBkpHistory(Cloud cloud, List<BackupActivityHistoryElement> activities,
            ReportQueryElement reportQueryElement, HttpServletResponse response);

    /** getLastAgentServerConnectionDetails of the product (the query's when blank) as PDF, to the response. */
    boolean createPdfForAgentToServerConnectionReport(Cloud cloud, ReportQueryElement reportQueryElement,
            String productType, HttpServletResponse response);

    /**
     * The audit entries of the period of the cloud and of each listed mini cloud (the cloud of that
     * name; none for an unknown name) as Excel, to the response; only the actions of
     * actionByUserName when given; newest first unless oldestFirst.
     */
    boolean createAuditHistoryExcel(int cloudId, List<String> miniCloudNames, String fromDate, String toDate,
            String actionByUserName, boolean oldestFirst, Cloud cloud, HttpServletResponse response);

    /** The audit entries of createAuditHistoryExcel (all users, newest first) as PDF, to the response. */
    boolean createPdfForAuditHistory(int cloudId, List<String> miniCloudNames, String fromDate, String toDate,
            Cloud cloud, HttpServletResponse response);

    /** The settings of the server backup policy as PDF, to the response. */
    void createPdfForServerBackupPolicy(Cloud cloud, String policyName, User currentUser,
            HttpServletResponse response);
}
