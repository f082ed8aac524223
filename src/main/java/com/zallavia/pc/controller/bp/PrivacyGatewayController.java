/*
 * Spring MVC endpoints that list, save and delete three kinds of per-cloud records: privacy
 * gateway (BluKrypt) entries, MSAppBluKrypt entries reported in audits as M365 Backup Agent
 * settings, and Mongo property entries. The file also holds deprecated server-detail and gateway
 * endpoints. Most handlers follow one order: validate the license for the path's cloud name, take
 * the cloud id from the licensed cloud, decode the Base64 userName header, authorize, then hand
 * the work to PrivacyGatewayService and report the outcome only through the HTTP status.
 * Successful BluKrypt, MSAppBluKrypt and Mongo writes and deletes are then recorded through
 * AuditHistoryService with a PCActionTypes value. The deprecated handlers authorize through
 * getAuthToken with an extra azuretToken header instead, and read handlers hand a ModelAndView to
 * the "jsonview" view.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.PrivacyGatewayService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * MSAppBluKrypt and BluKrypt service related apis.
 */
@Controller
public class PrivacyGatewayController extends BaseController {

    /**
     * Shared by all handlers: load failures log the full exception at trace and only its message
     * at error, while write and delete failures log at debug with the EXCEPTION prefix.
     */
    private static Logger logger = LogManager.getLogger(PrivacyGatewayController.class);

    /**
     * Turns a cloud name into a CloudLicenseTo; every handler except saveOrUpdatePG calls it first
     * and takes the cloud id from the cloud inside the result.
     */
    @Autowired
    private LicenseService  licenseService;

    /**
     * Holds all storage logic; the controller passes it a cloud id plus a request body or a
     * gatewayName header value, and reads back lists, existence flags or a success boolean.
     */
    @Autowired
    private PrivacyGatewayService privacyGatewayService;

    @Autowired
    CloudConfigRegistry registry;
  
   /**
    * Read only by getCloudName, which lists every cloud to map the fixed id used by saveOrUpdatePG
    * to a name.
    */
   @Autowired
   CloudDao cloudDao;
   
   /**
    * Prefix for the debug line that each save and delete handler logs when it catches an
    * exception.
    */
   private static final String EXCEPTION = "Exception ";
   
   /**
    * Receives one record per successful write or delete: cloud id and name, a message, the user
    * name, the affected name or address, "Portal" as source, the current time in milliseconds and
    * an action type value.
    */
   @Autowired
   private AuditHistoryService auditHistoryService;
       
    
/**
  * API to get all BluKrypt details by cloudName.
  *
  * @param cloudName
  * @param request
  * @param response
  * @return {@link ModelAndView}
  */
    @RequestMapping(value = "cloud/{cloudName}/gp/privacyGateway/load/all", method = RequestMethod.GET)
    public ModelAndView loadAllPrivacyGateway(@PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response) {
      // The path value is used as given; unlike loadAllMongoProperties, this handler does not
      // replace it with the licensed cloud's stored name.
      String cloudName = pathCloudName;
        logger.debug("calling load privacyGatewayElements ...");
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");

        try {
            // Any BaseException from here down lands in the catch below and yields 500 with an
            // empty model; other exception types are not caught by this method.
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);

            // On a failed license check the status becomes 400 and null is returned rather than
            // the prepared model.
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpStatus.SC_BAD_REQUEST);
                return null;
            }

            // Every later call uses the cloud id from the license record, not anything taken from
            // the path.
            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            // The header arrives Base64-encoded and is decoded only when non-empty, so a missing
            // header reaches authorization as null and an empty one as "".
            if (StringUtils.isNotEmpty(userName))
              userName = decodeBase64UTFString(userName);
            // On a false result the method returns null and sets no status itself; any status for
            // this case is left to performAuthorization.
            if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
              return null;
            }

            List<PrivacyGatewayElement> privacyGatewayElements =  privacyGatewayService.getAllGateways(cloudId);
            // A null result is replaced by an empty list so the JSON view never receives null for
            // this entry.
            if (privacyGatewayElements == null) {
                privacyGatewayElements = new ArrayList<>();
            }

            // Added without a name, so Spring derives the model key from the element type, for
            // example privacyGatewayElementList.
            modelAndView.addObject(privacyGatewayElements);
            response.setStatus(HttpStatus.SC_OK);
        } catch (BaseException e) {
            // The status becomes 500, but the method still falls through and returns the empty
            // model instead of null.
            response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            logger.trace("Error failed to load privacyGatewayElements ..." + e);
            logger.error("Error failed to load privacyGatewayElements ..." + e.getMessage());
        }

        // Reached both on success and after a caught BaseException.
        logger.debug("end of calling load privacyGatewayElements ...");

        return modelAndView;

    }

