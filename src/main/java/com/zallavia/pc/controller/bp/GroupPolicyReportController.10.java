package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreProgressEventsElement;
import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.report.service.ReportService;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * This controller serves report-scheduler deletion and restore-progress polling. Both endpoints
 * validate the cloud license and then authorize the caller from the "token" and "userName"
 * headers.
 */
@Controller
public class GroupPolicyReportController extends BaseController {
	
	@Autowired private LicenseService licenseService;
	@Autowired private ReportService reportService;
	@Autowired
	BackupService backupService;
	@Autowired private AuditHistoryService auditHistoryService;
	@Autowired private EventHubManagementService eventHubManagementService;
	@Autowired ExternalApiService externalApiService;
	@Autowired CloudConfigRegistry registry;
	
	private static Logger logger = LogManager.getLogger(GroupPolicyReportController.class);
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.DELETE)
	public void deleteReportScheduler(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		
		
		logger.debug("calling deleteReportScheduler...");
		try {
			// performing license and token validation
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!checkLicense(cl, response)){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return ;
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// The path value is replaced with the name stored on the licensed cloud. That name is
			// used for authorization, the gateway request and the audit entry.
			cloudName = cloud.getCloudName();
			String encToken = request.getHeader("token");
			String userName = request.getHeader("userName");

			
			// The userName header arrives Base64-encoded. It is decoded only when present.
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();

			// The user name recorded in the audit entry comes from this User object. A false
			// result ends the request without any further status change here.
			if (!performAuthorization(cloudId, cloudName, encToken, user, response, userName)) {
				return;
			}

			String id = request.getHeader("id");
			request.getHeader("schedulerName");
		
			// The scheduler is read before it is deleted so its name, display name, time, product
			// type and recipients are still available for the gateway call and the audit entry
			// below.
			ReportSchedulerElement deleteReportSchedulerElement = reportService.getReportConfigById(cloudId, id);
			reportService.deleteReportSchedulerById(cloudId, id);
			logger.debug("deleteReportSchedulerElement...."+deleteReportSchedulerElement.getSchedulerName());
			
			
			// For multi-tenant clouds the scheduler job is also deleted through the API gateway.
			// The local record is already gone at this point, so if this call throws, the request
			// ends in the catch blocks and no audit entry is written.
			if(registry.get(cloudId).isMultiTenancy()) {
				logger.debug("Initiating the calling of the delete scheduler endpoint");
				
				AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
				CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);
				ApiGateWayProperties apiGateWayProperties = eventHubManagementService.getApiGateWayProperties(cloudId);
				String clientId = apiGateWayProperties.getClientId();
				String clientSecret = apiGateWayProperties.getClientSecret();
				String scope = apiGateWayProperties.getScope();
				String tenantId = apiGateWayProperties.getTenantId();
				String baseUrl = apiGateWayProperties.getGateWayUrl();
				String authToken = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
				
				logger.debug("Actual base url :: "+baseUrl);	
				SchedulerJobDeleteDto schedulerJobDeleteDto = new SchedulerJobDeleteDto();
				schedulerJobDeleteDto.setHostName(CloudConfigConstant.propertyValueDBZallaVia);
				// The gateway expects the cloud id as a string.
				schedulerJobDeleteDto.setCloudId(String.valueOf(cloudId));
				schedulerJobDeleteDto.setSchedulerId(id); 
				schedulerJobDeleteDto.setCloudName(cloudName);
						

				logger.debug("Scheduler Delete request DTO's  hostName:"+schedulerJobDeleteDto.getHostName()
				+" cloudId: "+ schedulerJobDeleteDto.getCloudId() +" schId: "+ schedulerJobDeleteDto.getSchedulerId());
				
				String delRes = externalApiService.callDeleteScheduler(authToken, baseUrl, deleteReportSchedulerElement.getSchedulerName(), schedulerJobDeleteDto);
				logger.debug("Delete scheduler api response : "+delRes);
			}

			
			
			// Known scheduler names are mapped to report titles for the audit text. Unknown or
			// empty names are recorded as they are.
			String report = deleteReportSchedulerElement.getSchedulerName();
			if (!StringUtils.isEmpty(report)) {
                if (report.equals("sendBkpSummeryReportTimer")) {
                    report = "Data Protection Scorecard";
                } else if (report.equals("sendBackupOverviewReportTimer")) {
                    report = "Backup Overview";
                } else if (report.equals("sendBackupHistoryReportTimer")) {
                    report = "Backup History";
                } else if (report.equals(" sendSystemwithoutBkpReportTimer")) {
                    report = "Assets not protected";
                } else if (report.equals("sendRestoreHistoryReportTimer")) {
                    report = "Restore History";
                }
            }
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "deleted schedule for (" + report + ")", user.getUserName(),
                    "Scheduler Name: " + deleteReportSchedulerElement.getDisplayName() + ", Schedule Time: " + deleteReportSchedulerElement.getTime() + ", Product Type: " + deleteReportSchedulerElement.getProductType() + ", Recipient Email IDs: " + String.join(", ", deleteReportSchedulerElement.getEmailIds()),
                    "Portal", System.currentTimeMillis(), PCActionTypes.DELETED_SCHEDULE.getActionTypeValue());
			
            response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			// A BaseException gives 500. Any other exception is only logged.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		} catch (Exception e) {
			logger.error("exception ", e);
		}
	}
	
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/{deviceUUID}", method = RequestMethod.GET)
	public ModelAndView getRestoreProgressEvents(@PathVariable("cloudName") String cloudName,
			@PathVariable("deviceUUID") String deviceUUID, HttpServletRequest request, HttpServletResponse response) {

		ModelAndView modelAndView = new ModelAndView();

		// The content type is set before any early return, so every response carries UTF-8 HTML.
		response.setContentType("text/html; charset=UTF-8");

		logger.debug(
				"calling versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/...  to get restoreEvents of "
						+ deviceUUID);
		try {
			// performing license and token validation
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!checkLicense(cl, response)){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String encToken = request.getHeader("token");
			String userName = request.getHeader("userName");
			String loginUserName = request.getHeader("loginUserName");
			
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			
			if (!performAuthorization(cloudId, cloudName, encToken, user, response, userName)) {
				return null;
			}
			// STARTED together with RESTORE identifies a restore batch that is still running.
			final String BACKUP_STATUS_STARTED = "STARTED";
			final String BACKUP_BATCH_TYPE = "RESTORE";
			String batchId="";
			batchId = request.getHeader("batchId");
			String productType = request.getHeader("productType");
			// A missing or empty productType header is treated as "BACKUP" before any of the
			// product comparisons.
			if (StringUtils.isEmpty(productType) ) {
				productType = "BACKUP";
			}
	
			RestoreProgressEventsElement restoreProgressEventsElement = null;
			// Every path inside this block returns. A product type that matches BACKUP here
			// therefore never reaches the batch-based block below.
			if (StringUtils.isEmpty(productType) || productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct())) {
				RestoreProgressEvents restoreProgressEvents = reportService.getRestoreEventProgressByUUID(cloudId,
						deviceUUID);
				// With no progress record for the device, the response depends on whether a
				// restore event exists. No event gives 204. An event gives 206 with all counters
				// zeroed.
				if (restoreProgressEvents == null) {

					logger.error("... restore not started ... ");

					RestoreEventsElement restoreEventByUUIDAndFolder = reportService
							.getRestoreEventByUUIDAndFolder(cloudId, deviceUUID, "");

					if (restoreEventByUUIDAndFolder == null) {
						logger.debug(".......#$$#$#$..RestoreEventsElement is null.");

						// Neither a progress record nor a restore event exists for this device.
						response.setStatus(HttpServletResponse.SC_NO_CONTENT);
						return modelAndView;
					} else {

						restoreProgressEventsElement = new RestoreProgressEventsElement();
						restoreProgressEventsElement.setDeviceUUID(deviceUUID);

						restoreProgressEventsElement.setRestoredFiles(0);
						restoreProgressEventsElement.setRestoredFilesForFolder(0);
						restoreProgressEventsElement.setRestoredPctForFolder(0);
						restoreProgressEventsElement.setSize(0);
						restoreProgressEventsElement.setSubject("");
						restoreProgressEventsElement.setTotalNoOfFilesForRestore(0);
						restoreProgressEventsElement.setTotalNoOfRestoreFilesForFolder(0);
						restoreProgressEventsElement.setTotalRestorePct(0);
						// The folder path is set first and then replaced below. A non-empty file
						// path is used when present. Otherwise the label is "In place restore" for
						// in-place restores and "All Drives" for the rest.
						restoreProgressEventsElement.setCurrentFolderPath(
								restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
						// The batch id reported here is the id of the restore event.
						restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());
						if ((restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null
								&& !StringUtils.isEmpty(
										restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath()))) {
							restoreProgressEventsElement.setCurrentFolderPath(
									restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
						} else if (restoreEventByUUIDAndFolder.isInPlaceRestore()) {
							restoreProgressEventsElement.setCurrentFolderPath("In place restore");
						} else {
							restoreProgressEventsElement.setCurrentFolderPath("All Drives");
						}
						restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());
						modelAndView.addObject(restoreProgressEventsElement);
						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
						return modelAndView;
					}
				} else {
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					// Every property with a matching name is copied from the stored progress. The
					// percentage fields are then recomputed from the copied counts.
					BeanUtils.copyProperties(restoreProgressEvents, restoreProgressEventsElement);

					RestoreEventsElement restoreEventByUUIDAndFolder = reportService
							.getRestoreEventByUUIDAndFolder(cloudId, deviceUUID, "");

					if ((restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null
							&& !StringUtils
									.isEmpty(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath()))) {
						restoreProgressEventsElement.setCurrentFolderPath(
								restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
					} else if (restoreEventByUUIDAndFolder.isInPlaceRestore()) {
						restoreProgressEventsElement.setCurrentFolderPath("In place restore");
					} else {
						restoreProgressEventsElement.setCurrentFolderPath("All Drives");
					}
					if (restoreProgressEvents.getTotalsize() != 0) {
						restoreProgressEventsElement
								.setTotalsizeInFormat(formatFileSizeIncludeKB(restoreProgressEvents.getTotalsize() / 1024));
					}

					// The helper is called only when both counts are non-zero. A zero total or a
					// zero restored count gives 0 directly. The total is passed first and the done
					// count second.
					if ((restoreProgressEventsElement.getTotalNoOfFilesForRestore() != 0)
							&& (restoreProgressEventsElement.getRestoredFiles() != 0)) {
						restoreProgressEventsElement
								.setTotalRestorePct(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getRestoredFiles()));

					} else {
						restoreProgressEventsElement.setTotalRestorePct(0);
					}

					// When the rapid-restore count is zero, the rapid percentage keeps whatever
					// value copyProperties carried over.
					if (restoreProgressEventsElement.getNoOfRapidRestoredFiles() != 0) {
						restoreProgressEventsElement
								.setTotalRapidRestorePct((int) getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getNoOfRapidRestoredFiles()));
					}

					logger.debug("....pct... " + restoreProgressEventsElement.getTotalNoOfFilesForRestore()
							+ "...." + restoreProgressEventsElement.getRestoredFiles() + "...."
							+ restoreProgressEventsElement.getTotalRestorePct());
					restoreProgressEventsElement.setBatchId(restoreEventByUUIDAndFolder.getId().toString());

					modelAndView.addObject(restoreProgressEventsElement);
					response.setStatus(HttpServletResponse.SC_OK);
					return modelAndView;
				}
			}
			if (StringUtils.isNotEmpty(productType) && (productType.equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct()) 
					|| productType.equalsIgnoreCase(Device.TYPE.ONEDRIVE.getProduct()) 
					|| productType.equalsIgnoreCase(Device.TYPE.SHAREPOINT.getProduct())
					|| productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct()))) {
				// In this block, progress is looked up by batch id and the login user name rather
				// than by device.
				RestoreProgressEvents restoreProgressEvents = reportService.getRestoreEventProgressBatchId(cloudId,
						batchId, loginUserName);
				
				if(StringUtils.isEmpty(batchId) ||"undefined".equalsIgnoreCase(batchId)) {
					response.setStatus(HttpServletResponse.SC_NO_CONTENT);
					return modelAndView;
				}
				
				
				BackupBatch backupBatch = backupService.getBackupBatch(cloudId, cloudName, batchId);
			
				restoreProgressEventsElement = null;
				// A batch of type RESTORE that is still STARTED but has no progress record yet
				// gives 206 with an empty model.
				if (restoreProgressEvents == null && backupBatch != null
						&& (productType.equalsIgnoreCase(Device.TYPE.GMAIL.getProduct()) || productType.equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())
								|| productType.equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct()) 
								|| productType.equalsIgnoreCase(Device.TYPE.ONEDRIVE.getProduct()) 
								|| productType.equalsIgnoreCase(Device.TYPE.SHAREPOINT.getProduct())
								|| productType.equalsIgnoreCase(Device.TYPE.BACKUP.getProduct()))
						&& backupBatch.getStatus().equalsIgnoreCase(BACKUP_STATUS_STARTED)
						&& BACKUP_BATCH_TYPE.equals(backupBatch.getJobType())) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);//response code 206 means processing
					return modelAndView;
				}

				// With no progress record, a zeroed element is added to the model. A missing or
				// "undefined" batch id gives 204. A RESTORE batch or a missing batch gives 202.
				// Any other batch returns the zeroed element without setting a status here.
				if (restoreProgressEvents == null) {
					logger.error("... restore not started ... ");
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					restoreProgressEventsElement.setDeviceUUID(deviceUUID);
					restoreProgressEventsElement.setFolderName("");
					restoreProgressEventsElement.setUserName("");
					restoreProgressEventsElement.setCurrentFolderPath("");
					restoreProgressEventsElement.setRestoredFiles(0);
					restoreProgressEventsElement.setRestoredFilesForFolder(0);
					restoreProgressEventsElement.setRestoredPctForFolder(0);
					restoreProgressEventsElement.setSize(0);
					restoreProgressEventsElement.setSubject("");
					restoreProgressEventsElement.setTotalNoOfFilesForRestore(0);
					restoreProgressEventsElement.setTotalNoOfRestoreFilesForFolder(0);
					restoreProgressEventsElement.setTotalRestorePct(0);
					modelAndView.addObject(restoreProgressEventsElement);
					logger.debug("... backupbatch id ...." + batchId);

						if (StringUtils.isEmpty(batchId) ||"undefined".equalsIgnoreCase(batchId)) {
						response.setStatus(HttpServletResponse.SC_NO_CONTENT);
						return modelAndView;
					} else {
						if (backupBatch != null && BACKUP_BATCH_TYPE.equals(backupBatch.getJobType())) {
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
							return modelAndView;
						}
						if (backupBatch == null) {
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
						}
						return modelAndView;
					}
				} else {
					restoreProgressEventsElement = new RestoreProgressEventsElement();
					BeanUtils.copyProperties(restoreProgressEvents, restoreProgressEventsElement);

					// The batch id is copied explicitly from the stored progress into the response
					// element.
					restoreProgressEventsElement.setBatchId(restoreProgressEvents.getBatchId());

					if ((restoreProgressEventsElement.getTotalNoOfFilesForRestore() != 0)
							&& (restoreProgressEventsElement.getRestoredFiles() != 0)) {
						restoreProgressEventsElement
								.setTotalRestorePct(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getRestoredFiles()));
					} else {
						restoreProgressEventsElement.setTotalRestorePct(0);
					}

					// The folder percentage is computed only when both folder counts are non-zero.
					// Otherwise it is reset to 0.
					if ((restoreProgressEventsElement.getRestoredFilesForFolder() != 0)
							&& (restoreProgressEventsElement.getTotalNoOfRestoreFilesForFolder() != 0)) {
						restoreProgressEventsElement
								.setRestoredPctForFolder(getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfRestoreFilesForFolder(),
										restoreProgressEventsElement.getRestoredFilesForFolder()));
					} else {
						restoreProgressEventsElement.setRestoredPctForFolder(0);
					}

					if (restoreProgressEventsElement.getNoOfRapidRestoredFiles() != 0) {
						restoreProgressEventsElement
								.setTotalRapidRestorePct((int) getPercentageCompleted(
										restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
										restoreProgressEventsElement.getNoOfRapidRestoredFiles()));
					}

					logger.debug("....pct... " + restoreProgressEventsElement.getTotalNoOfFilesForRestore()
							+ "...." + restoreProgressEventsElement.getRestoredFiles() + "...."
							+ restoreProgressEventsElement.getTotalRestorePct());
					modelAndView.addObject(restoreProgressEventsElement);
					response.setStatus(HttpServletResponse.SC_OK);
					return modelAndView;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error getting the percentage:", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
		// This line is reached only when productType matches none of the listed product types. An
		// empty model is returned with no status set here.
		return modelAndView;
	}
}
