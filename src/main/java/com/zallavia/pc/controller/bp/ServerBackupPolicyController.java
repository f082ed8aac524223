/*
 * Exposes REST handlers for the server backup policies of a licensed cloud: a paged list, create,
 * save, load by name or for a user, PDF export, a list of names, paged user-to-policy mappings and
 * blocking. Nearly every handler starts with the same sequence: validate the license for the path
 * cloud name, switch to the licensed cloud's own name and id, decode the userName header in most
 * handlers, and authorize the token header before any service call. Save paths call
 * validateBackupPolicyValues, which checks numeric ranges and then calls
 * checkSpecialCharactersForPolicy to scan fields through reflection with one of three character
 * checkers. Results go back as a response status, a JSON body from toJSON, or a "jsonview"
 * ModelAndView.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.ServerBackupPolicyService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.paracloud.element.ServerBackupPolicyElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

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
 * 
 * Class to handle all server backup policy rest api requests
 *
 */
@Controller
public class ServerBackupPolicyController extends BaseController {

	private static final Logger logger = LogManager.getLogger(ServerBackupPolicyController.class);

	@Autowired
	LicenseService licenseService;

	@Autowired
	ServerBackupPolicyService serverBackupPolicyService;
	
	/**
	 * Per-cloud configuration, read for the report display record count that the mapping listing
	 * uses as its page size.
	 */
	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Used for the per-policy mapped user counts in the paged listing and for finding a user's
	 * assigned policy in getBackupPolicyForUser.
	 */
	@Autowired
	UserDao userDao;
	
	@Autowired
	ReportService reportService;
	
	/**
	 * Stores the audit record written after a policy export.
	 */
	@Autowired
	AuditHistoryDao auditHistoryDao;

	/**
	 * Supplies the paged user-to-policy mapping data and the full admin's total mapping count.
	 */
	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;

