/*
 * Manages a cloud's BluVault entries through three endpoints: list all, save one by name, and
 * delete one by id. Every handler validates the license and answers 400 when checkLicense fails,
 * decodes the optional Base64 userName header, and requires the token's user to be an admin,
 * answering 403 otherwise, before performAuthorization runs. Save and delete then write an audit
 * record through AuditHistoryService holding the user name read from the User object given to
 * performAuthorization, the BluVault name, the source Portal and the current time. A BaseException
 * in any handler yields 500.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BluVaultMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.User;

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
public class BluVaultMappingController extends BaseController {

	private static Logger logger = LogManager.getLogger(BluVaultMappingController.class);
	@Autowired
	private LicenseService licenseService;

	@Autowired
	private BluVaultMappingService bluvaultMappingService;
	
	@Autowired
	private AuditHistoryService auditHistoryService;
	
	/**
	 * Debug message logged whenever the admin check rejects the token's user.
	 */
	private static final String NOT_AN_ADMIN_USER="not a admin user so return";

	@RequestMapping(value = "cloud/{cloudName}/bluvault/load/all", method = RequestMethod.GET)
	public ModelAndView getAllEBMS(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load ebms ...");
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
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// The admin check resolves the token's user directly through authorizationService and
			// runs before performAuthorization, so a non-admin gets 403 without the authorization
			// step being reached.
			if (!authorizationService.getTokenDetailsForToken(cloudId, cloudName, token).getUser().isAdmin()) {
				logger.debug(NOT_AN_ADMIN_USER);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return null;
			}
			// check user authentication
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;
			}
			// invoke service layer to get all bluvault details
			List<BluVaultMappingElement> ebmsMappingElements = bluvaultMappingService.getAllBluVaults(cloudId,
					cloudName);
			// A null list from the service is replaced by an empty one before being added to the
			// model.
			if (ebmsMappingElements == null) {
				ebmsMappingElements = new ArrayList<>();
			}
			modelAndView.addObject(ebmsMappingElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load ebms ..." + e);
			logger.error("Error failed to load ebms ..." + e.getMessage());
		}
		logger.debug("end of loading bluvaults ...");
		return modelAndView;
	}

	@RequestMapping(value = "cloud/{cloudName}/bluvault/save", method = RequestMethod.POST)
	public void saveEBMS(@PathVariable("cloudName") String pathCloudName,
			@RequestBody BluVaultMappingElement bluvaultMappingElement, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling save EBMS...");
		try {
			// to validate license
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// currentUser starts empty and is handed to performAuthorization; its user name is
			// read later for the audit record.
			User currentUser  = new User();
			int cloudId = cl.getCloud().getCloudId();
			
			// to read token and userName from header section
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// cloudName switches to the licensed cloud's name only here, after the headers are
			// read but before the admin check and every later call use it.
			cloudName = cl.getCloud().getCloudName();
			if (!authorizationService.getTokenDetailsForToken(cloudId, cloudName, token).getUser().isAdmin()) {
				logger.debug(NOT_AN_ADMIN_USER);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// to check authentication
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName)) {
				return;
			}
						
			// Only the name from the request body is copied into the new BluVault entity handed to
			// the service.
			BluVault ebmsMapping = new BluVault();
			ebmsMapping.setBluVaultName(bluvaultMappingElement.getBluVaultName());

			// Existence is checked before the save, so it reflects what was stored before this
			// request: an existing name is audited as EDIT_PARACLOUD with the text edit a
			// paracloud ip address, and a new name as ADD_PARACLOUD with added a new paracloud ip
			// address.
			boolean isBluValultNameExist = bluvaultMappingService.isBluVaultNameExist(cloudId,
					bluvaultMappingElement.getBluVaultName());
			// invoke service layer to save bluvault
			bluvaultMappingService.saveBluVault(cloudId, cloudName, ebmsMapping);
			if (isBluValultNameExist) {
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "edit a paracloud ip address ", currentUser.getUserName(),bluvaultMappingElement.getBluVaultName(),"Portal", System.currentTimeMillis(),PCActionTypes.EDIT_PARACLOUD.getActionTypeValue());
			} else {
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "added a new paracloud ip address ",  currentUser.getUserName(),bluvaultMappingElement.getBluVaultName(),"Portal", System.currentTimeMillis(),PCActionTypes.ADD_PARACLOUD.getActionTypeValue());
			}
			// set http status code
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// If the save succeeded but the audit write threw a BaseException, the response is
			// still 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save bluvault mapping ..." + e);
			logger.error("Error failed to save bluvault mapping ..." + e.getMessage());
		}
		logger.debug("end of save BluVault mapping ...");
	}

	@RequestMapping(value = "cloud/{cloudName}/bluvault/delete", method = RequestMethod.DELETE)
	public void deleteEBMS(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling delete ebms mapping...");
		String cloudName = pathCloudName;
		try {
			// to validate license
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			User currentUser  = new User();
			// to read token and userName from header section
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			
			if (StringUtils.isNotEmpty(userName))
				userName = decodeBase64UTFString(userName);
			// The bluVaultName header only names the subject of the audit record; the id header
			// alone selects what deleteBluVault removes.
			String bluvaultIp = request.getHeader("bluVaultName");
			String ebmsId = request.getHeader("id");

			cloudName = cl.getCloud().getCloudName();
			if (!authorizationService.getTokenDetailsForToken(cloudId, cloudName, token).getUser().isAdmin()) {
				logger.debug(NOT_AN_ADMIN_USER);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// to check authentication
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName)) {
				return;
			}
			
			// invoke service layer to delete bluvault
			bluvaultMappingService.deleteBluVault(cloudId, cloudName, ebmsId);
			// Status 200 is set before the audit write, and a BaseException from that write
			// replaces it with 500 in the catch block.
			response.setStatus(HttpServletResponse.SC_OK);
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "deleted paracloud ip address ",  currentUser.getUserName(),bluvaultIp,"Portal", System.currentTimeMillis(),PCActionTypes.DELETE_PARACLOUD.getActionTypeValue());
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to delete ebms ..." + e);
			logger.error("Error failed to delete ebms ..." + e.getMessage());
		}
		logger.debug("end of delete BLUVAULT ...");

	}
}
