package com.zallavia.pc.controller.bp;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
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

/**
 * Report endpoints under cloud/{cloudName}/report. Every handler follows the same order: validate
 * the license, authorize the caller, then call ReportService, with results rendered through
 * "jsonview". The deprecated GET endpoints authorize with getAuthToken using the raw userName and
 * azuretToken headers. The others use performAuthorization with a decoded userName.
 */
@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;

	private String endDate = dateFormat.format(date);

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
		String cloudName = pathCloudName;
		logger.debug("calling load currentBkp notifications ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// When the license check fails, the status is forced to 400. A null ModelAndView then
			// means no view is rendered.
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// From here on, the cloud name stored in the license replaces the value taken from the
			// path.
			cloudName = cl.getCloud().getCloudName();

			String startDate = request.getHeader("startDate");
			String endDate = request.getHeader("endDate");
			String userName = request.getHeader("userName");
			String deviceName = request.getHeader("deviceName");
			// getIntHeader returns -1 when the header is absent. It throws NumberFormatException
			// for non-numeric values, which the BaseException handler below does not catch.
			int skipValue = request.getIntHeader("skipValue");
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String azrToken = request.getHeader("azuretToken");
			if (!(getAuthToken(cloudName, cloudId, token, response, userName, azrToken))) {
				return null;
			}

			// The raw header value is used here and is not Base64-decoded, unlike the POST
			// endpoints.
			userName = request.getHeader("userName");
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentBkpNotificationHistoryElement(cloudId, cloudName, startDate, endDate, userName, deviceName, skipValue);
			// A null result is replaced by an empty list object, so the JSON view always receives
			// an element.
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// Only BaseException is mapped to 500. Other runtime exceptions propagate out of the
			// handler.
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
				// On these POST endpoints the userName header arrives Base64-encoded and is
				// decoded before authorization. A null or empty header is passed through
				// undecoded.
				userName = decodeBase64UTFString(userName);
			}

			// The same User instance passed to performAuthorization is later read by
			// checkIsReadOnlyAdminAndSetPolicies.
			User user = new User();
			if (!(performAuthorization(cloudId, cloudName, token, user, response, userName))) {
				return null;
			}
			// This must run after performAuthorization, because it uses the user from that step.
			// It must also run before the report call that consumes reportQueryElement.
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
			
			// The service writes the export directly to the response. A false result is reported
			// as 403, and this method renders no view.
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
            // Any failure inside this block is logged and swallowed. The response still returns
            // 200 with the default empty element created above. If isMSPEnvEnabled throws,
            // isMSPEnv stays false and the non-MSP element is returned.
            try {
            	isMSPEnv = reportService.isMSPEnvEnabled(cloudName);
            	logger.debug("process=check if it is MSP environment, Is MSP={}, is logged in user admin={}", isMSPEnv, user.isAdmin());

			           // Non-admin users in an MSP environment get the MSP overview. Admins, and
			           // every user outside MSP, get the full cloud overview.
			           if(isMSPEnv && !user.isAdmin()) {
							if(isMSPEnv && !user.isAdmin()) {
								mspCloudOverviewElement = reportService.getMspCloudOverviewElement(cl.getCloud(), cloudName, user, type);
							}
				} else {
					Cloud cloudObj = licenseService.getCloudByCloudId(cloudId);
					cloudOverviewElement = reportService.getCloudOverviewElement(cl.getCloud(), cloudName, productType);
					cloudOverviewElement.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
					String formatedTotalUsers = "";
					NumberFormat myFormat = NumberFormat.getInstance();
					myFormat.setGroupingUsed(true);
					// NumberFormat.getInstance() uses the default locale. In an English locale,
					// 10000 becomes "10,000".
					formatedTotalUsers=myFormat.format(cl.getCloud().getNoOfBackupUsersAllowed());
					logger.debug(".....formatedTotalUsers...."+formatedTotalUsers);
					cloudOverviewElement.setNoOfBackupUsersAllowed(formatedTotalUsers);
					cloudOverviewElement.setCloudSizeAllowedPercentage(cloudObj.getCloudSizeAllowedPercentage());
					cloudOverviewElement.setCloudSizeLimitReached(cloudObj.isCloudSizeLimitReached());
					cloudOverviewElement.setUsedPercentage(cloudObj.getUsedPercentage());
				}
            } catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..." + e);
				e.printStackTrace();
			}
           
            // This condition must match the one used when filling the elements. Otherwise the
            // element returned would be the empty default rather than the one that was populated.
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
			// A failure here is logged and swallowed, and the empty element is still returned with
			// 200.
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
			// An absent skipValue header gives -1. A non-numeric value throws
			// NumberFormatException, which escapes this handler.
			int skipValue = request.getIntHeader("skipValue");
			List<StorageInfoElement> elements = reportService.getStorageInfoElements(cloudId, cloudName, userName,
					deviceName, skipValue);
			// A null or empty result becomes an empty list, so the view always gets a list.
			if (CollectionUtils.isEmpty(elements)) {
				elements = new ArrayList<>();
			} else {
				for (StorageInfoElement storageInfoElement : elements) {
					// Integer division truncates, and the quotient is labelled GB, so the allowed
					// size is read as megabytes. For example, 1536 becomes "1 GB". Every element
					// gets the same cloud-wide total.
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
		// One division by 1024 is labelled MB, so size is read as kilobytes. The largest unit
		// whose value exceeds 1 is chosen, and the result is formatted with two decimals.
		double m = size / 1024.0;
		double g = size / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		// Thresholds are strict, so a value of exactly one unit drops to the smaller unit. For
		// example, size 1,048,576 gives g = 1.0, which is not above 1, so the result is "1024.00
		// MB". Size 1,572,864 gives "1.50 GB".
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
		// The unit is picked from the total size before dividing, so the average keeps the total's
		// unit even when it is small. For example, size 3,145,728 with 4 users gives g = 3.0 and
		// "0.75 GB". Because of unboxing, a null noOfUsers throws. Zero users gives an infinite
		// double rather than an exception.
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
			// A null result becomes an empty list, so the JSON body is never missing.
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

			// Filters come from request headers. The userName header is used raw, as in the other
			// deprecated GET endpoints.
			reportQueryElement.setUserName(request.getHeader("userName"));
			reportQueryElement.setDeviceName(request.getHeader("deviceName"));
			reportQueryElement.setStartDate(request.getHeader("startDate"));
			reportQueryElement.setEndDate(request.getHeader("endDate"));
			// The skip is fixed at 0, so this endpoint always queries from the first record.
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

}
