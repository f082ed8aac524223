/*
 * Spring MVC endpoints under cloud/{cloudName}/ that read and change which sync policy each user
 * is mapped to, and that hand a device its group sync policy. Every handler runs the same gate
 * first: it validates the license for the path's cloud name, checks it with checkLicense, takes
 * the cloud id from the license record and verifies the token headers through getAuthToken. Only
 * then does it call UserBackupPolicyMappingService with the policy type "syncPolicy", or
 * SyncPolicyService. Results go out as HTTP status codes and response headers, as toJSON bodies
 * for the listing endpoints, or as an xmlview model for the group policy endpoint.
 * CloudConfigRegistry supplies per-cloud settings shared by the handlers, looked up by cloud id.
 */
package com.zallavia.pc.controller.sp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.PolicyMappingElement;
import com.zallavia.paracloud.element.PolicyMappingListElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.EventHub;
import com.zallavia.pcbd.domain.User;
import com.zallavia.sp.service.SyncPolicyService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * UserSyncPolicyMappingController maps user to sync policies and policy refresh
 */

@Controller
public class UserSyncPolicyMappingController extends BaseController {

	private static Logger logger = LogManager.getLogger(UserSyncPolicyMappingController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;

	@Autowired
	private EventHubManagementService eventHubManagementService;

	@Autowired
	private AuthorizationService authorizationService;

	@Autowired
	private UserManagementService userManagementService;

	@Autowired
	private SyncPolicyService syncPolicyService;

	/**
	 * Shared log prefix used by the paged listing handler and by both bulk update handlers, so
	 * their failures log identical text.
	 */
	private static final String ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING = "Error failed to load AllUserSyncPolicyMapping ...";

	/**
	 * Per-cloud configuration keyed by cloud id; the listing handler reads its page size from it,
	 * and the group policy handler reads its default file chunk size.
	 */
	@Autowired
	CloudConfigRegistry registry;

	/**
	 * <p>
	 * To edit sync policy for user
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * <b>URL: </b> cloud/{cloudName}/user/edit/syncPolicy/
	 * <p>
	 * <b>Method: </b> POST
	 * <p>
	 * <b>Request Header: </b> token, azuretToken , userName, newPolicyName,
	 * loginUserName
	 * <p>
	 * <b>Request Payload: </b> None
	 * <p>
	 * <b>Response Payload: </b> None
	 * <p>
	 * 
	 * @param pathCloudName - cloudName
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/user/edit/syncPolicy/", method = RequestMethod.POST)
	public void editSyncPolicyForUser(@PathVariable("cloudName") final String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling editSyncPolicyForUser ...");
		try {
			// A failed license check ends the request with status 400 before any token or mapping
			// service is touched; the same gate opens every handler here.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			// From here on the cloud name comes from the license record rather than the raw path
			// segment, so the token check and the save both use that name.
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			// When the token check fails, this handler returns without setting a status of its
			// own, so the response carries whatever getAuthToken left on it.
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return;

			userName = request.getHeader("userName");
			String newPolicyName = request.getHeader("newPolicyName");
			String loginUserName = request.getHeader("loginUserName");

			// The literal "syncPolicy" selects the sync policy mappings in the shared mapping
			// service. The CHANGE_SYNC_POLICY action value and loginUserName go along with the
			// user and the new policy name.
			userBackupPolicyMappingService.saveUserPolicyMapping(cloudId, cloudName, userName, newPolicyName,
					loginUserName, "syncPolicy",
					PCActionTypes.CHANGE_SYNC_POLICY.getActionTypeValue());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to edit SyncPolicyForUser ..." + e);
			logger.error("Error failed to edit SyncPolicyForUser ..." + e.getMessage());
		}
		logger.debug("end of calling editSyncPolicyForUser ...");
	}

	/**
	 * <p>
	 * To load all user sync policy mapping
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * 
	 * URL : cloud/{cloudName}/load/all/userSyncPolicy/
	 * <p>
	 * 
	 * Method : GET
	 * <p>
	 * 
	 * Request Headers: token, azuretToken, userName
	 * 
	 * <p>
	 * 
	 * Request Payload : None
	 * <p>
	 * 
	 * @param pathCloudName        - cloudName
	 * @param pageNumberInteger    - pageNumberInteger
	 * @param request
	 * @param response
	 * @return object
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/all/userSyncPolicy/", method = RequestMethod.GET)
	@ResponseBody
	public Object loadAllUserSyncPolicyMapping(@PathVariable("cloudName") String pathCloudName,
			@RequestParam(value = "pageNumber", required = false) Integer pageNumberInteger,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load AllUserSyncPolicyMapping ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// Paging: with no pageNumber parameter, both pageNumber and skipValue stay 0. With
			// pageNumber=1, skipValue is 0, and with pageNumber=3 it is 2. The original pageNumber
			// goes into the metadata, and skipValue goes to getPolicyElements.
			int pageNumber = 0;
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return null;
			int skipValue = 0;
			// The acting user is taken from the stored token record, not from the userName header,
			// and all the admin checks below use that user.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User user = authorizationTokens.getUser();
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			// Only read-only admins and full admins may list mappings. Anyone else is turned away
			// before any mapping is loaded, with the HTTP status set to 500 while the JSON body is
			// built from code 400.
			boolean validAdmin = false;
			if ((user != null && user.isReadOnlyAdmin()) || user.isAdmin()) {
				validAdmin = true;
			}
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + user.getUserName());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return toJSON(400);
			}

			// Page size for this cloud comes from the registry and is used both for fetching the
			// page and for the metadata.
			int recordsCount = (registry.get(cloudId)).getReportDisplayRecords();
			EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = userBackupPolicyMappingService
					.getPolicyElements(cloudId, skipValue, recordsCount, "syncPolicy", user);
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(HttpServletResponse.SC_OK);
			// The query parameters and request URI are handed to getMetadataElement together with
			// the page size, page number and total count.
			Map<String, String[]> paramSet = request.getParameterMap();
			List<String> policyNames = new ArrayList<>();
			// For a read-only admin, the names collected here are the sync policies listed as
			// administered by that user. The list stays empty when there are none.
			if (user != null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin....." );
				if (!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
					policyNames.addAll(user.getSyncPoliciesAdmin());
				}
			}
			long totalRecordsCount = 0;

			// A read-only admin's total counts only mappings to the policies collected above,
			// while a full admin's total covers every sync policy mapping in the cloud.
			if (user.isReadOnlyAdmin()) {
				totalRecordsCount = userBackupPolicyMappingService.loadAllSyncPoliciesMappingCount(cloudId, policyNames);
			} else {
				totalRecordsCount = userBackupPolicyMappingService.getTotalMapping(cl.getCloud(), "syncPolicy", "syncPolicy");
			}
			logger.debug(recordsCount + "end of loading AllUserSyncPolicyMapping ..." + totalRecordsCount);

			// The body pairs the paging metadata with the page of mappings already fetched, under
			// a 200 code.
			return toJSON(200, getMetadataElement(recordsCount, pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), editUserBackupPolicyMappingElement);

		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e.getMessage());
			return toJSON(500);
		}

	}

	/**
	 * <p>
	 * To load user backup policy mapping details for given users
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * 
	 * URL : cloud/{cloudName}/load/userSyncPolicy/users/
	 * <p>
	 * 
	 * Method : GET
	 * <p>
	 * 
	 * Request Headers: token, azuretToken , userNames
	 * <p>
	 * 
	 * Request Payload :None
	 * <p>
	 * 
	 * @param pathCloudName - cloudName
	 * 
	 * @return object
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/userSyncPolicy/users/", method = RequestMethod.GET)
	@ResponseBody
	public Object loadAllUsersBackupPolicyMapping(@PathVariable("cloudName") String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load /userSyncPolicy/users ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return null;
			// userNames is a comma-separated header. Only a missing header gives 400; an empty
			// string passes and becomes a single empty name.
			String userNames = request.getHeader("userNames");
			logger.debug(" user names .....................  " + userNames);
			if (userNames == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(400);
			}
			// Duplicates are removed by passing the names through a HashSet, which also drops
			// their original order, so "a,b,a" becomes two names in hash order. Names are not
			// trimmed, so "a, b" keeps " b" with its leading space.
			List<String> list = new ArrayList<String>(Arrays.asList(userNames.split(",")));
			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// The requesting user from the token record is passed to the service along with the
			// deduplicated names.
			User user = authorizationTokens.getUser();
			EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = userBackupPolicyMappingService
					.getBackupPolicyElements(cloudId, list, "syncPolicy", user);
			// On success the mapping element is returned under a 200 code. A BaseException instead
			// yields status 500 and a toJSON(500) body.
			return toJSON(200, editUserBackupPolicyMappingElement);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load AllUserBackupPolicyMapping ..." + e);
			logger.error("Error failed to load AllUserBackupPolicyMapping ..." + e.getMessage());
			return toJSON(500);
		}

	}

	/**
	 * <p>
	 * To update user policy
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * 
	 * URL : cloud/{cloudName}/update/userSyncPolicy/
	 * <p>
	 * 
	 * Method : GET
	 * <p>
	 * 
	 * Request Headers: token, azuretToken , loginUserName, userNames, policyName
	 * 
	 * <p>
	 * 
	 * Request Payload : None
	 * <p>
	 * 
	 * Response Payload : None
	 * <p>
	 * 
	 * @param pathCloudName - cloudName
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/update/userSyncPolicy/", method = RequestMethod.GET)
	public void bulkUserPolicyUpdate(@PathVariable("cloudName") String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling update /update/userSyncPolicy/users/ ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return;
			// Bulk assignment driven only by headers: one policyName is applied to every name in
			// the comma-separated userNames header.
			String loginUserName = request.getHeader("loginUserName");
			String userNames = request.getHeader("userNames");
			String policyName = request.getHeader("policyName");
			logger.debug(" user names .....................  " + userNames);
			// A missing userNames header sets 400 and returns with no body; an empty header passes
			// on as a single empty name.
			if (userNames == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// Same deduplication as the lookup handler: the order is lost and the names are not
			// trimmed.
			List<String> list = new ArrayList<String>(Arrays.asList(userNames.split(",")));

			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			// The service returns the users it did not assign as a single string, and that string
			// is echoed to the caller in the unAssignedUsers response header.
			String unAssignedUsers = userBackupPolicyMappingService.updateUserPolicysOld(cloudId, list, policyName,
					loginUserName, "syncPolicy",
					PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue());
			response.setHeader("unAssignedUsers", unAssignedUsers);
			// StringUtils.isEmpty is true for both null and "", so either result means every user
			// was assigned and the status is 200. Anything else gives 409 Conflict.
			if (StringUtils.isEmpty(unAssignedUsers)) {
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(HttpServletResponse.SC_CONFLICT);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e.getMessage());
		}
		logger.debug("end of  /update/userSyncPolicy/users/ ......");
	}

	/**
	 * <p>
	 * To update user policy
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * 
	 * URL : cloud/{cloudName}/update/userSyncPolicy/users/
	 * <p>
	 * 
	 * Method : POST
	 * <p>
	 * 
	 * Request Headers: token, azuretToken , loginUserName
	 * 
	 * <p>
	 * 
	 * Request Payload : Bulk Policy Update to User
	 * <p>
	 * 
	 * Response Payload : None
	 * <p>
	 * 
	 * @param pathCloudName            - cloudName
	 * @param policyMappingListElement
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/update/userSyncPolicy/users/", method = RequestMethod.POST)
	public void bulkUserPolicyUpdate(@PathVariable("cloudName") String pathCloudName,
			@RequestBody final PolicyMappingListElement policyMappingListElement, final HttpServletRequest request,
			final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling update /update/userSyncPolicy/users/ ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return;
			String loginUserName = request.getHeader("loginUserName");
			// The service returns the mappings it could not apply. Only their presence affects the
			// reply: null or empty gives 200, otherwise 409. The list itself is not written to the
			// response.
			List<PolicyMappingElement> unAssignedUsers = userBackupPolicyMappingService.updateUserPolicys(cloudId,
					policyMappingListElement.getPolicyMappingList(), loginUserName, "syncPolicy",
					PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue());
			if (CollectionUtils.isEmpty(unAssignedUsers)) {
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(HttpServletResponse.SC_CONFLICT);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_USER_SYNC_POLICY_MAPPING + e.getMessage());
		}
		logger.debug("end of  /update/userSyncPolicy/users/ ......");
	}

	/**
	 * <p>
	 * To get sync group policy details by group name and personal group policy using user name
	 * <p>
	 * <b>Web Service Details</b>
	 * <p>
	 * 
	 * URL : cloud/{cloudName}/groupSyncPolicy
	 * <p>
	 * 
	 * Method : GET
	 * <p>
	 * 
	 * Request Headers: token, azuretToken , deviceUUID, userName
	 * 
	 * <p>
	 * 
	 * Request Payload : None
	 * <p>
	 * 
	 * Response Payload : <groupSyncPolicyElement>
	 * <p>
	 * 
	 * @param pathCloudName - cloudName
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/groupSyncPolicy", method = RequestMethod.GET)
	public ModelAndView getGroupPolicyDetails(@PathVariable("cloudName") String pathCloudName,
			final HttpServletRequest request, final HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load groupSyncPolicyElement ...");
		ModelAndView modelAndView = new ModelAndView();
		// This endpoint renders its model through the xmlview view, unlike the JSON listing
		// endpoints.
		modelAndView.setViewName("xmlview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// Here the canonical cloud name is taken before the license check, so the token check
			// and all later service calls use it.
			cloudName = cl.getCloud().getCloudName();
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				logger.error("License failed in load groupSyncPolicyElement  ...");
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			final String azrToken = request.getHeader("azuretToken");
			if (!this.getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken))
				return null;
			userName = request.getHeader("userName");
			// An empty token gives 400. This check runs only after getAuthToken has already
			// accepted the request.
			if (StringUtils.isEmpty(token)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				logger.error("Token is empty load groupSyncPolicyElement  ...");
				return null;
			}
			// The device UUID identifies which device's group policy to load and which pending
			// refresh event to clear at the end.
			final String deviceUUID = request.getHeader("deviceUUID");

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// If no token record exists, the handler returns null with status 400 and logs the
			// device and user for tracing.
			if (authorizationTokens == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				logger.error(
						deviceUUID + "authorizationTokens null failed in load groupPolicyElement  ..." + userName);
				logger.error("TOKEN from Client ............. not found");
				return null;
			}
			BluSyncGroupSyncPolicyElement groupSyncPolicyElement = syncPolicyService
					.getBluSyncGroupSyncPolicyElement(cloudId, cloudName, userName, deviceUUID);
			// The full sync policy is fetched only when a group policy element was found, by that
			// element's policy group name.
			SyncPolicyElement syncPolicy = groupSyncPolicyElement == null ? null
					: syncPolicyService.getSyncPolicy(cloudId, cloudName, groupSyncPolicyElement.getPolicygroupName());
			if (groupSyncPolicyElement != null) {
				// cpu and memory utilization values are swapped for the client
				long cpuUtil = groupSyncPolicyElement.getCpuUtilization();
				groupSyncPolicyElement.setCpuUtilization(groupSyncPolicyElement.getMemoryUtilization());
				groupSyncPolicyElement.setMemoryUtilization(cpuUtil);
				// The group element sent to the client takes its search algorithm setting from the
				// full sync policy.
				groupSyncPolicyElement.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
			}

			// policy-level chunk size overrides the cloud default when set
			String fileChunkableSize = String.valueOf((registry.get(cloudId)).getFileChunkableSize());
			// A policy chunk size of 0 counts as unset. With no policy, or a policy value of 0,
			// the header carries the cloud's default; a policy value of 8 would send "8" instead.
			if (syncPolicy != null && syncPolicy.getFileChunkableSize() != 0) {
				fileChunkableSize = String.valueOf(syncPolicy.getFileChunkableSize());
			}
			// The group element is added even when it is null, and the chunk size header is set
			// either way.
			modelAndView.addObject(groupSyncPolicyElement);
			response.setHeader("fileChunkableSize", fileChunkableSize);
			response.setStatus(HttpServletResponse.SC_OK);
			// Once the policy has been prepared, the pending SYNCPOLICY_REFRESH event for this
			// user and device is deleted. If that delete throws, the catch below changes the
			// status to 500 even though the model is already filled.
			EventHub eventHub = new EventHub();
			eventHub.setActionToUserName(userName);
			eventHub.setActionToDeviceUUID(deviceUUID);
			eventHub.setAction(CPHelperConstant.EVENTHUB_ACTION.SYNCPOLICY_REFRESH.toString());
			eventHubManagementService.deleteAction(cloudId, cloudName, eventHub);

		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load groupSyncPolicyElement  ..." + e);
			logger.error("Error failed to load groupSyncPolicyElement  ..." + e.getMessage());
		}
		logger.debug("end of load groupSyncPolicyElement ...");
		return modelAndView;
	}
}
