package com.zallavia.pc.controller.bp;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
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
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;


	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/usersWithDevice", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsersWithoneDevice(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = true) int pageNumber) {
		logger.debug("calling getAllUsersFullBkp... ");

		try {
			// The license is validated before any header is read, so a bad cloud answers 400 with
			// a null body before authorization runs.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// From here on the name held by the validated cloud is used instead of the path text,
			// and authorization receives that name.
			cloudName = cloud.getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {

				// The userName header arrives Base64-encoded; a missing or empty header skips
				// decoding and reaches authorization as it is.
				userName = decodeBase64UTFString(userName);
			}
			String productType = request.getHeader("productType");
			logger.debug(productType + "...... prod ...showBlockedDevices...");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				// An authorization failure is reported through the JSON code 1201, not through the
				// HTTP status.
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
			// Collections.singleton(null) removes every null entry, not just the first, so the
			// total count covers only non-null names. The service must return a modifiable list,
			// or removeAll throws and the catch below answers 500.
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();

			long totalRecordsCount = userList.size();

			response.setStatus(200);
			// The metadata gets the raw 1-based pageNumber, the configured rows per report page
			// and the post-filter count; the body carries the whole user collection.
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
			// Same null stripping as the device report, applied to a set, where at most one null
			// can exist.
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
			// Null names are dropped before counting so they never inflate the protected-user
			// total.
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

	/**
	 * Every character of the string below is one member of the set, including the slashes,
	 * brackets and parentheses; it is not a regular expression. A null or empty input gives false.
	 */
	private static boolean checkSpecialCharacters(String checkStr) {
		boolean isSpecCharExists = false;
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		String specialCharactersString = "/([{}<>;:=]+)(*)/";
		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);
			if (specialCharactersString.contains(Character.toString(ch))) {
				// Returns on the first matching character, so only the earliest hit is ever
				// examined.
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
		try {
			// Headers are read before the license check here, but nothing uses them until the
			// license has passed.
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
			// The result travels only in this response header; the endpoint writes no body.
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

			// A missing or empty token is rejected with 401 before authorization is attempted.
			if (StringUtils.isEmpty(token)) {

				response.setStatus(401);
				return null;
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {

				response.setStatus(401);
				return null;
			}
			// In this endpoint the license is checked after authorization, the reverse of the
			// report endpoints above.
			if (!checkLicense(cl, response)) {
				response.setStatus(400);
				return null;
			}
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			// Failures in building the overview are caught here, so the caller still gets 200 with
			// whatever element exists, possibly the empty one created above.
			try {
				productType = request.getHeader("productType");
				cloudOverviewElement = reportService
						.getGsuiteCloudOverviewElement(cloud, productType);
				cloudOverviewElement.setCloudValidityUntil(cloud
						.getValidityPeriod());
				// The allowed-user count is filled only for the Gmail or Google Drive product
				// types, compared case-insensitively. Any other value, or a missing header, leaves
				// it unset, since equalsIgnoreCase(null) is false.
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

	    // The registration key is echoed back as customerId and prefixes the log line.
	    String registrationKey = request.getHeader("registrationKey");
	    logger.info("{} Fetching consumption details for cloud: {}", registrationKey, cloudName);

	    try {
	        // Validate license
	        CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	        int cloudId = cl.getCloud().getCloudId();
	        
	        String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azrToken = request.getHeader("azuretToken");
			// Token authentication runs before the license check here; on failure the method
			// returns null without setting a status itself.
			if(!getAuthToken(cloudName, cloudId, token, response, userName, azrToken)) {
				
				return null;
			}
	        // An invalid license answers 400 with a JSON error object, not a null body.
	        if (!checkLicense(cl, response)) {
	            return ResponseEntity.status(HttpServletResponse.SC_BAD_REQUEST)
	                    .body(Map.of("error", "Invalid license"));
	        }

	        // Fetch consumption details from service
	        List<Map<String, Object>> consumptionList = reportService.getCloudConsumptionElement(cl.getCloud());

	        // A null or empty result is replaced with an empty list, so consumptionInfo is always
	        // serialised as a JSON array.
	        if (consumptionList == null || consumptionList.isEmpty()) {
	            logger.warn("\ufe0f No consumption data found for cloud {}", cloudName);
	            consumptionList = new ArrayList<>();
	        }
	        
	        // Build the simplified response body
	        Map<String, Object> responseBody = new LinkedHashMap<>();
	        responseBody.put("customerId", registrationKey);
	        responseBody.put("consumptionInfo", consumptionList);

	     // Log complete payload before sending
	        logger.info("Returning simplified consumption for cloud {}: {}", cloudName, responseBody);
	        
	        return ResponseEntity.ok(responseBody);
	
	    } 
	    catch (Exception e) {
	        // Any failure, including one in license validation, answers 500 with a fixed error
	        // message. The exception detail only goes to the log.
	        logger.error(" Unexpected error in getCloudConsumption: {}", e.getMessage(), e);
	        return ResponseEntity.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
	                .body(Map.of("error", "Unexpected server error"));
	    }
	}

}
