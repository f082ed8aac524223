/*
 * Serves HTTP endpoints that read and write a cloud's portal properties and manage its branding
 * files, with reads rendered through the "jsonview" view and every outcome reported as a response
 * status code. Each handler first resolves the cloud by name through the license service and sets
 * 404 when checkLicense rejects it. It then authorizes the caller from request headers before
 * calling PortalPropertiesService or BlobStorageHelper. Property endpoints authorize with
 * getAuthToken, and the properties GET may skip that step and return only a reduced set of keys.
 * Branding endpoints Base64-decode the userName header and use performAuthorization; the URL and
 * purge endpoints choose among four fixed file names by header flags.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.PortalPropertiesService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.BrandingItemList;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.domain.PortalProperties;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Spring MVC controller whose handlers write results through the HttpServletResponse status and
 * headers rather than return values, except the two GET handlers that hand back a jsonview model.
 */
@Controller
public class PortalPropertiescontroller extends BaseController {

    private static Logger logger = LogManager.getLogger(PortalPropertiescontroller.class);

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private PortalPropertiesService portalPropertiesService;

    /**
     * Only read here to get the cloud's brevity-logging flag for the printLogs call in the
     * properties GET.
     */
    @Autowired
    CloudConfigRegistry registry;

    /**
     * Builds the branding file URLs returned as response headers and deletes branding files by
     * path in the purge endpoint.
     */
    @Autowired
    private BlobStorageHelper blobStorageHelper;
    
    /**
     * Equals 1024 × 1024 and is passed as the last argument of every uploadreportsToBlob call in
     * this class.
     */
    private static long ONE_MIB = 1048576;

    /**
     * Returns the stored portal properties for the licensed cloud: the full object to callers that
     * pass authorization, or a fixed subset of ten keys when the token check is skipped.
     */
    @Deprecated
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/portalProperties/", method = RequestMethod.GET)
    public ModelAndView getCloudProperties(@PathVariable("versionNumber") String versionNumber, @PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response) {
        String cloudName = pathCloudName;
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {

            // The cloud id used by every later step comes from this license lookup, so nothing
            // else runs until checkLicense accepts it.
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
                // RETURN ON LICENSE NOT VALID
            }

            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String internalcall = request.getHeader("internalcall");
            // skipToken becomes true only when the token header is empty and the internalcall
            // header is either empty or equals "true" in any case. For example, no headers at all
            // skips authorization, while internalcall=false with no token still runs getAuthToken
            // with a null token.
            boolean skipToken = false;
            if ((StringUtils.isEmpty(internalcall) || (StringUtils.isNotEmpty(internalcall) && internalcall.equalsIgnoreCase("true"))) && StringUtils.isEmpty(token)) {
                skipToken = true;
            }
            if (!skipToken) {
                // The header name is read exactly as spelled here, so a client sending a
                // differently spelled header supplies no value.
                String azureToken = request.getHeader("azuretToken");
                if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
                    return null;
                }
            }

            // Calls the registry a second time with the same cloud id already held in cloudId.
            printLogs("calling portalPropertes/get...", registry.get(cl.getCloud().getCloudId()).isBrevityLogging());

            PortalProperties components = portalPropertiesService.getPortalProperties(cl.getCloud().getCloudId());

