/*
 * Spring MVC controller for portal requests under cloud/{cloudName} that save, list and delete a
 * device's user-defined folders and return a device's backup policy summary. Every handler first
 * validates the license for the path cloud name through checkLicense. It then switches to the
 * licensed cloud's own name and id, reads the token and userName headers, and calls
 * performAuthorization before any service work. Writes look up the device by UUID, change folders
 * through UserDefinedFolderService and then record an audit entry naming the device. Outcomes are
 * reported as response status codes, and the two GET handlers return a ModelAndView rendered by
 * the "jsonview" view.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserDefinedFolderService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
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

public class UserDefinedFolderController extends BaseController {

    private static Logger logger = LogManager.getLogger(UserDefinedFolderController.class);

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private UserDefinedFolderService userDefinedFolderService;

    @Autowired
    private BackupPolicyService backupPolicyService;

    @Autowired
    private UserManagementService userManagementService;
    @Autowired
    private AuditHistoryService auditHistoryService;
    @Autowired
    private DeviceManagementService deviceManagementService;

    /**
     * Request header names read by several handlers; the token, folderPath and folderType headers
     * are also read, the first two by literal name.
     */
    private static final String DEVICE_UUID = "deviceUUID";
    private static final String USER_NAME = "userName";
    private static final String FOLDER_TYPE = "folderType";
    private static final String ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS = "Error failed to load all BackupFolders  ...";

    /**
     * Saves one folder described by the JSON body; the body's deviceUUID selects the device. Sets
     * 200 on success, 400 for an unknown device and 500 for any exception, while a license failure
     * returns with whatever status checkLicense set.
     */
    @RequestMapping(value = "cloud/{cloudName}/userBackupFolder/save", method = RequestMethod.POST)
    public void saveUserDefinedFolder(@PathVariable("cloudName") String pathCloudName,
            @RequestBody UserDefinedFolderElement folderElement, HttpServletRequest request,
            HttpServletResponse response) {

        String cloudName = pathCloudName;

        logger.debug("calling saveUserDefinedFolder ...");

        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                return;
            }

            // From here on the canonical name and id of the licensed cloud are used, not the raw
            // path segment.
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            // The userName header carries Base64 text; it is decoded only when non-empty, and the
            // decoded name is what performAuthorization receives.
            String userName = request.getHeader(USER_NAME);
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            // The same header is read and decoded again to name the actor in the audit record.
            String actionBy = request.getHeader(USER_NAME);
            actionBy = decodeBase64UTFString(actionBy);

            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return;

            Device device = deviceManagementService.getDeviceByDeviceUUID(cloudId, cloudName,
                    folderElement.getDeviceUUID());

            // An unknown device stops the request with 400 before anything is saved.
            if (device == null) {
                response.setStatus(400);
                return;
            }

            logger.debug(">>>>>>>>>>>>" + folderElement.getFolderType() + "----" + folderElement.getDeviceUUID() + " "
                    + folderElement.getUserName());
            // The folder is saved before the audit entry is written, so if auditing throws, the
            // folder stays saved but the caller still gets 500 from the catch block.
            userDefinedFolderService.saveUserDefinedFolders(cloudId, cloudName, folderElement);

            // For folderType "Include", path "docs" and device "Laptop" the message reads "added
            // asset level include /docs to the asset name:Laptop"; the source is recorded as
            // "Portal" with the current time.
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "added asset level " + folderElement.getFolderType().toLowerCase() + " /"
                            + folderElement.getFolderPath() + " to the asset name:" + device.getDeviceName(),
                    actionBy, StringUtils.EMPTY, "Portal", System.currentTimeMillis(),
                    PCActionTypes.ALLOW_ADMINISTRATOR_TO_VIEW_RESTORE.getActionTypeValue());

            response.setStatus(200);

        } catch (Exception e) {
            response.setStatus(500);
            logger.trace("Error failed to save UserDefinedFolder ..." + e);
            logger.error("Error failed to save UserDefinedFolder ..." + e.getMessage());
        }

        logger.debug("end of calling saveUserDefinedFolder ...");

    }

    /**
     * Lists the folders stored for the deviceUUID and userName headers; unlike the save handler,
     * the userName header is used as sent, without Base64 decoding.
     */
    @RequestMapping(value = "cloud/{cloudName}/userBackupFolder/load/all", method = RequestMethod.GET)
    public ModelAndView getAllBackupFolders(@PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response) {

        String cloudName = pathCloudName;
        logger.debug("calling load all userBackupFolder ...");
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");

        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                // A failed license check always ends as 400 here, overriding any status
                // checkLicense set, and no view is returned.
                response.setStatus(400);
                return null;
            }
            cloudName = cl.getCloud().getCloudName();

            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");

            String userName = request.getHeader(USER_NAME);
            String deviceUUID = request.getHeader(DEVICE_UUID);

            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return null;

            List<UserDefinedFolderElement> backupFolderElementElements = userDefinedFolderService
                    .getAllUserDefinedFolders(cloudId, cloudName, deviceUUID, userName);

            if (backupFolderElementElements.isEmpty()) {
                backupFolderElementElements = new ArrayList<>();
            }

            // The list is added without an attribute name, so Spring derives the name from the
            // element type; Spring's ModelMap skips empty collections added this way, so an empty
            // result adds no list to the model.
            modelAndView.addObject(backupFolderElementElements);
            response.setStatus(200);

        } catch (BaseException e) {
            // Only BaseException is caught here; other exceptions propagate out of the handler.
            response.setStatus(500);
            logger.trace(ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS + e);
            logger.error(ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS + e.getMessage());
        }

        logger.debug("end of load all userBackupFolder ...");
        return modelAndView;

    }

    /**
     * Deletes one folder; this overloads the save handler's method name, and only the request
     * mapping tells them apart. Every input comes from headers, and userName is not decoded here.
     */
    @RequestMapping(value = "cloud/{cloudName}/userBackupFolder/delete", method = RequestMethod.POST)
    public void saveUserDefinedFolder(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
            HttpServletResponse response) {

        logger.debug("calling deleteUserDefinedFolder ...");
        String cloudName = pathCloudName;
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                return;
            }

            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader(USER_NAME);
            String deviceUUID = request.getHeader(DEVICE_UUID);
            String folderPath = request.getHeader("folderPath");
            String folderType = request.getHeader(FOLDER_TYPE);
            String actionBy = request.getHeader(USER_NAME);

            // Authorization runs after all headers are read but before the device lookup, so an
            // unauthorized caller never reaches the service layer.
            if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
                return;
            }

            logger.debug("folderPath ...." + folderPath + " .....deviceUUID..." + deviceUUID + ".....userName....."
                    + userName + ".........folderType......" + folderType);

            Device device = deviceManagementService.getDeviceByDeviceUUID(cloudId, cloudName, deviceUUID);
            if (device == null) {
                logger.error("Device not found");
                response.setStatus(400);
                return;
            }

            // The row is deleted before the audit entry, and both use the same folderPath,
            // deviceUUID, userName and folderType headers.
            userDefinedFolderService.deleteUserDefinedFolder(cloudId, cloudName, folderPath, deviceUUID, userName,
                    folderType);

            String deviceName = device.getDeviceName();

            // For folderType "Include", path "docs" and device "Laptop" the message reads "removed
            // asset level include docs from the asset name:Laptop", with no slash before the path,
            // unlike the save message.
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "removed asset level " + folderType.toLowerCase() + " " + folderPath + " from the asset name:"
                            + deviceName,
                    actionBy, StringUtils.EMPTY, "Portal", System.currentTimeMillis(),
                    PCActionTypes.DELETE_USER_DEFINED_FOLDER.getActionTypeValue());

            response.setStatus(200);

        } catch (BaseException e) {
            response.setStatus(500);
            logger.trace("Error failed to deleteUserDefinedFolder ..." + e);
            logger.error("Error failed to deleteUserDefinedFolder ..." + e.getMessage());
        }
        logger.debug("end of calling deleteUserDefinedFolder ...");

    }

    /**
     * Returns the backup policy summary for the deviceUUID header, with maxSizeAllowed rewritten
     * into readable units. A BaseException sets the status that the exception carries, and any
     * other failure sets 500; both return no body.
     */
    @RequestMapping(value = "cloud/{cloudName}/bsportal/policy/info", method = RequestMethod.GET)
    public ModelAndView getPolicyInfo(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
            HttpServletResponse response) {

        String cloudName = pathCloudName;

        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");

        logger.debug("calling bsportal/policy/info ...");

        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                return null;
            }
            cloudName = cl.getCloud().getCloudName();

            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader(USER_NAME);
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }

            if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
                return null;
            }

            // authorizationService is inherited from BaseController; the token's details give the
            // user that checkIfUserIsValid checks before any policy data is read.
            AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
                    token);

            if (!checkIfUserIsValid(authorizationTokens.getUser(), 0, response)) {
                return null;
            }
            String deviceUUID = request.getHeader(DEVICE_UUID);

            BluSyncPortalBackupPolicyElement bsDeviceInfoElement = userDefinedFolderService.getBluSyncPortalBackupPolicy(
                    cloudId, cloudName, deviceUUID, cl.getCloud());

            // maxSizeAllowed must hold a whole number as text; a null, empty or non-numeric value
            // throws here, ends the request with 500 and returns no body. For example "2048"
            // becomes "2.00 GB".
            try {
                String maxSizeAllowed = bsDeviceInfoElement.getMaxSizeAllowed();
                long size = Long.parseLong(maxSizeAllowed);
                String formatFileSize = formatFileSize(size);
                bsDeviceInfoElement.setMaxSizeAllowed(formatFileSize);

            } catch (Exception e) {

                logger.trace("BaseException   :" + e);
                logger.error("BaseException   :" + e.getMessage());
                response.setStatus(500);
                return null;
            }

            modelAndView.addObject(bsDeviceInfoElement);
            response.setStatus(200);
            return modelAndView;

        } catch (BaseException e) {

            logger.trace("BaseException   :" + e);
            logger.error("BaseException   :" + e.getMessage());
            response.setStatus(e.getErrorStatus());
            return null;

        } catch (Exception e) {

            logger.trace("Exception   :" + e);
            logger.error("Exception   :" + e.getMessage());
            response.setStatus(500);
            return null;
        }
    }

    /**
     * Treats size as megabytes and picks the largest unit whose value is strictly above 1: 500
     * gives "500.00 MB", 2048 gives "2.00 GB", 3145728 gives "3.00 TB", while exactly 1024 stays
     * "1024.00 MB" because 1.0 is not above 1.
     */
    public static String formatFileSize(long size) {
        String hrSize = "";
        double m = size;
        double g = size / 1024.0;
        double t = size / 1024.0 / 1024.0;

        // DecimalFormat uses the default locale's symbols, so the decimal separator can be a
        // comma; rounding is half-even to two places.
        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            hrSize = dec.format(m).concat(" MB");
        }

        return hrSize;
    }

    /**
     * Despite its method name, this deletes a folder through the same deleteUserDefinedFolder call
     * as the folder delete handler. It first refuses the request when the user's backup policy has
     * legal hold enabled.
     */
    @RequestMapping(value = "cloud/{cloudName}/userExcludedFolder/delete", method = RequestMethod.POST)
    public void saveUserExcludedFolder(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
            HttpServletResponse response) {

        String cloudName = pathCloudName;

        logger.debug("calling deleteUserExcludedFolder ...");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                return;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String deviceUUID = request.getHeader(DEVICE_UUID);
            String userName = request.getHeader(USER_NAME);
            String folderPath = request.getHeader("folderPath");
            String folderType = request.getHeader(FOLDER_TYPE);
            String actionBy = request.getHeader(USER_NAME);

            if (!performAuthorization(cloudId, cloudName, token, response, userName))
                return;

            // The raw userName header is resolved to a user so that the user's policy name can be
            // read; the policy is then fetched by cloud id and that name.
            UserElement userByUserNameOrEmail = userManagementService.getUserByUserNameOrEmail(cl.getCloud(), userName);

            BackupPolicy backupPolicy = backupPolicyService.getBackupPolicy(cloudId,
                    userByUserNameOrEmail.getPolicyName());
            logger.debug(userByUserNameOrEmail.getPolicyName() + " POLICY NAME........... " + userName);
            logger.debug(" POLICY NAME. legalhold flag......... " + backupPolicy.isLegalHoldEnabled());
            if (backupPolicy.isLegalHoldEnabled()) {
                logger.debug("User cannot be admin He/She is under legal hold .......");
                // 447 is the status returned for a user under legal hold, and nothing is deleted
                // or audited.
                response.setStatus(447);
                return;
            }

            Device device = deviceManagementService.getDeviceByDeviceUUID(cloudId, cloudName, deviceUUID);
            if (device == null) {
                logger.error("Device not found");
                return;
            }
            // The delete and its audit entry use the same message format and action type as the
            // folder delete handler, so the two endpoints produce identical history records.
            userDefinedFolderService.deleteUserDefinedFolder(cloudId, cloudName, folderPath, deviceUUID, userName,
                    folderType);

            String deviceName = device.getDeviceName();

            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "removed asset level " + folderType.toLowerCase() + " " + folderPath + " from the asset name:"
                            + deviceName,
                    actionBy, StringUtils.EMPTY, "Portal", System.currentTimeMillis(),
                    PCActionTypes.DELETE_USER_DEFINED_FOLDER.getActionTypeValue());
            response.setStatus(200);
        } catch (BaseException e) {
            // Only BaseException is caught, which sets 500; the closing debug line still runs
            // afterward.
            response.setStatus(500);
            logger.trace("Error failed to deleteUserExcludedFolder ..." + e);
            logger.error("Error failed to deleteUserExcludedFolder ..." + e.getMessage());
        }
        logger.debug("end of calling deleteUserExcludedFolder ...");
    }

}
