/*
 * Answers the report queries of one cloud from batch, device, user, overview and audit records,
 * and turns the results into Excel or PDF exports. Most reports start from the private batches or
 * devices helpers, which apply the query's user, device, product, policy and period filters
 * through the DAOs. The results are then grouped per device or user, paged in memory with page, or
 * passed to rows to become a header row plus one row per record. excel and pdf lay those rows out
 * and hand the bytes to deliver, which streams them to the HTTP response or writes a file under
 * the reports folder. The only instance state is the injected DAOs, the policy services and the
 * folder setting.
 */
package com.zallavia.report.service.impl;

import java.beans.PropertyDescriptor;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.bp.service.ServerBackupPolicyService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudCapParameter;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DeviceCapacitySavingsBatch;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.BackupOverViewDao;
import com.zallavia.pcbd.dao.CapacitySavingsDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceCapacitySavingsDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import com.zallavia.sp.service.SyncPolicyService;

/**
 * The report queries. Batch statuses: STARTED (running), COMPLETED, FAILED; job types: RESTORE and
 * SYNC, any other is a backup. A batch's product type is the os type of its device ("Backup",
 * "OneDrive", "Outlook", "SharePoint", "Gmail", "Google Drive"). Sizes are bytes: a batch's
 * totalSize is the data it backed up, its uploadedSize what that takes on the cloud.
 */
@Service
public class ReportServiceImpl implements ReportService {

    private static final String STATUS_STARTED = "STARTED";

    private static final String STATUS_COMPLETED = "COMPLETED";

    private static final String STATUS_FAILED = "FAILED";

    private static final String JOB_TYPE_RESTORE = "RESTORE";

    private static final String JOB_TYPE_SYNC = "SYNC";

    /**
     * The server product type as clients send it. It is used directly as the product filter when
     * servers are summarised, and getMspCloudOverviewElement compares a caller's type against it
     * ignoring case.
     */
    private static final String SERVER_PRODUCT = CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType();

    /**
     * Pattern for dates given as text in query periods, parsed strictly in parseDate. With "
     * HH:mm:ss" appended, it also formats every exported timestamp.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * 86,400,000 ms. It multiplies noOfDays into look-back periods, sets the seven-day window of
     * the failed-backup list, and turns a date-only end date into the last millisecond of its day.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** A backup still running this long after its start is reported as delayed. */
    private static final long LONG_BACKUP_MILLIS = ONE_DAY_MILLIS;

    /**
     * Content type set on Excel exports that go to a response; deliver ignores it when writing to
     * the reports folder.
     */
    private static final String XLSX_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    @Resource
    private BackupBatchDao backupBatchDao;

    @Resource
    private BackupOverViewDao backupOverViewDao;

    @Resource
    private CapacitySavingsDao capacitySavingsDao;

    @Resource
    private DeviceCapacitySavingsDao deviceCapacitySavingsDao;

    @Resource
    private DeviceDao deviceDao;

    @Resource
    private UserDao userDao;

    @Resource
    private CloudDao cloudDao;

    @Resource
    private ReportSchedulerDao reportSchedulerDao;

    @Resource
    private AuditHistoryDao auditHistoryDao;

    /** Lazy: the backup policy service itself uses this service. */
    @Lazy
    @Autowired
    private BackupPolicyService backupPolicyService;

    @Lazy
    @Autowired
    private SyncPolicyService syncPolicyService;

    @Lazy
    @Autowired
    private OfficeBackupPolicyService officeBackupPolicyService;

    @Lazy
    @Autowired
    private ServerBackupPolicyService serverBackupPolicyService;

    /** The exports without a response go to a folder per cloud (named by its id) beneath this one. */
    @Value("${reports.folder}")
    private String reportsFolder;

    // Backup and restore histories

