/*
 * Exposes HTTP endpoints that record and update device backup jobs for a cloud named in the URL
 * path and, in a deprecated endpoint, list ongoing jobs. Every handler follows the same order:
 * validate the cloud's license, take the cloud id from the license result, authorize the caller
 * from request headers, and only then call DeviceBackupJobService. Results travel mainly through
 * the response status and headers; only the listing endpoint returns a model, rendered by
 * "jsonview". Exceptions from the service calls are caught and turned into status 500.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.DeviceBackupJobService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.bp.DeviceBackupJobElement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DeviceBackupJobController extends BaseController {
	private static Logger logger = LogManager.getLogger(DeviceBackupJobController.class);
	@Autowired private LicenseService licenseService;
	@Autowired CloudConfigRegistry registry;
	@Autowired private DeviceBackupJobService deviceBackupJobService;
	/**
	 * Written only to the debug log when the license check fails; it is never sent to the client.
	 */
	private static final String INVALID_CLOUD_NAME = "Invalid cloud name ....";
	/**
	 * Used both as the prefix for logged errors and as the fixed errorMessage header value, so
	 * clients receive no exception details.
	 */
	private static final String EXCEPTION = "Exception  ";
	@RequestMapping(value = "/cloud/{cloudName}/registerBackupJob/", method = RequestMethod.POST)
	public void registerBackupJob(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,HttpServletResponse response, @RequestBody DeviceBackupJobElement deviceBackupJobElement) 
	{
		String cloudName=pathCloudName;
		logger.debug("registerBackupJob(DeviceBackupJobElement deviceBackupJobElement) > BEGIN");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		
		// validate the cloud name
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		// On a failed license check the handler returns at once, and whatever checkLicense wrote
		// to the response is the whole reply.
		if (!checkLicense(cl,response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		// From here on, the cloud name and id come from the license result rather than the raw
		// path value, so authorization uses the registered form.
		cloudName=cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		// AUTHORIZATION
		String token 				   = request.getHeader("token");
		String userName 			   = request.getHeader("userName");  
		// The userName header is Base64-decoded before authorization; a missing or empty header is
		// passed on unchanged as null or empty.
		if(StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		
		if(!performAuthorization(cloudId, cloudName, token, response, userName)) 
			{
			
			return;
			}

		try 
		{
			// The service assigns the job id, which reaches the client only through the JobID
			// response header, since there is no body.
			String jobId=deviceBackupJobService.registerBackupJob(deviceBackupJobElement, cloudId);
			logger.debug("registerBackupJob(DeviceBackupJobElement deviceBackupJobElement) > JOBID > ----------------- "+jobId);
			response.setHeader("JobID", jobId);
			response.setStatus(200);
		} catch (Exception ex) {
			// On failure the client gets only the fixed errorMessage text and status 500; the full
			// exception string goes to the trace log and its message to the error log.
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(500);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		
	}
	
	@RequestMapping(value = "/cloud/{cloudName}/updateBackupJob/", method = RequestMethod.POST)
	public void updateBackupJob(
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,HttpServletResponse response) 
	{
		String cloudName=pathCloudName;
		logger.debug("registerBackupJob(DeviceBackupJobElement deviceBackupJobElement) > BEGIN");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		
		// validate the cloud name
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl,response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		cloudName=cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		// AUTHORIZATION
		String token 				   = request.getHeader("token");
		String userName 			   = request.getHeader("userName");  
		if(StringUtils.isNotEmpty(userName))
			userName = decodeBase64UTFString(userName);
		
		if(!performAuthorization(cloudId, cloudName, token, response, userName)) 
			{
			
			return;
			}

		try 
		{
			 // Every field of the update comes from request headers, not a body, so each missing
			 // string header reaches the service as null.
			 String deviceUUID=request.getHeader("deviceUUID");
			 String currentStep=request.getHeader("currentStep");
			 String status=request.getHeader("status");
			 String jobId=request.getHeader("jobId");
			 // A missing endTime or backupSizeOnDiskInBytes header defaults to 0; a non-numeric
			 // value throws NumberFormatException inside the try, so for example endTime "abc"
			 // ends with status 500 and no update.
			 long endTime = request.getHeader("endTime") == null ? 0l : Long.parseLong(request.getHeader("endTime"));
			 long sizeOnDiskInBytes=request.getHeader("backupSizeOnDiskInBytes") == null ? 0l : Long.parseLong(request.getHeader("backupSizeOnDiskInBytes"));
			 logger.debug("sizeOnDiskInBytes sizeOnDiskInBytes ...."+"sizeOnDiskInBytes "+sizeOnDiskInBytes);
			 deviceBackupJobService.updateDeviceBackupJob(cloudId, deviceUUID, status, currentStep, jobId, endTime, sizeOnDiskInBytes);  
			 response.setStatus(200);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(500);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		
	}
	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/getOngoingBackupJobs/", method = RequestMethod.GET)
	public ModelAndView getOngoingBackupJobs(
			@PathVariable("cloudName") String cloudName, 
			HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("getOngoingBackupJobs > BEGIN");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
	
		// validate the cloud name
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl,response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}
		int cloudId = cl.getCloud().getCloudId();
		// AUTHORIZATION
		String token 				   = request.getHeader("token");
		String userName 			   = request.getHeader("userName");  
		// Unlike the two handlers above, this one authorizes through getAuthToken, which also
		// takes the azuretToken header, and the userName header is passed on without Base64
		// decoding.
		String azureToken 			   = request.getHeader("azuretToken");
		if(!getAuthToken(cloudName,cloudId,token,response, userName,azureToken)) 
			return null;
		String deviceUUID = request.getHeader("deviceUUID");
		// Per the servlet API, getIntHeader returns -1 when skipValue is absent.
		int skipValue = request.getIntHeader("skipValue");
		String status=request.getHeader("status");
		try {
			List<DeviceBackupJobElement> bkpJobElemets=deviceBackupJobService.getAllOngoingJobs(cloudId, deviceUUID,skipValue,status);
			// The list is stored under the attribute name Spring generates from its type and
			// rendered by jsonview.
			modelAndView.addObject(bkpJobElemets);
			response.setStatus(200);
			
		} catch (Exception ex) {
			// The model is still returned after a failure, but without the job list, so the client
			// sees status 500 and no data.
			response.setStatus(500);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}

		return modelAndView;
	}
}
