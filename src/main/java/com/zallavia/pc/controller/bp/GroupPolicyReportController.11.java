package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.paracloud.element.response.AuditHistoryResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Serves the audit-history exports and the full product-overview report for one cloud. Every
 * endpoint first validates the licence for the cloud named in the path, then authorizes the caller
 * from the "token" and Base64-encoded "userName" headers.
 */
@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;
	@Autowired
	private ReportService reportService;
	@Autowired
	private BackupPolicyService backupPolicyService;
	@Autowired
	private UserManagementService userManagementService;
	@Autowired
	private DeviceManagementService deviceManagementService;
	
	@Autowired
	private UserBackupPolicyMappingService userBackupPolicyMappingService;
	private DateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
    private String endDate=dateFormat.format(date);


	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/mc/activities/excel/" }, method = RequestMethod.POST)
	public void createAuditHistoryExcel(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling createAuditHistoryExcel...");
	    String cloudName = pathCloudName;
	    AuditHistoryResponse ahresp = new AuditHistoryResponse();

		logger.debug("createAuditHistoryExcel..");		
		CloudLicenseTo cl=licenseService.validateLicense(cloudName);

		// The non-standard 1202 status lets callers tell a licence failure apart from an
		// authorization failure, which gets 1201.
		if (!checkLicense(cl, response)) {
			  response.setStatus(1202);
			  return;
		}		
		cloudName=cl.getCloud().getCloudName();	
		int cloudId=cl.getCloud().getCloudId();
		String token=request.getHeader("token");
		String userName=request.getHeader("userName");
	    // The userName header arrives Base64-encoded, so it is decoded only when present. An
	    // absent or empty header is passed on unchanged.
	    if(StringUtils.isNotEmpty(userName)){
	      userName=decodeBase64UTFString(userName);
	    }
		if(!performAuthorization(cloudId,cloudName,token,response,userName)){
		  response.setStatus(1201);;
			 return;
		}

		try {
			// "minicloudName" is a comma-separated list. Each entry is trimmed and loses one
			// leading "_mc_". For example "_mc_sales, hr" becomes ["sales", "hr"]. Empty entries
			// are still added, so "a,,b" gives "a", "", "b". With no header the list is empty.
			String mcNameHeader = request.getHeader("minicloudName");
			List<String> mcList = new ArrayList<String>(); 
			if (!StringUtils.isEmpty(mcNameHeader)) {
				String[] mcNamesArr = mcNameHeader.split(",");
				for (String mcNames : mcNamesArr) {
					String mcname = mcNames.trim();
					if (!StringUtils.isEmpty(mcname) && mcname.startsWith("_mc_")) {
							mcname = mcname.replaceFirst("_mc_", "");
					}
					mcList.add(mcname);
				}
			}	  

			String toDate = request.getHeader("toDate");
			String fromDate = request.getHeader("fromDate");
			logger.debug(mcList.size() + "...get all the mc audits.." + mcNameHeader
					+ "..date.." + fromDate + ".." + toDate);

			// The service writes the workbook directly to the response. A false result is reported
			// as 403, and any exception as 400.
			boolean created = reportService.createAuditHistoryExcel(cloudId, mcList,
					fromDate, toDate, null, false, cl.getCloud(), response);
			if(created){
				response.setStatus(200);
			}else{
				response.setStatus(403);
			}
						
		} catch (Exception e) {
			logger.error("..exception inside ah create excel..." + e.getMessage());
			   response.setStatus(400);
			  response.setStatus(400);
		}
		logger.debug("end of calling createAuditHistoryExcel ...");

	}
	
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/mc/activities/pdf/" }, method = RequestMethod.POST)
	public void createPdfForAuditHistory(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling createPdfForAuditHistory...");
	    String cloudName = pathCloudName;
		logger.debug("createAuditHistoryExcel..");		
		CloudLicenseTo cl=licenseService.validateLicense(cloudName);

		if (!checkLicense(cl, response)) {
		  response.setStatus(1202);;
			 return;
		}		
		cloudName=cl.getCloud().getCloudName();	
		int cloudId=cl.getCloud().getCloudId();
		String token=request.getHeader("token");
		String userName=request.getHeader("userName");
        if(StringUtils.isNotEmpty(userName)){
          userName=decodeBase64UTFString(userName);
        }
		if(!performAuthorization(cloudId,cloudName,token,response,userName)){
		  response.setStatus(1201);;
			 return;
		}

		try {
			// Parsed the same way as the Excel endpoint: trim each entry, strip one leading
			// "_mc_", keep empty entries.
			String mcNameHeader = request.getHeader("minicloudName");
			List<String> mcList = new ArrayList<String>(); 
			if (!StringUtils.isEmpty(mcNameHeader)) {
				String[] mcNamesArr = mcNameHeader.split(",");
				for (String mcNames : mcNamesArr) {
					String mcname = mcNames.trim();
					if (!StringUtils.isEmpty(mcname) && mcname.startsWith("_mc_")) {
							mcname = mcname.replaceFirst("_mc_", "");
					}
					mcList.add(mcname);
				}
			}	  

			String toDate = request.getHeader("toDate");
			String fromDate = request.getHeader("fromDate");
			logger.debug(mcList.size() + "...get all the mc audits.." + mcNameHeader
					+ "..date.." + fromDate + ".." + toDate);			
			// The PDF is streamed into the response by the service. The status is 200 only when it
			// reports success.
			boolean created = reportService.createPdfForAuditHistory(cloudId, mcList,fromDate, toDate,  cl.getCloud(), response);
			if(created){
				response.setStatus(200);
			}else{
				response.setStatus(403);
			}
			
			
		} catch (Exception e) {
		    e.printStackTrace();
			logger.error("..exception inside createPdfForAuditHistory..." + e.getMessage());
			  response.setStatus(400);
			  response.setStatus(400);			 
		}
		logger.debug("end of calling createPdfForAuditHistory ...");

	}
	
	/**
	 * Uses the default locale's grouping. For example, 1234567 becomes "1,234,567" in an English
	 * locale.
	 */
	private String getFormattedValue(long totalusers) {
		String formatedTotalUsers = "";
		NumberFormat myFormat = NumberFormat.getInstance();
		myFormat.setGroupingUsed(true);
		formatedTotalUsers = myFormat.format(totalusers);
		return formatedTotalUsers;
	}
	
	/**
	 * totalNoOfFiles must be non-zero, or the long division throws ArithmeticException. The result
	 * is remaining * 100 / total, truncated. For example, 200 total and 50 remaining give 25.
	 */
	private long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
		logger.debug("..calling getPercentageCompleted.." + totalNoOfFiles + "...."+ noOfFilesRemaining );
		long percentage = 100;
		percentage = (noOfFilesRemaining * 100) / totalNoOfFiles;
		logger.debug("..percentage.." + percentage);
		return percentage;
	}
	
	/**
	 * The input is treated as kilobytes, and each unit is used only when strictly greater than 1.
	 * For example, 1536 gives "1.50 MB". 1048576 gives "1024.00 MB", not "1.00 GB", because 1.0 is
	 * not greater than 1.
	 */
	public static String formatFileSizeIncludeKB(final long size) {
		double sizeKb = size;
		double sizeMb = size / 1024.0;
		double sizeGb = (size / 1024.0) / 1024.0;
		double sizeTb = ((size / 1024.0) / 1024.0) / 1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (sizeTb > 1) {
			hrSize = dec.format(sizeTb).concat(" TB");
		} else if (sizeGb > 1) {
			hrSize = dec.format(sizeGb).concat(" GB");
		} else if (sizeMb > 1) {
			hrSize = dec.format(sizeMb).concat(" MB");
		} else {
			hrSize = dec.format(sizeKb).concat(" KB");
		}
		return hrSize;
	}
	

	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/all" }, method = RequestMethod.POST)
	public ModelAndView getCompleteReport(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement  reportQueryElement, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String cloudName=pathCloudName;
		String productType=null;
		logger.debug("inside get report............");
		List<String> messages = new ArrayList<String>();		
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
			// Here a licence failure yields 400 and a null view, unlike the 1202 used by the audit
			// exports.
			if (!checkLicense(cl, response)) {
				  response.setStatus(400);;
				  return null;
			}	
			cloudName=cl.getCloud().getCloudName();
			int cloudId=cl.getCloud().getCloudId();
			String fileName=cl.getCloud().getLicenseKeyFileName();
		  String token=request.getHeader("token");
          String userName=request.getHeader("userName");
		  if(StringUtils.isNotEmpty(userName)){
		    userName=decodeBase64UTFString(userName);
		  }
		  boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
          boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
		    User user = new User();
			// On failed authorization this method returns null without setting a status itself.
			if(!performAuthorization(cloudId,cloudName,token,user,response,userName)){
				 return null;
			}

				int noOfDays=0;			
				noOfDays = reportQueryElement.getNoOfDays();
				logger.debug("inside get report....startDate........"+ noOfDays);
				// A zero noOfDays keeps whatever start and end dates the client put in the query.
				// Any other value overwrites both: the start becomes today minus noOfDays, in
				// MM/dd/yyyy. A negative value moves the start into the future.
				if(noOfDays!=0) {
				Calendar cal = Calendar.getInstance();
			    DateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
				cal.add(Calendar.DATE, -(noOfDays));
			    String startTime=dateFormat.format(cal.getTime());
			    reportQueryElement.setEndDate(endDate );
    		    reportQueryElement.setStartDate(startTime);

			    logger.debug("inside get report....startDate........"+ endDate);
			    logger.debug("inside get report....startDate........"+ startTime);
				}   	
				
				String policyType = "";
				productOverviewElement productOverviewElement = getProductOverviewElement(reportQueryElement,
						response, cloudName, productType, cl.getCloud(), cloudId, fileName, isODBBackupEnabled,
						isExchangeBackupEnabled, policyType);

				modelAndView.addObject(productOverviewElement);
				logger.debug("end of get report............");
				return modelAndView;
		    
		} catch (BaseException e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		} catch (Exception e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;
	}

	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/all/Excel" }, method = RequestMethod.POST)
	public ModelAndView getCompleteReportExcelDownload(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement  reportQueryElement, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String cloudName=pathCloudName;
		String productType=null;
		logger.debug("inside get report............");		
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				  response.setStatus(400);;
				  return null;
			}	
			cloudName=cl.getCloud().getCloudName();
			int cloudId=cl.getCloud().getCloudId();
			String fileName=cl.getCloud().getLicenseKeyFileName();
		  String token=request.getHeader("token");
	       String userName=request.getHeader("userName");
         if(StringUtils.isNotEmpty(userName)){
           userName=decodeBase64UTFString(userName);
         }
		  boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
          boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud().getCloudCustomisableDetails());
		    User user = new User();
			if(!performAuthorization(cloudId,cloudName,token,user,response,userName)){
				 return null;
			}

				int noOfDays=0;			
				noOfDays = reportQueryElement.getNoOfDays();
				logger.debug("inside get report....startDate........"+ noOfDays);
				// Same date rule as the JSON report: a non-zero noOfDays replaces the client's
				// start and end dates.
				if(noOfDays!=0) {
				Calendar cal = Calendar.getInstance();
			    DateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
				cal.add(Calendar.DATE, -(noOfDays));
			    String startTime=dateFormat.format(cal.getTime());
			    reportQueryElement.setEndDate(endDate );
    		    reportQueryElement.setStartDate(startTime);

			    logger.debug("inside get report....startDate........"+ endDate);
			    logger.debug("inside get report....startDate........"+ startTime);
				}   	
				
				String policyType = "";
				productOverviewElement productOverviewElement = getProductOverviewElement(reportQueryElement,
						response, cloudName, productType, cl.getCloud(), cloudId, fileName, isODBBackupEnabled,
						isExchangeBackupEnabled, policyType);
				// The overview must be built before this call, because the Excel export is
				// produced from it. The same element is then also returned as JSON.
				reportService.createExcelForProductOverview(cl.getCloud(), reportQueryElement,productOverviewElement);
				modelAndView.addObject(productOverviewElement);
				logger.debug("end of get report............");
				return modelAndView;
		    
		} catch (BaseException e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		} catch (Exception e) {
		    e.printStackTrace();
			response.setStatus(500);			
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..."+ e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;
	}

	/**
	 * Gathers every report section for one cloud into a single element. The response may be null,
	 * in which case no status is set.
	 */
	@RequestMapping
	public productOverviewElement getProductOverviewElement(ReportQueryElement reportQueryElement,
			HttpServletResponse response, String cloudName, String productType, Cloud cloud, int cloudId, String fileName,
			boolean isODBBackupEnabled, boolean isExchangeBackupEnabled, String policyType) {
		// Get license details
		LicenseElement licenseElement = licenseService.getLicenseKeyFilePath(fileName,cloudName,cloud,response,cloudId);
		List<PolicyStatisticsElement> backupPolicyStatisticsElement = backupPolicyService
				.getBackupPolicyStatisticsElement(cloudId, cloudName, policyType); 
					
		List<BackupOverviewElement> backupOverviewElementList = reportService.getAllBackupOverviewElementsByNewQuery(cloud,reportQueryElement,productType);
		// Get failed notifications
		NotificationElementList notificationHistoryElement = reportService.getFailedNotificationHistoryElementForReport
				(cloud,reportQueryElement);
		List<RestoreHistoryElement> restoreHistoryElements=reportService.getRestoreHistoryElementForReport(cloud,reportQueryElement);
		// Get blocked users
		List<UserElement> allBlockedUsers = userManagementService
				.getAllBlockedUsers(cloudId);
		// Get all admins
		List<User> allAdmins = userManagementService.getAllAdmins(
				cloudId, cloudName);
		List<UserElement> allAdminElements = new ArrayList<UserElement>();
		// The list starts with the read-only admins. The full admins are appended after them by
		// the loop below.
		allAdminElements = userManagementService.getAllReadOnlyAdmins(cloudId);

		// Get blocked devices
		List<DeviceElement> allBlockedDevices = deviceManagementService
				.getAllBlockedDevices(cloudId);
		List<UserPolicyMappingElement> userPolicyMappingElementList = userBackupPolicyMappingService.getPolicyMappingElements(cloudId,cloudName);

		for (User adminUser : allAdmins) {
			UserElement ue = new UserElement();
			// Copies only the properties whose names and types match between User and UserElement.
			BeanUtils.copyProperties(adminUser, ue);
			allAdminElements.add(ue);
		}
		// Fetch the backup history elements
		
		List<BackupHistoryElement> backupHistoryElements = reportService
				.getBackupHistoryElement(cloud,reportQueryElement);
		List<BackupHistoryElement> latestBackUphistory = new ArrayList<BackupHistoryElement>();
		// Entries without a user name are dropped before grouping. Each user keeps only their most
		// recent backup, by start time. A null start time inside a group would make the comparator
		// throw. The order of users in the result follows the map and is not sorted.
		Map<String, List<BackupHistoryElement>> map = backupHistoryElements.stream().filter(p -> p.getUserName() != null).collect(Collectors.groupingBy(BackupHistoryElement::getUserName)); 		
		for (Map.Entry<String, List<BackupHistoryElement>> entry : map.entrySet()) { 
			// latest entry per user, by start time
			latestBackUphistory.add(entry.getValue().stream().sorted(Comparator.comparing(BackupHistoryElement::getStartTime).reversed()).findFirst().get());
		}
		logger.debug("after......."+backupHistoryElements.size());
		if (response != null) {
			response.setStatus(HttpServletResponse.SC_OK);
		}
		productOverviewElement productOverviewElement = new productOverviewElement();
		productOverviewElement.setLicenseElement(licenseElement);
		productOverviewElement.setBackupPolicyStatisticsElement(backupPolicyStatisticsElement);
		productOverviewElement.setBackupOverviewElementList(backupOverviewElementList);
		productOverviewElement.setNotificationElementList(notificationHistoryElement);
		productOverviewElement.setRestoreHistoryElements(restoreHistoryElements);
		productOverviewElement.setAllBlockedUsers(allBlockedUsers);
		productOverviewElement.setAllAdmins(allAdminElements);
		productOverviewElement.setAllBlockedDevices(allBlockedDevices);
		productOverviewElement.setBackupHistoryElements(latestBackUphistory);
		productOverviewElement.setUserPolicyMappingElementList(userPolicyMappingElementList);
		// Return the productOverviewElement
		return productOverviewElement;

	}
	
	/**
	 * Maps true to "Active" and false to "Blocked".
	 */
	private static String getStatus(boolean val){
		
		if(val){
			return "Active";
		}else{
			return "Blocked";
		}
	}
	
	/**
	 * Returns whole days, not milliseconds. The conversion truncates, so two dates ten calendar
	 * days apart give 10. A span shortened to 23 hours by a daylight-saving change gives 0. Both
	 * arguments must be MM/dd/yyyy, or parse throws ParseException.
	 */
	private int getNumberOfDaysAsMilliSec(String startDate,String endDate    ) throws ParseException
	{
		String YYYY_MM_DD = "MM/dd/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = sdf.parse(endDate);
		long endDateinMillis = date.getTime();
		Date  date1= sdf.parse(startDate);
		long startDateinMillis = date1.getTime();
		   
		long timeDiff = endDateinMillis - startDateinMillis;
		long daysDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
		logger.debug( " The number of days between dates: " + daysDiff);
		return (int) daysDiff;

	}

}
