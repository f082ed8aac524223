/*
 * Spring MVC controller serving the report endpoints of one cloud: backup, restore and device
 * histories, failure and running-job lists, overview and summary figures, Excel and PDF exports,
 * audit exports, restore progress and report schedules. Nearly every handler follows the same
 * order. It validates the license for the path cloud name, takes the stored cloud name and id from
 * the license, reads the token and userName headers, and authorizes. It then narrows the query for
 * read-only admins with checkIsReadOnlyAdminAndSetPolicies and calls a service. Finally it sets
 * the HTTP status and returns a jsonview ModelAndView, a toJSON envelope with paging metadata, or
 * nothing when the service writes a file into the response. Paged endpoints fetch the whole result
 * and cut one page with getPage, using the per-cloud record count from CloudConfigRegistry. The
 * controller keeps no request state; its fields are injected services, and static helpers format
 * sizes, percentages and cron text.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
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
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryResponse;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupBatchReportResponse;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewResponse;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsResponse;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationElementResponse;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.ResponseElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.paracloud.element.RestoreProgressEventsElement;
import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.SyncOverviewListElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.paracloud.element.response.AuditHistoryResponse;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * This class defines complete details for group policy as rest endpoints
 *
 */
@Controller
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GroupPolicyReportController extends BaseController {

	// Shared Log4j logger. Most handlers log entry and exit at debug level and log each failure
	// twice: at trace with the exception's toString and at error with only its message, so the
	// stack trace appears only where printStackTrace or a logger call with the exception object is
	// used.
	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);

	// Resolves the path cloud name against the installed license and also supplies cloud property
	// elements, the cloud entity by id and license file details. Most handlers call
	// validateLicense first and stop when the inherited checkLicense rejects the result.
	@Autowired
	private LicenseService licenseService;

	// Used by the deprecated alert history endpoint to list alerts for a cloud filtered by user,
	// device and a start and end date taken from headers.
	@Autowired
	private AlertHistoryService alertHistoryService;
	
	

	// Main data source for this controller. Most list, overview, summary, Excel, PDF and scheduler
	// operations are delegated to it; its Excel and PDF methods are given the HttpServletResponse
	// and return a boolean that the handlers turn into a status code.
	@Autowired
	private ReportService reportService;

	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;

	// Supplies statistics, single backup batches, the attempts of one batch and the service-paged
	// backup activity lists for devices and for capacity products.
	@Autowired
	BackupService backupService;

	// Gives per-policy statistics for the product overview and resolves policy names to
	// BackupPolicy entities when generateReport narrows a read-only admin's policies by product
	// type.
	@Autowired
	private BackupPolicyService backupPolicyService;
	
	// Records report views, exports and schedule deletions as audit entries, each with an action
	// type value taken from PCActionTypes, the acting user name and the text Portal as the source.
	@Autowired
	private AuditHistoryService auditHistoryService;
	
	
	// Lists users without a device (for the incomplete activity reports), blocked users, admins
	// and read-only admins (for the product overview).
	@Autowired
	private UserManagementService userManagementService;
	
	// Lists the cloud's blocked devices for the product overview.
	@Autowired
	private DeviceManagementService deviceManagementService;
	
	// Gives the user-to-policy mappings that go into the product overview.
	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;	
	
	// Maps the report name carried in the query to the ReportGenerator that generateReport runs.
	@Autowired
	ReportGenerationFactory reportGenerationFactory;	
	
	// Supplies the gateway client id, secret, scope, tenant id and base URL used to obtain a token
	// and reach the external scheduler on multi-tenant clouds.
	@Autowired
	private EventHubManagementService eventHubManagementService;
	
	// Calls the external scheduler's update and delete endpoints with the bearer token and gateway
	// URL built in the scheduler handlers; the returned text is only logged.
	@Autowired
	ExternalApiService externalApiService;
	
	// Looks up a stored schedule by scheduler name and display name, so a schedule saved without
	// an id can still be sent to the external scheduler with its stored id.
	@Resource
	private ReportSchedulerDao reportSchedulerDao;
	// Per-cloud configuration keyed by cloud id: the number of records per page used by getPage,
	// the multi-tenancy flag, the storage-size hiding flag and whether generateReport must
	// validate tokens.
	@Autowired
	CloudConfigRegistry registry;

	// Header names used by the older endpoints. Many other handlers read the same headers through
	// string literals, so changing one of these constants does not change the header name
	// everywhere.
	private static final String USER_NAME = "userName";
	private static final String DEVICE_NAME = "deviceName";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	// Log prefixes. Several handlers reuse the BackupPolicy message even when they load restore,
	// notification or overview data, so the log text alone does not identify which endpoint
	// failed.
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
	// Names searched for in the cloud's customisable details by isODBBackupEnabled and
	// isExchangeBackupEnabled; the match is exact and case-sensitive, and only the presence of an
	// entry with that name counts.
	private static final String ODB_BACKUP_ENABLED = "OneDrive Backup Enabled";
	private static final String EXCHANGE_BACKUP_ENABLED = "Exchange Backup Enabled";

	// Pattern both dates must follow in getNumberOfDays; text that cannot be parsed with it throws
	// ParseException, which callers leave to their general exception handling.
	private static final String MM_DD_YYYY = "MM/dd/yyyy";



		// * User Backup History

		@RequestMapping(value = "cloud/{cloudName}/report/userinfo/backupHistory", method = RequestMethod.POST)
		public ModelAndView getUserInfoBackupHistory(
				@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				@RequestBody ReportQueryElement reportQueryElement,
				HttpServletResponse response) {
			// Returns the backup history rows matching the posted query as a jsonview list. A
			// failed license gives 400 and a null view; failed authorization returns null without
			// a status being set here; a BaseException gives 500 and the still-empty view is
			// returned.
			String cloudName = pathCloudName;
			logger.debug("calling load UserInfoBackupHistory ...");
			ModelAndView modelAndView = new ModelAndView();
			modelAndView.setViewName("jsonview");
			try {
				// validateLicense resolves the path name and checkLicense decides whether the
				// result may be used. Both come before any header is read, so an unlicensed
				// request never reaches authorization or the service.
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(400);
					return null;
				}
				Cloud cloud = cl.getCloud();
				int cloudId = cloud.getCloudId();
				// The path value is replaced by the name stored with the licensed cloud, so
				// performAuthorization and the services receive the stored name rather than the
				// raw path text.
				cloudName = cloud.getCloudName();
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				
				// The userName header is decoded with decodeBase64UTFString only when it is
				// present and non-empty; a missing header stays null and is passed to
				// authorization as null.
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}
				// A fresh User is handed to performAuthorization. The read-only flag and the
				// policy lists read later by checkIsReadOnlyAdminAndSetPolicies are taken from
				// this same object, so the narrowing step must come after this call.
				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return null;
				}

				
				// For a read-only admin who sent neither policy names nor a user name, the query
				// is filled with the policies that admin administers before the service sees it;
				// other callers' queries pass through unchanged.
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				List<BackupHistoryElement> backupHistoryElements = reportService
						.getBackupHistoryElement(cloud, reportQueryElement);
				// A null or empty result is swapped for an empty list so the JSON view always
				// holds a list and never a missing model entry.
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
			// Excel form of the backup history. It performs the same license, decoding,
			// authorization and narrowing steps, then hands the response to the service to produce
			// the file. True from the service gives 200, false gives 403, and a BaseException
			// gives 500.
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
				// The productType header is copied into the query before the service call; the
				// JSON endpoint above does not copy it. A missing header stores null in the query.
				String productType = request.getHeader("productType");
				User user=new User();
				if (!performAuthorization(cloudId, cloudName, token, user, response,
						userName)) {
					return;
				}

				reportQueryElement.setProductType(productType);
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				// The service receives the response together with the query; the returned boolean
				// only chooses the status written afterwards.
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
			// Only read-only admins are narrowed; for any other user the query is left exactly as
			// the client sent it.
			if(user.isReadOnlyAdmin()) {
				logger.debug("....."+ String.valueOf(user.getBackupPoliciesAdmin()));
				// Narrowing applies only when the query carries no policy names and no user name;
				// a query with either filter is kept as sent.
				if(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())
						&& StringUtils.isEmpty(reportQueryElement.getUserName())) {

				// Backup policies are added only when the admin has backup enabled and a non-empty
				// backup policy list. The names go into the list returned by the query's
				// getPolicyNames, so that list must be an existing, modifiable list.
				if (user.isBackupEnabled() && !CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
					reportQueryElement.getPolicyNames().addAll(user.getBackupPoliciesAdmin());
				}
				// One ODB policy list serves three flags: if any of isOnedriveBkpEnabled,
				// isExchangeBkpEnabled or isSharePointBkpEnabled is true and the list is
				// non-empty, all of its names are added.
				if(( user.isOnedriveBkpEnabled() || user.isExchangeBkpEnabled() || user.isSharePointBkpEnabled())
						  && !CollectionUtils.isEmpty(user.getOdbPoliciesAdmin())){
					reportQueryElement.getPolicyNames().addAll(user.getOdbPoliciesAdmin());
				}
				// Sync policies are added with no flag check. Lists are appended in the order
				// backup, ODB, sync with no removal of repeats, so backup [A, B], ODB [C] and sync
				// [B] give [A, B, C, B]. A second call on the same query adds nothing once a name
				// was added, because the list is then non-empty.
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
			// Deprecated GET form of the device history. Unlike the POST endpoints it authorizes
			// through the inherited getAuthToken with the token, the undecoded userName header and
			// the azuretToken header, and reads its filters from headers instead of a body.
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
				// Device name and skip value come from headers. getIntHeader returns -1 when the
				// header is absent and throws NumberFormatException for non-numeric text, which is
				// not caught by the BaseException handler below.
				String deviceName = request.getHeader(DEVICE_NAME);
				int skipValue = request.getIntHeader(SKIP_VALUE);
				logger.debug("calling load UserInfo DeviceHistory device name ..."
						+ deviceName);
				// The service receives the skip value as sent; this handler does no paging itself.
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
			// Deprecated GET returning the history of the user named in the userName header; that
			// header is both the identity checked by getAuthToken and the filter passed to the
			// service, and it is never decoded here.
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
				// Reading the header again yields the same raw value that was passed to
				// getAuthToken above.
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
			// Returns the restore history rows for the posted query in the same license, decoding,
			// authorization and read-only narrowing order as the backup history endpoint; a
			// BaseException gives 500 and the empty view is still returned.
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
				// Narrowing edits the request body object itself, so the policies added for a
				// read-only admin are part of the query the service receives.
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
			// Excel export of the restore history. The service produces the file with the response
			// it is given; its boolean gives 200 or 403, and a BaseException gives 500.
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
				// The productType header is copied into the query before narrowing; a missing
				// header stores null.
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
			// Deprecated list of long-running backup notifications. The date range, user name,
			// device name and skip value all come from headers, and the raw userName header serves
			// both as the identity for getAuthToken and as the filter.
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
				// getIntHeader yields -1 for a missing skipValue header, and that -1 is passed to
				// the service unchanged.
				int skipValue = request.getIntHeader(SKIP_VALUE);
				int cloudId =cl.getCloud().getCloudId();
				String token = request.getHeader("token");
				String azrToken = request.getHeader("azuretToken");
				if (!getAuthToken(cloudName, cloudId, token, response, userName, azrToken)) {
					return null;
				}
				// A null result becomes an empty NotificationElementList, so the view always holds
				// an object with the expected shape.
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


	/**
	 * Gets the current bkp notification history.
	 *
	 * @param pathCloudName the path cloud name
	 * @param request the request
	 * @param response the response
	 * @return the current bkp notification history
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/currentBkp/notifications", method = RequestMethod.GET)
	public ModelAndView getCurrentBkpNotificationHistory(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Deprecated header-driven list of currently running backup notifications. The same header
		// values serve as filters, and authorization goes through getAuthToken with the undecoded
		// user name.
		String cloudName = pathCloudName;
		logger.debug("calling load currentBkp notifications ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();

			String startDate = request.getHeader("startDate");
			String endDate = request.getHeader("endDate");
			String userName = request.getHeader("userName");
			String deviceName = request.getHeader("deviceName");
			int skipValue = request.getIntHeader("skipValue");
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}

			userName = request.getHeader("userName");
			// The service is called with the cloud id and name rather than the cloud entity,
			// unlike the newer currentBackup endpoint further down.
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentBkpNotificationHistoryElement(cloudId, cloudName, startDate, endDate, userName, deviceName, skipValue);
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e.getMessage());
			logger.error("Error failed to load BackupPolicy ..." + e);
		}
		logger.debug("end of load currentBkp notifications ... ");
		return modelAndView;
	}

	/**
	 * Gets the failed job notification history.
	 *
	 * @param pathCloudName the path cloud name
	 * @param reportQueryElement the report query element
	 * @param request the request
	 * @param response the response
	 * @return the failed job notification history
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/failedJob/notifications", method = RequestMethod.POST)
	public ModelAndView getFailedJobNotificationHistory(@PathVariable("cloudName") String pathCloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request, HttpServletResponse response) {
		// Failed job notifications for the posted query. Unlike the deprecated GET variants it
		// decodes userName, authorizes through performAuthorization so that user is filled, and
		// narrows the query for read-only admins before calling the service with the licensed
		// cloud.
		String cloudName = pathCloudName;
		logger.debug("calling load FailedJobNotificationHistory ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			User user = new User();
			if (!(performAuthorization(cloudId, cloudName, token, user, response, userName))) {
				return null;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			
			NotificationElementList notificationHistoryElement = reportService.getFailedNotificationHistoryElement(cl.getCloud(),
					reportQueryElement);
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		}
		logger.debug("end of loading FailedJobNotificationHistory ...");
		return modelAndView;
	}

	/**
	 * Creates the failed job notification history.
	 *
	 * @param pathCloudName the path cloud name
	 * @param reportQueryElement the report query element
	 * @param request the request
	 * @param response the response
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/failedJob/notifications/Excel/", method = RequestMethod.POST)
	public void createFailedJobNotificationHistory(@PathVariable("cloudName") String pathCloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request, HttpServletResponse response) {
		// Excel export of the failed job notifications. The service produces the file with the
		// response; true gives 200, false gives 403 and a BaseException 500.
		String cloudName = pathCloudName;
		logger.debug("calling load FailedJobNotificationHistory ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token =request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			User user = new User();
			if (!(performAuthorization(cloudId, cloudName, token, user, response, userName))) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			
			boolean createFailedNotificationHistoryElement = reportService.createFailedNotificationHistoryElement(cl.getCloud(), reportQueryElement, response);
			if(createFailedNotificationHistoryElement){
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		}
		logger.debug("end of loading FailedJobNotificationHistory ...");
	}
	
	/**
	 * Gets the cloud overview.
	 *
	 * @param pathCloudName the path cloud name
	 * @param request the request
	 * @param response the response
	 * @return the cloud overview
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview", method = RequestMethod.GET)
	public ModelAndView getCloudOverview(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Returns one of two overview objects. In an MSP environment, a caller who is not a full
		// admin gets an MSPCloudOverviewElement built for that user and the deviceType header.
		// Everyone else gets a CloudOverviewElement with license validity, the formatted allowed
		// user count and storage percentages. Failures inside the inner try are logged and the
		// default element is still returned with 200.
		String cloudName = pathCloudName;
		boolean isMSPEnv =false;
		logger.debug("calling load getCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			User user = new User();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String type = request.getHeader("deviceType");
			String productType = request.getHeader("productType");
			int cloudId = cl.getCloud().getCloudId();

			if (!(performAuthorization(cloudId, cloudName, token, user,response,userName))) {
				return null;
			}
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			MSPCloudOverviewElement mspCloudOverviewElement = new MSPCloudOverviewElement();
            try {
            	// isMSPEnv is still false if this call throws, so a failure here falls through to
            	// returning the plain, empty CloudOverviewElement.
            	isMSPEnv = reportService.isMSPEnvEnabled(cloudName);
            	logger.debug("process=check if it is MSP environment, Is MSP={}, is logged in user admin={}", isMSPEnv, user.isAdmin());

			           // The same environment and admin test is applied again after the try to
			           // decide which object is put in the view.
			           if(isMSPEnv && !user.isAdmin()) {
							if(isMSPEnv && !user.isAdmin()) {
								mspCloudOverviewElement = reportService.getMspCloudOverviewElement(cl.getCloud(), cloudName, user, type);
							}
				} else {
					// The cloud is loaded again by id for the size percentage, limit flag and used
					// percentage, while validity and the allowed user count come from the licensed
					// cloud object.
					Cloud cloudObj = licenseService.getCloudByCloudId(cloudId);
					cloudOverviewElement = reportService.getCloudOverviewElement(cl.getCloud(), cloudName, productType);
					cloudOverviewElement.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
					String formatedTotalUsers = "";
					// NumberFormat.getInstance follows the default locale with grouping on, so
					// 12000 allowed users becomes 12,000 in an English locale and may use a
					// different separator in other locales.
					NumberFormat myFormat = NumberFormat.getInstance();
					myFormat.setGroupingUsed(true);
					formatedTotalUsers=myFormat.format(cl.getCloud().getNoOfBackupUsersAllowed());
					logger.debug(".....formatedTotalUsers...."+formatedTotalUsers);
					cloudOverviewElement.setNoOfBackupUsersAllowed(formatedTotalUsers);
					cloudOverviewElement.setCloudSizeAllowedPercentage(cloudObj.getCloudSizeAllowedPercentage());
					cloudOverviewElement.setCloudSizeLimitReached(cloudObj.isCloudSizeLimitReached());
					cloudOverviewElement.setUsedPercentage(cloudObj.getUsedPercentage());
				}
            } catch (Exception e) {
				// Any exception from the overview services or the enrichment steps is logged here,
				// and the handler still answers 200 with whatever element it holds at that point.
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..." + e);
				e.printStackTrace();
			}
           
            if(isMSPEnv && !user.isAdmin()) {
				if(isMSPEnv && !user.isAdmin()) {
					logger.debug("mspCloudOverviewElement={}", mspCloudOverviewElement);
					modelAndView.addObject(mspCloudOverviewElement);
					response.setStatus(HttpServletResponse.SC_OK);
				}
            }else {
				modelAndView.addObject(cloudOverviewElement);
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
		}
		logger.debug("end of loading getCloudOverview ...");
		return modelAndView;
	}
	
	/**
	 * Gets the cloud overview for size.
	 *
	 * @param pathCloudName the path cloud name
	 * @param request the request
	 * @param response the response
	 * @return the cloud overview for size
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/size/overview", method = RequestMethod.GET)
	public ModelAndView getCloudOverviewForSize(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Deprecated size-only overview authorized through getAuthToken. A failing service call is
		// logged and leaves an empty CloudOverviewElement, and the status is still 200.
		String cloudName = pathCloudName;
		logger.debug("calling load getCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				cloudOverviewElement = reportService.getCloudOverviewElementForSize(cloudId, cloudName);
			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
		}
		logger.debug("end of loading getCloudOverview ...");
		return modelAndView;
	}

	/**
	 * Gets the storage used. This method returns the information related to
	 * storage used
	 * 
	 * @param pathCloudName
	 *            the path cloud name
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the storage used
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/storageused", method = RequestMethod.GET)
	public ModelAndView getStorageUsed(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Deprecated storage listing filtered by the userName and deviceName headers and the
		// skipValue header; each returned element gets the cloud's allowed size written as its
		// total.
		String cloudName = pathCloudName;
		logger.debug("calling load getCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}

			String deviceName = request.getHeader("deviceName");
			int skipValue = request.getIntHeader("skipValue");
			List<StorageInfoElement> elements = reportService.getStorageInfoElements(cloudId, cloudName, userName,
					deviceName, skipValue);
			if (CollectionUtils.isEmpty(elements)) {
				elements = new ArrayList<>();
			} else {
				for (StorageInfoElement storageInfoElement : elements) {
					// The allowed size is divided by 1024 with long integer division and labelled
					// GB, so 5120 gives 5 GB and 1500 gives 1 GB; the remainder is dropped.
					storageInfoElement.setTotalStorage((cl.getCloud().getCloudSizeAllowed() / 1024L) + " GB");
				}
			}
			modelAndView.addObject(elements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
		}
		logger.debug("end of loading getCloudOverview ...");
		return modelAndView;
	}

	/**
	 * Format file size.
	 *
	 * @param size the size
	 * @return the string
	 */
	public static String formatFileSize(long size) {
		// Turns a size into a two-decimal string labelled MB, GB or TB. One division by 1024 is
		// labelled MB, so the input is read as kilobytes. The largest unit whose value is strictly
		// above 1 wins: 3145728 gives 3.00 GB, while exactly 1048576 gives g equal to 1.0, which
		// is not above 1, hence 1024.00 MB.
		double m = size / 1024.0;
		double g = size / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0;
		// A new DecimalFormat per call; the pattern 0.00 always prints two decimals, rounding
		// half-even, and uses the default locale's decimal separator.
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (t > 1) {
			hrSize = dec.format(t).concat(" TB");
		} else if (g > 1) {
			hrSize = dec.format(g).concat(" GB");
		} else {
			hrSize = dec.format(m).concat(" MB");
		}
		return hrSize;
	}

	/**
	 * Avg storage per user.
	 *
	 * @param size       the size
	 * @param noOfUsers the no of users
	 * @return the string
	 */
	public static String avgStoragePerUser(long size, Long noOfUsers) {
		// Picks the unit from the total size, not from the average, then divides that unit's value
		// by the user count. A total of 2097152 over 4 users gives g equal to 2, so 0.50 GB rather
		// than 512 MB. noOfUsers is unboxed, so null throws NullPointerException; zero gives an
		// infinite double, which DecimalFormat prints with its infinity symbol.
		double m = size / 1024.0;
		double g = size / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (t > 1) {
			double avgSize = t / noOfUsers;
			hrSize = dec.format(avgSize).concat(" TB");
		} else if (g > 1) {
			double avgSize = g / noOfUsers;
			hrSize = dec.format(avgSize).concat(" GB");
		} else {
			double avgSize = m / noOfUsers;
			hrSize = dec.format(avgSize).concat(" MB");
		}
		return hrSize;
	}

	/**
	 * Gets the notification history element. This method returns information
	 * required for displaying data for the last week
	 * 
	 * @param pathCloudName
	 *            the path cloud name
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the notification history element
	 */	
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/backup/week/", method = RequestMethod.GET)
	public ModelAndView getNotificationHistoryElement(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Deprecated endpoint returning the failed notification history for the whole cloud
		// through the service overload taking id and name; no user, device or date filter is
		// applied here.
		String cloudName = pathCloudName;
		logger.debug("calling load NotificationHistoryElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}

			List<NotificationHistoryElement> notificationHistoryElements = reportService
					.getFailedNotificationHistoryElement(cloudId, cloudName);
			if (CollectionUtils.isEmpty(notificationHistoryElements)) {
				notificationHistoryElements = new ArrayList<NotificationHistoryElement>();
			}
			modelAndView.addObject(notificationHistoryElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}

	/**
	 * Gets the user info restore history element.
	 *
	 * @param pathCloudName the path cloud name
	 * @param request the request
	 * @param response the response
	 * @return the user info restore history element
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/restore/info", method = RequestMethod.GET)
	public ModelAndView getUserInfoRestoreHistoryElement(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Deprecated GET that builds a ReportQueryElement from the userName, deviceName, startDate
		// and endDate headers with skip value 0 and runs the same restore history call as the POST
		// endpoint, but without any read-only narrowing.
		String cloudName = pathCloudName;
		logger.debug("calling load getUserInfoRestoreHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}
			ReportQueryElement reportQueryElement = new ReportQueryElement();

			reportQueryElement.setUserName(request.getHeader("userName"));
			reportQueryElement.setDeviceName(request.getHeader("deviceName"));
			reportQueryElement.setStartDate(request.getHeader("startDate"));
			reportQueryElement.setEndDate(request.getHeader("endDate"));
			reportQueryElement.setSkipValue(0);
			List<RestoreHistoryElement> restoreHistoryElements = reportService
					.getRestoreHistoryElement(cl.getCloud(), reportQueryElement);
			if (CollectionUtils.isEmpty(restoreHistoryElements)) {
				restoreHistoryElements = new ArrayList<RestoreHistoryElement>();
			}
			modelAndView.addObject(restoreHistoryElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;
	}

	/*
	 * REST endpoints that serve backup, alert, statistics and migration reports.
	 */

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/lastBackup", method = RequestMethod.GET)
	public ModelAndView getLastBackupHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		// Deprecated last-backup report for the user and device named in headers. It catches every
		// Exception rather than only BaseException, so any failure gives 500 with the empty view.
		String cloudName = pathCloudName;
		logger.debug("calling load getLastBackupHistory ...");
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
			logger.debug(deviceName + "calling load getLastBackupHistory username ..." + userName);
			List<BackupHistoryElement> backupHistoryElements = reportService.getLastBackupReport(cloudId, cloudName,
					userName, deviceName);
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<BackupHistoryElement>();
			}
			modelAndView.addObject(backupHistoryElements);
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load getLastBackupHistory ..." + e);
			logger.error("Error failed to load getLastBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getLastBackupHistory ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/noBackup", method = RequestMethod.POST)
	public ModelAndView getNoBackupHistory(@PathVariable("cloudName") final String pathCloudName,
			@RequestBody final ReportQueryElement reportQueryElement, final HttpServletRequest request,
			final HttpServletResponse response) {
		// Lists entries without a backup for the posted query. The system-based header selects the
		// mode passed to the service: empty or missing means true, and other text goes through
		// Boolean.parseBoolean, so only true in any letter case is true and values such as yes or
		// 1 count as false.
		String cloudName = pathCloudName;
		String productType = null;
		productType = request.getHeader("productType");
		String systemBased = "true";
		logger.debug("calling load getNoBackupHistory ...");
		// Status 200 is set before any check and is later replaced: 400 on license failure, 204
		// for an empty result and 500 on any exception.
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
				userName = decodeBase64UTFString(userName);
			}
			systemBased = request.getHeader("system-based");
			if (StringUtils.isEmpty(systemBased)) {
				systemBased = "true";
			}
			// The parsed flag is handed to getNoBackup as its last argument; the handler itself
			// does not interpret it.
			boolean systemNotProtected = Boolean.parseBoolean(systemBased);
			User user = new User();
			// perform authorization
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return null;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			List<BackupHistoryElement> backupHistoryElements = reportService.getNoBackup(cl.getCloud(), cloudName,
					reportQueryElement, productType, systemNotProtected);

			// An empty result sets 204 while an empty list is still added to the view; a non-empty
			// result sets 200.
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<BackupHistoryElement>();
				logger.debug("... no records ... ");
				response.setStatus(204);
			} else
				response.setStatus(200);
			modelAndView.addObject(backupHistoryElements);

		} catch (Exception e) {
			// Every exception is caught, so a failure of any type in authorization, narrowing or
			// the service ends in 500.
			logger.debug("... exception inside no backup...." + e.getMessage());
			response.setStatus(500);
			logger.trace("" + e);
			logger.error("Error failed to load getNoBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getNoBackupHistory ..." + response.getStatus());
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/noBackup/excel/", method = RequestMethod.POST)
	public void createExcelNoBackup(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response,
			@RequestBody ReportQueryElement reportQueryElement) {
		// Excel form of the no-backup report with the same system-based default. The service's
		// true gives 200 and false gives 204, unlike the 403 used by most other exports in this
		// controller.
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

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/adReports", method = RequestMethod.GET)
	@ResponseBody
	public Object getAdReportsHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, @RequestParam("pageNumber") final Integer pageNumberInteger,
			final HttpServletResponse response) {
		// Deprecated paged list of migrated users wrapped by toJSON with paging metadata.
		// pageNumber is a required request parameter, 1-based here, and is turned into the 0-based
		// page the service receives.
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
			int pageNumber = pageNumberInteger.intValue();
			int pagNum = 0;
			// Pages 1 and 0 both become service page 0 and a negative number also stays at 0,
			// while the metadata keeps the original number; page 3 asks the service for page 2.
			if (pageNumber > 0)
				pagNum = pageNumber - 1;
			List<UserMigratedElement> userMigratedElements = reportService.getAllMigratedUsers(cloudId, pagNum);
			if (CollectionUtils.isEmpty(userMigratedElements)) {
				userMigratedElements = new ArrayList<UserMigratedElement>();
			}
			modelAndView.addObject(userMigratedElements);
			response.setStatus(200);
			// The total comes from a separate count query, so the metadata can report more records
			// than this page holds.
			long totalRecordsCount=reportService.countAllMigratedUsers(cloudId);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(pagNum + "end of loading adReports ..." + pageNumber + "/" + totalRecordsCount);
	        // The page size in the metadata is the cloud's display record count from the registry.
	        return toJSON(HttpServletResponse.SC_OK,	        		
	        		getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet),
	        		userMigratedElements);
		} catch (Exception e) {
			// Any exception produces a toJSON(500) body together with status 500.
			response.setStatus(500);
			logger.trace("Error failed to load userMigratedElements ..." + e);
			logger.error("Error failed to load userMigratedElements ..." + e.getMessage());
			return toJSON(500);
		}
	}
	
	@RequestMapping(value = "cloud/{cloudName}/report/adReports/excel", method = RequestMethod.GET)
	@ResponseBody
	public void getAdReportsHistoryExcel(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request,  final HttpServletResponse response) {
		// Excel export of the user migration status for the whole cloud. It decodes the user name,
		// authorizes, and lets the service produce the file; true gives 200, false 204 and any
		// exception 500.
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

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/alertHistory", method = RequestMethod.GET)
	public ModelAndView getAlertHistory(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		// Deprecated alert history read through AlertHistoryService with the user, device, start
		// date and end date taken from headers and passed as text.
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

	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/load/statistics/", method = RequestMethod.GET)
	public ModelAndView loadStatistics(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		// Deprecated statistics list. The license and token checks sit outside the try block, so
		// exceptions they throw are not turned into 500 here; only the statistics call is guarded.
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		// On license failure it logs and returns null without setting a status itself.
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
		// The list starts empty, so a failing statistics call still returns an empty list, with
		// status 500 and the errorMessage response header.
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
		// Deprecated per-user backup overview; the userName header serves as both the identity for
		// getAuthToken and the filter, and the skipValue header is passed to the service.
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		String userName = request.getHeader("userName");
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

	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/all/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForAll(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		// Deprecated cloud-wide backup overview. It also sets the overViewJobTime response header:
		// the first element's overview job time, or the current time in milliseconds when the list
		// is empty.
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
			// Only the first element is read, so the header reflects that element alone; a null
			// first element leaves the header unset.
			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null) {
					response.setHeader("overViewJobTime", element.getOverviewJobTime());
				}
			} else {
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


	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/excel/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Deprecated variant calling the same overview service with the last flag set to true.
		// Here getAuthToken receives the path cloud name, because the licensed name is only taken
		// after authorization.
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
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName,
				azureToken))
			return null;
		int skipValue = request.getIntHeader("skipValue");
		logger.debug("Inside backup OverViewReport For All excel  api ...");

		cloudName = cl.getCloud().getCloudName();
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {
			backupOverviewElementList = reportService
					.getAllBackupOverviewElements(cl.getCloud(), skipValue, true);

			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null)
					response.setHeader("overViewJobTime",
							element.getOverviewJobTime());
			} else {
				response.setHeader("overViewJobTime",
						String.valueOf(System.currentTimeMillis()));
			}
			modelAndView.addObject(backupOverviewElementList);
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		return modelAndView;
	}

	// Writes the workbook to a fixed file path; try-with-resources closes the FileOutputStream.
	// Any failure, such as a missing directory, is logged and swallowed, so callers get no signal
	// of it.
	void writeExcel(int cloudId, HSSFWorkbook workbook) {
		try (FileOutputStream fos = new FileOutputStream(new File(
				"/zallavia//bkpOverview/ExcelSheet.xls"))) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(BorderStyle.THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);

		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
		}
	}

	// Fills a new sheet named FIRST SHEET: each inner list becomes one row and each string one
	// cell, in order. Row 0 gets a solid fill and a 10-point FONT_ARIAL font as the header.
	// Exceptions inside the loop are logged and the partly filled sheet stays; createSheet itself
	// is outside the try, so its errors, such as a repeated sheet name, reach the caller.
	void createExcelFile(List<List> rows, HSSFWorkbook workbook)
			throws Exception {
		// creating Excel sheet part
		HSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;
		try {
			for (int j = 0; j < rows.size(); j++) {
				HSSFRow row = firstSheet.createRow(rownum);
				List<String> cells = rows.get(j);
				for (int k = 0; k < cells.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(cells.get(k));
					// header row gets its own style
					if (rownum == 0) {
						// A new cell style and font are created for each header cell; body rows
						// keep the workbook's default style.
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle
								.setFillForegroundColor((short) 51);
						cellStyle
								.setFillPattern(FillPatternType.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName(HSSFFont.FONT_ARIAL);
						font.setFontHeightInPoints((short) 10);
						font.setBold(false);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);

					}

				}
				rownum++;

			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
		}
	}

	@RequestMapping(value = "cloud/{cloudName}/overview/createExcel/", method = RequestMethod.POST)
	public void createExcel(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		// Backup overview Excel for the posted query. The license check runs before the try and
		// only logs on failure. The productType header is read twice with the same result and
		// passed to the service; true gives 200, false 403 and any exception 500.
		String productType = request.getHeader("productType");
		logger.debug("calling createExcel ... " + productType);
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}

		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			productType = request.getHeader("productType");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			boolean isReportCreated = reportService.createExcelForBackupOverview(cl.getCloud(),
					reportQueryElement,productType);
			if (isReportCreated) {
				response.setStatus(HttpStatus.OK.value());
			} else {
				response.setStatus(HttpStatus.FORBIDDEN.value());
			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
		logger.debug("end of calling createExcel ... " + productType);
	}

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/syncoverview/createExcel/", method = RequestMethod.GET)
	public void syncOverviewcreateExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Deprecated export that asks the service to build the sync overview Excel for the cloud
		// id. Its result is not inspected, so the status is 200 unless the call throws.
		logger.debug("calling syncOverviewcreateExcel ... ");

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName,
				azureToken))
			return;
		try {
			reportService.createExcelForSyncOverview(cl.getCloud().getCloudId());
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
	}

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview/serverbackup", method = RequestMethod.GET)
	public ModelAndView getCloudOverviewForServerBackup(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Deprecated overview for server backup. A failing service call is logged and an empty
		// CloudOverviewElement is returned with 200.
		logger.debug("ModelAndView getCloudOverviewForServerBackup(@PathVariable(cloudName) String cloudName HttpServletRequest request, HttpServletResponse response)");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				cloudOverviewElement = reportService
						.getCloudOverviewElementForServerBackup(cloudId,
								cloudName);

			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview for serverbackup ..."
						+ e);
				logger.error("Error failed to load getCloudOverview for serverbackup ..."
						+ e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load getCloudOverview for serverbackup..."
					+ e);
			logger.error("Error failed to load getCloudOverview for serverbackup..."
					+ e.getMessage());
		}
		logger.debug("end of loading getCloudOverview for serverbackup...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview", method = RequestMethod.GET)
	public ModelAndView getSyncOverview(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		// Returns the sync overview for the licensed cloud. getAuthToken receives the path cloud
		// name, since this method never replaces it with the stored name; an inner failure yields
		// an empty SyncOverviewElement with 200.
		logger.debug("calling load getSyncOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;
			SyncOverviewElement syncOverviewElement = new SyncOverviewElement();
			try {
				syncOverviewElement = reportService.getSyncOverview(cloudId,
						cl.getCloud());

			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..."
						+ e.getMessage());
			}
			modelAndView.addObject(syncOverviewElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..."
					+ e.getMessage());
		}
		logger.debug("end of loading getSyncOverview ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/search/", method = RequestMethod.GET)
	public ModelAndView getSyncOverviewList(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Sync overview entries within the startDate and endDate headers, which are read before
		// the license check and passed to the service as text.
		logger.debug("calling load report/sync/overview/search/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		String startDate = request.getHeader("startDate");
		String endDate = request.getHeader("endDate");
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;

			logger.debug(startDate + " dates ........." + endDate);
			SyncOverviewListElement syncOverviewListElement = new SyncOverviewListElement();
			List<SyncOverviewElement> fileElementList = new ArrayList<SyncOverviewElement>();
			try {
				fileElementList = reportService.getSyncOverview(cloudId,
						cl.getCloud(), startDate, endDate);
				// The element's list is first set to an empty list and then replaced by the
				// service result. If the service throws, neither assignment happens and the
				// element keeps its initial list.
				syncOverviewListElement.setFileElementList(new ArrayList<SyncOverviewElement>());
				syncOverviewListElement.setFileElementList(fileElementList);

			} catch (Exception e) {
				logger.trace("Error failed to load report/sync/overview/search/ ..."
						+ e);
				logger.error("Error failed to load report/sync/overview/search/ ..."
						+ e.getMessage());
			}
			modelAndView.addObject(syncOverviewListElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load report/sync/overview/search/ ..."
					+ e);
			logger.error("Error failed to load report/sync/overview/search/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/search/ ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/excel/", method = RequestMethod.GET)
	public void getSyncOverviewExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Sync overview Excel for the header date range. Unlike most exports, a false result from
		// the service is answered 500, not 403.
		logger.debug("calling load report/sync/overview/excel/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return;
			}

			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return;
			String startDate = request.getHeader("startDate");
			String endDate = request.getHeader("endDate");
			logger.debug(startDate + " dates ........." + endDate);

			// Failures of the export that are not BaseException are caught here and also give 500.
			try {
				boolean excelGenerated = reportService
						.createExcelForSyncOverview(cloudId, cl.getCloud(),
								startDate, endDate, response);
				if (excelGenerated) {
					response.setStatus(HttpStatus.OK.value());
				} else {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR
							.value());
				}

			} catch (Exception e) {
				logger.trace("Error failed to load report/sync/overview/search/ ..."
						+ e);
				logger.error("Error failed to load report/sync/overview/search/ ..."
						+ e.getMessage());
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			}

		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("" + e);
			logger.error("Error failed to load report/sync/overview/excel/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/excel/ ...");

	}

	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/", method = RequestMethod.POST)
	public ModelAndView getDailyBkpOverviewList(
			@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Daily per-user backup overview for the posted query. Besides the list it sets the
		// hideStorageSizeInCloud response header to true or false from the cloud's registry entry.
		logger.debug("calling load cloud/{cloudName}/report/daily/bkpoverview/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return null;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			List<DailyUserBackupOverViewElement> dailyUserBackupOverViewList = new ArrayList<DailyUserBackupOverViewElement>();
			dailyUserBackupOverViewList = reportService.getDailyUserBackupOverview(
					cl.getCloud(), reportQueryElement);
			// The header is written on every successful call, so clients can rely on its presence
			// after a 200.
			if (registry.get(cloudId).isHideStorageSizeInCloud()) {
				response.setHeader("hideStorageSizeInCloud", "true");
			} else {
				response.setHeader("hideStorageSizeInCloud",
						"false");
			}
			modelAndView.addObject(dailyUserBackupOverViewList);

			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			// A BaseException answers 204 rather than 500; the log text names the sync search
			// endpoint.
			response.setStatus(HttpStatus.NO_CONTENT.value());
			logger.trace("Error failed to load report/sync/overview/search/ ..."
					+ e);
			logger.error("Error failed to load report/sync/overview/search/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report cloud/{cloudName}/report/daily/bkpoverview/ ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/excel/", method = RequestMethod.POST)
	public void getUserDailyBkpOverviewExcel(
			@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Daily backup overview Excel. The cloud properties supply two flags passed to the
		// service: show latest backup info and hide compressed size. The inner catch turns any
		// exception from loading properties, authorization, narrowing or the export into 204; the
		// outer catch sees only BaseException from the license steps and gives 500.
		logger.debug("calling load report daily/bkpoverview/excel/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return;
			}

			try {
				int cloudId = cl.getCloud().getCloudId();
				// Properties are loaded before authorization; a failure here is caught by the
				// inner block and answered 204.
				CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}

			String productType = request.getHeader("productType");
			logger.debug("product type passed to data for ={}", productType); 
			reportQueryElement.setProductType(productType);

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return;
			}

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

				boolean excelGenerated = reportService.createExcelForDailyBkpOverview(
						cl.getCloud(), reportQueryElement,cloudPropertyElement.isShowLatestBkpInfo(),cloudPropertyElement.isHideCompressedSize());
				if (excelGenerated) {
					response.setStatus(HttpStatus.OK.value());
				} else {
					response.setStatus(HttpStatus.NO_CONTENT.value());
				}

			} catch (Exception e) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				logger.trace("Error failed to load report daily/bkpoverview/excel/ ..."
						+ e);
				logger.error("Error failed to load report daily/bkpoverview/excel/ ..."
						+ e.getMessage());
			}
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load report daily/bkpoverview/excel/ ..."
					+ e);
			logger.error("Error failed to load report daily/bkpoverview/excel/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report daily/bkpoverview/excel/ ...");
	}


	@RequestMapping(value = "/cloud/{cloudName}/backup/user/overviewReport/", method = RequestMethod.POST)
	public ModelAndView overViewForUserNDevice(@PathVariable(value = "cloudName") String pathCloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {

		// Backup overview for users and devices matching the posted query. License and
		// authorization run outside the try. The flag passed to the service is true when the
		// cloud's customisable details contain either the ODB or the Exchange name.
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
		// Both scans iterate over the cloud's customisable details before the try; a null list
		// there throws NullPointerException out of the handler.
		boolean isODBBackupEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cloud.getCloudCustomisableDetails());
	
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {

			// The skip value comes from the request body, not from a query parameter.
			backupOverviewElementList = reportService.getAllBackupOverviewElementsByQuery(cloud, reportQueryElement, (isODBBackupEnabled || isExchangeBackupEnabled),
					reportQueryElement.getSkipValue(), productType);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		// The list starts empty, so on failure the view still holds an empty list, with status 500
		// and the errorMessage header.
		modelAndView.addObject(backupOverviewElementList);
		logger.debug("end of loading report /cloud/{cloudName}/backup/user/overviewReport/...");
		return modelAndView;
	}

	/**
	 * @param list
	 * @return
	 */
	private static boolean isODBBackupEnabled(List<CloudCustomisableDetails> list) {
		// Returns true as soon as one entry's name equals ODB_BACKUP_ENABLED exactly; an empty
		// list gives false. Only the name is compared, no value of the entry is read.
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
		// Same scan as isODBBackupEnabled but for EXCHANGE_BACKUP_ENABLED: true on the first exact
		// name match, false for an empty list or no match.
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
		// Despite its name this returns JSON, not a file: the last agent-to-server connection
		// details per device for the posted query, after license, authorization and read-only
		// narrowing. Failures give 500, the errorMessage header and an empty list.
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
		// Excel form of the same asset heartbeat data. The service produces the file with the
		// response; true gives 200 and false 403.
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
			// An audit entry for the Excel report is saved after either outcome, including 403; it
			// is skipped only when the report call throws.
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

		// Returns the installed version text together with license validity and the license key
		// file name. The version is the first line of the file installed_version inside the mount
		// path from the cloud properties; the path is plain string concatenation, so the property
		// value must end with a separator.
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
			String installedVersion;
			// Files.lines reads lazily and is closed by try-with-resources; an empty file yields
			// the placeholder <N/A>, and a missing or unreadable file throws IOException, which is
			// answered 500.
			try (Stream<String> versionLines = Files
					.lines(Paths.get(cloudPropertyElement.getMntParacloudPath() + "installed_version"))) {
				installedVersion = versionLines.findFirst().orElse("<N/A>");
			}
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
		// Backup overview Excel built from a fresh query with users without devices and blocked
		// devices included. No body is read, and productType stays null and is passed to the
		// service as null.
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
		// Overview for the cloud-app products, ordered differently from the other handlers:
		// authorization, using the overload without a User, runs before checkLicense. An empty
		// token or failed authorization gives 401 and a failed license 400. Allowed counts are
		// formatted with grouping and storage figures come from a second lookup by id.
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
				// Each allowed count goes through getFormattedValue, so 2500 becomes 2,500 in an
				// English locale.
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
				// Failures while building the element are logged, and the empty or partly filled
				// element is still returned with 200.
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
		// Deprecated summary built from getOdbCloudOverviewElement with the productType header and
		// the allowed counts formatted; it does not set the storage percentage fields that
		// getOdbCloudOverview adds.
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
				cloudOverviewElement = reportService.getOdbCloudOverviewElement(cloud, request.getHeader("productType"));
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

		// Backup summary for the posted query. It may skip authorization for internal calls;
		// narrowing and the service call then run with the User object that was never passed to
		// performAuthorization.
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
		// internal calls, made from this machine, skip the authorization check
		if (StringUtils.isEmpty(inernalCall) || !request.getRemoteAddr().equals(request.getLocalAddr())) {
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return null;
			}
		}
		try {
			// With authorization skipped, user is still the new User object, so narrowing depends
			// only on that object's initial flags.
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
		// Excel export of the backup summary. Success gives 200, false 204, and any exception in
		// narrowing or export 500 with the errorMessage header.
		String productType = request.getHeader("productType");

		logger.debug("inside /report/backupSummary/excel/  generate excel api's...." + productType);

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}

		final int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		final User user = new User();

		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return;
		}

		try {
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			if (reportService.createExcelBackupSummary(cl.getCloud(), reportQueryElement, productType)) {
				response.setStatus(200);
			} else {
				response.setStatus(204);
			}
		} catch (Exception ex) {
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

		// Paged backup overview. The service returns all matching rows, and this method cuts one
		// page with getPage and wraps it with metadata through toJSON. License failure returns
		// toJSON(1202), authorization failure toJSON(1201), and an exception sets 500 while
		// returning toJSON(400).
		final String productType = request.getHeader("productType");
		logger.debug(
				"...inside versions/{versionNumber}/clouds/{cloudName}/backup/user/overviewReport/..productType..."
						+ productType);
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return toJSON(1202);
		}

		Cloud cloud = cl.getCloud();
		cloudName = cloud.getCloudName();
		final int cloudId = cloud.getCloudId();

		int pageNumber = 0;
		int skipValue = 0;
		// pageNumber is 1-based and skipValue the 0-based page index: page 1 gives index 0 and
		// page 3 gives index 2. A null parameter keeps both at 0. Page 0 gives index -1, which
		// makes getPage throw, and the catch then answers 500.
		if (pageNumberInteger != null) {
			pageNumber = pageNumberInteger;
			skipValue = pageNumber - 1;
		}

		final String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		final User user = new User();

		if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
			return toJSON(1201);
		} else {
			
			CloudPropertyElement cloudPropertyElement =  licenseService.getCloudPropertyElement(cloudId);
			// Rows per page from the cloud properties go into the query and into the metadata,
			// while the page is cut with the registry's display record count; the two values come
			// from different sources.
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
			BackupoverviewResponse backupoverviewResponse = new BackupoverviewResponse();

			try {
				
				backupOverviewElementList = reportService.getAllBackupOverviewElementsByNewQuery(cloud,
						reportQueryElement, productType);
				
				// The total is the size of the full list before paging, so the metadata can
				// compute the page count.
				long totalRecordsCount=backupOverviewElementList.size(); 
				// Each row's device and policy names are logged at debug level before paging.
				for(com.zallavia.paracloud.element.BackupOverviewElement element:backupOverviewElementList)
				{
					logger.debug(element.getDeviceName() + "..poliname..." + element.getPolicyName()+"..."+element.getOneDrivePolicyName());
				}
				
				
				// With index 2 and 10 records per page, rows 20 to 29 of the full list are
				// returned.
				List<BackupOverviewElement> resultList = getPage((List<BackupOverviewElement>) backupOverviewElementList,
						skipValue, registry.get(cloudId).getReportDisplayRecords());

				
				backupoverviewResponse.setBackupOverview(resultList);
				final Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(200);
				
				logger.debug(".....overview results ...."+ pageNumber +"/"+totalRecordsCount);
				return toJSON(200, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), backupoverviewResponse);
			} catch (Exception ex) {
				response.setHeader("errorMessage", "Exception ");
				response.setStatus(500);
				logger.trace("Exception " + ex);
				logger.error("Exception " + ex.getMessage());
			}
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
		// Paged backup batch report. Besides one page of batches it returns how many batches in
		// the whole result have status COMPLETED, counted before paging.
		logger.debug("inside versions/{versionNumber}/clouds/{cloudName}/report/BackupBatch");
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return toJSON(1202);
		}
		Cloud cloud = cl.getCloud();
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
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());

			List<BackupBatchReportElement> backupBatchReportElements = new ArrayList<BackupBatchReportElement>();
			BackupBatchReportResponse backupBatchReportResponse = new BackupBatchReportResponse();

			try {
				backupBatchReportElements = reportService.getBackupBatchForReport(cloud, reportQueryElement);
				long totalRecordsCount=backupBatchReportElements.size();
				
				// The status match is exact and case-sensitive: statuses COMPLETED, FAILED,
				// COMPLETED give 2. A batch with a null status throws NullPointerException, which
				// the catch turns into 500.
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
				// On error, status 500 is set but the body returned is toJSON(400).
				response.setHeader("errorMessage", "Exception ");
				response.setStatus(500);
				logger.error("Exception " + ex);
			}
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

		// PDF of the asset heartbeat report. Narrowing happens outside the try; the service
		// produces the PDF with the response, 200 or 403 follows, and then an audit entry is
		// stored for either result.
		logger.debug("@@@@@@@@@create pdf for last Agent Server Connection Details  report@@@@@@@@");
		final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		final int cloudId = cl.getCloud().getCloudId();

		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		if (StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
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
		// Backup batch Excel. There is no read-only narrowing in this handler, so the query goes
		// to the service as the client sent it; true gives 200, false 403 and a BaseException 500.
		logger.debug("inside versions/{versionNumber}/cloud/{cloudName}/report/BackupBatch/Excel");
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			final Cloud cloud = cl.getCloud();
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

		// Paged backup history. The 0-based page index is written both as skip value and as page
		// number of the query before the service call, and the full result is then paged again
		// locally with getPage.
		logger.debug("calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return toJSON(1202);
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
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
				reportQueryElement.setProductType(productType);
				CloudPropertyElement cloudPropertyElement =  licenseService.getCloudPropertyElement(cloudId);

				
				// Narrowing runs before the skip value is set; neither step reads what the other
				// writes, so their order does not change the query.
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				reportQueryElement.setSkipValue(skipValue);
				reportQueryElement.setPageNo(skipValue);
				logger.debug(skipValue+"...pagenum.."+pageNumber);
				List<BackupHistoryElement> backupHistoryElements = reportService.getBackupHistoryElement(cloud,
						reportQueryElement);
				BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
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

		return toJSON(400);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/failedBackup", method = RequestMethod.POST)
	public @ResponseBody Object getFailedBackup(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response, @RequestParam("pageNumber") Integer pageNumberInteger) {

		// Paged failed backups. The service returns a NotificationElementList; only its main list
		// is paged, and the reply carries a new list object holding that page.
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..."+pageNumberInteger);
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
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
				reportQueryElement.setSkipValue(skipValue);
				logger.debug("...pagenum report.."+pageNumber);
				NotificationElementList notificationHistoryElement = reportService
						.getFailedNotificationHistoryElementForReport(cl.getCloud(), reportQueryElement);
				// The total is the size of the full notification list; a null list from the
				// service throws and ends in 500 with a toJSON(500) body.
				long totalRecordsCount=notificationHistoryElement.getNotificationHistoryElementList().size();

				List<NotificationHistoryElement> results = getPage((List<NotificationHistoryElement>) notificationHistoryElement
						.getNotificationHistoryElementList(), reportQueryElement.getSkipValue(), registry.get(cloudId).getReportDisplayRecords());
				NotificationElementList elementList = new NotificationElementList();
				elementList.setNotificationHistoryElementList(results);
				// The delayed and current batch lists are set to empty lists, so only the paged
				// failures reach the client.
				elementList.setDelayedNotificationHistoryElements(new ArrayList<>());
				elementList.setCurrentBatchElements(new ArrayList<>());
				NotificationElementResponse elementResponse = new NotificationElementResponse();
				elementResponse.setNotificationElementList(elementList);
				response.setStatus(200);
				Map<String, String[]> paramSet = request.getParameterMap();
				logger.debug(registry.get(cloudId).getReportDisplayRecords()+"....total count of failed files ... "+totalRecordsCount);
				logger.debug(request.getRequestURI()+"end of calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..."+pageNumber+"/"+totalRecordsCount);
				return toJSON(200, getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), elementResponse);
			}
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}

		return toJSON(500);
	}


	@SuppressWarnings("unused")
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/noBackup", method = RequestMethod.POST)
	public @ResponseBody Object getSystemwithoutBackup(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, 
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger
			) {

		/*
		 * No-backup report: systems (or users, when the "system-based" header is
		 * false) without a recent backup, as returned by the report service.
		 */
        
		String productType = request.getHeader("productType");
		// Paged no-backup report. The system-based header is read as in getNoBackupHistory, and
		// the skip value is stored in the query before narrowing and the service call; one page is
		// then cut with getPage. Exceptions give 500 with a toJSON(400) body.
		String systemBased = "";
		logger.debug("calling load noBackup ..." + productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			int pageNumber =  pageNumberInteger;
			int skipValue = 0;

			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			productType = request.getHeader("productType");

			systemBased = request.getHeader("system-based");

			if (StringUtils.isEmpty(systemBased)) {
				systemBased = "true";
			}
			boolean systemNotProtected = Boolean.parseBoolean(systemBased);
			
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}

			reportQueryElement.setSkipValue(skipValue);

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			List<BackupHistoryElement> backupHistoryElements = reportService
					.getNoBackup(cl.getCloud(), cloudName, reportQueryElement,
							productType,systemNotProtected);
			long totalRecordsCount = 500L;
			List<BackupHistoryElement> resultList = getPage(backupHistoryElements, 
					reportQueryElement.getSkipValue(), 
					registry.get(cloudId).getReportDisplayRecords());
			BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
			histoyResponse.setBackupHistoryElement(resultList);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(systemBased + "....bool:" + systemNotProtected + "...." + totalRecordsCount + ".....before sending results...." + backupHistoryElements.size());
			return toJSON(HttpServletResponse.SC_OK,
					getMetadataElement(
							registry.get(cloudId).getReportDisplayRecords(),
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet),
					histoyResponse);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..."
					+ e.getMessage());
		}
		return toJSON(HttpServletResponse.SC_BAD_REQUEST);
	}
	
	// Returns the zero-based page of the list, or an empty list when the page starts past its end.
	public static <T> List<T> getPage(List<T> sourceList, int page, int pageSize) {
	    // The page size must be positive; 0 or less throws IllegalArgumentException before the
	    // list is looked at.
	    if(pageSize <= 0 )
	    {
	        throw new IllegalArgumentException("invalid page size: " + pageSize);
	    }
	    // startIndex is page times pageSize. For 25 items and size 10, page 0 gives 0 to 10, page
	    // 2 gives 20 to 25, and page 3 starts at 30, past 25, so the empty list. A start equal to
	    // the size passes the test and subList returns an empty view. A negative page gives a
	    // negative start and subList throws IndexOutOfBoundsException.
	    int startIndex = page * pageSize;
	    if(sourceList == null || sourceList.size() < startIndex){
	        return Collections.emptyList();
	    }
	    int endIndex = startIndex + pageSize;
        endIndex = endIndex > sourceList.size() ? sourceList.size() : endIndex;
	    // subList returns a view backed by the source list, so later changes to the source show
	    // through the page.
	    return sourceList.subList(startIndex, endIndex);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/restoreHistory", method = RequestMethod.POST)
	public @ResponseBody Object getRestoreHistory(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {

		// Paged restore history. The 0-based index goes into the query as page number; the service
		// returns all rows and getPage cuts the page. Only BaseException is caught, so other
		// failures escape to the framework.
		String productType = request.getHeader("productType");

		logger.debug("calling load restoreHistory ..." + productType);
		/*
		 * Restore history report: the restore history elements matching the query,
		 * returned one page at a time.
		 */

		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
			}
			
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			int pageNumber = pageNumberInteger;
			int skipValue = 0;

			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}
			reportQueryElement.setProductType(productType);
			reportQueryElement.setPageNo(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			List<RestoreHistoryElement> restoreHistoryElements = reportService.getRestoreHistoryElementForReport(
					cloud, reportQueryElement);

			long totalRecordsCount =  restoreHistoryElements.size();
			RestoreHistoyResponse histoyResponse = new RestoreHistoyResponse();
			List<RestoreHistoryElement> resultList = getPage(restoreHistoryElements, skipValue,
					registry.get(cloudId).getReportDisplayRecords());
			histoyResponse.setRestoreHistoryElement(resultList);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			return toJSON(HttpServletResponse.SC_OK,
					getMetadataElement(
							registry.get(cloudId).getReportDisplayRecords(),
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet),
					histoyResponse);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..."
					+ e.getMessage());
		}
		return toJSON(HttpServletResponse.SC_BAD_REQUEST);
	}
	

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/storageUtilizitaion", method = RequestMethod.POST)
	public @ResponseBody Object getStorageUtilization(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		// Storage utilization built from the daily user backup overview. There is no local paging:
		// the skip value is stored in the query and the service's list is returned whole.
		// Narrowing is called twice; the second call changes nothing if the first added names,
		// because the list is then non-empty.
		logger.debug("calling load storageUtilizitaion ...");
		/*
		 * Storage utilization report: built from the daily user backup overview
		 * for the requested product type.
		 */
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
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
			logger.debug("product type passed to data for ={}", productType);
			reportQueryElement.setProductType(productType);

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}

			int pageNumber= 0;
			int skipValue = 0;

			if(pageNumberInteger!= null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber-1;
			}
			// The registry's display record count is used here only as the page size in the
			// metadata.
			int recordsCount = registry.get(cloudId)
					.getReportDisplayRecords();

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			long totalRecordsCount = 500L;

			reportQueryElement.setSkipValue(skipValue);
			List<DailyUserBackupOverViewElement> dailyUserBackupOverViewList = 
					    reportService.getDailyUserBackupOverview(cl.getCloud(), reportQueryElement);

			DailyUserBackupOverViewResponse backupOverViewResponse = new DailyUserBackupOverViewResponse();
			backupOverViewResponse.setOverview(dailyUserBackupOverViewList);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(skipValue+".... storage utilization report end ..."+pageNumber +"/" + totalRecordsCount);
			return toJSON(HttpServletResponse.SC_OK,
					getMetadataElement(recordsCount,
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet),
					backupOverViewResponse);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..."
					+ e.getMessage());
		}
		return toJSON(HttpServletResponse.SC_BAD_REQUEST);
	}



	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/deviceHeartBeat", method = RequestMethod.POST)
	public @ResponseBody Object getDeviceHeartBeat (
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		// Paged asset heartbeat report. The full list's size is the total, a page is cut with
		// getPage, and an audit entry with the action text viewed report is saved before the
		// reply; a BaseException from any step gives 500.
		logger.debug("calling load deviceHeartBeat ..." + "" +pageNumberInteger);
		/*
		 * Asset heartbeat report: the last agent/server connection details of the
		 * devices. Viewing it is recorded in the audit history.
		 */
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			int pageNumber = 0;
			int skipValue = 0;

			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}

			int recordsCount = registry.get(cloudId)
					.getReportDisplayRecords();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}

			// The skip value is stored in the query before the service call, and the same index
			// also cuts the page locally below.
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);			

			DevicePolicyDetailsResponse backupHistoryResponse = new DevicePolicyDetailsResponse();
			List<DevicePolicyDetailsElement> devicePolicyDetailsList = 
					reportService.getLastAgentServerConnectionDetails(cl.getCloud(), reportQueryElement);
			
			int totalCount = devicePolicyDetailsList.size();
			logger.debug(skipValue + "....before results.... " + totalCount);
			List<DevicePolicyDetailsElement> results = getPage(devicePolicyDetailsList, skipValue,
					registry.get(cloudId).getReportDisplayRecords());
			response.setStatus(HttpServletResponse.SC_OK);
			backupHistoryResponse.setDevicePolicyDetailsList(results);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			auditHistoryService.saveStatisticToDatabase(cloudId,cloudName,"viewed report",user.getUserName(),"Asset Heartbeat Report","Portal",System.currentTimeMillis(),PCActionTypes.GENERATED_REPORT.getActionTypeValue());
			logger.debug("end of calling load deviceHeartBeat ..." + "" +pageNumber + "/" + totalCount);
			return toJSON(HttpServletResponse.SC_OK,
					getMetadataElement(recordsCount,
							pageNumber, totalCount,
							request.getRequestURI(), paramSet),
					backupHistoryResponse);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..."
					+ e.getMessage());
		}
		return toJSON(HttpServletResponse.SC_BAD_REQUEST);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/cp", method = RequestMethod.POST)
	public @ResponseBody Object getCpReport (
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		
		// Paged capacity report. One page of devices goes into the body, while totals of actual
		// size and compressed storage over all matching devices go into the totalCpActualFileSize
		// and totalCpCompressedStorage response headers.
		String productType = request.getHeader("productType");

		logger.debug(productType + "...calling versions/{versionNumber}/clouds/{cloudName}/report/cp ..." + "" +pageNumberInteger);
		/*
		 * Capacity management report: device details for one page, with the totals
		 * of actual and compressed size over all devices sent as response headers.
		 */
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			int pageNumber = 0;
			int skipValue = 0;
			
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			
			int recordsCount = registry.get(cloudId)
					.getReportDisplayRecords();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);			

			DevicePolicyDetailsResponse backupHistoryResponse = new DevicePolicyDetailsResponse();
			List<DevicePolicyDetailsElement> devicePolicyDetailsList = 
					reportService.getCapacityMgmtDeviceDetails(cl.getCloud(), reportQueryElement,productType);
			
			int totalCount = devicePolicyDetailsList.size();
			logger.debug(skipValue + "....before results.... " + totalCount);
			List<DevicePolicyDetailsElement> results = getPage(devicePolicyDetailsList, skipValue,
					registry.get(cloudId).getReportDisplayRecords());
			long totalCpActualFileSize = 0 ;
			long totalCpCompressedStorage = 0;
			// The sums run over the unpaged list: devices with actual sizes 100 and 300 and
			// compressed sizes 40 and 60 give headers 400 and 100, whichever page is requested.
			for (DevicePolicyDetailsElement devicePolicyDetailsElement : devicePolicyDetailsList) {
				totalCpActualFileSize += devicePolicyDetailsElement.getCpActualFileSize();
				totalCpCompressedStorage +=devicePolicyDetailsElement.getCpCompressedStorage();
			
			}
			response.setStatus(HttpServletResponse.SC_OK);
			backupHistoryResponse.setDevicePolicyDetailsList(results);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug("....totalcpvalues..." + totalCpActualFileSize + "..compressed.." + totalCpCompressedStorage);
			response.setHeader("totalCpActualFileSize",""+totalCpActualFileSize);
			response.setHeader("totalCpCompressedStorage",""+totalCpCompressedStorage);
			logger.debug("end of versions/{versionNumber}/clouds/{cloudName}/report/cp..."+pageNumber+"/"+totalCount);
			return toJSON(HttpServletResponse.SC_OK,
					getMetadataElement(recordsCount,
							pageNumber, totalCount,
							request.getRequestURI(), paramSet),
					backupHistoryResponse);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..."
					+ e.getMessage());
		}
		return toJSON(HttpServletResponse.SC_BAD_REQUEST);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/currentBackup", method = RequestMethod.POST)
	public @ResponseBody ModelAndView getCurrentRunningBkp(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, 
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") int pageNumber) {
		
		// Currently running backups for the searchValue, backupType and productType headers,
		// passed to the service with an empty query object. License failure returns null with 400,
		// and a BaseException 500 with a null return.
		String productType = request.getHeader("productType");
		
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("calling load currentBkp notifications ... " + productType);
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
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
			
			String backupType = request.getHeader("backupType");
			String searchValue = request.getHeader("searchValue");

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return null;
			}

			ReportQueryElement reportQueryElement = new ReportQueryElement();
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentBkpNotificationHistoryElement(cloudId, reportQueryElement,searchValue,backupType,productType);

			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}

			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(notificationHistoryElement.getNotificationHistoryElementList().size() + "end of calling load currentBkp notifications ... " + productType);
			return modelAndView;
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e.getMessage());
			logger.error("Error failed to load BackupPolicy ..." + e);
			logger.debug("end of calling load currentBkp notifications ... " + productType);
		}
		return null;
	}


	


	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/currentRestore" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getCurrentRunningRestore(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		// Currently running restores as a toJSON envelope. The 1-based pageNumber becomes a
		// 0-based page number in a fresh query, and the total comes from a separate count of
		// restores for that query.
		String cloudName = pathCloudName;
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/currentRestore ... ");
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
		    CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		    /// check that license is valid or not
		    if (checkLicense(cl, response)) 
		    {
		        Cloud cloud = cl.getCloud();
	            int cloudId = cloud.getCloudId();
	            cloudName = cloud.getCloudName();
		        
                /// get value of productType from request header
                String productType = request.getHeader("productType");
                /// get page number passed as query string parameter
                int pageNumber = requestPageNumber;
                /// get authorization token from request header
                String token = request.getHeader("token");
                /// get username from request header
                String userName = request.getHeader("userName");
                
    		    if (StringUtils.isNotEmpty(userName)) {
    				userName = decodeBase64UTFString(userName);
    			}
                /// create new object of User
				User user = new User();
				/// perform authorization on users
				if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
				{
				    CloudPropertyElement cloudPropertyElement = licenseService
							.getCloudPropertyElement(cloudId);
				    
					// Pages 1 and 0 both give page 0 and page 4 gives 3, while the metadata keeps
					// the original number.
					int pagNum = 0;
					if(pageNumber > 0){
						pagNum = pageNumber - 1;
					}
					
					/* Getting current running restores */
					ReportQueryElement reportQueryElement = new ReportQueryElement();
					reportQueryElement.setPageNo(pagNum);
					
					/// set current running restore/query history element list into notification element list
					NotificationElementList notificationHistoryElement = reportService.getCurrentRestoreNotificationHistoryElement(cloudId, reportQueryElement,productType);
					NotificationElementResponse elementResponse = new NotificationElementResponse();
					if (notificationHistoryElement == null) {
						notificationHistoryElement = new NotificationElementList();
					}
					Map<String, String[]> paramSet = request.getParameterMap();
					long totalRecordsCount = reportService.getAllRestoreCountForStatus(cloud.getCloudId(),reportQueryElement);
					
					elementResponse.setNotificationElementList(notificationHistoryElement);
					/// set response status code to 200 if no error occurs
				    response.setStatus(200);
				    logger.debug("end of calling load versions/{versionNumber}/clouds/{cloudName}/report/currentRestore ... ");
				    /// return json object as response
                    return toJSON(
                             200,
                             getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber,
                                      totalRecordsCount, request.getRequestURI(), paramSet),                          
                             elementResponse);
				} 
				else 
				{
				    /// return json object as response
				    return toJSON(1201);
				}
			} 
		    else 
            {
		        /// set response status code to 400
		        response.setStatus(400);
                // An invalid license answers 400 with a null body rather than toJSON(1202).
                return null;
            }
		} 
		catch (Exception e) 
		{    
		    e.printStackTrace();
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..."
					+ e.getMessage());
			logger.error("Error failed to load BackupPolicy ..."+ e);
			return toJSON(400);
		}
	}
	
	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup" }, method = { RequestMethod.POST })
	public @ResponseBody
	ModelAndView getCurrentRunningCapacityBkp(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request, HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber)
	{
	    ///get value of productType from request header
        String productType = request.getHeader("productType");
        
		// Currently running capacity backups. The method has one return at the end, which carries
		// the filled view or null after a license failure, failed authorization or a
		// BaseException.
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup ... "+productType);
		
		try 
		{
    		/// validate given cloud name with the cloud name set in existing license
    		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
    		/// check that license is valid or not
    		if (checkLicense(cl, response))
    		{
    		    Cloud cloud = cl.getCloud();
                int cloudId = cloud.getCloudId();
                cloudName = cloud.getCloudName();
    	        
                /// get authorization token from request header
                String token = request.getHeader("token");
                /// get username from request header
                String userName = request.getHeader("userName");
                if (StringUtils.isNotEmpty(userName)) 
                {
                    userName = decodeBase64UTFString(userName);
                }
        		/// get type of backup from request header
        		String backupType = request.getHeader("backupType");
        		/// get search value from request header
        		String searchValue = request.getHeader("searchValue");
        		/// create new object of User
                User user = new User();
                /// perform authorization on users
                if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
                {
                    ReportQueryElement reportQueryElement = new ReportQueryElement();
        
                    /// set current running backup element list into notification element
                    // list
                    NotificationElementList notificationHistoryElement = reportService.getCurrentCapacityBkpNotificationHistoryElement(
                    		cloudId, reportQueryElement, searchValue, backupType,productType);
                    if (notificationHistoryElement == null) {
                        notificationHistoryElement = new NotificationElementList();
                    }
        
                    modelAndView.addObject(notificationHistoryElement);
                    /// set response status code to 200 if no error occurs
                    response.setStatus(200);
                    logger.debug("end of calling versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup ... "+productType);
                }
                else  /// authorization failed
                {
                    modelAndView = null;
                }
    		}
    		else /// if given license is not valid 
            {
                /// set response status code to 400
                response.setStatus(400);
                modelAndView = null;
            }
		} 
		catch (BaseException e)
		{
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e.getMessage());
			logger.error("Error failed to load BackupPolicy ..." + e);
			logger.debug("end of calling load currentBkp notifications ... "+productType);
			
			modelAndView = null;
		}
		return modelAndView;
	}
	
	// Row offset for a 0-based page: rows times pageNum, so page 3 with 20 rows gives 60. Page 0,
	// a negative page, or rows of 0 or less give 0.
	private int getOffset(int pageNum, int rows) {
		int offset = 0;
		if (pageNum == 0 && rows > 0) {
			offset = 0;
		} else if (pageNum > 0 && rows > 0) {
			offset = (rows * pageNum);
		}
		return offset;
	}
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getDeviceBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
	        @RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		// Backup activity of one device, identified by the deviceUUID in the body and paged by the
		// service with the 0-based page. The total comes from a separate count, and exceptions
		// return a null body with 500.
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ...");
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();

			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}
				List<BackupActivityHistoryElement> list = backupService.getAllBackupBatchForDeviceWthPagination(cloudId, cloudName, "", reportQueryElement.getDeviceUUID(), pagNum);
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/// below paramSet has all filters and request parameters that have been selected to generate the report
				Map<String, String[]> paramSet = request.getParameterMap();
				long totalRecordsCount = reportService.getCountOfBackupHistoryWithoutTime(cl.getCloud(), reportQueryElement);
				logger.debug(pagNum + ".... pagenumber..." + pageNumber);
				logger.debug(list.size() + "....total count for report ..." + totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    return toJSON(1201);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}
	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getCPBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,	HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		// Capacity backup activity for the productType header, paged by the service with the
		// 0-based page; the total comes from getCountOfCPBackupHistory for the same product type.
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory ..."+request.getHeader("productType"));
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string parameter
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();

			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
                
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}
				String productType = request.getHeader("productType");
				List<BackupActivityHistoryElement> list = backupService.getAllCPBackupBatchForDeviceWthPagination(cloudId, productType, pagNum);
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/// below paramSet has all filters and request parameters that have been selected to generate the report
				Map<String, String[]> paramSet = request.getParameterMap();
				long totalRecordsCount = reportService.getCountOfCPBackupHistory(cl.getCloud(), productType);
				logger.debug(pagNum + ".... pagenumber..." + pageNumber);
				logger.debug(list.size() + "....total count for report ..." + totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    /// return json object as response
			    return toJSON(1201);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getDeviceIncompleteBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
	        @RequestBody ReportQueryElement reportQueryElement, 
	        HttpServletRequest request, HttpServletResponse response,             	        
	        @RequestParam("pageNumber") int requestPageNumber)
    {
		// Incomplete backup activity chosen by the reason in the body. NotHeardDevices lists
		// devices not heard from within a day window, and UsersWithoutAgent lists users with no
		// device. Any other non-empty reason lists backup batches paged by the service, and an
		// empty reason returns an empty list with total 0.
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory ...");
		try {
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string parameter
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();
			
			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{    
				// Blocked devices are included only when the showBlockedDevices header equals true
				// ignoring case; any other value or no header leaves them out.
				boolean showBlockedDevicesBol = false;
				String showBlockedDevices = request.getHeader("showBlockedDevices");
				String productType = request.getHeader("productType");
				if(!StringUtils.isEmpty(showBlockedDevices) && showBlockedDevices.equalsIgnoreCase("true")){
					showBlockedDevicesBol = true; 			
				}

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}

				///checks is admin is a readonly admin and fetch it's policies
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				
				String reason = reportQueryElement.getReason();
				List<BackupActivityHistoryElement> list= new ArrayList<BackupActivityHistoryElement>();
				List<BackupActivityHistoryElement> notHeardList= new ArrayList<BackupActivityHistoryElement>();
				long totalRecordsCount=0;
				// The default window is 7 days. When the body has a start date, the window becomes
				// the whole days between the start and end dates.
				int noOfDays = 7;
				//withing days case.
				if(StringUtils.isNotEmpty(reportQueryElement.getStartDate())){
					SimpleDateFormat formatter= new SimpleDateFormat("MM/dd/yyyy");
					Date date = new Date();
					logger.debug(formatter.format(date));
					// A malformed or missing end date throws here, and the outer catch answers 500
					// with a null body.
					noOfDays = getNumberOfDays(reportQueryElement.getStartDate(),reportQueryElement.getEndDate());
				}
				// Reason matching ignores case, so notheardDevices selects the same branch.
				if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("NotHeardDevices")){
					// The window is stored in the query before the connection details are fetched.
					reportQueryElement.setNoOfDays(noOfDays);
					List<DevicePolicyDetailsElement> devicePolicyDetailsList = reportService.getLastAgentServerConnectionDetails(cl.getCloud(), reportQueryElement);
					for (DevicePolicyDetailsElement devicePolic : devicePolicyDetailsList) {
						BackupActivityHistoryElement backupActivityHistoryElement = new  BackupActivityHistoryElement();
						backupActivityHistoryElement.setUserName(devicePolic.getUserName());
						backupActivityHistoryElement.setDeviceName(devicePolic.getDeviceName());
						// The last heard value is the element's formatted time turned into text
						// with String.valueOf.
						backupActivityHistoryElement.setLastHeardDate(String.valueOf(devicePolic.getFormatedTimeInMills()));
						notHeardList.add(backupActivityHistoryElement);
					}
					// For NotHeardDevices and UsersWithoutAgent the page is cut here from the full
					// list, and the total is that list's size.
					List<BackupActivityHistoryElement> results = getPage(notHeardList, pagNum,registry.get(cloudId).getReportDisplayRecords());
					totalRecordsCount = notHeardList.size();
					list=results;
				}else if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("UsersWithoutAgent")){
				// The service also receives the 0-based page, and the list it returns is then
				// paged again locally.
				List<UserElement> userList = userManagementService.getAllUsersWithoutdevice(cloudId,pagNum,reportQueryElement.getPolicyNames(),showBlockedDevicesBol,productType);
				// Removes every null entry, not just the first. The comparator therefore only sees
				// non-null elements. A user with a null name sorts before named users of the same status.
				userList.removeAll(Collections.singleton(null));
				Collections.sort(userList, new Comparator<UserElement>() {

				    @Override
	                public int compare(UserElement u1, UserElement u2) 
	                {
	                    if ((u1 != null) && (u2 != null)) {
	                        // Orders first by getStatus of the active flag, then by lower-cased
	                        // user name, so names differing only in case sort together. A null
	                        // name sorts before any other name.
	                        return new CompareToBuilder()
	                                .append(getStatus(u1.isActive()),
	                                        getStatus(u2.isActive()))
	                                .append(StringUtils.lowerCase(u1.getUserName()),
	                                        StringUtils.lowerCase(u2.getUserName()))
	                                .toComparison();
	                    }
	                    return (u1 == null) ? ((u2 == null) ? 0 : -1) : 1;
	                }
				});
				// Each user becomes a row whose device name and last heard date are a dash.
				for (UserElement ue : userList) {
					BackupActivityHistoryElement backupActivityHistoryElement = new  BackupActivityHistoryElement();
					backupActivityHistoryElement.setUserName(ue.getUserName());
					backupActivityHistoryElement.setDeviceName("-");
					backupActivityHistoryElement.setLastHeardDate("-");
					notHeardList.add(backupActivityHistoryElement);
				}
				List<BackupActivityHistoryElement> results = getPage(notHeardList, pagNum,registry.get(cloudId).getReportDisplayRecords());
				totalRecordsCount = notHeardList.size();
				list=results;
				}else if(!StringUtils.isEmpty(reason)){
					// For other reasons the service pages the batches itself. The last argument
					// here is true, while the Excel endpoint passes false.
					list = backupService.getAllBackupBatchWthPagination(cl.getCloud(), cloudName, pagNum,reportQueryElement, true);
					totalRecordsCount=500;

				}
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/*below paramSet has all filters and request parameters that have been selected to generate the report*/
				Map<String, String[]> paramSet = request.getParameterMap();
				logger.debug(pagNum + ".... pagenumber..."+pageNumber);
				logger.debug(list.size() + "....total count for report ..."+totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    return toJSON(1201);
			}
		} 
		catch (Exception e) 
		{
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}


	
					@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel", method = RequestMethod.POST)
					@ResponseBody
					public void getDeviceIncompleteBackupActivityHistoryExcel(
							@PathVariable("cloudName") String pathCloudName,
							@RequestBody ReportQueryElement reportQueryElement,
							HttpServletRequest request, HttpServletResponse response) {
						// Excel form of the incomplete activity report with the same reasons. The
						// values 1202 and 1201 are written directly as HTTP status on license and
						// authorization failure. An empty reason produces no file and leaves the
						// status unchanged.
						logger.debug("calling "
								+ "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel ...");
						try {
							CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
							if (!checkLicense(cl, response)) {
								response.setStatus(1202);
								return;
							} else {
								String cloudName = cl.getCloud().getCloudName();
								int cloudId = cl.getCloud().getCloudId();
								String token = request.getHeader("token");
								String userName = request.getHeader("userName");
								if (StringUtils.isNotEmpty(userName)) {
									userName = decodeBase64UTFString(userName);
								}
								User user = new User();
								if (!performAuthorization(cloudId, cloudName, token, user, response,
										userName)) {
									response.setStatus(1201);
									return;
								}
								
								boolean showBlockedDevicesBol = false;
								String showBlockedDevices = request.getHeader("showBlockedDevices");
								String productType = request.getHeader("productType");
								if(!StringUtils.isEmpty(showBlockedDevices) && showBlockedDevices.equalsIgnoreCase("true")) {
									showBlockedDevicesBol = true;
								}
								
								licenseService.getCloudPropertyElement(cloudId);
								checkIsReadOnlyAdminAndSetPolicies(reportQueryElement,cloudName,cloudId,user);
								String reason = reportQueryElement.getReason();
								List<BackupActivityHistoryElement> list = new ArrayList<>();
								List<DevicePolicyDetailsElement> notHeardList = new ArrayList<>();
								int noOfDays=7;
								 if(StringUtils.isNotEmpty(reportQueryElement.getStartDate()))
								 {
									 SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
									 Date date = new Date();
									 logger.debug(formatter.format(date));
								 noOfDays = getNumberOfDays(reportQueryElement.getStartDate(), reportQueryElement.getEndDate());
								 }
								 if (!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("NotHeardDevices")) {
									 reportQueryElement.setNoOfDays(noOfDays);
									if (reportService
											.generateReportForAgentLastServerConectionInComplete(cl.getCloud(),reportQueryElement)) {
										response.setStatus(200);
									} else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								} else if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("UsersWithoutAgent")) {
									// The user list is requested with page 1 and is not paged
									// locally before the export.
									List<UserElement> userList = userManagementService.getAllUsersWithoutdevice(cloudId, 1, reportQueryElement.getPolicyNames(), showBlockedDevicesBol, productType);
									userList.removeAll(Collections.singleton(null));
									Collections.sort(userList, new Comparator<UserElement>() {
									      @Override
									      public int compare(UserElement u1, UserElement u2) {
									    	  if(u1!=null && u2!=null)
									            return new CompareToBuilder()
									            		.append(getStatus(u1.isActive()), getStatus(u2.isActive()))
									                    .append(StringUtils.lowerCase(u1.getUserName()), StringUtils.lowerCase(u2.getUserName()))
									                    .toComparison();
									    	  return (u1 == null) ? ((u2 == null) ? 0 : -1) : 1;
									      }
									  });
									for(UserElement ue : userList) {
										DevicePolicyDetailsElement backupActivityHistoryElement = new DevicePolicyDetailsElement();
										backupActivityHistoryElement.setUserName(ue.getUserName());
										backupActivityHistoryElement.setDeviceName("-");
										notHeardList.add(backupActivityHistoryElement);
									}
									
									if (reportService
											.generateReportForUserWitoutAgentInComplete(cl.getCloud(),notHeardList,reportQueryElement)) {
										response.setStatus(200);
									} else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								} else if (!StringUtils.isEmpty(reason)) {
									// Batches are fetched with page 1 and the flag false, then
									// exported.
									list = backupService .getAllBackupBatchWthPagination(cl.getCloud(),cloudName,1,reportQueryElement,false);
									if(reportService.createExcelIncompleteBkpHistory(cl.getCloud(), list, reportQueryElement,response)) {
										response.setStatus(200);
									}else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								}
								
								logger.debug(
										"....end of report calling " + "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel ... ..." );
								return;
							}
						} catch (Exception e) {
							logger.trace("Exception " + e);
							logger.error("Exception " + e.getMessage());
							response.setStatus(500);
							return;
						}
					}


				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps", method = RequestMethod.POST)
				@ResponseBody
				public Object getBackupAttemps(
						@PathVariable("cloudName") String pathCloudName,
						HttpServletRequest request, HttpServletResponse response) {
					// Lists the attempts of one backup batch named by the batchId header, wrapped
					// by toJSON(200, body) without paging metadata.
					logger.debug("calling "
							+ "versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps ...");
					try {
						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (!checkLicense(cl, response)) {
							return toJSON(1202);
						} else {
							String cloudName = cl.getCloud().getCloudName();
							int cloudId = cl.getCloud().getCloudId();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							String batchId=request.getHeader("batchId");
							User user = new User();
							if (!performAuthorization(cloudId, cloudName, token, user,
									response, userName)) {
								return toJSON(1201);
							}
							List<BackupAttemptElement> list=backupService
									.getBackupAttemps(cloudId,batchId);
							
							BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
							elementResponse.setBackupAttemptElements(list);
							
							response.setStatus(200);
							return toJSON(200, elementResponse);

						}
					} catch (Exception e) {
						logger.trace("Exception " + e);
						logger.error("Exception " + e.getMessage());
						response.setStatus(500);
						return null;
					}
					
				}
				
				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.GET)
				public ModelAndView getReportScheduler(
						@PathVariable("cloudName") String pathCloudName,
						@PathVariable("schedulerName") String schedulerName, HttpServletRequest request,
						HttpServletResponse response) {

					// Returns the schedules saved under the path scheduler name, with the id
					// header passed along. Read-only admins see only schedules whose createdBy
					// equals their own user name ignoring case, so entries with an empty creator
					// are hidden from them.
					logger.debug("calling load getReportScheduler ..." + schedulerName);
					ModelAndView modelAndView = new ModelAndView();
					modelAndView.setViewName("jsonview");
					try {
						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (checkLicense(cl, response)) {
							String cloudName=cl.getCloud().getCloudName();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							String id = request.getHeader("id");
							User user = new User();
							if (performAuthorization(cl.getCloud().getCloudId(), cloudName, token, user, response,
									userName)) {
								List<ReportSchedulerElement> reportConfigBySchedulerName = reportService
										.getReportConfigBySchedulerName(cl.getCloud().getCloudId(), schedulerName,id);
								if (CollectionUtils.isEmpty(reportConfigBySchedulerName)) {
									reportConfigBySchedulerName = new ArrayList<>();
								}else if(user!=null && user.isReadOnlyAdmin()) {
									reportConfigBySchedulerName = reportConfigBySchedulerName.stream().filter(sch -> 
									(!StringUtils.isEmpty(sch.getCreatedBy()) && sch.getCreatedBy().equalsIgnoreCase(user.getUserName()))
									).collect(Collectors.toList());
								}		
								
								modelAndView.addObject(reportConfigBySchedulerName);
								response.setStatus(200);
								return modelAndView;
							}
							// Failed authorization returns null without a status set here.
							return null;
						} else {
							response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						}
					} catch (BaseException e) {
						response.setStatus(500);
						logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
						logger.error("Error failed to load getUserInfoRestoreHistory ..." + e.getMessage());
						logger.debug("end of loading getUserInfoRestoreHistory ...");
					}
					return modelAndView;

				}

				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/", method = RequestMethod.POST)
				public void saveReportScheduler(@PathVariable("cloudName") String pathCloudName,
						HttpServletRequest request, @RequestBody ReportSchedulerElement reportSchedulerElement,
						HttpServletResponse response) {

					// Validates and saves a report schedule, then on multi-tenant clouds sends it
					// to the external scheduler with a cron expression. Display name, scheduler
					// name, creator and days must not contain any character rejected by
					// checkSpecialCharacters; a match answers 400 before anything is saved.
					logger.debug("calling saveReportScheduler...");
					ModelAndView modelAndView = new ModelAndView();
					modelAndView.setViewName("jsonview");
					try {

						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (checkLicense(cl, response)) {
							Cloud cloud = cl.getCloud();
							int cloudId = cloud.getCloudId();
							String cloudName=cloud.getCloudName();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							User user = new User();
							if (performAuthorization(cloudId, cloudName, token, user, response, userName)) {
								logger.debug("...reportSchedulerElement.." + reportSchedulerElement.getDisplayName());
								logger.debug("reportSchedulerElement.getTime()" + reportSchedulerElement.getTime());
								logger.debug("Email ids" + String.valueOf(reportSchedulerElement.getEmailIds()));
								if(checkSpecialCharacters(reportSchedulerElement.getDisplayName())){
									logger.error("...bad value for scheduler Display name..." + reportSchedulerElement.getDisplayName());
									response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
									return;
								}
								if(checkSpecialCharacters(reportSchedulerElement.getSchedulerName()) 
										|| checkSpecialCharacters(reportSchedulerElement.getCreatedBy())
										|| checkSpecialCharacters(reportSchedulerElement.getDays())){
									logger.error("...bad value for scheduler Schedule name, createdby: {},days:{}" + reportSchedulerElement.getSchedulerName(), reportSchedulerElement.getCreatedBy(), reportSchedulerElement.getDays());
									response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
									return;
								}
								// The service receives the authorized user. False gives 403, and
								// in that case nothing is sent to the external scheduler.
								boolean saveReportConfigByScheduler = reportService.saveReportConfigByScheduler(cloudId,
										reportSchedulerElement,user);
								logger.debug("...saveReportConfigByScheduler.." + saveReportConfigByScheduler);

								if (saveReportConfigByScheduler) {
									// Status 200 is set before the gateway call. Any
									// non-BaseException thrown by that call reaches the last
									// catch, which logs it and replaces the status with 500.
									response.setStatus(200);
									
									// Only multi-tenant clouds notify the gateway; on other clouds
									// the save stays local.
									if(registry.get(cloudId).isMultiTenancy()) {
										
										logger.debug("Initiating the calling of update scheduler endpoint, with cloud ID "+cloudId+" and hostName as : "+CloudConfigConstant.propertyValueDBZallaVia
												+" cron Expression : "+reportSchedulerElement.getCronExprestion());
										// A new token generator pair is built on every request.
										AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
										CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);
										//Get ApiGateWayProperties using cloud Id
										ApiGateWayProperties apiGateWayProperties = eventHubManagementService.getApiGateWayProperties(cloudId);
										String clientId = apiGateWayProperties.getClientId();
										String clientSecret = apiGateWayProperties.getClientSecret();
										String scope = apiGateWayProperties.getScope();
										String tenantId = apiGateWayProperties.getTenantId();
										
										String baseUrl = apiGateWayProperties.getGateWayUrl();

										
										String athToken = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
										String timeZone = reportSchedulerElement.getTimeZone();
										logger.debug("timeZone" + timeZone);
										
										logger.debug("Actual base url :: "+baseUrl);
										
										// The cron expression is rebuilt from the element's time,
										// date, days, months and day of month; the value from
										// getCronExprestion is only logged.
										String cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(), reportSchedulerElement.getDays(), reportSchedulerElement.getMonths(), reportSchedulerElement.getDayOfMonth());
										SchedulerJobRequestDto schedulerJobRequestDto = new SchedulerJobRequestDto();
										
										schedulerJobRequestDto.setHostName(CloudConfigConstant.propertyValueDBZallaVia);
										schedulerJobRequestDto.setCloudId(String.valueOf(cloud.getCloudId()));
										schedulerJobRequestDto.setSchedulerName(reportSchedulerElement.getSchedulerName());
										schedulerJobRequestDto.setCronExpression(cronExpresion);
										schedulerJobRequestDto.setCloudName(cloudName);
										schedulerJobRequestDto.setTimeZone(timeZone);
										
										
										
										// pull the report scheduler by display name to fetch its ID
										if((reportSchedulerElement.getId() == null) || reportSchedulerElement.getId().trim().isEmpty()){
											// When the element has no id, the stored row is found
											// by scheduler name and display name. If no row
											// matches, the next line throws and the request ends
											// in 500 after the save.
											ReportScheduler reportSchedulerByDisplyName = reportSchedulerDao.getReportSchedulerByDisplyName(cloudId, 
													reportSchedulerElement.getSchedulerName(), reportSchedulerElement.getDisplayName());
											logger.debug("Report scheduler by display name: "+reportSchedulerByDisplyName.getDisplayName()
											+"found with id as : "+String.valueOf(reportSchedulerByDisplyName.getId()));
											schedulerJobRequestDto.setSchedulerId(reportSchedulerByDisplyName.getId().toString());
										}
										else
											schedulerJobRequestDto.setSchedulerId(reportSchedulerElement.getId());
										
										logger.debug("Scheduler Job request dto hostName : "+schedulerJobRequestDto.getHostName()
										+" cloudId: "+schedulerJobRequestDto.getCloudId()+" schedulerName: "+
										schedulerJobRequestDto.getSchedulerName()+" cronExp: "+schedulerJobRequestDto.getCronExpression()
												+" schId: "+schedulerJobRequestDto.getSchedulerId());
										
										// The scheduler name is passed separately as well as
										// inside the DTO; the response text is only logged.
										String extResponse = externalApiService.callUpdateScheduler(athToken, baseUrl,
												schedulerJobRequestDto.getSchedulerName(),true, schedulerJobRequestDto);
										
										logger.debug("External api response : "+extResponse);
										
									}// End of multi tenant scheduler update
									
								} else {
									response.setStatus(HttpServletResponse.SC_FORBIDDEN);
								}

							} else {
								return;
							}

						} else {
							response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

						}
					} catch (BaseException e) {
						response.setStatus(500);
						logger.trace("Error failed to load BackupPolicy ..." + e);
						logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
					}catch (Exception e) {
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						logger.error("exception ", e);
					}

				}
				
				private String getCronExpression(String time, String date, String days, List<String> munths, String dayOfMonth) {
					
					
					// Builds a six-field expression: seconds 0, then minute and hour from time
					// split on the colon, then day-of-month, month and day-of-week. time must
					// contain a colon, otherwise split[1] throws ArrayIndexOutOfBoundsException.
					StringBuilder cronExpresion = new StringBuilder();
					String[] split = time.split(":");
					cronExpresion.append("0 ");
					cronExpresion.append(split[1]+" ");
					cronExpresion.append(split[0]+" ");

					// Months take precedence over date and days: time 14:30, dayOfMonth 15 and
					// months [1, 6] give 0 30 14 15 1,6 ?.
					if (!CollectionUtils.isEmpty(munths)) {
						cronExpresion.append(dayOfMonth + " ");
						cronExpresion.append(String.join(",", munths));
						cronExpresion.append(" ?");
						
					} else if (StringUtils.isEmpty(date)) {
						// With no months and no date, days becomes the day-of-week field, with ?
						// for day-of-month and * for month, so MON,FRI gives 0 30 14 ? * MON,FRI.
						cronExpresion.append("? ");
						cronExpresion.append("* ");
						cronExpresion.append(days);
					} else {
						// Otherwise the date is split on the slash, its second part used as
						// day-of-month and its first as month: 03/25 gives 0 30 14 25 03 ?. Any
						// third part, such as a year, is ignored.
						String[] split1 = date.split("/");
						cronExpresion.append(split1[1] + " ");
						cronExpresion.append(split1[0] + " ");
						cronExpresion.append("?");
					}
					 
					 
					logger.debug("....cronExpresion......."+cronExpresion);
					return cronExpresion.toString();
					
				}

	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.DELETE)
	public void deleteReportScheduler(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		
		
		// Deletes a schedule by the id header, tells the external scheduler on multi-tenant
		// clouds, and records an audit entry with a readable report name and the schedule's
		// details.
		logger.debug("calling deleteReportScheduler...");
		try {
			// performing license and token validation
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!checkLicense(cl, response)){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return ;
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String encToken = request.getHeader("token");
			String userName = request.getHeader("userName");

			
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();

			if (!performAuthorization(cloudId, cloudName, encToken, user, response, userName)) {
				return;
			}

			String id = request.getHeader("id");
			request.getHeader("schedulerName");
		
			// The schedule is read before it is deleted, so its name, time, product and recipients
			// remain available for the external call and the audit text.
			ReportSchedulerElement deleteReportSchedulerElement = reportService.getReportConfigById(cloudId, id);
			reportService.deleteReportSchedulerById(cloudId, id);
			logger.debug("deleteReportSchedulerElement...."+deleteReportSchedulerElement.getSchedulerName());
			
			
			if(registry.get(cloudId).isMultiTenancy()) {
				logger.debug("Initiating the calling of the delete scheduler endpoint");
				
				AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
				CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);
				ApiGateWayProperties apiGateWayProperties = eventHubManagementService.getApiGateWayProperties(cloudId);
				String clientId = apiGateWayProperties.getClientId();
				String clientSecret = apiGateWayProperties.getClientSecret();
				String scope = apiGateWayProperties.getScope();
				String tenantId = apiGateWayProperties.getTenantId();
				String baseUrl = apiGateWayProperties.getGateWayUrl();
				String authToken = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
				
				logger.debug("Actual base url :: "+baseUrl);	
				SchedulerJobDeleteDto schedulerJobDeleteDto = new SchedulerJobDeleteDto();
				schedulerJobDeleteDto.setHostName(CloudConfigConstant.propertyValueDBZallaVia);
				schedulerJobDeleteDto.setCloudId(String.valueOf(cloudId));
				schedulerJobDeleteDto.setSchedulerId(id); 
				schedulerJobDeleteDto.setCloudName(cloudName);
						

				logger.debug("Scheduler Delete request DTO's  hostName:"+schedulerJobDeleteDto.getHostName()
				+" cloudId: "+ schedulerJobDeleteDto.getCloudId() +" schId: "+ schedulerJobDeleteDto.getSchedulerId());
				
				String delRes = externalApiService.callDeleteScheduler(authToken, baseUrl, deleteReportSchedulerElement.getSchedulerName(), schedulerJobDeleteDto);
				logger.debug("Delete scheduler api response : "+delRes);
			}

			
			
			// Known timer names are replaced by display names for the audit text, so
			// sendBackupHistoryReportTimer becomes Backup History; any other name is used as is.
			String report = deleteReportSchedulerElement.getSchedulerName();
			if (!StringUtils.isEmpty(report)) {
                if (report.equals("sendBkpSummeryReportTimer")) {
                    report = "Data Protection Scorecard";
                } else if (report.equals("sendBackupOverviewReportTimer")) {
                    report = "Backup Overview";
                } else if (report.equals("sendBackupHistoryReportTimer")) {
                    report = "Backup History";
                } else if (report.equals("sendSystemwithoutBkpReportTimer")) {
                    report = "Assets not protected";
                } else if (report.equals("sendRestoreHistoryReportTimer")) {
                    report = "Restore History";
                }
            }
            // Recipient email ids are joined with a comma and a space in the audit details.
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "deleted schedule for (" + report + ")", user.getUserName(),
                    "Scheduler Name: " + deleteReportSchedulerElement.getDisplayName() + ", Schedule Time: " + deleteReportSchedulerElement.getTime() + ", Product Type: " + deleteReportSchedulerElement.getProductType() + ", Recipient Email IDs: " + String.join(", ", deleteReportSchedulerElement.getEmailIds()),
                    "Portal", System.currentTimeMillis(), PCActionTypes.DELETED_SCHEDULE.getActionTypeValue());
			
            response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			// A BaseException gives 500. Any other exception is logged and also gives 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("exception ", e);
		}
	}
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/{deviceUUID}", method = RequestMethod.GET)
	public ModelAndView getRestoreProgressEvents(@PathVariable("cloudName") String cloudName,
			@PathVariable("deviceUUID") String deviceUUID, HttpServletRequest request, HttpServletResponse response) {

		// Reports restore progress for a device as one RestoreProgressEventsElement and signals
		// the state through the status. 200 means progress exists and 206 that a restore is known
		// but has no progress yet. 202 means a restore batch or no batch with no progress, and 204
		// that nothing was found or the batch id is empty or undefined.
		ModelAndView modelAndView = new ModelAndView();

		// The response content type is set to text/html with UTF-8 before any check runs.
		response.setContentType("text/html; charset=UTF-8");

		logger.debug(
				"calling versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/...  to get restoreEvents of "
						+ deviceUUID);
		try {
			// performing license and token validation
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!checkLicense(cl, response)){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String encToken = request.getHeader("token");
			String userName = request.getHeader("userName");
			String loginUserName = request.getHeader("loginUserName");
			
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			
			if (!performAuthorization(cloudId, cloudName, encToken, user, response, userName)) {
				return null;
			}
			// Local constants for the batch status and job type compared in the batch-id branch.
			final String BACKUP_STATUS_STARTED = "STARTED";
			final String BACKUP_BATCH_TYPE = "RESTORE";
			String batchId="";
			batchId = request.getHeader("batchId");
			String productType = request.getHeader("productType");
			// A missing or empty productType header is replaced by BACKUP before the comparisons
			// below.
			if (StringUtils.isEmpty(productType) ) {
				productType = "BACKUP";
			}
	
			RestoreProgressEventsElement restoreProgressEventsElement = null;
			// This branch returns on every path, so when it runs the product-type block further
			// down is not reached.
			if (StringUtils.isEmpty(productType) || productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct())) {
				RestoreProgressEvents restoreProgressEvents = reportService.getRestoreEventProgressByUUID(cloudId,
						deviceUUID);
				// With no progress row yet, an existing restore event becomes a zero-filled
				// element carrying its folder path and batch id, answered 206; no event at all is
				// answered 204.
				if (restoreProgressEvents == null) {

					logger.error("... restore not started ... ");

					RestoreEventsElement restoreEventByUUIDAndFolder = reportService
							.getRestoreEventByUUIDAndFolder(cloudId, deviceUUID, "");

					if (restoreEventByUUIDAndFolder == null) {
						logger.debug(".......#$$#$#$..RestoreEventsElement is null.");

						response.setStatus(HttpServletResponse.SC_NO_CONTENT);
						return modelAndView;
					} else {

						restoreProgressEventsElement = new RestoreProgressEventsElement();
						restoreProgressEventsElement.setDeviceUUID(deviceUUID);

						restoreProgressEventsElement.setRestoredFiles(0);
						restoreProgressEventsElement.setRestoredFilesForFolder(0);
						restoreProgressEventsElement.setRestoredPctForFolder(0);
						restoreProgressEventsElement.setSize(0);
						restoreProgressEventsElement.setSubject("");
						restoreProgressEventsElement.setTotalNoOfFilesForRestore(0);
						restoreProgressEventsElement.setTotalNoOfRestoreFilesForFolder(0);
						restoreProgressEventsElement.setTotalRestorePct(0);
						if (restoreEventByUUIDAndFolder.getFileElement() != null) {
							restoreProgressEventsElement.setCurrentFolderPath(
									restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
						}
						restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());
						// The folder path is the event's complete file path when present;
						// otherwise In place restore for an in-place restore, otherwise All
						// Drives. This replaces the path set just above.
						if ((restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null
								&& !StringUtils.isEmpty(
										restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath()))) {
							restoreProgressEventsElement.setCurrentFolderPath(
									restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
						} else if (restoreEventByUUIDAndFolder.isInPlaceRestore()) {
							restoreProgressEventsElement.setCurrentFolderPath("In place restore");
						} else {
							restoreProgressEventsElement.setCurrentFolderPath("All Drives");
						}
						restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());
						modelAndView.addObject(restoreProgressEventsElement);
						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
						return modelAndView;
					}
				} else {
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					// Fields are copied from the entity by matching property names; the folder
					// path and percentages are then set over the copied values.
					BeanUtils.copyProperties(restoreProgressEvents, restoreProgressEventsElement);

					RestoreEventsElement restoreEventByUUIDAndFolder = reportService
							.getRestoreEventByUUIDAndFolder(cloudId, deviceUUID, "");

					if ((restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null
							&& !StringUtils
									.isEmpty(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath()))) {
						restoreProgressEventsElement.setCurrentFolderPath(
								restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
					} else if (restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.isInPlaceRestore()) {
						restoreProgressEventsElement.setCurrentFolderPath("In place restore");
					} else {
						restoreProgressEventsElement.setCurrentFolderPath("All Drives");
					}
					// The total size is divided by 1024 before formatting, and a total of 0 leaves
					// the formatted field unset.
					if (restoreProgressEvents.getTotalsize() != 0) {
						restoreProgressEventsElement
								.setTotalsizeInFormat(formatFileSizeIncludeKB(restoreProgressEvents.getTotalsize() / 1024));
					}

					// The overall percentage is computed only when both the total and the restored
					// count are non-zero: 37 restored of 120 gives 30 by integer division;
					// otherwise it is 0.
					if ((restoreProgressEventsElement.getTotalNoOfFilesForRestore() != 0)
							&& (restoreProgressEventsElement.getRestoredFiles() != 0)) {
						restoreProgressEventsElement
								.setTotalRestorePct(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getRestoredFiles()));

					} else {
						restoreProgressEventsElement.setTotalRestorePct(0);
					}

					// The rapid restore percentage uses the total file count as its base and is
					// cast to int.
					if (restoreProgressEventsElement.getNoOfRapidRestoredFiles() != 0) {
						restoreProgressEventsElement
								.setTotalRapidRestorePct((int) getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getNoOfRapidRestoredFiles()));
					}

					logger.debug("....pct... " + restoreProgressEventsElement.getTotalNoOfFilesForRestore()
							+ "...." + restoreProgressEventsElement.getRestoredFiles() + "...."
							+ restoreProgressEventsElement.getTotalRestorePct());
					if (restoreEventByUUIDAndFolder != null) {
						restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());
					}

					modelAndView.addObject(restoreProgressEventsElement);
					response.setStatus(HttpServletResponse.SC_OK);
					return modelAndView;
				}
			}
			// The accepted product types are compared ignoring case; any other type skips this
			// block and reaches the final return.
			if (StringUtils.isNotEmpty(productType) && (productType.equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct()) 
					|| productType.equalsIgnoreCase(Device.TYPE.ONEDRIVE.getProduct()) 
					|| productType.equalsIgnoreCase(Device.TYPE.SHAREPOINT.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct()))) {
				// The progress lookup by batch id runs before the batch id is checked below.
				RestoreProgressEvents restoreProgressEvents = reportService.getRestoreEventProgressBatchId(cloudId,
						batchId, loginUserName);
				
				// An empty batchId or the literal text undefined answers 204 with an empty view.
				if(StringUtils.isEmpty(batchId) ||"undefined".equalsIgnoreCase(batchId)) {
					response.setStatus(HttpServletResponse.SC_NO_CONTENT);
					return modelAndView;
				}
				
				
				BackupBatch backupBatch = backupService.getBackupBatch(cloudId, cloudName, batchId);
			
				restoreProgressEventsElement = null;
				// A restore batch in STARTED status without progress yet answers 206 with no
				// object in the view.
				if (restoreProgressEvents == null && backupBatch != null
						&& (productType.equalsIgnoreCase(Device.TYPE.GMAIL.getProduct()) || productType.equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())
								|| productType.equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct()) 
								|| productType.equalsIgnoreCase(Device.TYPE.ONEDRIVE.getProduct()) 
								|| productType.equalsIgnoreCase(Device.TYPE.SHAREPOINT.getProduct())
								|| productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct()))
						&& backupBatch.getStatus().equalsIgnoreCase(BACKUP_STATUS_STARTED)
						&& BACKUP_BATCH_TYPE.equals(backupBatch.getJobType())) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);//response code 206 means processing
					return modelAndView;
				}

				// Without progress a zero-filled element is attached, and the status is then
				// chosen from the batch.
				if (restoreProgressEvents == null) {
					logger.error("... restore not started ... ");
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					restoreProgressEventsElement.setDeviceUUID(deviceUUID);
					restoreProgressEventsElement.setFolderName("");
					restoreProgressEventsElement.setUserName("");
					restoreProgressEventsElement.setCurrentFolderPath("");
					restoreProgressEventsElement.setRestoredFiles(0);
					restoreProgressEventsElement.setRestoredFilesForFolder(0);
					restoreProgressEventsElement.setRestoredPctForFolder(0);
					restoreProgressEventsElement.setSize(0);
					restoreProgressEventsElement.setSubject("");
					restoreProgressEventsElement.setTotalNoOfFilesForRestore(0);
					restoreProgressEventsElement.setTotalNoOfRestoreFilesForFolder(0);
					restoreProgressEventsElement.setTotalRestorePct(0);
					modelAndView.addObject(restoreProgressEventsElement);
					logger.debug("... backupbatch id ...." + batchId);

						if (StringUtils.isEmpty(batchId) ||"undefined".equalsIgnoreCase(batchId)) {
						response.setStatus(HttpServletResponse.SC_NO_CONTENT);
						return modelAndView;
					} else {
						// 202 is sent for an existing batch of type RESTORE and for a missing
						// batch; any other existing batch keeps the default status with the
						// zero-filled element.
						if (backupBatch != null && BACKUP_BATCH_TYPE.equals(backupBatch.getJobType())) {
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
							return modelAndView;
						}
						if (backupBatch == null) {
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
						}
						return modelAndView;
					}
				} else {
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					BeanUtils.copyProperties(restoreProgressEvents, restoreProgressEventsElement);

					// The batch id is set again from the entity after the property copy.
					restoreProgressEventsElement.setBatchId(restoreProgressEvents.getBatchId());

					if ((restoreProgressEventsElement.getTotalNoOfFilesForRestore() != 0)
							&& (restoreProgressEventsElement.getRestoredFiles() != 0)) {
						restoreProgressEventsElement
								.setTotalRestorePct(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getRestoredFiles()));
					} else {
						restoreProgressEventsElement.setTotalRestorePct(0);
					}

					// The folder percentage uses the folder's own file total as base, so 5 of 20
					// files gives 25.
					if ((restoreProgressEventsElement.getRestoredFilesForFolder() != 0)
							&& (restoreProgressEventsElement.getTotalNoOfRestoreFilesForFolder() != 0)) {
						restoreProgressEventsElement
								.setRestoredPctForFolder(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfRestoreFilesForFolder(),
										restoreProgressEventsElement.getRestoredFilesForFolder()));
					} else {
						restoreProgressEventsElement.setRestoredPctForFolder(0);
					}

					if (restoreProgressEventsElement.getNoOfRapidRestoredFiles() != 0) {
						restoreProgressEventsElement
								.setTotalRapidRestorePct((int) getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getNoOfRapidRestoredFiles()));
					}

					logger.debug("....pct... " + restoreProgressEventsElement.getTotalNoOfFilesForRestore()
							+ "...." + restoreProgressEventsElement.getRestoredFiles() + "...."
							+ restoreProgressEventsElement.getTotalRestorePct());
					modelAndView.addObject(restoreProgressEventsElement);
					response.setStatus(HttpServletResponse.SC_OK);
					return modelAndView;
				}
			}

		} catch (Exception e) {
			// Any exception ends in 500 with a null view.
			e.printStackTrace();
			logger.error("error getting the percentage:", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
		// Reached when productType is none of the listed types; the empty view is returned with
		// the status unchanged.
		return modelAndView;
	}



	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/mc/activities/excel/" }, method = RequestMethod.POST)
	public void createAuditHistoryExcel(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Exports the audit history for the listed minicloud names and date range to Excel.
		// License and authorization failures write 1202 and 1201 directly as status. The export
		// result gives 200 or 403, and any exception gives 400.
		logger.debug("calling createAuditHistoryExcel...");
	    String cloudName = pathCloudName;
	    AuditHistoryResponse ahresp = new AuditHistoryResponse();

		logger.debug("createAuditHistoryExcel..");		
		CloudLicenseTo cl=licenseService.validateLicense(cloudName);

		if (!checkLicense(cl, response)) {
			  response.setStatus(1202);
			  return;
		}		
		cloudName=cl.getCloud().getCloudName();	
		int cloudId=cl.getCloud().getCloudId();
		String token=request.getHeader("token");
		String userName=request.getHeader("userName");
	    if(StringUtils.isNotEmpty(userName)){
	      userName=decodeBase64UTFString(userName);
	    }
		// Authorization uses the overload without a User, so no read-only narrowing is possible in
		// this handler.
		if(!performAuthorization(cloudId,cloudName,token,response,userName)){
		  response.setStatus(1201);;
			 return;
		}

		try {
			String mcNameHeader = request.getHeader("minicloudName");
			List<String> mcList = new ArrayList<String>(); 
			// minicloudName is comma-separated. Each entry is trimmed and one leading _mc_ is
			// removed, so _mc_east, west gives [east, west]; without the header the list is empty.
			if (!StringUtils.isEmpty(mcNameHeader)) {
				String[] mcNamesArr = mcNameHeader.split(",");
				for (String mcNames : mcNamesArr) {
					String mcname = mcNames.trim();
					if (!StringUtils.isEmpty(mcname) && mcname.startsWith("_mc_")) {
							mcname = mcname.replaceFirst("_mc_", "");
					}
					mcList.add(mcname);
				}
			}	  

			String toDate = request.getHeader("toDate");
			String fromDate = request.getHeader("fromDate");
			logger.debug(mcList.size() + "...get all the mc audits.." + mcNameHeader
					+ "..date.." + fromDate + ".." + toDate);

			// fromDate and toDate are passed as raw header text, together with fixed null and
			// false arguments and the licensed cloud.
			boolean created = reportService.createAuditHistoryExcel(cloudId, mcList,
					fromDate, toDate, null, false, cl.getCloud(), response);
			if(created){
				response.setStatus(200);
			}else{
				response.setStatus(403);
			}
						
		} catch (Exception e) {
			logger.error("..exception inside ah create excel..." + e.getMessage());
			   response.setStatus(400);
			  response.setStatus(400);
		}
		logger.debug("end of calling createAuditHistoryExcel ...");

	}
	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/mc/activities/pdf/" }, method = RequestMethod.POST)
	public void createPdfForAuditHistory(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// PDF counterpart of the audit history export, with the same minicloud name parsing, the
		// same directly written 1202 and 1201 statuses, and 200, 403 or 400 afterwards.
		logger.debug("calling createPdfForAuditHistory...");
	    String cloudName = pathCloudName;
		logger.debug("createAuditHistoryExcel..");		
		CloudLicenseTo cl=licenseService.validateLicense(cloudName);

		if (!checkLicense(cl, response)) {
		  response.setStatus(1202);;
			 return;
		}		
		cloudName=cl.getCloud().getCloudName();	
		int cloudId=cl.getCloud().getCloudId();
		String token=request.getHeader("token");
		String userName=request.getHeader("userName");
        if(StringUtils.isNotEmpty(userName)){
          userName=decodeBase64UTFString(userName);
        }
		if(!performAuthorization(cloudId,cloudName,token,response,userName)){
		  response.setStatus(1201);;
			 return;
		}

		try {
			String mcNameHeader = request.getHeader("minicloudName");
			List<String> mcList = new ArrayList<String>(); 
			if (!StringUtils.isEmpty(mcNameHeader)) {
				String[] mcNamesArr = mcNameHeader.split(",");
				for (String mcNames : mcNamesArr) {
					String mcname = mcNames.trim();
					if (!StringUtils.isEmpty(mcname) && mcname.startsWith("_mc_")) {
							mcname = mcname.replaceFirst("_mc_", "");
					}
					mcList.add(mcname);
				}
			}	  

			String toDate = request.getHeader("toDate");
			String fromDate = request.getHeader("fromDate");
			logger.debug(mcList.size() + "...get all the mc audits.." + mcNameHeader
					+ "..date.." + fromDate + ".." + toDate);			
			boolean created = reportService.createPdfForAuditHistory(cloudId, mcList,fromDate, toDate,  cl.getCloud(), response);
			if(created){
				response.setStatus(200);
			}else{
				response.setStatus(403);
			}
			
			
		} catch (Exception e) {
		    e.printStackTrace();
			logger.error("..exception inside createPdfForAuditHistory..." + e.getMessage());
			  response.setStatus(400);
			  response.setStatus(400);			 
		}
		logger.debug("end of calling createPdfForAuditHistory ...");

	}
	
	// Formats a count with the default locale's grouping separator, so 1234567 becomes 1,234,567
	// in an English locale.
	private String getFormattedValue(long totalusers) {
		String formatedTotalUsers = "";
		NumberFormat myFormat = NumberFormat.getInstance();
		myFormat.setGroupingUsed(true);
		formatedTotalUsers = myFormat.format(totalusers);
		return formatedTotalUsers;
	}
	
	// Returns (done times 100) divided by total with long integer division, so results are
	// truncated: 37 of 120 gives 30 and 119 of 120 gives 99. The second argument is the completed
	// count as callers pass it. A total of 0 throws ArithmeticException; the main callers check
	// for a zero total first.
	private long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
		logger.debug("..calling getPercentageCompleted.." + totalNoOfFiles + "...."+ noOfFilesRemaining );
		long percentage = 100;
		percentage = (noOfFilesRemaining * 100) / totalNoOfFiles;
		logger.debug("..percentage.." + percentage);
		return percentage;
	}
	
	// Like formatFileSize but with a KB tier: the input is read as kilobytes and the largest unit
	// strictly above 1 wins. 512 gives 512.00 KB, 2048 gives 2.00 MB, and exactly 1024 gives
	// 1024.00 KB because 1.0 is not above 1.
	public static String formatFileSizeIncludeKB(final long size) {
		double sizeKb = size;
		double sizeMb = size / 1024.0;
		double sizeGb = (size / 1024.0) / 1024.0;
		double sizeTb = ((size / 1024.0) / 1024.0) / 1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (sizeTb > 1) {
			hrSize = dec.format(sizeTb).concat(" TB");
		} else if (sizeGb > 1) {
			hrSize = dec.format(sizeGb).concat(" GB");
		} else if (sizeMb > 1) {
			hrSize = dec.format(sizeMb).concat(" MB");
		} else {
			hrSize = dec.format(sizeKb).concat(" KB");
		}
		return hrSize;
	}
	

	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/all" }, method = RequestMethod.POST)
	public ModelAndView getCompleteReport(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement  reportQueryElement, HttpServletResponse response) {
		// Builds the combined product overview for the posted query and returns it in a jsonview.
		// When noOfDays in the body is non-zero, the body's start and end dates are replaced by a
		// window ending today.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String cloudName=pathCloudName;
		String productType=null;
		logger.debug("inside get report............");
		List<String> messages = new ArrayList<String>();		
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				  response.setStatus(400);;
				  return null;
			}	
			cloudName=cl.getCloud().getCloudName();
			int cloudId=cl.getCloud().getCloudId();
			String fileName=cl.getCloud().getLicenseKeyFileName();
		  String token=request.getHeader("token");
          String userName=request.getHeader("userName");
		  if(StringUtils.isNotEmpty(userName)){
		    userName=decodeBase64UTFString(userName);
		  }
		  boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
          boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
		    User user = new User();
			if(!performAuthorization(cloudId,cloudName,token,user,response,userName)){
				 return null;
			}

				int noOfDays=0;			
				noOfDays = reportQueryElement.getNoOfDays();
				logger.debug("inside get report....startDate........"+ noOfDays);
				// The start date is today minus noOfDays calendar days and the end date is today,
				// both MM/dd/yyyy in the default time zone; noOfDays 7 covers the last seven days,
				// and a negative value puts the start after the end.
				if(noOfDays!=0) {
				Calendar cal = Calendar.getInstance();
			    DateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
				cal.add(Calendar.DATE, -(noOfDays));
			    String startTime=dateFormat.format(cal.getTime());
			    String endDate=dateFormat.format(new Date());
			    reportQueryElement.setEndDate(endDate );
    		    reportQueryElement.setStartDate(startTime);

			    logger.debug("inside get report....startDate........"+ endDate);
			    logger.debug("inside get report....startDate........"+ startTime);
				}   	
				
				// An empty policy type and a null product type are passed to the aggregate
				// builder.
				String policyType = "";
				productOverviewElement productOverviewElement = getProductOverviewElement(reportQueryElement,
						response, cloudName, productType, cl.getCloud(), cloudId, fileName, isODBBackupEnabled,
						isExchangeBackupEnabled, policyType);

				modelAndView.addObject(productOverviewElement);
				logger.debug("end of get report............");
				return modelAndView;
		    
		} catch (BaseException e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		} catch (Exception e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;
	}

	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/all/Excel" }, method = RequestMethod.POST)
	public ModelAndView getCompleteReportExcelDownload(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement  reportQueryElement, HttpServletResponse response) {
		// Same steps as getCompleteReport, then the service is asked to create the product
		// overview Excel from the built element, which is also returned in the view.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String cloudName=pathCloudName;
		String productType=null;
		logger.debug("inside get report............");		
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				  response.setStatus(400);;
				  return null;
			}	
			cloudName=cl.getCloud().getCloudName();
			int cloudId=cl.getCloud().getCloudId();
			String fileName=cl.getCloud().getLicenseKeyFileName();
		  String token=request.getHeader("token");
	       String userName=request.getHeader("userName");
         if(StringUtils.isNotEmpty(userName)){
           userName=decodeBase64UTFString(userName);
         }
		  boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
          boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
		    User user = new User();
			if(!performAuthorization(cloudId,cloudName,token,user,response,userName)){
				 return null;
			}

				int noOfDays=0;			
				noOfDays = reportQueryElement.getNoOfDays();
				logger.debug("inside get report....startDate........"+ noOfDays);
				if(noOfDays!=0) {
				Calendar cal = Calendar.getInstance();
			    DateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
				cal.add(Calendar.DATE, -(noOfDays));
			    String startTime=dateFormat.format(cal.getTime());
			    String endDate=dateFormat.format(new Date());
			    reportQueryElement.setEndDate(endDate );
    		    reportQueryElement.setStartDate(startTime);

			    logger.debug("inside get report....startDate........"+ endDate);
			    logger.debug("inside get report....startDate........"+ startTime);
				}   	
				
				String policyType = "";
				productOverviewElement productOverviewElement = getProductOverviewElement(reportQueryElement,
						response, cloudName, productType, cl.getCloud(), cloudId, fileName, isODBBackupEnabled,
						isExchangeBackupEnabled, policyType);
				reportService.createExcelForProductOverview(cl.getCloud(), reportQueryElement,productOverviewElement);
				modelAndView.addObject(productOverviewElement);
				logger.debug("end of get report............");
				return modelAndView;
		    
		} catch (BaseException e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		} catch (Exception e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;
	}

	// Gathers license details, policy statistics, backup overview, failed notifications, restore
	// history, blocked users and devices, admins, user-policy mappings and each user's latest
	// backup into one productOverviewElement. The report endpoints above call it directly. A null
	// response is accepted and then no status is set.
	@RequestMapping
	public productOverviewElement getProductOverviewElement(ReportQueryElement reportQueryElement,
			HttpServletResponse response, String cloudName, String productType, Cloud cloud, int cloudId, String fileName,
			boolean isODBBackupEnabled, boolean isExchangeBackupEnabled, String policyType) {
		// Get license details
		LicenseElement licenseElement = licenseService.getLicenseKeyFilePath(fileName,cloudName,cloud,response,cloudId);
		List<PolicyStatisticsElement> backupPolicyStatisticsElement = backupPolicyService
				.getBackupPolicyStatisticsElement(cloudId, cloudName, policyType); 
					
		List<BackupOverviewElement> backupOverviewElementList = reportService.getAllBackupOverviewElementsByNewQuery(cloud,reportQueryElement,productType);
		// Get failed notifications
		NotificationElementList notificationHistoryElement = reportService.getFailedNotificationHistoryElementForReport
				(cloud,reportQueryElement);
		List<RestoreHistoryElement> restoreHistoryElements=reportService.getRestoreHistoryElementForReport(cloud,reportQueryElement);
		// Get blocked users
		List<UserElement> allBlockedUsers = userManagementService
				.getAllBlockedUsers(cloudId);
		// Get all admins
		List<User> allAdmins = userManagementService.getAllAdmins(
				cloudId, cloudName);
		// The read-only admin list is taken first and copies of the full admins are appended to
		// it, so read-only admins come before admins in the result.
		List<UserElement> allAdminElements = new ArrayList<UserElement>();
		allAdminElements = userManagementService.getAllReadOnlyAdmins(cloudId);

		// Get blocked devices
		List<DeviceElement> allBlockedDevices = deviceManagementService
				.getAllBlockedDevices(cloudId);
		List<UserPolicyMappingElement> userPolicyMappingElementList = userBackupPolicyMappingService.getPolicyMappingElements(cloudId,cloudName);

		for (User adminUser : allAdmins) {
			UserElement ue = new UserElement();
			BeanUtils.copyProperties(adminUser, ue);
			allAdminElements.add(ue);
		}
		// Fetch the backup history elements
		
		List<BackupHistoryElement> backupHistoryElements = reportService
				.getBackupHistoryElement(cloud,reportQueryElement);
		List<BackupHistoryElement> latestBackUphistory = new ArrayList<BackupHistoryElement>();
		// For the latest backup per user, rows with a null user name are dropped and the rest
		// grouped by name; each group keeps the row with the greatest start time. Rows ann at 5,
		// ann at 9 and bob at 3 yield ann at 9 and bob at 3. groupingBy gives no order guarantee,
		// so the user order is unspecified.
		Map<String, List<BackupHistoryElement>> map = backupHistoryElements.stream().filter(p -> p.getUserName() != null).collect(Collectors.groupingBy(BackupHistoryElement::getUserName)); 		
		for (Map.Entry<String, List<BackupHistoryElement>> entry : map.entrySet()) { 
			// latest entry per user, by start time
			latestBackUphistory.add(entry.getValue().stream().sorted(Comparator.comparing(BackupHistoryElement::getStartTime).reversed()).findFirst().get());
		}
		logger.debug("after......."+backupHistoryElements.size());
		if (response != null) {
			response.setStatus(HttpServletResponse.SC_OK);
		}
		productOverviewElement productOverviewElement = new productOverviewElement();
		productOverviewElement.setLicenseElement(licenseElement);
		productOverviewElement.setBackupPolicyStatisticsElement(backupPolicyStatisticsElement);
		productOverviewElement.setBackupOverviewElementList(backupOverviewElementList);
		productOverviewElement.setNotificationElementList(notificationHistoryElement);
		productOverviewElement.setRestoreHistoryElements(restoreHistoryElements);
		productOverviewElement.setAllBlockedUsers(allBlockedUsers);
		productOverviewElement.setAllAdmins(allAdminElements);
		productOverviewElement.setAllBlockedDevices(allBlockedDevices);
		productOverviewElement.setBackupHistoryElements(latestBackUphistory);
		productOverviewElement.setUserPolicyMappingElementList(userPolicyMappingElementList);
		// Return the productOverviewElement
		return productOverviewElement;

	}
	
	// Maps the active flag to a sort key. Active sorts before Blocked as text, so the user
	// comparators put active users first.
	private static String getStatus(boolean val){
		
		if(val){
			return "Active";
		}else{
			return "Blocked";
		}
	}
	
	// Whole days between two MM/dd/yyyy dates: end minus start in milliseconds, truncated to days.
	// The first to the eighth of a month gives 7, and an end before the start gives a negative
	// number. Parsing is lenient, so a month of 13 rolls into the next year. A span crossing a
	// daylight-saving change can lose an hour and count one day less. A null date throws.
	private int getNumberOfDays(String startDate,String endDate    ) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
		Date date = sdf.parse(endDate);
		long endDateinMillis = date.getTime();
		Date  date1= sdf.parse(startDate);
		long startDateinMillis = date1.getTime();
		   
		long timeDiff = endDateinMillis - startDateinMillis;
		long daysDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
		logger.debug( " The number of days between dates: " + daysDiff);
		return (int) daysDiff;

	}

	// Endpoints that generate policy reports for a cloud, filter the policies by product type for
	// read-only admins, page the results and build the response, and list users with a full backup.



	@PostMapping("/versions/{versionnumber}/clouds/{cloudName}/report")
	public @ResponseBody Object generateReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = false) Integer pageNumber) {
		// Single entry point for generating a report by name. It checks the license, fixes paging,
		// authorizes with validAuthToken, narrows a read-only admin's policies by product type,
		// records an audit entry, runs the generator from the factory and pages the result by
		// report type. Unknown report and result combinations return a null body.
		logger.debug("process=Request for report generation API, status=started");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		long startTime = System.currentTimeMillis();
		try {
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				logger.debug("There is a problem with cloud license");
				return toJSON(1202);
			}
			int cloudId = cl.getCloud().getCloudId();
			User user = new User();

			// Use page number to set skip value; a missing page number means the first page
			int skipValue = 0;
			// pageNumber is optional: missing means page 1 and index 0; otherwise the index is
			// pageNumber minus 1.
			if (pageNumber != null) {
				skipValue = pageNumber - 1;
			} else {
				pageNumber = 1;
			}
			reportQueryElement.setSkipValue(skipValue);
			
			//get cloud property
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// Rows per page from the cloud properties go into the query before the generator runs.
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());

			//Validate the token, falling back to the Azure token
			String azrToken = request.getHeader("azuretToken");
			// Token checking can be switched off per cloud, as validAuthToken shows; when it fails
			// the body is null.
			if(!validAuthToken(cloudName,cloudId,token,response,userName,azrToken,user)) {
				return null;
			}

			// When no user name was set during authorization, the audit entries are attributed to
			// AUTO.
			if (user == null || StringUtils.isEmpty(user.getUserName()))
				user.setUserName("AUTO");
			
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			
			// For a read-only admin with policy names, the list is narrowed to the requested
			// product. SERVER keeps policies whose type is SERVER and BACKUP keeps policies with
			// an empty type. SHAREPOINT, EXCHANGE and ODB keep names starting with SP_, EX_ or
			// ODB_, so for EXCHANGE [EX_Mail, ODB_Files] becomes [EX_Mail]. Other types keep the
			// list.
			if((user.isReadOnlyAdmin()) && (reportQueryElement.getPolicyNames() != null) && (reportQueryElement.getPolicyNames().size() > 0)) {
				if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(reportQueryElement.getProductType())) {
					 // Policy names are resolved to BackupPolicy entities to read each type; names
					 // the service does not return are dropped from the filtered list.
					 List<BackupPolicy> backupPolicies = backupPolicyService.getAllPolicyDetailFromPolicyName(cloudId, reportQueryElement.getPolicyNames());
					 List<String> filteredPolicies =  backupPolicies.stream().filter(backupPolicy -> BackupPolicy.TYPE.SERVER.toString().equals(backupPolicy.getPolicyType())).map(Policy::getPolicyName).collect(Collectors.toList());
					 
					 if (filteredPolicies == null) {
							logger.error("the policy names are empty for delegated admin");
							throw new Exception();
						}
						reportQueryElement.setPolicyNames(filteredPolicies);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equals(reportQueryElement.getProductType())) {
					 List<BackupPolicy> backupPolicies = backupPolicyService.getAllPolicyDetailFromPolicyName(cloudId, reportQueryElement.getPolicyNames());
					 List<String> filteredPolicies =  backupPolicies.stream().filter(backupPolicy -> StringUtils.isEmpty(backupPolicy.getPolicyType())).map(Policy::getPolicyName).collect(Collectors.toList());
					 if (filteredPolicies == null) {
							logger.error("the policy names are empty for delegated admin");
							throw new Exception();
						}
						reportQueryElement.setPolicyNames(filteredPolicies);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("SP_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType())) {
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("EX_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType())) {
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("ODB_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				}
			}
			logger.debug("The request is received for the generation of the report={}", reportQueryElement.toString());
			// The audit action text is chosen in this order: GENERATE_VIEW, Excel with details,
			// PDF with details, Excel, PDF, and otherwise generated report. A null operation type
			// throws and ends in 500.
			String actionDescription =null;
			
			//setting action type according to the type of report generation.
			if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()))
			{
				actionDescription = "viewed report";
			} else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()) && reportQueryElement.isIncludeDetails()) {
				actionDescription = "generated Excel report(Include Details)";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_PDF.toString()) && reportQueryElement.isIncludeDetails()) {
				actionDescription = "generated PDF report(Include Details)";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString())) {
				actionDescription = "generated Excel report";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_PDF.toString())) {
				actionDescription = "generated PDF report";
			}else {
				actionDescription = "generated report";
			}
			
			//setting prouct type nome for report type.
			String  ProductTypeName = reportQueryElement.getProductType();
			// The product type is swapped for a display name used in the audit statistic name; an
			// unknown type is kept as sent.
			if( !StringUtils.isEmpty(ProductTypeName) ) {
				if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType())) {
					ProductTypeName ="SharePoint Online";
				}else if (ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType())) {
					ProductTypeName = "Microsoft Exchange";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType())) {
					ProductTypeName="Microsoft OneDrive";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType())) {
					ProductTypeName = "Backup Product";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType())) {
					ProductTypeName = "Server Product";
				}
			}

			//saving statistics to database
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, actionDescription, user.getUserName(), 
					reportQueryElement.getReport()+" ("+ProductTypeName+")", "Portal", //statistic name is report name.
					new java.util.Date().getTime(), PCActionTypes.GENERATED_REPORT.getActionTypeValue());
			
			// The audit entry is saved before the report is generated, so it is recorded even when
			// generation fails.
			ReportGenerator<?> reportGenerator = reportGenerationFactory
					.getReportGenerator(reportQueryElement.getReport());
			// The generator receives the response and may write a file into it; the type of its
			// result depends on the report.
			Object generatedReport = reportGenerator.generateReport(cl.getCloud(), reportQueryElement, response);

			// The data protection scorecard is returned whole, without paging metadata.
			if (Report.DATA_PROTECTION_SCORECARD.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof CloudOverviewElement) {
				logger.debug("It is an instance of cloudOverviewElement");
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, null, (CloudOverviewElement) generatedReport);
			} else if (Report.BACKUP_OVERVIEW.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupoverviewResponse) {
				logger.debug("It is an instance of BackupOverview Element");
				BackupoverviewResponse backupoverviewResponse = (BackupoverviewResponse) generatedReport;
				List<BackupOverviewElement> backupOverviewElementList = backupoverviewResponse.getBackupOverview();
				long totalRecordsCount = backupOverviewElementList.size();
				Map<String, String[]> paramSet = request.getParameterMap();
				// The backup overview, restore history and assigned devices results are paged with
				// skipValue; backup history and assets not protected use the query's skip value,
				// which holds the same number.
				List<BackupOverviewElement> resultList = getPage(backupOverviewElementList, skipValue,registry.get(cloudId).getReportDisplayRecords());
				backupoverviewResponse.setBackupOverview(resultList);
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(".....overview results ...." + pageNumber + "/" + totalRecordsCount);

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				// The page size in the metadata comes from the cloud properties here, while
				// getPage uses the registry value.
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
						request.getRequestURI(), paramSet), backupoverviewResponse);

			} else if (Report.BACKUP_HISTORY.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupHistoryResponse) {
				logger.debug("It is an instance of Backup History Element");
				BackupHistoryResponse historyResponse = (BackupHistoryResponse) generatedReport;
				List<BackupHistoryElement> backupHistoryElements = historyResponse.getBackupHistoryElement();
				long totalRecordsCount = backupHistoryElements.size();

				List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(),registry.get(cloudId).getReportDisplayRecords());
				historyResponse.setBackupHistoryElement(resultList);
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(totalRecordsCount + ".....pagination logs... " + pageNumber);

				logger.debug(totalRecordsCount
						+ "end of calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK,
						getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
								paramSet),
						historyResponse);

			} else if (Report.ASSETS_NOT_PROTECTED.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupHistoryResponse) {
				logger.debug(
						"It is an instance of systems not protected Element / user without any systems protected Element");
				BackupHistoryResponse backupHistoryResponse = (BackupHistoryResponse) generatedReport;
				List<BackupHistoryElement> backupHistoryElements = backupHistoryResponse.getBackupHistoryElement();
				
				List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(),registry.get(cloudId).getReportDisplayRecords());
				BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
				histoyResponse.setBackupHistoryElement(resultList);
				long totalRecordsCount = 500;
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(totalRecordsCount + ".....before sending results...." +backupHistoryElements.size() );

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(registry.get(cloudId).getReportDisplayRecords(),
						pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), histoyResponse);
			} else if (Report.RESTORE_HISTORY.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof RestoreHistoyResponse) {
				logger.debug("It is an instance of Restore History Element");
				RestoreHistoyResponse restoreHistoryResponse = (RestoreHistoyResponse) generatedReport;
				List<RestoreHistoryElement> restoreHistoryElements = restoreHistoryResponse.getRestoreHistoryElement();
				long totalRecordsCount = restoreHistoryElements.size();
				List<RestoreHistoryElement> resultList = getPage(restoreHistoryElements, skipValue,registry.get(cloudId).getReportDisplayRecords());
				restoreHistoryResponse.setRestoreHistoryElement(resultList);
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK,
						getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount,
								request.getRequestURI(), paramSet),
						restoreHistoryResponse);

			} else if (Report.ASSIGNED_DEVICES.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof AssignedDevicesReponse) {
				logger.debug("It is an instance of AssignedDevices Element");
				AssignedDevicesReponse assignedDevicesReponse = (AssignedDevicesReponse) generatedReport;
				List<AssignedDevices> assignedDevicesElementList = assignedDevicesReponse.getAssignedDevices();
				long totalRecordsCount = assignedDevicesElementList.size();
				Map<String, String[]> paramSet = request.getParameterMap();
				List<AssignedDevices> resultList = getPage(assignedDevicesElementList, skipValue,registry.get(cloudId).getReportDisplayRecords());
				assignedDevicesReponse.setAssignedDevices(resultList);
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(".....AssignedDevices results ...." + pageNumber + "/" + totalRecordsCount);

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
						request.getRequestURI(), paramSet), assignedDevicesReponse);

			}else {
				// Any other report, or a result of an unexpected type, gives a null body with no
				// status set here.
				return null;
			}

		} catch (Exception e) {
			logger.error("There is an error occurred during report generation e={}", e);
			// The exception messages 403 and Not a valid operation Type map to 403 and 400, and
			// every other failure to 500; the body is null in all cases.
			if ("403".equals(e.getMessage())) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			} else if ("Not a valid operation Type".equals(e.getMessage())) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return null;
		}
	}
	
	// Returns true without any check when the cloud's registry entry does not require token
	// validation. Otherwise performAuthorization runs with the decoded user name and fills user;
	// if it fails, validToken with the azuretToken header value is tried instead. The caller
	// passes the raw userName header, which is decoded here.
	public boolean validAuthToken(String cloudName,int cloudId,String token,HttpServletResponse response,String userName,String azureToken,User user) {
		boolean tokenAuthSuccess = true;
		if(StringUtils.isNotEmpty(userName)) {
			userName= decodeBase64UTFString(userName);
		}

		if(registry.get(cloudId).isValidateAuthToken()) {
			if(!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				tokenAuthSuccess=false;
			}
			if(!tokenAuthSuccess) {
				if(!(validToken(azureToken,cloudId,response))) {
					tokenAuthSuccess=false;
				}else {
					tokenAuthSuccess=true;
				}
			}
		}

		return tokenAuthSuccess;
	}
	
	
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/users/userWithFullBkp", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsersWithFullBkp(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response, @RequestParam("pageNumber") int pageNumber) {
		    // Returns the set of user names with a completed full backup for the body's policy
		    // names and the productType header. The whole set is returned with paging metadata;
		    // nulls are removed first and the total is the set size.
		    logger.debug("calling getAllUsersFullBkp... ");
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			String productType = request.getHeader("productType");
			logger.debug(productType+"...... prod ...showBlockedDevices...");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);

			Set<String> userList = reportService.getFullBkpCompletedByProductType(cloudId,
					reportQueryElement.getPolicyNames(),productType);
			// removeAll on the returned set requires the service to return a modifiable set.
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();
			long totalRecordsCount = userList.size();
			response.setStatus(HttpServletResponse.SC_OK);
			return toJSON(HttpServletResponse.SC_OK,getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
					paramSet), userList);
		} catch (Exception e) {
			logger.debug("EXception..." + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return toJSON(HttpServletResponse.SC_BAD_REQUEST);
		}
	}



	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/usersWithDevice", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsersWithoneDevice(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = true) int pageNumber) {
		// User names with at least one assigned device. The service receives the whole query, the
		// product type and the cloud; the list is returned unpaged with its size as the total.
		logger.debug("calling getAllUsersFullBkp... ");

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
			String productType = request.getHeader("productType");
			logger.debug(productType + "...... prod ...showBlockedDevices...");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService
					.getCloudPropertyElement(cloudId);

			int pagNum = 0;
			if (pageNumber > 0)
				pagNum = pageNumber - 1;

			List<String> userList = reportService
					.getUsersWithatLeastDeviceAssigned(reportQueryElement,
							productType, cloud);
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();

			long totalRecordsCount = userList.size();

			response.setStatus(200);
			return toJSON(
					HttpServletResponse.SC_OK,
					getMetadataElement(
							cloudPropertyElement.getReportRows(),
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet), userList);
		} catch (Exception e) {
			logger.debug("EXception..." + e.getMessage());
			response.setStatus(500);
			return toJSON(400);
		}
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/usersWithHeartBeat", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsershadHeartBeat(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = true) int pageNumber) {
		// User names that sent a heartbeat, as a set with nulls removed, returned whole with
		// metadata.
		logger.debug("calling getAllUsersFullBkp... ");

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
			String productType = request.getHeader("productType");
			logger.debug(productType + "...... prod ...showBlockedDevices...");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService
					.getCloudPropertyElement(cloudId);

			int pagNum = 0;
			if (pageNumber > 0)
				pagNum = pageNumber - 1;

			Set<String> userList = reportService.getUsersHadHeartBeat(
					reportQueryElement, productType, cloud);
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();

			long totalRecordsCount = userList.size();

			response.setStatus(200);
			return toJSON(
					HttpServletResponse.SC_OK,
					getMetadataElement(
							cloudPropertyElement.getReportRows(),
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet), userList);
		} catch (Exception e) {
			logger.debug("EXception..." + e.getMessage());
			response.setStatus(500);
			return toJSON(400);
		}
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/usersProtected", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsersProtected(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = true) int pageNumber) {
		// User names counted as protected for the query and product type, returned as a set with
		// nulls removed and its size as the total.
		logger.debug("calling getAllUsersFullBkp... ");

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
			String productType = request.getHeader("productType");
			logger.debug(productType + "...... prod ......");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService
					.getCloudPropertyElement(cloudId);

			int pagNum = 0;
			if (pageNumber > 0)
				pagNum = pageNumber - 1;

			Set<String> userList = reportService.getUsersProtect(
					reportQueryElement, productType, cloud);
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();

			long totalRecordsCount = userList.size();

			response.setStatus(200);
			return toJSON(
					HttpServletResponse.SC_OK,
					getMetadataElement(
							cloudPropertyElement.getReportRows(),
							pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet), userList);
		} catch (Exception e) {
			logger.debug("EXception..." + e.getMessage());
			response.setStatus(500);
			return toJSON(400);
		}
	}

	// True when the string contains any of the characters / ( [ { } < > ; : = ] + ) *. A null or
	// empty string gives false. Each character is tested with String.contains against that set, so
	// Weekly;Report is rejected and Weekly Report accepted.
	private static boolean checkSpecialCharacters(String checkStr) {
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		String specialCharactersString = "/([{}<>;:=]+)(*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);
			if (specialCharactersString.contains(Character.toString(ch))) {
				return true;
			}
			if (i == checkStr.length() - 1) {
				isSpecCharExists = false;
			}
		}
		return isSpecCharExists;
	}

	@RequestMapping(value = "cloud/{cloudName}/getlastSuccessfullbackup/{deviceUUID}", method = RequestMethod.GET)
	public void getlastSuccessfullbackup(
			@PathVariable("cloudName") String cloudName,
			@PathVariable("deviceUUID") String deviceUUID,
			HttpServletRequest request, HttpServletResponse response) {
		// Puts the device's last successful backup, as the service returns it, into the
		// lastSuccessfullbackup response header with an empty body. The user name is decoded
		// before the license check. Authorization uses the path cloud name and the overload
		// without a User, and failure writes 1201 as status.
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();

			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {

				response.setStatus(1201);
				return;
			}
			String lastSuccessfullbackup = reportService
					.getLastSuccessfullBAckup(cloudId, deviceUUID);
			response.setHeader("lastSuccessfullbackup", lastSuccessfullbackup);
			response.setStatus(200);
		} catch (Exception e) {
			logger.error("error..." + e);
			response.setStatus(500);
		}
		return;
	}
	
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview/gsuite", method = RequestMethod.GET)
	public ModelAndView getGsuiteCloudOverview(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		// Overview for the TYPE.GMAIL and TYPE.GOOGLEDRIVE products. Token presence and
		// authorization are checked before the license; a missing token or failed authorization
		// gives 401. The allowed user count is chosen by product type ignoring case, and any other
		// type leaves it unset.
		logger.debug("calling load getGsuiteCloudOverview ... " + request.getHeader("productType"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			String productType = null;
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {

				userName = decodeBase64UTFString(userName);
			}
			Cloud cloud = cl.getCloud();
			cloudName=cloud.getCloudName();
			int cloudId = cloud.getCloudId();

			if (StringUtils.isEmpty(token)) {

				response.setStatus(401);
				return null;
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {

				response.setStatus(401);
				return null;
			}
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				productType = request.getHeader("productType");
				cloudOverviewElement = reportService
						.getGsuiteCloudOverviewElement(cloud, productType);
				cloudOverviewElement.setCloudValidityUntil(cloud
						.getValidityPeriod());
				if (GmailBackupPolicy.TYPE.GMAIL.getProductType()
						.equalsIgnoreCase(productType)) {

					cloudOverviewElement.setNoOfUsersAllowed(getFormattedValue(cloud
							.getNoOfGmailUsersAllowed()));
				} else if (GmailBackupPolicy.TYPE.GOOGLEDRIVE
						.getProductType().equalsIgnoreCase(productType)) {

					cloudOverviewElement.setNoOfUsersAllowed(getFormattedValue(cloud
							.getNoOfGdriveUsersAllowed()));
				}
				logger.debug("....cloudOverviewElement..." + cloudOverviewElement.getNoOfUsersProtected());
			}catch (Exception e) {
				logger.trace("...Error failed to load getGsuiteCloudOverview ..." + e);
				logger.error("...Error failed to load getGsuiteCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("...Error failed to load getGsuiteCloudOverview ..." + e);
			logger.error("...Error failed to load getGsuiteCloudOverview ..." + e.getMessage());
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("...Error failed to load getGsuiteCloudOverview ..." + e);
			logger.error("...Error failed to load getGsuiteCloudOverview ..." + e.getMessage());
		}
		logger.debug("... end of calling load getGsuiteCloudOverview ... ");
		return modelAndView;
	}
	
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/consumption/", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Map<String, Object>> getCloudConsumption(
	        @PathVariable("cloudName") String cloudName,
	        HttpServletRequest request,
	        HttpServletResponse response) {

	    // Deprecated consumption endpoint. It returns a ResponseEntity whose customerId comes from
	    // the registrationKey header and whose consumption list is never null. Authorization runs
	    // before the license check and returns null on failure. License failure gives 400 and an
	    // unexpected exception 500, each with a one-key error map.
	    String registrationKey = request.getHeader("registrationKey");
	    logger.info("{} Fetching consumption details for cloud: {}", registrationKey, cloudName);

	    try {
	        // Validate license
	        CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	        int cloudId = cl.getCloud().getCloudId();
	        
	        String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if(!getAuthToken(cloudName, cloudId, token, response, userName, azrToken)) {
				
				return null;
			}
	        if (!checkLicense(cl, response)) {
	            return ResponseEntity.status(HttpServletResponse.SC_BAD_REQUEST)
	                    .body(Map.of("error", "Invalid license"));
	        }

	        // Fetch consumption details from service
	        List<Map<String, Object>> consumptionList = reportService.getCloudConsumptionElement(cl.getCloud());

	        // A null or empty result becomes an empty list, so consumptionInfo is always a list in
	        // the body.
	        if (consumptionList == null || consumptionList.isEmpty()) {
	            logger.warn("\ufe0f No consumption data found for cloud {}", cloudName);
	            consumptionList = new ArrayList<>();
	        }
	        
	        // Build the simplified response body
	        Map<String, Object> responseBody = new LinkedHashMap<>();
	        // The LinkedHashMap keeps customerId before consumptionInfo in the JSON output.
	        responseBody.put("customerId", registrationKey);
	        responseBody.put("consumptionInfo", consumptionList);

	     // Log complete payload before sending
	        logger.info("Returning simplified consumption for cloud {}: {}", cloudName, responseBody);
	        
	        return ResponseEntity.ok(responseBody);
	
	    } 
	    catch (Exception e) {
	        logger.error(" Unexpected error in getCloudConsumption: {}", e.getMessage(), e);
	        return ResponseEntity.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
	                .body(Map.of("error", "Unexpected server error"));
	    }
	}

}
