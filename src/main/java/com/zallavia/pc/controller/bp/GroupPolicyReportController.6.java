package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupBatchReportResponse;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationElementResponse;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Generates the backup summary Excel report.
	 * 
	 * @param cloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/backupSummary/excel/", method = RequestMethod.POST)
	public void createExcelBackupSummary(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response) {
		String productType = request.getHeader("productType");

		logger.debug("inside /report/backupSummary/excel/  generate excel api's...." + productType);

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
		}

		final int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		// The header is Base64-encoded. A null or empty value is passed on as is.
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		// The User starts empty and is handed to performAuthorization. The policy check after it
		// reads this same object, so authorization must come first.
		final User user = new User();

		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return;
		}

		try {
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// A false result means the service had nothing to write, which is answered with 204
			// rather than an error.
			if (reportService.createExcelBackupSummary(cl.getCloud(), reportQueryElement, productType)) {
				response.setStatus(200);
			} else {
				response.setStatus(204);
			}
		} catch (Exception ex) {
			// Clients see only a generic message in the errorMessage header. The detail goes to
			// the log.
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(500);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
	}

	/**
	 * Returns one page of the backup overview report.
	 * 
	 * @param cloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 * @param pageNumberInteger
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/backup/user/overviewReport", method = RequestMethod.POST)
	public @ResponseBody Object getOverview(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,
			@RequestParam("pageNumber") Integer pageNumberInteger) {

		final String productType = request.getHeader("productType");
		logger.debug(
				"...inside versions/{versionNumber}/clouds/{cloudName}/backup/user/overviewReport/..productType..."
						+ productType);
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			// 1202 is the body returned when the license check fails. 1201 is returned when
			// authorization fails.
			return toJSON(1202);
		}

		Cloud cloud = cl.getCloud();
		// From here on the cloud's stored name is used instead of the path text.
		cloudName = cloud.getCloudName();
		final int cloudId = cloud.getCloudId();

		int pageNumber = 0;
		int skipValue = 0;
		// The caller's page number is 1-based and skipValue is one less, so page 1 gives skipValue
		// 0 and page 3 gives 2. Without the parameter both stay 0.
		if (pageNumberInteger != null) {
			pageNumber = pageNumberInteger;
			skipValue = pageNumber - 1;
		}

		final String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		// The header is Base64-encoded. A null or empty value is passed on as is.
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		final User user = new User();

		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return toJSON(1201);
		} else {
			
			CloudPropertyElement cloudPropertyElement =  licenseService.getCloudPropertyElement(cloudId);
			// Rows per page come from the cloud's properties and are set before the query runs.
			// The page slice below uses the registry's display count.
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
			BackupoverviewResponse backupoverviewResponse = new BackupoverviewResponse();

			try {
				
				backupOverviewElementList = reportService.getAllBackupOverviewElementsByNewQuery(cloud,
						reportQueryElement, productType);
				
				// The count is taken from the full list before paging, so the metadata reports the
				// total across all pages, not the size of the returned page.
				long totalRecordsCount=backupOverviewElementList.size(); 
				// This loop only logs each row's device and policy names and does not change the
				// list.
				for(com.zallavia.paracloud.element.BackupOverviewElement element:backupOverviewElementList)
				{
					logger.debug(element.getDeviceName() + "..poliname..." + element.getPolicyName()+"..."+element.getOneDrivePolicyName());
				}
				
				
				List<BackupOverviewElement> resultList = getPage((List<BackupOverviewElement>) backupOverviewElementList,
						skipValue, registry.get(cloudId).getReportDisplayRecords());

				
				backupoverviewResponse.setBackupOverview(resultList);
				final Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(200);
				
				logger.debug(".....overview results ...."+ pageNumber +"/"+totalRecordsCount);
				// The request URI and query parameters are passed into the metadata along with the
				// page number and total.
				return toJSON(200, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), backupoverviewResponse);
			} catch (Exception ex) {
				response.setHeader("errorMessage", "Exception ");
				response.setStatus(500);
				logger.trace("Exception " + ex);
				logger.error("Exception " + ex.getMessage());
			}
			// This is reached only after an exception. The status is already 500, but the JSON
			// body carries 400.
			return toJSON(400);
		}
		

	}

	/**
	 * Returns one page of the backup batch report.
	 * 
	 * @param cloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 * @param pageNumberInteger
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/BackupBatch", method = RequestMethod.POST)
	public @ResponseBody Object getBackupBatch(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,
			@RequestParam("pageNumber") Integer pageNumberInteger) {
		logger.debug("inside versions/{versionNumber}/clouds/{cloudName}/report/BackupBatch");
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return toJSON(1202);
		}
		Cloud cloud = cl.getCloud();
		// From here on the cloud's stored name is used instead of the path text.
		cloudName = cloud.getCloudName();
		final int cloudId = cloud.getCloudId();

		int pageNumber = 0;
		int skipValue = 0;
		if (pageNumberInteger != null) {
			pageNumber = pageNumberInteger;
			skipValue = pageNumber - 1;

		}

		String userName = request.getHeader("userName");

		// Base64 Decoding Of UserName
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);

		User user = new User();
		final String token = request.getHeader("token");
		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return toJSON(1201);
		} else {
			
			CloudPropertyElement cloudPropertyElement =  licenseService.getCloudPropertyElement(cloudId);
			// Rows per page come from the cloud's properties and are set before the query runs.
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());

			List<BackupBatchReportElement> backupBatchReportElements = new ArrayList<BackupBatchReportElement>();
			BackupBatchReportResponse backupBatchReportResponse = new BackupBatchReportResponse();

			try {
				backupBatchReportElements = reportService.getBackupBatchForReport(cloud, reportQueryElement);
				// The total is taken before paging, so the metadata reflects every record rather
				// than only this page.
				long totalRecordsCount=backupBatchReportElements.size();
				
				// The completed count covers every batch, not only the returned page. A batch with
				// a null status throws here and ends in the 500 branch.
				Long totalCompletedStatusCount=backupBatchReportElements.stream()
						.filter(obj -> obj.getStatus().equals("COMPLETED")).count();
				logger.debug("totalCompletedStatusCount is {}",totalCompletedStatusCount);

				List<BackupBatchReportElement> resultList = getPage((List<BackupBatchReportElement>) backupBatchReportElements,
						skipValue, registry.get(cloudId).getReportDisplayRecords());

				
				backupBatchReportResponse.setBackupBatchReportElements(resultList);
				backupBatchReportResponse.setTotalCompletedStatusCount(totalCompletedStatusCount);
				
				final Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(200);
				logger.debug("backup batch results is, pageNumber={}, totalRecordsCount={}",pageNumber,totalRecordsCount );
				return toJSON(200, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), backupBatchReportResponse);
			} catch (Exception ex) {
				response.setHeader("errorMessage", "Exception ");
				response.setStatus(500);
				logger.error("Exception " + ex);
			}
			// This is reached only after an exception. The status is already 500, but the JSON
			// body carries 400.
			return toJSON(400);
		}
	}

	/**
	 * Last Agent Server Connection Details Pdf
	 * 
	 * @param cloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/createPdf/", method = RequestMethod.POST)
	public void createPdfForAgentToServerConnectionReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response) {

		logger.debug("@@@@@@@@@create pdf for last Agent Server Connection Details  report@@@@@@@@");
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
		}
		final int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		// The User starts empty and is handed to performAuthorization. Both the policy check and
		// the audit entry's user name read this same object later.
		final User user = new User();

		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return;
		}

		String productType = null;
		productType = request.getHeader("productType");

		
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		try {
			if (reportService.createPdfForAgentToServerConnectionReport(cl.getCloud(), reportQueryElement, productType,
					response)) {
				response.setStatus(200);
			} else {
				response.setStatus(403);
			}

			// The audit entry is written whether the service returned true (200) or false (403).
			// It is skipped only when an exception is thrown.
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "generated PDF report", user.getUserName(),
					"Asset Heartbeat Report",
					"Portal", System.currentTimeMillis(),
					PCActionTypes.GENERATED_REPORT.getActionTypeValue());
		} catch (Exception ex) {
			response.setStatus(500);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
	}

	/**
	 * Generates the backup batch Excel report.
	 * 
	 * @param cloudName
	 * @param reportQueryElement
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/BackupBatch/Excel/", method = RequestMethod.POST)
	public void createExcelReportBackupBatch(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("inside versions/{versionNumber}/cloud/{cloudName}/report/BackupBatch/Excel");
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			final Cloud cloud = cl.getCloud();
			// From here on the cloud's stored name is used instead of the path text.
			cloudName = cloud.getCloudName();
			final int cloudId = cloud.getCloudId();
			final String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// Base64 Decoding Of UserName
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			final User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return;
			}
			boolean createdBackupBatchElementExcel = reportService.createBackupBatchElementForExcel(cloud,
					reportQueryElement, response);

			// A false result is answered with 403 and a true result with 200.
			if (createdBackupBatchElementExcel == true)
				response.setStatus(200);
			else
				response.setStatus(403);

		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e.getMessage());
			logger.error("Error failed to load BackupPolicy ..." + e);
		}
		logger.debug("end of load excel backup batch report...");

	}
	
	/**
	 * Returns one page of the backup history report.
	 * 
	 * @param cloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 * @param pageNumberInteger
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory", method = RequestMethod.POST)
	public @ResponseBody Object getBackupHistory(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response, @RequestParam("pageNumber") Integer pageNumberInteger) {

		logger.debug("calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return toJSON(1202);
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// From here on the cloud's stored name is used instead of the path text.
			cloudName = cloud.getCloudName();
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}

			final String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// Base64 Decoding Of UserName
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			final String productType = request.getHeader("productType");
			User user = new User();

			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return toJSON(1201);
			} else {
				// The product type header travels on the query element for this report, while
				// other reports pass it to the service as an argument.
				reportQueryElement.setProductType(productType);
				CloudPropertyElement cloudPropertyElement =  licenseService.getCloudPropertyElement(cloudId);

				
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				// The zero-based skip value goes to both the skip and page-number fields. getPage
				// below reads it back from the element, so the two must stay in step.
				reportQueryElement.setSkipValue(skipValue);
				reportQueryElement.setPageNo(skipValue);
				logger.debug(skipValue+"...pagenum.."+pageNumber);
				List<BackupHistoryElement> backupHistoryElements = reportService.getBackupHistoryElement(cloud,
						reportQueryElement);
				BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
				// The total is taken before paging, so the metadata reflects every record.
				long totalRecordsCount=backupHistoryElements.size();
				List<BackupHistoryElement> resultList = getPage((List<BackupHistoryElement>) backupHistoryElements,
						reportQueryElement.getSkipValue(), registry.get(cloudId).getReportDisplayRecords());	
				histoyResponse.setBackupHistoryElement(resultList);
				final Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(200);
				logger.debug(totalRecordsCount+".....pagination logs... "+ pageNumber +"" );
				logger.debug(totalRecordsCount+"end of calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
				return toJSON(200, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), histoyResponse);
			} 
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}

		// This is reached only after an exception. The status is already 500, but the JSON body
		// carries 400.
		return toJSON(400);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/failedBackup", method = RequestMethod.POST)
	public @ResponseBody Object getFailedBackup(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response, @RequestParam("pageNumber") Integer pageNumberInteger) {

		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..."+pageNumberInteger);
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// From here on the cloud's stored name is used instead of the path text.
			cloudName = cloud.getCloudName();
			// The parameter is unboxed here, ahead of the null check below.
			int pageNumber = pageNumberInteger;
			int skipValue=0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue=pageNumber-1;
			}

			final String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			final User user = new User();

			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return toJSON(1201);
			} else {
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				// getPage below reads this value back from the element, so it must be set before
				// that call.
				reportQueryElement.setSkipValue(skipValue);
				logger.debug("...pagenum report.."+pageNumber);
				NotificationElementList notificationHistoryElement = reportService
						.getFailedNotificationHistoryElementForReport(cl.getCloud(), reportQueryElement);
				// The total is taken before paging, so the metadata reflects every failed entry.
				long totalRecordsCount=notificationHistoryElement.getNotificationHistoryElementList().size();

				List<NotificationHistoryElement> results = getPage((List<NotificationHistoryElement>) notificationHistoryElement
						.getNotificationHistoryElementList(), reportQueryElement.getSkipValue(), registry.get(cloudId).getReportDisplayRecords());
				NotificationElementList elementList = new NotificationElementList();
				elementList.setNotificationHistoryElementList(results);
				elementList.setDelayedNotificationHistoryElements(new ArrayList<>());
				elementList.setCurrentBatchElements(new ArrayList<>());
				NotificationElementResponse elementResponse = new NotificationElementResponse();
				elementResponse.setNotificationElementList(elementList);
				response.setStatus(200);
				Map<String, String[]> paramSet = request.getParameterMap();
				logger.debug(registry.get(cloudId).getReportDisplayRecords()+"....total count of failed files ... "+totalRecordsCount);
				logger.debug(request.getRequestURI()+"end of calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..."+pageNumber+"/"+totalRecordsCount);
				// Unlike the other paged reports, this metadata takes its page size from the
				// registry display count, the same value used for slicing.
				return toJSON(200, getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), elementResponse);
			}
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}

		// This is reached only after an exception, with the status already set to 500.
		return toJSON(500);
	}
}
