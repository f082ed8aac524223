/*
 * Provides the restore-history report: generateReport has the ReportService read the restore rows
 * for the cloud and query, sets them into a new response object, then passes that object to
 * ReportService.exportReport along with the servlet response and returns whatever the export gives
 * back.
 */
package com.zallavia.report.service.impl;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;

/** The restores that pass the query, newest first. */
@Component
public class RestoreHistoryGenerator implements ReportGenerator<RestoreHistoyResponse> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.RESTORE_HISTORY;
    }

    @Override
    public RestoreHistoyResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        RestoreHistoyResponse history = new RestoreHistoyResponse();
        history.setRestoreHistoryElement(reportService.getRestoreHistoryElementForReport(cloud, reportQueryElement));
        // The rows must be set before this call, because the export receives the filled response
        // object rather than reading the rows itself.
        return reportService.exportReport(cloud, reportQueryElement, history, response);
    }
}
