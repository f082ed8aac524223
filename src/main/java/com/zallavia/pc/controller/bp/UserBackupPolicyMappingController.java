/*
 * Spring MVC handlers, one set per cloud, that report and change which backup policy each user is
 * mapped to, and send group policy settings to clients. Every handler first resolves the cloud
 * through licenseService.validateLicense and checkLicense. Most handlers then check a "token"
 * header, either through performAuthorization or through a direct token lookup. Work is passed to
 * the mapping, policy or device services, and results go back mainly as HTTP status codes and
 * response headers, with a JSON or XML view body for the load handlers. A caught exception becomes
 * status 500, and the handler still ends normally.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.EditDeviceContainerElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * checkLicense and performAuthorization are not declared here, so they come from BaseController.
 * Each handler passes them the live response, and a later status this class sets overwrites
 * whatever they set.
 */
@Controller
public class UserBackupPolicyMappingController extends BaseController {

	private static Logger logger = LoggerFactory
			.getLogger(UserBackupPolicyMappingController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;
	
	@Autowired
	private BackupPolicyService backupPolicyService;

	
	@Autowired
	private DeviceManagementService deviceManagementService;
	
	@Autowired
	private AuthorizationService authorizationService;

	/**
	 * Per-cloud configuration, looked up by cloud id; the paged listing uses it only to read how
	 * many records a page holds.
	 */
	@Autowired
	private CloudConfigRegistry registry;


	/**
	 * Header names the client sends to identify the device and the end user.
	 */
	private static final String DEVICE_UUID = "deviceUUID";
	private static final String USER_NAME = "userName";
	
	/**
	 * Log texts shared by several handlers, so a failure in any of them logs the same prefix.
	 */
	private static final String ERROR_FAILED_TO_LOAD_GROUP_POLICY_ELEMENT="Error failed to load groupPolicyElement  ...";
	private static final String END_OF_LOADING_ALL_BACKUP_POLICY_MAPPING="end of loading AllUserBackupPolicyMapping ...";
	private static final String ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING="Error failed to load AllUserBackupPolicyMapping ...";
	
	/**
	 * Confirms that the license, the token and the device are all valid, and answers with status
	 * only: 200 and an empty jsonview when the device named by the deviceUUID header exists.
	 * Failures set 400 and return null instead of the model.
	 */
	@RequestMapping(value = "cloud/{cloudName}/deviceBackupPolicy", method = RequestMethod.GET)
	public ModelAndView getDeviceLicense(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load deviceBackupLicenseElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// A failed license check ends with 400, set after checkLicense has run.
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (StringUtils.isEmpty(token)) {
				response.setStatus(400);
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			// On failure no status is set here, so the response keeps whatever
			// performAuthorization wrote to it.
			statusSet = performAuthorization(cloudId, cloudName,
					token, response);
			if (!statusSet) {
				return null;
			}
			
			String deviceUUID = request.getHeader(DEVICE_UUID);
			// An unknown or missing deviceUUID yields a null device and therefore 400.
			Device device = deviceManagementService.getDeviceProperties(cloudId, cloudName, deviceUUID);
			if(device == null){
				response.setStatus(400);
				return null;
			}
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error failed to load all deviceBackupLicenseElement  ..."
					+ e);
			logger.error("Error failed to load all deviceBackupLicenseElement  ..."
					+ e.getMessage());
		}
		logger.debug("end of load all deviceBackupLicenseElement ...");
		return modelAndView;
	}

