/*
 * Produces the backup-overview report: one row per device of the chosen product with its policy,
 * last backup and last heard time, plus users without a device when the query asks for them. The
 * rows are wrapped in a BackupoverviewResponse and handed to exportReport, which returns it or
 * writes the overview table and returns null.
 */
package com.zallavia.report.service.impl;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;

/** The overview of each device (and user without one, when asked) that passes the query. */
@Component
public class BackupOverviewGenerator implements ReportGenerator<BackupoverviewResponse> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.BACKUP_OVERVIEW;
    }

    @Override
    public BackupoverviewResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        BackupoverviewResponse overview = new BackupoverviewResponse();
        // The query's product type is passed explicitly, and the list comes back unpaged.
        overview.setBackupOverview(reportService.getAllBackupOverviewElementsByNewQuery(cloud, reportQueryElement,
                reportQueryElement.getProductType()));
        return reportService.exportReport(cloud, reportQueryElement, overview, response);
    }
}
