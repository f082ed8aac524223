/*
 * Exposes HTTP endpoints that read, save, update and delete notification settings for a named
 * cloud, handing the work to NotificationsService. Every handler runs the same sequence: validate
 * the license for the path's cloud name, stop if checkLicense rejects it, swap in the cloud name
 * and id held by the license, then authorize the caller from request headers and stop if that
 * fails. The service is called and status 200 set only after both checks pass; a BaseException
 * from any step yields status 500 and two log lines. GET handlers render their result through the
 * "jsonview" view, while the POST and DELETE handlers only set a status.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BackupFolderService;
import com.zallavia.bp.service.NotificationsService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.NotificationsTypeElement;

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

/**
 * Handlers depend on the inherited checkLicense, getAuthToken, performAuthorization and
 * decodeBase64UTFString; when a check returns false, the handler returns at once without setting a
 * status itself, leaving the rejected response as that check left it.
 */
@Controller
public class NotificationsController extends BaseController {
    private static Logger logger = LogManager.getLogger(NotificationsController.class);

    /**
     * Turns the path's cloud name into a CloudLicenseTo whose cloud supplies the name and id
     * passed to every later call in a handler.
     */
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private BackupFolderService backupFolderService;
    @Autowired
    private NotificationsService notificationsService;
    @Autowired
    CloudConfigRegistry registry;
    /**
     * Log prefix for every handler's error except getuserNamesForPolicy and
     * deleteSavedNotificationsById, which use their own text.
     */
    private static final String ERROR_FAILED_TO_SAVE_SCHEDULE = "Error failed to save Schedule ...";
    private static final String CALLING_GET_NOTIFICATIONS = "calling get notifications ...";
    private static final String END_OF_GET_NOTIFICATIONS = "end of get /notifications...";
    /**
     * Deprecated path to store a notifications type. Unlike the other handlers it authorizes with
     * getAuthToken, passing the userName header as sent, without Base64 decoding, along with the
     * azuretToken header.
     */
    @Deprecated
    @RequestMapping(value = "cloud/{cloudName}/notificationsType/save", method = RequestMethod.POST)
    public void saveNotificationsType(@PathVariable(value = "cloudName") String pathCloudName,
            @RequestBody NotificationsTypeElement notificationsTypeElement,
            HttpServletRequest request, HttpServletResponse response) {
        String cloudName = pathCloudName;
        logger.debug("calling save notifications type ...");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            // A false result ends the request here; no status is set by this method for that case.
            if(!checkLicense(cl, response)) {  
                return;
            }
            // From here on, the name from the license replaces the client's path text, so the
            // service and the authorization see the license's name rather than what was typed in
            // the URL.
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String azureToken = request.getHeader("azuretToken");
            // validating the admin token
            if(!getAuthToken(cloudName, cloudId, token, response, userName, azureToken))
                return;
            
            notificationsService.saveNotificationsType(cloudId, cloudName, notificationsTypeElement);
            // Reached only when the save returned without a BaseException; other exception types
            // are not caught and leave the method.
            response.setStatus(200);
        } catch (BaseException e) {
            // The catch covers license validation, authorization and the save alike, so a failure
            // in any of them ends in 500.
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug("end of calling /saveNotificationsType ...");

    }
    
    /**
     * Returns the cloud's notification settings as one NotificationsTypeElement rendered by
     * "jsonview".
     */
    @RequestMapping(value = "cloud/{cloudName}/notifications/get", method=RequestMethod.GET)
    public ModelAndView getNotifications(@PathVariable(value = "cloudName") String pathCloudName,HttpServletRequest request,
            HttpServletResponse response) {  
        logger.debug(CALLING_GET_NOTIFICATIONS);
        String cloudName = pathCloudName;
        // Built before the try so that a BaseException still returns this view, with an empty
        // model and status 500.
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                // Returning null instead of the view means no JSON body is rendered for a rejected
                // license; the same holds after a failed authorization below.
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			// The userName header is decoded only when non-empty, so a missing or empty header is
			// passed to performAuthorization unchanged.
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
						
            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return null;

            NotificationsTypeElement element = notificationsService.getNotifications(cloudId, cloudName);
            // addObject without a name stores the element under an attribute name Spring derives
            // from its type.
            modelAndView.addObject(element);
            response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug(END_OF_GET_NOTIFICATIONS);
        return modelAndView;
    }

    
    /**
     * Stores a new notification setting from the request body, with the same license check and
     * Base64-decoded userName as the read handlers, and sends only a status.
     */
    @RequestMapping(value = "cloud/{cloudName}/notifications/save", method = RequestMethod.POST)
    public void saveNotifications(@PathVariable(value = "cloudName") String pathCloudName,
            @RequestBody NotificationsTypeElement notificationsTypeElement,
            HttpServletRequest request, HttpServletResponse response) {
        logger.debug("calling save notifications ...");
        String cloudName = pathCloudName;
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
         // validating the admin token
            if(!performAuthorization(cloudId, cloudName, token, response, userName))
                return;

            notificationsService.saveNotifications(cloudId, cloudName, notificationsTypeElement);

            response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug("end of calling /saveNotifications...");
    }

