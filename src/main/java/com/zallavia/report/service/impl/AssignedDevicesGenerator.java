/*
 * Produces the assigned-devices report. It takes the distinct names of users who own at least one
 * device of the query's product that passes the query, and wraps each non-null name in an
 * AssignedDevices row. It passes the resulting AssignedDevicesReponse to exportReport, which
 * either returns it or writes it as a one-column User table and returns null.
 */
package com.zallavia.report.service.impl;

import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;

/** The users with at least one device of the query's product. */
@Component
public class AssignedDevicesGenerator implements ReportGenerator<AssignedDevicesReponse> {

    @Autowired
    private ReportService reportService;

    @Override
    public Report getReport() {
        return Report.ASSIGNED_DEVICES;
    }

    @Override
    public AssignedDevicesReponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) {
        List<AssignedDevices> users = new ArrayList<>();
        for (String userName : reportService.getUsersWithatLeastDeviceAssigned(reportQueryElement,
                reportQueryElement.getProductType(), cloud)) {
            // The name list is built from a set of device owners, so it can hold one null entry
            // for devices without a user; that entry is dropped here.
            if (userName != null) {
                AssignedDevices user = new AssignedDevices();
                user.setUserName(userName);
                users.add(user);
            }
        }
        AssignedDevicesReponse assigned = new AssignedDevicesReponse();
        assigned.setAssignedDevices(users);
        return reportService.exportReport(cloud, reportQueryElement, assigned, response);
    }
}
