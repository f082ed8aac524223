package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

// Endpoints that generate policy reports for a cloud, filter the policies by product type for
// read-only admins, page the results and build the response, and list users with a full backup.
@Controller
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;
	@Autowired
	private ReportService reportService;
	@Autowired
	private BackupPolicyService backupPolicyService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	@Autowired
	ReportGenerationFactory reportGenerationFactory;
	
	@Autowired
	CloudConfigRegistry registry;



	@PostMapping("/versions/{versionnumber}/clouds/{cloudName}/report")
	public @ResponseBody Object generateReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,
			@RequestParam(value = "pageNumber", required = false) Integer pageNumber) {
		logger.debug("process=Request for report generation API, status=started");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		long startTime = System.currentTimeMillis();
		try {
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				logger.debug("There is a problem with cloud license");
				return toJSON(1202);
			}
			int cloudId = cl.getCloud().getCloudId();
			User user = new User();

			// Use page number to set skip value; a missing page number means the first page
			int skipValue = 0;
			if (pageNumber != null) {
				// The page number is 1-based and the skip value is one less, so page 3 gives a
				// skip value of 2. A page number of 0 or below is not rejected and gives a
				// negative skip value.
				skipValue = pageNumber - 1;
			} else {
				// Defaulting to 1 keeps the page number in the returned metadata in step with the
				// skip value of 0.
				pageNumber = 1;
			}
			// The skip value must be set before the generator runs. The backup-history and
			// not-protected branches read it back from the query rather than from the local
			// variable.
			reportQueryElement.setSkipValue(skipValue);
			
			//get cloud property
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());

			//Validate the token, falling back to the Azure token
			String azrToken = request.getHeader("azuretToken");
			// A false result ends the request with a null body. The user passed in is the one
			// whose name and read-only-admin flag are read below.
			if(!validAuthToken(cloudName,cloudId,token,response,userName,azrToken,user)) {
				return null;
			}

			// With token validation off for the cloud, nothing fills this user. An empty name is
			// then recorded in the audit history as "AUTO".
			if (user == null || StringUtils.isEmpty(user.getUserName()))
				user.setUserName("AUTO");
			
			// This runs before the product-type filter below, which works on whatever policy names
			// the query holds after this call.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			
			// Only read-only admins get this narrowing, and only when policy names are present.
			// Each product type keeps just its own policies, and the result may be an empty list.
			// An unrecognised product type leaves the names unchanged.
			if((user.isReadOnlyAdmin()) && (reportQueryElement.getPolicyNames() != null) && (reportQueryElement.getPolicyNames().size() > 0)) {
				if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(reportQueryElement.getProductType())) {
					 // Policy details are loaded so the type can be read. Server reports keep
					 // SERVER policies, and backup reports further down keep policies with an
					 // empty type. Names that return no policy are dropped.
					 List<BackupPolicy> backupPolicies = backupPolicyService.getAllPolicyDetailFromPolicyName(cloudId, reportQueryElement.getPolicyNames());
					 List<String> filteredPolicies =  backupPolicies.stream().filter(backupPolicy -> BackupPolicy.TYPE.SERVER.toString().equals(backupPolicy.getPolicyType())).map(Policy::getPolicyName).collect(Collectors.toList());
					 
					 if (filteredPolicies == null) {
							logger.error("the policy names are empty for delegated admin");
							throw new Exception();
						}
						reportQueryElement.setPolicyNames(filteredPolicies);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equals(reportQueryElement.getProductType())) {
					 List<BackupPolicy> backupPolicies = backupPolicyService.getAllPolicyDetailFromPolicyName(cloudId, reportQueryElement.getPolicyNames());
					 List<String> filteredPolicies =  backupPolicies.stream().filter(backupPolicy -> StringUtils.isEmpty(backupPolicy.getPolicyType())).map(Policy::getPolicyName).collect(Collectors.toList());
					 if (filteredPolicies == null) {
							logger.error("the policy names are empty for delegated admin");
							throw new Exception();
						}
						reportQueryElement.setPolicyNames(filteredPolicies);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
					// SharePoint, Exchange and OneDrive policies are told apart only by a
					// case-sensitive name prefix. Names without the prefix are removed.
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("SP_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType())) {
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("EX_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				} else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType())) {
					List<String> filteredPolicyNames = reportQueryElement.getPolicyNames().stream()
						    .filter(policyName -> policyName.startsWith("ODB_"))
						    .collect(Collectors.toList());
					 reportQueryElement.setPolicyNames(filteredPolicyNames);
					
				}
			}
			logger.debug("The request is received for the generation of the report={}", reportQueryElement.toString());
			String actionDescription =null;
			
			//setting action type according to the type of report generation.
			if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()))
			{
				actionDescription = "viewed report";
			} else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()) && reportQueryElement.isIncludeDetails()) {
				actionDescription = "generated Excel report(Include Details)";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_PDF.toString()) && reportQueryElement.isIncludeDetails()) {
				actionDescription = "generated PDF report(Include Details)";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString())) {
				actionDescription = "generated Excel report";
			}else if(reportQueryElement.getOperationType().toString().equals(ReportQueryElement.ReportOperation.GENERATE_PDF.toString())) {
				actionDescription = "generated PDF report";
			}else {
				actionDescription = "generated report";
			}
			
			//setting prouct type nome for report type.
			String  ProductTypeName = reportQueryElement.getProductType();
			if( !StringUtils.isEmpty(ProductTypeName) ) {
				if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType())) {
					ProductTypeName ="SharePoint Online";
				}else if (ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType())) {
					ProductTypeName = "Microsoft Exchange";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType())) {
					ProductTypeName="Microsoft OneDrive";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType())) {
					ProductTypeName = "Backup Product";
				}else if(ProductTypeName.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType())) {
					ProductTypeName = "Server Product";
				}
			}

			//saving statistics to database
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, actionDescription, user.getUserName(), 
					reportQueryElement.getReport()+" ("+ProductTypeName+")", "Portal", //statistic name is report name.
					new java.util.Date().getTime(), PCActionTypes.GENERATED_REPORT.getActionTypeValue());
			
			ReportGenerator<?> reportGenerator = reportGenerationFactory
					.getReportGenerator(reportQueryElement.getReport());
			Object generatedReport = reportGenerator.generateReport(cl.getCloud(), reportQueryElement, response);

			// Each branch needs both the report name and the expected result type to match. Any
			// other combination falls to the final else and returns a null body.
			if (Report.DATA_PROTECTION_SCORECARD.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof CloudOverviewElement) {
				logger.debug("It is an instance of cloudOverviewElement");
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, null, (CloudOverviewElement) generatedReport);
			} else if (Report.BACKUP_OVERVIEW.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupoverviewResponse) {
				logger.debug("It is an instance of BackupOverview Element");
				BackupoverviewResponse backupoverviewResponse = (BackupoverviewResponse) generatedReport;
				List<BackupOverviewElement> backupOverviewElementList = backupoverviewResponse.getBackupOverview();
				// The total is counted before paging, so the metadata reports the full number of
				// records, not just the size of this page.
				long totalRecordsCount = backupOverviewElementList.size();
				Map<String, String[]> paramSet = request.getParameterMap();
				List<BackupOverviewElement> resultList = getPage(backupOverviewElementList, skipValue,registry.get(cloudId).getReportDisplayRecords());
				backupoverviewResponse.setBackupOverview(resultList);
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(".....overview results ...." + pageNumber + "/" + totalRecordsCount);

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
						request.getRequestURI(), paramSet), backupoverviewResponse);

			} else if (Report.BACKUP_HISTORY.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupHistoryResponse) {
				logger.debug("It is an instance of Backup History Element");
				BackupHistoryResponse historyResponse = (BackupHistoryResponse) generatedReport;
				List<BackupHistoryElement> backupHistoryElements = historyResponse.getBackupHistoryElement();
				long totalRecordsCount = backupHistoryElements.size();

				List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(),registry.get(cloudId).getReportDisplayRecords());
				historyResponse.setBackupHistoryElement(resultList);
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(totalRecordsCount + ".....pagination logs... " + pageNumber);

				logger.debug(totalRecordsCount
						+ "end of calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK,
						getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
								paramSet),
						historyResponse);

			} else if (Report.ASSETS_NOT_PROTECTED.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof BackupHistoryResponse) {
				logger.debug(
						"It is an instance of systems not protected Element / user without any systems protected Element");
				BackupHistoryResponse backupHistoryResponse = (BackupHistoryResponse) generatedReport;
				List<BackupHistoryElement> backupHistoryElements = backupHistoryResponse.getBackupHistoryElement();
				
				List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(),registry.get(cloudId).getReportDisplayRecords());
				// A new response object carries only the page of elements; no other field of the
				// generated response is copied into it.
				BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
				histoyResponse.setBackupHistoryElement(resultList);
				long totalRecordsCount = 500;
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(totalRecordsCount + ".....before sending results...." +backupHistoryElements.size() );

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(registry.get(cloudId).getReportDisplayRecords(),
						pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), histoyResponse);
			} else if (Report.RESTORE_HISTORY.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof RestoreHistoyResponse) {
				logger.debug("It is an instance of Restore History Element");
				RestoreHistoyResponse restoreHistoryResponse = (RestoreHistoyResponse) generatedReport;
				List<RestoreHistoryElement> restoreHistoryElements = restoreHistoryResponse.getRestoreHistoryElement();
				long totalRecordsCount = restoreHistoryElements.size();
				List<RestoreHistoryElement> resultList = getPage(restoreHistoryElements, skipValue,registry.get(cloudId).getReportDisplayRecords());
				// The generated response is changed in place, so only the current page is
				// serialised.
				restoreHistoryResponse.setRestoreHistoryElement(resultList);
				Map<String, String[]> paramSet = request.getParameterMap();
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK,
						getMetadataElement(registry.get(cloudId).getReportDisplayRecords(), pageNumber, totalRecordsCount,
								request.getRequestURI(), paramSet),
						restoreHistoryResponse);

			} else if (Report.ASSIGNED_DEVICES.toString().equals(reportQueryElement.getReport())
					&& generatedReport instanceof AssignedDevicesReponse) {
				logger.debug("It is an instance of AssignedDevices Element");
				AssignedDevicesReponse assignedDevicesReponse = (AssignedDevicesReponse) generatedReport;
				List<AssignedDevices> assignedDevicesElementList = assignedDevicesReponse.getAssignedDevices();
				long totalRecordsCount = assignedDevicesElementList.size();
				Map<String, String[]> paramSet = request.getParameterMap();
				List<AssignedDevices> resultList = getPage(assignedDevicesElementList, skipValue,registry.get(cloudId).getReportDisplayRecords());
				assignedDevicesReponse.setAssignedDevices(resultList);
				response.setStatus(HttpServletResponse.SC_OK);
				logger.debug(".....AssignedDevices results ...." + pageNumber + "/" + totalRecordsCount);

				logger.debug("process=Request for report generation API, status=completed, time taken={}ms",
						System.currentTimeMillis() - startTime);
				return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
						request.getRequestURI(), paramSet), assignedDevicesReponse);

			}else {
				return null;
			}

		} catch (Exception e) {
			logger.error("There is an error occurred during report generation e={}", e);
			// Status is chosen by exact match on the exception message, either "403" or "Not a
			// valid operation Type". Every other failure becomes a 500, and the body is always
			// null.
			if ("403".equals(e.getMessage())) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			} else if ("Not a valid operation Type".equals(e.getMessage())) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return null;
		}
	}
	
	/**
	 * Returns true without any check when token validation is off for the cloud. Otherwise the
	 * portal token is tried first and the Azure token only as a fallback, and the result is true
	 * if either passes. The user name header is Base64-decoded before it is used.
	 */
	public boolean validAuthToken(String cloudName,int cloudId,String token,HttpServletResponse response,String userName,String azureToken,User user) {
		boolean tokenAuthSuccess = true;
		if(StringUtils.isNotEmpty(userName)) {
			userName= decodeBase64UTFString(userName);
		}

		if(registry.get(cloudId).isValidateAuthToken()) {
			if(!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				tokenAuthSuccess=false;
			}
			if(!tokenAuthSuccess) {
				if(!(validToken(azureToken,cloudId,response))) {
					tokenAuthSuccess=false;
				}else {
					tokenAuthSuccess=true;
				}
			}
		}

		return tokenAuthSuccess;
	}
	
	
	
	/**
	 * Returns the whole set of users with a completed full backup for the given policies and
	 * product type. The set is not cut to a page; the page number only feeds the metadata.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/users/userWithFullBkp", method = RequestMethod.POST)
	public @ResponseBody Object getAllUsersWithFullBkp(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response, @RequestParam("pageNumber") int pageNumber) {
		    logger.debug("calling getAllUsersFullBkp... ");
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// The cloud name is replaced with the name stored for the licensed cloud, and that
			// stored name is the one used for authorization.
			cloudName = cloud.getCloudName();
			
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// In this endpoint the product type comes from a request header, not from the query
			// body.
			String productType = request.getHeader("productType");
			logger.debug(productType+"...... prod ...showBlockedDevices...");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response, userName)) {
				// A failed authorization returns code 1201 in the body.
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);

			Set<String> userList = reportService.getFullBkpCompletedByProductType(cloudId,
					reportQueryElement.getPolicyNames(),productType);
			// Null user names are removed before counting, so the total matches the entries
			// returned.
			userList.removeAll(Collections.singleton(null));
			Map<String, String[]> paramSet = request.getParameterMap();
			long totalRecordsCount = userList.size();
			response.setStatus(HttpServletResponse.SC_OK);
			return toJSON(HttpServletResponse.SC_OK,getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
					paramSet), userList);
		} catch (Exception e) {
			// Any failure sets a 500 status on the response, while the body carries the 400 code.
			logger.debug("EXception..." + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return toJSON(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

}
