/*
 * Serves the HTTP endpoints that create, update and read backup policies for the ODB, EXCHANGE and
 * SHAREPOINT policy types and the GMAIL and GOOGLEDRIVE types, plus per-user and per-device policy
 * lookups and a scheduler trigger. Most handlers run the same steps in order: validate the license
 * for the path cloud name, take the cloud id and stored cloud name from it, read the token and
 * userName headers (userName is Base64-decoded when present), authorize, and only then call
 * OfficeBackupPolicyService. Results go back in one of three ways: as bare status codes from void
 * handlers, as a "jsonview" ModelAndView, or as a toJSON body. Role checks confine read-only
 * admins to the policy names assigned to them.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.GmailBackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
 * Holds no per-request state. Each handler works only on its own arguments and the injected
 * services, so requests share nothing except those service references.
 */
@Controller
public class OfficeBackupPolicyController extends BaseController {
	private static Logger logger = LogManager.getLogger(OfficeBackupPolicyController.class);
	
	/**
	 * Turns the path cloud name into a CloudLicenseTo that carries the cloud id and stored name.
	 * It also supplies the per-cloud properties, such as the report row count used for paging.
	 */
	@Autowired
	private LicenseService licenseService;

	/**
	 * Every policy read and write in this controller goes through this service, for the Office
	 * types and the Gmail types alike, and so does the scheduler update.
	 */
	@Autowired
	private OfficeBackupPolicyService odbBackupPolicyService;
	
	/**
	 * Used only by the two per-user lookups, which need it to find the policy names assigned to a
	 * user.
	 */
	@Autowired 
	private UserManagementService userManagementService;
	

	@Autowired
	private CloudConfigRegistry registry;

	/**
	 * Shared prefix for the log lines written when a single-policy load fails.
	 */
	private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY = "Error failed to load BackupPolicy ...";

