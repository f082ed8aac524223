/*
 * Exposes two deprecated endpoints for a cloud's OPWS setting, which here holds only a thread
 * size, backed by BackupPolicyService. Both first validate the license for the path's cloud name
 * and replace that name and id with the license's own. They then authorize the caller with
 * getAuthToken using the token, userName and azuretToken headers, returning early if either check
 * fails. A BaseException from any step sets status 500 and is logged under the same prefix in both
 * handlers.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.OPWSElement;
import com.zallavia.pcbd.domain.OPWS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class OperationalWindowController extends BaseController {
    private static Logger logger = LogManager.getLogger(OperationalWindowController.class);

    @Autowired
    private LicenseService licenseService;
    @Autowired
    private BackupPolicyService backupPolicyService;
    @Autowired
    CloudConfigRegistry registry;
    private static final String ERROR_FAILED_TO_SAVE_OPWS = "Error failed to save opws ...";
    @Deprecated
    @RequestMapping(value = "/cloud/{cloudName}/mt/opws/save/", method = RequestMethod.POST)
    public void saveOpWinSupport(@PathVariable(value = "cloudName") String pathCloudName,
            @RequestBody OPWSElement opwsElement,
            HttpServletRequest request, HttpServletResponse response) {

        String cloudName = pathCloudName;
        // Logged before the try, so this line runs even when the license or authorization check
        // later fails.
        logger.debug("calling save Opws ..." + opwsElement.getThreadSize());
        try {
        	CloudLicenseTo cl = licenseService.validateLicense(cloudName);
        
			if(!checkLicense(cl, response)) {   //checks the license is valid or not
			  return;
			}
			 cloudName = cl.getCloud().getCloudName();
			 int cloudId = cl.getCloud().getCloudId();
			 
			 String token = request.getHeader("token");
			 String userName = request.getHeader("userName");
			 String azureToken = request.getHeader("azuretToken");
			 
			 // validating the admin token
			 if(!getAuthToken(cloudName,cloudId,token,response,userName,azureToken))
				return;
			 
			 // Only the thread size is copied from the element into a fresh OPWS entity; no other
			 // field of the element is read here.
			 OPWS opws = new OPWS();
			 
			 opws.setThreadSize(opwsElement.getThreadSize());
			 
			 backupPolicyService.saveOPWS(cloudId, cloudName, opws);
             
			 response.setStatus(200);
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_SAVE_OPWS + e);
			logger.error(ERROR_FAILED_TO_SAVE_OPWS + e.getMessage());
		}
		logger.debug("end of saving /opws/save ...");
	}
    
    /**
     * Returns the thread size in the "thread-size" response header rather than in a body.
     */
    @Deprecated
    @RequestMapping(value = "/cloud/{cloudName}/opws/get/threadsize",method = RequestMethod.GET)
    public void getThreadSize(@PathVariable(value = "cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response){

        logger.debug("calling get thread size in Opws ...");
        String cloudName = pathCloudName;
		try {
		   CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		   
		   if(!checkLicense(cl, response)) {   //checks the license is valid or not
			 return;
		   }
		   cloudName = cl.getCloud().getCloudName();
		   int cloudId = cl.getCloud().getCloudId();
			
		   String token = request.getHeader("token");
		   String userName = request.getHeader("userName");
		   String azureToken = request.getHeader("azuretToken");

		 // validating the admin token
		   if(!getAuthToken(cloudName,cloudId,token,response,userName,azureToken))
			 return;
		
		   long threadSize = backupPolicyService.getThreadSize(cloudId, cloudName);
          
           response.setStatus(200);
           // The long is sent as decimal text, so a stored value of 8 reaches the client as the
           // header value "8".
           response.setHeader("thread-size", String.valueOf(threadSize));
           
		} catch (BaseException e) {
			response.setStatus(500);
			logger.trace(ERROR_FAILED_TO_SAVE_OPWS + e);
			logger.error(ERROR_FAILED_TO_SAVE_OPWS + e.getMessage());
		}
		logger.debug("end of calling /get/threadSize ...");
    }
}
