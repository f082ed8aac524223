package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewResponse;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsResponse;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Report endpoints under versions/{versionNumber}/clouds/{cloudName}/report. Each one validates
 * the license, authorizes the caller from the token and userName headers, applies read-only admin
 * policies to the query, then asks ReportService for the data.
 */
@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	@Autowired
	CloudConfigRegistry registry;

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
		String systemBased = "";
		logger.debug("calling load noBackup ..." + productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			// checkLicense also receives the response. On failure the status is 400 and the body
			// carries 1202, distinct from the 1201 used when authorization fails.
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return toJSON(1202);
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// From here on, the cloud name stored with the licensed cloud replaces the path value.
			cloudName = cloud.getCloudName();
			
			int pageNumber =  pageNumberInteger;
			int skipValue = 0;

			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				// pageNumber is one-based and getPage expects a zero-based page, so pageNumber 3
				// becomes skipValue 2. With 20 display records per page that is elements 40 to 59.
				skipValue = pageNumber - 1;
			}

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");

			if (StringUtils.isNotEmpty(userName)) {
				// The header carries Base64-encoded UTF text. It is decoded only when present, and
				// an empty or absent name is passed on unchanged.
				userName = decodeBase64UTFString(userName);
			}

			productType = request.getHeader("productType");

			systemBased = request.getHeader("system-based");

			// An absent or empty header means system-based. Any value other than "true", ignoring
			// case, parses as false and switches the report to users.
			if (StringUtils.isEmpty(systemBased)) {
				systemBased = "true";
			}
			boolean systemNotProtected = Boolean.parseBoolean(systemBased);
			
			// The same User instance is handed to checkIsReadOnlyAdminAndSetPolicies below, so
			// authorization must run first.
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response,
					userName)) {
				return toJSON(1201);
			}

			// The skip value goes into the query before policies are applied and before the
			// service call reads it.
			reportQueryElement.setSkipValue(skipValue);

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			List<BackupHistoryElement> backupHistoryElements = reportService
					.getNoBackup(cl.getCloud(), cloudName, reportQueryElement,
							productType,systemNotProtected);
			// The metadata total is a fixed 500 here, independent of how many elements the service
			// returns.
			long totalRecordsCount = 500L;
			// The whole list is paged in memory, using the skip value already stored in the query
			// at the setSkipValue call above.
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
			// Any exception, including a bad page size, leaves status 500 and falls through to the
			// final return.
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
	    // Zero or negative page sizes are rejected here, before any index is computed. In
	    // getSystemwithoutBackup this exception falls into the generic catch, while the other
	    // callers only catch BaseException.
	    if(pageSize <= 0 )
	    {
	        throw new IllegalArgumentException("invalid page size: " + pageSize);
	    }
	    // Example: page 2 with pageSize 20 gives startIndex 40; for a 45-element list endIndex 60
	    // is clipped to 45, so elements 40 to 44 come back. page must not be negative, because a
	    // negative startIndex makes subList throw IndexOutOfBoundsException.
	    int startIndex = page * pageSize;
	    // A null list, or a page starting past the end, yields an empty list. A start exactly at
	    // the size passes this check and subList returns an empty view.
	    if(sourceList == null || sourceList.size() < startIndex){
	        return Collections.emptyList();
	    }
	    int endIndex = startIndex + pageSize;
        endIndex = endIndex > sourceList.size() ? sourceList.size() : endIndex;
	    // subList returns a view backed by sourceList, not a copy, so later changes to the source
	    // show through in the page.
	    return sourceList.subList(startIndex, endIndex);
	}

	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/restoreHistory", method = RequestMethod.POST)
	public @ResponseBody Object getRestoreHistory(
			@PathVariable(value = "cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {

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
			// This report passes the zero-based page through setPageNo, while the other reports
			// use setSkipValue.
			reportQueryElement.setPageNo(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			List<RestoreHistoryElement> restoreHistoryElements = reportService.getRestoreHistoryElementForReport(
					cloud, reportQueryElement);

			// The total counts the full list before paging, so the metadata reflects every
			// matching record.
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
			// The product type travels inside the query element for this report, not as a separate
			// service argument.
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
			int recordsCount = registry.get(cloudId)
					.getReportDisplayRecords();

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			// As in the no-backup report, the metadata total is a fixed 500. The overview list is
			// returned whole, without being paged here.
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

			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);			

			DevicePolicyDetailsResponse backupHistoryResponse = new DevicePolicyDetailsResponse();
			List<DevicePolicyDetailsElement> devicePolicyDetailsList = 
					reportService.getLastAgentServerConnectionDetails(cl.getCloud(), reportQueryElement);
			
			// totalCount is the size before paging and is what the metadata reports.
			int totalCount = devicePolicyDetailsList.size();
			logger.debug(skipValue + "....before results.... " + totalCount);
			List<DevicePolicyDetailsElement> results = getPage(devicePolicyDetailsList, skipValue,
					registry.get(cloudId).getReportDisplayRecords());
			response.setStatus(HttpServletResponse.SC_OK);
			backupHistoryResponse.setDevicePolicyDetailsList(results);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			// The audit entry is written only after the report was built, under the name on the
			// authorized User rather than the raw header.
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
			// The totals are summed over every device the service returned, not just the page sent
			// back. Long accumulators hold the large byte counts. Example: sizes 100 and 250 give
			// the header value "350".
			long totalCpActualFileSize = 0 ;
			long totalCpCompressedStorage = 0;
			for (DevicePolicyDetailsElement devicePolicyDetailsElement : devicePolicyDetailsList) {
				totalCpActualFileSize += devicePolicyDetailsElement.getCpActualFileSize();
				totalCpCompressedStorage +=devicePolicyDetailsElement.getCpCompressedStorage();
			
			}
			response.setStatus(HttpServletResponse.SC_OK);
			backupHistoryResponse.setDevicePolicyDetailsList(results);

			Map<String, String[]> paramSet = request.getParameterMap();

			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug("....totalcpvalues..." + totalCpActualFileSize + "..compressed.." + totalCpCompressedStorage);
			// Both headers must be set before toJSON returns, because once the response is
			// committed headers are dropped.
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
		
		String productType = request.getHeader("productType");
		
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("calling load currentBkp notifications ... " + productType);
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				// This endpoint answers license and authorization failures with a null view
				// instead of a JSON error code.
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

			// No request body is read here. The service gets an empty query, and backupType and
			// searchValue may be null when their headers are absent.
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentBkpNotificationHistoryElement(cloudId, reportQueryElement,searchValue,backupType,productType);

			// A null result is replaced by an empty list holder, so the size logged below and the
			// view always have an object.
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

}