	/**
	 * POST handler that updates a policy. It first looks up any existing policy by the posted
	 * group name and the policyType header. If that policy exists and is blocked, it answers 331
	 * and saves nothing. Otherwise it saves, including when no policy is found, so this path also
	 * inserts. Only BaseException is mapped to 500, so other runtime exceptions propagate to
	 * Spring.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbPolicy/save", method = RequestMethod.POST)
	public void saveOdbBackupPolicy(@PathVariable("cloudName") String pathCloudName,
			@RequestBody OfficeBackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		// A local copy of the path value, so that it can be replaced by the stored cloud name once
		// the license has been validated.
		String cloudName = pathCloudName;
		logger.debug(
				backupPolicyElement.getPolicyType() + " calling cloud/{cloudName}/odbPolicy/save ..filtertype..."+backupPolicyElement.getFilterType());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// checkLicense gets the response and handles the failure reply itself, so this handler
			// just returns without setting a status.
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// userName arrives Base64-encoded. It is decoded only when it is non-empty, so null or
			// "" reach performAuthorization as they came.
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			// Switches to the cloud name stored with the license before authorization, so that the
			// token checks use the stored name and not the path text.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return;
			}

			// Token details are fetched only after authorization has passed. Their user is
			// recorded as the user who made the save.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// The lookup uses the policyType header. The body's own policyType appears only in the
			// log line above.
			String policyType = request.getHeader("policyType");
			logger.debug(backupPolicyElement.isCanAdminRestore() + "*******&&isCanAdminRestore*****" + policyType);
			logger.debug(backupPolicyElement.getOutlookFilters() + "*******&outlookfilter&*****"
					+ backupPolicyElement.getMsAppBluKrypt());
			logger.debug(backupPolicyElement.isCreateMailLinkEnabled() + "...authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			// The lookup uses the posted group name exactly as given. No product prefix is added
			// here, unlike in the PUT handler.
			OfficeBackupPolicyElement bkpPolicyElement = odbBackupPolicyService.getBackupPolicy(cloudId, cloudName,
					backupPolicyElement.getPolicygroupName(), policyType);
			if (bkpPolicyElement != null && bkpPolicyElement.isBlocked()) {
				logger.debug("Backup policy blocked----" + bkpPolicyElement.isBlocked());
				response.setStatus(331);
				return;
			}

			// The element is handed to the service exactly as it was posted.
			odbBackupPolicyService.saveBackupPolicy(cloudId, cloudName, backupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling cloud/{cloudName}/odbPolicy/save...");
	}

	/**
	 * PUT handler that creates a policy and refuses duplicates. Unlike the POST handler, it
	 * catches every Exception and maps it to 500.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbPolicy/save", method = RequestMethod.PUT)
	public void createBackupPolicy(@PathVariable("cloudName") String pathCloudName,
			@RequestBody OfficeBackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug(backupPolicyElement.getPolicygroupName()+" calling save odbPolicy ..." + backupPolicyElement.getPolicyType());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				logger.debug("....license check failed... ");
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				logger.debug(".... token check failed... ");
				return;
			}

			String policyType = request.getHeader("policyType");
			String policyName=backupPolicyElement.getPolicygroupName();
			// The header takes precedence. The body's policyType is used only when the header is
			// missing or empty. For example, with no header and a body type of "Exchange",
			// policyType becomes "Exchange".
			if(StringUtils.isEmpty(policyType)) {				
			   policyType=backupPolicyElement.getPolicyType();
			}
			
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug(policyType + ".... authorizationTokens check outlookfilter... "
			+ backupPolicyElement.getOutlookFilters());
			// The name is normalized before the existence check. For example, type ODB with name
			// "Finance" is looked up as "ODB_Finance". The element saved below keeps the name it
			// was posted with.
			policyName=getPolicyNameBasedOnproduct(policyType,policyName);
			OfficeBackupPolicyElement bkpPolicyElement = odbBackupPolicyService.getBackupPolicy(cloudId, cloudName, policyName, policyType);
			// Any existing policy under the normalized name blocks creation with 406, so a PUT
			// never overwrites a policy.
			if (bkpPolicyElement != null) {
				logger.debug("Backup policy Already exists----");
				response.setStatus(406);
				return;
			}
			odbBackupPolicyService.saveBackupPolicy(cloudId, cloudName, backupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /odbPolicy ...");
	}

	/**
	 * Adds the product prefix to the policy name unless it is already prefixed
	 * or is the product's statistics policy.
	 */
	private String getPolicyNameBasedOnproduct(String policyType, String policyName) {
		// The type is compared case-insensitively, and the first matching branch wins. For
		// example, ("exchange", "Sales") gives "EX_Sales", and ("ODB", "ODB_Sales") stays as it
		// is. The prefix test itself is case-sensitive, so ("ODB", "odb_x") gives "ODB_odb_x".
		// Each branch exempts only its own statistics name: ("SHAREPOINT",
		// "STATISTICS_ODB_POLICY") gives "SP_STATISTICS_ODB_POLICY". A type that matches no branch
		// returns the name unchanged.
		if(OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
			if(!policyName.startsWith("ODB_") 
					&& !policyName.equals("STATISTICS_ODB_POLICY")) {
				policyName="ODB_"+policyName;
			}														
		}else if(OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
			if(!policyName.startsWith("EX_") 
					&& !policyName.equals("STATISTICS_EX_POLICY")) {
				policyName="EX_"+policyName;
			}								
		}else if(OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
			if(!policyName.startsWith("SP_") 
					&& !policyName.equals("STATISTICS_SP_POLICY")) {
				policyName="SP_"+policyName;
			}						
		}else if(GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)) {
			if(!policyName.startsWith("GMAIL_") 
					&& !policyName.equals("STATISTICS_GMAIL_POLICY")) {
				policyName="GMAIL_"+policyName;
			}	
		}else if(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)) {
			if(!policyName.startsWith("GOOGLE_DRIVE_") 
					&& !policyName.equals("STATISTICS_GOOGLE_DRIVE_POLICY")) {
				policyName="GOOGLE_DRIVE_"+policyName;
			}	
		}
		return policyName;
		}

	/**
	 * Loads one policy by the path name and the policyType header. No prefix is added, so the
	 * caller must send the full stored name. A policy that is not found gives 400 and a null
	 * return.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbPolicy/load/{policyName}/", method = RequestMethod.GET)
	public ModelAndView getBackupPolicys(@PathVariable("cloudName") String pathCloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load BackupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// Here, unlike in the save handlers, a failed license check also forces the status to
			// 400 after checkLicense has run.
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			String policyType=request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return null;
			}
			OfficeBackupPolicyElement backupPolicyElement = odbBackupPolicyService.getBackupPolicy(cloudId, cloudName,policyName,policyType);
			if (backupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			logger.debug("loading BackupPolicy ..." + backupPolicyElement.isCanAdminRestore());
			// The model attribute is added without a name, so Spring derives its name from the
			// element's type.
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}
	

	/**
	 * Lists every policy of the policyType header's type, but only for admins, read-only admins,
	 * or callers that send userEditProfile=true. A read-only admin with assigned policy names sees
	 * only those names.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbPolicy/load/all", method = RequestMethod.GET)
	public ModelAndView getAllBackupPolicy(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load all odbPolicy ..."+request.getHeader("userEditProfile"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
			  userName=decodeBase64UTFString(userName);
			}
			// An empty User goes to the performAuthorization overload that takes one. The role
			// checks below read its flags after the call, so they depend on that call having
			// filled it in.
			User currentUser = new User();
			if (!performAuthorization(cloudId, cloudName, token,currentUser, response,userName)) {
				return null;
			}
			
			boolean userEditProfile = false;
			String userEditProfileStr = request.getHeader("userEditProfile");		
			String policyType=request.getHeader("policyType");
			// Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1" or a
			// missing header all leave userEditProfile false.
			if (!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			} 

			boolean validAdmin = false;
			// currentUser was created above, so the null test always passes. For example, a plain
			// user who sends userEditProfile=true is let through, while the same user without that
			// header gets 500.
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}

			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(500);
				return null;
			}
			
			List<OfficeBackupPolicyElement> backupPolicyElements = odbBackupPolicyService.loadAllOfficePoliciesBasedOnType(cloudId, policyType);

			if (backupPolicyElements.isEmpty()) {
				logger.debug("......no policies found ...");
				backupPolicyElements = new ArrayList<>();
			}

			// The filter applies only to read-only admins whose odbPoliciesAdmin list is
			// non-empty. With the list ["ODB_A"] and the policies ODB_A and ODB_B, only ODB_A is
			// kept, and policies whose group name is null are dropped. A read-only admin with an
			// empty or null list gets every policy unfiltered.
			if (currentUser != null && currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getOdbPoliciesAdmin())) {
				logger.debug("....readonly admin..." + currentUser.getOdbPoliciesAdmin());
				backupPolicyElements = backupPolicyElements.stream().filter(policy ->  policy.getPolicygroupName() != null &&
						currentUser.getOdbPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			}
			logger.debug("...... policies found ..." + backupPolicyElements.size());

			modelAndView.addObject(backupPolicyElements);
			response.setStatus(200);
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
		}
		logger.debug("end of load all odbPolicy ...");
		return modelAndView;
	}
	
	/**
	 * Finds the policy assigned to the user named in the userName header, for the type given in
	 * the policyType header. The header value is used as received in both the authorization call
	 * and the user lookup.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbpolicy/load/userName", method = RequestMethod.GET)
	public ModelAndView getBackupPolicyForUser(@PathVariable("cloudName") String pathCloudName,
			
			HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load odbpolicy/username ..."+request.getHeader("policyType"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			 User currentUser = new User();
			if (!performAuthorization(cloudId, cloudName, token,currentUser, response ,userName)) {
				return null;
			}
			String policyType=request.getHeader("policyType");
			UserElement user = userManagementService.getUserInfo(cloudId, cloudName, userName);
			// The user is unknown to the user service, so the answer is 400 before any policy
			// lookup.
			if(user==null) {
				response.setStatus(400);
				return null;
			}
			// Only the three Office types pick a field on the user. For example, "exchange"
			// selects the user's exchange policy name. Any other type leaves the name "", and that
			// empty name is still passed to the service.
			String policyName="";
			if(OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
				policyName=user.getOneDrivePolicyName();
			}else if(OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
				policyName=user.getExchangePolicyName();
			}
			else if(OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
				policyName=user.getSpPolicyName();
			}
			
			logger.debug(policyName+".....policyname...."+policyType);
			OfficeBackupPolicyElement backupPolicyElement = odbBackupPolicyService.getBackupPolicy(cloudId, cloudName,policyName,policyType);
			if (backupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading odbpolicy/username ...");
		return modelAndView;
	}
	
	/**
	 * Returns policy names rather than full policies. A read-only admin with a non-empty
	 * backupPoliciesAdmin list gets that list directly, without a service call. Note that this is
	 * a different list from the odbPoliciesAdmin used elsewhere. Full admins, and read-only admins
	 * with an empty list, get every name from the service.
	 */
	@RequestMapping(value = "cloud/{cloudName}/odbPolicy/loadAllPolicyNames/", method = RequestMethod.GET)
	public ModelAndView getAllBackupPolicyNames(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling getAllPolicyNames ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token,response,userName)) {
				return null;
			}
			// The role flags here come from the token's user. This handler does not use a User
			// object filled in by performAuthorization.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User currentUser = authorizationTokens.getUser();

			boolean validAdmin = false;
			if ((currentUser != null && currentUser.isReadOnlyAdmin()) || currentUser.isAdmin()) {
				validAdmin = true;
			}

			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(500);
				return null;
			}
			List<String> backupPolicyNamesList = new ArrayList<>();
			if(currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getBackupPoliciesAdmin())) {
				backupPolicyNamesList = currentUser.getBackupPoliciesAdmin();
			}else {
				backupPolicyNamesList = odbBackupPolicyService.getAllBackupPolicyNames(cloudId, cloudName);
			}
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}
	
	
	/**
	 * Paged listing of Office policies for the policyType query parameter. License and
	 * authorization failures return a toJSON body built from a numeric code, and do not set a
	 * status here.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/officeBackupPolicy/loadAll", method = RequestMethod.POST)
    public @ResponseBody Object getAllOfficeSyncPolicyWithPagination(@PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "pageNumber") Integer pageNumberInteger,@RequestParam(value = "policyType") String policyType) {
		 String cloudName=pathCloudName;
        logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/officeBackupPolicy/loadAll ....."+policyType);
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                // Returned as the body. This handler does not set a status itself on this path.
                return toJSON(1202);
            }
            cloudName=cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            int pageNumber=0;
            String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
            User user = new User();
            if (!performAuthorization(cloudId ,cloudName, token,user, response ,userName)) {
                return toJSON(1201);
            }
            CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
            int skipValue = 0;
            // pageNumber is taken as 1-based and reduced by one for the service. For example, page
            // 3 gives skipValue 2 and page 1 gives 0. pageNumber itself is what goes into the
            // metadata.
            if(pageNumberInteger!=null) {
            	pageNumber = pageNumberInteger;
                skipValue = pageNumber - 1;
            }
            
            PolicyResponse elementResponse = new PolicyResponse();
            // The raw query parameters are forwarded into the metadata element, together with the
            // request URI.
            Map<String, String[]> paramSet = request.getParameterMap();
            List<String> policyNames = new ArrayList<>();
            
            // A read-only admin's assigned names are collected first. For every other user,
            // policyNames stays empty, and that empty list later goes to the count call.
            if (user!=null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin.....");
				 if (!CollectionUtils.isEmpty(user.getOdbPoliciesAdmin()))
					policyNames .addAll(user.getOdbPoliciesAdmin());
			}
            
            boolean validAdmin = false;
            if ((user != null && user.isReadOnlyAdmin()) || user.isAdmin()) {
                validAdmin = true;
            }

            if (!validAdmin) {
                logger.debug("....not admin or readonly admin...." + user.getUserName());
                response.setStatus(500);
                return null;
            }
            
            List<OfficeBackupPolicyElement> backupPolicyElements = new ArrayList<>();
            // For a read-only admin, the assigned names are split by prefix and only the bucket
            // for the requested type is kept. For example, with ["EX_A", "ODB_B", "SP_C",
            // "Legacy"] and type "Exchange", the list becomes ["EX_A"]. Only the literals "ODB",
            // "Exchange" and "Sharepoint" are matched, ignoring case. Any other type keeps the
            // whole assigned list. Names without a known prefix are collected but not used
            // further.
            if (user.isReadOnlyAdmin()) {
            	List<String> oneDrivePolicyNames = new ArrayList<>();
            	List<String> exPolicyNames = new ArrayList<>();
            	List<String> spPolicyNames = new ArrayList<>();
            	List<String> backupPolicyNames = new ArrayList<>();
            	for(String policName : policyNames) {
            		if(policName.startsWith("EX_")) {
            			exPolicyNames.add(policName);
            		}else if(policName.startsWith("ODB_")){
            			oneDrivePolicyNames.add(policName);
            		}else if(policName.startsWith("SP_")) {
            			spPolicyNames.add(policName);
            		}else {
            			backupPolicyNames.add(policName);
            		}
            	}
            	if(policyType.equalsIgnoreCase("ODB"))
            		policyNames= oneDrivePolicyNames;
            	else if(policyType.equalsIgnoreCase("Exchange"))
            		policyNames= exPolicyNames;
            	else if(policyType.equalsIgnoreCase("Sharepoint"))
            		policyNames= spPolicyNames;
            	
            	backupPolicyElements = odbBackupPolicyService.getAllOfficePoliciesWithPagination(cloudId, policyNames, skipValue,policyType);
            	
            }
            else {
            	// Admins that are not read-only get the page for the type without any name
            	// restriction.
            	backupPolicyElements = odbBackupPolicyService.getAllOfficePoliciesWithPagination(cloudId , skipValue,policyType);
            }
            
            // The count receives the same policyNames list that limited the read-only admin's
            // page. For every other user, that list is empty.
            long totalRecordsCount = odbBackupPolicyService.getOfficeBkpPoliciesCount(cloudId,policyNames,policyType);
            
            if (backupPolicyElements.isEmpty()) {
				logger.debug("......no policies found ...");
				backupPolicyElements = new ArrayList<>();
			}

			// The page is filtered once more against the full assigned list. Entries whose group
			// name is null or not in that list are removed.
			if (user != null && user.isReadOnlyAdmin() && !CollectionUtils.isEmpty(user.getOdbPoliciesAdmin())) {
				logger.debug("....readonly admin..." + user.getOdbPoliciesAdmin());
				backupPolicyElements = backupPolicyElements.stream().filter(policy ->  
				policy.getPolicygroupName() != null && user.getOdbPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			}
            elementResponse.setOfficeBackupPolicyElements(backupPolicyElements);
            // The response carries SC_OK and metadata built from the cloud's report row count, the
            // page number, the total count, the URI and the parameters. The filtered list is
            // wrapped in the PolicyResponse.
            return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber,
                    totalRecordsCount, request.getRequestURI(), paramSet), elementResponse);
            
            
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace("Error failed to load all officeBackupPolicy  ..." + e);
            logger.error("Error failed to load all officeBackupPolicy  ..." + e.getMessage());
            return null;
        }

    }
	
	
	/**
	 * Returns the policy mapping for a comma-separated list of user names taken from the userNames
	 * header. A missing header gives 400, both as the status and in the toJSON body. That check
	 * runs before authorization, so it applies whatever the token is.
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/userOfficeBackupPolicy/users/", method = RequestMethod.GET)
	@ResponseBody
    public Object   loadAllUsersBackupPolicyMapping(@PathVariable("cloudName") String pathCloudName,
    		HttpServletRequest request, HttpServletResponse response) {
		String cloudName=pathCloudName;
		logger.debug("calling load load/userOfficeBackupPolicy/users ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			
			String userNames = request.getHeader("userNames");
			String policyType = request.getHeader("policyType");
			logger.debug("Policy type passed={}", policyType);
			if (userNames == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(HttpServletResponse.SC_BAD_REQUEST);
			}
			// Duplicates are removed through a HashSet. For example, "alice,bob,alice" becomes two
			// names, in the set's iteration order rather than the header's order. Parts are not
			// trimmed, so "alice, bob" keeps " bob" with its leading space.
			List<String> list = new ArrayList<String>(Arrays.asList(userNames.split(",")));
			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			// This handler authorizes with the cloud name as given in the path. Unlike the other
			// handlers, it does not replace it with the stored name first.
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return null;
			}

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
				User user = authorizationTokens.getUser();
				// The requesting user from the token, the name list and the policyType header all
				// go to the service in one call.
				EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = odbBackupPolicyService.getBackupPolicyElements(cloudId,list, user,policyType);
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(200);
			logger.debug("end of loading load/userOfficeBackupPolicy/users ...");
			
			// This method is @ResponseBody, so the value returned here becomes the HTTP response
			// body.
			return toJSON(HttpServletResponse.SC_OK, editUserBackupPolicyMappingElement);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.error("..failed during calling ...load/userOfficeBackupPolicy/users.." + e.getMessage());
			return toJSON(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
		
	}
	
	
	/**
	 * Looks up the Office policy tied to a device UUID from the path. The service call takes only
	 * the cloud id and that UUID.
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/odbPolicy/{deviceUUID}/", method = RequestMethod.GET)
	public ModelAndView getOfficeBackupPolicyForDeviceUUID(@PathVariable("cloudName") String pathCloudName,
			@PathVariable("deviceUUID") String deviceUUID, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling  cloud/{cloudName}/load/odbPolicy/{deviceUUID}/ ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			// The result of this header read is not assigned.
			request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return null;
			}
			OfficeBackupPolicyElement backupPolicyElement = odbBackupPolicyService.getOfficeBackupPolicyForDeviceUUID(cloudId, deviceUUID);
			if (backupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			logger.debug("loading BackupPolicy ..." + backupPolicyElement.isCanAdminRestore());
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of calling  cloud/{cloudName}/load/odbPolicy/{deviceUUID}/  ...");
		return modelAndView;
	}
	
	/**
	 * Paged listing of Gmail-type policies. Read-only admins are filtered using the same
	 * odbPoliciesAdmin list that the Office handlers use.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/gsuiteBackupPolicy/loadAll", method = RequestMethod.GET)
    public @ResponseBody Object getAllGmailPolicyWithPagination(@PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "pageNumber") Integer pageNumberInteger,@RequestParam(value = "policyType") String policyType) {
		 String cloudName=pathCloudName;
        logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/gsuiteBackupPolicy/loadAll ....."+policyType);
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                return toJSON(1202);
            }
            cloudName=cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            int pageNumber=0;
            String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
            User user = new User();
            if (!performAuthorization(cloudId ,cloudName, token,user, response ,userName)) {
                return toJSON(1201);
            }
            CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
            int skipValue = 0;
            if(pageNumberInteger!=null) {
            	pageNumber = pageNumberInteger;
                skipValue = pageNumber - 1;
            }
            
            PolicyResponse elementResponse = new PolicyResponse();
            Map<String, String[]> paramSet = request.getParameterMap();
            List<String> policyNames = new ArrayList<>();
            
            if (user!=null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin.....");
				 if (!CollectionUtils.isEmpty(user.getOdbPoliciesAdmin()))
					policyNames .addAll(user.getOdbPoliciesAdmin());
			}
            
            boolean validAdmin = false;
            if ((user != null && user.isReadOnlyAdmin()) || user.isAdmin()) {
                validAdmin = true;
            }

            if (!validAdmin) {
                logger.debug("....not admin or readonly admin...." + user.getUserName());
                response.setStatus(500);
                return null;
            }
            
            List<GmailBackupPolicyElement> backupPolicyElements = new ArrayList<>();
            // Policies are fetched for full admins, and for read-only admins with at least one
            // assigned name. A read-only admin with no assigned names gets an empty list without
            // any service call. Unlike the Office listing, the fetch itself is not limited by
            // name.
            if (!user.isReadOnlyAdmin() || !policyNames.isEmpty()) {
            	backupPolicyElements = odbBackupPolicyService.getAllGmailPoliciesWithPagination(cloudId , skipValue, policyType);
            }
            
            // The total counts every policy of the type for the cloud, whatever the caller's role.
            // For example, a read-only admin assigned ["GMAIL_A"], on a page holding GMAIL_A and
            // GMAIL_B, sees one policy while the count includes both.
            long totalRecordsCount = odbBackupPolicyService.getGmailBkpPoliciesCount(cloudId, policyType);
            
            if (backupPolicyElements.isEmpty()) {
				logger.debug("......no policies found ...");
				backupPolicyElements = new ArrayList<>();
			}

			if (user != null && user.isReadOnlyAdmin() && !CollectionUtils.isEmpty(user.getOdbPoliciesAdmin())) {
				logger.debug("....readonly admin..." + user.getOdbPoliciesAdmin());
				backupPolicyElements = backupPolicyElements.stream().filter(policy -> policy.getPolicygroupName() != null
						 && user.getOdbPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			}
            elementResponse.setGmailBackupPolicyElement(backupPolicyElements);
            return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber,
                    totalRecordsCount, request.getRequestURI(), paramSet), elementResponse);
            
            
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace("Error failed to load all gmailBackupPolicy  ..." + e);
            logger.error("Error failed to load all gmailBackupPolicy  ..." + e.getMessage());
            return null;
        } catch (Exception e) {
            response.setStatus(500);
            logger.trace("Error failed to load all gmailBackupPolicy  ..." + e);
            logger.error("Error failed to load all gmailBackupPolicy  ..." + e.getMessage());
            return null;
        }

    }
	
	/**
	 * Gmail counterpart of the single-policy load. The name from the path is passed to
	 * getGmailBackupPolicy without a prefix, and a missing policy gives 400.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/gsuiteBackupPolicy/load/{policyName}/", method = RequestMethod.GET)
	public ModelAndView getGmailBackupPolicys(@PathVariable("cloudName") String pathCloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load gmail BackupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			String policyType=request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return null;
			}
			GmailBackupPolicyElement backupPolicyElement = odbBackupPolicyService.getGmailBackupPolicy(cloudId, cloudName,policyName,policyType);
			if (backupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			logger.debug("loading BackupPolicy ..." + backupPolicyElement.isCanAdminRestore());
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}
	
	/**
	 * Gmail counterpart of the POST update. An existing blocked policy gives 331, and anything
	 * else is saved as posted, including a policy that did not exist before.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gsuiteBackupPolicy/save", method = RequestMethod.POST)
	public void saveGmailBackupPolicy(@PathVariable("cloudName") String pathCloudName,
			@RequestBody GmailBackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug(
				backupPolicyElement.getPolicyType() + " calling cloud/{cloudName}/gsuiteBackupPolicy/save ..filtertype..."+backupPolicyElement.getFilterType());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return;
			}

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			String policyType = request.getHeader("policyType");
			logger.debug(backupPolicyElement.isCanAdminRestore() + "*******&&isCanAdminRestore*****" + policyType);
			logger.debug(backupPolicyElement.getFilters() + "*******&outlookfilter&*****"
					+ backupPolicyElement.getMsAppBluKrypt());
			logger.debug(backupPolicyElement.isCreateMailLinkEnabled() + "...authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			GmailBackupPolicyElement bkpPolicyElement = odbBackupPolicyService.getGmailBackupPolicy(cloudId, cloudName,
					backupPolicyElement.getPolicygroupName(), policyType);
			if (bkpPolicyElement != null && bkpPolicyElement.isBlocked()) {
				logger.debug("Backup policy blocked----" + bkpPolicyElement.isBlocked());
				response.setStatus(331);
				return;
			}

			odbBackupPolicyService.saveGmailBackupPolicy(cloudId, cloudName, backupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling cloud/{cloudName}/odbPolicy/save...");
	}
	
	/**
	 * Gmail counterpart of the PUT create. Here policyType comes only from the header and has no
	 * fallback to the body, and only BaseException is mapped to 500.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gsuiteBackupPolicy/save", method = RequestMethod.PUT)
	public void createGmailBackupPolicy(@PathVariable("cloudName") String pathCloudName,
			@RequestBody GmailBackupPolicyElement backupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug(
				backupPolicyElement.getPolicyType() + " calling cloud/{cloudName}/gsuiteBackupPolicy/save ..filtertype..."+backupPolicyElement.getFilterType());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return;
			}

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			String policyType = request.getHeader("policyType");
			logger.debug(backupPolicyElement.isCanAdminRestore() + "*******&&isCanAdminRestore*****" + policyType);
			logger.debug(backupPolicyElement.getFilters() + "*******&outlookfilter&*****"
					+ backupPolicyElement.getMsAppBluKrypt());
			logger.debug(backupPolicyElement.isCreateMailLinkEnabled() + "...authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			String policyName=backupPolicyElement.getPolicygroupName();
			// The name gets its product prefix only for the existence check. For example, type
			// GMAIL with name "Team" is looked up as "GMAIL_Team".
			policyName=getPolicyNameBasedOnproduct(policyType,policyName);
			GmailBackupPolicyElement bkpPolicyElement = odbBackupPolicyService.getGmailBackupPolicy(cloudId, cloudName,policyName, policyType);
			// An existing policy under the prefixed name gives 406 and nothing is saved.
			if (bkpPolicyElement != null) {
				logger.debug("Backup policy Already exists----");
				response.setStatus(406);
				return;
			}

			odbBackupPolicyService.saveGmailBackupPolicy(cloudId, cloudName, backupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling cloud/{cloudName}/odbPolicy/save...");
	}
	
	/**
	 * Gmail counterpart of the per-user lookup. The userName header is used as received in both
	 * authorization and the user lookup.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gsuiteBackupPolicy/load/userName", method = RequestMethod.GET)
	public ModelAndView getGmailBackupPolicyForUser(@PathVariable("cloudName") String pathCloudName,			
			HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load gmailpolicy/username ..."+request.getHeader("policyType"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			 User currentUser = new User();
			if (!performAuthorization(cloudId, cloudName, token,currentUser, response ,userName)) {
				return null;
			}
			String policyType=request.getHeader("policyType");
			UserElement user = userManagementService.getUserInfo(cloudId, cloudName, userName);
			if(user==null) {
				response.setStatus(400);
				return null;
			}
			String policyName="";
			// The two checks are independent if statements. GMAIL selects the user's gmail policy
			// name, GOOGLEDRIVE selects the drive policy name, and any other type leaves "".
			if(GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)) {
				policyName=user.getGmailPolicyName();
			}
			if(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)) {
				policyName=user.getGdrivePolicyName();
			}
			logger.debug(policyName+".....policyname...."+policyType);
			GmailBackupPolicyElement backupPolicyElement = odbBackupPolicyService.getGmailBackupPolicy(cloudId, cloudName,policyName,policyType);
			if (backupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading gmailpolicy/username ...");
		return modelAndView;
	}
	
	/**
	 * Gmail counterpart of the multi-user mapping. Parsing, deduplication and the 400 on a missing
	 * userNames header work the same as in the Office version.
	 */
	@RequestMapping(value = "cloud/{cloudName}/load/userGsuitePolicy/users/", method = RequestMethod.GET)
	@ResponseBody
    public Object   loadAllUsersGmailBackupPolicyMapping(@PathVariable("cloudName") String pathCloudName,
    		HttpServletRequest request, HttpServletResponse response) {
		String cloudName=pathCloudName;
		logger.debug("calling load /load/userGsuitePolicy/users/ ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			
			String userNames = request.getHeader("userNames");
			String policyType = request.getHeader("policyType");
			logger.debug("Policy type passed={}", policyType);
			if (userNames == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(HttpServletResponse.SC_BAD_REQUEST);
			}
			List<String> list = new ArrayList<String>(Arrays.asList(userNames.split(",")));
			Set<String> removeSet = new HashSet<String>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName)) {
				userName=decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,userName)) {
				return null;
			}

			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
				User user = authorizationTokens.getUser();
				// Same inputs as the Office mapping call, routed to the Gmail-specific service
				// method.
				EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = odbBackupPolicyService.getGmailBackupPolicyElements(cloudId,list, user,policyType);
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(200);
			logger.debug("end of loading /load/userGsuitePolicy/users/  ...");
			
			return toJSON(HttpServletResponse.SC_OK, editUserBackupPolicyMappingElement);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.error("..failed during calling .../load/userGsuitePolicy/users/...." + e.getMessage());
			return toJSON(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
		
	}
	
	/**
	 * Asks the service to update the scheduler for the policyType header's type. Success leaves
	 * the status unset here, and a BaseException gives 500.
	 */
	@RequestMapping(value = "versions/{versionNumber}/cloud/{cloudName}/backupinitiate", method = RequestMethod.POST)
	public void updateScheduler(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling versions/{versionNumber}/cloud/{cloudName}/backupinitiate...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			// Authorization here goes through getAuthToken. It receives the raw userName and the
			// azuretToken header, where the other handlers call performAuthorization.
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return;
			}
			String policyType=request.getHeader("policyType");
			// The service receives the cloud name from the path, not the stored name from the
			// license.
			odbBackupPolicyService.updateScheduler(cloudId, policyType,cloudName);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to update scheduler..." + e);
			logger.error("Error failed to update scheduler..." + e.getMessage());
		}
		logger.debug("end of calling versions/{versionNumber}/cloud/{cloudName}/backupinitiate...");
	}

}
