package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.AlertHistoryService;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.springframework.web.servlet.ModelAndView;

@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private AlertHistoryService alertHistoryService;
	
	

	@Autowired
	private ReportService reportService;

	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;

	@Autowired
	BackupService backupService;

	@Autowired
	private BackupPolicyService backupPolicyService;
	
	@Autowired
	private AuditHistoryService auditHistoryService;
	
	
	@Autowired
	private UserManagementService userManagementService;
	
	@Autowired
	private DeviceManagementService deviceManagementService;
	
	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;	
	
	@Autowired
	ReportGenerationFactory reportGenerationFactory;	
	
	@Autowired
	private EventHubManagementService eventHubManagementService;
	
	@Autowired
	ExternalApiService externalApiService;
	
	@Resource
	private ReportSchedulerDao reportSchedulerDao;
	@Autowired
	CloudConfigRegistry registry;

	private static final String USER_NAME = "userName";
	private static final String DEVICE_NAME = "deviceName";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY = "Error failed to load BackupPolicy ...";
	private static final String SKIP_VALUE = "skipValue";
	private static final String CALLING_LOAD_FAILED_JOB_NOTIFICATION_HISTORY = "calling load FailedJobNotificationHistory ... ";
	private static final String END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY = "end of loading FailedJobNotificationHistory ...";
	private static final String CALLING_LOAD_GET_CLOUD_OVERVIEW = "calling load getCloudOverview ... ";
	private static final String ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW = "Error failed to load getCloudOverview ...";
	private static final String END_OF_LOADING_GET_CLOUD_OVERVIEW = "end of loading getCloudOverview ...";
	private static final String INVALID_CLOUD_NAME = "Invalid cloud name ....";
	private static final String EXCEPTION = "Exception ";
	private static final String OVER_VIEW_JOB_TIME = "overViewJobTime";
	private static final String ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH = "Error failed to load report/sync/overview/search/ ...";
	private static final String ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL = "Error failed to load report daily/bkpoverview/excel/ ...";
	private static final String DATES = " dates .........";
	private static final String ERROR_FAILED_TO_LOAD_BACKUP_HISTORY = "Error failed to load getNoBackupHistory ...";

	private static final String YYYY_MM_DD = "MM/dd/yyyy";
	private DateFormat dateFormat = new SimpleDateFormat(YYYY_MM_DD);
	private Date date = new Date();
	private String endDate = dateFormat.format(date);



		// * User Backup History

		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/backupHistory", method = RequestMethod.POST)
		public ModelAndView getUserInfoBackupHistory(
				@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				@RequestBody ReportQueryElement reportQueryElement,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfoBackupHistory ...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return null;
				}
				Cloud cloud = cl.getCloud();
				int cloudId = cloud.getCloudId();
				cloudName = cloud.getCloudName();
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}
				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return null;
				}

				
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				List<BackupHistoryElement> backupHistoryElements = reportService
						.getBackupHistoryElement(cloud, reportQueryElement);
				if (CollectionUtils.isEmpty(backupHistoryElements)) {
					backupHistoryElements = new ArrayList<>();
				}
				modelAndView.addObject(backupHistoryElements);
				response.setStatus(200);
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			}
			logger.debug("end of loading BackupPolicy ...");
			return modelAndView;
		}
		
		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/backupHistory/excel/", method = RequestMethod.POST)
		public void createExcelUserInfoBackupHistory(
				@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				@RequestBody ReportQueryElement reportQueryElement,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfoBackupHistory ...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return;
				}
				Cloud cloud = cl.getCloud();
				int cloudId = cloud.getCloudId();
				cloudName = cloud.getCloudName();
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}
				String productType = request.getHeader("productType");
				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return;
				}

				reportQueryElement.setProductType(productType);
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				boolean createExcelBkpHistory = reportService
						.createExcelBkpHistory(cloud, reportQueryElement, response);
				if (createExcelBkpHistory) {
					response.setStatus(200);
				} else {
					response.setStatus(403);
				}
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			}
		}

		// Read-only admins without an explicit filter are limited to the policies they administer
		private void checkIsReadOnlyAdminAndSetPolicies(
				ReportQueryElement reportQueryElement, String cloudName, int cloudId,User user) {
			if(user.isReadOnlyAdmin()) {
				logger.debug("....."+ String.valueOf(user.getBackupPoliciesAdmin()));
				if(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())
						&& StringUtils.isEmpty(reportQueryElement.getUserName())) {

				if (user.isBackupEnabled() && !CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
					reportQueryElement.getPolicyNames().addAll(user.getBackupPoliciesAdmin());
				}
				if(( user.isOnedriveBkpEnabled() || user.isExchangeBkpEnabled() || user.isSharePointBkpEnabled())
						  && !CollectionUtils.isEmpty(user.getOdbPoliciesAdmin())){
					reportQueryElement.getPolicyNames().addAll(user.getOdbPoliciesAdmin());
				}
				if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
					reportQueryElement.getPolicyNames().addAll(user.getSyncPoliciesAdmin());
				}
				
			}
			}
		}

		@Deprecated
		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/deviceHistory", method = RequestMethod.GET)
		public ModelAndView getUserInfoDeviceHistory(
				@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfo DeviceHistory ...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return null;
				}
				
				cloudName = cl.getCloud().getCloudName();
				int cloudId = cl.getCloud().getCloudId();
				
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				String azrToken = request.getHeader("azuretToken");

				if (!getAuthToken(cloudName, cloudId, token, response, userName,
						azrToken)) {
					return null;
				}
				String deviceName = request.getHeader(DEVICE_NAME);
				int skipValue = request.getIntHeader(SKIP_VALUE);
				logger.debug("calling load UserInfo DeviceHistory device name ..."
						+ deviceName);
				List<UserDeviceHistoryElement> userDeviceHistoryElements = reportService
						.getDeviceHistoryElement(cloudId, cloudName, deviceName, skipValue);
				if (CollectionUtils.isEmpty(userDeviceHistoryElements)) {
					userDeviceHistoryElements = new ArrayList<>();
				}
				modelAndView.addObject(userDeviceHistoryElements);
				response.setStatus(200);
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			}
			logger.debug("end of load UserInfo DeviceHistory  ...");
			return modelAndView;
		}

		@Deprecated
		@RequestMapping(value = "cloud/{cloudName}/report/userinfoHistory", method = RequestMethod.GET)
		public ModelAndView getUserInfoHistory(
				@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfo userinfoHistory ...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return null;
				}
				cloudName = cl.getCloud().getCloudName();
				int cloudId = cl.getCloud().getCloudId();
				
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				String azrToken = request.getHeader("azuretToken");
				if (!getAuthToken(cloudName, cloudId, token, response, userName,
						azrToken)) {
					return null;
				}
				userName = request.getHeader("userName");
				int skipValue = request.getIntHeader(SKIP_VALUE);
				List<UserDeviceHistoryElement> userDeviceHistoryElements = reportService
						.getUserHistoryElement(cloudId,cloudName, userName, skipValue);
				if (CollectionUtils.isEmpty(userDeviceHistoryElements)) {
					userDeviceHistoryElements = new ArrayList<>();
				}
				modelAndView.addObject(userDeviceHistoryElements);
				response.setStatus(200);
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			}
			logger.debug("end of load UserInfo DeviceHistory  ...");
			return modelAndView;
		}

		// * User Restore History

		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/restoreHistory", method = RequestMethod.POST)
		public ModelAndView getUserInfoRestoreHistory(
				@PathVariable("cloudName") String pathCloudName, @RequestBody ReportQueryElement reportQueryElement,
				HttpServletRequest request, HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfo restoreHistory...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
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

				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return null;
				}
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				List<RestoreHistoryElement> restoreHistoryElements = reportService
						.getRestoreHistoryElement(cloud,reportQueryElement);
				if (CollectionUtils.isEmpty(restoreHistoryElements)) {
					restoreHistoryElements = new ArrayList<>();
				}
				modelAndView.addObject(restoreHistoryElements);
				response.setStatus(200);
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			}
			logger.debug("end of load UserInfo restoreHistory ...");
			return modelAndView;
		}
		
		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/restoreHistory/Excel/", method = RequestMethod.POST)
		public void createUserInfoRestoreHistory(
				@PathVariable("cloudName") String pathCloudName, @RequestBody ReportQueryElement reportQueryElement,
				HttpServletRequest request, HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfo restoreHistory...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return;
				}
				Cloud cloud = cl.getCloud();
				cloudName = cloud.getCloudName();
				int cloudId = cloud.getCloudId();
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}
				String productType = request.getHeader("productType");
				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return;
				}
				reportQueryElement.setProductType(productType);
				logger.debug(user.isReadOnlyAdmin()+"......."+user.getUserName());
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				boolean createRestoreHistoryElement = reportService
						.createRestoreHistoryElement(cloud, reportQueryElement,response);
				if (createRestoreHistoryElement) {
					response.setStatus(200);
				} else {
					response.setStatus(403);
				}
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			}
			logger.debug("end of load UserInfo restoreHistory ...");
		}
		
		@Deprecated
		@RequestMapping(value = "cloud/{cloudName}/report/longBkp/notifications", method = RequestMethod.GET)
		public ModelAndView getLongBackupNotificationHistory(
				@PathVariable("cloudName") String pathCloudName,  HttpServletRequest request,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			logger.debug(CALLING_LOAD_FAILED_JOB_NOTIFICATION_HISTORY);
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return null;
				}
				cloudName = cl.getCloud().getCloudName();
				String startDate = request.getHeader(START_DATE);
				String endDate = request.getHeader(END_DATE);
				String userName = request.getHeader(USER_NAME);
				String deviceName = request.getHeader(DEVICE_NAME);
				int skipValue = request.getIntHeader(SKIP_VALUE);
				int cloudId =cl.getCloud().getCloudId();
				String token = request.getHeader("token");
				String azrToken = request.getHeader("azuretToken");
				if (!getAuthToken(cloudName, cloudId, token, response, userName, azrToken)) {
					return null;
				}
				NotificationElementList notificationHistoryElement = reportService
						.getLongBkpNotificationHistoryElement(cloudId, cloudName, startDate, endDate, userName,
								deviceName, skipValue);
				if (notificationHistoryElement == null) {
					notificationHistoryElement = new NotificationElementList();
				}
				modelAndView.addObject(notificationHistoryElement);
				response.setStatus(200);
			} catch (BaseException e) {
				response.setStatus(500);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			}
			logger.debug(END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY);
			return modelAndView;
		}

		
		

		
}
