/*
 * Provides deprecated HTTP endpoints that assign a backup policy to a set of devices, list
 * device-to-policy mappings, and fetch the group policy for one device, all within a cloud named
 * in the URL path. Each handler validates the cloud's license, replaces the path name with the
 * licensed cloud name and id, authorizes through getAuthToken with the token, userName and
 * azuretToken headers, and only then calls DeviceBackupPolicyMappingService. A failed license
 * check is answered with 400 and a BaseException from the service with 500. The listing renders
 * through "jsonview" and the single-device lookup through "xmlview"; the assignment endpoint
 * returns no model.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.DeviceBackupPolicyMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BluSyncGroupPolicyElementList;
import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DeviceBackupPolicyMappingController extends BaseController
{
	private static Logger logger = LogManager.getLogger(DeviceBackupPolicyMappingController.class);

	@Autowired private LicenseService licenseService;
	@Autowired CloudConfigRegistry registry;
	@Autowired
	private DeviceBackupPolicyMappingService deviceBackupPolicyMappingService;
	
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/update/deviceBackupPolicy/devices/", method = RequestMethod.GET)
	public void updateDevicePolicies(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName=pathCloudName;
		logger.debug("DeviceBackupPolicyMappingController > updateDevicePolicies > BEGIN");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try 
		{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl,response)) {
				// The 400 status is set here after checkLicense has already seen the response, so
				// the client receives a bad-request code for a failed license.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			cloudName=cl.getCloud().getCloudName();
			logger.debug("updateDevicePolicies > CLOUD NAME >"+cloudName);
			int cloudId = cl.getCloud().getCloudId();
			// AUTHORIZATION
			String token 	 = request.getHeader("token");
			String userName  = request.getHeader("userName"); 
			String azureToken = request.getHeader("azuretToken");
			if(!getAuthToken(cloudName,cloudId,token,response, userName,azureToken))
				return;
			
			// The raw userName header, not Base64-decoded, is recorded as the user who makes the
			// assignment.
			String loggedinUserName = userName;
			String devices = request.getHeader("devices");
			// Without a devices header there is nothing to assign, so the request ends with 400
			// before the service runs; policyName, by contrast, is passed on even when null.
			if (devices == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			String policyName = request.getHeader("policyName");
			logger.debug("DeviceBackupPolicyMappingController > updateDevicePolicies > divices >"+devices);
			// drop duplicate device entries
			List<String> list = new ArrayList<>(Arrays.asList(devices.split(",")));
			// Passing the list through a HashSet keeps one copy of each device but loses the
			// order, so "d1,d2,d1" becomes two entries in no fixed order; entries are compared as
			// given, so "d1" and " d1" both stay.
			Set<String> removeSet = new HashSet<>();
			removeSet.addAll(list);
			list.clear();
			list.addAll(removeSet);
			deviceBackupPolicyMappingService.saveDevicePolicies(cloudId, cloudName, list,policyName,loggedinUserName);
			response.setStatus(HttpServletResponse.SC_OK);
		}catch(BaseException e)
		{
			// Only BaseException is handled here; any other exception leaves the method, and for
			// this case the client gets status 500 with no detail.
			response.setStatus(500);
			logger.debug("Error failed to load saveDevicePolicies ..." + e);
			logger.error("Error failed to load saveDevicePolicies ..." + e.getMessage());
		}
		logger.debug("updateDevicePolicies > END");

	}
	
	
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/load/all/deviceBackupPolicies/", method = RequestMethod.GET)
	public ModelAndView loadAllDeviceBackupPolicyMapping (@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName=pathCloudName;
		logger.debug("loadAllDeviceBackupPolicyMapping > BEGIN ");
		ModelAndView modelAndView = new ModelAndView();
		// The deviceNames header selects devices: if it is absent or equals "all" in any case, the
		// list stays null and null is passed to the service; otherwise it is split on commas and
		// each name trimmed, so "pc1, pc2" gives [pc1, pc2].
		String deviceNames=request.getHeader("deviceNames");
		List<String> deviceNameList=null;
		if(deviceNames!=null && !"all".equalsIgnoreCase(deviceNames)){
			String[] temp=deviceNames.split(",");
			deviceNameList=new ArrayList<>();
			for (int i = 0; i < temp.length; i++) {
				deviceNameList.add(temp[i].trim());
			}
		}
		// skipValue is read before the license check, and getIntHeader gives -1 when the header is
		// missing.
		int skipValue=request.getIntHeader("skipValue");
		modelAndView.setViewName("jsonview");
		try 
		{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl,response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// AUTHORIZATION
			String token = request.getHeader("token");
			String userName = request.getHeader("userName"); 
			String azureToken = request.getHeader("azuretToken");
			if(!getAuthToken(cloudName,cloudId,token,response, userName,azureToken)) {
				return null;
			}
			String policyType=request.getHeader("policyType");
			// policyType is passed through as given, or as null when the header is absent, and the
			// service's result becomes the only model object.
			EditDeviceBackupPolicyMappingElement edpm = deviceBackupPolicyMappingService.getAllDeviceBackupPolicyMapings(cloudId, cloudName, skipValue, deviceNameList, policyType);
			modelAndView.addObject(edpm);
			response.setStatus(HttpServletResponse.SC_OK); 
			
			
		}catch(BaseException e)
		{
			response.setStatus(500);
			logger.debug("Error failed to load loadAllDeviceBackupPolicyMapping ..." + e);
			logger.error("Error failed to load loadAllDeviceBackupPolicyMapping ..." + e.getMessage());
		}
		logger.debug("loadAllDeviceBackupPolicyMapping > END ");
		return modelAndView;
	}
	
	
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/get/deviceBackupPolicy/", method = RequestMethod.GET)
	public ModelAndView getDeviceBackupPolicyMapping (@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request,HttpServletResponse response){
		String cloudName=pathCloudName;
		logger.debug("getDeviceBackupPolicyMapping > BEGIN ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		// deviceUUID is read before any validation and is passed to the service as null when the
		// header is missing.
		String deviceUUID = request.getHeader("deviceUUID");
		try 
		{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl,response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// AUTHORIZATION
			String token = request.getHeader("token");
			String userName = request.getHeader("userName"); 
			String azureToken = request.getHeader("azuretToken");
			if(!getAuthToken(cloudName,cloudId,token,response, userName,azureToken)) {
				return null;
			}
			
			// The userName header is passed to the service as received, without decoding.
			BluSyncGroupPolicyElementList bSyncGpEl = deviceBackupPolicyMappingService.getDeviceContainerGroupPolicyElement(cloudId, cloudName, deviceUUID, userName);
			// A null result is replaced by the text "Invalid Device/Policy" while the status stays
			// 200, so clients must read the body to tell an unknown device or policy from a real
			// match.
			modelAndView.addObject(bSyncGpEl == null ? "Invalid Device/Policy" : bSyncGpEl);
			logger.debug("BluSync groupelement:"+bSyncGpEl);
				response.setStatus(HttpServletResponse.SC_OK); 
		}catch(BaseException e)
		{
			response.setStatus(500);
			logger.debug("Error failed to load getDeviceBackupPolicyMapping ..." + e);
			logger.error("Error failed to load getDeviceBackupPolicyMapping ..." + e.getMessage());
		}
		logger.debug("getDeviceBackupPolicyMapping > END ");
		return modelAndView;
	}
	
}
