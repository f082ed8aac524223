/*
 * Produces the backup-history report by wrapping every backup that passes the query in a
 * BackupHistoryResponse. It hands that to exportReport, which returns it unchanged or, for an
 * Excel or PDF request, writes the history table and returns null.
 */
package com.zallavia.report.service.impl;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;

/** The backups that pass the query, newest first. */
@Component
public class BackupHistoryGenerator implements ReportGenerator<BackupHistoryResponse> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.BACKUP_HISTORY;
    }

    @Override
    public BackupHistoryResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        BackupHistoryResponse history = new BackupHistoryResponse();
        // The list is not paged, so every matching backup of any status is included.
        history.setBackupHistoryElement(reportService.getBackupHistoryElement(cloud, reportQueryElement));
        return reportService.exportReport(cloud, reportQueryElement, history, response);
    }
}
