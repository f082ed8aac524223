/*
 * Produces the scorecard report. getBackupSummary counts devices, users, protected users,
 * successful and failed backups and storage used for the query's product and period. exportReport
 * then returns that summary, or writes it as a one-row table and returns null.
 */
package com.zallavia.report.service.impl;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;

/** The scorecard of the query's product and period. */
@Component
public class DataProtectionScorecardGenerator implements ReportGenerator<CloudOverviewElement> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.DATA_PROTECTION_SCORECARD;
    }

    @Override
    public CloudOverviewElement generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        // The summary object itself is the report; no response wrapper is built around it.
        return reportService.exportReport(cloud, reportQueryElement, reportService.getBackupSummary(cloud,
                reportQueryElement, reportQueryElement.getProductType()), response);
    }
}
