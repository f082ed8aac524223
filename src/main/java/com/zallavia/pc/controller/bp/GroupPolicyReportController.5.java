package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.ResponseElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	private static final String ODB_BACKUP_ENABLED = "OneDrive Backup Enabled";
	
	private static final String EXCHANGE_BACKUP_ENABLED = "Exchange Backup Enabled";

	@RequestMapping(value = "/cloud/{cloudName}/backup/user/overviewReport/", method = RequestMethod.POST)
	public ModelAndView overViewForUserNDevice(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {

		String cloudName = pathCloudName;
		logger.debug("start of loading report /cloud/{cloudName}/backup/user/overviewReport/ ...");
		ModelAndView modelAndView = new ModelAndView();

		String productType = request.getHeader("productType");

		// set response view
		modelAndView.setViewName("jsonview");

		logger.debug("inside backup user overview report");

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}

		Cloud cloud = cl.getCloud();
		cloudName = cloud.getCloudName();
		int cloudId = cloud.getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName)) {
			userName = decodeBase64UTFString(userName);
		}
		User user = new User();
		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return null;
		}
		boolean isODBBackupEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cloud.getCloudCustomisableDetails());
	
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {

			backupOverviewElementList = reportService.getAllBackupOverviewElementsByQuery(cloud, reportQueryElement, (isODBBackupEnabled || isExchangeBackupEnabled),
					reportQueryElement.getSkipValue(), productType);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		logger.debug("end of loading report /cloud/{cloudName}/backup/user/overviewReport/...");
		return modelAndView;
	}

	/**
	 * @param list
	 * @return
	 */
	private static boolean isODBBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isODBUserLevelAcctEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if (ODB_BACKUP_ENABLED.equals(customisableDetails.getName())) {
				isODBUserLevelAcctEnabled = true;
				break;
			}
		}
		return isODBUserLevelAcctEnabled;
	}

	/**
	 * @param list
	 * @return
	 */
	private static boolean isExchangeBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isExchangeBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if (EXCHANGE_BACKUP_ENABLED.equals(customisableDetails.getName())) {
				isExchangeBackupEnabled = true;
				break;
			}
		}
		return isExchangeBackupEnabled;
	}


	/**
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return
	 */

	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/", method = RequestMethod.POST)
	public ModelAndView createExcelForAgentToServerConnection(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		// set response view

		modelAndView.setViewName("jsonview");
		logger.debug("inside /report/lastAgentServerConnectionDetails/  api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName)) {
			userName = decodeBase64UTFString(userName);
		}

		User user = new User();
		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return null;
		}
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		List<DevicePolicyDetailsElement> devicePolicyDetailsList = new ArrayList<DevicePolicyDetailsElement>();
		try {

			devicePolicyDetailsList = reportService
					.getLastAgentServerConnectionDetails(cl.getCloud(), reportQueryElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		modelAndView.addObject(devicePolicyDetailsList);
		return modelAndView;
	}

	/**
	 * @param pathCloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/excel/", method = RequestMethod.POST)
	public void createExcelForAgentToServerConnectionExcel(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("inside /report/lastAgentServerConnectionDetails/excel/  generate excel api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName)) {
			userName = decodeBase64UTFString(userName);
		}
		User user = new User();
		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return;
		}
		
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		try {
			
			if (reportService.generateReportForAgentLastServerConection(cl.getCloud(), reportQueryElement, response)) {
				response.setStatus(HttpServletResponse.SC_OK);

			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "generated Excel report",
					user.getUserName(), "Asset Heartbeat Report", "Portal", System.currentTimeMillis(),
					PCActionTypes.GENERATED_REPORT.getActionTypeValue());
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}

	}

	@RequestMapping(value = "/versions/{versionNumber}/{clouds}/{cloudName}/support/installedVersion", method = RequestMethod.GET)
	public ModelAndView getZallaviaInstalledVersion(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {

		String cloudName = pathCloudName;
		logger.debug("Fetching zallavia installed version-------");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName)) {
			userName = decodeBase64UTFString(userName);
		}
		User user = new User();
		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return null;
		}
		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			String installedVersion = Files
					.lines(Paths.get(cloudPropertyElement.getMntParacloudPath() + "installed_version")).findFirst()
					.orElse("<N/A>");
			ResponseElement zallaviaInstalledResponse = new ResponseElement();
			zallaviaInstalledResponse.setZallaviaInstalledVerion(installedVersion);
			zallaviaInstalledResponse.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
			zallaviaInstalledResponse.setCurrentLicenseKey(cl.getCloud().getLicenseKeyFileName());
			modelAndView.addObject(zallaviaInstalledResponse);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (IOException e) {
			logger.trace("Exception" + e);
			logger.error("error failed to get server version", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return modelAndView;
	}

	/**
	 * Generate Excel report for Cloud Overview - Scripts.
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/overview/createExcelForScripts/", method = RequestMethod.POST)
	public void createExcelForScripts(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		String productType = null;
		logger.debug("calling createExcel ... ");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return;
		}
		try {
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			reportQueryElement.setIsUserWithoutDeviceEnabled(true);
			reportQueryElement.setShowBlockedDevices(true);
			boolean isReportCreated = reportService.createExcelForBackupOverview(cl.getCloud(), reportQueryElement,
					productType);
			if (isReportCreated) {
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("An exception occurred e={}", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	@RequestMapping(value = "cloud/{cloudName}/report/cloud/odb/overview", method = RequestMethod.GET)
	public ModelAndView getOdbCloudOverview(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load getOdbCloudOverview ... " + request.getHeader("productType"));
		String productType = null;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			Cloud cloud = cl.getCloud();

			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			if (StringUtils.isEmpty(token) || ( !performAuthorization(cloudId, cloudName, token, response, userName))) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return null;
			}
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				Cloud cloudObj = licenseService.getCloudByCloudId(cloudId);
				productType = request.getHeader("productType");
				cloudOverviewElement = reportService.getOdbCloudOverviewElement(cloud, productType);
				cloudOverviewElement.setCloudValidityUntil(cloud.getValidityPeriod());
				cloudOverviewElement.setNoOfExchangeUsersAllowed(getFormattedValue(cloud.getNoOfExchangeUsersAllowed()));
				cloudOverviewElement.setNoOfOneDriveUsersAllowed(getFormattedValue(cloud.getNoOfOneDriveUsersAllowed()));
				cloudOverviewElement.setNoOfSPSitesAllowed(getFormattedValue(cloud.getNoOfSPSitesAllowed()));
				cloudOverviewElement.setCloudSizeAllowedPercentage(cloudObj.getCloudSizeAllowedPercentage());
				cloudOverviewElement.setCloudSizeLimitReached(cloudObj.isCloudSizeLimitReached());
				cloudOverviewElement.setUsedPercentage(cloudObj.getUsedPercentage());

				logger.debug(cloudObj.isCloudSizeLimitReached()+
						"...cloudObj isCloudSizeLimitReached.....cloudOverviewElement..."+
						cloudOverviewElement.getNoOfUsersProtected());
			} catch (Exception e) {
				logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
				logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
			}

			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
			logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
		}
		logger.debug("... end of calling load getOdbCloudOverview latest... ... ");
		return modelAndView;
	}

	/**
	 * Returns the overview details shown in the Backup window.
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return
	 */

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/backup/summary", method = RequestMethod.GET)
	public ModelAndView getBackupSummary(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load getOdbCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			cloudName = cloud.getCloudName();
			int cloudId = cloud.getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return null;
			}
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				cloudOverviewElement = reportService.getOdbCloudOverviewElement(cloud, cloudName);
				cloudOverviewElement.setCloudValidityUntil(cloud.getValidityPeriod());
				cloudOverviewElement.setNoOfExchangeUsersAllowed(getFormattedValue(cloud.getNoOfExchangeUsersAllowed()));
				cloudOverviewElement.setNoOfOneDriveUsersAllowed(getFormattedValue(cloud.getNoOfOneDriveUsersAllowed()));
				cloudOverviewElement.setNoOfSPSitesAllowed(getFormattedValue(cloud.getNoOfSPSitesAllowed()));
			} catch (Exception e) {
				logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
				logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
			logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
		}
		logger.debug("... end of calling load getOdbCloudOverview ... ");
		return modelAndView;
	}

	/**
	 * Returns the backup summary for the given report query.
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param reportQueryElement
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/backupSummary/", method = RequestMethod.POST)
	public ModelAndView getBackupSummary(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {

		String cloudName = pathCloudName;
		String productType = null;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("inside /report/backupSummary/  api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");

		if (StringUtils.isNotEmpty(userName)) {
			userName = decodeBase64UTFString(userName);
		}

		String inernalCall = request.getHeader("Internal-Call");
		productType = request.getHeader("productType");
		User user = new User();
		// internal calls skip the authorization check
		if (StringUtils.isEmpty(inernalCall)) {
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return null;
			}
		}
		try {
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			CloudOverviewElement getCloudOverViewElement = reportService.getBackupSummary(cl.getCloud(),
					reportQueryElement, productType);
			response.setStatus(HttpServletResponse.SC_OK);
			modelAndView.addObject(getCloudOverViewElement);
		} catch (Exception ex) {
			ex.printStackTrace();
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		return modelAndView;
	}

}
