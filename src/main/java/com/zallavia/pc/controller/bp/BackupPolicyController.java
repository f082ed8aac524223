/*
 * Spring MVC controller that lets a licensed cloud tenant create, update, read, list, block and
 * export backup policies, and that also lists and blocks office and gsuite policies. Most handlers
 * follow the same steps. They validate the license from the path cloud name and switch to the
 * cloud name stored on the license. They then Base64-decode the userName header, authorize the
 * token through inherited helpers and only then call a service. Save and create pass the request
 * body through validateBackupPolicyValues, which checks numeric ranges and then scans string and
 * list fields by reflection for disallowed characters. The device polling endpoint counts
 * in-flight calls under a shared MemoryStore key and compares that count with a per-cloud limit.
 * Results go back as status codes, jsonview/xmlview models or JSON built by toJSON.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.backup.mem.MemoryStore;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.PackElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.impl.ReportServiceImpl;
import com.zallavia.sp.service.SyncPolicyService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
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

@Controller
public class BackupPolicyController extends BaseController {
	private static Logger logger = LogManager.getLogger(BackupPolicyController.class);

	@Autowired
	private LicenseService licenseService;
	/**
	 * Per-cloud configuration lookup, keyed by cloud id; this controller reads the maximum crawl
	 * hit count and the report display record count from it.
	 */
	@Autowired
	CloudConfigRegistry registry;

	@Autowired
	private BackupPolicyService backupPolicyService;

	@Autowired
	private SyncPolicyService syncPolicyService;

	@Autowired
	private DeviceManagementService deviceManagementService;

	@Autowired
	private InclusionFilterService inclusionFilterService;

	@Autowired
	private UserDao userDao;

	/**
	 * Serves office policy names (and, in one handler, gsuite names) even though the field is
	 * typed for office backup policies.
	 */
	@Autowired
	private OfficeBackupPolicyService odbBackupPolicyService;

	@Autowired
	private ReportServiceImpl reportServiceImpl;

	@Autowired
	private AuditHistoryDao auditHistoryDao;

	/**
	 * MemoryStore key under which checkGpVersion keeps its count of requests currently being
	 * processed; the three synchronized helpers near the middle of the class are the only code
	 * here that reads or writes it.
	 */
	private static final String CRAWL_LIMIT = "crawlLimit";

	private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY = "Error failed to load BackupPolicy ...";

	/**
	 * @return the deviceManagementService
	 */
	public DeviceManagementService getDeviceManagementService() {
		return deviceManagementService;
	}

	/**
	 * @param deviceManagementService the deviceManagementService to set
	 */
	public void setDeviceManagementService(DeviceManagementService deviceManagementService) {
		this.deviceManagementService = deviceManagementService;
	}

	/*
	 * Updates an existing backup policy; packs stored in the db are kept.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/save", method = { RequestMethod.POST })
	public void saveBackupPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody BackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		// Logs before the try block, so a null body would fail here before any license or
		// authorization check; only BaseException is turned into a 500 below, and any other
		// runtime exception propagates to Spring.
		logger.debug(backupPolicyElement.getCloudCredential() + " calling save Policy ..."+backupPolicyElement.isDcmEnabled());
		try {
			// When checkLicense returns false the handler returns at once without setting a status
			// of its own, leaving the response to whatever checkLicense wrote.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			int cloudId = cl.getCloud().getCloudId();

			// The userName header arrives Base64 encoded; it is decoded only when present and
			// non-empty, otherwise the raw null or empty value goes to performAuthorization.
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			// From here on the cloud name stored on the license is used rather than the path
			// segment, so later lookups match the stored name even if the path differs in form.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());
			// The name saved with the policy is the one bound to the token, not the header value,
			// so a header naming another user cannot change who is recorded as the saver.
			userName = authorizationTokens.getUser().getUserName();
			logger.debug("cloudId..........." + cloudId);

			logger.debug("cloudname........" + cloudName);
			logger.debug("backuPolicyElement...maxfilesize....." + backupPolicyElement.getMaxFileSize());
			logger.debug("backuPolicyElement...cloud credentials ....." + backupPolicyElement.getCloudCredential());

			// Looks up the stored policy with the same group name as the body; null means no such
			// policy, in which case the save continues with the packs exactly as the client sent
			// them.
			BackupPolicyElement bkpPolicyElement = backupPolicyService.getBackupPolicy(cloudId, cloudName,
					backupPolicyElement.getPolicygroupName());
			
			// A blocked policy cannot be edited; status 331 is returned and nothing is saved or
			// validated.
			if (bkpPolicyElement != null && bkpPolicyElement.isBlocked()) {
				logger.debug("Backup policy blocked----" + bkpPolicyElement.isBlocked());
				response.setStatus(331);
				return;
			}
			// Stored packs replace whatever packs the client sent, so packs cannot be changed
			// through this endpoint. For example, 2 stored packs and 5 in the body save with the 2
			// stored ones. When the stored list is null or empty, the body's packs are kept. Each
			// pack is copied into a fresh PackElement with BeanUtils.copyProperties, which copies
			// matching bean properties one level deep, so nested objects are shared with the
			// loaded element.
			if (bkpPolicyElement != null && bkpPolicyElement.getPack() != null && bkpPolicyElement.getPack().size() > 0) {
				List<PackElement> dbPackElementList = new ArrayList<>();

				logger.debug("copying the PackElement from the db to the backupPolicyElement");
				for (PackElement basePack : bkpPolicyElement.getPack()) {
					PackElement dbPackElement = new PackElement();
					BeanUtils.copyProperties(basePack, dbPackElement);
					dbPackElementList.add(dbPackElement);
				}
				backupPolicyElement.setPack(dbPackElementList);
			}

			// Returns true on the first failed check and has already set 400 itself; the status is
			// set again here, so the outcome is the same either way.
			boolean anycheckFailed = validateBackupPolicyValues(backupPolicyElement, response, cl);
			if (anycheckFailed) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// Validation runs before the save, so a rejected body never reaches the service.
			backupPolicyService.saveBackupPolicy(cloudId, cloudName, backupPolicyElement, userName);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/*
	 * Creates a new backup policy; rejected if a policy with the same name exists.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/save", method = { RequestMethod.PUT })
	public void createBackupPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody BackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		// PUT on the same path as the update; unlike the update it does not copy stored packs,
		// since a stored policy under the same name stops the request.
		logger.debug(backupPolicyElement.getCloudCredential() + " calling save Policy ..."+backupPolicyElement.isDcmEnabled());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;

			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");

			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// Any stored policy with the body's group name stops creation: a blocked one returns
			// 331 and an active one returns 406, so clients can tell the two cases apart.
			BackupPolicyElement bkpPolicyElement = backupPolicyService.getBackupPolicy(cloudId, cloudName,
					backupPolicyElement.getPolicygroupName());
			if (bkpPolicyElement != null) {
				if (bkpPolicyElement.isBlocked()) {
					logger.debug("Backup policy Already exists---- and ist blocked....");
					response.setStatus(331);
					return;
				} else {
					logger.debug("Backup policy Already exists----");
					response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
					return;
				}
			}
			boolean anycheckFailed = validateBackupPolicyValues(backupPolicyElement, response, cl);
			if (anycheckFailed) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// The creator recorded is the token's user, read straight from the token details
			// rather than copied into userName first.
			backupPolicyService.saveBackupPolicy(cloudId, cloudName, backupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/{policyName}/", method = { RequestMethod.GET })
	public ModelAndView getBackupPolicys(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request, HttpServletResponse response) {
		// Returns the single policy named in the path through the jsonview view; every failure
		// path returns null instead of the prepared view.
		logger.debug("calling load BackupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// This handler also sets 400 after a failed license check; checkLicense may already
			// have set a status, and the later call overrides it.
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();

			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			BackupPolicyElement backupPolicyElement = backupPolicyService.getBackupPolicy(cloudId, cloudName,
					policyName);
			// An unknown policy name is reported as 400 rather than 404.
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/userName", method = { RequestMethod.GET })
	public ModelAndView getBackupPolicyForUser(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Loads the policy assigned to the user named in the userName header, for callers that do
		// not know the policy name.
		logger.debug("calling load backupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			// The header value is used here exactly as received, without the Base64 decoding the
			// other handlers apply, both for authorization and for the user lookup.
			String userName = request.getHeader("userName");
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			// A missing user and a user without an assigned policy both produce 400, as does an
			// assigned name that no longer resolves to a stored policy below.
			User user = userDao.getUserByName(cloudId,userName);
			if (user == null || StringUtils.isEmpty(user.getPolicyName())) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

			BackupPolicyElement backupPolicyElement = backupPolicyService.getBackupPolicy(cloudId, cloudName,
					user.getPolicyName());
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading backupPolicy ...");
		return modelAndView;
	}


	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/all", method = { RequestMethod.GET })
	public ModelAndView getAllBackupPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {

		// Lists every backup policy of the cloud for administrators. The loadOnlyBasic header
		// switches between full elements and trimmed summaries that carry the mapped user count.
		logger.debug("calling load all backupPolicy prof..." + request.getHeader("userEditProfile"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String loadOnlyBasic = request.getHeader("loadOnlyBasic");
			// An empty User is handed to the six-argument performAuthorization, and the role
			// checks below read the admin flags and the assigned policy names from this instance.
			User currentUser = new User();
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName))
				return null;
			List<BackupPolicyElement> backupPolicyElements = backupPolicyService.loadAllBackupPolicies(cloudId);

			// The service result is dereferenced here, so it is expected to be non-null; an empty
			// result is swapped for a new list so the trimming loop and the view always get a
			// list.
			if (backupPolicyElements.isEmpty()) {
				backupPolicyElements = new ArrayList<>();
			}

			// A read-only admin with assigned policy names sees only those policies. For example,
			// assignments [A] and stored policies A and B give [A]. A read-only admin with no
			// assignments is not filtered here and sees every policy.
			if (currentUser != null && currentUser.isReadOnlyAdmin() && (!CollectionUtils.isEmpty(currentUser.getBackupPoliciesAdmin()))) {
				logger.debug("....readonly admin..." + String.valueOf(currentUser.getBackupPoliciesAdmin()));
				backupPolicyElements = backupPolicyElements.stream()
						.filter(policy -> Objects.nonNull(policy.getPolicygroupName())
								&& currentUser.getBackupPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			}
			// A userEditProfile header of true lets a caller who is neither admin nor read-only
			// admin past the role check below; any other value, or no header, leaves it false.
			boolean userEditProfile = false ;
			String userEditProfileStr = request.getHeader("userEditProfile");
			if(!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}

			boolean validAdmin = false;
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}

			// A caller who fails the role check gets 500 and no view, not 401 or 403.
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}

			List<BackupPolicyElement> responseBackupPolicyElements = new ArrayList<>();
			// When loadOnlyBasic is "true" (any case), each policy is reduced to a summary: name,
			// max versions, schedules, inclusion filter, filter names and the mapped user count.
			// The count costs one userDao query per policy. Any other header value returns the
			// full elements unchanged.
			if (!StringUtils.isEmpty(loadOnlyBasic) && loadOnlyBasic.equalsIgnoreCase("true")
					&& !CollectionUtils.isEmpty(backupPolicyElements)) {
				for (BackupPolicyElement backupPolicyElement : backupPolicyElements) {
					BackupPolicyElement tempBackupPolicyElement = new BackupPolicyElement();
					tempBackupPolicyElement.setPolicygroupName(backupPolicyElement.getPolicygroupName());
					tempBackupPolicyElement.setMaxVersions(backupPolicyElement.getMaxVersions());
					tempBackupPolicyElement.setScheduleNames(backupPolicyElement.getScheduleNames());
					tempBackupPolicyElement.setInclusionFilterElement(backupPolicyElement.getInclusionFilterElement());
					// The mapped user count is sent as a decimal string, so clients receive text
					// rather than a number.
					tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao
							.getBackupPolicyMappedUserCountbyPolicyName(cloudId,
									backupPolicyElement.getPolicygroupName())));
					tempBackupPolicyElement.setFilterInclusionName(backupPolicyElement.getFilterInclusionName());
					tempBackupPolicyElement
							.setSearchFilterInclusionName(backupPolicyElement.getSearchFilterInclusionName());
					responseBackupPolicyElements.add(tempBackupPolicyElement);
				}
			} else {
				responseBackupPolicyElements = backupPolicyElements;
			}
			modelAndView.addObject(responseBackupPolicyElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
		}
		logger.debug("end of load all backupPolicy ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/device/{deviceUUID}/", method = {
			RequestMethod.GET })
	public ModelAndView getBackupPolicyForDevice(@PathVariable("cloudName") String cloudName,
			@PathVariable("deviceUUID") String deviceUUID, HttpServletRequest request, HttpServletResponse response) {

		// Serves the policy resolved for a device UUID through xmlview rather than jsonview; the
		// device-to-policy resolution happens in the service.
		logger.debug("calling load BackupPolicy for device ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			BackupPolicyElement backupPolicyElement = backupPolicyService.getBackupPolicyForDevice(cloudId, cloudName,
					deviceUUID);
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy deviceuuid ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/loadAllPolicyNames/", method = { RequestMethod.GET })
	public ModelAndView getAllBackupPolicyNames(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Both flags come from headers read before any license or token check. productType steers
		// which name families appear, and isReport decides whether office policy names are merged
		// in.
		String isReportFlag = request.getHeader("isReport");
		String productType = request.getHeader("productType");

		logger.debug(request.getHeader("userEditProfile") + "....calling getAllPolicyNames report flag check ..."
				+ request.getHeader("isReport") + "...productType..." +productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;
			
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// Unlike getAllBackupPolicy, the user here comes from the token details rather than
			// from a User filled in by performAuthorization.
			User currentUser = authorizationTokens.getUser();
			boolean userEditProfile = false ;
			String userEditProfileStr = request.getHeader("userEditProfile");
			if(!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}

			boolean validAdmin = false;
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}
			if (!validAdmin) {

				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}

			// Backup policy names are gathered only when the cloud has the "Backup Enabled"
			// detail. A read-only admin gets their assigned names, or an empty list if there are
			// none. Any other admin or profile editor gets every name from the service.
			List<String> backupPolicyNamesList = new ArrayList<String>();
			if(isBackupEnabled(cl.getCloud().getCloudCustomisableDetails())){
				if(currentUser.isReadOnlyAdmin()) {
					if(!CollectionUtils.isEmpty(currentUser.getBackupPoliciesAdmin())) {
						backupPolicyNamesList = currentUser.getBackupPoliciesAdmin();
					}
				}else {
					backupPolicyNamesList = backupPolicyService.getAllBackupPolicyNames(cloudId, cloudName);
				}
				// For the server product type the list is narrowed by the service to policies of
				// that product type; other product types keep the list unchanged.
				if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
					backupPolicyNamesList=  backupPolicyService.filterPolicyNameByProductType(cloudId, cloudName , backupPolicyNamesList,productType);
				}
			}
			// The header is tested as a substring of the exchange, ODB and SharePoint type values.
			// When it matches any of them the backup names are dropped, so an office-only request
			// returns only office names, or nothing when isReport is off.
			if(!StringUtils.isEmpty(productType)  && ( CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().contains(productType)  
					|| CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().contains(productType)
					|| CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().contains(productType))) {
				backupPolicyNamesList= new ArrayList<String>();
			}

			
			boolean isReport = false ;
			if(!StringUtils.isEmpty(isReportFlag)) {
				isReport = Boolean.parseBoolean(isReportFlag);
			}
			// Office policy names are merged only for report requests, and only when the cloud has
			// at least one of the OneDrive, Exchange or SharePoint backup details.
			if(isReport) {
				//check if office backup is enabled then give backup type details
				boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
				boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
				boolean isSharePointBackupEnabled = isSharePointBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
				if(isODBBackupEnabled || isExchangeBackupEnabled || isSharePointBackupEnabled) {
					List<String> officeBackupPolicyNamesList = new ArrayList<String>();
					// A read-only admin with assigned office policies gets that whole list
					// regardless of product type; otherwise each enabled office type is fetched
					// from the service when the productType header contains that type's value.
					if(currentUser.isReadOnlyAdmin() && (!CollectionUtils.isEmpty(currentUser.getOdbPoliciesAdmin()))) {
						officeBackupPolicyNamesList = currentUser.getOdbPoliciesAdmin();
					}else {
						if(isODBBackupEnabled && productType.contains(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType())) {
							List<String> odbBackupPolicyNamesLists = odbBackupPolicyService.getAllOfficePolicyNames(cloudId, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType());
							officeBackupPolicyNamesList.addAll(odbBackupPolicyNamesLists);	
						}
						if(isExchangeBackupEnabled && productType.contains(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType())) {
							List<String> exchangePolicyNamesLists = odbBackupPolicyService.getAllOfficePolicyNames(cloudId, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType());
							officeBackupPolicyNamesList.addAll(exchangePolicyNamesLists);	
						}
						if(isSharePointBackupEnabled && productType.contains(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType())) {
							List<String> sharePointPolicyNamesLists = odbBackupPolicyService.getAllOfficePolicyNames(cloudId, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType());
							officeBackupPolicyNamesList.addAll(sharePointPolicyNamesLists);
						}
					}

					// After gathering, office names are kept only when productType is empty or
					// equals exactly one of the three office type values; any other non-empty
					// value discards them before merging.
					if(!StringUtils.isEmpty(productType)  && !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) || 
							CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType) || 
							CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType))) {
						officeBackupPolicyNamesList = new ArrayList<String>();
					}
					backupPolicyNamesList.addAll(officeBackupPolicyNamesList);	
				}
			}

			// Sorted in natural String order into a new list, so results from the separate sources
			// come back as one alphabetical list.
			backupPolicyNamesList = backupPolicyNamesList.stream().sorted().collect(Collectors.toList());
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/loadAllOfficePolicyNames/", method = { RequestMethod.GET })
	public ModelAndView getAllOfficeBackupPolicyNames(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Lists office policy names for a productType header. Admins get the service's names for
		// that product type, read-only admins get their own assigned office policies filtered by
		// name prefix, and profile editors without either role get an empty list.
		String productType = request.getHeader("productType");
		List<String> productTypes = new ArrayList<>();
		logger.debug(request.getHeader("userEditProfile") + "....calling loadAllOfficePolicy .....productType..." +productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;
			
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User currentUser = authorizationTokens.getUser();
			boolean userEditProfile = false ;
			String userEditProfileStr = request.getHeader("userEditProfile");
			if(!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}
			boolean validAdmin = false;
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}
			// The role check matches the other name listings: read-only admin, admin or a true
			// userEditProfile header, and otherwise 500 with no view.
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			List<String> backupPolicyNamesList = new ArrayList<String>();
			if (currentUser.isAdmin()) {
				backupPolicyNamesList = odbBackupPolicyService.getAllOfficePolicyNames(cloudId,productType);
			} else if (currentUser.isReadOnlyAdmin()) {
				// A comma-separated header is split and each part is matched on its own. For
				// example, assigned [EX_a, ODB_b, SP_c] and a header holding the Exchange and ODB
				// type values returns [EX_a, ODB_b]. Parts are not trimmed, so spaces around
				// commas stop a part from matching.
				if (productType.contains(",")) {
					productTypes = new ArrayList<>(Arrays.asList(productType.split(",")));
					if (productTypes != null && productTypes.size() > 0) {
						for (String type : productTypes) {
							addOdbPoliciesAdmin(backupPolicyNamesList, currentUser, type);
						}
					}
				} else {
					addOdbPoliciesAdmin(backupPolicyNamesList, currentUser, productType);
				}
			}
			backupPolicyNamesList = backupPolicyNamesList.stream().sorted().collect(Collectors.toList());
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}

	private void addOdbPoliciesAdmin(List<String> backupPolicyNamesList, User currentUser,
			String productType) {
		// Appends to the caller's list the user's assigned office policy names whose prefix
		// matches the requested type: EX_ for Exchange, ODB_ for OneDrive and SP_ for SharePoint.
		// The type is compared case-insensitively with the enum's string form. An unknown type or
		// a null assignment list adds nothing. Repeating a type in the header adds its names
		// again.
		if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(productType)) {
			if (currentUser.getOdbPoliciesAdmin() != null) {
				List<String> exchangePolicyNames = currentUser.getOdbPoliciesAdmin().stream()
						.filter(exchangePolicyName -> exchangePolicyName.startsWith("EX_"))
						.collect(Collectors.toList());
				backupPolicyNamesList.addAll(exchangePolicyNames);
			}
		} else if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(productType)) {
			if (currentUser.getOdbPoliciesAdmin() != null) {
				List<String> odbPolicyNames = currentUser.getOdbPoliciesAdmin().stream()
						.filter(odbPolicyName -> odbPolicyName.startsWith("ODB_")).collect(Collectors.toList());
				backupPolicyNamesList.addAll(odbPolicyNames);
			}
		} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(productType)) {
			if (currentUser.getOdbPoliciesAdmin() != null) {
				List<String> sharePointPolicyNames = currentUser.getOdbPoliciesAdmin().stream()
						.filter(sharePointPolicyName -> sharePointPolicyName.startsWith("SP_"))
						.collect(Collectors.toList());
				backupPolicyNamesList.addAll(sharePointPolicyNames);
			}

		}
	}

	private static boolean isODBBackupEnabled(List<CloudCustomisableDetails> list) {
		// Each cloud feature flag is the presence of a customisable detail whose name equals a
		// fixed label exactly. The detail's value is never read, and the list must be non-null
		// because it is iterated directly. This helper reports OneDrive backup; the three below
		// follow the same pattern for SharePoint, plain backup and Exchange.
		boolean isODBUserLevelAcctEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("OneDrive Backup Enabled".equals(customisableDetails.getName())) {
				isODBUserLevelAcctEnabled = true;
				break;
			}
		}
		return isODBUserLevelAcctEnabled;
	}
	
	private static boolean isSharePointBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isSharePointBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Sharepoint Backup Enabled".equals(customisableDetails.getName())) {
				isSharePointBackupEnabled = true;
				break;
			}
		}
		return isSharePointBackupEnabled;
	}

	/**
	 * Gates whether any backup policy names are listed in getAllBackupPolicyNames.
	 */
	private static boolean isBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Backup Enabled".equals(customisableDetails.getName())) {
				isBackupEnabled = true;
				break;
			}
		}
		return isBackupEnabled;
	}

	private static boolean isExchangeBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isExchangeBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Exchange Backup Enabled".equals(customisableDetails.getName())) {
				isExchangeBackupEnabled = true;
				break;
			}
		}
		return isExchangeBackupEnabled;
	}

	@SuppressWarnings("unused")
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/check/backupPolicy/version", method = { RequestMethod.GET })
	public void checkGpVersion(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {

		// Device polling endpoint. It tells a client whether its policy changed since a given
		// time, refreshes the device heartbeat and client version, and limits how many of these
		// calls run at once. The counter is incremented first, and every return path decrements it
		// exactly once, either just before an early return or at the end of the method after the
		// catch.
		logger.debug("calling load BackupPolicy for device ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		try {
			incrementCrawlLimit();
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				decrementCrawlLimit();
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// The raw userName and azuretToken headers go to getAuthToken; this endpoint does not
			// Base64-decode the user name and does not call performAuthorization.
			String azureToken = request.getHeader("azuretToken");

			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				decrementCrawlLimit();
				return;
			}
			// The count already includes this request because it was incremented above. With a
			// maximum of 50, the 50th concurrent call passes (50 > 50 is false) and the 51st gets
			// 400.
			if (getCurrentCrawlLimit() > registry.get(cl.getCloud().getCloudId()).getMaxCrawlHitCount()) {
				logger.debug("@@@CRAWL_COUNT has exceeded checkGpVersion the max limit of>>>: "
						+ registry.get(cloudId).getMaxCrawlHitCount());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				decrementCrawlLimit();
				return;
			}

			cloudName = cl.getCloud().getCloudName();
			String lastModifiedTime = request.getHeader("lastModifiedTime");
			String deviceUUID = request.getHeader("deviceUUID");
			String productVersion = request.getHeader("productVersion");
			String policyType = request.getHeader("syncPolicy");
			// A missing lastModifiedTime means 0. A non-numeric value throws
			// NumberFormatException, which the outer catch turns into 500.
			long lastModifiedTimeVal = 0;
			if (!StringUtils.isEmpty(lastModifiedTime)) {
				lastModifiedTimeVal = Long.parseLong(lastModifiedTime);
			}
			Boolean isLatestVersion = null;
			// syncPolicy "true" asks the sync policy service and an empty header or "false" asks
			// the backup policy service. Any other value asks neither, so isLatestVersion stays
			// null and no isLatestVersion header is set below.
			if("true".equalsIgnoreCase(policyType) && !StringUtils.isEmpty(policyType)) {
				isLatestVersion = syncPolicyService.isPolicyModified(cloudId, cloudName, userName, lastModifiedTimeVal);
			} else if (StringUtils.isEmpty(policyType) || "false".equalsIgnoreCase(policyType)){
				isLatestVersion = backupPolicyService.isPolicyModified(cloudId, cloudName, userName,
						lastModifiedTimeVal);
			}
		
			// The device is looked up only after the policy check, so an unknown UUID still costs
			// that query before 406 is returned.
			Device device = deviceManagementService.getDeviceProperties(cloudId, cloudName, deviceUUID);
			
			if (device == null ){
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				logger.error("...invalid device.....");
				decrementCrawlLimit();
				return;
			}
			//update heartbeat
			 DeviceBackupOverView deviceBackupOverView = deviceManagementService.getDeviceBkpOverviewForDeviceUUID(cloudId, deviceUUID);
			if(deviceBackupOverView!=null) {
				deviceManagementService.updateLastHeardTime(cloudId, deviceBackupOverView.getId());
			}
			
			// Version bookkeeping has its own try so that a failure here is only logged and does
			// not change the response. The stored version is updated when both headers are present
			// and the stored value is null or differs.
			try {
				if (!StringUtils.isEmpty(productVersion) && !StringUtils.isEmpty(deviceUUID)) {
					String clientVersion = device.getClientVersion();
					logger.debug("Device element product version..........." + clientVersion);

					if (clientVersion != null) {
						if (!clientVersion.contentEquals(productVersion)) {
							deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID,
									productVersion);
						}
					} else {
						deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID, productVersion);
					}
				} else {
					logger.debug("product version or uuid is empty.....");
				}
			} catch (Exception e) {
				logger.trace("check version and update is Failed..." + e);
				logger.error("check version and update is Failed..." + e.getMessage());
			}

			// Status 200 and the isLatestVersion header are set only when one of the services
			// answered; otherwise the container's default status stands.
			if (isLatestVersion != null) {
				response.setStatus(HttpServletResponse.SC_OK);
				response.setHeader("isLatestVersion", isLatestVersion.toString());
			}
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		// Runs after normal completion and after any caught exception; early returns above have
		// already decremented, so the counter is never lowered twice for one request.
		decrementCrawlLimit();
		logger.debug("end of loading BackupPolicy deviceuuid ...");
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/policy/block/", method = RequestMethod.PUT)
	public void blockBackupPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Blocks a backup policy named in the policyName header, optionally scoped by the
		// policyType header. The policy is blocked only when no user is mapped to it. Failures
		// here map to 400, not 500.
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyName = request.getHeader("policyName");
			logger.debug("Start Blocking Policy" + policyName);
			String policyType = request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);

			// The response is passed to the service, which may set its own status when users are
			// mapped. When the policy is mapped, this handler sets no status itself.
			boolean isPolicyMappedToAnyUser = backupPolicyService.checkPolicyMappedToUsers(cloudId, policyName,
					policyType, response);
			if (!isPolicyMappedToAnyUser) {
				backupPolicyService.blockPolicy(cloudId, policyName, authorizationTokens.getUser().getUserName(),
						policyType);
				response.setStatus(HttpServletResponse.SC_OK);
			}

		} catch (BaseException e) {
			logger.debug("Exception" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	/**
	 * Read, delete and re-add run as one step because all three counter helpers synchronize on the
	 * controller instance, which Spring normally holds as a singleton. The nested call to
	 * getCurrentCrawlLimit takes the same lock again, which Java allows.
	 */
	private synchronized void incrementCrawlLimit() {
		int crawlLimit = getCurrentCrawlLimit();
		crawlLimit++;
		MemoryStore.delete(CRAWL_LIMIT);
		MemoryStore.add(CRAWL_LIMIT, crawlLimit);
		logger.debug("@@@INCREMENT Crawl count ............. " + crawlLimit);
	}

	private synchronized void decrementCrawlLimit() {
		int crawlLimit = getCurrentCrawlLimit();
		// The count never goes below 0, so an extra decrement leaves it at 0 rather than negative.
		if (crawlLimit > 0) {
			crawlLimit--;
		}

		MemoryStore.delete(CRAWL_LIMIT);
		MemoryStore.add(CRAWL_LIMIT, crawlLimit);

		logger.debug("@@@DECREMENT Crawl count ............. " + crawlLimit);
	}

	private synchronized int getCurrentCrawlLimit() {
		int crawlLimit = 0;
		// A missing key counts as 0; a stored value must be an Integer because of the cast.
		if (MemoryStore.get(CRAWL_LIMIT) != null) {
			crawlLimit = (Integer) MemoryStore.get(CRAWL_LIMIT);
		}
		logger.debug("@@@CURRENT-Crawl count ............. " + crawlLimit);
		return crawlLimit;
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/officepolicy/block/{policyName}", method = RequestMethod.PUT)
	public void blockOfficeBackupPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request, HttpServletResponse response) {
		// The policy name arrives Base64 encoded in the path and is decoded before the try block,
		// ahead of the license check.
		String policyType = request.getHeader("policyType");
		policyName = decodeBase64UTFString(policyName);
		logger.debug(policyType + "...Start Blocking office Policy" + policyName);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);

			
			// When no user is mapped, the office policy is blocked and 200 is returned; otherwise
			// status 333 tells the caller the policy is still mapped.
			boolean isPolicyMappedToAnyUser = backupPolicyService.checkOfficePolicyMappedToUsers(cloudId, policyName,
					response, policyType);
				if (!isPolicyMappedToAnyUser) {
				backupPolicyService.blockOfficePolicy(cloudId, policyName, authorizationTokens.getUser().getUserName(),
						policyType);
				response.setStatus(HttpServletResponse.SC_OK);
			}  else {
				response.setStatus(333);
			}

		} catch (BaseException e) {
			logger.debug("Exception" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/backupPolicy/loadAll", method = RequestMethod.POST)
	@ResponseBody
	public Object getAllBackupPolicyWithPagination(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		// Returns one page of backup policy summaries plus paging metadata as JSON. License and
		// authorization failures return toJSON(1202) and toJSON(1201) instead of throwing or
		// setting a status here.
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/backupPolicy/loadAll ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)){
				return toJSON(1202);

			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyType = request.getHeader("policyType");
			
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)){
				return toJSON(1201);
			}
			
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			
			// pageNumber is a required request parameter, so it is normally non-null. The skip
			// value passed to the service is one less than it: page 1 gives 0 and page 3 gives 2.
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = (pageNumber - 1);
			}
			
			PolicyResponse elementResponse = new PolicyResponse();
			
			Map<String, String[]> paramSet = request.getParameterMap();
			
			// Only a read-only admin's assigned names are collected; for a full admin the list
			// stays empty and is still passed to the total count below.
			List<String> policyNames = new ArrayList<>();
            if(user!=null && user.isReadOnlyAdmin()) {
                logger.debug("...user is read only admin.....");
                if(!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
                policyNames.addAll(user.getBackupPoliciesAdmin());
                }
            }
            boolean validAdmin = false;
            if ((user != null && user.isReadOnlyAdmin()) || (user.isAdmin())) {
                validAdmin = true;
            }

            // A caller who fails the role check gets HTTP 500 while the JSON body carries the 400
            // code.
            if (!validAdmin) {
                logger.debug("....not admin or readonly admin...." + user.getUserName());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return toJSON(HttpServletResponse.SC_BAD_REQUEST);
            }

			
			List<BackupPolicyElement> backupPolicyElements = new ArrayList<>();
			if(user.isReadOnlyAdmin()) {
				backupPolicyElements = backupPolicyService.getAllBackupPoliciesByPagination(cloudId ,policyNames ,skipValue);
			}else {
				backupPolicyElements = backupPolicyService.getAllBackupPoliciesByPagination(cloudId,skipValue);
			}
			// With a policyType header, only policies whose type matches it ignoring case are
			// kept; without one, only policies with no type are kept. The filter runs after
			// paging, so a page can hold fewer rows than the page size.
			if (StringUtils.isNotEmpty(policyType)) {
				backupPolicyElements = backupPolicyElements.stream()
						.filter(policy -> policyType.equalsIgnoreCase(policy.getPolicyType()))
						.collect(Collectors.toList());
			} else {
				backupPolicyElements = backupPolicyElements.stream()
						.filter(policy -> StringUtils.isEmpty(policy.getPolicyType())).collect(Collectors.toList());
			}
			if (CollectionUtils.isEmpty(backupPolicyElements)) {
				backupPolicyElements = new ArrayList<>();
			}
            logger.debug(registry.get(cloudId).getReportDisplayRecords() + "...policy list size... " + backupPolicyElements.size());

            // The total comes from the service using the assigned names only, without the
            // policyType filter applied above.
            long totalRecordsCount = backupPolicyService.loadAllBackupPoliciesCount(cloudId ,policyNames);

			// A read-only admin's page is filtered again to assigned names, and a read-only admin
			// with no assignments gets an empty page.
			if (user != null && user.isReadOnlyAdmin()) {
                if (!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
                    logger.debug("....readonly admin..." + String.valueOf(user.getBackupPoliciesAdmin()));
                    backupPolicyElements = backupPolicyElements.stream()
                            .filter(policy -> Objects.nonNull(policy.getPolicygroupName())
                                    && user.getBackupPoliciesAdmin().contains(policy.getPolicygroupName()))
                            .collect(Collectors.toList());
                } else {
                    backupPolicyElements = new ArrayList<>();
                }
            }

			// Each row is a trimmed copy carrying name, max versions, schedules, inclusion filter,
			// filter names, active flag and mapped user count, with one userDao count query per
			// row.
			List<BackupPolicyElement> responseBackupPolicyElements = new ArrayList<>();
			for (BackupPolicyElement backupPolicyElement : backupPolicyElements) {
				BackupPolicyElement tempBackupPolicyElement = new BackupPolicyElement();
				tempBackupPolicyElement.setPolicygroupName(backupPolicyElement.getPolicygroupName());
				tempBackupPolicyElement.setMaxVersions(backupPolicyElement.getMaxVersions());
				tempBackupPolicyElement.setScheduleNames(backupPolicyElement.getScheduleNames());
				tempBackupPolicyElement.setInclusionFilterElement(backupPolicyElement.getInclusionFilterElement());
				tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao
						.getBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicyElement.getPolicygroupName())));
				tempBackupPolicyElement.setFilterInclusionName(backupPolicyElement.getFilterInclusionName());
				tempBackupPolicyElement.setSearchFilterInclusionName(backupPolicyElement.getSearchFilterInclusionName());
				tempBackupPolicyElement.setActive(backupPolicyElement.isActive());
				logger.debug("policy Active"+backupPolicyElement.isActive());
				responseBackupPolicyElements.add(tempBackupPolicyElement);
			}
			elementResponse.setBackupPolicyElements(responseBackupPolicyElements);
			response.setStatus(HttpServletResponse.SC_OK);
			
			logger.debug(backupPolicyElements.size() + "end of load all backupPolicy ..." + pageNumber + "/" + totalRecordsCount);
			// Paging metadata is built from the cloud's report row setting, the requested page,
			// the total count, the request URI and all request parameters.
			return toJSON(HttpServletResponse.SC_OK,
							getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
									request.getRequestURI(), paramSet),
							elementResponse);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
		}
		// Reached only after a BaseException, so those failures return a null body with status
		// 500.
		return null;
	}

	private boolean validateBackupPolicyValues(BackupPolicyElement backupPolicyElement, HttpServletResponse response,
			CloudLicenseTo cl) {
		// Returns true as soon as one rule fails, after logging it and setting 400; false means
		// every range check and the character check passed. The checks run in this order: device
		// count, versions, memory, CPU, client-to-gateway network, CPU throttling,
		// gateway-to-cloud network, crawl limit, pft size, chunk size, threads, refresh hour,
		// special characters.
		Cloud cloud = cl.getCloud();

		// The MSP flag is computed from the cloud details and only logged; it does not change any
		// of the rules below.
		boolean isMSPEnv=false;
		List<CloudCustomisableDetails> cloudCustomisableDetails = cloud.getCloudCustomisableDetails();

		for (CloudCustomisableDetails customisableDetail : cloudCustomisableDetails) {
			if ("MSP Environment Enabled".equalsIgnoreCase(customisableDetail.getName())) {
				isMSPEnv=true;
			}
		}
		logger.debug("is MSP enabled={}",isMSPEnv);
		boolean anyCheckFailed = false;
		// Allowed devices per policy must be at least 1 and cannot exceed the device count on the
		// cloud's license. For example, a cloud allowing 100 accepts 1 to 100 and rejects 0 and
		// 101.
		if ((backupPolicyElement.getNoOfDevicesAllowed() <= 0)
				|| (backupPolicyElement.getNoOfDevicesAllowed() > cloud.getNoOfDevicesAllowed())) {
			logger.error("....bad input for device allowed..." + backupPolicyElement.getNoOfDevicesAllowed());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}

		// Max versions must be 1 or more, with -1 also accepted as a special value; 0, -2 and
		// lower values are rejected.
		if ((backupPolicyElement.getMaxVersions() < 1) && (backupPolicyElement.getMaxVersions() != -1)) {
			logger.error("....bad input for max versions..." + backupPolicyElement.getNoOfDevicesAllowed());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		// Memory utilization is accepted in 128..1024 inclusive and CPU utilization in 20..100
		// inclusive.
		if ((backupPolicyElement.getMemoryUtilization() < 128) || (backupPolicyElement.getMemoryUtilization() > 1024)) {
			logger.error("....bad input for MemoryUtilization..." + backupPolicyElement.getMemoryUtilization());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		if ((backupPolicyElement.getCpuUtilization() < 20) || (backupPolicyElement.getCpuUtilization() > 100)) {
			logger.error("....bad input for CpuUtilization..." + backupPolicyElement.getCpuUtilization());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		// Client-to-gateway network value must be above 0 and at most 10000; CPU throttling and
		// gateway-to-cloud network must each be 1..10.
		if ((backupPolicyElement.getNwFromClientToPGMB() <= 0)
				|| (backupPolicyElement.getNwFromClientToPGMB() > 10000)) {
			logger.error("....bad input for NwFromClientToPGMB..." + backupPolicyElement.getNwFromClientToPGMB());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		if ((backupPolicyElement.getCpuThrottling() < 1) || (backupPolicyElement.getCpuThrottling() > 10)) {
			logger.error("....bad input for CpuThrottling..." + backupPolicyElement.getCpuThrottling());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		if ((backupPolicyElement.getNwFromPGToCloud() < 1) || (backupPolicyElement.getNwFromPGToCloud() > 10)) {
			logger.error("....bad input for NwFromPGToCloud..." + backupPolicyElement.getNwFromPGToCloud());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		// Crawl limit has only a lower bound of 1, with no upper limit checked here.
		if (backupPolicyElement.getCrawlLimit() < 1) {
			logger.error("....bad input for CrawlLimit..." + backupPolicyElement.getCrawlLimit());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		// Pft size and file chunkable size are each limited to 1..250, and backup threads to 1..5.
		if ((backupPolicyElement.getPftSize() < 1) || (backupPolicyElement.getPftSize() > 250)) {
			logger.error("....bad input for PftSize..." + backupPolicyElement.getPftSize());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		if ((backupPolicyElement.getFileChunkableSize() < 1) || (backupPolicyElement.getFileChunkableSize() > 250)) {
			logger.error("....bad input for FileChunkableSize..." + backupPolicyElement.getFileChunkableSize());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		if ((backupPolicyElement.getNumberOfThreadsAllowedForBackup() < 1)
				|| (backupPolicyElement.getNumberOfThreadsAllowedForBackup() > 5)) {
			logger.error("....bad input for NumberOfThreadsAllowedForBackup..."
					+ backupPolicyElement.getNumberOfThreadsAllowedForBackup());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		// The refresh value is optional. Every ":00" is removed and the rest is parsed as an hour
		// that must be 1..23. For example "6:00" gives 6 and passes, "24:00" gives 24 and fails,
		// and "6:30" stays "6:30", which NumberUtils.toInt turns into 0, so it fails.
		if (!StringUtils.isEmpty(backupPolicyElement.getPolicyRefresh())) {

			String policyRefreshStr = backupPolicyElement.getPolicyRefresh();
			policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
			logger.debug(
					backupPolicyElement.getPolicyRefresh() + "..formatted policy refresh ...." + policyRefreshStr);
			int policyRefresh = NumberUtils.toInt(policyRefreshStr);
			if (policyRefresh < 1 || policyRefresh > 23) {
				logger.error(
						"....bad input for PolicyRefresh..." + backupPolicyElement.getPolicyRefresh());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return true;
			}
		}
		// The character scan runs only after every numeric rule has passed, so its result alone
		// decides the outcome at this point.
		anyCheckFailed = checkSpecialCharactersForPolicy(backupPolicyElement, response);

		return anyCheckFailed;
	}

	private boolean checkSpecialCharactersForPolicy(BackupPolicyElement backupPolicyElement,
			HttpServletResponse response) {
		// Walks every field of the element, including inherited ones, through reflection with
		// setAccessible, and collects the names of fields holding disallowed characters. Every
		// field is scanned before deciding, so the log lists all offending fields at once. Any
		// entry in the set gives 400 and true.
		boolean anyCheckFailed = false;
		Set<String> errors = new HashSet<>();
		logger.debug("inside special char check ....");

		List<String> specialFieldList = new ArrayList<>();
		List<String> specialFieldListPath = new ArrayList<>();

		// Names, descriptions, domains, schedules, filter names and consent text use the character
		// set that still allows dots.
		specialFieldList.add("policygroupName");
		specialFieldList.add("description");
		specialFieldList.add("allowedDomains");
		specialFieldList.add("scheduleNames");
		specialFieldList.add("filterInclusionName");
		specialFieldList.add("shareDomainIncExclusions");
		specialFieldList.add("searchFilterInclusionName");
		specialFieldList.add("userConsentDisplayText");

		// The three command fields are checked only for '<', '>' and '=', so paths with slashes,
		// colons or dots pass.
		specialFieldListPath.add("preScanCommand");
		specialFieldListPath.add("preBackupCommand");
		specialFieldListPath.add("postBackupCommand");

		List<Field> fields = FieldUtils.getAllFieldsList(backupPolicyElement.getClass());
		for (Field field : fields) {
			field.setAccessible(true);
			logger.debug("....policy field names....." + field.getName());
			// The refresh value repeats the hour rule from validateBackupPolicyValues, and the
			// field is then skipped so its text is not also run through the character check.
			if (field.getName().equals("policyRefresh")) {
				String policyRefreshStr = backupPolicyElement.getPolicyRefresh();
				// the refresh value is optional
				if (StringUtils.isEmpty(policyRefreshStr)) {
					continue;
				}
				policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
				logger.debug(backupPolicyElement.getPolicyRefresh() + "..formatted policy refresh ...."
						+ policyRefreshStr);
				int policyRefresh = NumberUtils.toInt(policyRefreshStr);
				if (policyRefresh < 1 || policyRefresh > 23) {
					logger.error(
							"....bad input for PolicyRefresh..." + backupPolicyElement.getPolicyRefresh());
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return true;
				}
				continue;
			}
			// String fields: the agent password and server credential fields are skipped entirely.
			// Listed names and command fields use their own sets, and every other string uses the
			// strictest set, which also rejects dots. Reflection or cast errors are printed and
			// the field is not recorded as an error.
			if (field.getType().equals(String.class)) {
				try {
					String value = (String) field.get(backupPolicyElement);
					if ("agentPassword".equalsIgnoreCase(field.getName())
							|| "serverUserName".equalsIgnoreCase(field.getName())
							|| "serverPassword".equalsIgnoreCase(field.getName())) {
						continue;
					}
					if (specialFieldList.contains(field.getName())) {
						if (checkSpecialCharactersWithoutDot(value)) {
							logger.debug(field.getName() + "...valuestest...." + value);
							errors.add(field.getName());
						}
					} else if (specialFieldListPath.contains(field.getName())) {
						if (checkSpecialCharactersForPath(value)) {
							logger.debug(field.getName() + "...valuestest...." + value);
							errors.add(field.getName());
						}
					} else if (checkSpecialCharacters(value)) {
						logger.debug(field.getName() + "...values...." + value);
						errors.add(field.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Folder path lists are checked element by element with the path rule only, and the
			// continue below keeps them out of the generic list handling.
			if (field.getName().equals("backupFolderPaths") || field.getName().equals("excludedFolderpaths")
					|| field.getName().equals("exceptionsToExclusions")
					|| field.getName().equals("sqlBackupFolders")) {
				try {
					List<String> value = (List<String>) field.get(backupPolicyElement);
					if (!CollectionUtils.isEmpty(value)) {
						for (String val : value) {
							if (checkSpecialCharactersForPath(val)) {
								logger.debug(field.getName() + "...values...." + val);
								errors.add(field.getName());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (field.getName().equals("backupFolderPaths") || field.getName().equals("excludedFolderpaths")
					|| field.getName().equals("exceptionsToExclusions")
					|| field.getName().equals("sqlBackupFolders")) {
				continue;
			}

			// Only fields declared exactly as List are scanned here, so fields typed as a concrete
			// list class are not checked. Elements are read as strings; a non-string element
			// throws, and the catch prints it without recording an error.
			if (field.getType().equals(List.class)) {
				try {
					List<String> value = (List<String>) field.get(backupPolicyElement);
					if (!CollectionUtils.isEmpty(value)) {
						for (String val : value) {

							if ("agentPassword".equalsIgnoreCase(field.getName())
									|| "serverUserName".equalsIgnoreCase(field.getName())
									|| "serverPassword".equalsIgnoreCase(field.getName())) {
								continue;
							}
							if (specialFieldList.contains(field.getName())) {
								if (checkSpecialCharactersWithoutDot(val)) {
									logger.debug(field.getName() + "...valuestest...." + value);
									errors.add(field.getName());
								}
							} else if (specialFieldListPath.contains(field.getName())) {
								if (checkSpecialCharactersForPath(val)) {
									logger.debug(field.getName() + "...valuestest...." + value);
									errors.add(field.getName());
								}
							} else if (checkSpecialCharacters(val)) {
								logger.debug(field.getName() + "...values...." + value);
								errors.add(field.getName());
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (!CollectionUtils.isEmpty(errors)) {
			logger.error("....bad input for fields..." + errors);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return true;
		}
		return anyCheckFailed;
	}

	private static boolean checkSpecialCharactersWithoutDot(String checkStr) {
		// The string below is used as a set of characters, not as a regular expression. It rejects
		// any of / ( [ { } < > ; : = ] + ) * but not '.', so "Policy v2.1" passes and "a:b" fails.
		// Null or empty input returns false, and the else-if branch in the loop never changes the
		// result.
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return isSpecCharExists = false;
		}
		String specialCharactersString = "/([{}<>;:=]+)(*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch)))
				return isSpecCharExists = true;

			else if (i == (checkStr.length() - 1))
				isSpecCharExists = false;
		}
		return isSpecCharExists;
	}

	private static boolean checkSpecialCharacters(String checkStr) {
		// The same character set plus '.', so "file.txt" is rejected here although it passes the
		// dot-allowing check.
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return isSpecCharExists = false;
		}
		String specialCharactersString = "/([{}<>;:=]+)(.*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch)))
				return isSpecCharExists = true;

			else if (i == (checkStr.length() - 1))
				isSpecCharExists = false;
		}
		return isSpecCharExists;
	}

	private static boolean checkSpecialCharactersForPath(String checkStr) {
		// Only '<', '>' and '=' are rejected, so a path such as "C:\Data\x.log" passes and "a=b"
		// fails; null or empty input returns false.
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return isSpecCharExists = false;
		}
		String specialCharactersString = "<>=";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch)))
				return isSpecCharExists = true;

			else if (i == (checkStr.length() - 1))
				isSpecCharExists = false;
		}
		return isSpecCharExists;
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/backupPolicy/export", method = RequestMethod.POST)
	public void exportBackupPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// currentUser is filled by the six-argument performAuthorization and supplies the name
		// written to the audit record. The report service writes the policy PDF to the response,
		// and the download is audited only after that call returns.
		User currentUser = new User();
		logger.debug(" calling cloud/{cloudName}/backupPolicy/export ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyName = request.getHeader("policyName");
			logger.debug("Start export Policy" + policyName);
			cloudName = cl.getCloud().getCloudName();
			
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);

			logger.debug("cloudname........" + cloudName);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());
			
			reportServiceImpl.createPdfForPolicy(cl.getCloud(), policyName,currentUser,response);
			// The audit record names the policy in its action text and has an empty acted-on
			// object.
			saveStatisticToDatabase(cloudId, cloudName, "downloaded policy " + policyName, currentUser.getUserName(), "", PCActionTypes.BACKUP_FILE_DOWNLOAD.getActionTypeValue());

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/syncPolicy/export", method = RequestMethod.POST)
	public void exportSyncPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Exports a sync policy as PDF; unlike the other export handlers it writes no audit
		// record.
		logger.debug(" calling cloud/{cloudName}/syncPolicy/export ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyName = request.getHeader("policyName");
			logger.debug("Start export Policy" + policyName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);

			logger.debug("cloudname........" + cloudName);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());

			reportServiceImpl.createPdfForSyncPolicy(cl.getCloud(), policyName, response);

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/gsuiteBackupPolicy/export", method = RequestMethod.POST)
	public void exportGmailPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// The productName header selects the product whose gsuite policy is exported. The audit
		// records "downloaded" with the product and policy name as the acted-on object.
		logger.debug(" calling cloud/{cloudName}/gmailPolicy/export ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyName = request.getHeader("policyName");
			String produtName = request.getHeader("productName");
			User currentUser = new User();

			logger.debug("Start export Policy" + policyName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);

			logger.debug("cloudname........" + cloudName);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());

			reportServiceImpl.createPdfForGmailPolicy(cl.getCloud(), policyName, produtName, response);
			saveStatisticToDatabase(cloudId, cloudName, "downloaded", currentUser.getUserName(),
					produtName + " policy name: " + policyName,
					PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		// Builds an audit entry with the shared defaults, sets the acted-on object and saves it
		// through the DAO under the given cloud.
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser, int actionType) {
		// Each entry is stamped with the current time in milliseconds and marked as performed
		// through "Portal".
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		return audit;
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/gsuiteBackupPolicy/block/{policyName}", method = RequestMethod.PUT)
	public void blockGmailBackupPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request, HttpServletResponse response) {
		// Mirrors blockOfficeBackupPolicy but calls the gsuite mapping check and block methods.
		// The name is Base64-decoded before the try, and status 333 is returned when the policy is
		// still mapped to users.
		String policyType = request.getHeader("policyType");
		policyName = decodeBase64UTFString(policyName);
		logger.debug(policyType + "...Start Blocking gmail Policy" + policyName);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);

			boolean isPolicyMappedToAnyUser = backupPolicyService.checkGmailPolicyMappedToUsers(cloudId, policyName,
					response, policyType);
			if (!isPolicyMappedToAnyUser) {
				backupPolicyService.blockGmailPolicy(cloudId, policyName, authorizationTokens.getUser().getUserName(),
						policyType);
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(333);
			}

		} catch (BaseException e) {
			logger.debug("Exception" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/loadAllGsuitePolicyNames/", method = { RequestMethod.GET })
	public ModelAndView getAllGmailBackupPolicyNames(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		// Works like getAllOfficeBackupPolicyNames, but admins get names from
		// getAllGmailPolicyNames. Read-only admins still go through addOdbPoliciesAdmin, so their
		// results come only from the office policy admin list filtered by EX_, ODB_ or SP_ prefix.
		String productType = request.getHeader("productType");
		List<String> productTypes = new ArrayList<>();
		logger.debug(request.getHeader("userEditProfile") + "....calling loadAllGmailPolicyNames .....productType..."
				+ productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User currentUser = authorizationTokens.getUser();
			boolean userEditProfile = false;
			String userEditProfileStr = request.getHeader("userEditProfile");
			if (!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}

			boolean validAdmin = false;
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}

			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			List<String> backupPolicyNamesList = new ArrayList<String>();
			if (currentUser.isAdmin()) {
				backupPolicyNamesList = odbBackupPolicyService.getAllGmailPolicyNames(cloudId, productType);
			} else if (currentUser.isReadOnlyAdmin()) {
				if (productType.contains(",")) {
					productTypes = new ArrayList<>(Arrays.asList(productType.split(",")));
					if (productTypes != null && productTypes.size() > 0) {
						for (String type : productTypes) {
							addOdbPoliciesAdmin(backupPolicyNamesList, currentUser, type);
						}
					}
				} else {
					addOdbPoliciesAdmin(backupPolicyNamesList, currentUser, productType);
				}
			}
			backupPolicyNamesList = backupPolicyNamesList.stream().sorted().collect(Collectors.toList());
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/officePolicy/export", method = RequestMethod.POST)
	public void exportOfficePolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		// Exports an office policy PDF for the product named in the productName header, then
		// records the download in the audit history under the user filled in by authorization.
		logger.debug(" calling cloud/{cloudName}/officePolicy/export ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response))
				return;
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			String policyName = request.getHeader("policyName");
			String produtName = request.getHeader("productName");
			User currentUser = new User();
			logger.debug("Start export Policy" + policyName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);

			logger.debug("cloudname........" + cloudName);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());

			reportServiceImpl.createPdfForOfficePolicy(cl.getCloud(), policyName, produtName, response);
			saveStatisticToDatabase(cloudId, cloudName, "downloaded", currentUser.getUserName(),
					produtName + " policy name: " + policyName,
					PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

}
