/*
 * Exposes REST-style endpoints for inclusion filters and filter templates: they save, create,
 * load, list, fetch by name and delete filters, and list or fetch templates. Every handler follows
 * the same order. It validates the license for the path's cloud name, swaps in the licensed
 * cloud's own name and id, then runs authorization with the "token" header and a Base64-decoded
 * "userName" header, and only then calls InclusionFilterService. Results are added to a
 * ModelAndView rendered by the "jsonview" view, and the outcome is reported through the HTTP
 * status. Save and create also run checkSpecialCharacters over the filter name, type and each
 * comma-separated extension before anything is stored.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
public class InclusionFilterController extends BaseController {

  /**
   * Shared by all handlers and by the static helpers; the messages go to trace and error levels,
   * and the trace calls append the whole exception rather than just its message.
   */
  private static Logger logger = LogManager.getLogger(InclusionFilterController.class);

  /**
   * Resolves the path's cloud name into a CloudLicenseTo; each handler reads the cloud id and
   * canonical name from it after checkLicense passes.
   */
  @Autowired
  private LicenseService licenseService;

  /**
   * Handles all storage and lookup of filters and templates; this controller only validates input
   * and maps the results to HTTP statuses.
   */
  @Autowired
  private InclusionFilterService inclusionFilterService;

  /**
   * Log prefix shared by the load, delete, list and by-name handlers, so a delete failure is
   * logged with the same "load" wording.
   */
  private static final String ERROR_FAILED_TO_LOAD_INCLUSIONFILTER =
      "Error failed to load InclusionFilter ...";

  // Returns true if any character of the string is in the disallowed set.
  private static boolean checkSpecialCharacters(String checkStr) {
		// Scans character by character and returns true on the first character found in the
		// disallowed set; if none is found it returns false.
		boolean isSpecCharExists = false;
		
		// Null and empty input count as clean, so a missing filter name or type passes the check.
		if (StringUtils.isEmpty(checkStr)) {
			return false;
		}
		// The string is only a set of characters for contains(): any of / ( [ { } < > ; : = + ) *
		// in the input is rejected. For example, "pdf" returns false, while "doc;x" returns true
		// when it reaches ';' at index 3.
		String specialCharactersString = "/([{}<>;:=]+)(*)/";

		for (int i = 0; i < checkStr.length(); i++) {
			char ch = checkStr.charAt(i);
			if (specialCharactersString.contains(Character.toString(ch))) {
				return true;
			} else if (i == checkStr.length() - 1) {
				isSpecCharExists = false;
			}
		}
		return isSpecCharExists;
	}

  @RequestMapping(value = {"cloud/{cloudName}/gp/inclusionfilter/save"}, method = RequestMethod.POST)
  public void saveInclusionFilter(@PathVariable("cloudName") String pathCloudName,
      @RequestBody InclusionFilterElement inclusionFilterElement, HttpServletRequest request,
      HttpServletResponse response) {
    // Starts from the path value; it is replaced below by the licensed cloud's name so the service
    // calls use the stored name rather than the caller's spelling.
    String cloudName = pathCloudName;

    logger.debug("calling save InclusionFilter ...");
    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      // When the license check fails this handler returns without setting a status itself, leaving
      // the response to whatever checkLicense wrote.
      if (!checkLicense(cl, response)) {
        return;
      }
      int cloudId = cl.getCloud().getCloudId();
      cloudName = cl.getCloud().getCloudName();
      String token = request.getHeader("token");
      String userName = request.getHeader("userName");
      // The header is Base64-decoded only when present, so an absent or empty userName reaches
      // performAuthorization unchanged.
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return;
      InclusionFilter inclusionFilter = new InclusionFilter();
      inclusionFilter.setFilterName(inclusionFilterElement.getFilterName());
      inclusionFilter.setExtensionName(inclusionFilterElement.getFilters());
      // The token details are looked up before validation, and their user name is recorded as the
      // author of the saved filter.
      AuthorizationTokens authorizationTokens =
          authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
      
      // Name, type and extensions are each checked in turn, and the first failure returns 400 so
      // nothing reaches the service. The type is only validated; it is not copied onto the saved
      // entity.
      if (checkSpecialCharacters(inclusionFilter.getFilterName())) {
      	logger.error("...bad value for filter name..."+inclusionFilter.getFilterName());
      	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      	return;
      }
      if (checkSpecialCharacters(inclusionFilterElement.getFilterType())) {
      	logger.error("...bad value for filter type..."+inclusionFilterElement.getFilterType());
      	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      	return;
      }
      // The extension list arrives as one comma-separated string. For example, "PDF,docx" splits
      // into "PDF" and "docx", and each part is lowercased and checked on its own. An empty middle
      // part, as in "a,,b", passes because empty strings count as clean.
      String [] extensions = inclusionFilter.getExtensionName().split(",");
      for (String ext : extensions) {
      	ext = ext.toLowerCase();
      	if (checkSpecialCharacters(ext)) {
      		logger.error("...bad value for extensions..."+ext);
      		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      		return;
      	}
      }
      
      
      // Runs only after all three checks pass; success sets 200.
      inclusionFilterService.saveInclusionFilter(cloudId, cloudName, inclusionFilter,
          authorizationTokens.getUser().getUserName());
      response.setStatus(HttpServletResponse.SC_OK);

    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace("Error failed to save InclusionFilter ..." + e);
      logger.error("Error failed to save InclusionFilter ..." + e.getMessage());
    }
    logger.debug("end of calling save InclusionFilter ...");
  }

  
  
  /**
   * Handles PUT on the same path that saveInclusionFilter handles for POST. It differs only in
   * refusing a name that already exists, and both end in the same service save call.
   */
  @RequestMapping(value = {"cloud/{cloudName}/gp/inclusionfilter/save"}, method = RequestMethod.PUT)
  public void createInclusionFilter(@PathVariable("cloudName") String pathCloudName,
      @RequestBody InclusionFilterElement inclusionFilterElement, HttpServletRequest request,
      HttpServletResponse response) {
    String cloudName = pathCloudName;

    logger.debug("calling save InclusionFilter ..." + inclusionFilterElement.getFilterType());
    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        return;
      }
      int cloudId = cl.getCloud().getCloudId();
      cloudName = cl.getCloud().getCloudName();
      String token = request.getHeader("token");
      
      String userName = request.getHeader("userName");
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return;
      
      // The existence check uses the raw filter name and runs before the special-character check,
      // so a duplicate name gets 406 even if it would also fail validation.
      InclusionFilterElement existingFilterElement = inclusionFilterService.getInclusionFilter(cloudId,cloudName,inclusionFilterElement.getFilterName());
      if(existingFilterElement != null) {
      	 logger.debug("inclusionfilter Already exists----");
         response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
         return ;
      }
      InclusionFilter inclusionFilter = new InclusionFilter();
      inclusionFilter.setFilterName(inclusionFilterElement.getFilterName());
      inclusionFilter.setExtensionName(inclusionFilterElement.getFilters());
      AuthorizationTokens authorizationTokens =
          authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
      
      // The same three-step validation as the POST handler; any failure returns 400 before the
      // save.
      if (checkSpecialCharacters(inclusionFilter.getFilterName())) {
      	logger.error("...bad value for filter name..."+inclusionFilter.getFilterName());
      	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      	return;
      }
      if (checkSpecialCharacters(inclusionFilterElement.getFilterType())) {
      	logger.error("...bad value for filter type..."+inclusionFilterElement.getFilterType());
      	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      	return;
      }
      // Each comma-separated extension is lowercased and checked individually, as in the POST
      // handler.
      String [] extensions = inclusionFilter.getExtensionName().split(",");
      for (String ext : extensions) {
      	ext = ext.toLowerCase();
      	if (checkSpecialCharacters(ext)) {
      		logger.error("...bad value for extensions..."+ext);
      		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      		return;
      	}
      }
      
      inclusionFilterService.saveInclusionFilter(cloudId, cloudName, inclusionFilter,
          authorizationTokens.getUser().getUserName());
      response.setStatus(HttpServletResponse.SC_OK);

    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace("Error failed to save InclusionFilter ..." + e);
      logger.error("Error failed to save InclusionFilter ..." + e.getMessage());
    }
    logger.debug("end of calling save InclusionFilter ...");
  }

  /**
   * The filter name comes from the path, and the trailing slash is part of the mapping.
   */
  @RequestMapping(value = "cloud/{cloudName}/gp/inclusionfilter/load/{filterName}/",
      method = RequestMethod.GET)
  public ModelAndView loadInclusionFilter(@PathVariable("cloudName") String pathCloudName, @PathVariable("filterName") String filterName,
      HttpServletRequest request, HttpServletResponse response) {
    logger.debug("calling load InclusionFilter  ...");
    String cloudName = pathCloudName;
    ModelAndView modelAndView = new ModelAndView();
    modelAndView.setViewName("jsonview");
    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      // Unlike the save handlers, this one sets 400 itself when the license check fails. Returning
      // null gives Spring no view to render, so only the status reaches the client.
      if (!checkLicense(cl, response)) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
      }
      cloudName = cl.getCloud().getCloudName();
      int cloudId = cl.getCloud().getCloudId();
      String token = request.getHeader("token");
      String userName = request.getHeader("userName");
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return null;
      InclusionFilterElement inclusionFilterElement = inclusionFilterService.getInclusionFilter(cloudId, cloudName, filterName);
      // A missing filter is reported as 400 with no body, not as 404.
      if (inclusionFilterElement == null) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
     	}
          modelAndView.addObject(inclusionFilterElement);
          response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e);
      logger.error(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e.getMessage());
    }
    logger.debug("end of loading inclusionFilterElement ...");
    // Also reached after a BaseException, in which case the jsonview model is empty and the status
    // is 500.
    return modelAndView;
  }
  
  
  /**
   * Uses a different path style from the other filter handlers and takes the filter name from the
   * "filterName" header, not the path.
   */
  @RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/filter/",
      method = RequestMethod.DELETE)
  public ModelAndView deleteInclusionFilter(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    logger.debug("calling load InclusionFilter  ...");
    String cloudName = pathCloudName;
    ModelAndView modelAndView = new ModelAndView();
    modelAndView.setViewName("jsonview");
    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
      }
      // Created empty and passed to the authorization overload that takes a User. Its user name is
      // read afterwards as the deleting user, so the delete relies on that call filling it in.
      User currentUser = new User();
      cloudName = cl.getCloud().getCloudName();
      int cloudId = cl.getCloud().getCloudId();
      String token = request.getHeader("token");
      String userName = request.getHeader("userName");
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      String filterName = request.getHeader("filterName");
      if (!performAuthorization(cloudId, cloudName, token, currentUser, response, userName))return null;
      boolean deleted = inclusionFilterService.deleteInclusionFilter(cloudId, cloudName, filterName, currentUser.getUserName());
      // The service reports a missing or undeletable filter with false, which is answered with
      // 412.
      if (!deleted) {
        response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
        return null;
     	}
    	
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e);
      logger.error(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e.getMessage());
    }
    logger.debug("end of loading inclusionFilterElement ...");
    return modelAndView;
  }

  /**
   * Lists every inclusion filter of the licensed cloud.
   */
  @RequestMapping(value = "cloud/{cloudName}/gp/inclusionfilter/load/all",
      method = RequestMethod.GET)
  public ModelAndView loadAllInclusionFilter(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    String cloudName = pathCloudName;
    logger.debug("calling load InclusionFilter ...");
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
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return null;
      List<InclusionFilterElement> inclusionFilterElements =
          inclusionFilterService.getAllInclusionFilters(cloudId, cloudName);
      // A null from the service becomes an empty list, so a cloud with no filters still gets 200
      // and an empty JSON array.
      if (inclusionFilterElements == null) {
        inclusionFilterElements = new ArrayList<>();
      }
      modelAndView.addObject(inclusionFilterElements);
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e);
      logger.error(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e.getMessage());
    }

    logger.debug("end of calling load InclusionFilter ...");
    return modelAndView;
  }

  /**
   * Fetches several filters at once, named in the comma-separated "filters" header.
   */
  @RequestMapping(value = "cloud/{cloudName}/gp/filter/load/filters",
      method = RequestMethod.GET)
  public ModelAndView getFiltersByNames(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    String cloudName = pathCloudName;
    logger.debug("calling load InclusionFilter ...");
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
      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return null;
      String filters = request.getHeader("filters");
      // For example, "images,docs" becomes the list [images, docs]. It is copied into an ArrayList
      // because Arrays.asList gives a fixed-size list.
      String [] items = filters.split(",");
      List<String> filtersList = new ArrayList<>(Arrays.asList(items));
      List<InclusionFilterElement> inclusionFilterElements =
          inclusionFilterService.getInclusionFiltersByNames(cloudId, cloudName,filtersList);
      // A null from the service becomes an empty list, the same as in the list-all handler.
      if (inclusionFilterElements == null) {
        inclusionFilterElements = new ArrayList<>();
      }
      modelAndView.addObject(inclusionFilterElements);
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(500);

      logger.trace(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e);
      logger.error(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e.getMessage());
    }
    logger.debug("end of calling load InclusionFilter ...");
    return modelAndView;
  }
  
  
  /**
   * Parses text in the "dd-MMM-yyyy HH:mm:ss" pattern, where the month is an abbreviated name read
   * in the JVM's default locale. Any parse failure, including null input, is caught and logged at
   * debug, and the method returns null.
   */
  public static Date convertStringToDate(String dateString) {
    Date date = null;
    try {
      // A new SimpleDateFormat is made per call because instances of that class are not safe to
      // share between threads.
      DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
      date = df.parse(dateString);
      logger.debug("  converted date " + date.toString());
    } catch (Exception ex) {
      logger.debug("Exception .... " + ex);
    }
    return date;
  }
  
  
  
  /**
   * Lists templates by cloud id only; the cloud name is used for licensing and authorization but
   * is not passed to the service.
   */
  @RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/filterTemplets/load/all",method = RequestMethod.GET)
  public ModelAndView getFilterTemplets(@PathVariable("cloudName") String pathCloudName,HttpServletRequest request,HttpServletResponse response) {
		
		String cloudName = pathCloudName ;
		logger.debug("@@@@@@Get All filterTemplets.......@@@@@");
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
			if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
			if (!performAuthorization(cloudId, cloudName, token, response, userName)) return null;
			List<FilterTemplateElement> defaultFilterElementList = inclusionFilterService.getFilterTemplets(cloudId);
			// A null from the service becomes an empty list, so the response is always a JSON
			// array on success.
			if(defaultFilterElementList == null){
				defaultFilterElementList = new ArrayList<FilterTemplateElement>();
			}
			modelAndView.addObject(defaultFilterElementList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(500);
		}
		logger.debug ("@@@@ End get all filterTemplets @@@@");
		return modelAndView;
	}
  
  /**
   * Like getFiltersByNames, but for templates: names come from the comma-separated "filters"
   * header and the lookup is by cloud id.
   */
  @RequestMapping(value = "cloud/{cloudName}/gp/filter/load/filterTemplets",
	      method = RequestMethod.GET)
	  public ModelAndView getFilterTempletsByNames(@PathVariable("cloudName") String pathCloudName,
	      HttpServletRequest request, HttpServletResponse response) {
	    String cloudName = pathCloudName;
	    logger.debug("calling load filterTemplets ...");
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
	      if (StringUtils.isNotEmpty(userName)) userName = decodeBase64UTFString(userName);
	      if (!performAuthorization(cloudId, cloudName, token, response, userName)) return null;
	      String filters = request.getHeader("filters");
	      // Splits the header on commas and copies the parts into a mutable list before the
	      // service call, as in getFiltersByNames.
	      String [] items = filters.split(",");
	      List<String> filtersList = new ArrayList<>(Arrays.asList(items));
	      List<FilterTemplateElement> filterElements =
	          inclusionFilterService.getFilterTempletsByName(cloudId, filtersList);
	      // A null from the service becomes an empty list.
	      if (filterElements == null) {
	          filterElements = new ArrayList<>();
	      }
	      modelAndView.addObject(filterElements);
	      response.setStatus(HttpServletResponse.SC_OK);
	    } catch (BaseException e) {
	      response.setStatus(500);
	      logger.trace(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e);
	      logger.error(ERROR_FAILED_TO_LOAD_INCLUSIONFILTER + e.getMessage());
	    }
	    logger.debug("end of calling load filterTemplets ...");
	    return modelAndView;
	  }

}