    @Override
    public List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
        // Returns every backup batch, of any status, that passes the query, unpaged. The null job
        // type asks batches for backups, and the null product lets it fall back to the query's own
        // product type. Each batch becomes an element through fromBatch, which adds batchId,
        // startTime and endTime.
        return fromBatches(batches(cloud.getCloudId(), null, null, reportQueryElement, null),
                BackupHistoryElement::new);
    }

    @Override
    public List<BackupBatchReportElement> getBackupBatchForReport(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Fetches the same batches as getBackupHistoryElement, mapped to BackupBatchReportElement
        // for the batch-list Excel export.
        return fromBatches(batches(cloud.getCloudId(), null, null, reportQueryElement, null),
                BackupBatchReportElement::new);
    }

    @Override
    public long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement) {
        // Only the query's device UUID reaches the count; its user and device names, product,
        // policies and period play no part.
        return backupBatchDao.countBackupBatches(cloud.getCloudId(), null, null, reportQueryElement.getDeviceUUID());
    }

    @Override
    public long getCountOfCPBackupHistory(Cloud cloud, String productType) {
        // Counts the capacity-savings batches of the product type as given. The type is not mapped
        // through product(), and no query filter applies.
        return capacitySavingsDao.countCapacitySavingsBatches(cloud.getCloudId(), productType);
    }

    @Override
    public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName,
            int skipValue) {
        // A fresh query carries only the device name, so the history covers every backup of
        // devices of that name with no period, product or policy filter. It is paged with
        // skipValue as a page index.
        ReportQueryElement query = new ReportQueryElement();
        query.setDeviceName(deviceName);
        return userDeviceHistory(cloudId, query, skipValue);
    }

    @Override
    public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName,
            int skipValue) {
        // Works as the device version does, but the fresh query carries only the user name.
        ReportQueryElement query = new ReportQueryElement();
        query.setUserName(userName);
        return userDeviceHistory(cloudId, query, skipValue);
    }

    @Override
    public List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
        // The whole restore list is built and then cut in memory, with skipValue as a page index
        // rather than a row offset. For example, skipValue 2 with a page size of 25 returns rows
        // 50 to 74, and an index past the end returns an empty list.
        return page(getRestoreHistoryElementForReport(cloud, reportQueryElement), reportQueryElement.getSkipValue(),
                cloudDao.getPageSize(cloud.getCloudId()));
    }

    @Override
    public List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Restores are the batches with job type RESTORE, of any status. They are filtered by the
        // query like the backups and left unpaged for exports.
        return fromBatches(batches(cloud.getCloudId(), JOB_TYPE_RESTORE, null, reportQueryElement, null),
                RestoreHistoryElement::new);
    }

    // Restore progress

    @Override
    public RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID) {
        // A blank device UUID returns null without a DAO call; otherwise the DAO's answer is
        // returned as is.
        return StringUtils.isBlank(deviceUUID) ? null
                : backupBatchDao.getRestoreProgressByDeviceUUID(cloudId, deviceUUID);
    }

    @Override
    public RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String userName) {
        // The same short-circuit applies to a blank batch id; the user name goes to the DAO
        // unchecked.
        return StringUtils.isBlank(batchId) ? null
                : backupBatchDao.getRestoreProgressByBatchId(cloudId, batchId, userName);
    }

    @Override
    public RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID, String folder) {
        if (StringUtils.isBlank(deviceUUID)) {
            return null;
        }
        // Walks all restores of the device with open period bounds (0, 0), in the DAO's order. The
        // first restore whose path equals folder wins, or simply the first one when folder is
        // blank. No match, or no restore at all, gives null.
        for (BackupBatch batch : backupBatchDao.getReportBatches(cloudId, JOB_TYPE_RESTORE, null, null, null, null,
                deviceUUID, null, 0, 0)) {
            if (StringUtils.isBlank(folder) || folder.equals(batch.getRestorePath())) {
                RestoreEventsElement element = new RestoreEventsElement();
                element.setId(batch.getId());
                element.setInPlaceRestore(batch.isInPlaceRestore());
                // The file element holds only the restore path; the id and the in-place flag come
                // straight from the batch.
                RestoreEventsElement.FileElement file = new RestoreEventsElement.FileElement();
                file.setFileCompletePath(batch.getRestorePath());
                element.setFileElement(file);
                return element;
            }
        }
        return null;
    }

    // Last backup and no backup

    @Override
    public List<BackupHistoryElement> getLastBackupReport(int cloudId, String cloudName, String userName,
            String deviceName) {
        // A fresh query holds only the user and device name, so the latest batch of each matching
        // device is looked for across all periods and products.
        ReportQueryElement query = new ReportQueryElement();
        query.setUserName(userName);
        query.setDeviceName(deviceName);
        Set<String> devices = new HashSet<>();
        List<BackupHistoryElement> elements = new ArrayList<>();
        // Any status counts, so a device's latest entry can be a failed or still running backup.
        // deviceKey falls back to user and device name when a batch has no UUID, which keeps such
        // devices apart.
        for (BackupBatch batch : batches(cloudId, null, null, query, null)) {
            // newest first, so the first batch of a device is its latest
            if (devices.add(deviceKey(batch.getDeviceUUID(), batch.getUserName(), batch.getDeviceName()))) {
                elements.add(fromBatch(batch, BackupHistoryElement::new));
            }
        }
        return elements;
    }

    @Override
    public String getLastSuccessfullBAckup(int cloudId, String deviceUUID) {
        if (StringUtils.isBlank(deviceUUID)) {
            return "";
        }
        // Fetches the completed batches of the device with open period bounds. The first one is
        // taken as the latest, which relies on the same newest-first order that
        // getLastBackupReport uses.
        List<BackupBatch> completed = backupBatchDao.getReportBatches(cloudId, null, List.of(STATUS_COMPLETED), null,
                null, null, deviceUUID, null, 0, 0);
        // Returns an empty string, as for a blank UUID, when the device has no completed backup;
        // otherwise the end timestamp in ms as a decimal string.
        return completed.isEmpty() ? "" : String.valueOf(completed.get(0).getBatchEndTimestamp());
    }

    @Override
    public List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName,
            ReportQueryElement reportQueryElement, String productType, boolean systemNotProtected) {
        int cloudId = cloud.getCloudId();
        // productType wins over the query's own product type when it is not blank. product() then
        // turns the client names for OneDrive and Exchange into device os types, and a blank
        // result means no product filter.
        String product = productOf(reportQueryElement, productType);
        Set<String> protectedDevices = new HashSet<>();
        // Pass one collects the UUIDs of devices with at least one completed backup in the query's
        // period. Pass two, below, walks the devices of the same product and filters, and treats
        // any UUID missing from this set as unprotected.
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_COMPLETED), reportQueryElement, product)) {
            protectedDevices.add(batch.getDeviceUUID());
        }
        Map<String, Boolean> userProtected = new LinkedHashMap<>();
        List<BackupHistoryElement> elements = new ArrayList<>();
        for (Device device : devices(cloudId, reportQueryElement, product)) {
            boolean isProtected = protectedDevices.contains(device.getDeviceUUID());
            if (systemNotProtected && !isProtected) {
                BackupHistoryElement element = new BackupHistoryElement();
                element.setUserName(device.getUserName());
                element.setDeviceName(device.getDeviceName());
                element.setDeviceUUID(device.getDeviceUUID());
                element.setProductType(device.getOsType());
                elements.add(element);
            }
            // Holds, per user, the OR of the flags of that user's devices, so one protected device
            // makes the user protected. For example, devices A (protected) and B (not) of one user
            // give true. The LinkedHashMap keeps users in the order their first device arrived.
            userProtected.merge(device.getUserName(), isProtected, Boolean::logicalOr);
        }
        // In user mode the rows carry only a user name. A user with no device of the product
        // passing the query never appears in either mode, because both lists come from the device
        // loop.
        if (!systemNotProtected) {
            for (Map.Entry<String, Boolean> user : userProtected.entrySet()) {
                if (!user.getValue()) {
                    BackupHistoryElement element = new BackupHistoryElement();
                    element.setUserName(user.getKey());
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    // Notification reports

    @Override
    public NotificationElementList getFailedNotificationHistoryElement(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Builds the whole failed list, then replaces it with one page chosen by skipValue; the
        // delayed and current lists stay empty.
        NotificationElementList failed = getFailedNotificationHistoryElementForReport(cloud, reportQueryElement);
        failed.setNotificationHistoryElementList(page(failed.getNotificationHistoryElementList(),
                reportQueryElement.getSkipValue(), cloudDao.getPageSize(cloud.getCloudId())));
        return failed;
    }

    @Override
    public NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Holds failed backups only. The delayed and current lists are empty lists rather than
        // null, so all three can be iterated.
        return notifications(failedBackups(cloud.getCloudId(), reportQueryElement), new ArrayList<>(),
                new ArrayList<>());
    }

    @Override
    public List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId, String cloudName) {
        ReportQueryElement lastWeek = new ReportQueryElement();
        // Sets the start seven days back from now as a millisecond string. period() reads a
        // numeric start as ms, so no date parsing happens. The end stays open, and no user,
        // device, product or policy filter applies.
        lastWeek.setStartDate(String.valueOf(System.currentTimeMillis() - 7 * ONE_DAY_MILLIS));
        return failedBackups(cloudId, lastWeek);
    }

    @Override
    public NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName,
            String startDate, String endDate, String userName, String deviceName, int skipValue) {
        // Sets the cut-off for delayed backups: running ones that started more than a day ago. For
        // example, with now at 100,000,000 ms the cut-off is 13,600,000, so a backup started at
        // 10,000,000 counts and one started at 20,000,000 does not.
        long startedBefore = System.currentTimeMillis() - LONG_BACKUP_MILLIS;
        List<NotificationHistoryElement> delayed = new ArrayList<>();
        ReportQueryElement query = query(startDate, endDate, userName, deviceName);
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_STARTED), query, null)) {
            if (batch.getBatchStartTimestamp() < startedBefore) {
                delayed.add(fromBatch(batch, NotificationHistoryElement::new));
            }
        }
        // Paging comes after the delay filter, so every page holds only delayed backups; the
        // failed and current lists stay empty.
        return notifications(new ArrayList<>(), page(delayed, skipValue, cloudDao.getPageSize(cloudId)),
                new ArrayList<>());
    }

    @Override
    public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
            String startDate, String endDate, String userName, String deviceName, int skipValue) {
        // Delegates with no search value, job type or product, then cuts the current list to one
        // page by skipValue.
        NotificationElementList running = getCurrentBkpNotificationHistoryElement(cloudId,
                query(startDate, endDate, userName, deviceName), null, null, null);
        running.setCurrentBatchElements(page(running.getCurrentBatchElements(), skipValue,
                cloudDao.getPageSize(cloudId)));
        return running;
    }

    @Override
    public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
        // A blank backupType becomes null, which batches reads as the backups; any other value is
        // passed on as the job type.
        String jobType = StringUtils.isBlank(backupType) ? null : backupType;
        List<BackupBatchReportElement> running = new ArrayList<>();
        for (BackupBatch batch : batches(cloudId, jobType, List.of(STATUS_STARTED), reportQueryElement,
                productType)) {
            // The search is a case-insensitive substring of the user or the device name; a blank
            // search keeps every running batch.
            if (StringUtils.isBlank(searchValue) || StringUtils.containsIgnoreCase(batch.getUserName(), searchValue)
                    || StringUtils.containsIgnoreCase(batch.getDeviceName(), searchValue)) {
                running.add(fromBatch(batch, BackupBatchReportElement::new));
            }
        }
        return notifications(new ArrayList<>(), new ArrayList<>(), running);
    }

    @Override
    public NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String productType) {
        List<BackupBatchReportElement> running = fromBatches(batches(cloudId, JOB_TYPE_RESTORE,
                List.of(STATUS_STARTED), reportQueryElement, productType), BackupBatchReportElement::new);
        // Pages by the query's pageNo rather than its skipValue; page() treats either as a
        // zero-based page index.
        return notifications(new ArrayList<>(), new ArrayList<>(),
                page(running, reportQueryElement.getPageNo(), cloudDao.getPageSize(cloudId)));
    }

    @Override
    public long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
        // Counts running restores with the filters batches would apply, but takes the product from
        // the query alone. The DAO counts the rows instead of fetching them.
        String product = productOf(reportQueryElement, null);
        long[] period = period(reportQueryElement);
        return backupBatchDao.countReportBatches(cloudId, JOB_TYPE_RESTORE, List.of(STATUS_STARTED),
                usersOfPolicies(cloudId, reportQueryElement.getPolicyNames(), product),
                reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
                reportQueryElement.getDeviceUUID(), product, period[0], period[1]);
    }

    @Override
    public NotificationElementList getCurrentCapacityBkpNotificationHistoryElement(int cloudId,
            ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
        List<BackupBatchReportElement> running = new ArrayList<>();
        // Fetches the running capacity-savings batches of the product and backup type as given,
        // not mapped by product(). The search value is matched only against the client type.
        for (CPBackupBatch batch : capacitySavingsDao.getAllCapacitySavingsBatches(cloudId, productType,
                List.of(STATUS_STARTED), null, backupType)) {
            if (StringUtils.isBlank(searchValue)
                    || StringUtils.containsIgnoreCase(batch.getClientType(), searchValue)) {
                BackupBatchReportElement element = new BackupBatchReportElement();
                // Same-named properties are copied first. The fields whose names differ are then
                // set by hand: the id as a hex string, the start and end timestamps, and the size
                // to upload as the total size.
                BeanUtils.copyProperties(batch, element);
                element.setBatchId(batch.getId().toHexString());
                element.setStartTime(batch.getBatchStartTimestamp());
                element.setEndTime(batch.getBatchEndTimestamp());
                element.setTotalSize(batch.getTotalSizeToUpload());
                running.add(element);
            }
        }
        return notifications(new ArrayList<>(), new ArrayList<>(), running);
    }

    // Backup overview

    @Override
    public List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId, String cloudName, String userName,
            int skipValue) {
        ReportQueryElement query = new ReportQueryElement();
        query.setUserName(userName);
        // The fresh query holds only the user name and no product is passed. The overview of that
        // user's devices is paged by skipValue with the cloud's page size.
        return page(backupOverview(cloudId, query, null), skipValue, cloudDao.getPageSize(cloudId));
    }

    @Override
    public List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean allRows) {
        List<BackupOverviewElement> elements = backupOverview(cloud.getCloudId(), new ReportQueryElement(), null);
        // allRows returns every row of the overview for exports; otherwise it returns one page by
        // skipValue.
        return allRows ? elements : page(elements, skipValue, cloudDao.getPageSize(cloud.getCloudId()));
    }

    @Override
    public List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud,
            ReportQueryElement reportQueryElement, boolean officeBackupEnabled, int skipValue, String productType) {
        String product = productOf(reportQueryElement, productType);
        // Without any product, a cloud with office backup off falls back to the Backup product.
        // With office backup on, a null product leaves devices of every product in the overview.
        if (product == null && !officeBackupEnabled) {
            product = Device.TYPE.BACKUP.getProduct();
        }
        return page(backupOverview(cloud.getCloudId(), reportQueryElement, product), skipValue,
                cloudDao.getPageSize(cloud.getCloudId()));
    }

    @Override
    public List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud,
            ReportQueryElement reportQueryElement, String productType) {
        // Unpaged, for exports: the same overview as getAllBackupOverviewElementsByQuery, without
        // the office-backup fallback.
        return backupOverview(cloud.getCloudId(), reportQueryElement, productOf(reportQueryElement, productType));
    }

    // Daily overview and statistics

    @Override
    public List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Returns the per-device totals of completed backups, paged only when the query sets
        // rowsPerPage.
        return dailyOverview(cloud.getCloudId(), reportQueryElement);
    }

    @Override
    public List<DailyUserBackupOverViewElement> getStorageStatisticsForPolicy(int cloudId,
            ReportQueryElement reportQueryElement) {
        // Returns the same per-device totals as getDailyUserBackupOverview, addressed by cloud id.
        return dailyOverview(cloudId, reportQueryElement);
    }

    @Override
    public List<StorageInfoElement> getStorageInfoElements(int cloudId, String cloudName, String userName,
            String deviceName, int skipValue) {
        ReportQueryElement query = new ReportQueryElement();
        query.setUserName(userName);
        query.setDeviceName(deviceName);
        List<StorageInfoElement> elements = new ArrayList<>();
        // Each device's totals become one storage row. Storage used is the uploaded size,
        // formatted as "n.nn MB".
        for (DailyUserBackupOverViewElement row : dailyOverview(cloudId, query)) {
            StorageInfoElement element = new StorageInfoElement();
            element.setUserName(row.getUserName());
            element.setDeviceName(row.getDeviceName());
            element.setStorageUsed(row.getActualStorageUtilized());
            elements.add(element);
        }
        return page(elements, skipValue, cloudDao.getPageSize(cloudId));
    }

    // Agent-server connections and capacity management

    @Override
    public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Sets the cut-off noOfDays back from now, or 0 when noOfDays is not positive, which keeps
        // every device. For example, noOfDays 3 gives now minus 259,200,000 ms. Devices never
        // heard from have time 0 and so pass any cut-off.
        long heardSince = reportQueryElement.getNoOfDays() > 0
                ? System.currentTimeMillis() - reportQueryElement.getNoOfDays() * ONE_DAY_MILLIS : 0;
        List<DevicePolicyDetailsElement> elements = new ArrayList<>();
        for (DevicePolicyDetailsElement element : heartbeats(cloud.getCloudId(), reportQueryElement,
                productOf(reportQueryElement, null))) {
            // with noOfDays, only the devices not heard from within that many days
            if (heardSince == 0 || element.getFormatedTimeInMills() < heardSince) {
                elements.add(element);
            }
        }
        // Sorts oldest connection first, so devices never heard from (time 0) lead the list.
        elements.sort((a, b) -> Long.compare(a.getFormatedTimeInMills(), b.getFormatedTimeInMills()));
        return elements;
    }

    @Override
    public List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetails(Cloud cloud,
            ReportQueryElement reportQueryElement, String productType) {
        int cloudId = cloud.getCloudId();
        // The period is applied in memory to each capacity batch's start time, not by the DAO.
        long[] period = period(reportQueryElement);
        List<String> batchIds = new ArrayList<>();
        // Fetches all capacity-savings batches of the product type, of any status and backup type.
        // Only the hex ids of those starting within the period are kept for the per-device lookup.
        for (CPBackupBatch batch : capacitySavingsDao.getAllCapacitySavingsBatches(cloudId, productType, null, null,
                null)) {
            if (within(batch.getBatchStartTimestamp(), period)) {
                batchIds.add(batch.getId().toHexString());
            }
        }
        // Here productType is mapped by product() before the user policy property is chosen, while
        // the DAO call above receives it unmapped.
        List<String> users = usersOfPolicies(cloudId, reportQueryElement.getPolicyNames(), product(productType));
        Map<String, DevicePolicyDetailsElement> byDevice = new LinkedHashMap<>();
        for (DeviceCapacitySavingsBatch row : deviceCapacitySavingsDao.getDeviceCapacitySavingsByBatchIds(cloudId,
                batchIds)) {
            // A row is dropped when a policy filter exists and its user is not among the policy
            // users, or when the query names a different user or device. Names must match exactly,
            // case included.
            if ((users != null && !users.contains(row.getUserName()))
                    || !matches(reportQueryElement.getUserName(), row.getUserName())
                    || !matches(reportQueryElement.getDeviceName(), row.getDeviceName())) {
                continue;
            }
            // Rows of one device merge under deviceKey: sizes add across batches and the time
            // keeps the latest end. For example, two batches uploading 100 and 50 bytes, converted
            // to 40 and 20, give 150 and 60 with the later end time.
            DevicePolicyDetailsElement element = byDevice.computeIfAbsent(
                    deviceKey(row.getDeviceUUID(), row.getUserName(), row.getDeviceName()), key -> {
                        DevicePolicyDetailsElement device = new DevicePolicyDetailsElement();
                        device.setUserName(row.getUserName());
                        device.setDeviceName(row.getDeviceName());
                        return device;
                    });
            element.setCpActualFileSize(element.getCpActualFileSize() + row.getTotalSizeToUpload());
            element.setCpCompressedStorage(element.getCpCompressedStorage() + row.getCpConvSize());
            element.setFormatedTimeInMills(Math.max(element.getFormatedTimeInMills(), row.getBatchEndTimestamp()));
        }
        return new ArrayList<>(byDevice.values());
    }

    // Cloud overviews and backup summary

    @Override
    public CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement,
            String productType) {
        int cloudId = cloud.getCloudId();
        String product = productOf(reportQueryElement, productType);
        // Device and user counts come from the device list of the product and filters. Protected
        // users and backup counts come from batches with the same filters.
        List<Device> devices = devices(cloudId, reportQueryElement, product);
        Set<String> users = new HashSet<>();
        for (Device device : devices) {
            users.add(device.getUserName());
        }
        Set<String> usersProtected = new HashSet<>();
        long successful = 0;
        long failed = 0;
        long uploaded = 0;
        // Only COMPLETED and FAILED batches count, so running ones are in neither total. Storage
        // used is the uploaded size of completed batches only. For example, completed uploads of
        // 1,048,576 and 524,288 bytes give "1.50 MB".
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_COMPLETED, STATUS_FAILED), reportQueryElement,
                product)) {
            if (STATUS_COMPLETED.equals(batch.getStatus())) {
                usersProtected.add(batch.getUserName());
                successful++;
                uploaded += batch.getUploadedSize();
            } else {
                failed++;
            }
        }
        CloudOverviewElement element = new CloudOverviewElement();
        element.setNoOfDevices(devices.size());
        element.setNoOfUsers(users.size());
        element.setNoOfUsersProtected(usersProtected.size());
        element.setNoOfSuccessfulBackups(successful);
        element.setNoOfFailedBackups(failed);
        element.setStorageUsed(megabytes(uploaded));
        return element;
    }

    @Override
    public CloudOverviewElement getCloudOverviewElement(Cloud cloud, String cloudName, String productType) {
        // Builds the summary over an empty query, so no period, user, device or policy filter
        // applies.
        return getBackupSummary(cloud, new ReportQueryElement(), productType);
    }

    @Override
    public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String productType) {
        // A blank productType defaults to the OneDrive os type.
        return getBackupSummary(cloud, new ReportQueryElement(),
                StringUtils.isBlank(productType) ? Device.TYPE.ONEDRIVE.getProduct() : productType);
    }

    @Override
    public CloudOverviewElement getGsuiteCloudOverviewElement(Cloud cloud, String productType) {
        // A blank productType defaults to the Gmail os type.
        return getBackupSummary(cloud, new ReportQueryElement(),
                StringUtils.isBlank(productType) ? Device.TYPE.GMAIL.getProduct() : productType);
    }

    @Override
    public CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) {
        // Loads the cloud by id, throwing a 404 BaseException when none exists, and summarises the
        // server product.
        return getBackupSummary(cloud(cloudId), new ReportQueryElement(), SERVER_PRODUCT);
    }

    @Override
    public CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName) {
        Cloud cloud = cloud(cloudId);
        long uploaded = 0;
        // Sums the uploaded bytes of every completed backup that passes an empty query, so no
        // period limits the total.
        for (DeviceTotals totals : deviceTotals(cloudId, new ReportQueryElement())) {
            uploaded += totals.uploadedSize;
        }
        CloudOverviewElement element = new CloudOverviewElement();
        element.setStorageUsed(megabytes(uploaded));
        // the allowed size is in MB
        if (cloud.getCloudSizeAllowed() > 0) {
            // Converts bytes to MB, then to a percentage of the allowance. For example,
            // 524,288,000 bytes (500 MB) with 2000 MB allowed gives 25.0. With no positive
            // allowance, the percentage is left unset.
            element.setUsedPercentage(uploaded / 1048576.0 * 100 / cloud.getCloudSizeAllowed());
        }
        return element;
    }

    @Override
    public MSPCloudOverviewElement getMspCloudOverviewElement(Cloud cloud, String cloudName, User user,
            String type) {
        ReportQueryElement query = new ReportQueryElement();
        // An admin of backup policies sees the summary of those policies' users; anyone else sees
        // only their own devices.
        if (!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
            query.setPolicyNames(new ArrayList<>(user.getBackupPoliciesAdmin()));
        } else {
            query.setUserName(user.getUserName());
        }
        // A type equal to the server product, ignoring case, summarises servers; any other type,
        // null included, summarises the Backup product.
        CloudOverviewElement used = getBackupSummary(cloud, query,
                SERVER_PRODUCT.equalsIgnoreCase(type) ? SERVER_PRODUCT : Device.TYPE.BACKUP.getProduct());
        // Allowed users, servers and storage come from the MSP policy parameters of the whole
        // cloud, not of the user's policies.
        CloudCapParameter bought = backupPolicyService.mspCalculateBackupPoliciesParameter(cloud.getCloudId());
        MSPCloudOverviewElement element = new MSPCloudOverviewElement();
        element.setNoOfUsers(used.getNoOfUsers());
        element.setNoOfDevices(used.getNoOfDevices());
        element.setNoOfUsersProtected(used.getNoOfUsersProtected());
        element.setStorageUsed(used.getStorageUsed());
        element.setUsersAllowed(bought.getUserCount());
        element.setServersAllowed(bought.getServerCount());
        element.setStorageAllowed(bought.getStorageSize());
        return element;
    }

    @Override
    public List<Map<String, Object>> getCloudConsumptionElement(Cloud cloud) {
        // Groups device totals by product type in first-seen order; a null product type becomes
        // the empty key.
        Map<String, Map<String, Object>> byProduct = new LinkedHashMap<>();
        Map<String, Set<String>> usersByProduct = new HashMap<>();
        for (DeviceTotals totals : deviceTotals(cloud.getCloudId(), new ReportQueryElement())) {
            String product = StringUtils.defaultString(totals.productType);
            Map<String, Object> consumption = byProduct.computeIfAbsent(product, key -> {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("productType", key);
                row.put("noOfUsers", 0L);
                row.put("noOfDevices", 0L);
                row.put("storageUsedInBytes", 0L);
                return row;
            });
            Set<String> users = usersByProduct.computeIfAbsent(product, key -> new HashSet<>());
            users.add(totals.userName);
            // noOfUsers is reset to the size of the product's distinct user set each time.
            // noOfDevices adds one per device with a completed backup, and storage adds that
            // device's uploaded bytes. Devices without a completed backup are not counted.
            consumption.put("noOfUsers", (long) users.size());
            consumption.put("noOfDevices", (Long) consumption.get("noOfDevices") + 1);
            consumption.put("storageUsedInBytes", (Long) consumption.get("storageUsedInBytes") + totals.uploadedSize);
        }
        return new ArrayList<>(byProduct.values());
    }

    @Override
    public boolean isMSPEnvEnabled(String cloudName) {
        Cloud cloud = cloudDao.getCloudByName(cloudName);
        // An unknown cloud name gives false; otherwise the result is true when the cloud has any
        // MSP backup policy for an active subscription.
        return cloud != null
                && !backupPolicyService.getMspBackupPoliciesForActiveSubscription(cloud.getCloudId()).isEmpty();
    }

    // Sync overview

    @Override
    public SyncOverviewElement getSyncOverview(int cloudId, Cloud cloud) {
        SyncOverviewElement total = new SyncOverviewElement();
        // Builds totals over all periods from the per-user list; noOfUsers counts the users with
        // at least one completed sync.
        List<SyncOverviewElement> users = getSyncOverview(cloudId, cloud, null, null);
        total.setNoOfUsers(users.size());
        for (SyncOverviewElement user : users) {
            total.setNoOfSyncs(total.getNoOfSyncs() + user.getNoOfSyncs());
            total.setNoOfFiles(total.getNoOfFiles() + user.getNoOfFiles());
            total.setTotalSize(total.getTotalSize() + user.getTotalSize());
            // latest keeps the greater time and treats a null total as older than any user's time.
            total.setLastSyncTime(latest(total.getLastSyncTime(), user.getLastSyncTime()));
        }
        return total;
    }

    @Override
    public List<SyncOverviewElement> getSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate) {
        Map<String, SyncOverviewElement> byUser = new LinkedHashMap<>();
        // Uses completed SYNC batches of the period only, with no user, device, product or policy
        // filter. Users appear in the order of their first batch.
        for (BackupBatch batch : batches(cloudId, JOB_TYPE_SYNC, List.of(STATUS_COMPLETED),
                query(startDate, endDate, null, null), null)) {
            SyncOverviewElement user = byUser.computeIfAbsent(batch.getUserName(), key -> {
                SyncOverviewElement element = new SyncOverviewElement();
                element.setUserName(key);
                return element;
            });
            // Each batch counts as one sync. Files and sizes add up, and the last sync time keeps
            // the latest end.
            user.setNoOfSyncs(user.getNoOfSyncs() + 1);
            user.setNoOfFiles(user.getNoOfFiles() + batch.getNoOfFiles());
            user.setTotalSize(user.getTotalSize() + batch.getTotalSize());
            user.setLastSyncTime(latest(user.getLastSyncTime(), batch.getBatchEndTimestamp()));
        }
        return new ArrayList<>(byUser.values());
    }

    // User lists

    @Override
    public Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNames, String productType) {
        // The query carries only the policy names, so a completed backup of the product in any
        // period counts.
        ReportQueryElement query = new ReportQueryElement();
        query.setPolicyNames(policyNames);
        // an agent's first backup is its full one
        return usersProtected(cloudId, query, productType);
    }

    @Override
    public Set<String> getUsersProtect(ReportQueryElement reportQueryElement, String productType, Cloud cloud) {
        return usersProtected(cloud.getCloudId(), reportQueryElement, productType);
    }

    @Override
    public Set<String> getUsersHadHeartBeat(ReportQueryElement reportQueryElement, String productType, Cloud cloud) {
        // The period is applied in memory to each device's last heard time. A device never heard
        // from (time 0) is left out even when the period is open.
        long[] period = period(reportQueryElement);
        Set<String> users = new LinkedHashSet<>();
        for (DevicePolicyDetailsElement device : heartbeats(cloud.getCloudId(), reportQueryElement,
                productOf(reportQueryElement, productType))) {
            if (device.getFormatedTimeInMills() > 0 && within(device.getFormatedTimeInMills(), period)) {
                users.add(device.getUserName());
            }
        }
        return users;
    }

    @Override
    public List<String> getUsersWithatLeastDeviceAssigned(ReportQueryElement reportQueryElement,
            String productType, Cloud cloud) {
        // The LinkedHashSet keeps each owner once, in device order. A null owner can be among
        // them, which AssignedDevicesGenerator skips.
        Set<String> users = new LinkedHashSet<>();
        for (Device device : devices(cloud.getCloudId(), reportQueryElement,
                productOf(reportQueryElement, productType))) {
            users.add(device.getUserName());
        }
        return new ArrayList<>(users);
    }

    @Override
    public List<UserMigratedElement> getAllMigratedUsers(int cloudId, int pageNumber) {
        List<UserMigratedElement> elements = new ArrayList<>();
        // Reads one DAO page of active users per call; createExcelForUserMigrationStatus walks
        // pages from 0 until one comes back empty.
        for (User user : userDao.getAllActiveUsers(cloudId, pageNumber)) {
            UserMigratedElement element = new UserMigratedElement();
            BeanUtils.copyProperties(user, element);
            elements.add(element);
        }
        return elements;
    }

    @Override
    public long countAllMigratedUsers(int cloudId) {
        return userDao.countOfPresentUsers(cloudId, null, true);
    }

    @Override
    public List<UserMTBackupElement> getAllUserMTBackupElements(int cloudId, String cloudName) {
        String backup = Device.TYPE.BACKUP.getProduct();
        Map<String, UserMTBackupElement> byUser = new LinkedHashMap<>();
        // Every backup-enabled user starts with a row, keyed by user name.
        for (User user : userDao.getUsersEnabledForProduct(cloudId, "backupEnabled", "policyName", null, false)) {
            UserMTBackupElement element = new UserMTBackupElement();
            element.setUserName(user.getUserName());
            byUser.put(user.getUserName(), element);
        }
        // Walks the devices of the Backup product, leaving out blocked ones. Counts go only to
        // users already in the map, so devices of users outside it are ignored.
        for (Device device : deviceDao.getDevicesForReport(cloudId, null, null, null, backup, false)) {
            UserMTBackupElement element = byUser.get(device.getUserName());
            if (element != null) {
                element.setNoOfDevices(element.getNoOfDevices() + 1);
            }
        }
        // Walks the completed Backup batches of an empty query. Each one adds a successful backup
        // and may advance the last backup time of a known user.
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_COMPLETED), new ReportQueryElement(),
                backup)) {
            UserMTBackupElement element = byUser.get(batch.getUserName());
            if (element != null) {
                element.setNoOfSuccessfulBackups(element.getNoOfSuccessfulBackups() + 1);
                element.setLastBackupTime(latest(element.getLastBackupTime(), batch.getBatchEndTimestamp()));
            }
        }
        return new ArrayList<>(byUser.values());
    }

    // Report scheduler records

    @Override
    public boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement,
            User user) {
        ReportScheduler scheduler;
        // A new record (blank id) is refused when its scheduler and display name are already
        // taken, and an update is refused when its id is unknown. Both cases return false without
        // saving.
        if (StringUtils.isBlank(reportSchedulerElement.getId())) {
            if (reportSchedulerDao.getReportSchedulerByDisplyName(cloudId, reportSchedulerElement.getSchedulerName(),
                    reportSchedulerElement.getDisplayName()) != null) {
                return false;
            }
            scheduler = new ReportScheduler();
        } else {
            scheduler = reportSchedulerDao.getReportSchedulerById(cloudId, reportSchedulerElement.getId());
            if (scheduler == null) {
                return false;
            }
        }
        // Copies every property except id, so an update keeps its stored id.
        BeanUtils.copyProperties(reportSchedulerElement, scheduler, "id");
        // A createdBy carried by the element survives; only a blank one is filled with the saving
        // user's name.
        if (StringUtils.isBlank(scheduler.getCreatedBy())) {
            scheduler.setCreatedBy(user.getUserName());
        }
        reportSchedulerDao.saveReportScheduler(cloudId, scheduler);
        return true;
    }

    @Override
    public ReportSchedulerElement getReportConfigById(int cloudId, String id) {
        ReportScheduler scheduler = reportSchedulerDao.getReportSchedulerById(cloudId, id);
        return scheduler == null ? null : toElement(scheduler);
    }

    @Override
    public List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName,
            String id) {
        List<ReportSchedulerElement> elements = new ArrayList<>();
        for (ReportScheduler scheduler : reportSchedulerDao.getReportSchedulersBySchedulerName(cloudId,
                schedulerName)) {
            // A blank id keeps all schedulers of the name; otherwise only the one whose hex id
            // equals it is kept.
            if (StringUtils.isBlank(id) || id.equals(scheduler.getId().toHexString())) {
                elements.add(toElement(scheduler));
            }
        }
        return elements;
    }

    @Override
    public void deleteReportSchedulerById(int cloudId, String id) {
        reportSchedulerDao.deleteReportSchedulerById(cloudId, id);
    }

    // Exports

    @Override
    public <T> T exportReport(Cloud cloud, ReportQueryElement reportQueryElement, T report,
            HttpServletResponse response) {
        ReportQueryElement.ReportOperation operation = reportQueryElement.getOperationType();
        // Any operation other than the two generate ones returns the report unchanged for the
        // caller to send as data.
        if (operation != ReportQueryElement.ReportOperation.GENERATE_EXCEL
                && operation != ReportQueryElement.ReportOperation.GENERATE_PDF) {
            return report;
        }
        List<List<Object>> rows;
        // The table is chosen by the report's runtime type. Anything not matched is cast to
        // CloudOverviewElement and exported as the one-row summary.
        if (report instanceof BackupoverviewResponse overview) {
            rows = overviewRows(overview.getBackupOverview());
        } else if (report instanceof BackupHistoryResponse history) {
            rows = historyRows(history.getBackupHistoryElement());
        } else if (report instanceof RestoreHistoyResponse restores) {
            rows = restoreRows(restores.getRestoreHistoryElement());
        } else if (report instanceof AssignedDevicesReponse assigned) {
            rows = rows(List.of("User"), assigned.getAssignedDevices(), e -> Arrays.asList(e.getUserName()));
        } else {
            rows = summaryRows((CloudOverviewElement) report);
        }
        // The query's report name becomes the file name, with its extension, and also the PDF
        // title or the sheet name.
        String name = reportQueryElement.getReport();
        if (operation == ReportQueryElement.ReportOperation.GENERATE_PDF) {
            pdf(cloud.getCloudId(), name + ".pdf", name, rows, response);
        } else {
            excel(cloud.getCloudId(), name + ".xlsx", response, Map.of(name, rows));
        }
        // Returns null once the export is written, because the file or the response now carries
        // the result.
        return null;
    }

    @Override
    public boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        // Writes all matching backups, unpaged, into one sheet.
        excel(cloud.getCloudId(), "BackupHistory.xlsx", response,
                Map.of("Backup history", historyRows(getBackupHistoryElement(cloud, reportQueryElement))));
        return true;
    }

    @Override
    public boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        excel(cloud.getCloudId(), "RestoreHistory.xlsx", response, Map.of("Restore history",
                restoreRows(getRestoreHistoryElementForReport(cloud, reportQueryElement))));
        return true;
    }

    @Override
    public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        // Exports the full failed list, not one page.
        excel(cloud.getCloudId(), "FailedBackups.xlsx", response, Map.of("Failed backups", failedRows(
                getFailedNotificationHistoryElementForReport(cloud, reportQueryElement)
                        .getNotificationHistoryElementList())));
        return true;
    }

    @Override
    public boolean createBackupBatchElementForExcel(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        excel(cloud.getCloudId(), "BackupBatches.xlsx", response, Map.of("Backup batches",
                rows(List.of("User", "Device", "Product", "Job type", "Status", "Start", "End", "Files", "Size"),
                        getBackupBatchForReport(cloud, reportQueryElement),
                        e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType(), e.getJobType(),
                                e.getStatus(), time(e.getStartTime()), time(e.getEndTime()), e.getNoOfFiles(),
                                megabytes(e.getTotalSize())))));
        return true;
    }

    @Override
    public boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement,
            String productType) {
        // With no response, the workbook is written to BackupOverview.xlsx in the cloud's reports
        // folder, replacing any earlier one.
        excel(cloud.getCloudId(), "BackupOverview.xlsx", null, Map.of("Backup overview",
                overviewRows(getAllBackupOverviewElementsByNewQuery(cloud, reportQueryElement, productType))));
        return true;
    }

    @Override
    public boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
            String productType, boolean systemNotProtected) {
        List<BackupHistoryElement> unprotected = getNoBackup(cloud, cloudName, reportQueryElement, productType,
                systemNotProtected);
        // Nothing is written when no device or user is unprotected; false tells the caller.
        if (unprotected.isEmpty()) {
            return false;
        }
        excel(cloud.getCloudId(), "NoBackup.xlsx", null, Map.of("No backup", rows(
                List.of("User", "Device", "Product"), unprotected,
                e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType()))));
        return true;
    }

    @Override
    public void createExcelForSyncOverview(int cloudId) {
        // Exports the all-period sync overview of the cloud, loaded by id (404 when unknown), to
        // the reports folder.
        createExcelForSyncOverview(cloudId, cloud(cloudId), null, null, null);
    }

    @Override
    public boolean createExcelForSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate,
            HttpServletResponse response) {
        excel(cloudId, "SyncOverview.xlsx", response, Map.of("Sync overview",
                rows(List.of("User", "Syncs", "Files", "Size", "Last sync"),
                        getSyncOverview(cloudId, cloud, startDate, endDate),
                        e -> Arrays.asList(e.getUserName(), e.getNoOfSyncs(), e.getNoOfFiles(),
                                megabytes(e.getTotalSize()), time(e.getLastSyncTime())))));
        return true;
    }

    @Override
    public boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
            boolean showLatestBkpInfo, boolean hideCompressedSize) {
        // rowsPerPage 0 turns paging off in dailyOverview, so every device goes out; this changes
        // the caller's query object.
        reportQueryElement.setRowsPerPage(0);
        List<DailyUserBackupOverViewElement> daily = getDailyUserBackupOverview(cloud, reportQueryElement);
        if (daily.isEmpty()) {
            return false;
        }
        // Header and rows grow in step, with compressed size before last backup in both, so the
        // columns stay aligned. The "Compressed size" column holds the uploaded size.
        List<String> header = new ArrayList<>(List.of("User", "Device", "Product", "Policy", "Files", "Size"));
        if (!hideCompressedSize) {
            header.add("Compressed size");
        }
        if (showLatestBkpInfo) {
            header.add("Last backup");
        }
        excel(cloud.getCloudId(), "DailyBackupOverview.xlsx", null, Map.of("Daily backup overview",
                rows(header, daily, e -> {
                    List<Object> row = new ArrayList<>(Arrays.asList(e.getUserName(), e.getDeviceName(),
                            e.getProductType(), e.getPolicyName(), e.getNoOfFiles(), e.getStorageUtilized()));
                    if (!hideCompressedSize) {
                        row.add(e.getActualStorageUtilized());
                    }
                    if (showLatestBkpInfo) {
                        row.add(time(e.getLastBackupTime()));
                    }
                    return row;
                })));
        return true;
    }

    @Override
    public void createExcelForProductOverview(Cloud cloud, ReportQueryElement reportQueryElement,
            productOverviewElement productOverviewElement) {
        // Sheets keep the order they are put in. Each has at least its header row, because rows
        // accepts a null record list.
        Map<String, List<List<Object>>> sheets = new LinkedHashMap<>();
        sheets.put("Policies", rows(List.of("Policy", "Product", "Users", "Data backed up", "Storage used"),
                productOverviewElement.getBackupPolicyStatisticsElement(),
                e -> Arrays.asList(e.getPolicygroupName(), e.getProductType(), e.getMappedUserCount(),
                        e.getTotalSizeofDataBackedup(), e.getActualStorageUtilized())));
        sheets.put("Backup overview", overviewRows(productOverviewElement.getBackupOverviewElementList()));
        sheets.put("Backup history", historyRows(productOverviewElement.getBackupHistoryElements()));
        sheets.put("Restore history", restoreRows(productOverviewElement.getRestoreHistoryElements()));
        NotificationElementList notifications = productOverviewElement.getNotificationElementList();
        // A missing notification list gives a sheet with only its header.
        sheets.put("Failed backups",
                failedRows(notifications == null ? null : notifications.getNotificationHistoryElementList()));
        sheets.put("Blocked users", rows(List.of("User", "Policy"), productOverviewElement.getAllBlockedUsers(),
                e -> Arrays.asList(e.getUserName(), e.getPolicyName())));
        sheets.put("Admins", rows(List.of("User", "Active"), productOverviewElement.getAllAdmins(),
                e -> Arrays.asList(e.getUserName(), e.isActive())));
        sheets.put("Blocked devices", rows(List.of("User", "Device", "Client version"),
                productOverviewElement.getAllBlockedDevices(),
                e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getClientVersion())));
        sheets.put("User policy mappings", rows(List.of("Policy", "Product", "Users"),
                productOverviewElement.getUserPolicyMappingElementList(),
                e -> Arrays.asList(e.getPolicyName(), e.getProductType(), String.join(", ", e.getUserNames()))));
        // A single licence becomes a one-row sheet, or a header-only sheet when it is absent.
        LicenseElement licence = productOverviewElement.getLicenseElement();
        sheets.put("Licence details", rows(List.of("Cloud", "Licence key file", "Valid until"),
                licence == null ? null : List.of(licence), e -> Arrays.asList(e.getCloudName(),
                        e.getLicenseKeyFileName(), time(e.getValidityPeriod()))));
        excel(cloud.getCloudId(), "ProductOverview.xlsx", null, sheets);
    }

    @Override
    public boolean createExcelForUserMigrationStatus(int cloudId, Cloud cloud, HttpServletResponse response) {
        List<UserMigratedElement> users = new ArrayList<>();
        // Reads pages from 0 until one is empty, holding all users in memory before writing.
        for (int page = 0;; page++) {
            List<UserMigratedElement> onePage = getAllMigratedUsers(cloudId, page);
            if (onePage.isEmpty()) {
                break;
            }
            users.addAll(onePage);
        }
        if (users.isEmpty()) {
            return false;
        }
        excel(cloudId, "UserMigrationStatus.xlsx", response, Map.of("Users", rows(
                List.of("User", "Policy", "Active"), users,
                e -> Arrays.asList(e.getUserName(), e.getPolicyName(), e.isActive()))));
        return true;
    }

    @Override
    public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {
        CloudOverviewElement summary = getBackupSummary(cloud, reportQueryElement, productType);
        // No file is written when the summary has no devices and no finished backups.
        if (summary.getNoOfDevices() == 0 && summary.getNoOfSuccessfulBackups() + summary.getNoOfFailedBackups() == 0) {
            return false;
        }
        excel(cloud.getCloudId(), "BackupSummary.xlsx", null, Map.of("Backup summary", summaryRows(summary)));
        return true;
    }

    @Override
    public boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        excel(cloud.getCloudId(), "AgentServerConnections.xlsx", response, Map.of("Agent connections",
                heartbeatRows(getLastAgentServerConnectionDetails(cloud, reportQueryElement))));
        return true;
    }

    @Override
    public boolean generateReportForAgentLastServerConectionInComplete(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        // Writes the same rows as the attachment version, but to the reports folder.
        excel(cloud.getCloudId(), "NotHeardDevices.xlsx", null, Map.of("Devices not heard",
                heartbeatRows(getLastAgentServerConnectionDetails(cloud, reportQueryElement))));
        return true;
    }

    @Override
    public boolean generateReportForUserWitoutAgentInComplete(Cloud cloud, List<DevicePolicyDetailsElement> users,
            ReportQueryElement reportQueryElement) {
        excel(cloud.getCloudId(), "UsersWithoutAgent.xlsx", null, Map.of("Users without agent",
                rows(List.of("User", "Device"), users, e -> Arrays.asList(e.getUserName(), e.getDeviceName()))));
        return true;
    }

    @Override
    public boolean createExcelIncompleteBkpHistory(Cloud cloud, List<BackupActivityHistoryElement> activities,
            ReportQueryElement reportQueryElement, HttpServletResponse response) {
        excel(cloud.getCloudId(), "IncompleteBackups.xlsx", response, Map.of("Incomplete backups",
                historyRows(activities)));
        return true;
    }

    @Override
    public boolean createPdfForAgentToServerConnectionReport(Cloud cloud, ReportQueryElement reportQueryElement,
            String productType, HttpServletResponse response) {
        if (StringUtils.isNotBlank(productType)) {
            // A given productType is stored on the caller's query, where
            // getLastAgentServerConnectionDetails picks it up through productOf.
            reportQueryElement.setProductType(productType);
        }
        pdf(cloud.getCloudId(), "AgentServerConnections.pdf", "Agent to server connections",
                heartbeatRows(getLastAgentServerConnectionDetails(cloud, reportQueryElement)), response);
        return true;
    }

    @Override
    public boolean createAuditHistoryExcel(int cloudId, List<String> miniCloudNames, String fromDate,
            String toDate, String actionByUserName, boolean oldestFirst, Cloud cloud, HttpServletResponse response) {
        excel(cloudId, "AuditHistory.xlsx", response, Map.of("Audit history",
                auditRows(cloud, miniCloudNames, fromDate, toDate, actionByUserName, oldestFirst)));
        return true;
    }

    @Override
    public boolean createPdfForAuditHistory(int cloudId, List<String> miniCloudNames, String fromDate,
            String toDate, Cloud cloud, HttpServletResponse response) {
        pdf(cloudId, "AuditHistory.pdf", "Audit history",
                auditRows(cloud, miniCloudNames, fromDate, toDate, null, false), response);
        return true;
    }

    /** The settings of the backup policy as PDF, to the response. */
    public void createPdfForPolicy(Cloud cloud, String policyName, User currentUser,
            HttpServletResponse response) {
        // exportedBy appends ", exported by" and the user name to the title when a user name is
        // known.
        policyPdf(cloud, "Backup policy " + policyName + exportedBy(currentUser),
                backupPolicyService.getBackupPolicy(cloud.getCloudId(), cloud.getCloudName(), policyName), response);
    }

    /** The settings of the sync policy as PDF, to the response. */
    public void createPdfForSyncPolicy(Cloud cloud, String policyName, HttpServletResponse response) {
        policyPdf(cloud, "Sync policy " + policyName,
                syncPolicyService.getSyncPolicy(cloud.getCloudId(), cloud.getCloudName(), policyName), response);
    }

    /** The settings of the Office 365 policy of the product as PDF, to the response. */
    public void createPdfForOfficePolicy(Cloud cloud, String policyName, String productName,
            HttpServletResponse response) {
        policyPdf(cloud, productName + " policy " + policyName, officeBackupPolicyService.getBackupPolicy(
                cloud.getCloudId(), cloud.getCloudName(), policyName, productName), response);
    }

    /** The settings of the Google Workspace policy of the product as PDF, to the response. */
    public void createPdfForGmailPolicy(Cloud cloud, String policyName, String productName,
            HttpServletResponse response) {
        policyPdf(cloud, productName + " policy " + policyName, officeBackupPolicyService.getGmailBackupPolicy(
                cloud.getCloudId(), cloud.getCloudName(), policyName, productName), response);
    }

    @Override
    public void createPdfForServerBackupPolicy(Cloud cloud, String policyName, User currentUser,
            HttpServletResponse response) {
        policyPdf(cloud, "Server backup policy " + policyName + exportedBy(currentUser),
                serverBackupPolicyService.getServerBackupPolicy(cloud.getCloudId(), policyName), response);
    }

    // Export tables and writers

    private static List<List<Object>> overviewRows(List<BackupOverviewElement> overviews) {
        // Times go through time(), so unset or non-positive times export as empty cells.
        return rows(List.of("User", "Device", "Product", "Policy", "Last backup", "Last backup status", "Last heard"),
                overviews, e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType(),
                        e.getPolicyName(), time(e.getLastBackupTime()), e.getLastBackupStatus(),
                        time(e.getLastHeardTime())));
    }

    private static List<List<Object>> historyRows(List<? extends BackupHistoryElement> backups) {
        // Sizes are the backed-up totalSize as "n.nn MB". The wildcard lets backup activity
        // elements share these columns.
        return rows(List.of("User", "Device", "Product", "Status", "Start", "End", "Files", "Size"), backups,
                e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType(), e.getStatus(),
                        time(e.getStartTime()), time(e.getEndTime()), e.getNoOfFiles(), megabytes(e.getTotalSize())));
    }

    private static List<List<Object>> restoreRows(List<RestoreHistoryElement> restores) {
        return rows(List.of("User", "Device", "Product", "Status", "Start", "End", "Files", "Size", "Restore path"),
                restores, e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType(), e.getStatus(),
                        time(e.getStartTime()), time(e.getEndTime()), e.getNoOfFiles(), megabytes(e.getTotalSize()),
                        e.getRestorePath()));
    }

    private static List<List<Object>> failedRows(List<NotificationHistoryElement> failed) {
        return rows(List.of("User", "Device", "Product", "Status", "Start", "End"), failed,
                e -> Arrays.asList(e.getUserName(), e.getDeviceName(), e.getProductType(), e.getStatus(),
                        time(e.getStartTime()), time(e.getEndTime())));
    }

    private static List<List<Object>> summaryRows(CloudOverviewElement summary) {
        return rows(List.of("Users", "Devices", "Users protected", "Successful backups", "Failed backups",
                "Storage used"), List.of(summary), e -> Arrays.asList(e.getNoOfUsers(), e.getNoOfDevices(),
                e.getNoOfUsersProtected(), e.getNoOfSuccessfulBackups(), e.getNoOfFailedBackups(), e.getStorageUsed()));
    }

    private static List<List<Object>> heartbeatRows(List<DevicePolicyDetailsElement> devices) {
        // "Never" stands for a last connection time of 0 or less.
        return rows(List.of("User", "Device", "Last connected"), devices, e -> Arrays.asList(e.getUserName(),
                e.getDeviceName(), e.getFormatedTimeInMills() > 0 ? time(e.getFormatedTimeInMills()) : "Never"));
    }

    /**
     * The audit entries of the period of the cloud and of each named mini cloud (the cloud of that
     * name, when there is one), as rows, newest first unless oldestFirst.
     */
    private List<List<Object>> auditRows(Cloud cloud, List<String> miniCloudNames, String fromDate, String toDate,
            String actionByUserName, boolean oldestFirst) {
        // Builds the period from the two date strings, each either ms or MM/dd/yyyy. A date-only
        // end covers its whole day, and a blank bound stays open.
        long[] period = period(query(fromDate, toDate, null, null));
        // Starts with only the header row; audit rows are added after sorting.
        List<List<Object>> rows = rows(List.of("Cloud", "Time", "User", "Action", "On", "Using"), null, null);
        List<Cloud> clouds = new ArrayList<>(List.of(cloud));
        // Mini cloud names with no cloud behind them are skipped. Each audit entry is paired with
        // the name of the cloud it came from.
        for (String miniCloudName : miniCloudNames) {
            Cloud miniCloud = cloudDao.getCloudByName(miniCloudName);
            if (miniCloud != null) {
                clouds.add(miniCloud);
            }
        }
        List<Map.Entry<String, AuditHistory>> audits = new ArrayList<>();
        for (Cloud each : clouds) {
            for (AuditHistory audit : auditHistoryDao.getAuditHistory(each.getCloudId(), actionByUserName, period[0],
                    period[1])) {
                audits.add(new AbstractMap.SimpleEntry<>(each.getCloudName(), audit));
            }
        }
        // Sorting by negated timestamp puts the newest first across all clouds; oldestFirst
        // reverses the whole merged list.
        audits.sort(Comparator.comparingLong(e -> -e.getValue().getTimestamp()));
        if (oldestFirst) {
            Collections.reverse(audits);
        }
        for (Map.Entry<String, AuditHistory> entry : audits) {
            AuditHistory audit = entry.getValue();
            rows.add(Arrays.asList(entry.getKey(), time(audit.getTimestamp()), audit.getActionByUserName(),
                    audit.getAction(), audit.getActionOnObject(), audit.getActionUsingObject()));
        }
        return rows;
    }

    private static String exportedBy(User user) {
        // For example, a user named u1 gives ", exported by u1"; no user or a blank name gives "".
        return user == null || StringUtils.isBlank(user.getUserName()) ? "" : ", exported by " + user.getUserName();
    }

    /**
     * A PDF of the policy's settings: each property of a plain value (or a list of them), by
     * name; passwords left out.
     */
    private void policyPdf(Cloud cloud, String title, Object policy, HttpServletResponse response) {
        // A missing policy raises a 404 BaseException before any output is started.
        if (policy == null) {
            throw new BaseException("no such policy", 404);
        }
        BeanWrapper bean = new BeanWrapperImpl(policy);
        List<List<Object>> rows = rows(List.of("Setting", "Value"), null, null);
        for (PropertyDescriptor property : bean.getPropertyDescriptors()) {
            String name = property.getName();
            Class<?> type = property.getPropertyType();
            // Skips properties without a getter, getClass, and any property whose name contains
            // "password" unless it is a primitive boolean. A boolean flag such as passwordRequired
            // therefore stays, while a password string is left out.
            if (property.getReadMethod() == null || "class".equals(name)
                    || (StringUtils.containsIgnoreCase(name, "password") && type != boolean.class)) {
                continue;
            }
            Object value = bean.getPropertyValue(name);
            // Collections are joined with ", " only when every element is non-null and of a simple
            // type, so [1, 2] becomes "1, 2". A single null or bean element drops the whole
            // property. Other values stay only when their declared type is simple or a Map.
            if (value instanceof Collection<?> values) {
                if (!values.stream().allMatch(v -> v != null && BeanUtils.isSimpleValueType(v.getClass()))) {
                    continue;
                }
                value = values.stream().map(String::valueOf).collect(Collectors.joining(", "));
            } else if (!BeanUtils.isSimpleValueType(type) && !Map.class.isAssignableFrom(type)) {
                continue;
            }
            // Values go in as objects; pdf prints them with String.valueOf, and null as empty.
            rows.add(Arrays.asList(name, value));
        }
        pdf(cloud.getCloudId(), "Policy.pdf", title, rows, response);
    }

    /** The header row followed by a row for each record (none when records is null). */
    private static <T> List<List<Object>> rows(List<String> header, Collection<T> records,
            Function<T, List<Object>> row) {
        List<List<Object>> rows = new ArrayList<>();
        // Row 0 is always the header: excel styles it, and pdf sizes the table by it and repeats
        // it on each page.
        rows.add(new ArrayList<>(header));
        if (records != null) {
            for (T record : records) {
                rows.add(row.apply(record));
            }
        }
        return rows;
    }

    /** A workbook of the sheets, by name, each of a header row (bold, shaded) and a row per record. */
    private void excel(int cloudId, String fileName, HttpServletResponse response,
            Map<String, List<List<Object>>> sheets) {
        // The workbook is built inside the export callback, so deliver decides where the bytes go
        // and turns any failure into a 500 BaseException.
        deliver(cloudId, fileName, XLSX_TYPE, response, out -> {
            try (XSSFWorkbook workbook = new XSSFWorkbook()) {
                XSSFCellStyle headerStyle = workbook.createCellStyle();
                XSSFFont bold = workbook.createFont();
                bold.setBold(true);
                headerStyle.setFont(bold);
                headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
                headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                for (Map.Entry<String, List<List<Object>>> sheetRows : sheets.entrySet()) {
                    // Sheet names are the map keys. POI rejects duplicate names, names longer than
                    // 31 characters, and names holding characters such as / or *, so report names
                    // used as sheet names must keep to those limits.
                    XSSFSheet sheet = workbook.createSheet(sheetRows.getKey());
                    List<List<Object>> rows = sheetRows.getValue();
                    for (int r = 0; r < rows.size(); r++) {
                        XSSFRow row = sheet.createRow(r);
                        for (int c = 0; c < rows.get(r).size(); c++) {
                            XSSFCell cell = row.createCell(c);
                            Object value = rows.get(r).get(c);
                            // Numbers become numeric cells as doubles. Everything else, including
                            // "n.nn MB" strings, formatted times and booleans, is written as text,
                            // and null as an empty cell.
                            if (value instanceof Number number) {
                                cell.setCellValue(number.doubleValue());
                            } else {
                                cell.setCellValue(value == null ? "" : String.valueOf(value));
                            }
                            // Only the cells of row 0 get the bold, grey header style.
                            if (r == 0) {
                                cell.setCellStyle(headerStyle);
                            }
                        }
                    }
                }
                // The workbook is written before the try block closes it.
                workbook.write(out);
            }
        });
    }

    /** A PDF of the title over a table whose first row is the header. */
    private void pdf(int cloudId, String fileName, String title, List<List<Object>> rows,
            HttpServletResponse response) {
        deliver(cloudId, fileName, "application/pdf", response, out -> {
            // Sets the page to A4 in landscape.
            Document document = new Document(PageSize.A4.rotate());
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            // The column count is the header's width. Cells are added left to right and wrap into
            // a new table row at that count, so data rows line up only when they match the
            // header's width.
            PdfPTable table = new PdfPTable(rows.get(0).size());
            table.setWidthPercentage(100);
            table.setSpacingBefore(12);
            // The first row is marked as the header and repeated on every page.
            table.setHeaderRows(1);
            Font headerFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
            Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, 9);
            for (int r = 0; r < rows.size(); r++) {
                for (Object value : rows.get(r)) {
                    table.addCell(new Phrase(value == null ? "" : String.valueOf(value),
                            r == 0 ? headerFont : cellFont));
                }
            }
            document.add(table);
            // Closing the document finishes writing the PDF into out.
            document.close();
        });
    }

    /** Writes an export into an OutputStream. */
    private interface Export {
        /**
         * May throw anything; deliver wraps every failure.
         */
        void writeTo(OutputStream out) throws Exception;
    }

    /**
     * Writes the export to the response as an attachment of the file name, or without a response to
     * that file in the cloud's reports folder (replacing it).
     */
    private void deliver(int cloudId, String fileName, String contentType, HttpServletResponse response,
            Export export) {
        try {
            // With a response, the content type and attachment header are set before the body is
            // written; the response stream is not closed here.
            if (response != null) {
                response.setContentType(contentType);
                response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
                export.writeTo(response.getOutputStream());
            } else {
                // Without a response, the file is reportsFolder/cloudId/fileName, so cloud 7 gives
                // 7/NoBackup.xlsx under the folder. Missing folders are created, and an existing
                // file is truncated.
                Path file = Paths.get(reportsFolder, String.valueOf(cloudId), fileName);
                Files.createDirectories(file.getParent());
                try (OutputStream out = Files.newOutputStream(file)) {
                    export.writeTo(out);
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the export, becomes a 500 BaseException naming
            // the file and the cause's message.
            throw new BaseException("could not write " + fileName + ": " + e.getMessage(), 500);
        }
    }

    // Queries shared by the reports

    /**
     * The batches (of jobType; the backups when null) of the statuses (any when null) that pass the
     * query: its user, device, product (productType, else the query's), policies and period.
     */
    private List<BackupBatch> batches(int cloudId, String jobType, List<String> statuses,
            ReportQueryElement reportQueryElement, String productType) {
        // The product is computed once, so the policy-user lookup and the batch filter use the
        // same one. The period comes as two ms bounds, with 0 meaning open.
        String product = productOf(reportQueryElement, productType);
        long[] period = period(reportQueryElement);
        return backupBatchDao.getReportBatches(cloudId, jobType, statuses,
                usersOfPolicies(cloudId, reportQueryElement.getPolicyNames(), product),
                reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
                reportQueryElement.getDeviceUUID(), product, period[0], period[1]);
    }

    /** The devices of the product that pass the query; blocked ones only when it shows them. */
    private List<Device> devices(int cloudId, ReportQueryElement reportQueryElement, String product) {
        // Applies the same filters as batches; the policy users are looked up for the product
        // passed in.
        return deviceDao.getDevicesForReport(cloudId,
                usersOfPolicies(cloudId, reportQueryElement.getPolicyNames(), product),
                reportQueryElement.getUserName(), reportQueryElement.getDeviceName(), product,
                reportQueryElement.isShowBlockedDevices());
    }

    /** Names of the users holding one of the policies for the product; null (no filter) when none is listed. */
    private List<String> usersOfPolicies(int cloudId, List<String> policyNames, String product) {
        // With no policies the result is null, meaning no user filter at all. The product chooses
        // which user property holds the policy.
        return CollectionUtils.isEmpty(policyNames) ? null
                : userDao.getUserNamesByPolicyNames(cloudId, policyProperty(product), policyNames);
    }

    private Set<String> usersProtected(int cloudId, ReportQueryElement reportQueryElement, String productType) {
        Set<String> users = new LinkedHashSet<>();
        // Collects the distinct users with at least one completed backup passing the query, in the
        // order the batches arrive.
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_COMPLETED), reportQueryElement,
                productType)) {
            users.add(batch.getUserName());
        }
        return users;
    }

    private List<UserDeviceHistoryElement> userDeviceHistory(int cloudId, ReportQueryElement query, int skipValue) {
        // Takes backups of any status, maps them to history elements, then pages them by skipValue
        // with the cloud's page size.
        return page(fromBatches(batches(cloudId, null, null, query, null), UserDeviceHistoryElement::new), skipValue,
                cloudDao.getPageSize(cloudId));
    }

    private List<NotificationHistoryElement> failedBackups(int cloudId, ReportQueryElement reportQueryElement) {
        // Returns the FAILED backups passing the query, unpaged.
        return fromBatches(batches(cloudId, null, List.of(STATUS_FAILED), reportQueryElement, null),
                NotificationHistoryElement::new);
    }

    /**
     * Per device, its overview (policy, last backup, last heard) and, when the query asks for users
     * without a device, a row for each user of the product that has none.
     */
    private List<BackupOverviewElement> backupOverview(int cloudId, ReportQueryElement reportQueryElement,
            String product) {
        // Devices and their overview records are fetched once each, then joined by UUID.
        List<Device> devices = devices(cloudId, reportQueryElement, product);
        Map<String, DeviceBackupOverView> overviews = overviews(cloudId, devices);
        List<BackupOverviewElement> elements = new ArrayList<>();
        Set<String> usersWithDevice = new HashSet<>();
        for (Device device : devices) {
            usersWithDevice.add(device.getUserName());
            BackupOverviewElement element = new BackupOverviewElement();
            element.setUserName(device.getUserName());
            element.setDeviceName(device.getDeviceName());
            element.setDeviceUUID(device.getDeviceUUID());
            element.setProductType(device.getOsType());
            // A device without an overview record keeps only its user, name, UUID and product.
            DeviceBackupOverView overview = overviews.get(device.getDeviceUUID());
            if (overview != null) {
                element.setPolicyName(overview.getPolicyName());
                element.setLastBackupTime(overview.getLastBackupTime());
                element.setLastBackupStatus(overview.getLastBackupStatus());
                element.setLastHeardTime(overview.getLastHeardTime());
                // The job time is stored as its string form, and only when it is present.
                if (overview.getOverviewJobTime() != null) {
                    element.setOverviewJobTime(String.valueOf(overview.getOverviewJobTime()));
                }
            }
            elements.add(element);
        }
        // Users are fetched by the product's enabled and policy properties, the query's policies
        // and the blocked setting. A user gets a row when no listed device belongs to them and the
        // query's user name, if set, matches exactly. The device name filter does not apply to
        // these rows.
        if (reportQueryElement.getIsUserWithoutDeviceEnabled()) {
            for (User user : userDao.getUsersEnabledForProduct(cloudId, enabledProperty(product),
                    policyProperty(product), reportQueryElement.getPolicyNames(),
                    reportQueryElement.isShowBlockedDevices())) {
                if (!usersWithDevice.contains(user.getUserName())
                        && matches(reportQueryElement.getUserName(), user.getUserName())) {
                    BackupOverviewElement element = new BackupOverviewElement();
                    element.setUserName(user.getUserName());
                    // The policy shown is the one held in the product's user property.
                    element.setPolicyName(policyOf(user, product));
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    /** Per device of the product that passes the query: when its agent last connected (0: never). */
    private List<DevicePolicyDetailsElement> heartbeats(int cloudId, ReportQueryElement reportQueryElement,
            String product) {
        List<Device> devices = devices(cloudId, reportQueryElement, product);
        Map<String, DeviceBackupOverView> overviews = overviews(cloudId, devices);
        List<DevicePolicyDetailsElement> elements = new ArrayList<>();
        for (Device device : devices) {
            DevicePolicyDetailsElement element = new DevicePolicyDetailsElement();
            element.setUserName(device.getUserName());
            element.setDeviceName(device.getDeviceName());
            DeviceBackupOverView overview = overviews.get(device.getDeviceUUID());
            if (overview != null && overview.getLastHeardTime() != null) {
                element.setFormatedTimeInMills(overview.getLastHeardTime());
            }
            elements.add(element);
        }
        return elements;
    }

    /**
     * Makes one DAO call for all device UUIDs; when two overviews share a UUID, the later one
     * wins.
     */
    private Map<String, DeviceBackupOverView> overviews(int cloudId, List<Device> devices) {
        List<String> deviceUUIDs = new ArrayList<>();
        for (Device device : devices) {
            deviceUUIDs.add(device.getDeviceUUID());
        }
        Map<String, DeviceBackupOverView> overviews = new HashMap<>();
        for (DeviceBackupOverView overview : backupOverViewDao.getDeviceBackupOverViews(cloudId, deviceUUIDs)) {
            overviews.put(overview.getDeviceUUID(), overview);
        }
        return overviews;
    }

    /**
     * Per device, its completed backups that pass the query with the user's policy for the
     * product, as "n.nn MB" sizes; one page of rowsPerPage rows (page skipValue) when the query
     * sets rowsPerPage, else all.
     */
    private List<DailyUserBackupOverViewElement> dailyOverview(int cloudId, ReportQueryElement reportQueryElement) {
        // Builds totals per device first, then loads the users behind them in one call to pick
        // each device's policy.
        Collection<DeviceTotals> devices = deviceTotals(cloudId, reportQueryElement);
        Set<String> userNames = new LinkedHashSet<>();
        for (DeviceTotals totals : devices) {
            userNames.add(totals.userName);
        }
        Map<String, User> users = new HashMap<>();
        for (User user : userDao.getAllBackupUsersForNamesForPolicyMap(cloudId, new ArrayList<>(userNames))) {
            users.put(user.getUserName(), user);
        }
        List<DailyUserBackupOverViewElement> elements = new ArrayList<>();
        for (DeviceTotals totals : devices) {
            DailyUserBackupOverViewElement element = new DailyUserBackupOverViewElement();
            element.setUserName(totals.userName);
            element.setDeviceName(totals.deviceName);
            element.setProductType(totals.productType);
            User user = users.get(totals.userName);
            // Each device's own product type picks which of the user's policies is shown. A user
            // not returned by the DAO leaves the policy null.
            element.setPolicyName(user == null ? null : policyOf(user, product(totals.productType)));
            element.setLastBackupTime(totals.lastBackupTime);
            element.setNoOfFiles(totals.noOfFiles);
            element.setStorageUtilized(megabytes(totals.totalSize));
            element.setActualStorageUtilized(megabytes(totals.uploadedSize));
            elements.add(element);
        }
        // A rowsPerPage above 0 pages by skipValue with that size; 0 or less returns every device.
        int rows = reportQueryElement.getRowsPerPage();
        return rows > 0 ? page(elements, reportQueryElement.getSkipValue(), rows) : elements;
    }

    /** Per device, the sums of its completed backups that pass the query, latest backup first. */
    private Collection<DeviceTotals> deviceTotals(int cloudId, ReportQueryElement reportQueryElement) {
        Map<String, DeviceTotals> byDevice = new LinkedHashMap<>();
        for (BackupBatch batch : batches(cloudId, null, List.of(STATUS_COMPLETED), reportQueryElement, null)) {
            // lastBackupTime, names and product come from the first batch seen for a device, which
            // is its latest given the newest-first order. Later batches only add to the sums.
            DeviceTotals totals = byDevice.computeIfAbsent(
                    deviceKey(batch.getDeviceUUID(), batch.getUserName(), batch.getDeviceName()), key -> {
                        DeviceTotals device = new DeviceTotals();
                        device.userName = batch.getUserName();
                        device.deviceName = batch.getDeviceName();
                        device.productType = batch.getProductType();
                        device.lastBackupTime = batch.getBatchEndTimestamp();
                        return device;
                    });
            totals.noOfFiles += batch.getNoOfFiles();
            totals.totalSize += batch.getTotalSize();
            totals.uploadedSize += batch.getUploadedSize();
        }
        return byDevice.values();
    }

    /** Sums of one device's completed backups. */
    private static class DeviceTotals {
        private String userName;
        private String deviceName;
        private String productType;
        private long lastBackupTime;
        private long noOfFiles;
        private long totalSize;
        private long uploadedSize;
    }

    /**
     * Throws a 404 BaseException when no cloud has the id.
     */
    private Cloud cloud(int cloudId) {
        Cloud cloud = cloudDao.getCloudById(cloudId);
        if (cloud == null) {
            throw new BaseException("no cloud " + cloudId, 404);
        }
        return cloud;
    }

    // Element builders

    public static <T> List<T> fromBatches(List<?> batches, Supplier<T> newElement) {
        // Keeps the input order. BackupBatch and CPBackupBatch both work, since fromBatch reads
        // them by property name.
        List<T> elements = new ArrayList<>();
        for (Object batch : batches) {
            elements.add(fromBatch(batch, newElement));
        }
        return elements;
    }

    /**
     * A new element (one with the properties batchId, startTime and endTime) holding the batch's
     * same-named properties, its id as batchId and its start and end times; the batch is a
     * BackupBatch or a CPBackupBatch.
     */
    private static <T> T fromBatch(Object batch, Supplier<T> newElement) {
        T element = newElement.get();
        // Same-named properties are copied first, then batchId, startTime and endTime are
        // overwritten from id and the two timestamps. id must not be null, as toString is called
        // on it, and the element must have writable properties of those three names.
        BeanUtils.copyProperties(batch, element);
        BeanWrapper source = new BeanWrapperImpl(batch);
        BeanWrapper row = new BeanWrapperImpl(element);
        row.setPropertyValue("batchId", source.getPropertyValue("id").toString());
        row.setPropertyValue("startTime", source.getPropertyValue("batchStartTimestamp"));
        row.setPropertyValue("endTime", source.getPropertyValue("batchEndTimestamp"));
        return element;
    }

    private static NotificationElementList notifications(List<NotificationHistoryElement> failed,
            List<NotificationHistoryElement> delayed, List<BackupBatchReportElement> current) {
        NotificationElementList list = new NotificationElementList();
        list.setNotificationHistoryElementList(failed);
        list.setDelayedNotificationHistoryElements(delayed);
        list.setCurrentBatchElements(current);
        return list;
    }

    private static ReportSchedulerElement toElement(ReportScheduler scheduler) {
        ReportSchedulerElement element = new ReportSchedulerElement();
        // Copies everything but id, which is stored on the element as a hex string.
        BeanUtils.copyProperties(scheduler, element, "id");
        element.setId(scheduler.getId().toHexString());
        return element;
    }

    // Filters and formats

    private static ReportQueryElement query(String startDate, String endDate, String userName, String deviceName) {
        // Blank or null dates leave that end of the period open.
        ReportQueryElement query = new ReportQueryElement();
        query.setStartDate(startDate);
        query.setEndDate(endDate);
        query.setUserName(userName);
        query.setDeviceName(deviceName);
        return query;
    }

    /** The product of productType when given, else of the query's. */
    private static String productOf(ReportQueryElement reportQueryElement, String productType) {
        // productType wins when it is not blank; otherwise the query's own product type is mapped.
        return product(StringUtils.isBlank(productType) ? reportQueryElement.getProductType() : productType);
    }

    /** The device os type of a product type as the clients send it; null when blank. */
    private static String product(String productType) {
        // Blank gives null, meaning no product filter. The client types for OneDrive and Exchange
        // map to the OneDrive and Outlook os types, ignoring case; any other value passes through
        // unchanged.
        if (StringUtils.isBlank(productType)) {
            return null;
        } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)) {
            return Device.TYPE.ONEDRIVE.getProduct();
        } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)) {
            return Device.TYPE.OUTLOOK.getProduct();
        }
        return productType;
    }

    /** The user property that holds the policy of the product (the backup policy by default). */
    private static String policyProperty(String product) {
        // Null and unknown products, Backup and server among them, fall back to policyName.
        if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return "oneDrivePolicyName";
        } else if (Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(product)) {
            return "exchangePolicyName";
        } else if (Device.TYPE.SHAREPOINT.getProduct().equalsIgnoreCase(product)) {
            return "spPolicyName";
        } else if (Device.TYPE.GMAIL.getProduct().equalsIgnoreCase(product)) {
            return "gmailPolicyName";
        } else if (Device.TYPE.GOOGLEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return "gdrivePolicyName";
        }
        return "policyName";
    }

    /** The user property that enables the product (backup by default). */
    private static String enabledProperty(String product) {
        // Null and unknown products fall back to backupEnabled.
        if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return "onedriveBkpEnabled";
        } else if (Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(product)) {
            return "exchangeBkpEnabled";
        } else if (Device.TYPE.SHAREPOINT.getProduct().equalsIgnoreCase(product)) {
            return "sharePointBkpEnabled";
        } else if (Device.TYPE.GMAIL.getProduct().equalsIgnoreCase(product)) {
            return "gmailBkpEnabled";
        } else if (Device.TYPE.GOOGLEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return "gdriveBkpEnabled";
        }
        return "backupEnabled";
    }

    /**
     * Covers the same product cases as policyProperty, reading the matching getter.
     */
    private static String policyOf(User user, String product) {
        if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return user.getOneDrivePolicyName();
        } else if (Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(product)) {
            return user.getExchangePolicyName();
        } else if (Device.TYPE.SHAREPOINT.getProduct().equalsIgnoreCase(product)) {
            return user.getSpPolicyName();
        } else if (Device.TYPE.GMAIL.getProduct().equalsIgnoreCase(product)) {
            return user.getGmailPolicyName();
        } else if (Device.TYPE.GOOGLEDRIVE.getProduct().equalsIgnoreCase(product)) {
            return user.getGdrivePolicyName();
        }
        return user.getPolicyName();
    }

    /**
     * The query's period in ms: from the start of its start date to the end of its end date, or
     * the last noOfDays days; 0 leaves a bound open.
     */
    private static long[] period(ReportQueryElement reportQueryElement) {
        long from = 0;
        // An explicit start date wins over noOfDays; with neither, the start is open.
        if (StringUtils.isNotBlank(reportQueryElement.getStartDate())) {
            from = parseDate(reportQueryElement.getStartDate());
        } else if (reportQueryElement.getNoOfDays() > 0) {
            // For example, noOfDays 7 gives now minus 604,800,000 ms.
            from = System.currentTimeMillis() - reportQueryElement.getNoOfDays() * ONE_DAY_MILLIS;
        }
        long to = 0;
        String endDate = reportQueryElement.getEndDate();
        if (StringUtils.isNotBlank(endDate)) {
            // A numeric end is an exact ms bound. A MM/dd/yyyy end becomes the last millisecond of
            // that day, so midnight T gives T + 86,399,999.
            to = StringUtils.isNumeric(endDate.trim()) ? parseDate(endDate) : parseDate(endDate) + ONE_DAY_MILLIS - 1;
        }
        return new long[] { from, to };
    }

    private static boolean within(long time, long[] period) {
        // Both bounds are inclusive, and a 0 bound is open.
        return (period[0] == 0 || time >= period[0]) && (period[1] == 0 || time <= period[1]);
    }

    private static long parseDate(String date) {
        String value = date.trim();
        // Digits only, after trimming, are read as ms; anything else must be MM/dd/yyyy.
        if (StringUtils.isNumeric(value)) {
            return Long.parseLong(value);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            // Strict parsing rejects values such as month 13 instead of rolling them over. The
            // date is read as midnight in the JVM's default time zone, and a bad value becomes a
            // 400 BaseException.
            format.setLenient(false);
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new BaseException("invalid date " + value + ", expected " + DATE_FORMAT, 400);
        }
    }

    /** Whether value is the wanted one, or nothing is wanted. */
    private static boolean matches(String wanted, String value) {
        // Requires an exact, case-sensitive match; a blank wanted value matches anything, null
        // included.
        return StringUtils.isBlank(wanted) || wanted.equals(value);
    }

    private static String deviceKey(String deviceUUID, String userName, String deviceName) {
        // Uses the UUID when present, otherwise user and device name such as "u1/pc1", so devices
        // without a UUID still group apart.
        return deviceUUID != null ? deviceUUID : userName + "/" + deviceName;
    }

    private static Long latest(Long time, long other) {
        // Treats null as older than anything: latest(null, 5) is 5, and latest(7, 5) is 7.
        return time == null || other > time ? other : time;
    }

    /** A time (ms) as MM/dd/yyyy HH:mm:ss; "" when not set. */
    private static String time(Long millis) {
        // Formats in the JVM's default time zone, with a new formatter for each call.
        return millis == null || millis <= 0 ? "" : new SimpleDateFormat(DATE_FORMAT + " HH:mm:ss").format(millis);
    }

    private static String megabytes(long bytes) {
        // Uses binary megabytes with two decimals and always a dot, so 3,145,728 bytes gives "3.00
        // MB".
        return String.format(Locale.ROOT, "%.2f MB", bytes / 1048576.0);
    }

    /** One page (page index from 0; a negative index is the first page) as a list of its own. */
    private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        // For example, 60 items at page size 25: index 2 gives items 50 to 59 and index 3 an empty
        // list. A page size of 0 gives an empty page.
        int from = Math.max(pageIndex, 0) * pageSize;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        // Returns a copy, so changes to the page do not reach the source list.
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }
}
