/*
 * Serves the REST endpoints for a cloud's backup and sync policies: creating, updating, reading
 * one or all, and giving a device agent its group policy. Every handler first passes the same
 * gate. licenseService validates the cloud name from the path, checkLicense decides whether to go
 * on, and the cloud id and stored cloud name from that license record feed the token check. Only
 * after that does the product path segment choose between BackupPolicyService and
 * SyncPolicyService. Handlers set the HTTP status on the response themselves and return a toJSON
 * body holding a numeric code, and they turn a BaseException from the services into such a status
 * and code.
 */
package com.zallavia.pc.controller.policy;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.PolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.sp.service.SyncPolicyService;

import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PolicyController extends BaseController {
	
	private static Logger logger = LoggerFactory
			.getLogger(PolicyController.class);
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private BackupPolicyService backupPolicyService;
	
	@Autowired
	private SyncPolicyService syncPolicyService;

	/** Reads the posted PolicyElement as the element of its product. */
	@Autowired
	private ObjectMapper objectMapper;
	
	/**
	 * Used only by getPolicy's error logging.
	 */
	private static final String FAILED_TO_LOAD_POLICY = "Error failed to load Policy ...";
	
	/**
	 * Creates a policy for the product named in the path. Only "backup", in any letter case, goes
	 * to BackupPolicyService, and every other product value goes to the sync service. The user
	 * name handed to the service comes from the caller's token record, not from the posted body. A
	 * service BaseException with status 409 answers 409 with code 1212, and any other
	 * BaseException answers 500 with code 1203.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/products/{productName}/policies", method = RequestMethod.POST)
	@ResponseBody
	public Object savePolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("productName") String product,
			@RequestBody PolicyElement policyElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("Save Policy" + policyElement.getPolicygroupName());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// When checkLicense rejects the license, the license status itself becomes the body
			// and nothing else runs.
			if (!checkLicense(cl, response)) {
				return toJSON(cl.getCloudLicenseStatus());
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// From here the name stored with the license replaces the path value, so authorization
			// and the services get the stored form.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return toJSON(getTokenValidationResponseStatusCode(response));
			}
			// Fetched only after performAuthorization accepted the token; it is read for the
			// acting user's name.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			if ("backup".equalsIgnoreCase(product)) {
				BackupPolicyElement backupPolicyElement = objectMapper.convertValue(policyElement, BackupPolicyElement.class);
				logger.debug("Product type backup");
				logger.debug("backuPolicyElement...maxfilesize....."
						+ backupPolicyElement.getMaxFileSize());
				backupPolicyService.saveBackupPolicy(cloudId, cloudName,
						backupPolicyElement, authorizationTokens.getUser()
								.getUserName());
			} else {
				SyncPolicyElement syncPolicyElement = objectMapper.convertValue(policyElement, SyncPolicyElement.class);
				logger.debug("Product type Sync");
				logger.debug("syncPolicyElement...maxfilesize....."
						+ syncPolicyElement.getMaxFileSize());
				syncPolicyService.saveSyncPolicy(cloudId, cloudName,
						syncPolicyElement, authorizationTokens.getUser()
								.getUserName());
			}
			logger.debug("After SAVE Policy");
			response.setStatus(HttpServletResponse.SC_OK);
			return toJSON(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
			if (e.getErrorStatus() == 409) {
				response.setStatus(e.getErrorStatus());
				return toJSON(1212);
			} else {
				response.setStatus(500);
				return toJSON(1203);
			}
		}
	}

	/**
	 * Follows the same flow and makes the same service calls as savePolicy, so an update also goes
	 * through saveBackupPolicy or saveSyncPolicy. It differs in its extra credential logging and
	 * in its error mapping: 404 answers 404 with code 1306, and anything else, a 409 included,
	 * answers 500 with code 1203.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/products/{productName}/policies", method = RequestMethod.PUT)
	@ResponseBody
	public Object editPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("productName") String product,
			@RequestBody PolicyElement policyElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("Save Policy" + policyElement.getPolicygroupName());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return toJSON(cl.getCloudLicenseStatus());
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return toJSON(getTokenValidationResponseStatusCode(response));
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			// The token record is dereferenced here before either branch, so its user is read even
			// for logging.
			logger.debug("authorization token for user......" + authorizationTokens.getUser().getUserName());
			if ("backup".equalsIgnoreCase(product)) {
				BackupPolicyElement backupPolicyElement = objectMapper.convertValue(policyElement, BackupPolicyElement.class);
				logger.debug("Product type backup");
				logger.debug("backuPolicyElement...maxfilesize....."
						+ backupPolicyElement.getMaxFileSize());
				logger.debug("backuPolicyElement...cloud credentials ....."
						+ backupPolicyElement.getCloudCredentialName());	
				backupPolicyService.saveBackupPolicy(cloudId, cloudName,
						backupPolicyElement, authorizationTokens.getUser()
								.getUserName());
			} else {
				SyncPolicyElement syncPolicyElement = objectMapper.convertValue(policyElement, SyncPolicyElement.class);
				logger.debug("Product type Sync");
				logger.debug("syncPolicyElement...maxfilesize....."
						+ syncPolicyElement.getMaxFileSize());
				logger.debug("syncPolicyElement...cloud credentials ....."
						+ syncPolicyElement.getCloudCredentialName());
				syncPolicyService.saveSyncPolicy(cloudId, cloudName,
						syncPolicyElement, authorizationTokens.getUser()
								.getUserName());
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return toJSON(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			logger.debug("Error failed to load Policy ..." + e);
			logger.error("Error failed to load Policy ..." + e.getMessage());
			if (e.getErrorStatus() == 404) {
				response.setStatus(e.getErrorStatus());
				return toJSON(1306);
			} else {
				response.setStatus(500);
				return toJSON(1203);
			}
		}
	}

	/**
	 * Reads one policy by name. The branch tests for "sync", so any product other than sync reads
	 * a backup policy, the reverse of the test in the save and edit handlers. A null from the
	 * service gives status 400 with code 1306, and a found policy gives 200 with the element in
	 * the body. Every BaseException gives 500 with 1203, whatever its own error status.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/products/{productName}/policies/{policyName}", method = RequestMethod.GET)
	@ResponseBody
	public Object getPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("productName") String product,
			@PathVariable("policyName") String policyName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load Policy ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return toJSON(cl.getCloudLicenseStatus());
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return toJSON(getTokenValidationResponseStatusCode(response));
			}
			if ("sync".equalsIgnoreCase(product)) {
				SyncPolicyElement syncPolicyElement = syncPolicyService
						.getSyncPolicy(cloudId, cloudName, policyName);
				if (syncPolicyElement == null) {
					// not found
					response.setStatus(400);
					return toJSON(1306);
				} else {
					response.setStatus(200);
					return toJSON(200, syncPolicyElement);
				}
			} else {
				BackupPolicyElement backupPolicyElement = backupPolicyService
						.getBackupPolicy(cloudId, cloudName, policyName);
				if (backupPolicyElement == null) {
					// not found
					response.setStatus(400);
					return toJSON(1306);
				} else {
					response.setStatus(200);
					return toJSON(200, backupPolicyElement);
				}
			}
		} catch (BaseException e) {
			response.setStatus(500);
			logger.debug(FAILED_TO_LOAD_POLICY + e);
			logger.error(FAILED_TO_LOAD_POLICY + e.getMessage());
			return toJSON(1203);
		}
	}

	/**
	 * Lists all policies of the cloud for the product, using the same "sync" test as getPolicy.
	 * The path ends in a slash and is shared with getGroupPolicyDetails. Spring sends requests
	 * that carry both the userName and deviceUUID parameters to that handler and the rest here.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/products/{productName}/policies/", method = RequestMethod.GET)
	@ResponseBody
	public Object getAllPolicies(@PathVariable("cloudName") String cloudName,
			@PathVariable("productName") String product,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return toJSON(cl.getCloudLicenseStatus());
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return toJSON(getTokenValidationResponseStatusCode(response));
			}
			if ("sync".equalsIgnoreCase(product)) {
				List<SyncPolicyElement> syncPolicyElements = syncPolicyService
						.getAllSyncPolicies(cloudId, cloudName);
				// An empty service result is swapped for a new ArrayList before serializing, so
				// the body still holds an empty list with status 200.
				if (syncPolicyElements.isEmpty()) {
					syncPolicyElements = new ArrayList<SyncPolicyElement>();
				}
				response.setStatus(200);
				return toJSON(200, syncPolicyElements);
			} else {
				List<BackupPolicyElement> backupPolicyElements = backupPolicyService
						.getAllBackupPolicies(cloudId, cloudName);
				if (backupPolicyElements.isEmpty()) {
					backupPolicyElements = new ArrayList<BackupPolicyElement>();
				}
				response.setStatus(200);
				return toJSON(200, backupPolicyElements);
			}
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(
					"Error failed to load all backupPolicy  ..." + e);
			logger.error(
					"Error failed to load all backupPolicy  ..." + e.getMessage());
			return toJSON(1203);
		}
	}

	/**
	 * Answers a device agent for one user on one device. Unlike the other handlers, it checks the
	 * token with performAgentTokenAuthorization and, on failure, sets 400 with code 1201 itself.
	 * The backup branch sends extra policy settings as response headers next to the JSON element.
	 * The sync branch sends only the chunk size header.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/products/{productName}/policies/", method = RequestMethod.GET, params = {
			"userName", "deviceUUID" })
	@ResponseBody
	public Object getGroupPolicyDetails(@PathVariable("cloudName") String cloudName,
			@PathVariable("productName") String productName,
			@RequestParam("userName") String userName,
			@RequestParam("deviceUUID") String deviceUUID,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load PolicyElement ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			cloudName = cl.getCloud().getCloudName();
			if (!checkLicense(cl, response)) {
				return toJSON(cl.getCloudLicenseStatus());
			}
			int cloudId = cl.getCloud().getCloudId();
			logger.debug("Cloud Name "+cl.getCloud().getCloudName());
			String token = request.getHeader("token");
			if (!performAgentTokenAuthorization(cloudId, cloudName, token))
			{
				response.setStatus(400);
				logger.error(deviceUUID+ "authorizationTokens null failed in load groupPolicyElement  ..."
						+ userName);
				// Only whether a token was sent is logged, never its value.
				logger.error("TOKEN from Client ............. "+(token == null ? "null" : "[masked]"));
				return toJSON(1201);
			}
	
			logger.debug("Product Name : "+productName);
			if("backup".equalsIgnoreCase(productName))
			{
				// The mapping supplies the BackupPolicy whose own fields feed the headers below.
				// The group element comes from a separate call that also receives the cloud object
				// from the license.
				UserBackupPolicyMapping userBackupPolicyMapping = backupPolicyService.getUserPolicyMapping(cloudId, userName);
				BluSyncGroupBackupPolicyElement groupPolicyElement = backupPolicyService
						.getBluSyncGroupPolicyElement(cloudId, cloudName, userName,
								deviceUUID,cl.getCloud());
				// The policy is read from the mapping before the null check on the group element,
				// so the mapping is used in both outcomes.
				BackupPolicy backupPolicy = userBackupPolicyMapping.getBackupPolicy();
		
				if (groupPolicyElement != null) {
					// the agent reads these two values the other way round
					long cpuUtil = groupPolicyElement.getCpuUtilization();
					groupPolicyElement.setCpuUtilization(groupPolicyElement
							.getMemoryUtilization());
					groupPolicyElement.setMemoryUtilization(cpuUtil);
					groupPolicyElement.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
					
					// A stored crawl limit of 0 counts as unset and falls back to "500". For
					// example, a limit of 2000 sends the header "2000", and a limit of 0 sends
					// "500".
					String crawlLimit = "500";
					if(backupPolicy.getCrawlLimit() != 0)
						crawlLimit = String.valueOf(backupPolicy.getCrawlLimit());
					
					// The chunk size follows the same rule: 0 falls back to the value from
					// PCHelperConstant.getFileChunkableSize().
					String fileChunkableSize = String.valueOf(PCHelperConstant
							.getFileChunkableSize());
					if(backupPolicy.getFileChunkableSize() != 0)
						fileChunkableSize = String.valueOf(backupPolicy.getFileChunkableSize());
					
					logger.debug("User : "+groupPolicyElement.getPolicygroupName());
					logger.debug("Element : "+groupPolicyElement);
					
					// Header values are strings, so the booleans go out as "true" or "false" and
					// fullBackupSchedule is passed on as stored.
					response.setHeader("crawlLimit", crawlLimit);
					response.setHeader("fileChunkableSize", fileChunkableSize);
					response.setHeader("legalHoldEnabled", Boolean.toString(backupPolicy.isLegalHoldEnabled()));
					response.setHeader("vssEnabled", Boolean.toString(backupPolicy.isVssEnabled()));
					response.setHeader("backupSystemFilesEnabled", Boolean.toString(backupPolicy.isBackupSystemFilesEnabled()));
					response.setHeader("fullBackupSchedule", backupPolicy.getFullBackupSchedule());
					
					response.setStatus(200);
					return toJSON(200, groupPolicyElement);
				} else {
					// not found
					throw new BaseException("Policy not found ",404);
				}
			}else
			{
				// The sync service also returns a UserBackupPolicyMapping, and the sync settings
				// are taken from its getSyncPolicy.
				UserBackupPolicyMapping userBackupPolicyMapping = syncPolicyService.getUserPolicyMapping(cloudId, userName);
				BluSyncGroupSyncPolicyElement groupSyncPolicyElement = syncPolicyService
						.getBluSyncGroupSyncPolicyElement(cloudId, cloudName, userName,
								deviceUUID);
				SyncPolicy syncPolicy = userBackupPolicyMapping.getSyncPolicy();
				
				// The swap and the search algorithm copy run only when an element was found. The
				// chunk size header below is computed from the policy in either case.
				if (groupSyncPolicyElement != null) {
					long cpuUtil = groupSyncPolicyElement.getCpuUtilization();
					groupSyncPolicyElement.setCpuUtilization(groupSyncPolicyElement
							.getMemoryUtilization());
					groupSyncPolicyElement.setMemoryUtilization(cpuUtil);
					groupSyncPolicyElement.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
				} 
				
				String fileChunkableSize = String.valueOf(PCHelperConstant
						.getFileChunkableSize());
				// As in the backup branch, a stored value of 0 means the PCHelperConstant default
				// is sent.
				if(syncPolicy.getFileChunkableSize() != 0)
					fileChunkableSize = String.valueOf(syncPolicy.getFileChunkableSize());
	 	
				response.setHeader("fileChunkableSize", fileChunkableSize);
				response.setStatus(200);
				return toJSON(200, groupSyncPolicyElement);
				
			}
		} catch (BaseException e) {
			logger.trace(
					"Error failed to load group PolicyElement  ..." + e);
			logger.error(
					"Error failed to load group PolicyElement  ..." + e.getMessage());
			// The 404 thrown for a missing backup group element lands here and answers 404 with
			// code 1306. Any other BaseException answers 500 with code 1203.
			if (e.getErrorStatus() == 404) {
				response.setStatus(e.getErrorStatus());
				return toJSON(1306);
			} else {
				response.setStatus(500);
				return toJSON(1203);
			}
		}
	}
	
	
}
