/*
 * Serves overview figures for a cloud's backup activity: one endpoint returns three counts as
 * response headers, the other returns per-user backup elements as a JSON model. Both validate the
 * license, take the cloud name and id from the license result, and pass the token, userName and
 * azuretToken headers to getAuthToken before any service call. The license and token checks run
 * before the try block, so only exceptions from the service calls are turned into status 500 with
 * an errorMessage header.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.DeviceBackupJobService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.report.service.ReportService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class BackupOverviewController extends BaseController {

	private static Logger logger = LogManager.getLogger(BackupOverviewController.class);
	@Autowired
	private LicenseService licenseService;
	@Autowired
	private ReportService reportService;
	@Autowired
	CloudConfigRegistry registry;
	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;
	/**
	 * Prefix shared by the trace and error log lines written when a service call throws.
	 */
	private static final String EXCEPTION = "Exception  :";
	@Autowired
	private DeviceBackupJobService deviceBackupJobService;

	@RequestMapping(value = "/cloud/{cloudName}/mt/overview/", method = RequestMethod.GET)
	public void backupOverview(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		// Unlike the other handlers in this document, the userName header is passed on without
		// Base64 decoding.
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");

		// When getAuthToken returns false the handler returns without setting a status of its own.
		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return;
		}
		try {
			Long bsInstalled = userAndDeviceStatisticService.getNumberOfDevicePresent(cloudId, cloudName, false);
			Long noOfUsersMigrated = userAndDeviceStatisticService.getNumberOfUserPresent(cloudId, cloudName);
			Long noOfSuccessFullBackup = deviceBackupJobService.getNoOfSuccessfulBackups(cloudId, cloudName);

			// Each count defaults to an empty string, so a null count is still sent, as an empty
			// header; for example bsInstalled 12 gives noOfBSInstalled 12, and null gives an empty
			// noOfBSInstalled header.
			String bluSyncInstalled = "";
			String usersMigrated = "";
			String successfulBackup = "";
			if (bsInstalled != null) {
				bluSyncInstalled = bsInstalled.toString();
			}
			if (noOfUsersMigrated != null) {
				usersMigrated = noOfUsersMigrated.toString();
			}
			if (noOfSuccessFullBackup != null) {
				successfulBackup = noOfSuccessFullBackup.toString();
			}
			// The counts travel only in these headers; this method writes no response body.
			response.addHeader("noOfUsersMigrated", usersMigrated);
			response.addHeader("noOfBSInstalled", bluSyncInstalled);
			response.addHeader("noOfSuccessFullBackup", successfulBackup);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			// The three service calls all run before any count header is added, so when one
			// throws, only errorMessage and the 500 status reach the client.
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}

	}

	/**
	 * Returns the cloud's per-user backup elements under the model key userMTBackupElementList.
	 */
	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/mt/bkp/overview/", method = RequestMethod.GET)
	public ModelAndView loadMTOverview(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			// Returning null on a failed license check means no view is rendered.
			return null;
		}
		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");

		if (!getAuthToken(cloudName, cloudId, token, response, userName, azureToken)) {
			return null;
		}
		try {
			List<UserMTBackupElement> usersList = reportService.getAllUserMTBackupElements(cloudId, cloudName);
			// CollectionUtils.isEmpty treats null and empty alike. Spring names a non-empty List
			// of UserMTBackupElement userMTBackupElementList, so the explicit key in the else
			// branch matches and clients see the same key in both cases.
			if (!CollectionUtils.isEmpty(usersList)) {
				modelAndView.addObject(usersList);
			} else {
				modelAndView.addObject("userMTBackupElementList", new ArrayList<UserMTBackupElement>());
			}
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			// On failure the model and view are still returned, without the list, together with
			// status 500 and the errorMessage header.
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}

		return modelAndView;

	}

}