/**
 * Deprecated handler that records a gateway named by the LOCAL_IP header instead of a request
 * body, always under cloud id 1, and without a license check.
 */
@Deprecated
/** API to add individual BluKrypt details
 * @param request
 * @param response
 */
    @RequestMapping(value = "/cloud/update/pg/", method = RequestMethod.POST)
    public void saveOrUpdatePG(HttpServletRequest request,
            HttpServletResponse response) {
        try {             
            // The LOCAL_IP header becomes the gateway name; it is not checked for null or empty
            // before the save below.
            String gatewayName = request.getHeader("LOCAL_IP");
            logger.debug(" UPDATE PG ......." + gatewayName);
            // The cloud id is fixed at 1 and its name comes from getCloudName; if no cloud has
            // that id the name is null and is passed on to getAuthToken as it is.
            int cloudId = 1;
            String cloudName=getCloudName(cloudId);
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            // getAuthToken takes this extra header besides token and userName; userName is passed
            // raw here, with no Base64 decoding.
            String azrToken = request.getHeader("azuretToken");
          // When authorization fails the handler returns without setting a status of its own.
          if (!getAuthToken(cloudName, cloudId, token,
              response,userName,azrToken)) {
                return;
                }
            // Only the gateway name is set on the new element, and the service is called through
            // the two-argument overload that takes no cloud name.
            PrivacyGatewayElement element = new PrivacyGatewayElement();
            element.setGatewayName(gatewayName);
            privacyGatewayService.saveorUpdateGateway(cloudId, element);
            response.setStatus(HttpStatus.SC_OK);
        } catch (Exception e) {
            // Every exception type is caught, so any failure in lookup, authorization or save ends
            // as 500.
            logger.debug(EXCEPTION + e);
            response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
    }

/**
 * API to add individual BluKrypt details.
 *
 * @param cloudName
 * @param privacyGatewayElement
 * @param request
 * @param response
 */
    @RequestMapping(value = "/cloud/{cloudName}/save/blukrypt/", method = RequestMethod.POST)
    public void saveOrUpdateBluKrypt(@PathVariable("cloudName") String cloudName,
            @RequestBody PrivacyGatewayElement privacyGatewayElement,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            // License validation comes first; its cloud supplies the id used for authorization,
            // the save and the audit record.
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);

            if (!checkLicense(cl, response)) {
                response.setStatus(HttpStatus.SC_BAD_REQUEST);
                return;
            }
            // A blank User goes to performAuthorization, and the audit calls below read its user
            // name afterwards, so the recorded name depends on what that call stores in it.
            User currentUser = new User();

            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
      if (StringUtils.isNotEmpty(userName))
        userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, currentUser,
          response, userName)) {
          return;
          }
      // check whether the IP already exists
      boolean isGateWayNameExist=privacyGatewayService.isGateWayNameExist(cloudId, privacyGatewayElement.getGatewayName());    
      // The existence check just above runs before this save, so it reports whether the name was
      // stored beforehand; done after the save, it would see the name in both cases and every
      // audit would take the edit branch.
      boolean result=privacyGatewayService.saveorUpdateGateway(cloudId, privacyGatewayElement, cloudName);            
      // A false result gives 406 and no audit record, while true gives 200 and exactly one of the
      // two audit records.
      if(result)
      {
          response.setStatus(HttpStatus.SC_OK);
          //if Name is exist update AM audit hisoty about edit                    
          if(isGateWayNameExist)     
          {
              // Example: an element whose isActive is true produces the message "edit a Watchdog
              // status Enabled for " with the gateway name as target and EDIT_BLUKRYPT as action
              // type.
              String status="Disabled";
              if(privacyGatewayElement.isActive()) {
                 status="Enabled";
              }
              auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                  "edit a Watchdog status " +status+ " for ",
                  currentUser.getUserName(),
                  privacyGatewayElement.getGatewayName(),
                  "Portal", System.currentTimeMillis(),
                  PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());
          }else {//save an audit history if Name is not exist and added the blukrypt 
              // A name not stored before the save is audited as ADD_BLUKRYPT with the same gateway
              // name as target.
              auditHistoryService.saveStatisticToDatabase(cloudId,
                  cloudName, "added a new blukrypt ip address ",
                  currentUser.getUserName(),
                  privacyGatewayElement.getGatewayName(), "Portal",
                  System.currentTimeMillis(),
                  PCActionTypes.ADD_BLUKRYPT.getActionTypeValue());
          }
      }
      else {
          // The service reported failure, so the request is answered with 406 and nothing is
          // audited.
          response.setStatus(HttpStatus.SC_NOT_ACCEPTABLE);
      }
    } catch (Exception e) {
      // Failures in license, authorization, save or audit all end here; an audit failure after the
      // status was set to 200 replaces it with 500.
      logger.debug(EXCEPTION + e);
            response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
    }

