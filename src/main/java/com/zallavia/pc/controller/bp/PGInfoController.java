/*
 * Spring MVC controller with four deprecated GET report endpoints for a named cloud, each
 * answering with a list of PGInfoElement through the "jsonview" view. Every handler runs the same
 * sequence: validate the license for the path cloud name, pass it to checkLicense, read the token,
 * userName and azuretToken headers for getAuthToken, then run one PGInfoService query. If either
 * check fails, the handler returns null, so no view is rendered and the response keeps whatever
 * status and headers were already written to it. Any exception instead sets an errorMessage header
 * and status 500, and the handler still returns the model. The three trend endpoints take their
 * date range from the startDate and endDate headers and pass those strings on unchanged.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.PGInfoService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.PGInfoElement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PGInfoController extends BaseController {

    /**
     * On failure each handler logs twice: at trace with the exception's toString, and at error
     * with its message only.
     */
    private static Logger logger = LogManager.getLogger(PGInfoController.class);

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private PGInfoService pgInfoService;
    @Autowired
    CloudConfigRegistry registry;

    /**
     * Used both as the value of the errorMessage response header and as the log prefix, so clients
     * never see the exception's own text.
     */
    private static final String EXCEPTION = "Exception ";

    /**
     * Names of the request headers, not query parameters, that carry the trend date range.
     */
    private static final String START_DATE = "startDate";

    private static final String END_DATE = "endDate";

    private static final String INVALID_CLOUD_NAME = "Invalid cloud name ....";

    /**
     * Total storage per PG with no date range; note the trailing slash in the mapping, which the
     * trend routes lack.
     */
    @RequestMapping(value = "cloud/{cloudName}/report/sizeperpg/", method = RequestMethod.GET)
    @Deprecated
    public ModelAndView getPgSize(@PathVariable(value="cloudName") String cloudName, HttpServletRequest request,
            HttpServletResponse response) {
        logger.debug("Entering getsize per PG #$#$#$$$$$$ ");
        List<PGInfoElement> infoElements = new ArrayList<PGInfoElement>();
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);

            // Only this handler sets 400 itself after a failed license check; the others rely on
            // what checkLicense writes.
            if (!checkLicense(cl, response)) {
                response.setStatus(400);
                return null;
            }

            // The cloud id comes from the validated license, not from the request, and is what
            // getAuthToken checks the caller against.
            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            // The header name is spelled "azuretToken" in every handler, and clients must send
            // exactly that name.
            String azureToken = request.getHeader("azuretToken");
            if(!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)){
                return null;
            }

            // Both id and name are taken from the license object here, whereas the trend handlers
            // pass the raw path cloudName.
            infoElements = pgInfoService.getTotalStoragePerPG(cl.getCloud().getCloudId(), cl.getCloud().getCloudName());
        } catch (Exception e) {
        	response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(500);
            logger.trace(EXCEPTION + e);
            logger.error(EXCEPTION + e.getMessage());
        }

        // Runs on both the success and exception paths; addObject with no name derives the model
        // key from the list's element type.
        modelAndView.addObject(infoElements);
        return modelAndView;
    }

    /**
     * PG size trend over the header-supplied date range; null headers reach the service as null.
     */
    @RequestMapping(value = "cloud/{cloudName}/report/trends/sizeperpg", method = RequestMethod.GET)
    @Deprecated
    public ModelAndView getTrendReportPgSize(@PathVariable(value="cloudName") String cloudName, HttpServletRequest request,
            HttpServletResponse httpResponse) {
        logger.debug("Entering /report/trends/sizeperpg per PG #$#$#$$$$$$ ");

        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");

        String startDate = request.getHeader(START_DATE);
        String endDate = request.getHeader(END_DATE);
        logger.debug(startDate+"Entering /report/trends/sizeperpg per PG #$#$#$$$$$$ "+endDate);
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, httpResponse)) {
                logger.debug(INVALID_CLOUD_NAME);
                return null;
            }

            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String azureToken = request.getHeader("azuretToken");
            if(!getAuthToken(cloudName, cloudId, token, httpResponse, userName, azureToken)){
                return null;
            }

            // Unlike getPgSize, the path variable cloudName is passed rather than the licensed
            // cloud's own name.
            List<PGInfoElement> infoElements = pgInfoService.getPGInfo(cloudId, cloudName, startDate, endDate);

            // 200 is set only after the query succeeds; if it throws, the catch block sets 500 and
            // the model carries no list.
            httpResponse.setStatus(200);
            modelAndView.addObject(infoElements);

        } catch (Exception ex) {
        	httpResponse.setHeader("errorMessage", EXCEPTION);
			httpResponse.setStatus(500);
            logger.trace(EXCEPTION + ex);
            logger.error(EXCEPTION + ex.getMessage());
        }

        return modelAndView;
    }

    /**
     * OD storage trend; same check sequence as the PG trend, differing only in the service call.
     */
    @RequestMapping(value = "cloud/{cloudName}/report/trends/odstorage", method = RequestMethod.GET)
    @Deprecated
    public ModelAndView getTrendReportsForOD(@PathVariable(value="cloudName") String cloudName, HttpServletRequest request,
            HttpServletResponse httpResponse) {
        logger.debug("Entering getsize of OD #$#$#$$$$$$ ");
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");

        String startDate = request.getHeader(START_DATE);
        String endDate = request.getHeader(END_DATE);
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, httpResponse)) {
                logger.debug(INVALID_CLOUD_NAME);
                return null;
            }

            int cloudId = cl.getCloud().getCloudId();

            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String azureToken = request.getHeader("azuretToken");
            if(!getAuthToken(cloudName, cloudId, token, httpResponse, userName, azureToken)){
                return null;
            }

            // Same id, name and date arguments as getPGInfo, but the query is getODInfo.
            List<PGInfoElement> infoElements = pgInfoService.getODInfo(cloudId, cloudName, startDate, endDate);

            httpResponse.setStatus(200);
            modelAndView.addObject(infoElements);

        } catch (Exception ex) {
        	httpResponse.setHeader("errorMessage",EXCEPTION);
			httpResponse.setStatus(500);
            logger.trace(EXCEPTION + ex);
            logger.error(EXCEPTION + ex.getMessage());
        }

        return modelAndView;
    }

    /**
     * Blob storage trend; its entry debug message is the same text as the OD handler's, so the two
     * cannot be told apart in the log.
     */
    @RequestMapping(value = "cloud/{cloudName}/report/trends/blobstorage", method = RequestMethod.GET)
    @Deprecated
    public ModelAndView getTrendReportsForBlob(@PathVariable(value="cloudName") String cloudName, HttpServletRequest request,
            HttpServletResponse httpResponse) {
        logger.debug("Entering getsize of OD #$#$#$$$$$$ ");
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        String startDate = request.getHeader(START_DATE);
        String endDate = request.getHeader(END_DATE);
        logger.debug("start date....." + startDate + "end Date...." + endDate);
        try {

            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, httpResponse)) {
                logger.debug(INVALID_CLOUD_NAME);
                return null;
            }

            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            String azureToken = request.getHeader("azuretToken");
            if(!getAuthToken(cloudName, cloudId, token, httpResponse, userName, azureToken)){
                return null;
            }
            // Dates are handed over unparsed, so any format check or range check is left to
            // getBlobStorageInfo.
            List<PGInfoElement> infoElements = pgInfoService.getBlobStorageInfo(cloudId, cloudName, startDate, endDate);
            httpResponse.setStatus(200);
            modelAndView.addObject(infoElements);
        } catch (Exception ex) {
        	// Exceptions from license validation, authentication and the query all end here with
        	// the same generic header and 500.
        	httpResponse.setHeader("errorMessage", EXCEPTION);
			httpResponse.setStatus(500);
            logger.trace(EXCEPTION + ex);
            logger.error(EXCEPTION + ex.getMessage());
        }

        return modelAndView;
    }
}
