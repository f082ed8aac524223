package com.zallavia.bluvault.backup.service;

import static com.zallavia.report.service.impl.ReportServiceImpl.fromBatches;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.CapacitySavingsDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;

/**
 * The backup batches that agents report (one record per backup or restore run of a device), read
 * for the activity reports. Page numbers count from 0; a page holds the cloud's
 * reportDisplayRecords rows.
 */
@Service
public class BackupService {

    /** Report dates come as MM/dd/yyyy (or as milliseconds). */
    private static final String REPORT_DATE_FORMAT = "MM/dd/yyyy";

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    @Resource
    private BackupBatchDao backupBatchDao;

    @Resource
    private CapacitySavingsDao capacitySavingsDao;

    @Resource
    private UserDao userDao;

    @Resource
    private CloudDao cloudDao;

    /**
     * The backups that did not complete, newest first, filtered by the query's user, device, date
     * range and policy names (the users whose policy of the query's product is listed). With
     * paginate, one page; without, all of them (for the Excel export).
     */
    public List<BackupActivityHistoryElement> getAllBackupBatchWthPagination(Cloud cloud, String cloudName,
            int pageNumber, ReportQueryElement reportQueryElement, boolean paginate) {
        int cloudId = cloud.getCloudId();
        List<String> userNames = null;
        if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
            userNames = userDao.getUserNamesByPolicyNames(cloudId,
                    UserManagementService.policyProperty(reportQueryElement.getProductType()),
                    reportQueryElement.getPolicyNames());
        }
        int skip = 0;
        int limit = 0;
        if (paginate) {
            limit = cloudDao.getPageSize(cloudId);
            skip = Math.max(pageNumber, 0) * limit;
        }
        List<BackupBatch> batches = backupBatchDao.getIncompleteBackupBatches(cloudId, userNames,
                reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
                startOfDay(reportQueryElement.getStartDate()), endOfDay(reportQueryElement.getEndDate()), skip, limit);
        return fromBatches(batches, BackupActivityHistoryElement::new);
    }

    /** One page of the backups of one device (of one user, unless userName is empty), newest first. */
    public List<BackupActivityHistoryElement> getAllBackupBatchForDeviceWthPagination(int cloudId, String cloudName,
            String userName, String deviceUUID, int pageNumber) {
        int limit = cloudDao.getPageSize(cloudId);
        List<BackupBatch> batches = backupBatchDao.getBackupBatches(cloudId, userName, null, deviceUUID,
                Math.max(pageNumber, 0) * limit, limit);
        return fromBatches(batches, BackupActivityHistoryElement::new);
    }

    /** One page of the capacity-savings batches of the product (all products when blank), newest first. */
    public List<BackupActivityHistoryElement> getAllCPBackupBatchForDeviceWthPagination(int cloudId,
            String productType, int pageNumber) {
        int limit = cloudDao.getPageSize(cloudId);
        List<CPBackupBatch> batches = capacitySavingsDao.getCapacitySavingsBatches(cloudId, productType,
                Math.max(pageNumber, 0) * limit, limit);
        return fromBatches(batches, BackupActivityHistoryElement::new);
    }

    /** The attempts made for one batch (the runs that retried it), oldest first. */
    public List<BackupAttemptElement> getBackupAttemps(int cloudId, String batchId) {
        if (StringUtils.isBlank(batchId)) {
            return new ArrayList<BackupAttemptElement>();
        }
        return backupBatchDao.getBackupAttempts(cloudId, batchId);
    }

    /** The batch with this id, or null. */
    public BackupBatch getBackupBatch(int cloudId, String cloudName, String batchId) {
        return backupBatchDao.getBackupBatch(cloudId, batchId);
    }

    /** The figures of every backup of the user's device (by its name), newest first. */
    public List<StatisticsElement> getStatistics(int cloudId, String cloudName, String userName,
            String deviceName) {
        return fromBatches(backupBatchDao.getBackupBatches(cloudId, userName, deviceName, null, 0, 0),
                StatisticsElement::new);
    }

    /** The first millisecond of the given day (MM/dd/yyyy or milliseconds); 0 (no bound) when blank. */
    public static long startOfDay(String date) {
        return StringUtils.isBlank(date) ? 0 : parseDate(date);
    }

    /** The last millisecond of the given day (or the given milliseconds); 0 (no bound) when blank. */
    public static long endOfDay(String date) {
        if (StringUtils.isBlank(date)) {
            return 0;
        }
        return StringUtils.isNumeric(date.trim()) ? parseDate(date) : parseDate(date) + ONE_DAY_MILLIS - 1;
    }

    private static long parseDate(String date) {
        String value = date.trim();
        if (StringUtils.isNumeric(value)) {
            return Long.parseLong(value);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(REPORT_DATE_FORMAT);
            format.setLenient(false);
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new BaseException("invalid date " + value + ", expected " + REPORT_DATE_FORMAT, 400);
        }
    }
}
