/*
 * Exposes HTTP endpoints that save, create, load, list and delete two kinds of schedules, backup
 * schedules and no-backup schedules, for a cloud named in the URL path. Every handler runs the
 * same front half: it validates the license for the path's cloud name through LicenseService,
 * stops if checkLicense rejects it, takes the cloud id and stored cloud name from the license
 * record, reads the token and Base64-encoded userName headers, and stops if performAuthorization
 * fails. Only then does it call ScheduleService. Write handlers report through the response status
 * alone, while read handlers add the found elements to a ModelAndView rendered by the view named
 * "jsonview". A BaseException becomes status 500, while other exceptions propagate out of the
 * handler.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.ScheduleService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.element.NoBkpScheduleElement;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Registered by Spring as a controller bean; handlers take the raw request and response so they
 * can read headers and set status codes directly, and checkLicense, performAuthorization,
 * decodeBase64UTFString and authorizationService are inherited from BaseController.
 */
@Controller
public class ScheduleController extends BaseController{

	/**
	 * Shared by all instances; debug marks the start and end of each handler, while error and
	 * trace record failures.
	 */
	private static Logger logger = LogManager
			.getLogger(ScheduleController.class);
	/**
	 * Resolves a cloud name to its license record, which also supplies the cloud id and stored
	 * name used for every later call in a handler.
	 */
	@Autowired private
	LicenseService licenseService;
	/**
	 * Performs all schedule reads, writes and deletes; this controller only maps requests to these
	 * calls and outcomes to status codes.
	 */
	@Autowired
	private ScheduleService scheduleService;

	/**
	 * Logged at the start of most handlers here, including the load and delete ones, so this text
	 * alone does not tell which endpoint was called.
	 */
	private static final String CALLING_SAVE_SCHEDULE ="calling save Schedule ...";
	/**
	 * Prefix for failure logs in the single-load, list-all and delete handlers; the save handlers
	 * log their own literal text.
	 */
	private static final String ERROR_FAILED_TO_LOAD_SCHEDULE = "Error failed to load Schedule ...";

	/**
	 * Returns true when the name contains at least one character from a fixed set, and false for
	 * null, empty or clean names. Characters are tested in order and the first match returns at
	 * once. For example "Nightly Full" has only letters and a space and yields false, while
	 * "Nightly<1>" stops at '<' and yields true.
	 */
	private static boolean checkSpecialCharacters(String checkStr) {
		boolean isSpecCharExists=false;
		// StringUtils.isEmpty covers both null and "", so a missing name counts as having no
		// listed characters and is not rejected here.
		if(StringUtils.isEmpty(checkStr))
		{
			return false;
		}
		// The literal serves only as a set of characters matched one by one with contains, not as
		// a regular expression, so '/', '(', ')', '[', ']', '{', '}', '<', '>', ';', ':', '=', '+'
		// and '*' each count on their own.
		String specialCharactersString = "/([{}<>;:=]+)(*)/";
        for (int i = 0; i < checkStr.length(); i++) {
            char ch = checkStr.charAt(i);
            if (specialCharactersString.contains(Character.toString(ch))) {
                return true;
            }
            if (i == checkStr.length() - 1) {
            	isSpecCharExists = false;
            }
        }
		
		// Reached only when no character matched, so the result here is false.
		return isSpecCharExists;
	}
	
	/*
	 * saves backup schedule information
	 */

