/*
 * Carries one report request as a mutable bean: which report and ReportOperation, filters on
 * product type, policies, user, device, reason and dates, and paging values. Nothing here
 * validates or derives fields; each setter stores its argument and each getter returns it, so
 * unset strings read null, ints 0 and booleans false. Only policyNames starts non-null, as an
 * empty list.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters and paging of a report request.
 */
public class ReportQueryElement {
    /** What to do with a report: show it, or export it as Excel or PDF. */
    public enum ReportOperation {
        /**
         * Three constants; the field holding one stays null until setOperationType is called.
         */
        GENERATE_VIEW, GENERATE_EXCEL, GENERATE_PDF
    }

    private String report;
    private ReportOperation operationType;
    private boolean includeDetails;
    private String productType;
    /**
     * Starts as an empty ArrayList, so getPolicyNames is non-null by default; setPolicyNames
     * replaces it with the caller's list, null included, and that list is shared rather than
     * copied.
     */
    private List<String> policyNames = new ArrayList<>();
    private String userName;
    private String deviceName;
    private String deviceUUID;
    private String reason;
    /**
     * startDate and endDate are raw strings; no format is parsed or checked here, and nothing ties
     * them to noOfDays.
     */
    private String startDate;
    private String endDate;
    private int noOfDays;
    /**
     * pageNo, skipValue and rowsPerPage are set independently: setting pageNo to 3 and rowsPerPage
     * to 20 still leaves getSkipValue at 0, since nothing here computes it from them.
     */
    private int pageNo;
    private int skipValue;
    private int rowsPerPage;
    /**
     * Its accessors are getIsUserWithoutDeviceEnabled and setIsUserWithoutDeviceEnabled, so
     * JavaBeans introspection names the property isUserWithoutDeviceEnabled; switching to the
     * usual isUserWithoutDeviceEnabled() getter form would change the property name to
     * userWithoutDeviceEnabled.
     */
    private boolean isUserWithoutDeviceEnabled;
    private boolean showBlockedDevices;

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public ReportOperation getOperationType() {
        return operationType;
    }

    public void setOperationType(ReportOperation operationType) {
        this.operationType = operationType;
    }

    public boolean isIncludeDetails() {
        return includeDetails;
    }

    public void setIncludeDetails(boolean includeDetails) {
        this.includeDetails = includeDetails;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public List<String> getPolicyNames() {
        return policyNames;
    }

    public void setPolicyNames(List<String> policyNames) {
        this.policyNames = policyNames;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getSkipValue() {
        return skipValue;
    }

    public void setSkipValue(int skipValue) {
        this.skipValue = skipValue;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public boolean getIsUserWithoutDeviceEnabled() {
        return isUserWithoutDeviceEnabled;
    }

    public void setIsUserWithoutDeviceEnabled(boolean isUserWithoutDeviceEnabled) {
        this.isUserWithoutDeviceEnabled = isUserWithoutDeviceEnabled;
    }

    public boolean isShowBlockedDevices() {
        return showBlockedDevices;
    }

    public void setShowBlockedDevices(boolean showBlockedDevices) {
        this.showBlockedDevices = showBlockedDevices;
    }
}