/** API to deleting individual BluKrypt.
 * @param cloudName
 * @param request
 * @param response
 * @return {@link ModelAndView}
 */
    @RequestMapping(value = "/cloud/{cloudName}/delete/blukrypt/", method = RequestMethod.DELETE)
    public ModelAndView deleteBluKrypt(@PathVariable("cloudName") String cloudName,
            HttpServletRequest request, HttpServletResponse response) {
        // The model is built before the try, so every exit except an authorization failure returns
        // it, even when it holds nothing.
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            // The gatewayName header names the entry to delete; when it is empty or missing, every
            // step is skipped and the method falls through to the 406 at the end.
            String gatewayName = request.getHeader("gatewayName");
            logger.debug(StringUtils.isEmpty(gatewayName)+ "Remove PG API ......." + gatewayName);
            if (!StringUtils.isEmpty(gatewayName)) {
                CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                if (!checkLicense(cl, response)) {
                    response.setStatus(HttpStatus.SC_BAD_REQUEST);
                        return modelAndView;
                }
                // A blank User goes to performAuthorization, and the audit record below reads its
                // user name afterwards.
                User currentUser = new User();

                int cloudId = cl.getCloud().getCloudId();
                String token = request.getHeader("token");
                String userName = request.getHeader("userName");
        if (StringUtils.isNotEmpty(userName))
          userName = decodeBase64UTFString(userName);
        if (!performAuthorization(cloudId, cloudName, token, currentUser,
          response, userName)) {
                      // An authorization failure returns null, while a license failure above
                      // returns the model with 400.
                      return null;
          } 
                // The returned list is put in the model whatever it holds: an empty or null list
                // counts as success, while a non-empty one falls through to 406, so the caller
                // receives those names along with the rejection.
                List<String> mappedPolicies = privacyGatewayService
                        .deleteGateway(cloudId, gatewayName);                  
                modelAndView.addObject(mappedPolicies);
                if(CollectionUtils.isEmpty(mappedPolicies))
                {
                    // Only the success path writes an audit record, using DELETE_BLUKRYPT and the
                    // header value as target.
                    response.setStatus(HttpStatus.SC_OK);
                    // update audit history about delete
                     auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                              "deleted blukrypt ip address ", currentUser.getUserName(),
                              gatewayName, "Portal", System.currentTimeMillis(),
                              PCActionTypes.DELETE_BLUKRYPT.getActionTypeValue());
                    // Returning here skips the 406 assignment that follows the try block.
                    return modelAndView;
                }
                
            }
        } catch (Exception e) {
            logger.debug(EXCEPTION + e);
            // Any exception gives 500 and the model as it stood, which may already hold the
            // returned list.
            response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            return modelAndView;
        }
        // Reached when the gatewayName header was empty or the delete returned a non-empty list.
        response.setStatus(HttpStatus.SC_NOT_ACCEPTABLE);
        return modelAndView;
    }
    
    /**
     * API to add individual MSAppBluKrypt details.
     *
     * @param cloudName
     * @param msAppBluKryptElement
     * @param request
     * @param response
     */
        @RequestMapping(value = "/cloud/{cloudName}/save/msappblukrypt/", method = RequestMethod.POST)
        public void saveOrUpdateODBluKrypt(@PathVariable("cloudName") String cloudName,
                @RequestBody MSAppBluKryptElement msAppBluKryptElement,
                HttpServletRequest request, HttpServletResponse response) {
            try {
                logger.debug("start of *******/cloud/{cloudName}/save/msappblukrypt/************");
                // License validation comes first, as in the other write handlers; a failure gives
                // 400 and no further work.
                CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                if (!checkLicense(cl, response)) {
                    response.setStatus(HttpStatus.SC_BAD_REQUEST);
                    return;
                }
                // A blank User goes to performAuthorization, and both audit calls below read its
                // user name afterwards.
                User currentUser = new User();

                int cloudId = cl.getCloud().getCloudId();
                String token = request.getHeader("token");
                String userName = request.getHeader("userName");
          if (StringUtils.isNotEmpty(userName))
            userName = decodeBase64UTFString(userName);
          if (!performAuthorization(cloudId, cloudName, token, currentUser,
              response, userName)) {
            return;
              }
         // Snapshot of stored entries taken before the save; taking it first is what lets its
         // first entry stand for the stored values prior to this request in the comparison below.
         List<MSAppBluKryptElement> allMSAppBlukrypt = privacyGatewayService.getAllMSAppBlukrypt(cloudId);
                     
          // Existence is checked by host before the save, and the result only decides whether the
          // audit uses the edit or the add action type.
          boolean isGateWayNameExist = privacyGatewayService
              .isMSAppBluKryptExist(cloudId, msAppBluKryptElement.getHost());
          // Uses the three-argument overload that also receives the cloud name; its boolean result
          // decides between 200 and 406.
          boolean result = privacyGatewayService
              .saveorUpdateMSAppBlukrypt(cloudId, msAppBluKryptElement, cloudName);      

          // Stays empty when nothing was stored, when the first stored entry is null, or when
          // neither compared field differs.
          String changedFields = "";
          if(!CollectionUtils.isEmpty(allMSAppBlukrypt))
          {
              // Only the first stored entry is compared, whatever the list's length.
              MSAppBluKryptElement existingElement = allMSAppBlukrypt.get(0);
              if(existingElement != null)
              {
                  StringBuilder fieldChangesResponse = new StringBuilder();
                  Map<String, String> fieldChanges = new HashMap<>();
                  // compareField records a change only when the stored value is non-null and
                  // differs from the incoming one.
                  compareField("Host", existingElement.getHost(), msAppBluKryptElement.getHost(), fieldChanges);
                  // The port values are passed as Strings, so "443" and "0443" count as different.
                  compareField("Port Number", existingElement.getPort(), msAppBluKryptElement.getPort(), fieldChanges);
                     
                  // HashMap iteration order is unspecified, so when both Host and Port Number
                  // changed their parts may appear in either order.
                  for (Map.Entry<String, String> entry : fieldChanges.entrySet()) {
                      fieldChangesResponse.append(" (").append(entry.getKey()).append(" values ")
                              .append(entry.getValue()).append(")");
                      fieldChangesResponse.append(", ");
                  }
                  
               // Remove the last comma and space
                  if (fieldChangesResponse.length() > 0) {
                      // Example: host changed from "a" to "b" builds ` (Host values  "a" => "b"),
                      // ` and deleting the last two characters leaves ` (Host values  "a" =>
                      // "b")`.
                      fieldChangesResponse.delete(fieldChangesResponse.length() - 2, fieldChangesResponse.length());
                  }
   
                  changedFields = fieldChangesResponse.toString();
              }
          }
              
          logger.debug("*******/cloud/{cloudName}/save/msappblukrypt/************"+changedFields);

          // A false result gives 406 and no audit record.
          if(result)
          {
              response.setStatus(HttpStatus.SC_OK);
              //if Name is exist update AM audit hisoty about edit                    
              if(isGateWayNameExist)     
              {
                  // Both branches write the same message; they differ only in action type,
                  // EDIT_BLUKRYPT for an existing host and ADD_BLUKRYPT otherwise, and the target
                  // is the element's name rather than its host.
                  auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                      " modified M365 Backup Agent settings "+changedFields+" ", currentUser.getUserName(),
                      msAppBluKryptElement.getName(), "Portal",
                      System.currentTimeMillis(),
                      PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());
              }else {//save an audit history if Name is not exist and added the blukrypt 
                  auditHistoryService.saveStatisticToDatabase(cloudId,
                      cloudName, " modified M365 Backup Agent settings "+changedFields+" ",
                      currentUser.getUserName(),
                      msAppBluKryptElement.getName(), "Portal",
                      System.currentTimeMillis(),
                      PCActionTypes.ADD_BLUKRYPT.getActionTypeValue());
              }
          }
          else {
              // The service reported failure, so the answer is 406 and no audit record is written.
              response.setStatus(HttpStatus.SC_NOT_ACCEPTABLE);
          }
          logger.debug("****end of ***/cloud/{cloudName}/save/msappblukrypt/************");
        } catch (Exception e) {
          // Every exception type ends as 500, including one thrown by the audit after a successful
          // save.
          logger.debug(EXCEPTION + e);
                response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            }
        }
        
        /**
         * API to load all MSAppBluKrypt details.
         *
         * @param cloudName
         * @param request
         * @param response
         * @return {@link ModelAndView}
         */
            @RequestMapping(value = "cloud/{cloudName}/load/msappblukrypt/", method = RequestMethod.GET)
            public ModelAndView loadMSAppBlukrypt(@PathVariable("cloudName") String pathCloudName,
                  HttpServletRequest request, HttpServletResponse response) {
              // The path value is used as given, without replacement by the licensed cloud's
              // stored name.
              String cloudName = pathCloudName;
                logger.debug("calling load msappblukrypt ...");
                ModelAndView modelAndView = new ModelAndView();
                modelAndView.setViewName("jsonview");

                try {
                    CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                    if (!checkLicense(cl, response)) {
                        response.setStatus(HttpStatus.SC_BAD_REQUEST);
                        // Unlike loadAllPrivacyGateway, both license and authorization failures
                        // return the empty model rather than null.
                        return modelAndView;
                    }
                    // A blank User goes to the overload of performAuthorization that takes one;
                    // nothing reads it afterwards in this handler.
                    User currentUser = new User();
                    int cloudId = cl.getCloud().getCloudId();
                    String token = request.getHeader("token");
                    String userName = request.getHeader("userName");
              if (StringUtils.isNotEmpty(userName))
                userName = decodeBase64UTFString(userName);
              if (!performAuthorization(cloudId, cloudName, token, currentUser,
                  response, userName)) {
                return modelAndView;
                  }
                    List<MSAppBluKryptElement> privacyGatewayElements =  privacyGatewayService.getAllMSAppBlukrypt(cloudId);
                    // A null result is replaced by an empty list so the view never receives null
                    // for this entry.
                    if (privacyGatewayElements == null) {
                        privacyGatewayElements = new ArrayList<>();
                    }

                    modelAndView.addObject(privacyGatewayElements);
                    response.setStatus(HttpStatus.SC_OK);
                } catch (BaseException e) {
                    // Only BaseException is caught here; it gives 500 and the empty model is still
                    // returned.
                    response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    logger.trace("Error failed to load msappblukrypt ..." + e);
                    logger.error("Error failed to load msappblukrypt ..." + e.getMessage());
                }

                logger.debug("end of calling load msappblukrypt ...");

                return modelAndView;

            }
            
            /** API to deleting individual MSAppBluKrypt.
             * @param cloudName
             * @param request
             * @param response
             * @return {@link ModelAndView}
             */
             @RequestMapping(value = "/cloud/{cloudName}/delete/msappblukrypt/", method = RequestMethod.DELETE)
             public ModelAndView deleteMSBluKrypt(@PathVariable("cloudName") String cloudName,
                     HttpServletRequest request, HttpServletResponse response) {
                 // Follows deleteBluKrypt step by step, but calls deleteMSBluKrypt and writes its
                 // own audit message.
                 ModelAndView modelAndView = new ModelAndView();
                 modelAndView.setViewName("jsonview");
                 try {
                     // An empty or missing gatewayName header skips every step and ends in the 406
                     // below.
                     String gatewayName = request.getHeader("gatewayName");
                     logger.debug(StringUtils.isEmpty(gatewayName)+ "Remove msappblukrypt API ......." + gatewayName);
                     if (!StringUtils.isEmpty(gatewayName)) {
                         CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                         if (!checkLicense(cl, response)) {
                             response.setStatus(HttpStatus.SC_BAD_REQUEST);
                                 return modelAndView;
                         }
                         User currentUser = new User();

                         int cloudId = cl.getCloud().getCloudId();
                         String token = request.getHeader("token");
                         String userName = request.getHeader("userName");
                 if (StringUtils.isNotEmpty(userName))
                   userName = decodeBase64UTFString(userName);
                 if (!performAuthorization(cloudId, cloudName, token, currentUser,
                   response, userName)) {
                               // An authorization failure returns null, while a license failure
                               // above returns the model with 400.
                               return null;
                   } 
                         // An empty or null result counts as success; a non-empty list stays in
                         // the model and the response becomes 406.
                         List<String> mappedPolicies = privacyGatewayService
                                 .deleteMSBluKrypt(cloudId, gatewayName);                  
                         modelAndView.addObject(mappedPolicies);
                         if(CollectionUtils.isEmpty(mappedPolicies))
                         {
                             // The audit record uses DELETE_BLUKRYPT, the same action type as the
                             // BluKrypt delete, with the header value as target.
                             response.setStatus(HttpStatus.SC_OK);
                             // update audit history about delete
                              auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                                       "deleted msBlukrypt ip address ", currentUser.getUserName(),
                                       gatewayName, "Portal", System.currentTimeMillis(),
                                       PCActionTypes.DELETE_BLUKRYPT.getActionTypeValue());
                             return modelAndView;
                         }
                         
                     }
                 } catch (Exception e) {
                     logger.debug(EXCEPTION + e);
                     response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                     return modelAndView;
                 }
                 // Reached when the header was empty or the delete returned a non-empty list.
                 response.setStatus(HttpStatus.SC_NOT_ACCEPTABLE);
                 return modelAndView;
             }
             
            /**
              * API to get all MongoProperties details by cloudName.
              *
              * @param cloudName
              * @param request
              * @param response
              * @return {@link ModelAndView}
              */
                 @RequestMapping(value = "cloud/{cloudName}/mongoProperties/load/all", method = RequestMethod.GET)
                 public ModelAndView loadAllMongoProperties(@PathVariable("cloudName") String pathCloudName,
                         HttpServletRequest request, HttpServletResponse response) {
                   // Replaced below by the licensed cloud's stored name once the license check
                   // passes.
                   String cloudName = pathCloudName;
                     logger.debug("calling load loadAllMongoProperties ...");
                     ModelAndView modelAndView = new ModelAndView();
                     modelAndView.setViewName("jsonview");

                     try {
                         CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                         if (!checkLicense(cl, response)) {
                             response.setStatus(HttpStatus.SC_BAD_REQUEST);
                             // A failed license check gives 400 and returns null rather than the
                             // model.
                             return null;
                         }
                         int cloudId = cl.getCloud().getCloudId();
                         // From here on the cloud name comes from the license record, so only
                         // validation sees the path spelling.
                         cloudName=cl.getCloud().getCloudName();
                               String token = request.getHeader("token");
                               String userName = request.getHeader("userName");
                         if (StringUtils.isNotEmpty(userName))
                           userName = decodeBase64UTFString(userName);
                         // Uses the overload without a User argument; a false result returns null
                         // with no status set here.
                         if (!performAuthorization(cloudId, cloudName, token,
                           response, userName)) {
                           return null;
                           }

                         List<MongoPropertiesElement> mongoPropertiesElements =  privacyGatewayService.getAllMongoProperties(cloudId);
                         // A null result is replaced by an empty list so the view never receives
                         // null for this entry.
                         if (mongoPropertiesElements == null) {
                             mongoPropertiesElements = new ArrayList<>();
                         }

                         modelAndView.addObject(mongoPropertiesElements);
                         response.setStatus(HttpStatus.SC_OK);
                     } catch (BaseException e) {
                         // Only BaseException is caught; it gives 500 and the empty model is still
                         // returned.
                         response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                         logger.trace("Error failed to loadAllMongoProperties ..." + e);
                         logger.error("Error failed to loadAllMongoProperties ..." + e.getMessage());
                     }

                     logger.debug("end of calling loadAllMongoProperties ...");

                     return modelAndView;

                 }
                 
                 /**
                  * API to add individual MongoProperties details.
                  *
                  * @param cloudName
                  * @param mongoPropertiesElement
                  * @param request
                  * @param response
                  */
                     @RequestMapping(value = "/cloud/{cloudName}/save/mongoProperties/", method = RequestMethod.POST)
                     public void saveOrUpdateMongoProperties(@PathVariable("cloudName") String cloudName,
                         @RequestBody MongoPropertiesElement mongoPropertiesElement,
                         HttpServletRequest request, HttpServletResponse response) {
                         try {
                             // License validation first; a failure gives 400 and nothing is
                             // updated or audited.
                             CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                             if (!checkLicense(cl, response)) {
                                 response.setStatus(HttpStatus.SC_BAD_REQUEST);
                                 return;
                             }
                             // A blank User goes to performAuthorization, and the audit record
                             // below reads its user name afterwards.
                             User currentUser = new User();

                             int cloudId = cl.getCloud().getCloudId();
                             String token = request.getHeader("token");
                             String userName = request.getHeader("userName");
                       if (StringUtils.isNotEmpty(userName))
                         userName = decodeBase64UTFString(userName);
                       if (!performAuthorization(cloudId, cloudName, token, currentUser,
                           response, userName)) {
                           return;
                           }
                    
                      // No result is read from the update, so the handler goes on to audit and to
                      // 200 whenever this call does not throw.
                      privacyGatewayService
                          .updateMongoProperties(cloudId, mongoPropertiesElement);      
                      // The record uses EDIT_BLUKRYPT as action type and the element's mongoIp as
                      // target.
                      auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                          "edit a Mongo properties ", currentUser.getUserName(),
                          mongoPropertiesElement.getMongoIp(), "Portal",
                          System.currentTimeMillis(),
                          PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());
                      response.setStatus(HttpStatus.SC_OK);
                    return;
                 } catch (Exception e) {
                   logger.debug(EXCEPTION + e);
                         // Any exception, from the update or from the audit, gives 500.
                         response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    return;
                     }
                 }
                     /**
                      * Deprecated handler that saves a PrivacyGatewayElement body as server
                      * details after getAuthToken, passing the raw userName with the azuretToken
                      * header.
                      */
                     @Deprecated
                     /**
                      * API to add individual server details.
                      *
                      * @param cloudName
                      * @param serverDetailsElement
                      * @param request
                      * @param response
                      */
                         @RequestMapping(value = "/cloud/{cloudName}/save/serverDetails/", method = RequestMethod.POST)
                         public void saveOrUpdateServerDetails(@PathVariable("cloudName") String cloudName,
                             @RequestBody PrivacyGatewayElement serverDetailsElement,
                                 HttpServletRequest request, HttpServletResponse response) {
                             try {
                                 CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                                 if (!checkLicense(cl, response)) {
                                     response.setStatus(HttpStatus.SC_BAD_REQUEST);
                                     return;
                                 }
                                 
                                 int cloudId = cl.getCloud().getCloudId();
                                 String token = request.getHeader("token");
                                 String userName = request.getHeader("userName");
                                 String azrToken = request.getHeader("azuretToken");
                                 // When authorization fails the handler returns without setting a
                                 // status of its own.
                                 if (!getAuthToken(cloudName, cloudId, token,
                                     response, userName, azrToken)) {
                                     return;
                                 }
                                 // Saves with no existence check and no audit record; 200 follows
                                 // whenever this call does not throw.
                                 privacyGatewayService
                                 .saveorUpdateServerDetailsElement(cloudId, serverDetailsElement); 
                                 response.setStatus(HttpStatus.SC_OK);
                             } catch (Exception e) {
                               logger.debug(EXCEPTION + e);
                                     response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                                }
                             }
                         /**
                          * API to load individual server details.
                          *
                          * @param cloudName
                          * @param request
                          * @param response
                          * @return {@link ModelAndView}
                          */
                              @Deprecated
                             @RequestMapping(value = "/cloud/{cloudName}/save/serverDetails/", method = RequestMethod.GET)
                                public ModelAndView getServerDetails(@PathVariable("cloudName") String pathCloudName,
                                      HttpServletRequest request, HttpServletResponse response) {
                                  // Deprecated GET on the same path that saveOrUpdateServerDetails
                                  // serves for POST; the gatewayName header picks the entry to
                                  // return.
                                  String cloudName = pathCloudName;
                                    logger.debug("calling load getServerDetails ...");
                                    ModelAndView modelAndView = new ModelAndView();
                                    modelAndView.setViewName("jsonview");

                                    try {
                                        CloudLicenseTo cl = licenseService.validateLicense(cloudName);

                                        if (!checkLicense(cl, response)) {
                                            response.setStatus(HttpStatus.SC_BAD_REQUEST);
                                            // A failed license check gives 400 and returns null
                                            // rather than the model.
                                            return null;
                                        }

                                        // Read without any check, so a missing header reaches the
                                        // service as null.
                                        String gatewayName = request.getHeader("gatewayName");
                                        
                                        int cloudId = cl.getCloud().getCloudId();
                                        String token = request.getHeader("token");
                                        String userName = request.getHeader("userName");
                          String azrToken = request.getHeader("azuretToken");
                          // getAuthToken receives the raw userName with no Base64 decoding, along
                          // with the azuretToken header.
                          if (!getAuthToken(cloudName, cloudId, token,
                              response,userName,azrToken)) {
                                          return null;
                                          }
                                    PrivacyGatewayElement detailsElement = privacyGatewayService
                                             .getServerDetails(cloudId, gatewayName);
                                        // A null result becomes a new, empty PrivacyGatewayElement
                                        // so the view always receives an object.
                                        if (detailsElement == null) {
                                        detailsElement = new PrivacyGatewayElement();
                                        }

                                        modelAndView.addObject(detailsElement);
                                        response.setStatus(HttpStatus.SC_OK);
                                    } catch (BaseException e) {
                                        // Only BaseException is caught; it gives 500 and the empty
                                        // model is still returned.
                                        response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                                        logger.trace("Error failed to loadAllMongoProperties ..." + e);
                                        logger.error("Error failed to loadAllMongoProperties ..." + e.getMessage());
                                    }

                                    logger.debug("end of calling getServerDetails ...");

                                    return modelAndView;

                                }
                             /**
                               * Method is to compare two strings
                               * 
                               * @param fieldName
                               * @param oldValue
                               * @param newValue
                               * @param fieldChanges
                               **/
                         private void compareField(String fieldName, String oldValue, String newValue,
                             Map<String, String> fieldChanges) {
                             // A null stored value never records a change, while a null new value
                             // against a stored "a" records ` "a" => "null"`; example: ("Port
                             // Number", "443", "8443") stores ` "443" => "8443"` under "Port
                             // Number".
                             if (oldValue != null && !oldValue.equals(newValue)) {
                                 fieldChanges.put(fieldName, " \"" + oldValue + "\" => \"" + newValue + "\"");
                             }
                         }

                         /**
                          * Scans every cloud on each call and returns the name of the first one
                          * whose id matches, or null when none does; saveOrUpdatePG is its only
                          * caller.
                          */
                         private String getCloudName(int cloudId) {
                           List<Cloud> clouds = cloudDao.getAllClouds();
                           for (Cloud cloud : clouds){
                                 int tempCloudId = cloud.getCloudId();
                                 if(tempCloudId == cloudId) {
                                   return cloud.getCloudName();
                               }
                           }
                           return null;
                         }
}
