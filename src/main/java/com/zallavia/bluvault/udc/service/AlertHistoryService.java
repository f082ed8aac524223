package com.zallavia.bluvault.udc.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.domain.BackupBatch;

/**
 * Alerts of backup jobs: the backup batches of a device that did not complete.
 */
@Service
public class AlertHistoryService {

    /** Dates come as MM/dd/yyyy (or as milliseconds). */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    @Resource
    private BackupBatchDao backupBatchDao;

    /**
     * The backups of the user's device (by its name) that did not complete, newest first, started
     * between startDate and the end of endDate; an empty user, device or date leaves that filter
     * out.
     */
    public List<AlertHistoryElement> getAllAlertHistoryForJobType(int cloudId, String cloudName, String userName,
            String deviceName, String startDate, String endDate) {
        long from = StringUtils.isBlank(startDate) ? 0 : parseDate(startDate);
        long to = 0;
        if (StringUtils.isNotBlank(endDate)) {
            to = StringUtils.isNumeric(endDate.trim()) ? parseDate(endDate) : parseDate(endDate) + ONE_DAY_MILLIS - 1;
        }
        List<AlertHistoryElement> elements = new ArrayList<AlertHistoryElement>();
        for (BackupBatch batch : backupBatchDao.getIncompleteBackupBatches(cloudId, null, userName, deviceName, from,
                to, 0, 0)) {
            AlertHistoryElement element = new AlertHistoryElement();
            BeanUtils.copyProperties(batch, element);
            elements.add(element);
        }
        return elements;
    }

    private static long parseDate(String date) {
        String value = date.trim();
        if (StringUtils.isNumeric(value)) {
            return Long.parseLong(value);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            format.setLenient(false);
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new BaseException("invalid date " + value + ", expected " + DATE_FORMAT, 400);
        }
    }
}
