/*
 * Builds the capacity-savings history returned by the service. Batch records from
 * CapacitySavingsDao are copied field by field into CapacitySavingsHistoryElement objects. For
 * each batch, raw statuses are remapped for display, and a converted-file count, an uploaded-files
 * fraction and a percentage string are derived. When expand is "device", each batch gets a second
 * lookup through DeviceCapacitySavingsDao, and the same status, count and percentage rules are
 * applied to its device rows. The two private helpers hold the status mapping and the percentage
 * arithmetic used at both levels.
 */
package com.zallavia.capacitysaving.service.impl;

import com.zallavia.capacitysaving.service.CapacitySavingsService;
import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;
import com.zallavia.paracloud.element.DeviceCapacitySavingsBatch;
import com.zallavia.paracloud.element.DeviceCapacitySavingsHistoryElement;
import com.zallavia.pcbd.dao.CapacitySavingsDao;
import com.zallavia.pcbd.dao.DeviceCapacitySavingsDao;
import com.zallavia.pcbd.domain.CPBackupBatch;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CapacitySavingsServiceImpl implements CapacitySavingsService {

    private static Logger logger = LogManager.getLogger(CapacitySavingsServiceImpl.class);

    /**
     * Supplies the batch-level records, filtered by cloud, product type, parsed statuses, batch id
     * and action.
     */
    @Autowired
    private CapacitySavingsDao capacitySavingsDao;

    /**
     * Queried once per batch, and only when device details are expanded.
     */
    @Autowired
    private DeviceCapacitySavingsDao deviceCapacitySavingsDao;

    // Status and job type values
    private static final String COMPLETED = "COMPLETED";
    private static final String STOPPED = "STOPPED";
    private static final String PAUSED = "PAUSED";
    private static final String ABORTED = "ABORTED";
    private static final String CRAWL_COMPLETED = "CRAWL_COMPLETED";
    private static final String ARCHIVING = "ARCHIVING";
    private static final String STARTED = "STARTED";
    /**
     * Compared case-insensitively against the batch job type; a PLAN batch is reported as fully
     * converted at both batch and device level.
     */
    private static final String PLAN = "PLAN";

    @Override
    public List<CapacitySavingsHistoryElement> getAllCapacitySavingBatches(int cloudId, String productType,
            String expand, String batchId, String status, String action) {

        logger.info("getAllCapacitySavingBatches cloudId={}, productType={}, batchId={}, status={}, expand={}, action={}",
                cloudId, productType, batchId, status, expand, action);

        // A blank or null status yields an empty list; otherwise "COMPLETED, STOPPED" becomes
        // [COMPLETED, STOPPED] after each comma-separated value is trimmed.
        List<String> statusList = new ArrayList<>();
        if (StringUtils.isNotBlank(status)) {
            statusList = Arrays.stream(status.split(","))
                    .map(String::trim)
                    .collect(Collectors.toList());
        }

        // Every filter is passed through as received, apart from status, which goes as the parsed
        // list.
        List<CPBackupBatch> batchList = capacitySavingsDao
                .getAllCapacitySavingsBatches(cloudId, productType, statusList, batchId, action);

        logger.info("Retrieved {} batches from DAO for cloudId={}",
                batchList != null ? batchList.size() : 0, cloudId);

        List<CapacitySavingsHistoryElement> response = new ArrayList<>();

        for (CPBackupBatch batch : batchList) {

            CapacitySavingsHistoryElement element = new CapacitySavingsHistoryElement();

            // The hex form of the batch id also labels this batch in percentage warnings and keys
            // the device lookup.
            element.setId(batch.getId().toHexString());
            element.setProductType(batch.getProductType());
            element.setClientType(batch.getClientType());
            element.setBatchStartTimestamp(batch.getBatchStartTimestamp());
            element.setBatchEndTimestamp(batch.getBatchEndTimestamp());
            element.setNoOfFiles(batch.getNoOfFiles());
            element.setJobType(batch.getJobType());
            element.setTotalSizeToUpload(batch.getTotalSizeToUpload());
            element.setEncryptedFilesSize(batch.getEncryptedFilesSize());
            element.setDeletedFilesSize(batch.getDeletedFilesSize());
            element.setNewFilesSize(batch.getNewFilesSize());
            element.setCpConvSize(batch.getCpConvSize());


            // The raw status still drives the failed-files rule below, while the mapped display
            // status is stored and passed to the percentage helper.
            String dbStatus = batch.getStatus();
            String displayStatus = mapStatusForDisplay(dbStatus);
            element.setStatus(displayStatus);

            // A null job type does not match PLAN, so such a batch takes the non-PLAN path.
            boolean isPlan = PLAN.equalsIgnoreCase(batch.getJobType());

            // PLAN jobs count all files as converted
            long cpConvFiles = isPlan
                    ? batch.getNoOfFiles()
                    : batch.getCpConvFiles();

            element.setCpConvFiles(cpConvFiles);

            // Set noOfFilesFailed when COMPLETED
            if (!isPlan && COMPLETED.equalsIgnoreCase(dbStatus)
                    && batch.getNoOfFiles() > 0) {

                // Only non-PLAN batches whose raw status is COMPLETED and that have at least one
                // file get this count. For 10 files with 7 converted it is "3", and a negative
                // difference, such as 10 files with 12 converted, is reported as "0". Other
                // batches leave the field unset.
                long failed = batch.getNoOfFiles() - batch.getCpConvFiles();
                element.setNoOfFilesFailed(failed > 0 ? String.valueOf(failed) : "0");
            }

            // Build uploadedFiles string
            String uploadedFiles;

            if (isPlan) {
                // The fraction is "converted/total": a PLAN batch with 10 files shows "10/10", and
                // a non-PLAN batch with 7 of 10 converted shows "7/10".
                uploadedFiles = batch.getNoOfFiles() + "/" + batch.getNoOfFiles();
            } else {
                uploadedFiles = cpConvFiles + "/" + batch.getNoOfFiles();
            }

            // The helper re-parses the numerator from this string, so the format must stay
            // "number/number"; 7/10 gives 70, which is stored as "70 %".
            long percent = calculateUploadPercentage(
                    uploadedFiles,
                    batch.getNoOfFiles(),
                    batch.getId().toHexString(),
                    displayStatus
            );

            element.setUploadedFiles(uploadedFiles);
            element.setUploadPercent(percent + " %");

            // Added before device expansion; the device list is set later on this same object, so
            // it still appears in the returned list.
            response.add(element);

            /* --- EXPAND DEVICE DETAILS --- */
            if (StringUtils.isNotBlank(expand) && expand.equalsIgnoreCase("device")) {

                // Reached only when expand equals "device" ignoring case. Each batch then costs
                // one extra DAO query, keyed by its hex id and the caller's product type.
                logger.info("Expand=device enabled for batchId={}", batch.getId());

                List<DeviceCapacitySavingsBatch> deviceBatchList =
                        deviceCapacitySavingsDao.getDeviceCapacitySavingsByBatchId(cloudId,
                                batch.getId().toHexString(), productType);

                logger.info("Found {} device batches for batchId={}",
                        deviceBatchList != null ? deviceBatchList.size() : 0, batch.getId());

                List<DeviceCapacitySavingsHistoryElement> deviceResponse = new ArrayList<>();

                for (DeviceCapacitySavingsBatch deviceBatch : deviceBatchList) {

                    DeviceCapacitySavingsHistoryElement deviceElement =
                            new DeviceCapacitySavingsHistoryElement();

                    deviceElement.setBatchId(deviceBatch.getBatchId());
                    deviceElement.setUserName(deviceBatch.getUserName());
                    deviceElement.setDeviceName(deviceBatch.getDeviceName());
                    deviceElement.setDeviceUUID(deviceBatch.getDeviceUUID());
                    deviceElement.setBatchStartTimestamp(deviceBatch.getBatchStartTimestamp());
                    deviceElement.setBatchEndTimestamp(deviceBatch.getBatchEndTimestamp());
                    deviceElement.setNoOfFiles(deviceBatch.getNoOfFiles());
                    deviceElement.setJobType(deviceBatch.getJobType());
                    deviceElement.setTotalSizeToUpload(deviceBatch.getTotalSizeToUpload());
                    deviceElement.setEncryptedFilesSize(deviceBatch.getEncryptedFilesSize());
                    deviceElement.setDeletedFilesSize(deviceBatch.getDeletedFilesSize());
                    deviceElement.setNewFilesSize(deviceBatch.getNewFilesSize());
                    deviceElement.setCpConvSize(deviceBatch.getCpConvSize());

                    String deviceDbStatus = deviceBatch.getStatus();
                    String deviceDisplayStatus = mapStatusForDisplay(deviceDbStatus);
                    deviceElement.setStatus(deviceDisplayStatus);

                    // Uses the parent batch's isPlan rather than the device row's own job type, so
                    // every device under a PLAN batch shows all its files converted.
                    long deviceCpConvFiles = isPlan
                            ? deviceBatch.getNoOfFiles()
                            : deviceBatch.getCpConvFiles();

                    deviceElement.setCpConvFiles(deviceCpConvFiles);

                    String deviceUploadedFiles;
                    if (isPlan) {
                        deviceUploadedFiles = deviceBatch.getNoOfFiles() + "/" + deviceBatch.getNoOfFiles();
                    } else {
                        deviceUploadedFiles = deviceCpConvFiles + "/" + deviceBatch.getNoOfFiles();
                    }

                    // The device row's own batch id labels any warning. The result goes to
                    // setUploadedPercentage, not the setUploadPercent used at batch level.
                    long percent1 = calculateUploadPercentage(
                            deviceUploadedFiles,
                            deviceBatch.getNoOfFiles(),
                            deviceBatch.getBatchId(),
                            deviceDisplayStatus
                    );

                    deviceElement.setUploadedFiles(deviceUploadedFiles);
                    deviceElement.setUploadedPercentage(percent1 + " %");

                    deviceResponse.add(deviceElement);
                }

                // Batches are only given a device list on this path; without expansion the field
                // is never set.
                element.setDeviceDetails(deviceResponse);
            }
        }

        return response;
    }

    // =========================================================
    // HELPER → Normalize DB status → UI status
    // =========================================================
    private String mapStatusForDisplay(String dbStatus) {
        // Stopped and paused batches are both shown as ABORTED, matched case-insensitively, so the
        // two cannot be told apart after mapping.
        if (STOPPED.equalsIgnoreCase(dbStatus) || PAUSED.equalsIgnoreCase(dbStatus)) {
            return ABORTED;
        }
        // CRAWL_COMPLETED and ARCHIVING both collapse to STARTED.
        if (CRAWL_COMPLETED.equalsIgnoreCase(dbStatus) || ARCHIVING.equalsIgnoreCase(dbStatus)) {
            return STARTED;
        }
        // Any other value, including COMPLETED and null, passes through unchanged and in its
        // original case.
        return dbStatus;
    }

    // =========================================================
    // HELPER → Calculate upload percentage
    // RULES:
    //   - COMPLETED & uploaded=0 & total=0 → 100%
    //   - result is capped at 100%
    // =========================================================
    private long calculateUploadPercentage(String uploadedFiles, long totalFiles,
                                           String batchId, String status) {

        long uploaded = 0;

        try {
            // Only the text before the first "/" is read. A null string or a non-numeric numerator
            // lands in the catch, logs a warning and yields 0.
            String[] parts = uploadedFiles.split("/");
            uploaded = Long.parseLong(parts[0]);
        } catch (Exception e) {
            logger.warn("Failed parsing uploadedFiles for batchId={}, value={}", batchId, uploadedFiles);
            return 0;
        }

        // With no files the ratio is undefined: COMPLETED with nothing uploaded reads as 100, and
        // anything else reads as 0. The status here is the display status, which keeps COMPLETED
        // unchanged.
        if (totalFiles == 0) {
            if (COMPLETED.equalsIgnoreCase(status)) {
                return uploaded == 0 ? 100 : 0;
            }
            return 0;
        }

        // Also rejects a negative total, which the zero check above lets through.
        if (uploaded < 0 || totalFiles <= 0) return 0;

        // Integer division truncates, so 2 of 3 files gives 66, not 67.
        long percent = (uploaded * 100) / totalFiles;

        // A numerator above the total, such as 12 converted of 10, would give 120; it is clamped
        // to 100 with a warning.
        if (percent > 100) {
            logger.warn("Upload percent >100 for batchId={}, uploaded={}, total={}",
                    batchId, uploaded, totalFiles);
            percent = 100;
        }

        return percent;
    }
}
