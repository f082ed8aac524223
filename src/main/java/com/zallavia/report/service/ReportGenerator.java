package com.zallavia.report.service;

import jakarta.servlet.http.HttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;

/**
 * Computes one report for the report endpoint, which asks {@link com.zallavia.report.factory.ReportGenerationFactory}
 * for the generator of the report a query names.
 *
 * @param <T> the result, as the endpoint pages and returns it
 */
public interface ReportGenerator<T> {

    /** The report this generator computes. */
    Report getReport();

    /**
     * The whole report (every row; the endpoint pages it) of the cloud for the query; for GENERATE_EXCEL
     * or GENERATE_PDF, null once written to the response (see ReportService#exportReport).
     */
    T generateReport(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response);
}
