/*
 * Produces the assets-not-protected report. It asks ReportService for every device of the query's
 * product that has no completed backup in the query's period, and wraps that list in a
 * BackupHistoryResponse. It then passes the response to exportReport, which returns it unchanged
 * or, for an Excel or PDF request, writes the file and returns null.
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

/** The devices of the query's product without a completed backup in its period. */
@Component
public class AssetsNotProtectedGenerator implements ReportGenerator<BackupHistoryResponse> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.ASSETS_NOT_PROTECTED;
    }

    @Override
    public BackupHistoryResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        BackupHistoryResponse notProtected = new BackupHistoryResponse();
        // The final true asks for one row per unprotected device rather than one row per user who
        // lacks any protected device.
        notProtected.setBackupHistoryElement(reportService.getNoBackup(cloud, cloud.getCloudName(),
                reportQueryElement, reportQueryElement.getProductType(), true));
        return reportService.exportReport(cloud, reportQueryElement, notProtected, response);
    }
}
