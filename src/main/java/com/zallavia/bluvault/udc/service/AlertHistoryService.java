package com.zallavia.bluvault.udc.service;

import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.report.service.impl.ReportServiceImpl;

/**
 * Alerts of backup jobs: the backup batches of a device that did not complete.
 */
@Service
public class AlertHistoryService {

    @Resource
    private BackupBatchDao backupBatchDao;

    /**
     * The backups of the user's device (by its name) that did not complete, newest first, started
     * between startDate and the end of endDate; an empty user, device or date leaves that filter
     * out.
     */
    public List<AlertHistoryElement> getAllAlertHistoryForJobType(int cloudId, String cloudName, String userName,
            String deviceName, String startDate, String endDate) {
        return ReportServiceImpl.fromBatches(backupBatchDao.getIncompleteBackupBatches(cloudId, null, userName,
                deviceName, BackupService.startOfDay(startDate), BackupService.endOfDay(endDate), 0, 0),
                AlertHistoryElement::new);
    }
}
