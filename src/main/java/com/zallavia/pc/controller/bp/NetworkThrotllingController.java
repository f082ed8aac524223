/*
 * Spring MVC controller that lets clients save, read and delete network throttling schedules for a
 * licensed cloud, some of them tied to a named privacy gateway. Most handlers follow the same
 * steps: validate the license for the cloud name in the path, take the canonical cloud name and id
 * from that license, read the "token" and "userName" headers, run performAuthorization, and only
 * then call NetworkThrottlingService. Outcomes are reported through the HTTP status set on the
 * response. Read handlers also return a "jsonview" ModelAndView, or a ResponseEntity for the
 * deprecated endpoint. No state is shared between requests except the logger and the injected
 * services.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.NetworkThrottlingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.NetworkThrottling;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class NetworkThrotllingController extends BaseController {

	/**
	 * Failure paths log twice: at trace with the exception's full toString, and at error with only
	 * its message.
	 */
	private static Logger logger = LogManager.getLogger(NetworkThrotllingController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private NetworkThrottlingService networkThrottlingService;

	@Autowired
	CloudConfigRegistry registry;

	/**
	 * These messages are shared: the load error and end messages are reused by every read handler,
	 * and the save error message is reused by both save handlers.
	 */
	private static final String ERROR_FAILED_TO_SAVE_NETWORKTHROTTLING = "Error failed to save NetworkThrottling ...";

	private static final String CALLING_LOAD_NETWORKTHROTTLING = "calling load networkThrottling  ...";

	private static final String ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING = "Error failed to load networkThrottling ...";

	private static final String END_OF_LOADING_NETWORKTHROTTLING_ELEMENT = "end of loading networkThrottlingElement ...";

	/**
	 * The handler returns void, so the client gets an empty body and learns the outcome only from
	 * the status code.
	 */
	@RequestMapping(value = "cloud/{cloudName}/networkthrottling/save", method = RequestMethod.POST)
	public void saveNetworkThrottling(@PathVariable(value = "cloudName") String cloudName,
			@RequestBody NetworkThrottlingElement networkThrottlingElement, final HttpServletRequest request,
			final HttpServletResponse response) {
		logger.debug("calling save NetworkThrottling...");
		try {
			// The license is resolved from the raw path name. When checkLicense rejects it, the
			// status is forced to 400 after checkLicense returns, so 400 is the final code for a
			// rejected license.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			// The token is passed on untouched, while userName is Base64-decoded only when it is
			// non-empty. A null or empty userName reaches performAuthorization unchanged.
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// The path name is replaced with the name stored on the license before authorization,
			// so authorization and the service call both use the stored spelling rather than the
			// client's.
			cloudName = cl.getCloud().getCloudName();
			// On a false result the handler returns without setting a status, so whatever
			// performAuthorization wrote to the response stands.
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}

			// Only the name, start time, end time, upload speed and download speed are copied into
			// the entity. Any other field in the request body is ignored here.
			NetworkThrottling networkThrottling = new NetworkThrottling();
			networkThrottling.setNetworkThrottlingName(networkThrottlingElement.getNetworkThrottlingName());
			networkThrottling.setEndTime(networkThrottlingElement.getEndTime());
			networkThrottling.setUploadSpeed(networkThrottlingElement.getUploadSpeed());
			networkThrottling.setDownloadSpeed(networkThrottlingElement.getDownloadSpeed());
			networkThrottling.setStartTime(networkThrottlingElement.getStartTime());
			// The user recorded with the save comes from the token's stored details, not from the
			// decoded userName header.
			AuthorizationTokens authorizationTokens = this.authorizationService.getTokenDetailsForToken(cloudId,
					cloudName, token);

			this.networkThrottlingService.saveNetworkThrottling(cloudId, cloudName, networkThrottling,
					authorizationTokens.getUser().getUserName());
			// 200 is set only once the service call has returned without throwing.
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (final BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_SAVE_NETWORKTHROTTLING + e);
			logger.error(ERROR_FAILED_TO_SAVE_NETWORKTHROTTLING + e.getMessage());
		}
		logger.debug("end of save NetworkThrottling ...");

	}

	/**
	 * The mapping ends in a trailing slash, and the schedule name comes from the path segment.
	 */
	@RequestMapping(value = "cloud/{cloudName}/networkthrottling/load/{networkThrottlingName}/", method = RequestMethod.GET)
	public ModelAndView getNetworkThrottling(@PathVariable(value = "cloudName") String cloudName,
			@PathVariable(value = "networkThrottlingName") String networkThrottlingName, final HttpServletRequest request,
			final HttpServletResponse response) {

		logger.debug(CALLING_LOAD_NETWORKTHROTTLING);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				// Returning null from a handler that has the response as a parameter tells Spring
				// the request is handled, so no view is rendered and the status set here is what
				// the client sees.
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			
			NetworkThrottlingElement networkThrottlingElement = this.networkThrottlingService.getNetworkThrottling(cloudId,
					cloudName, networkThrottlingName);
			// A null result from the service is answered with 400, not with an empty body.
			if(networkThrottlingElement==null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// addObject without a name makes Spring derive the attribute name from the object's
			// class.
			modelAndView.addObject(networkThrottlingElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (final BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e);
			logger.error(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e.getMessage());
		}
		logger.debug(END_OF_LOADING_NETWORKTHROTTLING_ELEMENT);
		return modelAndView;

	}
	
	/**
	 * This returns every schedule for the cloud, with no name filter.
	 */
	@RequestMapping(value = "cloud/{cloudName}/networkthrottling/load/all", method = RequestMethod.GET)
    public ModelAndView getAllNetworkThrottling(@PathVariable(value = "cloudName") String cloudName,
                                                final HttpServletRequest request, final HttpServletResponse response) {

        logger.debug(CALLING_LOAD_NETWORKTHROTTLING);
        ModelAndView modelAndView = new ModelAndView();
        modelAndView.setViewName("jsonview");
        try {
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            if (!checkLicense(cl, response)) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int cloudId = cl.getCloud().getCloudId();
            String token = request.getHeader("token");
            String userName = request.getHeader("userName");
            if (StringUtils.isNotEmpty(userName)) {
                userName = decodeBase64UTFString(userName);
            }
            if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
                return null;
            }
            
            List<NetworkThrottlingElement> networkThrottlingElements = this.networkThrottlingService.getAllNetworkThrottling(cloudId,
                    cloudName);
            // A null list is replaced with an empty one. An empty collection passed to the unnamed
            // addObject is not put into the model, so the view receives no list attribute.
            if(networkThrottlingElements==null) {
                networkThrottlingElements = new ArrayList<>();
            }
            modelAndView.addObject(networkThrottlingElements);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (final BaseException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.trace(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e);
            logger.error(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e.getMessage());
        }
        logger.debug(END_OF_LOADING_NETWORKTHROTTLING_ELEMENT);
        return modelAndView;

    }
	
	   /**
	    * Unlike the single-name load, the names to fetch come from the "nwThrottlingNames" header,
	    * not from the path.
	    */
	   @RequestMapping(value = "cloud/{cloudName}/networkthrottling/load/networkThrottlings", method = RequestMethod.GET)
	    public ModelAndView loadAllNetworkThrottlingForName(@PathVariable(value = "cloudName") String cloudName,
	                                                             final HttpServletRequest request, final HttpServletResponse response) {

	        logger.debug(CALLING_LOAD_NETWORKTHROTTLING);
	        ModelAndView modelAndView = new ModelAndView();
	        modelAndView.setViewName("jsonview");
	        try {
	            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	            if (!checkLicense(cl, response)) {
	                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	                return null;
	            }
	            cloudName = cl.getCloud().getCloudName();
	            int cloudId = cl.getCloud().getCloudId();
	            String token = request.getHeader("token");
	            String userName = request.getHeader("userName");
	            if (StringUtils.isNotEmpty(userName)) {
	                userName = decodeBase64UTFString(userName);
	            }
	            if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
	                return null;
	            }
	            String nwThrottlingNames = request.getHeader("nwThrottlingNames");
	            // Only a missing header is rejected. An empty header is not, because "".split(",")
	            // gives one empty name, so the service is called with [""].
	            if (nwThrottlingNames == null) {
	                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	                return null;
	            }
	            // The split uses commas with no trimming, and trailing empty parts are dropped.
	            // For example "a, b,,c," becomes ["a", " b", "", "c"].
	            String[]items = nwThrottlingNames.split(",");	 
	            // Arrays.asList is fixed-size, so the names are copied into an ArrayList to give
	            // the service a resizable list.
	            List<String>nwThrottlingNamesList = new ArrayList<>(Arrays.asList(items));
	            List<NetworkThrottlingElement> networkThrottlingElements = this.networkThrottlingService.getAllNetworkThrottling(cloudId,
	                    cloudName, nwThrottlingNamesList);
	            // As in the load-all handler, null becomes an empty list, and that empty list is
	            // left out of the model.
	            if(networkThrottlingElements==null) {
	                networkThrottlingElements = new ArrayList<>();
	            }
	            modelAndView.addObject(networkThrottlingElements);
	            response.setStatus(HttpServletResponse.SC_OK);
	        } catch (final BaseException e) {
	            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	            logger.trace(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e);
	            logger.error(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e.getMessage());
	        }
	        logger.debug(END_OF_LOADING_NETWORKTHROTTLING_ELEMENT);
	        return modelAndView;

	    }
	/**
	 * Privacy-gateway save. It has the same license, header and authorization steps as the plain
	 * save, but it builds the entity differently and calls a different service method.
	 */
	@RequestMapping(value = "cloud/{cloudName}/pg/networkthrottling/save", method = RequestMethod.POST)
	public void savePGNetworkThrottling(@PathVariable(value = "cloudName") String cloudName,
			@RequestBody NetworkThrottlingElement networkThrottlingElement, final HttpServletRequest request,
			final HttpServletResponse response) {
		logger.debug("calling save pg NetworkThrottling...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}

			// This entity carries the privacy gateway name and throttle type instead of a
			// throttling name, and no download speed is copied.
			NetworkThrottling networkThrottling = new NetworkThrottling();
			networkThrottling.setPrivacyGatewayName(networkThrottlingElement.getPrivacyGatewayName());
			networkThrottling.setEndTime(networkThrottlingElement.getEndTime());
			networkThrottling.setUploadSpeed(networkThrottlingElement.getUploadSpeed());
			networkThrottling.setStartTime(networkThrottlingElement.getStartTime());
			networkThrottling.setThrottleType(networkThrottlingElement.getThrottleType());
			// As in the plain save, the user passed to the service is read from the stored token
			// details.
			AuthorizationTokens authorizationTokens = this.authorizationService.getTokenDetailsForToken(cloudId,
					cloudName, token);

			this.networkThrottlingService.savePGNetworkThrottling(cloudId, cloudName, networkThrottling,
					authorizationTokens.getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (final Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_SAVE_NETWORKTHROTTLING + e);
			logger.error(ERROR_FAILED_TO_SAVE_NETWORKTHROTTLING + e.getMessage());
		}
		logger.debug("end of save pg NetworkThrottling ...");

	}

	/**
	 * The gateway whose schedules are listed comes from the pgName path segment.
	 */
	@RequestMapping(value = "cloud/{cloudName}/networkthrottling/load/{pgName}/networkThrottlings", method = RequestMethod.GET)
	public ModelAndView loadAllNetworkThrottlingForPGName(@PathVariable(value = "cloudName") String cloudName,
			@PathVariable(value = "pgName") String pgName, final HttpServletRequest request,
			final HttpServletResponse response) {

		logger.debug(CALLING_LOAD_NETWORKTHROTTLING);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			List<NetworkThrottlingElement> networkThrottlingElements = this.networkThrottlingService
					.getAllNetworkThrottlingForPG(cloudId, cloudName, pgName);
			// Null is treated as no schedules for the gateway and becomes an empty list.
			if (networkThrottlingElements == null) {
				networkThrottlingElements = new ArrayList<>();
			}
			modelAndView.addObject(networkThrottlingElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (final BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e);
			logger.error(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e.getMessage());
		}
		logger.debug(END_OF_LOADING_NETWORKTHROTTLING_ELEMENT);
		return modelAndView;

	}
	/**
	 * Delete with no request body: the schedule to remove is named only by the "throttle-id"
	 * header.
	 */
	@RequestMapping(value = "cloud/{cloudName}/pg/networkthrottling/delete", method = RequestMethod.DELETE)
	public void deletePGNetworkThrottling(@PathVariable(value = "cloudName") String cloudName, final HttpServletRequest request,
			final HttpServletResponse response) {
		logger.debug("calling delete NetworkThrottling...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// The id is read before authorization and passed to the service as it is. It may be
			// null when the header is absent, since nothing here checks it.
			String throttleId=request.getHeader("throttle-id");
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}
			
			// The acting user for the delete is taken from the token's stored details, as in the
			// save handlers.
			AuthorizationTokens authorizationTokens = this.authorizationService.getTokenDetailsForToken(cloudId,
					cloudName, token);

			this.networkThrottlingService.deletePGNetworkThrottling(cloudId, cloudName, throttleId,
					authorizationTokens.getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (final BaseException e) {
			// Only BaseException maps to 500 here; other exceptions leave the method.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to delete NetworkThrottling ..." + e);
			logger.error("Error failed to delete NetworkThrottling ..." + e.getMessage());
		}
		logger.debug("end of delete NetworkThrottling ...");

	}

	/**
	 * This deprecated handler returns a ResponseEntity built from the response status instead of a
	 * ModelAndView. It authorizes through getAuthToken rather than performAuthorization.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/networkthrottling/load/{pgName}/networkThrottlings/{type}/", method = RequestMethod.GET)
	public ResponseEntity<List<NetworkThrottlingElement>> loadAllNetworkThrottlingForPGNameByType(@PathVariable(value = "cloudName") String cloudName,
																				 @PathVariable(value = "pgName") String pgName,
																				 @PathVariable(value = "type") String type,
																					  final HttpServletRequest request,
																					  final HttpServletResponse response) {

		logger.debug(CALLING_LOAD_NETWORKTHROTTLING);
		// The list starts empty so that the failure path still has a non-null body to return.
		List<NetworkThrottlingElement> networkThrottlingElements = new ArrayList<>();
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// Here the userName header is passed to getAuthToken without Base64 decoding, unlike
			// in the other handlers.
			String userName = request.getHeader("userName");
			// The header name is spelled "azuretToken", and clients must send it with exactly that
			// spelling.
			String azureToken = request.getHeader("azuretToken");
			// When getAuthToken rejects the request, null is returned and Spring writes no entity;
			// whatever status getAuthToken set on the response remains.
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
				return null;
			}
			networkThrottlingElements = this.networkThrottlingService
					.getAllNetworkThrottlingForPGByType(cloudId, cloudName, pgName,type);
			// A null result from the service becomes an empty list, so a successful call always
			// returns a JSON array.
			if (networkThrottlingElements == null) {
				networkThrottlingElements = new ArrayList<>();
			}
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (final BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e);
			logger.error(ERROR_FAILED_TO_LOAD_NETWORKTHROTTLING + e.getMessage());
		}
		logger.debug(END_OF_LOADING_NETWORKTHROTTLING_ELEMENT);
		// The entity's status is read back from the servlet response, so a success gives 200 with
		// the list, and a BaseException gives 500 with the empty list created at the start.
		return new ResponseEntity<>(networkThrottlingElements, HttpStatus.valueOf(response.getStatus()));

	}

}