            // A cloud with no stored properties gets 404 and a null view instead of an empty
            // object.
            if (components == null) {

                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            // The branch is chosen by the same skipToken flag that bypassed authorization, so
            // unauthenticated callers can only reach this reduced copy.
            if (skipToken) {
                // without a token only a limited subset of the properties is returned
                PortalProperties portalProperties = new PortalProperties();
                Map<String, Object> componentsProperties = new HashMap<>();
                // Keys absent from the stored map are still added, with a null value, so the
                // reduced response always carries these ten names.
                componentsProperties.put("enableRecaptcha", components.getComponentsProperties().get("enableRecaptcha"));
                componentsProperties.put("multifactorAuthWithAccessCode",
                        components.getComponentsProperties().get("multifactorAuthWithAccessCode"));
                componentsProperties.put("eyeOption", components.getComponentsProperties().get("eyeOption"));
                componentsProperties.put("allowPasswordReset", components.getComponentsProperties().get("allowPasswordReset"));
                componentsProperties.put("useLocalPackage", components.getComponentsProperties().get("useLocalPackage"));
                componentsProperties.put("ENABLE_IDEAL_TIMEOUT", components.getComponentsProperties().get("ENABLE_IDEAL_TIMEOUT"));
                componentsProperties.put("IDEAL_TIMEOUT", components.getComponentsProperties().get("IDEAL_TIMEOUT"));
                componentsProperties.put("internalLoginText", components.getComponentsProperties().get("internalLoginText"));
                componentsProperties.put("externalLoginText", components.getComponentsProperties().get("externalLoginText"));
                componentsProperties.put("complexPassword", components.getComponentsProperties().get("complexPassword"));
                portalProperties.setComponentsProperties(componentsProperties);
                // Only the component name and the ten keys are copied; any other field of the
                // stored object stays unset in the reduced copy.
                portalProperties.setComponentName(components.getComponentName());
                response.setStatus(HttpServletResponse.SC_OK);
                modelAndView.addObject(portalProperties);
            } else {

                // Authorized callers receive the stored object unchanged, including keys outside
                // the ten listed above.
                response.setStatus(HttpServletResponse.SC_OK);
                modelAndView.addObject(components);
            }

        } catch (BaseException e) {
            // Only BaseException is caught; the method then still returns the jsonview model,
            // which holds no object, alongside the 500 status.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading properties files ..." + e);
            logger.debug("Error properties ..." + e.getMessage());
        }
        logger.debug("end of calling portalPropertes ...");
        return modelAndView;

    }

    /**
     * Saves the posted properties element for the licensed cloud and reports 200 when the service
     * confirms the update, 204 when it does not.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/portalProperties/", method = RequestMethod.POST)
    public void updateCloudProperties(@PathVariable("versionNumber") String versionNumber, @PathVariable("cloudName") String pathCloudName,
            @RequestBody PortalPropertiesElement portalPropertiesElement, HttpServletRequest request, HttpServletResponse response) {
        String cloudName = pathCloudName;
        logger.debug("saving portalProperties/post...");
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
                // RETURN ON LICENSE NOT VALID
            }

            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String azureToken = request.getHeader("azuretToken");

            // Unlike the GET, there is no skip path here, so every write goes through getAuthToken
            // with the token, userName and azuretToken headers.
            if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
                return;
                // RETURN ON AUTHORIZATION FAILED
            }
            logger.debug("....properties...." + portalPropertiesElement.getComponentName());

            logger.debug("....properties...." + portalPropertiesElement.toString());

            // A false result from updateComponents is reported as 204 No Content rather than as an
            // error status.
            if (portalPropertiesService.updateComponents(cl.getCloud().getCloudId(), portalPropertiesElement)) {
                logger.debug("properties are save successfully...........");
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        } catch (BaseException e) {
            // Other runtime exceptions are not caught here and leave the handler to the framework.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        }
    }

    /**
     * Stores the posted list of branding items for the licensed cloud after authorization.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/", method = RequestMethod.POST)
    public void saveBrandingItems(@PathVariable("versionNumber") String versionNumber, @PathVariable("cloudName") String pathCloudName,
            @RequestBody BrandingItemList brandingItemList, HttpServletRequest request, HttpServletResponse response) {
        String cloudName = pathCloudName;
        logger.debug("saving saveBrandingItems/post...");
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
                // RETURN ON LICENSE NOT VALID
            }

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            // The userName header is Base64-decoded only when present; a missing header reaches
            // performAuthorization as null or empty.
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            // Branding endpoints authorize with performAuthorization, which takes no azuretToken
            // header, unlike the property endpoints.
            if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName)) {
                return;
                // RETURN ON AUTHORIZATION FAILED
            }

            // The list is passed to the service as received; any return value of saveBrandingItem
            // is not checked, so 200 is set whenever the call returns without throwing.
            List<BrandingItem> brandingItems = brandingItemList.getBrandingItems();
            portalPropertiesService.saveBrandingItem(cl.getCloud().getCloudId(), brandingItems);
            response.setStatus(HttpServletResponse.SC_OK);

        } catch (BaseException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        } catch (Exception e) {
            // This second catch turns any other exception, including failures in Base64 decoding,
            // into a 500 as well.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        }
    }

    /**
     * Returns the stored branding items of the licensed cloud as a jsonview model.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/", method = RequestMethod.GET)
    public ModelAndView getBrandingItems(@PathVariable("versionNumber") String versionNumber, @PathVariable("cloudName") String pathCloudName,
            HttpServletRequest request, HttpServletResponse response) {
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        String cloudName = pathCloudName;
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
                // RETURN ON LICENSE NOT VALID
            }

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName)) {
                return null;
                // RETURN ON AUTHORIZATION FAILED
            }

            List<BrandingItem> brandingItemList = portalPropertiesService.getBrandingItems(cl.getCloud().getCloudId());
            // An empty list yields 204 with no body; a null list would throw here and end in the
            // catch below with 500.
            if (brandingItemList.size() > 0) {
                modelAndView.addObject(brandingItemList);
                response.setStatus(HttpServletResponse.SC_OK);
                return modelAndView;
            } else {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return null;
            }

        } catch (Exception e) {
            // Every failure path, including BaseException, ends here with 500 and a null view.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        }
        return null;
    }

    /**
     * Deletes the branding item named by the fileName header for the licensed cloud.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/", method = RequestMethod.DELETE)
    public void deleteBrandingItems(@PathVariable("versionNumber") String versionNumber,
            @PathVariable("cloudName") String pathCloudName, HttpServletRequest request, HttpServletResponse response) {
        // The view built here is never returned, because the handler returns void.
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        String cloudName = pathCloudName;
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
                // RETURN ON LICENSE NOT VALID
            }

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName)) {
                return;
                // RETURN ON AUTHORIZATION FAILED
            }

            // The fileName header is passed through as received, so a missing header reaches the
            // service as null.
            String fileName = request.getHeader("fileName");
            boolean isSuccess = portalPropertiesService.deleteBrandingItems(cl.getCloud().getCloudId(), fileName);
            // A false result from the service is reported as 500, the same status as a thrown
            // exception.
            if (isSuccess) {
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error to delete  Branding Items..." + e);
            logger.debug("Error Branding Items ..." + e.getMessage());
        }
    }

    /**
     * For each of four flag headers equal to "true" in any case, asks the blob helper for a URL to
     * one fixed branding file and echoes it in a response header of the same name. For example,
     * headers loginPagelogourl=true and disclaimerFileurl=TRUE make two calls and add only those
     * two response headers.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/url", method = RequestMethod.GET)
    public void getUrlForBrandingItems(@PathVariable("versionNumber") String versionNumber,
            @PathVariable("cloudName") String pathCloudName, HttpServletRequest request, HttpServletResponse response) {
        String cloudName = pathCloudName;
        logger.debug("saving saveBrandingItems ...");
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName)) {
                return;
            }
            String loginPagelogourl = null;
            String headerLogourl = null;
            String disclaimerFileurl = null;
            String gettingStartedFileurl = null;
            // The brandings label is passed as both the third and fourth arguments of every upload
            // call below.
            String brandingLabel = ContainerNames.TYPE.BRANDINGS.getProductType();
            String createheaderLogoURL = request.getHeader("headerLogourl");
            String createdisclaimerURL = request.getHeader("disclaimerFileurl");
            String createloginLogoURL = request.getHeader("loginPagelogourl");
            String createHelpGuideURL = request.getHeader("gettingStartedFileurl");
            // Any other header value, including "yes" or "1", leaves this file out of the
            // response.
            if (StringUtils.isNotEmpty(createloginLogoURL) && createloginLogoURL.equalsIgnoreCase("true")) {
                loginPagelogourl = blobStorageHelper.uploadreportsToBlob(cl.getCloud(), "login_logo.png", brandingLabel,
                        brandingLabel, true, ONE_MIB);
                response.setHeader("loginPagelogourl", loginPagelogourl);
            }
            if (StringUtils.isNotEmpty(createheaderLogoURL) && createheaderLogoURL.equalsIgnoreCase("true")) {
                headerLogourl = blobStorageHelper.uploadreportsToBlob(cl.getCloud(), "header_logo.png", brandingLabel,
                        brandingLabel, true, ONE_MIB);
                response.setHeader("headerLogourl", headerLogourl);
            }
            if (StringUtils.isNotEmpty(createdisclaimerURL) && createdisclaimerURL.equalsIgnoreCase("true")) {
                disclaimerFileurl = blobStorageHelper.uploadreportsToBlob(cl.getCloud(), "disclaimer.txt", brandingLabel,
                        brandingLabel, true, ONE_MIB);
                response.setHeader("disclaimerFileurl", disclaimerFileurl);
            }
            if (StringUtils.isNotEmpty(createHelpGuideURL) && createHelpGuideURL.equalsIgnoreCase("true")) {
                gettingStartedFileurl = blobStorageHelper.uploadreportsToBlob(cl.getCloud(), "gettingStarted.pdf",
                        brandingLabel, brandingLabel, true, ONE_MIB);
                response.setHeader("gettingStartedFileurl", gettingStartedFileurl);
            }
            // 200 is set even when no flag header matched, in which case the response carries no
            // URL headers.
            response.setStatus(HttpServletResponse.SC_OK);

        } catch (BaseException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error("Error loading portalProperties..." + e);
            logger.debug("Error portalProperties ..." + e.getMessage());
        }

    }

    /**
     * Deletes the branding files selected by the same four flag headers as the URL endpoint. There
     * is no try block, so exceptions from license lookup, decoding or purging propagate to the
     * framework.
     */
    @RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/purgbrandings/purge", method = RequestMethod.DELETE)
    public void purgeBrandingItems(
            @PathVariable("versionNumber") String versionNumber, 
            @PathVariable("cloudName") String pathCloudName, HttpServletRequest request, HttpServletResponse response) {

        String cloudName = pathCloudName;
        CloudLicenseTo cl = licenseService.validateLicense(cloudName);
        if (!checkLicense(cl, response)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String token = request.getHeader("token");
        String userName = request.getHeader("userName");
        if (StringUtils.isNotEmpty(userName)) {
            userName = decodeBase64UTFString(userName);
        }
        if (!performAuthorization(cl.getCloud().getCloudId(), cloudName, token, response, userName)) {
            return;
        }
        // Collects one full path per selected file; with no flags set the empty list is still
        // handed to purgeBrandings.
        List<String> paths = new ArrayList<>();

        String loginPagelogourl = null;
        String headerLogourl = null;
        String disclaimerFileurl = null;
        String gettingStartedFileurl = null;
        String createheaderLogoURL = request.getHeader("headerLogourl");
        String createdisclaimerURL = request.getHeader("disclaimerFileurl");
        String createloginLogoURL = request.getHeader("loginPagelogourl");
        String createHelpGuideURL = request.getHeader("gettingStartedFileurl");
        // Builds separator, lowercased brandings label, separator, cloud name, separator,
        // lowercased label again, separator. For a cloud named acme each path is that prefix with
        // acme in the middle, followed by a file name such as login_logo.png.
        String filePath = GeneralHelperConstant.CLOUD_PATH_SEPARATOR + ContainerNames.TYPE.BRANDINGS.getProductType().toLowerCase()
                + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + cloudName + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
                + ContainerNames.TYPE.BRANDINGS.getProductType().toLowerCase()
                + GeneralHelperConstant.CLOUD_PATH_SEPARATOR;
        // The file names here match those used by the URL endpoint, so a purge removes the same
        // files that endpoint addresses.
        if (StringUtils.isNotEmpty(createloginLogoURL) && createloginLogoURL.equalsIgnoreCase("true")) {
            loginPagelogourl = filePath + "login_logo.png";
            paths.add(loginPagelogourl);

        }
        if (StringUtils.isNotEmpty(createheaderLogoURL) && createheaderLogoURL.equalsIgnoreCase("true")) {
            headerLogourl = filePath + "header_logo.png";
            paths.add(headerLogourl);
        }
        if (StringUtils.isNotEmpty(createdisclaimerURL) && createdisclaimerURL.equalsIgnoreCase("true")) {
            disclaimerFileurl = filePath + "disclaimer.txt";
            paths.add(disclaimerFileurl);
        }
        if (StringUtils.isNotEmpty(createHelpGuideURL) && createHelpGuideURL.equalsIgnoreCase("true")) {
            gettingStartedFileurl = filePath + "gettingStarted.pdf";
            paths.add(gettingStartedFileurl);
        }
        // The code returned by purgeBrandings is set unchanged as the HTTP status, so this handler
        // has no status of its own for success or failure.
        int responseCode=blobStorageHelper.purgeBrandings(paths);
        response.setStatus(responseCode);

    }
}
