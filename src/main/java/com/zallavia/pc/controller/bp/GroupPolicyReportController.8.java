package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryResponse;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationElementResponse;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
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

@Controller
public class GroupPolicyReportController extends BaseController {

   
    
	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);
	@Autowired
	private LicenseService licenseService;
	@Autowired
	private ReportService reportService;
	@Autowired
	BackupService backupService;
	@Autowired
	private UserManagementService userManagementService;
	@Autowired
	CloudConfigRegistry registry;

	private Date date = new Date();

	


	/**
	 * Returns the currently running restores one page at a time. The steps are: check the license,
	 * authorize the header user, query the page, then wrap it with paging metadata. A failed
	 * authorization answers with code 1201.
	 */
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/currentRestore" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getCurrentRunningRestore(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		String cloudName = pathCloudName;
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/currentRestore ... ");
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
		    CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		    /// check that license is valid or not
		    if (checkLicense(cl, response)) 
		    {
		        Cloud cloud = cl.getCloud();
	            int cloudId = cloud.getCloudId();
	            // From here on, cloudName is the name of the licensed cloud rather than the path
	            // value, and every later call uses it.
	            cloudName = cloud.getCloudName();
		        
                /// get value of productType from request header
                String productType = request.getHeader("productType");
                /// get page number passed as query string parameter
                int pageNumber = requestPageNumber;
                /// get authorization token from request header
                String token = request.getHeader("token");
                /// get username from request header
                String userName = request.getHeader("userName");
                
    		    // The userName header is Base64-encoded and decoded only when present. A null or
    		    // empty value goes to performAuthorization as it is.
    		    if (StringUtils.isNotEmpty(userName)) {
    				userName = decodeBase64UTFString(userName);
    			}
                /// create new object of User
				User user = new User();
				/// perform authorization on users
				if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
				{
				    CloudPropertyElement cloudPropertyElement = licenseService
							.getCloudPropertyElement(cloudId);
				    
					// The client sends pageNumber 1-based and the services take it 0-based, so
					// pageNumber 3 becomes 2. Zero or a negative value falls back to the first
					// page. The metadata below still gets the original pageNumber.
					int pagNum = 0;
					if(pageNumber > 0){
						pagNum = pageNumber - 1;
					}
					
					/* Getting current running restores */
					ReportQueryElement reportQueryElement = new ReportQueryElement();
					reportQueryElement.setPageNo(pagNum);
					
					/// set current running restore/query history element list into notification element list
					NotificationElementList notificationHistoryElement = reportService.getCurrentRestoreNotificationHistoryElement(cloudId, reportQueryElement,productType);
					NotificationElementResponse elementResponse = new NotificationElementResponse();
					// A null result from the service is replaced by an empty list, so the response
					// always carries a list.
					if (notificationHistoryElement == null) {
						notificationHistoryElement = new NotificationElementList();
					}
					Map<String, String[]> paramSet = request.getParameterMap();
					// The total is counted separately from the page query. It feeds only the
					// paging metadata.
					long totalRecordsCount = reportService.getAllRestoreCountForStatus(cloud.getCloudId(),reportQueryElement);
					
					elementResponse.setNotificationElementList(notificationHistoryElement);
					/// set response status code to 200 if no error occurs
				    response.setStatus(200);
				    logger.debug("end of calling load versions/{versionNumber}/clouds/{cloudName}/report/currentRestore ... ");
				    /// return json object as response
                    return toJSON(
                             200,
                             getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber,
                                      totalRecordsCount, request.getRequestURI(), paramSet),                          
                             elementResponse);
				} 
				else 
				{
				    /// return json object as response
				    return toJSON(1201);
				}
			} 
		    else 
            {
		        /// set response status code to 400
		        response.setStatus(400);
                // An invalid license here gives status 400 with no body, while the history
                // endpoints answer with code 1202 instead.
                return null;
            }
		} 
		catch (Exception e) 
		{    
		    e.printStackTrace();
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..."
					+ e.getMessage());
			logger.error("Error failed to load BackupPolicy ..."+ e);
			return toJSON(400);
		}
	}
	
	
	/**
	 * Returns the currently running capacity backups, filtered by the backupType and searchValue
	 * headers, as a "jsonview" model.
	 */
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup" }, method = { RequestMethod.POST })
	public @ResponseBody
	ModelAndView getCurrentRunningCapacityBkp(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request, HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber)
	{
	    ///get value of productType from request header
        String productType = request.getHeader("productType");
        
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup ... "+productType);
		
		try 
		{
    		/// validate given cloud name with the cloud name set in existing license
    		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
    		/// check that license is valid or not
    		if (checkLicense(cl, response))
    		{
    		    Cloud cloud = cl.getCloud();
                int cloudId = cloud.getCloudId();
                cloudName = cloud.getCloudName();
    	        
                /// get authorization token from request header
                String token = request.getHeader("token");
                /// get username from request header
                String userName = request.getHeader("userName");
                if (StringUtils.isNotEmpty(userName)) 
                {
                    userName = decodeBase64UTFString(userName);
                }
        		/// get type of backup from request header
        		String backupType = request.getHeader("backupType");
        		/// get search value from request header
        		String searchValue = request.getHeader("searchValue");
        		/// create new object of User
                User user = new User();
                /// perform authorization on users
                if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
                {
                    // The query element keeps its defaults. No page number is set on it, so this
                    // result is not paged by the request.
                    ReportQueryElement reportQueryElement = new ReportQueryElement();
        
                    /// set current running backup element list into notification element
                    // list
                    NotificationElementList notificationHistoryElement = reportService.getCurrentCapacityBkpNotificationHistoryElement(
                    		cloudId, reportQueryElement, searchValue, backupType,productType);
                    // A null result is replaced by an empty list, so the view always gets an
                    // object.
                    if (notificationHistoryElement == null) {
                        notificationHistoryElement = new NotificationElementList();
                    }
        
                    modelAndView.addObject(notificationHistoryElement);
                    /// set response status code to 200 if no error occurs
                    response.setStatus(200);
                    logger.debug("end of calling versions/{versionNumber}/clouds/{cloudName}/report/currentCPBackup ... "+productType);
                }
                else  /// authorization failed
                {
                    // A null ModelAndView is returned on a failed authorization, an invalid
                    // license and a BaseException alike.
                    modelAndView = null;
                }
    		}
    		else /// if given license is not valid 
            {
                /// set response status code to 400
                response.setStatus(400);
                modelAndView = null;
            }
		} 
		catch (BaseException e)
		{
			response.setStatus(500);
			logger.trace("Error failed to load BackupPolicy ..." + e.getMessage());
			logger.error("Error failed to load BackupPolicy ..." + e);
			logger.debug("end of calling load currentBkp notifications ... "+productType);
			
			modelAndView = null;
		}
		return modelAndView;
	}
	
	private int getOffset(int pageNum, int rows) {
		int offset = 0;
		if (pageNum == 0 && rows > 0) {
			offset = 0;
		} else if (pageNum > 0 && rows > 0) {
			offset = (rows * pageNum);
		}
		return offset;
	}
	/**
	 * Returns the backup history of the single device named by deviceUUID in the request body, one
	 * page at a time. The total count comes from reportService using the same body.
	 */
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getDeviceBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
	        @RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ...");
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            // Name and id are taken from the licensed cloud, not from the path.
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();

			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}
				List<BackupActivityHistoryElement> list = backupService.getAllBackupBatchForDeviceWthPagination(cloudId, cloudName, "", reportQueryElement.getDeviceUUID(), pagNum);
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/// below paramSet has all filters and request parameters that have been selected to generate the report
				Map<String, String[]> paramSet = request.getParameterMap();
				long totalRecordsCount = reportService.getCountOfBackupHistoryWithoutTime(cl.getCloud(), reportQueryElement);
				logger.debug(pagNum + ".... pagenumber..." + pageNumber);
				logger.debug(list.size() + "....total count for report ..." + totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    return toJSON(1201);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}
	
	/**
	 * Returns capacity backup history for the productType header, one page at a time. The total is
	 * counted for the same productType.
	 */
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getCPBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,	HttpServletResponse response,             
            @RequestParam("pageNumber") int requestPageNumber) 
    {
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory ..."+request.getHeader("productType"));
		try 
		{
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string parameter
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();

			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
                
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}
				// A missing productType header reaches both the list query and the count as null.
				String productType = request.getHeader("productType");
				List<BackupActivityHistoryElement> list = backupService.getAllCPBackupBatchForDeviceWthPagination(cloudId, productType, pagNum);
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/// below paramSet has all filters and request parameters that have been selected to generate the report
				Map<String, String[]> paramSet = request.getParameterMap();
				long totalRecordsCount = reportService.getCountOfCPBackupHistory(cl.getCloud(), productType);
				logger.debug(pagNum + ".... pagenumber..." + pageNumber);
				logger.debug(list.size() + "....total count for report ..." + totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/cpBackupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    /// return json object as response
			    return toJSON(1201);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}
	/**
	 * Builds the report that the body's reason selects. NotHeardDevices lists devices not heard
	 * from within the day window. UsersWithoutAgent lists users with no device. Any other
	 * non-empty reason goes to the backup batch query.
	 */
	@RequestMapping(value = { "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory" }, method = { RequestMethod.POST })
	public @ResponseBody
	Object getDeviceIncompleteBackupActivityHistory(@PathVariable("cloudName") String pathCloudName,
	        @RequestBody ReportQueryElement reportQueryElement, 
	        HttpServletRequest request, HttpServletResponse response,             	        
	        @RequestParam("pageNumber") int requestPageNumber)
    {
		String cloudName = pathCloudName;
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory ...");
		try {
		    /// validate given cloud name with the cloud name set in existing license
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            /// check that license is valid or not
            if(!checkLicense(cl, response))
            {
                return toJSON(1202);
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            /// get value of pageNumber from query string parameter
            int pageNumber = requestPageNumber;
            /// get authorization token from request header
            String token = request.getHeader("token");
            /// get username from request header
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) 
            {
                userName = decodeBase64UTFString(userName);
            }
            /// create new object of User
			User user = new User();
			
			/// perform authorization on users
			if (performAuthorization(cloudId, cloudName, token, user, response, userName)) 
			{    
				boolean showBlockedDevicesBol = false;
				String showBlockedDevices = request.getHeader("showBlockedDevices");
				String productType = request.getHeader("productType");
				// Only a header value of "true", in any case, turns on blocked devices. A missing,
				// empty or other value leaves it false.
				if(!StringUtils.isEmpty(showBlockedDevices) && showBlockedDevices.equalsIgnoreCase("true")){
					showBlockedDevicesBol = true; 			
				}

			    CloudPropertyElement cloudPropertyElement = licenseService
						.getCloudPropertyElement(cloudId);
				int pagNum = 0;
				if(pageNumber > 0){
					pagNum = pageNumber - 1;
				}

				///checks is admin is a readonly admin and fetch it's policies
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				
				String reason = reportQueryElement.getReason();
				List<BackupActivityHistoryElement> list= new ArrayList<BackupActivityHistoryElement>();
				List<BackupActivityHistoryElement> notHeardList= new ArrayList<BackupActivityHistoryElement>();
				long totalRecordsCount=0;
				// Seven days is the window when the request has no start date. With a start date,
				// the window comes from the start and end dates. The value is only used by the
				// NotHeardDevices branch.
				int noOfDays = 7;
				//withing days case.
				if(StringUtils.isNotEmpty(reportQueryElement.getStartDate())){
					SimpleDateFormat formatter= new SimpleDateFormat("MM/dd/yyyy");
					Date date = new Date();
					logger.debug(formatter.format(date));
					noOfDays = getNumberOfDaysAsMilliSec(reportQueryElement.getStartDate(),reportQueryElement.getEndDate());
				}
				// Reason names are matched ignoring case. A null or empty reason matches no
				// branch, so the response is 200 with an empty list and a total of 0.
				if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("NotHeardDevices")){
					reportQueryElement.setNoOfDays(noOfDays);
					List<DevicePolicyDetailsElement> devicePolicyDetailsList = reportService.getLastAgentServerConnectionDetails(cl.getCloud(), reportQueryElement);
					for (DevicePolicyDetailsElement devicePolic : devicePolicyDetailsList) {
						BackupActivityHistoryElement backupActivityHistoryElement = new  BackupActivityHistoryElement();
						backupActivityHistoryElement.setUserName(devicePolic.getUserName());
						backupActivityHistoryElement.setDeviceName(devicePolic.getDeviceName());
						// The last-heard time is sent as the string form of the millisecond value.
						backupActivityHistoryElement.setLastHeardDate(String.valueOf(devicePolic.getFormatedTimeInMills()));
						notHeardList.add(backupActivityHistoryElement);
					}
					// The whole not-heard list is built first and then cut to one page, using the
					// row count configured for this cloud in the registry. totalRecordsCount is
					// the size of the full list, not of the page, so the metadata can count pages.
					List<BackupActivityHistoryElement> results = getPage(notHeardList, pagNum,registry.get(cloudId).getReportDisplayRecords());
					totalRecordsCount = notHeardList.size();
					list=results;
				}else if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("UsersWithoutAgent")){
				List<UserElement> userList = userManagementService.getAllUsersWithoutdevice(cloudId,pagNum,reportQueryElement.getPolicyNames(),showBlockedDevicesBol,productType);
				// Removes every null entry, not just the first. The comparator therefore only sees
				// non-null elements. A user with a null name still reaches the -1 branch.
				userList.removeAll(Collections.singleton(null));
				Collections.sort(userList, new Comparator<UserElement>() {

				    @Override
	                public int compare(UserElement u1, UserElement u2) 
	                {
	                    if ((u1 != null) && (u2 != null)
	                            && (u1.getUserName() != null)
	                            && (u2.getUserName() != null)) {
	                        // Orders first by getStatus of the active flag, then by lower-cased
	                        // user name, so names differing only in case sort together.
	                        return new CompareToBuilder()
	                                .append(getStatus(u1.isActive()),
	                                        getStatus(u2.isActive()))
	                                .append(u1.getUserName().toLowerCase(),
	                                        u2.getUserName().toLowerCase())
	                                .toComparison();
	                    }
	                    return -1;
	                }
				});
				for (UserElement ue : userList) {
					BackupActivityHistoryElement backupActivityHistoryElement = new  BackupActivityHistoryElement();
					backupActivityHistoryElement.setUserName(ue.getUserName());
					// A user without a device has no device name or last-heard date, so "-" fills
					// both columns.
					backupActivityHistoryElement.setDeviceName("-");
					backupActivityHistoryElement.setLastHeardDate("-");
					notHeardList.add(backupActivityHistoryElement);
				}
				// Same in-memory paging as the not-heard branch. The total is the size of the full
				// built list.
				List<BackupActivityHistoryElement> results = getPage(notHeardList, pagNum,registry.get(cloudId).getReportDisplayRecords());
				totalRecordsCount = notHeardList.size();
				list=results;
				}else if(!StringUtils.isEmpty(reason)){
					list = backupService.getAllBackupBatchWthPagination(cl.getCloud(), cloudName, pagNum,reportQueryElement, true);
					totalRecordsCount=500;

				}
				BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
				/*below paramSet has all filters and request parameters that have been selected to generate the report*/
				Map<String, String[]> paramSet = request.getParameterMap();
				logger.debug(pagNum + ".... pagenumber..."+pageNumber);
				logger.debug(list.size() + "....total count for report ..."+totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				/// set response status code to 200 if no error occurs
				response.setStatus(200);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory ... ...");
				return toJSON(
				        200,
    					getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, 
    					                   totalRecordsCount, request.getRequestURI(), paramSet), 
    					elementResponse);
			}
			else
			{
			    return toJSON(1201);
			}
		} 
		catch (Exception e) 
		{
			// Any failure here answers with status 500 and no body.
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(500);
			return null;
		}
	}

}