	/**
	 * Returns the user's group policy element in an xmlview and copies settings from the mapped
	 * backup policy into response headers. The token only has to resolve to a stored token record;
	 * performAuthorization is not called.
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value = "cloud/{cloudName}/groupPolicy", method = RequestMethod.GET)
	public ModelAndView getGroupPolicyDetails(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load groupPolicyElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// The canonical cloud name from the license replaces the path value before any lookups
			// use it.
			cloudName = cl.getCloud().getCloudName();
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				logger.error("License failed in load groupPolicyElement  ...");
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (StringUtils.isEmpty(token)) {
				response.setStatus(400);
				logger.error("Token is empty load groupPolicyElement  ...");
				return null;
			}
			String deviceUUID = request.getHeader(DEVICE_UUID);
			String userName = request.getHeader(USER_NAME);
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
			if(authorizationTokens == null) {
				response.setStatus(400);
				logger.error(deviceUUID+"authorizationTokens null failed in load groupPolicyElement  ..."+userName);
				return null;
			}
			// The mapping supplies the BackupPolicy used for every header below. If the mapping is
			// null, getBackupPolicy throws, and the Exception catch turns that into 500.
			UserBackupPolicyMapping userBackupPolicyMapping=backupPolicyService.getUserPolicyMapping(cloudId, userName);
			BluSyncGroupBackupPolicyElement groupPolicyElement = backupPolicyService.getBluSyncGroupPolicyElement(cloudId, cloudName, userName, deviceUUID, cl.getCloud());
			BackupPolicy backupPolicy=userBackupPolicyMapping.getBackupPolicy();
			if(groupPolicyElement!=null) {
				// The element's CPU and memory utilization values are exchanged before it is sent:
				// cpu 30 and memory 60 leave cpu 60 and memory 30. The search algorithm setting is
				// copied from the mapped policy.
				long cpuUtil = groupPolicyElement.getCpuUtilization();
				groupPolicyElement.setCpuUtilization(groupPolicyElement.getMemoryUtilization());
				groupPolicyElement.setMemoryUtilization(cpuUtil);
				groupPolicyElement.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
			}
			// A stored crawl limit of 0 means unset and sends "500"; a limit of 1200 sends "1200".
			String crawlLimit = "500";
			if(backupPolicy.getCrawlLimit() !=0) {
				crawlLimit = String.valueOf(backupPolicy.getCrawlLimit());
			}
			// Same rule for chunk size: 0 falls back to the PCHelperConstant value, and any other
			// value is sent as is.
			String fileChunkableSize = String.valueOf(PCHelperConstant.getFileChunkableSize());
			if(backupPolicy.getFileChunkableSize() !=0) {
				fileChunkableSize = String.valueOf(backupPolicy.getFileChunkableSize());
			}
			modelAndView.addObject(groupPolicyElement);
			//Set the Crawl limit and File Chunkable size
			response.setHeader("crawlLimit", crawlLimit);
			response.setHeader("fileChunkableSize", fileChunkableSize);
			// Boolean policy flags travel as the strings "true" or "false".
			response.setHeader("legalHoldEnabled", Boolean.toString(backupPolicy.isLegalHoldEnabled()));
			response.setHeader("vssEnabled", Boolean.toString(backupPolicy.isVssEnabled()));
			response.setHeader("backupSystemFilesEnabled", Boolean.toString(backupPolicy.isBackupSystemFilesEnabled()));
			response.setHeader("fullBackupSchedule", backupPolicy.getFullBackupSchedule());
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_GROUP_POLICY_ELEMENT
					+ e);
			logger.error(ERROR_FAILED_TO_LOAD_GROUP_POLICY_ELEMENT
					+ e.getMessage());
		}
		logger.debug("end of load groupPolicyElement ...");
		return modelAndView;
	}

	/**
	 * Answers whether a policy is mapped: 200 with header isUserPolicyMapped "true", or 400 with
	 * no header. No token check is made, only the license check.
	 */
	@RequestMapping(value = "cloud/{cloudName}/check/groupPolicy/{userName}/", method = RequestMethod.GET)
	public void getDeviceBackupForMachine(
			@PathVariable(value = "cloudName") String cloudName,
			@PathVariable(value = "userName") String userName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load deviceBackupElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// The syncpolicy header picks the branch: "true" in any case asks for a sync policy
			// mapping, and other values fall through to the server backup or backup policy checks.
			String policyType = request.getHeader("syncpolicy");
			String deviceUUID = request.getHeader(DEVICE_UUID);
			
			boolean isUserPolicyMapped = false;
			if (!StringUtils.isEmpty(policyType) && "true".equalsIgnoreCase(policyType)) {
				isUserPolicyMapped = userBackupPolicyMappingService.isUserPolicyMapped(cloudId, cloudName, userName,
						"syncPolicy");
			} else if(isFeatureEnabled(cl, "Server Backup Enabled")) {
				logger.debug("policy check for server backup");
				List<EditDeviceContainerElement> deviceContainerListElement = deviceManagementService
						.getAllDeviceContainers(cloudId, deviceUUID);
				// mapped only while every container has a backup policy name
				for (EditDeviceContainerElement deviceContainer : deviceContainerListElement) {
					// The flag is set inside the loop, so an empty container list leaves it false
					// and the request ends in 400.
					isUserPolicyMapped = true;
					// Only an exact empty name counts as unmapped; a null name does not equal ""
					// and so counts as mapped.
					if("".equals(deviceContainer.getBackupPolicyName())) {
						isUserPolicyMapped = false;
						break;
					}
				}
			} else if (StringUtils.isEmpty(policyType) || "false".equalsIgnoreCase(policyType)) {
				isUserPolicyMapped = userBackupPolicyMappingService.isUserPolicyMapped(cloudId, cloudName, userName,
						"backupPolicy");
			}
			// Anything other than a confirmed mapping answers 400.
			if(!isUserPolicyMapped) {
				response.setStatus(400);
				return;
			}
			response.setHeader("isUserPolicyMapped", Boolean.toString(isUserPolicyMapped));
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error failed to load deviceBackupElement ..." + e);
			logger.error("Error failed to load deviceBackupElement ..."
					+ e.getMessage());
		}
		logger.debug("end of loading deviceBackupElement ...");
	}

	/**
	 * Returns one page of user to backup policy mappings as jsonview, offset by the skipValue
	 * header and sized by the cloud's report display setting.
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/all/userBackupPolicy/", method = RequestMethod.GET)
	public ModelAndView loadAllUserBackupPolicyMapping(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load AllUserBackupPolicyMapping ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		boolean statusSet = false;
		try {

			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			// getIntHeader gives -1 when the header is absent and throws NumberFormatException for
			// non-numeric text, which the BaseException catch does not handle.
			int skipValue = request.getIntHeader("skipValue");
			// The same User instance given to performAuthorization is then handed to the service,
			// so whatever the authorization step sets on it reaches the query.
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, request.getHeader("token"), user, response, null)) {
				return null;
			}
			// Page size comes from per-cloud configuration rather than from the request.
			int recordsCount = registry.get(cloudId).getReportDisplayRecords();
			EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = userBackupPolicyMappingService
					.getPolicyElements(cloudId, skipValue, recordsCount, "backupPolicy", user);
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e.getMessage());
		}
		logger.debug(END_OF_LOADING_ALL_BACKUP_POLICY_MAPPING);
		return modelAndView;
	}

	/**
	 * Returns backup policy mappings for the users listed, comma separated, in the userNames
	 * header.
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/userBackupPolicy/users/", method = RequestMethod.GET)
	public ModelAndView loadAllUsersBackupPolicyMapping(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load load/userBackupPolicy/users ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String userNames = request.getHeader("userNames");
			// A missing header is rejected with 400 before the token is checked.
			if (userNames == null) {
				response.setStatus(400);
				return null;
			}
			// Names are split on commas and deduplicated through a HashSet, which drops the
			// original order: "a,b,a" becomes a and b in hash order. Pieces are not trimmed, so
			// "a, b" keeps " b", and "a,,b" keeps an empty name.
			List<String> list = new ArrayList<String>(Arrays.asList(userNames
					.split(",")));
			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, request.getHeader("token"), user, response, null)) {
				return null;
			}
			EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = userBackupPolicyMappingService
					.getBackupPolicyElements(cloudId, list, "backupPolicy", user);
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e.getMessage());
		}
		logger.debug("end of loading load/userBackupPolicy/users ...");
		return modelAndView;
	}

	/**
	 * Assigns the policy named in the policyName header to every user in userNames, deduplicated
	 * the same way as the load handler. It is mapped to GET even though it changes data.
	 */
	@RequestMapping(value = "cloud/{cloudName}/update/userBackupPolicy/users/", method = RequestMethod.GET)
	public void bulkUserPolicyUpdate(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling update /update/userBackupPolicy/users/ ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			// Authorization uses the canonical cloud name from the license, not the path value.
			if (!performAuthorization(cloudId, cl.getCloud().getCloudName(),
					request.getHeader("token"), response)) {
				return;
			}

			String loginUserName = request.getHeader("loginUserName");
			String userNames = request.getHeader("userNames");
			String policyName = request.getHeader("policyName");
			logger.debug(" user names .....................  " + userNames);
			// This null check comes after authorization, so an unauthorized request with no
			// userNames header never reaches 400 here.
			if (userNames == null) {
				response.setStatus(400);
				return;
			}

			List<String> list = new ArrayList<String>(Arrays.asList(userNames
					.split(",")));
			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);

			// The service's list of users it could not assign is returned as the unAssignedUsers
			// header. Missing policyName or loginUserName headers are passed on as null.
			String unAssignedUsers = userBackupPolicyMappingService
					.updateUserPolicysOld(cloudId, list, policyName, loginUserName,
							"backupPolicy", PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
			response.setHeader("unAssignedUsers", unAssignedUsers);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_BACKUP_POLICY_MAPPING
					+ e.getMessage());
		}
		logger.debug("end of  /update/userBackupPolicy/users/ ......");
	}

	/**
	 * Changes one user's backup policy mapping to newPolicyName and records the change with the
	 * CHANGE_BACKUP_POLICY action type and the loginUserName header. The outcome is signalled only
	 * by status: 200 on success or 500 on BaseException.
	 */
	@RequestMapping(value = "cloud/{cloudName}/user/edit/backupPolicy/", method = RequestMethod.POST)
	public void editBackupPolicyForUser(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling editBackupPolicyForUser ...");
		boolean statusSet = false;
		try {

			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// The userName header is read before authorization but used only after it succeeds.
			String userName = request.getHeader(USER_NAME);
			if (!performAuthorization(cloudId, cloudName,
					request.getHeader("token"), response)) {
				return;
			}
			String newPolicyName = request.getHeader("newPolicyName");
			String loginUserName = request.getHeader("loginUserName");
			userBackupPolicyMappingService.saveUserPolicyMapping(cloudId,
					cloudName, userName, newPolicyName, loginUserName,
					"backupPolicy", PCActionTypes.CHANGE_BACKUP_POLICY.getActionTypeValue());

			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error failed to edit BackupPolicyForUser ..." + e);
			logger.error("Error failed to edit BackupPolicyForUser ..."
					+ e.getMessage());
		}
		logger.debug("end of calling editBackupPolicyForUser ...");
	}

	
	/**
	 * Same flow and headers as getGroupPolicyDetails, except that the element goes out unchanged:
	 * its CPU and memory values are not exchanged and no search algorithm is copied onto it.
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value = "cloud/{cloudName}/get/groupPolicy", method = RequestMethod.GET)
	public ModelAndView getGroupPolicyDetailsForUser(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load groupPolicyElement ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		boolean statusSet = false;
		try {
			// Get Cloud authentication start
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			cloudName = cl.getCloud().getCloudName();
			statusSet = checkLicense(cl, response);
			if (!statusSet) {
				response.setStatus(400);
				logger.error("License failed in load groupPolicyElement  ...");
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (StringUtils.isEmpty(token)) {
				response.setStatus(400);
				logger.error("Token is empty load groupPolicyElement  ...");
				return null;
			}
			String deviceUUID = request.getHeader(DEVICE_UUID);
			String userName = request.getHeader(USER_NAME);
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
			if(authorizationTokens == null) {
				response.setStatus(400);
				logger.error(deviceUUID+"authorizationTokens null failed in load groupPolicyElement  ..."+userName);
				return null;
			}
			UserBackupPolicyMapping userBackupPolicyMapping=backupPolicyService.getUserPolicyMapping(cloudId, userName);
			BluSyncGroupBackupPolicyElement groupPolicyElement = backupPolicyService.getBluSyncGroupPolicyElement(cloudId, cloudName, userName, deviceUUID, cl.getCloud());
			// As in the other group policy handler, a null mapping or policy throws here and ends
			// as 500 through the Exception catch.
			BackupPolicy backupPolicy=userBackupPolicyMapping.getBackupPolicy();
			String crawlLimit = "500";
			if(backupPolicy.getCrawlLimit() !=0) {
				crawlLimit = String.valueOf(backupPolicy.getCrawlLimit());
			}
			String fileChunkableSize = String.valueOf(PCHelperConstant.getFileChunkableSize());
			if(backupPolicy.getFileChunkableSize() !=0) {
				fileChunkableSize = String.valueOf(backupPolicy.getFileChunkableSize());
			}
			modelAndView.addObject(groupPolicyElement);
			//Set the Crawl limit and File Chunkable size
			response.setHeader("crawlLimit", crawlLimit);
			response.setHeader("fileChunkableSize", fileChunkableSize);
			response.setHeader("legalHoldEnabled", Boolean.toString(backupPolicy.isLegalHoldEnabled()));
			response.setHeader("vssEnabled", Boolean.toString(backupPolicy.isVssEnabled()));
			response.setHeader("backupSystemFilesEnabled", Boolean.toString(backupPolicy.isBackupSystemFilesEnabled()));
			response.setHeader("fullBackupSchedule", backupPolicy.getFullBackupSchedule());
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_GROUP_POLICY_ELEMENT
					+ e);
			logger.error(ERROR_FAILED_TO_LOAD_GROUP_POLICY_ELEMENT
					+ e.getMessage());
		}
		logger.debug("end of load groupPolicyElement ...");
		return modelAndView;
	}
	
	/**
	 * A feature counts as enabled when any customisable detail of the cloud has that name,
	 * ignoring case; the detail's value is never read. A null detail list or detail name throws
	 * NullPointerException, which getDeviceBackupForMachine does not catch.
	 */
	private boolean isFeatureEnabled(CloudLicenseTo cl, String feature) {
		List<CloudCustomisableDetails> list = cl.getCloud().getCloudCustomisableDetails();
		for (CloudCustomisableDetails customisableDetails : list) {
			if(customisableDetails.getName().equalsIgnoreCase(feature)) {
				return true;
			}
		}
		return false;
	}
}