	/**
	 * Checks whether the input string contains any special characters.
	 * 
	 * @param checkStr string to check
	 * @return true if the input string contains any of the special characters listed
	 */
	private static boolean checkSpecialCharactersWithoutDot(String checkStr) {
		boolean isSpecCharExists = false;
		// Null or empty input counts as clean, so optional fields that are not set never fail.
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		// The string is a set of characters, not a regular expression: contains() tests each input
		// character against it, so every slash, parenthesis, bracket, brace, angle bracket,
		// semicolon, colon, equals sign, plus sign and asterisk counts. It holds no dot, so
		// "report.v2" passes, while "a:b" returns true at the colon.
		String specialCharactersString = "/([{}<>;:=]+)(*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch))) {
				return true;
			} else if (i == checkStr.length() - 1) {
				isSpecCharExists = false;
			}

		}
		// Reached only when no character matched, so the result here is false.
		return isSpecCharExists;
	}

	/**
	 * Checks whether the input string contains any special characters.
	 * 
	 * @param checkStr string to check
	 * @return true if the input string contains any of the special characters listed
	 */
	private static boolean checkSpecialCharacters(String checkStr) {
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		// Same per-character set as the dot-free checker plus a dot, so "file.txt" is flagged
		// here. This is the default check for any field that is in neither special list, so a dot
		// anywhere in such a field fails validation.
		String specialCharactersString = "/([{}<>;:=]+)(.*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch))) {
				return true;
			} else if (i == checkStr.length() - 1) {
				isSpecCharExists = false;
			}

		}
		return isSpecCharExists;
	}

	/**
	 * Checks whether the input path contains any special characters.
	 * 
	 * @param checkStr string to check
	 * @return true if the input string contains any of the special characters listed
	 */
	private static boolean checkSpecialCharactersForPath(String checkStr) {
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		// Only <, > and = count, so paths such as "C:\data\logs" or "/var/log" pass even though
		// their colon and slash would fail the other two checkers.
		String specialCharactersString = "<>=";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);

			if (specialCharactersString.contains(Character.toString(ch))) {
				return true;
			} else if (i == checkStr.length() - 1) {
				isSpecCharExists = false;
			}

		}
		return isSpecCharExists;
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/serverBackupPolicy/loadAll", method = RequestMethod.POST)
	public @ResponseBody Object getAllServerBackupPolicyWithPagination(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam("pageNumber") Integer pageNumberInteger) {
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/serverBackupPolicy/loadAll...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// An invalid license returns a body with code 1202. A failed authorization below
			// returns 1201.
			if (!checkLicense(cl, response)) {
				return toJSON(1202);
			}
			// The path cloud name is used only to find the license. From here on the licensed
			// cloud's own name and id are used.
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			request.getHeader("policyType");
			User user = new User();
			// This overload gets the empty User created above, and the code below relies on it
			// holding the requester's read-only and admin flags afterwards.
			if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, user, response, userName)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// Page numbers start at 1 and skipValue is one less, so page 3 gives skip 2.
			int pageNumber = 0, skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			PolicyResponse elementResponse = new PolicyResponse();

			Map<String, String[]> paramSet = request.getParameterMap();

			// For a read-only admin this holds the policy group names they administer. For a full
			// admin it stays empty. It is passed to the restricted page query and to the total
			// count.
			List<String> policyNames = new ArrayList<>();
			if (user != null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin.....");
				if (!CollectionUtils.isEmpty(user.getServerBackupPoliciesAdmin()))
					policyNames.addAll(user.getServerBackupPoliciesAdmin());

			}

			boolean validAdmin = false;
			// Only full or read-only admins may list. Anyone else gets HTTP 500 with code 400 in
			// the body.
			if ((user != null && user.isReadOnlyAdmin()) || user.isAdmin()) {
				validAdmin = true;
			}
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + user.getUserName());
				response.setStatus(500);
				return toJSON(400);
			}

			List<ServerBackupPolicyElement> serverBackupPolicyElements;

			// Read-only admins get a page limited to their policy names. Full admins get the
			// unrestricted page.
			if (user.isReadOnlyAdmin()) {
				serverBackupPolicyElements = serverBackupPolicyService
						.getAllServerBackupPoliciesByPagination(cl.getCloud().getCloudId(), policyNames, skipValue);

			} else {
				serverBackupPolicyElements = serverBackupPolicyService
						.getAllServerBackupPoliciesByPagination(cl.getCloud().getCloudId(), skipValue);
			}
			
			// Keeps only policies whose policyType is empty, so any typed policy is dropped after
			// the page was fetched, and a page may then hold fewer rows than the page size.
			serverBackupPolicyElements = serverBackupPolicyElements.stream()
	                .filter(policy -> StringUtils.isEmpty(policy.getPolicyType()))
	                .collect(Collectors.toList());
			
			if (CollectionUtils.isEmpty(serverBackupPolicyElements)) {
				serverBackupPolicyElements = new ArrayList<>();
			}
			logger.debug(registry.get(cl.getCloud().getCloudId()).getReportDisplayRecords()+"...policy list size... " + serverBackupPolicyElements.size());
			/** Total count used for pagination **/
			long totalRecordsCount = serverBackupPolicyService.loadAllServerBackupPoliciesCount(cl.getCloud().getCloudId(), policyNames);
			// Second filter for read-only admins, by group name. If their assigned list is empty,
			// the result list becomes empty.
			if (user != null && user.isReadOnlyAdmin()) {
				if (!CollectionUtils.isEmpty(user.getServerBackupPoliciesAdmin())) {
					logger.debug("....readonly admin..." + String.valueOf(user.getServerBackupPoliciesAdmin()));
					serverBackupPolicyElements = serverBackupPolicyElements.stream()
							.filter(p -> Objects.nonNull(p.getPolicygroupName())
									&& user.getServerBackupPoliciesAdmin().contains(p.getPolicygroupName()))
							.collect(Collectors.toList());
				} else {
					serverBackupPolicyElements = new ArrayList<>();
				}
			}
			List<ServerBackupPolicyElement> responseBackupPolicyElements = new ArrayList<>();
			// Copies only the fields the list view needs into a fresh element, so the other policy
			// settings are not sent. The mapped user count is a separate userDao query for each
			// policy, sent as a string.
			for (ServerBackupPolicyElement serverBackupPolicyElement : serverBackupPolicyElements) {
				ServerBackupPolicyElement tempBackupPolicyElement = new ServerBackupPolicyElement();
				tempBackupPolicyElement.setPolicygroupName(serverBackupPolicyElement.getPolicygroupName());
				tempBackupPolicyElement.setMaxVersions(serverBackupPolicyElement.getMaxVersions());
				tempBackupPolicyElement.setScheduleNames(serverBackupPolicyElement.getScheduleNames());
				tempBackupPolicyElement.setInclusionFilterElement(serverBackupPolicyElement.getInclusionFilterElement());
				tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao.getServerBackupPolicyMappedUserCountbyPolicyName(cloudId, serverBackupPolicyElement.getPolicygroupName())));
				tempBackupPolicyElement.setFilterInclusionName(serverBackupPolicyElement.getFilterInclusionName());
				tempBackupPolicyElement.setSearchFilterInclusionName(serverBackupPolicyElement.getSearchFilterInclusionName());
				tempBackupPolicyElement.setActive(serverBackupPolicyElement.isActive());
				logger.debug("policy Active{}",serverBackupPolicyElement.isActive());
				responseBackupPolicyElements.add(tempBackupPolicyElement);
			}
			elementResponse.setServerBackupPolicyElements(responseBackupPolicyElements);
			response.setStatus(200);
			logger.debug("{}end of load all serverBackupPolicy ...{}/{}", serverBackupPolicyElements.size(), pageNumber,
					totalRecordsCount);
			// The pagination metadata uses the cloud's report row count as page size, along with
			// the requested page, the total count, and the request URI with its parameters.
			return toJSON(200,
					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
							request.getRequestURI(), paramSet),
					elementResponse);
		} catch (BaseException e) {
			// A BaseException sets status 500 and falls through to return null, so the client gets
			// no body.
			response.setStatus(500);
			logger.trace("Error failed to load all serverBackupPolicy  ...{}", String.valueOf(e));
			logger.error("Error failed to load all serverBackupPolicy  ...{}", e.getMessage());

		}
		return null;
	}

	/**
	 * Method to save backup policy with all its value.
	 * 
	 * @param cloudName              cloud name
	 * @param serverBackupPolicyElement server backup policy information
	 * @param response               object
	 */
	@RequestMapping(value = "cloud/{cloudName}/serverBackupPolicy/save", method = RequestMethod.PUT)
	public void createBackupPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody ServerBackupPolicyElement serverBackupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(serverBackupPolicyElement.getCloudCredential() + " calling save Policy ..."
				+ serverBackupPolicyElement.isDcmEnabled());
		String userName = null;
		try {
			// The PUT handler only creates. Its steps are license, token authorization, duplicate
			// check, value validation, then save under the token owner's name.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			// Any existing policy with the same group name stops creation. A blocked one answers
			// 331 and an active one 406. Neither is validated nor saved.
			ServerBackupPolicyElement existingPolicyElement = serverBackupPolicyService.getServerBackupPolicy(cloudId,
					serverBackupPolicyElement.getPolicygroupName());
			if (existingPolicyElement != null) {

				if (existingPolicyElement.isBlocked()) {
					logger.debug("Server backup policy Already exists---- and ist blocked....");
					response.setStatus(331);
				} else {
					logger.debug("Server backup policy Already exists----");
					response.setStatus(406);
				}
				return;
			}
			// validateBackupPolicyValues returns true on failure and has already set 400 itself.
			boolean anyCheckFailed = validateBackupPolicyValues(serverBackupPolicyElement, response, cl);
			if (anyCheckFailed) {
				response.setStatus(400);
				return;
			}

			// The saving user comes from the token details, not from the userName header.
			serverBackupPolicyService.saveServerBackupPolicy(cloudId, cloudName, serverBackupPolicyElement,
					authorizationTokens.getUser().getUserName());
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * Validates the numeric limits of the policy and then its fields for special characters.
	 * 
	 * @param serverBackupPolicyElement policy to validate
	 * @param response                  response that gets status 400 on a failed check
	 * @param cl                        license of the cloud
	 * @return true if any check failed
	 */
	private boolean validateBackupPolicyValues(ServerBackupPolicyElement serverBackupPolicyElement,
			HttpServletResponse response, CloudLicenseTo cl) {
		Cloud cloud = cl.getCloud();
		boolean isServerBackupEnabled = false;
		List<CloudCustomisableDetails> cloudCustomisableDetails = cloud.getCloudCustomisableDetails();
		for (CloudCustomisableDetails customisableDetail : cloudCustomisableDetails) {
			if ("Server Backup Enabled".equalsIgnoreCase(customisableDetail.getName())) {
				isServerBackupEnabled = true;
				break;
			}
		}
		logger.debug("is server backup = {}", isServerBackupEnabled);

		// The checks run in a fixed order, and the first failure returns true with status 400, so
		// only the first bad value is logged. Devices must be from 1 up to the cloud's own device
		// limit: a cloud allowing 50 rejects both 0 and 51.
		if (serverBackupPolicyElement.getNoOfDevicesAllowed() <= 0
				|| serverBackupPolicyElement.getNoOfDevicesAllowed() > cloud.getNoOfDevicesAllowed()) {
			logger.error("....bad input for device allowed..." + serverBackupPolicyElement.getNoOfDevicesAllowed());
			response.setStatus(400);
			return true;
		}
		// -1 is the only value below 1 that passes. Any other value under 1 fails.
		if ((serverBackupPolicyElement.getMaxVersions() < 1 && serverBackupPolicyElement.getMaxVersions() != -1)) {
			logger.error("....bad input for max versions..." + serverBackupPolicyElement.getMaxVersions());
			response.setStatus(400);
			return true;
		}
		// Memory must be between 128 and 1024 inclusive.
		if (serverBackupPolicyElement.getMemoryUtilization() < 128 || serverBackupPolicyElement.getMemoryUtilization() > 1024) {
			logger.error("....bad input for MemoryUtilization..." + serverBackupPolicyElement.getMemoryUtilization());
			response.setStatus(400);
			return true;
		}
		// CPU utilization must be between 20 and 100 inclusive.
		if (serverBackupPolicyElement.getCpuUtilization() < 20 || serverBackupPolicyElement.getCpuUtilization() > 100) {
			logger.error("....bad input for CpuUtilization..." + serverBackupPolicyElement.getCpuUtilization());
			response.setStatus(400);
			return true;
		}
		// Client network must be above 0 and at most 10000.
		if (serverBackupPolicyElement.getNwFromClientToPGMB() <= 0 || serverBackupPolicyElement.getNwFromClientToPGMB() > 10000) {
			logger.error(
					"....bad input for NwFromClientToPGMB..." + serverBackupPolicyElement.getNwFromClientToPGMB());
			response.setStatus(400);
			return true;
		}
		// Throttling, like the cloud network value below, is limited to 1 to 10 inclusive.
		if (serverBackupPolicyElement.getCpuThrottling() < 1 || serverBackupPolicyElement.getCpuThrottling() > 10) {
			logger.error("....bad input for CpuThrottling..." + serverBackupPolicyElement.getCpuThrottling());
			response.setStatus(400);
			return true;
		}
		if (serverBackupPolicyElement.getNwFromPGToCloud() < 1 || serverBackupPolicyElement.getNwFromPGToCloud() > 10) {
			logger.error("....bad input for NwFromPGToCloud...{}", serverBackupPolicyElement.getNwFromPGToCloud());
			response.setStatus(400);
			return true;
		}
		// Crawl limit has only a lower bound of 1.
		if (serverBackupPolicyElement.getCrawlLimit() < 1) {
			logger.error("....bad input for CrawlLimit..." + serverBackupPolicyElement.getCrawlLimit());
			response.setStatus(400);
			return true;
		}
		// PFT size and chunkable size share the same range, 1 to 250 inclusive.
		if (serverBackupPolicyElement.getPftSize() < 1 || serverBackupPolicyElement.getPftSize() > 250) {
			logger.error("....bad input for PftSize..." + serverBackupPolicyElement.getPftSize());
			response.setStatus(400);
			return true;
		}
		if (serverBackupPolicyElement.getFileChunkableSize() < 1 || serverBackupPolicyElement.getFileChunkableSize() > 250) {
			logger.error("....bad input for FileChunkableSize..." + serverBackupPolicyElement.getFileChunkableSize());
			response.setStatus(400);
			return true;
		}
		// Backup threads are limited to 1 to 5.
		if (serverBackupPolicyElement.getNumberOfThreadsAllowedForBackup() < 1
				|| serverBackupPolicyElement.getNumberOfThreadsAllowedForBackup() > 5) {
			logger.error("....bad input for NumberOfThreadsAllowedForBackup..."
					+ serverBackupPolicyElement.getNumberOfThreadsAllowedForBackup());
			response.setStatus(400);
			return true;
		}
		// An empty refresh value is allowed and skips this check.
		if (!StringUtils.isEmpty(serverBackupPolicyElement.getPolicyRefresh())) {
			String policyRefreshStr = serverBackupPolicyElement.getPolicyRefresh();
			// Remove ":00"
			policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
			logger.debug(serverBackupPolicyElement.getPolicyRefresh()+"..formatted policy refresh ...." + policyRefreshStr);

			// Text that is not a number gives 0, which the range check below refuses.
			int policyRefresh = NumberUtils.toInt(policyRefreshStr);

			// Every ":00" is removed before parsing. "05:00" becomes "05" and passes as 5, "24:00"
			// becomes 24 and fails, and "00:00" becomes empty and fails. Only whole hours from 1
			// to 23 survive.
			if (policyRefresh < 1 || policyRefresh > 23) {
				logger.error("....bad input for PolicyRefresh..." + serverBackupPolicyElement.getPolicyRefresh());
				response.setStatus(400);
				return true;
			}

		}
		// Reached only after every numeric range passed, so the character scan decides the final
		// result.
		boolean anyCheckFailed = checkSpecialCharactersForPolicy(serverBackupPolicyElement, response);
		return anyCheckFailed;
	}

	/**
	 * Checks the string and list fields of the policy for special characters.
	 * 
	 * @param serverBackupPolicyElement policy to check
	 * @param response                  response that gets status 400 on a failed check
	 * @return true if any field failed the check
	 */
	private boolean checkSpecialCharactersForPolicy(ServerBackupPolicyElement serverBackupPolicyElement,
			HttpServletResponse response) {
		boolean anyCheckFailed;
		// Failing field names go into a set, so every field is scanned and each bad field is
		// reported once before the single 400.
		Set<String> errors = new HashSet<>();
		logger.debug("inside special char check ....");
		// Fields named here use the dot-free checker, so dots are allowed in names, descriptions,
		// domains and display text. The command fields in the next list get the path checker.
		List<String> specialFieldList = Arrays.asList("policygroupName", "description", "allowedDomains",
				"scheduleNames", "filterInclusionName", "shareDomainIncExclusions", "searchFilterInclusionName",
				"userConsentDisplayText");
		List<String> specialFieldListPath = Arrays.asList("preScanCommand", "preBackupCommand", "postBackupCommand");
		// FieldUtils includes inherited fields, and setAccessible lets private values be read.
		// Names in the lists must match the declared field names exactly, or the field falls into
		// the default check that rejects dots.
		List<Field> fields = FieldUtils.getAllFieldsList(serverBackupPolicyElement.getClass());
		for (Field field : fields) {
		    field.setAccessible(true);
			logger.debug("....policy field names....." + field.getName());
			// policyRefresh gets the same whole-hour rule as validateBackupPolicyValues and,
			// unlike other fields, returns at once on failure. When it passes, continue skips the
			// string checks, so a value such as "20:00" never fails on its colon.
			if(field.getName().equals("policyRefresh")) {

				String policyRefreshStr = serverBackupPolicyElement.getPolicyRefresh();
				if (StringUtils.isEmpty(policyRefreshStr)) {
					continue;
				}
				// Remove ":00"
				policyRefreshStr = policyRefreshStr.replaceAll(":00", "");
				logger.debug(serverBackupPolicyElement.getPolicyRefresh()+"..formatted policy refresh ...." + policyRefreshStr);

				int policyRefresh = NumberUtils.toInt(policyRefreshStr);

				if (policyRefresh >= 1 && policyRefresh <= 23) {
					continue;
				}
				logger.error("....bad input for PolicyRefresh..." + serverBackupPolicyElement.getPolicyRefresh());
				response.setStatus(400);
				return true;
			}
		    // String fields go to one checker by name: listed names to the dot-free rule, command
		    // names to the path rule, and all others to the full set including the dot.
		    if (field.getType().equals(String.class)) {
		        try {
		            String value = (String) field.get(serverBackupPolicyElement);
		            if (specialFieldList.contains(field.getName())) {
		                if (checkSpecialCharactersWithoutDot(value)) {
		                	logger.debug(field.getName()+"...valuestest...." + value);
		                    errors.add(field.getName());
		                }
		            } else if (specialFieldListPath.contains(field.getName())) {
		                if (checkSpecialCharactersForPath(value)) {
		                	logger.debug(field.getName()+"...valuestest...." + value);
		                    errors.add(field.getName());
		                }
		            } else {
		                if (checkSpecialCharacters(value)) {
		                	logger.debug(field.getName()+"...values...." + value);
		                    errors.add(field.getName());
		                }
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }if (field.getName().equals("backupFolderPaths")|| field.getName().equals("excludedFolderpaths")
		    		||field.getName().equals("exceptionsToExclusions")||field.getName().equals("sqlBackupFolders")) {
		        // Each element of the four folder path lists gets the path checker, so Windows or
		        // Unix paths with colons, slashes and dots pass.
		        try {
		            List<String> value = (List<String>) field.get(serverBackupPolicyElement);
		            if (!CollectionUtils.isEmpty(value)) {
		            	for(String val : value) {
		            		if (checkSpecialCharactersForPath(val)) {
			                	logger.debug(field.getName()+"...values...." + val);
			                    errors.add(field.getName());
			                }
		            	}
		                
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		    // The same four names skip the generic List handling below, so their elements are not
		    // checked again under stricter rules.
		    if (field.getName().equals("backupFolderPaths")|| field.getName().equals("excludedFolderpaths")
		    		||field.getName().equals("exceptionsToExclusions")||field.getName().equals("sqlBackupFolders")) {
				continue;
		    }
		    // Only fields declared exactly as List match here. Each element is routed by field
		    // name the same way as a String field.
		    if (field.getType().equals(List.class)) {
		        try {
		            List<String> value = (List<String>) field.get(serverBackupPolicyElement);
		            if (!CollectionUtils.isEmpty(value)) {
		            	for(String val : value) {
		            		if (specialFieldList.contains(field.getName())) {
		    	                if (checkSpecialCharactersWithoutDot(val)) {
		    	                	logger.debug(field.getName()+"...valuestest...." + value);
		    	                    errors.add(field.getName());
		    	                }
		    	            } else if (specialFieldListPath.contains(field.getName())) {
		    	                if (checkSpecialCharactersForPath(val)) {
		    	                	logger.debug(field.getName()+"...valuestest...." + value);
		    	                    errors.add(field.getName());
		    	                }
		    	            } else {
		    	                if (checkSpecialCharacters(val)) {
		    	                	logger.debug(field.getName()+"...values...." + value);
		    	                    errors.add(field.getName());
		    	                }
		    	            }
		    	        }
		  	           
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
		// One or more failed fields give status 400 and true, and the log lists all of them.
		if (!CollectionUtils.isEmpty(errors)) {
			logger.error("....bad input for fields..." + errors);
			response.setStatus(400);
			return true;
		}
		anyCheckFailed = false;
		return anyCheckFailed;
	}

	/**
	 * Method to save backup policy with all its value.
	 * 
	 * @param cloudName              cloud name
	 * @param serverBackupPolicyElement server backup policy information
	 * @param response               object
	 */
	@RequestMapping(value = "cloud/{cloudName}/serverBackupPolicy/save", method = RequestMethod.POST)
	public void saveServerBackupPolicy(@PathVariable("cloudName") String cloudName,
			@RequestBody ServerBackupPolicyElement serverBackupPolicyElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(serverBackupPolicyElement.getCloudCredential() + " calling save Policy ..."
				+ serverBackupPolicyElement.isDcmEnabled());
		String userName;
		try {
			// The POST handler creates or overwrites. It runs the same checks as the PUT handler
			// but lets an existing active policy through, stopping only for a blocked one.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String headerUserName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(headerUserName))
				headerUserName = decodeBase64UTFString(headerUserName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, headerUserName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());
			// The saving user is the token's owner. The decoded header name is used only for
			// authorization.
			userName = authorizationTokens.getUser().getUserName();
			ServerBackupPolicyElement existingPolicyElement = serverBackupPolicyService.getServerBackupPolicy(cloudId,
					serverBackupPolicyElement.getPolicygroupName());

			// A missing or active existing policy falls through to validation and save. Only a
			// blocked policy returns 331.
			if (existingPolicyElement != null) {

				if (existingPolicyElement.isBlocked()) {
					logger.debug("Backup policy blocked----" + existingPolicyElement.isBlocked());
					response.setStatus(331);
					return;
				}
			}

			boolean anycheckFailed = validateBackupPolicyValues(serverBackupPolicyElement, response, cl);
			if (anycheckFailed) {
				response.setStatus(400);
				return;
			}

			serverBackupPolicyService.saveServerBackupPolicy(cloudId, cloudName, serverBackupPolicyElement, userName);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * Loads a server backup policy by its name.
	 * 
	 * @param cloudName
	 * @param policyName
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/serverBackupPolicy/load/{policyName}/", method = RequestMethod.GET)
	public ModelAndView getServerBackupPolicies(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName, HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load ServerBackupPolicy based on policyName ...");
		ModelAndView modelAndView = new ModelAndView();
		// The "jsonview" view name makes the added policy element render as JSON.
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// A failed license or authorization returns null instead of the model. The license
			// case also forces status 400.
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName))
				return null;

			// The policy name comes from the path as given. An unknown name answers 400 with no
			// body.
			ServerBackupPolicyElement serverBackupPolicyElement = serverBackupPolicyService
					.getServerBackupPolicy(cloudId, policyName);
			if (serverBackupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			modelAndView.addObject(serverBackupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			// On BaseException the empty model is still returned, with status 500.
			response.setStatus(500);
			logger.debug("Error to load server backup policy{}", String.valueOf(e));
			logger.error("Error to load server backup policy{}", e.getMessage());
		}
		logger.debug("end of loading ServerBackupPolicy ...");
		return modelAndView;
	}

	/**
	 * Loads the server backup policy mapped to the requesting user.
	 * 
	 * @param cloudName
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/serverBackupPolicy/load/userName", method = RequestMethod.GET)
	public ModelAndView getBackupPolicyForUser(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load ServerBackupPolicy ...");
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
			// The userName header is used as sent, without the Base64 decoding most other handlers
			// apply, both for authorization and for the user lookup.
			String userName = request.getHeader("userName");
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;
			User user = userDao.getUserByName(cloudId, userName);
			// A user who is unknown or has no policy assigned gets 400. Otherwise their assigned
			// policy name is loaded.
			if (user == null || StringUtils.isEmpty(user.getPolicyName())) {
				response.setStatus(400);
				return null;
			}
			ServerBackupPolicyElement serverBackupPolicyElement = serverBackupPolicyService
					.getServerBackupPolicy(cloudId, user.getPolicyName());
			if (serverBackupPolicyElement == null) {
				response.setStatus(400);
				return null;
			}
			modelAndView.addObject(serverBackupPolicyElement);
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace("Error to load server backup policy {}", String.valueOf(e));
			logger.error("Error to load server backup policy {}", String.valueOf(e));
		}
		logger.debug("end of loading serverBackupPolicy for user ...");
		return modelAndView;
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/serverBackupPolicy/export", method = RequestMethod.POST)
	public void exportServerBackupPolicy(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		// Passed to performAuthorization. Afterwards it goes to the PDF report, and its name is
		// recorded as the acting user in the audit entry.
		User currentUser = new User();
		logger.debug(" calling cloud/{cloudName}/serverBackupPolicy/export ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// The policy to export is named in the policyName header, not in the path.
			String policyName = request.getHeader("policyName");
			logger.debug("Start export Policy"+policyName);
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());
			// The report service receives the response and writes the PDF to it. The audit entry
			// and status 200 follow only if this call returns without an exception.
			reportService.createPdfForServerBackupPolicy(cl.getCloud(), policyName, currentUser, response);
			// Audited as a file download, with the action text "downloaded policy " plus the name
			// and an empty target object.
			saveStatisticToDatabase(cloudId, cloudName, "downloaded policy "+policyName, currentUser.getUserName(), "" ,
					PCActionTypes.BACKUP_FILE_DOWNLOAD.getActionTypeValue());
			response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug("Error failed to export server backup policy ..." + e);
			logger.error("Error failed to export server backup policy ..." + e.getMessage());
		}
	}

	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		// Builds the shared audit fields, sets the target object, then stores the entry under the
		// cloud id and name.
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);

	}

	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		// Each audit record built here is stamped with the current time in epoch milliseconds and
		// "Portal" as the object used.
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);

		return audit;
	}

	/**
	 * Loads the names of the server backup policies visible to the requesting user.
	 * 
	 * @param cloudName
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/loadAllServerBackupPolicyNames/", method = RequestMethod.GET)
	public ModelAndView getAllOfficeBackupPolicyNames(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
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
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User currentUser = authorizationTokens.getUser();

			boolean userEditProfile = false;
			// Boolean.parseBoolean gives true only for "true" in any letter case. Any other header
			// value leaves this false.
			String userEditProfileStr = request.getHeader("userEditProfile");
			if (!StringUtils.isEmpty(userEditProfileStr)) {
				userEditProfile = Boolean.parseBoolean(userEditProfileStr);
			}
			boolean validAdmin = false;
			// A userEditProfile value of true lets a non-admin pass this gate. Such a user matches
			// neither branch below and gets an empty list.
			if (currentUser != null && (currentUser.isReadOnlyAdmin() || currentUser.isAdmin() || userEditProfile)) {
				validAdmin = true;
			}
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + currentUser.getUserName());
				response.setStatus(500);
				return null;
			}

			List<String> backupPolicyNamesList = new ArrayList<>();
			// Full admins get every server policy name of the cloud. Read-only admins get only the
			// names assigned to them.
			if (currentUser.isAdmin()) {
				backupPolicyNamesList = serverBackupPolicyService.getAllServerPolicyNames(cl.getCloud().getCloudId());
			} else if (currentUser.isReadOnlyAdmin()) {
				backupPolicyNamesList = currentUser.getServerBackupPoliciesAdmin();
			}

			// Sorted in natural String order, which is case-sensitive, so "Zeta" comes before
			// "alpha".
			backupPolicyNamesList = backupPolicyNamesList.stream().sorted().collect(Collectors.toList());
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(200);
		} catch (Exception e) {
			// Any exception, not only BaseException, is caught here. The model is still returned,
			// with status 500.
			logger.error("error to get policy Names",e);
			response.setStatus(500);
		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/load/all/serverBackupPolicyMapping/", method = RequestMethod.GET)
	public @ResponseBody Object loadAllUserBackupPolicyMapping(@PathVariable("cloudName") String pathCloudName,
			@RequestParam(value = "pageNumber", required = false) Integer pageNumberInteger,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load AllServerBackupPolicyMapping ..pageNumberInteger.." + pageNumberInteger);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			int pageNumber = 0;

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			int skipValue = 0, recordsCount = 0;
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			// Authorization here goes through getAuthToken, with the azuretToken header as an
			// extra argument, instead of performAuthorization. The userName header is not decoded.
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azrToken))
				return null;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			User user = authorizationTokens.getUser();
			// Page 1 skips 0 and page 4 skips 3. A missing pageNumber leaves page 0 and skip 0.
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = (pageNumber - 1);
			}
			boolean validAdmin = false;
			if ((user != null && user.isReadOnlyAdmin()) || user.isAdmin()) {
				validAdmin = true;
			}
			if (!validAdmin) {
				logger.debug("....not admin or readonly admin...." + user.getUserName());
				response.setStatus(500);
				return toJSON(400);
			}
			// The page size is the cloud's report display record count from the registry, and the
			// same number goes into the metadata.
			recordsCount = registry.get(cloudId).getReportDisplayRecords();
			logger.debug(pageNumber + ".....skip and record count1 .." + skipValue + ".." + recordsCount);
			// The mapping service gets the requesting user and the server product type, which
			// selects the server policy mappings.
			EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = userBackupPolicyMappingService
					.getServerBackupPolicyElements(cloudId, skipValue, recordsCount, user,
							ServerBackupPolicy.TYPE.SERVER.getProductType());
			modelAndView.addObject(editUserBackupPolicyMappingElement);
			response.setStatus(200);

			Map<String, String[]> paramSet = request.getParameterMap();
			List<String> policyNames = new ArrayList<>();
			if (user != null && user.isReadOnlyAdmin()) {
				logger.debug("...user is read only admin.....");
				if (!CollectionUtils.isEmpty(user.getServerBackupPoliciesAdmin()))
					policyNames.addAll(user.getServerBackupPoliciesAdmin());

			}
			/** Total count used for pagination **/
			long totalRecordsCount = 0;
			// Read-only admins count only the mappings of their assigned policies. Full admins get
			// the cloud's total mapping count for the server product type, passed for both type
			// arguments.
			if (user.isReadOnlyAdmin()) {
				totalRecordsCount = serverBackupPolicyService
						.loadAllServerBackupPoliciesMappingCount(cl.getCloud().getCloudId(), policyNames);
			} else {
				totalRecordsCount = userBackupPolicyMappingService.getTotalMapping(cl.getCloud(),
						ServerBackupPolicy.TYPE.SERVER.getProductType(),
						ServerBackupPolicy.TYPE.SERVER.getProductType());
			}
			return toJSON(HttpServletResponse.SC_OK, getMetadataElement(recordsCount, pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), editUserBackupPolicyMappingElement);
		} catch (Exception e) {
			response.setStatus(500);
			logger.error("error to get policy mapping list" + e.getMessage());
		}
		// Reached only after an exception. The body carries code 500.
		return toJSON(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/serverBackupPolicy/block/", method = RequestMethod.PUT)
	public void blockBackupPolicy(@PathVariable("cloudName") String cloudName, HttpServletRequest request, HttpServletResponse response) {
		
		String userName;		
		try {		
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);		
			if (!checkLicense(cl, response))
				return;
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// The policy name and type both come from request headers.
			String policyName = request.getHeader("policyName");
			logger.debug("Started Blocking Policy "+policyName);
			String policyType = request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response, userName))
				return;
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
					token);
			
			// The service also receives the response. Blocking happens only when the policy is
			// mapped to no user. When it is mapped, this method sets no status, leaving it to that
			// service call.
			boolean isPolicyMappedToAnyUser = serverBackupPolicyService.checkPolicyMappedToUsers(cloudId,policyName,policyType,response);
			if(!isPolicyMappedToAnyUser) {
				serverBackupPolicyService.blockPolicy(cloudId,policyName, authorizationTokens.getUser().getUserName(),policyType);
				response.setStatus(200);
			}
			
		} catch (BaseException e) {
			logger.debug("Exception"+e.getMessage());
			// A BaseException answers 400 here, not the 500 the other handlers use.
			response.setStatus(400);
		}
	}
}
