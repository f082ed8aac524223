package com.zallavia.pc.controller.bp;
import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryResponse;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.report.service.ReportService;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class GroupPolicyReportController extends BaseController{
	
	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;


	@Autowired
	private ReportService reportService;
	
	@Autowired
	BackupService backupService;
	

	@Autowired
	private UserManagementService userManagementService; 
	

	@Autowired
	private EventHubManagementService eventHubManagementService;

	
	@Autowired
	ExternalApiService externalApiService;

	@Resource
	private ReportSchedulerDao reportSchedulerDao;

	@Autowired
	CloudConfigRegistry registry;

	private Date date = new Date();

	
					/**
					 * Writes an Excel report of the selected kind to the response. Any exception
					 * becomes status 500.
					 */
					@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel", method = RequestMethod.POST)
					@ResponseBody
					public void getDeviceIncompleteBackupActivityHistoryExcel(
							@PathVariable("cloudName") String pathCloudName,
							@RequestBody ReportQueryElement reportQueryElement,
							HttpServletRequest request, HttpServletResponse response) {
						logger.debug("calling "
								+ "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel ...");
						try {
							CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
							if (!checkLicense(cl, response)) {
								// 1202 is a non-standard status this controller returns when the
								// license check fails. 1201 below marks a failed authorization.
								response.setStatus(1202);
								return;
							} else {
								String cloudName = cl.getCloud().getCloudName();
								int cloudId = cl.getCloud().getCloudId();
								String token = request.getHeader("token");
								String userName = request.getHeader("userName");
								if (StringUtils.isNotEmpty(userName)) {
									// The userName header arrives Base64-encoded and is decoded
									// only when present.
									userName = decodeBase64UTFString(userName);
								}
								// The same User instance is handed to performAuthorization and
								// later read for the read-only admin policy step.
								User user = new User();
								if (!performAuthorization(cloudId, cloudName, token, user, response,
										userName)) {
									response.setStatus(1201);
									return;
								}
								
								boolean showBlockedDevicesBol = false;
								String showBlockedDevices = request.getHeader("showBlockedDevices");
								String productType = request.getHeader("productType");
								// Only a case-insensitive "true" enables blocked devices. An
								// absent header or any other value leaves it false.
								if(!StringUtils.isEmpty(showBlockedDevices) && showBlockedDevices.equalsIgnoreCase("true")) {
									showBlockedDevicesBol = true;
								}
								
								licenseService.getCloudPropertyElement(cloudId);
								checkIsReadOnlyAdminAndSetPolicies(reportQueryElement,cloudName,cloudId,user);
								String reason = reportQueryElement.getReason();
								List<BackupActivityHistoryElement> list = new ArrayList<>();
								List<DevicePolicyDetailsElement> notHeardList = new ArrayList<>();
								// Seven days is the default window when no start date is given.
								// The day count is only passed on for the NotHeardDevices reason.
								int noOfDays=7;
								 if(StringUtils.isNotEmpty(reportQueryElement.getStartDate()))
								 {
									 SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
									 Date date = new Date();
									 logger.debug(formatter.format(date));
								 noOfDays = getNumberOfDaysAsMilliSec(reportQueryElement.getStartDate(), reportQueryElement.getEndDate());
								 }
								 // The reason value selects the report: NotHeardDevices,
								 // UsersWithoutAgent, or any other non-empty value for incomplete
								 // backup history. An empty reason produces no report and sets no
								 // status here.
								 if (!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("NotHeardDevices")) {
									 reportQueryElement.setNoOfDays(noOfDays);
									if (reportService
											.generateReportForAgentLastServerConectionInComplete(cl.getCloud(),reportQueryElement)) {
										response.setStatus(200);
									} else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								} else if(!StringUtils.isEmpty(reason) && reason.equalsIgnoreCase("UsersWithoutAgent")) {
									List<UserElement> userList = userManagementService.getAllUsersWithoutdevice(cloudId, 1, reportQueryElement.getPolicyNames(), showBlockedDevicesBol, productType);
									// Null entries are removed before sorting. The comparator then
									// orders users by active status, then by user name ignoring
									// case.
									userList.removeAll(Collections.singleton(null));
									Collections.sort(userList, new Comparator<UserElement>() {
									      @Override
									      public int compare(UserElement u1, UserElement u2) {
									    	  if(u1!=null && u2!=null && u1.getUserName()!=null && u2.getUserName()!=null)
									            return new CompareToBuilder()
									            		.append(getStatus(u1.isActive()), getStatus(u2.isActive()))
									                    .append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
									                    .toComparison();
									    	  return -1;
									      }
									  });
									for(UserElement ue : userList) {
										DevicePolicyDetailsElement backupActivityHistoryElement = new DevicePolicyDetailsElement();
										backupActivityHistoryElement.setUserName(ue.getUserName());
										// These users have no device, so "-" fills the device
										// column of the report.
										backupActivityHistoryElement.setDeviceName("-");
										notHeardList.add(backupActivityHistoryElement);
									}
									
									if (reportService
											.generateReportForUserWitoutAgentInComplete(cl.getCloud(),notHeardList,reportQueryElement)) {
										response.setStatus(200);
									} else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								} else if (!StringUtils.isEmpty(reason)) {
									list = backupService .getAllBackupBatchWthPagination(cl.getCloud(),cloudName,1,reportQueryElement,false);
									if(reportService.createExcelIncompleteBkpHistory(cl.getCloud(), list, reportQueryElement,response)) {
										response.setStatus(200);
									}else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									}
								}
								
								logger.debug(
										"....end of report calling " + "versions/{versionNumber}/clouds/{cloudName}/report/incompleteBackupActivityHistory/excel ... ..." );
								return;
							}
						} catch (Exception e) {
							logger.trace("Exception " + e);
							logger.error("Exception " + e.getMessage());
							response.setStatus(500);
							return;
						}
					}


				/**
				 * Returns the backup attempts of one batch, wrapped in a
				 * BackupActivityHistoryResponse.
				 */
				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps", method = RequestMethod.POST)
				@ResponseBody
				public Object getBackupAttemps(
						@PathVariable("cloudName") String pathCloudName,
						HttpServletRequest request, HttpServletResponse response) {
					logger.debug("calling "
							+ "versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps ...");
					try {
						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (!checkLicense(cl, response)) {
							// License and authorization failures come back as JSON codes 1202 and
							// 1201. The HTTP status is not set to these codes here.
							return toJSON(1202);
						} else {
							String cloudName = cl.getCloud().getCloudName();
							int cloudId = cl.getCloud().getCloudId();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							// The batchId is taken from a header and passed on as is; it may be
							// null.
							String batchId=request.getHeader("batchId");
							User user = new User();
							if (!performAuthorization(cloudId, cloudName, token, user,
									response, userName)) {
								return toJSON(1201);
							}
							List<BackupAttemptElement> list=backupService
									.getBackupAttemps(cloudId,batchId);
							
							BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
							elementResponse.setBackupAttemptElements(list);
							
							response.setStatus(200);
							return toJSON(200, elementResponse);

						}
					} catch (Exception e) {
						logger.trace("Exception " + e);
						logger.error("Exception " + e.getMessage());
						response.setStatus(500);
						return null;
					}
					
				}
				
				/**
				 * Returns report scheduler configs by scheduler name. An optional id header can
				 * narrow the result.
				 */
				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.GET)
				public ModelAndView getReportScheduler(
						@PathVariable("cloudName") String pathCloudName,
						@PathVariable("schedulerName") String schedulerName, HttpServletRequest request,
						HttpServletResponse response) {

					logger.debug("calling load getReportScheduler ..." + schedulerName);
					ModelAndView modelAndView = new ModelAndView();
					modelAndView.setViewName("jsonview");
					try {
						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (checkLicense(cl, response)) {
							String cloudName=cl.getCloud().getCloudName();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							String id = request.getHeader("id");
							User user = new User();
							if (performAuthorization(cl.getCloud().getCloudId(), cloudName, token, user, response,
									userName)) {
								List<ReportSchedulerElement> reportConfigBySchedulerName = reportService
										.getReportConfigBySchedulerName(cl.getCloud().getCloudId(), schedulerName,id);
								// An empty or null result is returned as an empty list rather than
								// null.
								if (CollectionUtils.isEmpty(reportConfigBySchedulerName)) {
									reportConfigBySchedulerName = new ArrayList<>();
								}else if(user!=null && user.isReadOnlyAdmin()) {
									reportConfigBySchedulerName = reportConfigBySchedulerName.stream().filter(sch -> 
									(!StringUtils.isEmpty(sch.getCreatedBy()) && sch.getCreatedBy().equalsIgnoreCase(user.getUserName()))
									).collect(Collectors.toList());
								}		
								
								modelAndView.addObject(reportConfigBySchedulerName);
								response.setStatus(200);
								return modelAndView;
							}
							// When authorization fails, null is returned and no view is produced.
							return null;
						} else {
							response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						}
					} catch (BaseException e) {
						response.setStatus(500);
						logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
						logger.error("Error failed to load getUserInfoRestoreHistory ..." + e.getMessage());
						logger.debug("end of loading getUserInfoRestoreHistory ...");
					}
					return modelAndView;

				}

				/**
				 * Validates and saves a report scheduler. For multi-tenant clouds it then
				 * registers the cron schedule with the external scheduler.
				 */
				@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/", method = RequestMethod.POST)
				public void saveReportScheduler(@PathVariable("cloudName") String pathCloudName,
						HttpServletRequest request, @RequestBody ReportSchedulerElement reportSchedulerElement,
						HttpServletResponse response) {

					logger.debug("calling saveReportScheduler...");
					ModelAndView modelAndView = new ModelAndView();
					modelAndView.setViewName("jsonview");
					try {

						CloudLicenseTo cl = licenseService.validateLicense(pathCloudName);
						if (checkLicense(cl, response)) {
							Cloud cloud = cl.getCloud();
							int cloudId = cloud.getCloudId();
							String cloudName=cloud.getCloudName();
							String token = request.getHeader("token");
							String userName = request.getHeader("userName");
							if (StringUtils.isNotEmpty(userName)) {
								userName = decodeBase64UTFString(userName);
							}
							User user = new User();
							if (performAuthorization(cloudId, cloudName, token, user, response, userName)) {
								logger.debug("...reportSchedulerElement.." + reportSchedulerElement.getDisplayName());
								logger.debug("reportSchedulerElement.getTime()" + reportSchedulerElement.getTime());
								logger.debug("Email ids" + String.valueOf(reportSchedulerElement.getEmailIds()));
								// The display name is checked on its own so its value can be
								// logged. Scheduler name, creator and days are rejected together
								// below. Both checks run before anything is saved.
								if(checkSpecialCharacters(reportSchedulerElement.getDisplayName())){
									logger.error("...bad value for scheduler Display name..." + reportSchedulerElement.getDisplayName());
									response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
									return;
								}
								if(checkSpecialCharacters(reportSchedulerElement.getSchedulerName()) 
										|| checkSpecialCharacters(reportSchedulerElement.getCreatedBy())
										|| checkSpecialCharacters(reportSchedulerElement.getDays())){
									logger.error("...bad value for scheduler Schedule name, createdby: {},days:{}" + reportSchedulerElement.getSchedulerName(), reportSchedulerElement.getCreatedBy(), reportSchedulerElement.getDays());
									response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
									return;
								}
								boolean saveReportConfigByScheduler = reportService.saveReportConfigByScheduler(cloudId,
										reportSchedulerElement,user);
								logger.debug("...saveReportConfigByScheduler.." + saveReportConfigByScheduler);

								if (saveReportConfigByScheduler) {
									// Status 200 is set before the gateway call. Any
									// non-BaseException thrown by that call only reaches the last
									// catch, which logs it and leaves 200 in place.
									response.setStatus(200);
									
									// Only multi-tenant clouds push the schedule to the external
									// scheduler through the API gateway; other clouds stop after
									// the local save.
									if(registry.get(cloudId).isMultiTenancy()) {
										
										logger.debug("Initiating the calling of update scheduler endpoint, with cloud ID "+cloudId+" and hostName as : "+CloudConfigConstant.propertyValueDBZallaVia
												+" cron Expression : "+reportSchedulerElement.getCronExprestion());
										AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
										CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);
										//Get ApiGateWayProperties using cloud Id
										ApiGateWayProperties apiGateWayProperties = eventHubManagementService.getApiGateWayProperties(cloudId);
										String clientId = apiGateWayProperties.getClientId();
										String clientSecret = apiGateWayProperties.getClientSecret();
										String scope = apiGateWayProperties.getScope();
										String tenantId = apiGateWayProperties.getTenantId();
										
										String baseUrl = apiGateWayProperties.getGateWayUrl();

										
										String athToken = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
										String timeZone = reportSchedulerElement.getTimeZone();
										logger.debug("timeZone" + timeZone);
										
										logger.debug("Actual base url :: "+baseUrl);
										
										// The job is sent the expression rebuilt from time, date,
										// days and months, not the cron expression carried in the
										// request.
										String cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(), reportSchedulerElement.getDays(), reportSchedulerElement.getMonths(), reportSchedulerElement.getDayOfMonth());
										SchedulerJobRequestDto schedulerJobRequestDto = new SchedulerJobRequestDto();
										
										schedulerJobRequestDto.setHostName(CloudConfigConstant.propertyValueDBZallaVia);
										schedulerJobRequestDto.setCloudId(String.valueOf(cloud.getCloudId()));
										schedulerJobRequestDto.setSchedulerName(reportSchedulerElement.getSchedulerName());
										schedulerJobRequestDto.setCronExpression(cronExpresion);
										schedulerJobRequestDto.setCloudName(cloudName);
										schedulerJobRequestDto.setTimeZone(timeZone);
										
										
										
										// pull the report scheduler by display name to fetch its ID
										if((reportSchedulerElement.getId() == null) || reportSchedulerElement.getId().trim().isEmpty()){
											ReportScheduler reportSchedulerByDisplyName = reportSchedulerDao.getReportSchedulerByDisplyName(cloudId, 
													reportSchedulerElement.getSchedulerName(), reportSchedulerElement.getDisplayName());
											logger.debug("Report scheduler by display name: "+reportSchedulerByDisplyName.getDisplayName()
											+"found with id as : "+String.valueOf(reportSchedulerByDisplyName.getId()));
											schedulerJobRequestDto.setSchedulerId(reportSchedulerByDisplyName.getId().toString());
										}
										else
											schedulerJobRequestDto.setSchedulerId(reportSchedulerElement.getId());
										
										logger.debug("Scheduler Job request dto hostName : "+schedulerJobRequestDto.getHostName()
										+" cloudId: "+schedulerJobRequestDto.getCloudId()+" schedulerName: "+
										schedulerJobRequestDto.getSchedulerName()+" cronExp: "+schedulerJobRequestDto.getCronExpression()
												+" schId: "+schedulerJobRequestDto.getSchedulerId());
										
										String extResponse = externalApiService.callUpdateScheduler(athToken, baseUrl,
												schedulerJobRequestDto.getSchedulerName(),true, schedulerJobRequestDto);
										
										logger.debug("External api response : "+extResponse);
										
									}// End of multi tenant scheduler update
									
								} else {
									response.setStatus(HttpServletResponse.SC_FORBIDDEN);
								}

							} else {
								return;
							}

						} else {
							response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

						}
					} catch (BaseException e) {
						response.setStatus(500);
						logger.trace("Error failed to load BackupPolicy ..." + e);
						logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
					}catch (Exception e) {
						logger.error("exception ", e);
					}

				}
				
				/**
				 * Builds a Quartz-style cron string whose first field is seconds, always 0. Time
				 * must be "HH:mm"; a value without a colon throws on split[1]. A non-empty months
				 * list takes precedence over date, and date takes precedence over days.
				 */
				private String getCronExpression(String time, String date, String days, List<String> munths, String dayOfMonth) {
					
					
					StringBuilder cronExpresion = new StringBuilder();
					String[] split = time.split(":");
					cronExpresion.append("0 ");
					// Cron puts minutes before hours, so "14:30" yields "0 30 14 ".
					cronExpresion.append(split[1]+" ");
					cronExpresion.append(split[0]+" ");

					// Monthly form: months ["1","6"] with dayOfMonth "15" give "0 30 14 15 1,6 ?".
					// Day-of-week must be "?" when day-of-month is set.
					if (!CollectionUtils.isEmpty(munths)) {
						cronExpresion.append(dayOfMonth + " ");
						cronExpresion.append(String.join(",", munths));
						cronExpresion.append(" ?");
						
					} else if (StringUtils.isEmpty(date)) {
						cronExpresion.append("? ");
						cronExpresion.append("* ");
						cronExpresion.append(days);
					} else {
						// Date is read as month/day: "03/15" gives "0 30 14 15 03 ?". Anything
						// after a second slash is ignored, so no year field is written.
						String[] split1 = date.split("/");
						cronExpresion.append(split1[1] + " ");
						cronExpresion.append(split1[0] + " ");
						cronExpresion.append("?");
					}
					 
					 
					logger.debug("....cronExpresion......."+cronExpresion);
					return cronExpresion.toString();
					
				}

}