	@RequestMapping(value = { "cloud/{cloudName}/gp/schedule/save"}, method = RequestMethod.POST)
	public void saveSchedule(@PathVariable("cloudName") String cloudName1,
			@RequestBody ScheduleElement scheduleElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Copied so the local can later be replaced by the name stored with the license while the
		// path parameter stays untouched.
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		try {
			// The raw path name is looked up first; the cloud id and stored name are read from the
			// returned record, so this call must stay ahead of them.
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 // On a false result the handler returns without setting a status itself, so the
         	 // client gets whatever status the response already holds.
         	 if (!checkLicense(cl,response)) return;
         	 
			int cloudId = cl.getCloud().getCloudId();
			// Token and user name come from headers, not the body; the user name is decoded only
			// when present and non-empty, so a missing header reaches performAuthorization as
			// null.
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			// From here on the cloud name is the one held in the license record, so authorization
			// and service calls use that value rather than the path text.
			cloudName=cl.getCloud().getCloudName();
			if(!performAuthorization(cloudId, cloudName, token, response, userName))
			return;
			// Only name, time, time zone, day array and backup type are copied from the body; no
			// other field of the element reaches the saved Schedule.
			Schedule schedule = new Schedule();
			schedule.setScheduleName(scheduleElement.getScheduleName());
			schedule.setTime(scheduleElement.getTime());
			schedule.setTimeZone(scheduleElement.getTimeZone());
			schedule.setDayArray(scheduleElement.getDayArray());
			schedule.setBackupType(scheduleElement.getBackupType());
			// The token's stored details supply the user recorded as the schedule's owner, so the
			// userName header plays no part in ownership.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
           // The name check runs before saveSchedule, so a name holding any listed character gets
           // status 400 and nothing is written.
           if(checkSpecialCharacters(scheduleElement.getScheduleName())){
        	   logger.error("...bad value for schedule name..."+scheduleElement.getScheduleName());
				   response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				   return;
				   }
			// The last argument is a fixed constant from CloudConfigConstant, passed on both
			// backup save paths in this controller.
			scheduleService.saveSchedule(cloudId, cloudName, schedule,authorizationTokens.getUser().getUserName(),CloudConfigConstant.propertyValueDBZallaVia);
			// Status 200 is set only after saveSchedule returns without throwing.
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// Only BaseException is caught: the client sees 500, the whole exception goes to trace
			// and its message to error.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling  save Schedule ....");
	}

	
	/**
	 * Same path as the POST handler but mapped to PUT; this variant saves only when no backup
	 * schedule of that name exists for the cloud, and otherwise copies, checks and saves as the
	 * POST handler does.
	 */
	@RequestMapping(value = { "cloud/{cloudName}/gp/schedule/save"}, method = RequestMethod.PUT)
	public void createSchedule(@PathVariable("cloudName") String cloudName1,
			@RequestBody ScheduleElement scheduleElement,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) return;
         	 
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			cloudName=cl.getCloud().getCloudName();
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
			return;	
			}
		    // The lookup uses the name from the body and runs after authorization but before the
		    // name check, so a taken name gets 406 even if it also holds listed characters.
		    ScheduleElement scheduleElement1 =scheduleService.getSchedule(cloudId, cloudName,scheduleElement.getScheduleName());
		    // A non-null result means the name is taken; the handler answers 406 Not Acceptable
		    // and writes nothing.
		    if(scheduleElement1 !=null){
		    	logger.debug("schedule Already exists----");
		    	response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
		    	return;
		    }
			Schedule schedule = new Schedule();
			schedule.setScheduleName(scheduleElement.getScheduleName());
			schedule.setTime(scheduleElement.getTime());
			schedule.setTimeZone(scheduleElement.getTimeZone());
			schedule.setDayArray(scheduleElement.getDayArray());
			schedule.setBackupType(scheduleElement.getBackupType());
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
           // As in the POST handler, a name with a listed character yields 400 before any write.
           if(checkSpecialCharacters(scheduleElement.getScheduleName())){
        	   logger.error("...bad value for schedule name..."+scheduleElement.getScheduleName());
				   response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				   return;
				   }
			// The owner again comes from the token's user, with the same CloudConfigConstant value
			// as the POST path.
			scheduleService.saveSchedule(cloudId, cloudName, schedule,authorizationTokens.getUser().getUserName(),CloudConfigConstant.propertyValueDBZallaVia);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling  save Schedule . put ...");
	}
	
	
	/*
	 * loads backup schedule information
	 */
	@RequestMapping(value = {
			"cloud/{cloudName}/gp/schedule/load/{scheduleName}/",
			"versions/{versionNumber}/clouds/{cloudName}/gp/schedule/load/{scheduleName}/" }, method = RequestMethod.GET)
	public ModelAndView getSchedule(@PathVariable("cloudName") String cloudName1,
			@PathVariable("scheduleName") String scheduleName,
			HttpServletRequest request, HttpServletResponse response) {
		
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		// Built up front so a normal or failed (500) request returns it; early exits return null
		// instead, which Spring treats as already handled, so only the status reaches the client.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 // A rejected license is turned into 400 here, replacing any status already on the
         	 // response, and no view is rendered.
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			// The schedule name comes from the URL path; the versioned mapping reaches the same
			// code and its version segment is never read.
			ScheduleElement scheduleElement = scheduleService.getSchedule(
					cloudId, cloudName, scheduleName);
			// A missing schedule is reported as 400 with no body.
			if(scheduleElement == null){
				 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				 return null;
			}
			
			// Added without an explicit key, so Spring names the model attribute after the
			// element's type for the JSON view.
			modelAndView.addObject(scheduleElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}
		logger.debug("end of loading schedule ...");
		// After a BaseException the empty view is still returned alongside status 500.
		return modelAndView;

	}

	/*
	 * delete backup schedule information
	 */
	@RequestMapping(value = {
			"versions/{versionNumber}/clouds/{cloudName}/schedule/" }, method = RequestMethod.DELETE)
	public ModelAndView deleteSchedule(@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		 // Starts as an empty User; the six-argument performAuthorization receives it and its user
		 // name is read only after that call, so the delete is attributed to whatever that call
		 // leaves in it.
		 User currentUser = new User();
		
		logger.debug(CALLING_SAVE_SCHEDULE);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			// The target name comes from a request header, not the path; a request without it
			// passes null on to the service.
			String scheduleName = request.getHeader("scheduleName");
			if(!performAuthorization(cloudId, cloudName, token, currentUser, response, userName)){
				return null;
			}

			// A false result is reported as 412 Precondition Failed and true as 200; which
			// conditions give false is decided inside deleteSchedule.
			boolean deleted = scheduleService.deleteSchedule(
					cloudId, cloudName, scheduleName,currentUser.getUserName());
			if(!deleted){
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			}else{
			response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());

		}
		logger.debug("end of loading schedule ...");
		return modelAndView;

	}
	
	/*
	 * loads backup schedule information
	 */
	@RequestMapping(value = { "cloud/{cloudName}/gp/schedule/load/all"}, method = RequestMethod.GET)
	public ModelAndView getAllSchedule(@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;	
			}
				

			// Fetches every backup schedule of the cloud; no filter is applied here.
			List<ScheduleElement> scheduleElements = scheduleService
					.getAllSchedules(cloudId, cloudName);
			// An empty result is swapped for a fresh empty list, yet addObject skips any empty
			// collection because it cannot derive a name from its elements, so the model then
			// carries no list while the status is still 200.
			if (scheduleElements.isEmpty()) {
				scheduleElements = new ArrayList<ScheduleElement>();
			}
			// A non-empty list is stored under a name built from its element type.
			modelAndView.addObject(scheduleElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}
		logger.debug("end of loading schedule ...");
		return modelAndView;
	}
	
	/*
	 * loads backup schedule information
	 */
	@RequestMapping(value = { "cloud/{cloudName}/gp/schedule/load/schedules"}, method = RequestMethod.GET)
	public ModelAndView loadAllSchedulesForName(
			@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug("calling load schedule  ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;	
			}
				
			// The wanted names arrive as one comma-separated header; without that header the
			// handler answers 400 with no body.
			String schedules = request.getHeader("schedules");
			if (schedules == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// String.split keeps inner empty items, drops trailing ones and does not trim, so "a,
			// b," becomes ["a", " b"] and the second name keeps its leading space.
			String[] items = schedules.split(",");
			// Arrays.asList is fixed-size, so the items are copied into an ArrayList before being
			// handed to the service.
			List<String> schedulesList = new ArrayList<String>(Arrays.asList(items));
			// Requests only schedules whose names appear in the list; which of them exist is up to
			// the service.
			List<ScheduleElement> scheduleElements = scheduleService
					.getAllSchedules(cloudId, cloudName, schedulesList);
			if (scheduleElements.isEmpty()) {
				scheduleElements = new ArrayList<ScheduleElement>();
			}
			modelAndView.addObject(scheduleElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load schedules ..." + e);
			logger.error("Error failed to load schedules ..." + e.getMessage());
		}
		logger.debug("end of loading schedules ...");
		return modelAndView;
	}
	

	
	/*
	 * create nobackup schedule..
	 */
	@RequestMapping(value = { "cloud/{cloudName}/nobkp/schedule/save"}, method = RequestMethod.PUT)
	public void createNoBkpSchedule(@PathVariable("cloudName") String cloudName1,
			@RequestBody NoBkpScheduleElement noScheduleElement,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) return;
         	 
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			cloudName=cl.getCloud().getCloudName();
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
			return;	
			}
		    // Same duplicate check as the backup PUT handler, but against no-backup schedules; a
		    // taken name returns 406.
		    NoBkpScheduleElement scheduleElement1 =scheduleService.getNoBkpSchedule(cloudId, cloudName,noScheduleElement.getScheduleName());
		    if(scheduleElement1 !=null){
		    	logger.debug("schedule Already exists----");
		    	response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
		    	return;
		    }
		    NoBkpSchedule schedule = new NoBkpSchedule();
			schedule.setScheduleName(noScheduleElement.getScheduleName());
			schedule.setScheduleName(noScheduleElement.getScheduleName());
			// The from and to values pass through String.valueOf so the NoBkpSchedule receives
			// text forms of them.
			schedule.setFromTime(String.valueOf(noScheduleElement.getFromTime()));
			schedule.setToTime(String.valueOf(noScheduleElement.getToTime()));
			schedule.setTimeZone(noScheduleElement.getTimeZone());
			schedule.setDayArray(noScheduleElement.getDayArray());
			schedule.setBackupType(noScheduleElement.getBackupType());
			// As in the backup saves, the owner comes from the token's user rather than the
			// userName header.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
		   // The name check precedes saveNoBKPSchedule, so a rejected name gets 400 and nothing is
		   // written.
		   if(checkSpecialCharacters(noScheduleElement.getScheduleName())){
			   logger.error("...bad value for schedule name..."+noScheduleElement.getScheduleName());
			   response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			   return;
			   }
		   // Unlike the backup saves, no CloudConfigConstant value is passed here.
		   scheduleService.saveNoBKPSchedule(cloudId, cloudName, schedule,authorizationTokens.getUser().getUserName());
		   response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling  save Schedule . put ...");
	}

	/**
	 * Its path uses "noBkp" while the save handlers use "nobkp", so clients must use each spelling
	 * as written.
	 */
	@RequestMapping(value = { "cloud/{cloudName}/noBkp/schedule/load/all"}, method = RequestMethod.GET)
	public ModelAndView getAllNoBkpSchedule(@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName=cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;	
			}
				

			// Same empty-list handling as the backup list: an empty result leaves no list in the
			// model while the status is still 200.
			List<NoBkpScheduleElement> scheduleElements=scheduleService.getAllNoBkpSchedules(cloudId, cloudName);
			if (scheduleElements.isEmpty()) {
				scheduleElements =new ArrayList<>();;
			}
			modelAndView.addObject(scheduleElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}
		logger.debug("end of loading schedule ...");
		return modelAndView;
	}
	/*
	 * loads no-backup schedule information
	 */
	@RequestMapping(value = {
			"versions/{versionNumber}/clouds/{cloudName}/NoBkp/schedule/load/{scheduleName}/" }, method = RequestMethod.GET)
	public ModelAndView getNoBkpSchedule(@PathVariable("cloudName") String cloudName1,
			@PathVariable("scheduleName") String scheduleName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName= cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName))
				return null;

			// Looks up one no-backup schedule by the path name; only the versioned path maps here,
			// and its version segment is not read.
			NoBkpScheduleElement scheduleElement = scheduleService.getNoBkpSchedule(
					cloudId, cloudName, scheduleName);
			// Not found is reported as 400 with no body, as for backup schedules.
			if(scheduleElement == null){
				 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				 return null;
			}
			
			modelAndView.addObject(scheduleElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}
		logger.debug("end of loading schedule ...");
		return modelAndView;

	}
	
	/*
	 * saves no-backup schedule information
	 */

	@RequestMapping(value = { "cloud/{cloudName}/nobkp/schedule/save"}, method = RequestMethod.POST)
	public void saveNoBkpSchedule(@PathVariable("cloudName") String cloudName1,
			@RequestBody NoBkpScheduleElement noBkpScheduleElement,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug(CALLING_SAVE_SCHEDULE);
		try {
			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) return;
         	 
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			cloudName=cl.getCloud().getCloudName();
			if(!performAuthorization(cloudId, cloudName, token, response, userName))
			return;
			// Builds the schedule from the body with no existence check, unlike the PUT handler on
			// the same path.
			NoBkpSchedule schedule = new NoBkpSchedule();
			schedule.setScheduleName(noBkpScheduleElement.getScheduleName());
			schedule.setScheduleName(noBkpScheduleElement.getScheduleName());
			schedule.setScheduleName(noBkpScheduleElement.getScheduleName());
			schedule.setFromTime(String.valueOf(noBkpScheduleElement.getFromTime()));
			schedule.setToTime(String.valueOf(noBkpScheduleElement.getToTime()));
			schedule.setTimeZone(noBkpScheduleElement.getTimeZone());
			schedule.setDayArray(noBkpScheduleElement.getDayArray());
			schedule.setBackupType(noBkpScheduleElement.getBackupType());
			// The token's stored user becomes the owner passed to saveNoBKPSchedule.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
           // A name with any listed character gets 400 before the save, so nothing is written.
           if(checkSpecialCharacters(noBkpScheduleElement.getScheduleName())){
        	   logger.error("...bad value for schedule name..."+noBkpScheduleElement.getScheduleName());
				   response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				   return;
				   }
			scheduleService.saveNoBKPSchedule(cloudId, cloudName, schedule,authorizationTokens.getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling  save Schedule ....");
	}
	
	
	/**
	 * Mirrors deleteSchedule for no-backup schedules: name from the scheduleName header, user
	 * taken from the User passed through authorization, and a false result answered with 412.
	 */
	@RequestMapping(value = {
			"versions/{versionNumber}/clouds/{cloudName}/nobkpschedule/" }, method = RequestMethod.DELETE)
	public ModelAndView deleteNoBkpSchedule(@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		 User currentUser = new User();
		
		logger.debug(CALLING_SAVE_SCHEDULE);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			String scheduleName = request.getHeader("scheduleName");
			if(!performAuthorization(cloudId, cloudName, token, currentUser, response, userName)){
				return null;
			}

			// The user name is read from currentUser only after performAuthorization has run, so
			// this call must stay below it.
			boolean deleted = scheduleService.deleteNoBkpSchedule(
					cloudId, cloudName, scheduleName,currentUser.getUserName());
			if(!deleted){
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			}else{
			response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());

		}
		logger.debug("end of loading schedule ...");
		return modelAndView;

	}
	
	/**
	 * Same header-driven filtered lookup as loadAllSchedulesForName, but against no-backup
	 * schedules.
	 */
	@RequestMapping(value = { "cloud/{cloudName}/nobkp/schedule/load/schedules"}, method = RequestMethod.GET)
	public ModelAndView loadAllNoBkpSchedulesForName(
			@PathVariable("cloudName") String cloudName1,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = cloudName1;
		logger.debug("calling load schedule  ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl=licenseService.validateLicense(cloudName);
         	 if (!checkLicense(cl,response)) {
         		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        		 return null;
         	 }
         
			cloudName=cl.getCloud().getCloudName();
			
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (StringUtils.isNotEmpty(userName)){
            	userName= decodeBase64UTFString(userName);
            }
			if(!performAuthorization(cloudId, cloudName, token, response, userName)) {
				return null;	
			}
				
			// Without the schedules header the handler answers 400 and returns no view.
			String schedules = request.getHeader("schedules");
			if (schedules == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// Split as in the backup variant: "x,y" gives ["x", "y"], and spaces after commas stay
			// part of the names.
			String[] items = schedules.split(",");
			List<String> schedulesList = new ArrayList<String>(Arrays.asList(items));
			List<NoBkpScheduleElement> scheduleElements = scheduleService
					.getAllNoBkpSchedules(cloudId, cloudName, schedulesList);
			if (scheduleElements.isEmpty()) {
				scheduleElements =new ArrayList<>();
			}
			// An empty result again leaves the model without a list while the status stays 200.
			modelAndView.addObject(scheduleElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load schedules ..." + e);
			logger.error("Error failed to load schedules ..." + e.getMessage());
		}
		logger.debug("end of loading schedules ...");
		return modelAndView;
	}
}
