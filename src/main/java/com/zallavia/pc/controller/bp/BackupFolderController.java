/*
 * Exposes three HTTP endpoints under cloud/{cloudName}/backupFolder that save one backup folder,
 * load one by folder path, and load every folder of a cloud. Each handler keeps the same order:
 * validate the license for the path cloud name, take the cloud name and numeric id from the
 * license result, read the token and optional Base64-encoded userName headers, authorize, then
 * call BackupFolderService. The save handler also records an event through
 * EventHubManagementService. A BaseException thrown inside a handler's try block yields status 500
 * and is logged, while other exceptions are not caught here.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.bp.service.BackupFolderService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupFolderElement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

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
public class BackupFolderController extends BaseController {

	private static Logger logger = LogManager.getLogger(BackupFolderController.class);
	@Autowired
	private LicenseService licenseService;

	@Autowired
	private BackupFolderService backupFolderService;

	@Autowired
	private EventHubManagementService eventHubManagementService;

	@RequestMapping(value = "cloud/{cloudName}/backupFolder/save", method = RequestMethod.POST)
	public void saveBackupFolder(@PathVariable("cloudName") String pathCloudName,
			@RequestBody BackupFolderElement backupFolderElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling save Schedule ...");
		// cloudName starts as the raw path value and is replaced after licensing by the name held
		// on the license's cloud object, so every later call uses that value instead of the path
		// text.
		String cloudName = pathCloudName;
		try {
			// to validate license
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// When checkLicense returns false this handler returns without setting a status of its
			// own, unlike the two load handlers, which force 400 at this point.
			if (!checkLicense(cl, response)) {
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// to read token and userName from header section
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// The userName header is optional; it is decoded only when non-empty, so a missing or
			// empty header reaches performAuthorization unchanged.
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// to check authentication
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return;
			}

			// invoke service layer to save backup folder
			backupFolderService.saveBackupFolder(cloudId, cloudName, backupFolderElement);
			// The event is saved only after the folder save has returned without a BaseException,
			// and the acting user name comes from the token details looked up here, not from the
			// userName header.
			eventHubManagementService.saveActionFromBackupFolder(cloudId, cloudName, backupFolderElement,
					authorizationService.getTokenDetailsForToken(cloudId, cloudName, token).getUser().getUserName());
			// set http status code
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// This status is also reached when the folder was already saved but the token lookup
			// or event save threw, because all three calls share this try block.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * folderPath is bound from a single path segment, and the trailing slash is part of the
	 * mapping; the value goes to the service unchanged.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupFolder/load/{folderPath}/", method = RequestMethod.GET)
	public ModelAndView getBackupFolders(@PathVariable("cloudName") String pathCloudName,
			@PathVariable("folderPath") String folderPath, HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load BackupFolder ...");
		ModelAndView modelAndView = new ModelAndView();
		// Both load handlers render their model through the view registered under the name
		// jsonview.
		modelAndView.setViewName("jsonview");
		try {
			// check license
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				// The status is forced to 400 whatever checkLicense may have written, and
				// returning null means no view is rendered.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// read token information from http header
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// check user authentication
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			// invoke service layer to get the backup folder details
			BackupFolderElement backupFolderElement = backupFolderService.getBackupFolder(cloudId, cloudName,
					folderPath);
			// A null result from the service is answered with 400 and no rendered body.
			if (backupFolderElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// Spring derives the model key from the class name, so the element is stored as
			// backupFolderElement for the jsonview view.
			modelAndView.addObject(backupFolderElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// On a BaseException the method still returns the model and view, now without an
			// element, so the view renders alongside status 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load BackupFolder ..." + e);
			logger.error("Error failed to load BackupFolder ..." + e.getMessage());
		}
		logger.debug("end of loading BackupFolder ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/backupFolder/load/all", method = RequestMethod.GET)
	public ModelAndView getAllBackupFolders(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load all BackupFolders ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// check license
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// read token information from http header
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			// check user authentication
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}

			// invoke service layer to get all backup folder details
			List<BackupFolderElement> backupFolderElementElements = backupFolderService.getAllBackupFolders(cloudId,
					cloudName);
			// An empty service result is swapped for a new empty ArrayList before it is added to
			// the model.
			if (backupFolderElementElements.isEmpty()) {
				backupFolderElementElements = new ArrayList<>();
			}
			modelAndView.addObject(backupFolderElementElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all BackupFolders  ..." + e);
			logger.error("Error failed to load all BackupFolders  ..." + e.getMessage());
		}
		logger.debug("end of load all BackupFolders ...");
		return modelAndView;
	}

}
