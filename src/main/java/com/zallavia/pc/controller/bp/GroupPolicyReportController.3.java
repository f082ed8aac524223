package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.AlertHistoryService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.paracloud.element.UserMigratedElement;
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
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * REST endpoints that serve backup, alert, statistics and migration reports.
 */
@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);
	@Autowired
	private LicenseService licenseService;

	@Autowired
	private AlertHistoryService alertHistoryService;

	@Autowired
	private ReportService reportService;

	@Autowired
	BackupService backupService;

	@Autowired
	CloudConfigRegistry registry;

	private String endDate = dateFormat.format(date);

	/**
	 * Returns the last-backup report for the user and device named in the request headers. A null
	 * or empty result is sent as an empty list with status 200.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/lastBackup", method = RequestMethod.GET)
	public ModelAndView getLastBackupHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load getLastBackupHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// When the license check fails, status 400 replaces whatever checkLicense set.
			// Returning null makes Spring MVC treat the response as already handled, so no view is
			// rendered.
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			// From here on, the cloud name is the one held by the license record, not the raw path
			// value.
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// Clients must send this header under the exact name "azuretToken".
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return null;
			}
			String deviceName = request.getHeader("deviceName");
			logger.debug(deviceName + "calling load getLastBackupHistory username ..." + userName);
			List<BackupHistoryElement> backupHistoryElements = reportService.getLastBackupReport(cloudId, cloudName,
					userName, deviceName);
			// Replacing a null result with an empty list lets the JSON view always render an
			// array.
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<BackupHistoryElement>();
			}
			modelAndView.addObject(backupHistoryElements);
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			// Concatenating the exception logs only its toString, without a stack trace.
			logger.trace("Error failed to load getLastBackupHistory ..." + e);
			logger.error("Error failed to load getLastBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getLastBackupHistory ...");
		return modelAndView;
	}

	/**
	 * Returns the no-backup report filtered by the posted query. An empty result answers 204, but
	 * an empty list is still put in the model.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/noBackup", method = RequestMethod.POST)
	public ModelAndView getNoBackupHistory(@PathVariable("cloudName") final String pathCloudName,
			@RequestBody final ReportQueryElement reportQueryElement, final HttpServletRequest request,
			final HttpServletResponse response) {
		String cloudName = pathCloudName;
		String productType = null;
		productType = request.getHeader("productType");
		String systemBased = "true";
		logger.debug("calling load getNoBackupHistory ...");
		// This default is overwritten on every path that reaches the report query.
		response.setStatus(200);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				// These endpoints expect the userName header Base64-encoded. The endpoints that
				// use getAuthToken read it as sent.
				userName = decodeBase64UTFString(userName);
			}
			systemBased = request.getHeader("system-based");
			// A missing or empty header means "true". Boolean.parseBoolean is true only for "true"
			// in any case, so "TRUE" gives true and "yes" or "1" give false.
			if (StringUtils.isEmpty(systemBased)) {
				systemBased = "true";
			}
			boolean systemNotProtected = Boolean.parseBoolean(systemBased);
			// performAuthorization fills this user, and checkIsReadOnlyAdminAndSetPolicies then
			// reads it. The two calls must keep this order.
			User user = new User();
			// perform authorization
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return null;
			}
			// This runs before the query so that anything it sets on reportQueryElement applies to
			// the report.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			List<BackupHistoryElement> backupHistoryElements = reportService.getNoBackup(cl.getCloud(), cloudName,
					reportQueryElement, productType, systemNotProtected);

			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<BackupHistoryElement>();
				logger.debug("... no records ... ");
				response.setStatus(204);
			} else
				response.setStatus(200);
			modelAndView.addObject(backupHistoryElements);

		} catch (Exception e) {
			logger.debug("... exception inside no backup...." + e.getMessage());
			response.setStatus(500);
			logger.trace("" + e);
			logger.error("Error failed to load getNoBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getNoBackupHistory ..." + response.getStatus());
		return modelAndView;
	}

	/**
	 * Builds the no-backup Excel report from the posted query. The service returns false when
	 * nothing was generated, which answers 204.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/noBackup/excel/", method = RequestMethod.POST)
	public void createExcelNoBackup(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response,
			@RequestBody ReportQueryElement reportQueryElement) {
		String cloudName = pathCloudName;
		String productType = null;
		productType = request.getHeader("productType");
		String systemBased = "";
		logger.debug("calling load create NoBackupHistory ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			systemBased = request.getHeader("system-based");
			if (StringUtils.isEmpty(systemBased)) {
				systemBased = "true";
			}
			boolean systemNotProtected = Boolean.parseBoolean(systemBased);
			User user = new User();
			// perform authorization
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			boolean excelGenerated = reportService.createExcelForNoBackup(cl.getCloud(), cloudName, reportQueryElement, productType, systemNotProtected);
			if (excelGenerated)
				response.setStatus(200);
			else
				response.setStatus(204);
			logger.debug(excelGenerated + "...excel generated... " + response.getStatus());

		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load getNoBackupHistory ..." + e);
			logger.error("Error failed to load getNoBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getNoBackupHistory ...");
	}

	/**
	 * Returns one page of migrated users wrapped with paging metadata. The toJSON object is the
	 * response body, not the ModelAndView.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/adReports", method = RequestMethod.GET)
	@ResponseBody
	public Object getAdReportsHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, @RequestParam("pageNumber") final Integer pageNumberInteger,
			final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load userMigratedElements ..." + pageNumberInteger);
		response.setStatus(200);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return null;
			}			
			// Clients send 1-based page numbers, and the service takes 0-based ones. For example,
			// 3 becomes 2, and 0 or a negative number becomes 0.
			int pageNumber = pageNumberInteger.intValue();
			int pagNum = 0;
			if (pageNumber > 0)
				pagNum = pageNumber - 1;
			List<UserMigratedElement> userMigratedElements = reportService.getAllMigratedUsers(cloudId, pagNum);
			if (CollectionUtils.isEmpty(userMigratedElements)) {
				userMigratedElements = new ArrayList<UserMigratedElement>();
			}
			modelAndView.addObject(userMigratedElements);
			response.setStatus(200);
			long totalRecordsCount=reportService.countAllMigratedUsers(cloudId);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(pagNum + "end of loading adReports ..." + pageNumber + "/" + totalRecordsCount);
	        // The page size comes from the per-cloud registry. The metadata gets the page number
	        // as the client sent it, with the total count of migrated users.
	        return toJSON(HttpServletResponse.SC_OK,	        		
	        		getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet),
	        		userMigratedElements);
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load userMigratedElements ..." + e);
			logger.error("Error failed to load userMigratedElements ..." + e.getMessage());
			return toJSON(500);
		}
	}
	
	/**
	 * The response is passed to the service, so the workbook is written straight to it. A false
	 * result answers 204.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/adReports/excel", method = RequestMethod.GET)
	@ResponseBody
	public void getAdReportsHistoryExcel(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request,  final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load userMigratedElements excel ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			// perform authorization
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return;
			}
			
			if(reportService.createExcelForUserMigrationStatus(cloudId, cl.getCloud(), response)) {
				response.setStatus(200);
			} else {
				response.setStatus(204);
			}
			
		}catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load userMigratedElements ..." + e);
			logger.error("Error failed to load userMigratedElements ..." + e.getMessage());
		}
	}

	/**
	 * Returns alert history filtered by the user, device and date range given in the headers.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/alertHistory", method = RequestMethod.GET)
	public ModelAndView getAlertHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load AlertHistoryElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			// get cloud_id
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");

			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");

			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return null;
			}
			String deviceName = request.getHeader("deviceName");
			String startDate = request.getHeader("startDate");
			// This local endDate comes from the request header and hides the endDate field.
			String endDate = request.getHeader("endDate");
			List<AlertHistoryElement> alertHistoryElements = alertHistoryService.getAllAlertHistoryForJobType(cloudId,
					cloudName, userName, deviceName, startDate, endDate);
			if (CollectionUtils.isEmpty(alertHistoryElements)) {
				alertHistoryElements = new ArrayList<AlertHistoryElement>();
			}
			modelAndView.addObject(alertHistoryElements);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error failed to load AlertHistoryElement ..." + e);
			logger.error("Error failed to load AlertHistoryElement ..." + e.getMessage());
		}
		logger.debug("end of loading AlertHistoryElement ...");
		return modelAndView;
	}

	/**
	 * License and token checks run outside the try block, so an exception from them is not turned
	 * into a 500 here.
	 */
	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/load/statistics/", method = RequestMethod.GET)
	public ModelAndView loadStatistics(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		// On a failed license check no status is set here. The client sees whatever checkLicense
		// wrote.
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		String userName = request.getHeader("userName");
		String deviceName = request.getHeader("deviceName");
		cloudName = cl.getCloud().getCloudName();
		// get cloud_id
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return null;
		}
		// Starting with an empty list means a failure still returns an empty array, with status
		// 500.
		List<StatisticsElement> statisticsElementList = new ArrayList<StatisticsElement>();
		try {
			statisticsElementList = backupService.getStatistics(cloudId, cloudName, userName, deviceName);

			response.setStatus(200);
		} catch (final Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(500);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		modelAndView.addObject(statisticsElementList);
		return modelAndView;
	}

	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/", method = RequestMethod.GET)
	public ModelAndView overView(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		String userName = request.getHeader("userName");
		// getIntHeader returns -1 when the header is absent. It throws NumberFormatException for a
		// non-integer value, and that exception is not caught in this method.
		int skipValue = request.getIntHeader("skipValue");
		logger.debug("Inside overview report api ..." + userName);
		cloudName = cl.getCloud().getCloudName();
		// get cloud_id
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return null;
		}
		userName = request.getHeader("userName");
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {
			backupOverviewElementList = reportService.getAllBackupOverviewElements(cloudId, cloudName, userName,
					skipValue);
			response.setStatus(200);
		} catch (final Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(500);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		return modelAndView;
	}

	/**
	 * Returns the backup overview for the whole cloud. It also reports in a header when the
	 * overview job ran.
	 */
	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/all/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForAll(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		int skipValue = request.getIntHeader("skipValue");
		logger.debug("Inside backup OverViewReport For All api ...");
		cloudName = cl.getCloud().getCloudName();
		// get cloud_id
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return null;
		}
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {
			backupOverviewElementList = reportService.getAllBackupOverviewElements(cl.getCloud(), skipValue, false);
			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				// The job time is taken from the first element only. If that element is null, the
				// header is not set.
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null) {
					response.setHeader("overViewJobTime", element.getOverviewJobTime());
				}
			} else {
				// With no overview rows, the current time in milliseconds is sent as the job time.
				response.setHeader("overViewJobTime", String.valueOf(System.currentTimeMillis()));
			}
			response.setStatus(200);
		} catch (final Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(500);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		return modelAndView;
	}

}
