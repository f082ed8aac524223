/*
 * Serves the HTTP endpoints for a cloud's sync policies: saving or creating one, loading one by
 * name or for the calling user, listing them in full, in basic form, as names or page by page, and
 * a device check that also records the client version. Most handlers run the same sequence:
 * validate the license for the path's cloud name, swap in the canonical cloud name from the
 * license, read the token and userName headers, authorize, and then call SyncPolicyService. Both
 * save handlers first pass the body through validateSyncPolicyValues, which checks numeric ranges
 * and then hands off to the reflective character check. Read-only admins are limited to the policy
 * names in their getSyncPoliciesAdmin list. A BaseException from any service call becomes status
 * 500.
 */
package com.zallavia.pc.controller.sp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.User;
import com.zallavia.sp.service.SyncPolicyService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.http.HttpStatus;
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
 * Controller whose helpers checkLicense, performAuthorization, getAuthToken,
 * decodeBase64UTFString, toJSON, getMetadataElement and the authorizationService field are not
 * declared here and come from the BaseController it extends.
 */
@Controller
public class SyncPolicyController extends BaseController {

	private static Logger logger = LogManager.getLogger(SyncPolicyController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private SyncPolicyService syncPolicyService; 
	
	@Autowired
	private DeviceManagementService deviceManagementService ;
	
	@Autowired
	private InclusionFilterService inclusionFilterService;
	
	/**
	 * UserManagementService, used for the per-policy mapped user counts in list responses and for
	 * the user lookup in getSyncPolicyForUser.
	 */
	@Autowired
	private UserManagementService managementService;
	
	@Autowired
	CloudConfigRegistry registry;
	/**
	 * Log prefix shared by the error paths of getSyncPolicy and getSyncPolicyForUser.
	 */
	private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY = "Error failed to load BackupPolicy ...";
	
	/**
	 * POST handler that stores the body through syncPolicyService.saveSyncPolicy whether or not a
	 * policy with that name already exists; it refuses only when the stored policy is blocked. It
	 * returns nothing, so the client sees only the status it sets: 200, 400, 331 or 500.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/save", method = RequestMethod.POST)
	void saveSyncPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody SyncPolicyElement syncPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("sync policy name"+syncPolicyElement.getPolicygroupName());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// When checkLicense returns false the handler stops here and sets no status of its
			// own.
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			// The userName header is Base64-decoded only when it is non-empty, so a missing header
			// reaches performAuthorization as null.
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// From here on, the cloud name held in the license record replaces the path value, and
			// every later lookup uses that form.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}
			// The token details are loaded after authorization succeeds because the save records
			// the acting user's name from them.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug(syncPolicyElement.getSearchFilterType() + "*****search filtername*******"
					+ String.valueOf(syncPolicyElement.getSearchFilterInclusionName()));
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			logger.debug(
					"syncPolicyElement...maxfilesize....." + syncPolicyElement.getMaxFileSize());
			logger.debug("syncPolicyElement...cloud credentials present ....."
					+ (syncPolicyElement.getCloudCredential() != null));
			logger.debug("authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			logger.debug("PRIVACY GATE WAY......"
					+ String.valueOf(syncPolicyElement.getPrivacyGatewayMappingElement()));
			
			// validateSyncPolicyValues returns true on failure, not on success; it may already
			// have set 400, and this line sets it again.
			boolean anycheckFailed =  validateSyncPolicyValues(syncPolicyElement,response,cl); 
			if(anycheckFailed) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return ;
			}


			// A null result means no policy with this name exists yet, so the request goes on to
			// save and creates it; an existing policy that is not blocked is overwritten.
			SyncPolicyElement syncPolicyElemnt = syncPolicyService.getSyncPolicy(cloudId, cloudName,syncPolicyElement.getPolicygroupName());
			if (syncPolicyElemnt != null && syncPolicyElemnt.isBlocked()) {
				logger.debug("Sync policy blocked----" + syncPolicyElemnt.isBlocked());
				response.setStatus(331);
				return;
			} 


			syncPolicyService.saveSyncPolicy(cloudId, cloudName, syncPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}

		logger.debug("end of calling cloud/{cloudName}/syncPolicy/save ...");
	}
	
	/**
	 * PUT handler that runs the same license, authorization and validation steps as the POST
	 * handler but only creates: any existing policy with the same name stops the request.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/save", method = RequestMethod.PUT)
	void createSyncPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody SyncPolicyElement syncPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("sync policy name"+syncPolicyElement.getPolicygroupName());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug(syncPolicyElement.getSearchFilterType() + "*****search filtername*******"
					+ String.valueOf(syncPolicyElement.getSearchFilterInclusionName()));
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			logger.debug(
					"syncPolicyElement...maxfilesize....." + syncPolicyElement.getMaxFileSize());
			logger.debug("syncPolicyElement...cloud credentials present ....."
					+ (syncPolicyElement.getCloudCredential() != null));
			logger.debug("authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			logger.debug("PRIVACY GATE WAY......"
					+ String.valueOf(syncPolicyElement.getPrivacyGatewayMappingElement()));
			
			boolean anycheckFailed =  validateSyncPolicyValues(syncPolicyElement,response,cl); 
			if(anycheckFailed) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return ;
			}


			SyncPolicyElement syncPolicyElemnt = syncPolicyService.getSyncPolicy(cloudId, cloudName,syncPolicyElement.getPolicygroupName());
			// An existing policy gives 331 when it is blocked and 406 (SC_NOT_ACCEPTABLE)
			// otherwise; saveSyncPolicy is reached only when the lookup returns null.
			if (syncPolicyElemnt != null) { 

				if(syncPolicyElemnt.isBlocked()) {
					logger.debug("Backup policy Already exists---- and ist blocked....");
					response.setStatus(331);
					return;
				}
				logger.debug("Sync policy Already exists----");
				response.setStatus(HttpStatus.SC_NOT_ACCEPTABLE);
				return;
			} 


			syncPolicyService.saveSyncPolicy(cloudId, cloudName, syncPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * Returns one named policy through the "jsonview" view. On a license, authorization or lookup
	 * failure it returns null with the status already set, so no view is rendered.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/{policyName}/", method = RequestMethod.GET)
	public ModelAndView getSyncPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load syncPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// Here a failed license check also forces 400, overriding any status that checkLicense
			// may have set.
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			SyncPolicyElement syncPolicyElement = syncPolicyService.getSyncPolicy(cloudId, cloudName, policyName);

			// An unknown policy name is answered with 400.
			if (syncPolicyElement == null) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(syncPolicyElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}

		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}
	
	
	/**
	 * Lists every sync policy of the cloud for admins, read-only admins, or callers that send
	 * userEditProfile=true. When the loadOnlyBasic header is set, each entry is trimmed to a few
	 * fields plus a mapped user count.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/all", method = RequestMethod.GET)
	public ModelAndView getAllSyncPolicy(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			HttpServletResponse response){
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			logger.debug("start of cloud/{cloudName}/syncPolicy/load/all ..." + request.getHeader("userEditProfile"));
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String loadOnlyBasic = request.getHeader("loadOnlyBasic");
			// A new User is passed into the six-argument performAuthorization, and the role checks
			// below read this same object after that call.
			User currentUser = new User();

			if (!performAuthorization(cloudId, cloudName, token,currentUser, response, userName)) {
				return null;
			}
			
			List<SyncPolicyElement> syncPolicyElements = syncPolicyService
					.getAllSyncPolicies(cloudId, cloudName);
			  List<SyncPolicyElement> responseSyncPolicyElements = new ArrayList<>();
			  
			if (syncPolicyElements.isEmpty()) {
				syncPolicyElements = new ArrayList<>();
			}
			// Boolean.parseBoolean accepts "true" in any letter case and treats any other text as
			// false; a true value lets a caller with no admin role pass the gate below.
			boolean userEditProfile = false;
			String userEditProfileStr = request.getHeader("userEditProfile");
			if(!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}
			
			boolean validAdmin = false;
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
				validAdmin = true;
			}
			// A caller who fails the role check gets 500, not 403.
			if(!validAdmin) {
				logger.debug("....not admin or readonly admin...."+currentUser.getUserName());
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			
			// A read-only admin with a non-empty allowed list sees only the policies whose
			// non-null name is in that list. When the list is null or empty, no filtering happens
			// here.
			if (currentUser != null && currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getSyncPoliciesAdmin())) {
				logger.debug("....readonly admin..."+String.valueOf(currentUser.getSyncPoliciesAdmin()));
				syncPolicyElements = syncPolicyElements.stream().filter(
						policy -> Objects.nonNull(policy.getPolicygroupName()) && (currentUser.getSyncPoliciesAdmin()).contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			}

			// In basic mode each policy becomes a new element holding only its name, max versions,
			// user size allowed, filter inclusion name and a mapped user count as text. Each
			// policy costs one count call, so 3 policies mean 3 calls to
			// getSyncPolicyMappedUserCountbyPolicyName.
			if(!StringUtils.isEmpty(loadOnlyBasic) && loadOnlyBasic.equalsIgnoreCase("true")) {
				 for (SyncPolicyElement syncPolicyElement : syncPolicyElements) {
					 SyncPolicyElement tempSyncPolicyElement = new SyncPolicyElement();
					 tempSyncPolicyElement.setPolicygroupName(syncPolicyElement.getPolicygroupName());
					 tempSyncPolicyElement.setMaxVersions(syncPolicyElement.getMaxVersions());
					 tempSyncPolicyElement.setUserSizeAllowed(syncPolicyElement.getUserSizeAllowed());
					 tempSyncPolicyElement.setFilterInclusionName(syncPolicyElement.getFilterInclusionName());
					 
					 tempSyncPolicyElement.setMappedUserCount(Long.toString(managementService.getSyncPolicyMappedUserCountbyPolicyName(cloudId, syncPolicyElement.getPolicygroupName())));
					 responseSyncPolicyElements.add(tempSyncPolicyElement);
				}
			 }else {
				 // Outside basic mode, the loaded elements are returned as they are, after any
				 // read-only filtering.
				 responseSyncPolicyElements = syncPolicyElements;
			 }

			modelAndView.addObject(responseSyncPolicyElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
		}
		return modelAndView;
	}

	
	/**
	 * Answers a device's version check: it reports isPolicyModified's result in the
	 * isLatestVersion response header and also stores the device's product version when it has
	 * changed.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/check/syncPolicy/version", method = RequestMethod.GET)
	public void checkGpVersion(@PathVariable("cloudName") String cloudName, 
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load SyncPolicy for device ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// Unlike the other handlers, userName is used exactly as sent, without Base64
			// decoding, and authorization goes through getAuthToken, which also receives the
			// azuretToken header.
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			if(!getAuthToken(cloudName, cloudId,token, response, userName, azrToken)) {
				return;
			}
			String lastModifiedTime = request.getHeader("lastModifiedTime");
			String deviceUUID = request.getHeader("deviceUUID");
			String productVersion = request.getHeader("productVersion");
			// A missing or empty lastModifiedTime header counts as 0. Text that Long.parseLong
			// rejects, such as "abc" or "12.5", ends the call with 400.
			long lastModifiedTimeVal =0L;
			if(!StringUtils.isEmpty(lastModifiedTime)) {
				try {
					lastModifiedTimeVal =  Long.parseLong(lastModifiedTime);
				} catch (NumberFormatException e) {
					logger.error("....bad input for lastModifiedTime..." + lastModifiedTime);
					response.setStatus(HttpStatus.SC_BAD_REQUEST);
					return;
				}
			}
			Boolean isLatestVersion = syncPolicyService.isPolicyModified(cloudId, cloudName, userName, lastModifiedTimeVal);
			// The client version update is best effort: any Exception is logged and swallowed, so
			// the status and the isLatestVersion header are still sent.
			try {
				// The update runs only when both the productVersion and deviceUUID headers are
				// present and the device is found. It happens when the stored version is null or
				// differs by exact comparison: a stored "5.1" against a header of "5.2" triggers
				// it.
				if(!StringUtils.isEmpty(productVersion) && !StringUtils.isEmpty(deviceUUID)) {
					DeviceElement deviceElement = deviceManagementService.getDeviceInfo(cloudId, cloudName, deviceUUID);
					if(deviceElement != null) {
						String clientVersion = deviceElement.getClientVersion();
						logger.debug("Device element product version..........."+clientVersion);
						if(clientVersion != null) {
							if(!clientVersion.contentEquals(productVersion)) {
								deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID, productVersion);
							}
						}else {
							deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID, productVersion);
						}
					}else {
						logger.error("device element is nulll...........");
					}
				}else {
					logger.debug("product version or uuid is empty.....");
				}
				 
			}catch(Exception e){
				logger.trace("check version and update is Failed..." + e);
				logger.error("check version and update is Failed..." + e.getMessage());
			}
			
			response.setStatus(HttpStatus.SC_OK);
			response.setHeader("isLatestVersion", isLatestVersion.toString());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load SyncPolicy ..." + e);
			logger.error("Error failed to load SyncPolicy ..." + e.getMessage());
		}

		logger.debug("end of loading syncPolicy deviceuuid ...");
	}

	/**
	 * Returns the policy assigned to the calling user, found through the user's record rather than
	 * from a name in the path.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/userName", method = RequestMethod.GET)
	public ModelAndView getSyncPolicyForUser(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load syncPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			// The userName header is used here without the Base64 decoding that most other
			// handlers apply.
			String userName = request.getHeader("userName");

			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}

			// The name of the policy comes from the user record; a user with no sync policy name
			// (null or empty) gets 400.
			UserElement userByUserNameOrEmail = managementService.getUserByUserNameOrEmail(cl.getCloud(), userName);
			if(StringUtils.isEmpty(userByUserNameOrEmail.getSyncPolicyName())) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			SyncPolicyElement syncPolicyElement = syncPolicyService.getSyncPolicy(cloudId, cloudName, 
					userByUserNameOrEmail.getSyncPolicyName());

			if (syncPolicyElement == null) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(syncPolicyElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}

		logger.debug("end of loading SyncPolicy ...");
		return modelAndView;
	}
	
	
	/**
	 * Lists policy names only. A read-only admin with an allowed list receives that list itself;
	 * everyone else receives every name the service knows for the cloud.
	 */
	@RequestMapping(value = "cloud/{cloudName}/syncPolicy/loadAllPolicyNames/", method = RequestMethod.GET)
	public ModelAndView getAllSyncPolicyNames(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response)
	{
		 
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			// Here the acting user comes from the token details, unlike getAllSyncPolicy, which
			// passes its own User into performAuthorization.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			
			User currentUser = authorizationTokens.getUser();
			boolean validAdmin = false;
			// A user flagged as admin or read-only admin passes; anyone else is refused with 500.
			if (currentUser != null && currentUser.isReadOnlyAdmin() || currentUser.isAdmin()) {
				validAdmin = true;
			}
			if(!validAdmin) {
				logger.debug("....not admin or readonly admin...."+currentUser.getUserName());
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			
			
			List<String> syncPolicyElements =		  new ArrayList<> ();

			// The read-only admin's list is returned as stored, without checking the names against
			// existing policies.
			if(currentUser.isReadOnlyAdmin()  && !CollectionUtils.isEmpty(currentUser.getSyncPoliciesAdmin())) {
				 syncPolicyElements = currentUser.getSyncPoliciesAdmin();
			}else {
				 syncPolicyElements = syncPolicyService.getAllSyncPoliciyNames(cloudId, cloudName);
			}
	
			if (syncPolicyElements.isEmpty()) {
				syncPolicyElements = new ArrayList<> ();
			}
			modelAndView.addObject(syncPolicyElements);
			logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+syncPolicyElements.size());
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
		}
		return modelAndView;
	
		
	}
	
	
	
	
	/**
	 * POST endpoint that returns one page of policies as a JSON body built by toJSON instead of a
	 * view. The body carries paging metadata and a PolicyResponse whose elements include mapped
	 * user counts.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/syncPolicy/loadAll", method = RequestMethod.POST)
	public @ResponseBody Object getAllSyncPolicyWithPagination(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response,@RequestParam("pageNumber") Integer pageNumberInteger) {
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/syncPolicy/loadAll ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				// The early exits return toJSON with the codes 1202, 1201 and 400 as they stand,
				// rather than rendering a view.
				return toJSON(1202);
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			int pageNumber = 0;
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token,user, response, userName)) {
				return toJSON(1201);
			}
			
			// The cloud's property element provides getReportRows, which feeds the paging metadata
			// at the end.
			CloudPropertyElement cloudPropertyElement = licenseService
					.getCloudPropertyElement(cloudId);
			
			boolean validAdmin = false;
			if (user != null && user.isReadOnlyAdmin() || user.isAdmin()) {
				validAdmin = true;
			}
			if(!validAdmin) {
				logger.debug("....not admin or readonly admin...."+user.getUserName());
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				return toJSON(400);
			}


			// pageNumber counts from 1 for the caller and skipValue is one less: page 1 gives 0
			// and page 3 gives 2. A null value leaves both at 0.
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = (pageNumber - 1);

			}
			PolicyResponse elementResponse = new PolicyResponse();

			// The request parameter map and the request URI are handed to getMetadataElement
			// together with the counts.
			Map<String, String[]> paramSet = request.getParameterMap();
			
			// policyNames holds the read-only admin's allowed names. For a full admin it stays
			// empty, and that empty list is what the count query below receives.
			List<String> policyNames = new ArrayList<> ();
			if (user != null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin.....");
				if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
					policyNames.addAll(user.getSyncPoliciesAdmin());
				}
			}
			List<SyncPolicyElement> syncPolicyElements = new ArrayList<> ();
			
			// Read-only admins use the overload that takes the allowed names; full admins page
			// over all policies.
			if(user.isReadOnlyAdmin()) {
				
				syncPolicyElements	= syncPolicyService
					.getAllSyncPoliciesWithPagination(cloudId,policyNames, skipValue);
			}else {
				
				syncPolicyElements	= syncPolicyService
						.getAllSyncPoliciesWithPagination(cloudId, skipValue);
			}
			
			
			// The total is queried with policyNames for both kinds of user, then passed into the
			// paging metadata.
			long totalRecordsCount = syncPolicyService
					.getSyncPoliciesCount(cloudId, policyNames);

			  List<SyncPolicyElement> responseSyncPolicyElements = new ArrayList<>();
			  
			if (syncPolicyElements.isEmpty()) {
				syncPolicyElements = new ArrayList<>();
			}
			
			// Read-only admin results are narrowed again to the allowed names. With no allowed
			// names the page is emptied, though the total above has already been queried.
			if (user != null && user.isReadOnlyAdmin()) {
				logger.debug("....readonly admin..."+String.valueOf(user.getSyncPoliciesAdmin()));
				if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
					syncPolicyElements = syncPolicyElements.stream().filter(
							policy -> Objects.nonNull(policy.getPolicygroupName()) && (user.getSyncPoliciesAdmin()).contains(policy.getPolicygroupName()))
							.collect(Collectors.toList());
				}else {
					syncPolicyElements = new ArrayList<> ();
				}
				 
			}
			
			 // BeanUtils.copyProperties takes the destination first and the source second. If the
			 // copy throws, the error is logged and the element keeps only the four fields set
			 // below plus the mapped user count, which costs one service call per policy.
			 for (SyncPolicyElement syncPolicyElement : syncPolicyElements) {
				 SyncPolicyElement tempSyncPolicyElement = new SyncPolicyElement();
				 try {
					BeanUtils.copyProperties(tempSyncPolicyElement, syncPolicyElement);
				} catch (Exception e) {
					logger.error(".....error.........",e);
				}
				 
				 tempSyncPolicyElement.setPolicygroupName(syncPolicyElement.getPolicygroupName());
				 tempSyncPolicyElement.setMaxVersions(syncPolicyElement.getMaxVersions());
				 tempSyncPolicyElement.setUserSizeAllowed(syncPolicyElement.getUserSizeAllowed());
				 tempSyncPolicyElement.setFilterInclusionName(syncPolicyElement.getFilterInclusionName());
				 
				 tempSyncPolicyElement.setMappedUserCount(Long.toString(managementService.getSyncPolicyMappedUserCountbyPolicyName(cloudId, syncPolicyElement.getPolicygroupName())));
				 responseSyncPolicyElements.add(tempSyncPolicyElement);
			}
			  


			
			elementResponse.setSyncPolicyElements(responseSyncPolicyElements);
			
			// Status code 200 goes into the body together with metadata built from reportRows, the
			// caller's pageNumber (not skipValue), the total count, the URI and the parameter map.
			return toJSON(200,
					getMetadataElement(
							cloudPropertyElement.getReportRows(),
							pageNumber, totalRecordsCount,request.getRequestURI(), paramSet), elementResponse);

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all syncPolicy  ..." + e);
			logger.error("Error failed to load all syncPolicy  ..." + e.getMessage());
		}
		// Reached only after a BaseException, with status 500 already set.
		return null;
	}
	
	
	/**
	 * Returns true as soon as one check fails, setting 400 and logging only that value, so a body
	 * with several bad values reports just the first. The numeric ranges are checked first, then
	 * policyRefresh, then the character rules.
	 */
	private boolean validateSyncPolicyValues(SyncPolicyElement syncPolicyElement,
			HttpServletResponse response, CloudLicenseTo cl) {
		cl.getCloud();  
		// All ranges are inclusive: memory 128–1024, CPU 20–100, client to privacy gateway
		// 1–10000, privacy gateway to cloud 1–10, pft size 1–250, file chunkable size 1–250. For
		// example, a memory value of 1024 passes and 1025 fails.
		boolean anyCheckFailed = false;
		
		//memoryutilization
		if(syncPolicyElement.getMemoryUtilization() < 128 || syncPolicyElement.getMemoryUtilization() > 1024) {
			logger.error("....bad input for MemoryUtilization..."+syncPolicyElement.getMemoryUtilization());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		//cpu utilization
		if(syncPolicyElement.getCpuUtilization() < 20 || syncPolicyElement.getCpuUtilization() > 100) {
			logger.error("....bad input for CpuUtilization..."+syncPolicyElement.getCpuUtilization());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		//network from client to privacy gateway
		if(syncPolicyElement.getNwFromClientToPGMB() < 1 || syncPolicyElement.getNwFromClientToPGMB() > 10000) {
			logger.error("....bad input for NwFromClientToPGMB..."+syncPolicyElement.getNwFromClientToPGMB());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		//network from privacy gateway to cloud
		if(syncPolicyElement.getNwFromPGToCloud() < 1 || syncPolicyElement.getNwFromPGToCloud() > 10) {
			logger.error("....bad input for NwFromPGToCloud..."+syncPolicyElement.getNwFromPGToCloud());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		//pft size
		if(syncPolicyElement.getPftSize() < 1 || syncPolicyElement.getPftSize() > 250) {
			logger.error("....bad input for PftSize..."+syncPolicyElement.getPftSize());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		//filechunkable
		if(syncPolicyElement.getFileChunkableSize() < 1 || syncPolicyElement.getFileChunkableSize() > 250) {
			logger.error("....bad input for FileChunkableSize..."+syncPolicyElement.getFileChunkableSize());
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;	
		}
		
		
		
		//policy refresh
		if(!StringUtils.isEmpty(syncPolicyElement.getPolicyRefresh())) {
			// An empty refresh value skips this check entirely.
			String policyRefreshStr = syncPolicyElement.getPolicyRefresh();
			// replaceAll removes every ":00". "05:00" becomes "05", which is 5 and passes; "24:00"
			// becomes 24 and fails; "12:30" stays as it is and fails.
			policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
			logger.debug(syncPolicyElement.getPolicyRefresh()+"..formatted policy refresh ...." +policyRefreshStr);
			// Text that is not a number gives 0, which the range check below refuses.
			 int policyRefresh = NumberUtils.toInt(policyRefreshStr);
			if(policyRefresh < 1 || policyRefresh > 23) {
				logger.error("....bad input for PolicyRefresh..."+syncPolicyElement.getPolicyRefresh());
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return true;	
			}
		}

		
		// The character rules run only when every range passes, and their result becomes this
		// method's result.
		anyCheckFailed = checkSpecialCharactersForPolicy(syncPolicyElement,response);
		return anyCheckFailed;
	}

	/**
	 * Reads by reflection every field declared on the element's class and its superclasses, and
	 * picks a character rule for each by field name. Failing field names are gathered in a set so
	 * that all of them are logged together; any failure sets 400 and returns true.
	 */
	private boolean checkSpecialCharactersForPolicy(SyncPolicyElement syncPolicyElement,
			HttpServletResponse response) {
		boolean anyCheckFailed = false;
		Set<String> errors = new HashSet<>();
		logger.debug("inside special char check ....");
		// Fields named in specialFieldList use the rule that allows '.', the command fields in
		// specialFieldListPath reject only '<', '>' and '=', and every other String field uses the
		// strictest rule.
		List<String> specialFieldList = new ArrayList<>();
		List<String> specialFieldListPath = new ArrayList<>();
		specialFieldList.add("policygroupName");
		specialFieldList.add("description");
		specialFieldList.add("allowedDomains");
		specialFieldList.add("scheduleNames");
		specialFieldList.add("filterInclusionName");
		specialFieldList.add("shareDomainIncExclusions");
		specialFieldList.add("searchFilterInclusionName");
		
		specialFieldListPath.add("preScanCommand");
		specialFieldListPath.add("preBackupCommand");
		specialFieldListPath.add("postBackupCommand");
		
		List<Field> fields =    FieldUtils.getAllFieldsList(syncPolicyElement.getClass());

		for (Field field : fields) {

			// setAccessible is what lets field.get read private fields below.
			field.setAccessible(true);
			logger.debug("....policy field names....."+ field.getName());
			// policyRefresh gets only the range check and then skips the string rules, because a
			// value such as "05:00" contains ':', which checkSpecialCharacters would reject.
			if(field.getName().equals("policyRefresh")) {
				String policyRefreshStr =            syncPolicyElement.getPolicyRefresh();
				// an unset refresh interval is allowed, as in validateSyncPolicyValues
				if(StringUtils.isEmpty(policyRefreshStr)) {
					continue;
				}
				policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
				logger.debug(syncPolicyElement.getPolicyRefresh()+"..formatted policy refresh ...." +policyRefreshStr);
				 int policyRefresh = NumberUtils.toInt(policyRefreshStr);
				if(policyRefresh < 1 || policyRefresh > 23) {
					logger.error("....bad input for PolicyRefresh..."+syncPolicyElement.getPolicyRefresh());
					response.setStatus(HttpStatus.SC_BAD_REQUEST);
					return true;	
				}else {
					continue;
				}
			}
			
			// Only fields declared exactly as String go through this branch.
			if (field.getType().equals(String.class)) {
				try {

					String value = (String) field.get(syncPolicyElement);
					
					// agentPassword is exempt from every character rule.
					if ("agentPassword".equalsIgnoreCase(field.getName())) {
						continue;
					}
					// A description of "v1.2" passes here, while the same text in a field outside
					// both lists fails, because '.' is in checkSpecialCharacters' set.
					if(specialFieldList.contains(field.getName())) {
						if (checkSpecialCharactersWithoutDot(value)) {
							logger.debug(field.getName() +
						"...valuestest...." +value);
							errors.add(field.getName());
						}
					}else if(specialFieldListPath.contains(field.getName())) {
						if (checkSpecialCharactersForPath(value)) {
							logger.debug(field.getName() +
						"...valuestest...." +value);
							errors.add(field.getName());
						}
					}else  if (checkSpecialCharacters(value)) {
						logger.debug(field.getName() +
					"...values...." +value);
						errors.add(field.getName());

					}

				} catch (Exception e) {
					// A field that cannot be read is printed and skipped; it is not counted as an
					// error.
					e.printStackTrace();
				}
			}

			// These four fields are checked element by element with the path rule only, and they
			// are excluded from the general List branch below. A null or empty list passes.
			if (field.getName().equals("backupFolderPaths")
					|| field.getName().equals("excludedFolderpaths")
					|| field.getName().equals("exceptionsToExclusions")
					|| field.getName().equals("shareDomainIncExclusions")) {
				try {
					@SuppressWarnings("unchecked")
					List<String> value = (List<String>) field.get(syncPolicyElement);

					if (!CollectionUtils.isEmpty(value)) {
						for (String val : value) {
								if (checkSpecialCharactersForPath(val)) {
									logger.debug(field.getName() +
											"...values...." +val);
									errors.add(field.getName());

								}

						}

					}



				} catch (Exception e) {
					e.printStackTrace();
				}
			}	

			// Every other field declared exactly as List has each element checked, with the rule
			// chosen by field name as for String fields. A field typed as ArrayList, for example,
			// does not match.
			if (!(field.getName().equals("backupFolderPaths")
					|| field.getName().equals("excludedFolderpaths")
					|| field.getName().equals("exceptionsToExclusions")
					|| field.getName().equals("shareDomainIncExclusions"))) {
				if (field.getType().equals(List.class)) {		
					try {
						@SuppressWarnings("unchecked")
						List<String> value = (List<String>) field.get(syncPolicyElement);

						if (!CollectionUtils.isEmpty(value)) {
							for (String val : value) {
								
								if ("agentPassword".equalsIgnoreCase(field.getName())) {
									continue;
								}

								if(specialFieldList.contains(field.getName()))
								 {
									if (checkSpecialCharactersWithoutDot(val)) {
									logger.debug(field.getName() +
											"...valuestest...." +value);
									errors.add(field.getName());
								}
								}else if(specialFieldListPath.contains(field.getName()))
								{
									if (checkSpecialCharactersForPath(val)) {
									logger.debug(field.getName() +
											"...valuestest...." +value);
									errors.add(field.getName());
								}

								}else {

								if (checkSpecialCharacters(val)) {
									logger.debug(field.getName() +
											"...values...." +value);
									errors.add(field.getName());

								}}



							}

						}


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Because errors is a set, three bad entries in backupFolderPaths still add one name, and
		// all failing fields share one 400.
		if(!CollectionUtils.isEmpty(errors)) {
			logger.error("....bad input for fields..."+errors);
			response.setStatus(HttpStatus.SC_BAD_REQUEST);
			return true;
		}
		return anyCheckFailed ;
	}

	/**
	 * Returns true at the first character of checkStr that appears anywhere in
	 * specialCharactersString. The string is used as a plain set of characters, not as a regular
	 * expression. Null or empty input gives false. With no '.' in the set, "a.b" passes and "a;b"
	 * fails.
	 */
	private static boolean checkSpecialCharactersWithoutDot( String checkStr) {
		boolean isSpecCharExists= false;
		if(StringUtils.isEmpty(checkStr)) return false;
		String specialCharactersString="/([{}<>;:=]+)(*)/";

		for(int i=0;i<checkStr.length();i++)
		{
			char ch = checkStr.charAt(i);


			if(specialCharactersString.contains(Character.toString(ch)))
			{
				return true;  
			}
			if(i== checkStr.length()-1)

			{     isSpecCharExists=false;     }

		} return isSpecCharExists; 

	}
	
	/**
	 * Same scan as checkSpecialCharactersWithoutDot, except that '.' is also in the set, so
	 * "file.txt" fails here.
	 */
	private static boolean checkSpecialCharacters( String checkStr) {
		boolean isSpecCharExists= false;
		if(StringUtils.isEmpty(checkStr)) return false;
		String specialCharactersString="/([{}<>;:=]+)(.*)/";

		for(int i=0;i<checkStr.length();i++)
		{
			char ch = checkStr.charAt(i);


			if(specialCharactersString.contains(Character.toString(ch)))
			{
				return true;  
			}
			if(i== checkStr.length()-1)

			{     isSpecCharExists=false;     }

		} return isSpecCharExists; 

	}

	/**
	 * Rejects only '<', '>' and '=', so a path like "C:\data\a" passes and "a<b" fails at its
	 * second character; null or empty input gives false.
	 */
	private static boolean checkSpecialCharactersForPath( String checkStr) {
		boolean isSpecCharExists= false;
		if(StringUtils.isEmpty(checkStr)) return false;
		String specialCharactersString="<>=";

		for(int i=0;i<checkStr.length();i++)
		{
			char ch = checkStr.charAt(i);


			if(specialCharactersString.contains(Character.toString(ch)))
			{
				return true;  
			}
			if(i== checkStr.length()-1)

			{     isSpecCharExists=false;     }

		} return isSpecCharExists; 

	}
}