    /**
     * Lists the user names tied to the policy named in the path. The service is always asked with
     * the fixed type "backupPolicy"; the optional policyType argument is not read by the body.
     */
    @RequestMapping(value = "cloud/{cloudName}/notifications/getusernames/{policyName}/", method = RequestMethod.GET)
    public ModelAndView getuserNamesForPolicy(@PathVariable(value = "cloudName") String pathCloudName,
            @PathVariable(value = "policyType", required = false) String policyType,
            @PathVariable(value = "policyName") String policyName,
            HttpServletRequest request, HttpServletResponse response) {
        logger.debug("calling get user names for policy ..."+"policy name is:"+policyName);
        String cloudName = pathCloudName;
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
            
            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return null;
            
            NotificationsTypeElement element = notificationsService.getusersListForPolicy(cloudId, cloudName, policyName, "backupPolicy");
            // Only the element's user-name list goes into the model, not the element itself.
            modelAndView.addObject(element.getUserNames());
            response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace("Error failed to get user names For policy ..." + e);
            logger.error("Error failed to get user names For policy ..." + e.getMessage());
        }
        logger.debug("end of get /user names for policy...");
        return modelAndView;
    }

    /**
     * Returns every saved notification of the cloud as a list rendered by "jsonview"; whatever
     * list the service returns, empty or not, goes out with 200.
     */
    @RequestMapping(value = "cloud/{cloudName}/savednotifications/get", method=RequestMethod.GET)
    public ModelAndView getSavedNotifications(@PathVariable(value = "cloudName") String pathCloudName,HttpServletRequest request,
            HttpServletResponse response) {  
        logger.debug(CALLING_GET_NOTIFICATIONS);
        String cloudName = pathCloudName;
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
						
            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return null;

            List<NotificationsTypeElement> elementList = notificationsService.getSavedNotifications(cloudId, cloudName);
            modelAndView.addObject(elementList);
            response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug(END_OF_GET_NOTIFICATIONS);
        return modelAndView;
    }
    
    /**
     * Replaces a saved notification with the body's contents; its id comes from the
     * notification-id request header, not from the path.
     */
    @RequestMapping(value = "cloud/{cloudName}/notifications/update", method = RequestMethod.POST)
    public void updateNotifications(@PathVariable(value = "cloudName") String pathCloudName,
            @RequestBody NotificationsTypeElement notificationsTypeElement,
            HttpServletRequest request, HttpServletResponse response) {
        logger.debug("calling save notifications ...");
        String cloudName = pathCloudName;
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
            // Read before authorization but used only after it; a missing header reaches the
            // service as null.
            String notificationId =request.getHeader("notification-id");
         // validating the admin token
            if(!performAuthorization(cloudId, cloudName, token, response, userName))
                return;
            // With a null body no update is made, yet the status below is still set to 200.
            if(notificationsTypeElement != null)
            	 notificationsService.updateNotification(cloudId, cloudName, notificationId,  notificationsTypeElement);

             response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug("end of calling /updateNotifications...");
    }
    
    /**
     * Deletes one saved notification whose id is taken from the path; the trailing slash belongs
     * to the mapped pattern.
     */
    @RequestMapping(value = "cloud/{cloudName}/savednotifications/delete/{notificationId}/", method = RequestMethod.DELETE)
    public void deleteSavedNotificationsById(@PathVariable(value = "cloudName") String pathCloudName,
            @PathVariable(value = "notificationId")String notificationId, HttpServletRequest request, HttpServletResponse response){
        logger.debug("calling delete notifications ...");
        String cloudName = pathCloudName;
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
            
            if(!performAuthorization(cloudId, cloudName, token, response, userName))
                return;
              notificationsService.deleteSavedNotificationsById(cloudId, cloudName, notificationId);
             response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace("Error failed to delete Notification ..." + e);
            logger.error("Error failed to delete Notification ..." + e.getMessage());
        }
        logger.debug("end of delete /notifications...");
    }
    
    /**
     * Fetches one saved notification by the path id and renders it through "jsonview"; after a
     * BaseException the view is returned with no object and status 500.
     */
    @RequestMapping(value = "cloud/{cloudName}/savednotifications/get/{notificationId}/", method=RequestMethod.GET)
    public ModelAndView getSavedNotificationsById(@PathVariable(value = "cloudName") String pathCloudName,
            @PathVariable(value = "notificationId") String notificationId, HttpServletRequest request,
            HttpServletResponse response) {  
        logger.debug(CALLING_GET_NOTIFICATIONS);
        String cloudName = pathCloudName;
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if(!checkLicense(cl, response)) {
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
			if(StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
						
            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return null;

            NotificationsTypeElement element = notificationsService.getSavedNotificationsForId(cloudId, cloudName,notificationId);
            modelAndView.addObject(element);
            response.setStatus(200);
        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_SAVE_SCHEDULE + e);
            logger.error(ERROR_FAILED_TO_SAVE_SCHEDULE + e.getMessage());
        }
        logger.debug(END_OF_GET_NOTIFICATIONS);
        return modelAndView;
    }

}
