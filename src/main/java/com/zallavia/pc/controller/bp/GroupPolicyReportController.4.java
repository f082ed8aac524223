package com.zallavia.pc.controller.bp;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.SyncOverviewListElement;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Report endpoints for backup, sync and daily backup overviews. Each handler first validates the
 * cloud license, then authenticates the caller, then calls ReportService. Results go back as
 * status codes and headers on the servlet response, or as a jsonview model.
 */
@Controller
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GroupPolicyReportController extends BaseController {

	private static Logger logger = LogManager
			.getLogger(GroupPolicyReportController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private ReportService reportService;
	@Autowired
	CloudConfigRegistry registry;

	// This is evaluated once, when the controller instance is created, so it does not follow the
	// current day. The search and excel handlers declare a local endDate read from a header, which
	// hides this field.
	private String endDate = dateFormat.format(date);

	@Deprecated
	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/excel/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		// On a failed check the handler returns without touching the status, so the client sees
		// whatever checkLicense left on the response.
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return null;
		}
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName,
				azureToken))
			return null;
		// Per the servlet API, this returns -1 when the header is absent and throws
		// NumberFormatException when it is not an integer. It sits outside the try block, so that
		// exception leaves the handler uncaught.
		int skipValue = request.getIntHeader("skipValue");
		logger.debug("Inside backup OverViewReport For All excel  api ...");

		cloudName = cl.getCloud().getCloudName();
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<BackupOverviewElement>();
		try {
			backupOverviewElementList = reportService
					.getAllBackupOverviewElements(cl.getCloud(), skipValue, true);

			// The header takes the job time of the first element. An empty or null result sends
			// the current epoch milliseconds instead. A null first element sends no header at all.
			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null)
					response.setHeader("overViewJobTime",
							element.getOverviewJobTime());
			} else {
				response.setHeader("overViewJobTime",
						String.valueOf(System.currentTimeMillis()));
			}
			modelAndView.addObject(backupOverviewElementList);
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception ex) {
			response.setHeader("errorMessage", "Exception ");
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Exception " + ex);
			logger.error("Exception " + ex.getMessage());
		}
		return modelAndView;
	}

	// The file path is fixed, so every call overwrites the same file. The stream is closed by
	// try-with-resources. Write errors are only logged, so the caller cannot tell whether the file
	// exists.
	void writeExcel(int cloudId, HSSFWorkbook workbook) {
		try (FileOutputStream fos = new FileOutputStream(new File(
				"/zallavia//bkpOverview/ExcelSheet.xls"))) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);

		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
		}
	}

	// Each inner list becomes one row and each string one cell, in list order, starting at row 0.
	// Only row 0 is styled as the header. An empty outer list yields a sheet with no rows.
	void createExcelFile(List<List> rows, HSSFWorkbook workbook)
			throws Exception {
		// creating Excel sheet part
		HSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		// rownum advances together with j, so rows are written contiguously with no gaps.
		int rownum = 0;
		try {
			for (int j = 0; j < rows.size(); j++) {
				HSSFRow row = firstSheet.createRow(rownum);
				List<String> cells = rows.get(j);
				for (int k = 0; k < cells.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(cells.get(k));
					// header row gets its own style
					if (rownum == 0) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle
								.setFillForegroundColor((short) 51);
						cellStyle
								.setFillPattern((short) 1);
						HSSFFont font = workbook.createFont();
						font.setFontName(HSSFFont.FONT_ARIAL);
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);

					}

				}
				rownum++;

			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
		}
	}

	// Builds the backup overview excel file. A false result from the service is reported as 403,
	// and any exception as 500.
	@RequestMapping(value = "cloud/{cloudName}/overview/createExcel/", method = RequestMethod.POST)
	public void createExcel(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		String productType = request.getHeader("productType");
		logger.debug("calling createExcel ... " + productType);
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}

		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			// Only a non-empty header is Base64-decoded. Null or empty values go to authorization
			// unchanged.
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			productType = request.getHeader("productType");
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return;
			}
			// This receives the same User object that was passed to performAuthorization, so it
			// must stay after that call.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);
			boolean isReportCreated = reportService.createExcelForBackupOverview(cl.getCloud(),
					reportQueryElement,productType);
			if (isReportCreated) {
				response.setStatus(HttpStatus.OK.value());
			} else {
				response.setStatus(HttpStatus.FORBIDDEN.value());
			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
		logger.debug("end of calling createExcel ... " + productType);
	}

	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/syncoverview/createExcel/", method = RequestMethod.GET)
	public void syncOverviewcreateExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling syncOverviewcreateExcel ... ");

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		String userName = request.getHeader("userName");
		String azureToken = request.getHeader("azuretToken");
		if (!getAuthToken(cloudName, cloudId, token, response, userName,
				azureToken))
			return;
		try {
			reportService.createExcelForSyncOverview(cl.getCloud().getCloudId());
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
	}

	// Service failures inside the inner try are logged and still answered with 200 and a default
	// element. Only a BaseException from the outer steps yields 500.
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview/serverbackup", method = RequestMethod.GET)
	public ModelAndView getCloudOverviewForServerBackup(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("ModelAndView getCloudOverviewForServerBackup(@PathVariable(cloudName) String cloudName HttpServletRequest request, HttpServletResponse response)");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				// Unlike the deprecated excel handlers, a failed license check here also sets 400.
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			// The cloud name from the license record replaces the path value before
			// authentication, so authentication uses the licensed name.
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				cloudOverviewElement = reportService
						.getCloudOverviewElementForServerBackup(cloudId,
								cloudName);

			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview for serverbackup ..."
						+ e);
				logger.error("Error failed to load getCloudOverview for serverbackup ..."
						+ e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load getCloudOverview for serverbackup..."
					+ e);
			logger.error("Error failed to load getCloudOverview for serverbackup..."
					+ e.getMessage());
		}
		logger.debug("end of loading getCloudOverview for serverbackup...");
		return modelAndView;
	}

	// An inner failure from the service still gives 200 with an empty SyncOverviewElement.
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview", method = RequestMethod.GET)
	public ModelAndView getSyncOverview(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("calling load getSyncOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;
			SyncOverviewElement syncOverviewElement = new SyncOverviewElement();
			try {
				syncOverviewElement = reportService.getSyncOverview(cloudId,
						cl.getCloud());

			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..."
						+ e.getMessage());
			}
			modelAndView.addObject(syncOverviewElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..."
					+ e.getMessage());
		}
		logger.debug("end of loading getSyncOverview ...");
		return modelAndView;
	}

	// Returns the sync overview list for a date range. If the service throws, the list element is
	// returned without its file list set, still with 200.
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/search/", method = RequestMethod.GET)
	public ModelAndView getSyncOverviewList(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load report/sync/overview/search/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		// The date headers are passed through as raw strings. Missing headers arrive as null.
		String startDate = request.getHeader("startDate");
		String endDate = request.getHeader("endDate");
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return null;

			logger.debug(startDate + " dates ........." + endDate);
			SyncOverviewListElement syncOverviewListElement = new SyncOverviewListElement();
			List<SyncOverviewElement> fileElementList = new ArrayList<SyncOverviewElement>();
			try {
				fileElementList = reportService.getSyncOverview(cloudId,
						cl.getCloud(), startDate, endDate);
				syncOverviewListElement.setFileElementList(new ArrayList<SyncOverviewElement>());
				syncOverviewListElement.setFileElementList(fileElementList);

			} catch (Exception e) {
				logger.trace("Error failed to load report/sync/overview/search/ ..."
						+ e);
				logger.error("Error failed to load report/sync/overview/search/ ..."
						+ e.getMessage());
			}
			modelAndView.addObject(syncOverviewListElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load report/sync/overview/search/ ..."
					+ e);
			logger.error("Error failed to load report/sync/overview/search/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/search/ ...");
		return modelAndView;
	}

	// This handler sets only the response status and renders no view. A false result or an
	// exception from the service gives 500.
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/excel/", method = RequestMethod.GET)
	public void getSyncOverviewExcel(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load report/sync/overview/excel/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return;
			}

			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			String azureToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azureToken))
				return;
			String startDate = request.getHeader("startDate");
			String endDate = request.getHeader("endDate");
			logger.debug(startDate + " dates ........." + endDate);

			try {
				boolean excelGenerated = reportService
						.createExcelForSyncOverview(cloudId, cl.getCloud(),
								startDate, endDate, response);
				if (excelGenerated) {
					response.setStatus(HttpStatus.OK.value());
				} else {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR
							.value());
				}

			} catch (Exception e) {
				logger.trace("Error failed to load report/sync/overview/search/ ..."
						+ e);
				logger.error("Error failed to load report/sync/overview/search/ ..."
						+ e.getMessage());
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			}

		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("" + e);
			logger.error("Error failed to load report/sync/overview/excel/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/excel/ ...");

	}

	// The User passed to performAuthorization is then given to checkIsReadOnlyAdminAndSetPolicies,
	// so these two calls must keep this order.
	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/", method = RequestMethod.POST)
	public ModelAndView getDailyBkpOverviewList(
			@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load cloud/{cloudName}/report/daily/bkpoverview/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return null;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

			List<DailyUserBackupOverViewElement> dailyUserBackupOverViewList = new ArrayList<DailyUserBackupOverViewElement>();
			dailyUserBackupOverViewList = reportService.getDailyUserBackupOverview(
					cl.getCloud(), reportQueryElement);
			// The per-cloud flag is forwarded as the literal "true" or "false" so the client can
			// decide whether to show storage sizes.
			if (registry.get(cloudId).isHideStorageSizeInCloud()) {
				response.setHeader("hideStorageSizeInCloud", "true");
			} else {
				response.setHeader("hideStorageSizeInCloud",
						"false");
			}
			modelAndView.addObject(dailyUserBackupOverViewList);

			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			// Here a BaseException is reported as 204, not the 500 used by the other handlers.
			response.setStatus(HttpStatus.NO_CONTENT.value());
			logger.trace("Error failed to load report/sync/overview/search/ ..."
					+ e);
			logger.error("Error failed to load report/sync/overview/search/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report cloud/{cloudName}/report/daily/bkpoverview/ ...");
		return modelAndView;
	}

	// Outcomes map to different statuses: excel generated gives 200; not generated, or any
	// exception after the license check, gives 204; a BaseException from the license check gives
	// 500.
	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/excel/", method = RequestMethod.POST)
	public void getUserDailyBkpOverviewExcel(
			@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load report daily/bkpoverview/excel/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return;
			}

			try {
				int cloudId = cl.getCloud().getCloudId();
				// The cloud properties are read before authorization. Two of their flags control
				// what the service puts in the excel.
				CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
				String token = request.getHeader("token");
				String userName = request.getHeader("userName");
				if (StringUtils.isNotEmpty(userName)) {
					userName = decodeBase64UTFString(userName);
				}

			String productType = request.getHeader("productType");
			logger.debug("product type passed to data for ={}", productType); 
			// The product type is copied into the query element before the policy step runs, so it
			// travels with the element into the service. It is null when the header is absent.
			reportQueryElement.setProductType(productType);

			User user = new User();
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return;
			}

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName,
					cloudId, user);

				// This call runs only after authorization succeeded and the policy step has
				// updated reportQueryElement.
				boolean excelGenerated = reportService.createExcelForDailyBkpOverview(
						cl.getCloud(), reportQueryElement,cloudPropertyElement.isShowLatestBkpInfo(),cloudPropertyElement.isHideCompressedSize());
				if (excelGenerated) {
					response.setStatus(HttpStatus.OK.value());
				} else {
					response.setStatus(HttpStatus.NO_CONTENT.value());
				}

			} catch (Exception e) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				logger.trace("Error failed to load report daily/bkpoverview/excel/ ..."
						+ e);
				logger.error("Error failed to load report daily/bkpoverview/excel/ ..."
						+ e.getMessage());
			}
		} catch (BaseException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace("Error failed to load report daily/bkpoverview/excel/ ..."
					+ e);
			logger.error("Error failed to load report daily/bkpoverview/excel/ ..."
					+ e.getMessage());
		}
		logger.debug("end of loading report daily/bkpoverview/excel/ ...");
	}

}
