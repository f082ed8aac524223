/*
 * Manages backup schedules and no-backup windows for one cloud id. It creates or updates them by
 * name, reads them back as elements, and deletes them only when no policy still uses them. Each
 * successful change writes an audit record. Saving a backup schedule pushes it to a remote
 * scheduler, through schedulerBackupInitiate, once for each backup policy that lists it, and
 * refreshes that policy's modified time. In multi-tenancy clouds, Gmail and Office policies that
 * list it are pushed as well. No-backup windows follow the same upsert and guarded-delete path but
 * only refresh policy timestamps, with no remote push.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.ScheduleService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.NoBkpScheduleElement;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.unified.client.element.ScheduleDto;
import com.zallavia.unified.client.element.SchedulerRequestDto;
import com.zallavia.unified.client.service.SchedulerService;
import com.zallavia.unified.client.service.impl.SchedulerServiceImpl;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ScheduleServiceImpl implements ScheduleService{

	@Resource
	private SchedulesDao schedulesDao;
	@Resource
	private AuditHistoryDao auditHistoryDao;
	@Resource
	private BackupPolicyDao backupPolicyDao;
	@Resource
	private UserDao userDao;
	
	@Resource
	private EventHubDao eventDao;
	
	/**
	 * Used only in saveSchedule, to decide per cloud id whether Gmail and Office policies also
	 * receive the remote push.
	 */
	@Autowired
	CloudConfigRegistry registry;

	private static Logger logger = LogManager.getLogger(ScheduleServiceImpl.class);
	
	@Override
	public void saveSchedule(int cloudId, String cloudName, Schedule schedule, String userName,String hostName) {
		logger.debug("schedulerBackupInitiate--->outdifr");
		// The schedule name is the lookup key, so saving a name that already exists overwrites
		// that record instead of adding a second one.
		Schedule existingSchedule = schedulesDao.getSchedule(cloudId, cloudName, schedule.getScheduleName());
		Schedule scheduleSave=new Schedule();
		if (existingSchedule != null) {
			ObjectId id = existingSchedule.getId();
			// copyProperties copies every matching property, id included, from the incoming
			// object, which may carry a null or different id. The stored id is therefore restored
			// straight after, so the save updates the existing record.
			BeanUtils.copyProperties(schedule, existingSchedule);
			existingSchedule.setId(id);
			 // The object returned by the DAO, not the request object, is what gets pushed to the
			 // remote scheduler below.
			 scheduleSave=schedulesDao.saveScheduleData(cloudId, cloudName, existingSchedule);
			saveStatisticToDatabase(cloudId, cloudName, "modified schedule", userName,
					existingSchedule.getScheduleName(), PCActionTypes.SCHEDULE_UPDATE.getActionTypeValue());
		} else {
			schedulesDao.saveSchedule(cloudId, cloudName, schedule);
			scheduleSave = schedule;
			saveStatisticToDatabase(cloudId, cloudName, "created a new schedule", userName, schedule.getScheduleName(), PCActionTypes.SCHEDULE_CREATE.getActionTypeValue());
		}
		
		
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPolicies(cloudId);
		// Matching uses the request's name, which equals the stored one after the copy, so both
		// branches select the same policies.
		List<BackupPolicy> policiesAfterFilter = filterWithSchedule(backupPolicyList,schedule.getScheduleName());
		for(BackupPolicy backupPolicy : policiesAfterFilter){
			logger.debug("schedulerBackupInitiate--->outdifr"+backupPolicy.getPolicyName());
			// The push runs before the timestamp and save. Because schedulerBackupInitiate
			// swallows its own exceptions, a failed push still lets the policy be re-saved.
			schedulerBackupInitiate(cloudId, scheduleSave, cloudName, backupPolicy.getPolicyName(), hostName);
			backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			backupPolicyDao.saveBackupPolicy(cloudId, cloudName, backupPolicy);
			// Refreshes the user-side copy of the policy's modified time so that it matches the
			// value just saved on the policy.
			userDao.updateBackupPolicyModifiedTime(cloudId, backupPolicy.getPolicyName());
		}
		
		// Gmail and Office policies are only pushed here. Unlike plain backup policies, their
		// timestamps are not refreshed and they are not re-saved.
		if (registry.get(cloudId).isMultiTenancy())
		{
			
		
		List<GmailBackupPolicy> gmailPolicies=backupPolicyDao.getAllGmailPolicies(cloudId);
		logger.debug("gmailPolicies--->gmailPolicies"+gmailPolicies.size());
		for(GmailBackupPolicy gmailPolicy : gmailPolicies){
			if(gmailPolicy.getSchedules()!=null)
			{
				for(Schedule sch:gmailPolicy.getSchedules())
				{
					if(schedule.getScheduleName().equals(sch.getScheduleName()))
					{
						schedulerBackupInitiate(cloudId, scheduleSave, cloudName, gmailPolicy.getPolicyName(), hostName);
						// The break ensures a Gmail policy that lists the same schedule name twice
						// is pushed once, not twice.
						break;
					}
				}
				
			}
			
		}
		
		List<OfficeBackupPolicy> officePolicies=backupPolicyDao.getAllOfficePolicies(cloudId);
		logger.debug("officePolicies--->officePolicies"+officePolicies.size());
		for(OfficeBackupPolicy officePolicy : officePolicies){
			if(officePolicy.getSchedules()!=null)
			{
				for(Schedule sch:officePolicy.getSchedules())
				{
					if(schedule.getScheduleName().equals(sch.getScheduleName()))
					{
						schedulerBackupInitiate(cloudId, scheduleSave, cloudName, officePolicy.getPolicyName(), hostName);
						break;
					}
				}
				
			}
			
		}
		
		
		}
	}
	
	/**
	 * Adds a policy once for each matching entry, with no break. A policy whose schedules are
	 * [Nightly, Nightly] appears twice for "Nightly" and so is processed twice by the loop in
	 * saveSchedule.
	 */
	private List<BackupPolicy> filterWithSchedule(List<BackupPolicy> backupPolicyList,String scheduleName) {
		List<BackupPolicy> backupPolicies = new ArrayList<>();
		for (BackupPolicy backupPolicy : backupPolicyList) {
			for (Schedule schedule : backupPolicy.getSchedules()) {
				if (schedule.getScheduleName().equals(scheduleName)) {
					backupPolicies.add(backupPolicy);
				}
			}
		}
		return backupPolicies;
	}
	
	private List<BackupPolicy> filterWithNoBKPSchedule(List<BackupPolicy> backupPolicyList,String scheduleName) {
		List<BackupPolicy> backupPolicies = new ArrayList<>();
		for (BackupPolicy backupPolicy : backupPolicyList) {
			// Policies with a null or empty no-backup list are skipped instead of being iterated.
			if(!CollectionUtils.isEmpty(backupPolicy.getNoBkpSchedules())){
				for (NoBkpSchedule schedule : backupPolicy.getNoBkpSchedules()) {
					if (schedule.getScheduleName().equals(scheduleName)) {
						backupPolicies.add(backupPolicy);
					}
				}
			}
		}
		return backupPolicies;
	}

	@Override
	public ScheduleElement getSchedule(int cloudId, String cloudName, String scheduleName) {
		// Returns null, not an empty element, when no schedule of that name exists for the cloud.
		Schedule schedule = schedulesDao.getSchedule(cloudId, cloudName, scheduleName);
		return getSchedule(schedule);
	}

	private ScheduleElement getSchedule(Schedule schedule) {
		ScheduleElement element = null;
		if (schedule != null) {
			element = new ScheduleElement();
			element.setScheduleName(schedule.getScheduleName());
			// The time is turned into its string form for the element, while the remote DTO in
			// schedulerBackupInitiate receives it unconverted.
			element.setTime(String.valueOf(schedule.getTime()));
			element.setTimeZone(schedule.getTimeZone());
			element.setDayArray(schedule.getDayArray());
			element.setBackupType(schedule.getBackupType());
		}
		return element;
	}

	@Override
	public boolean deleteSchedule(int cloudId, String cloudName, String scheduleName, String userName) {
		// Collects every schedule name used by plain, Office and Gmail policies into one set, so a
		// schedule is protected if any policy kind references it.
		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);
		Set<String> backupPolicyScheduleNames = new HashSet<>();
		for (BackupPolicy backupPolicy : backupPolicies) {
			List<Schedule> schedules = backupPolicy.getSchedules();
			for (Schedule schedule : schedules) {
				backupPolicyScheduleNames.add(schedule.getScheduleName());
			}
		}

		// office module policies
		List<OfficeBackupPolicy> officeBackupPolicies = backupPolicyDao.getAllOfficePolicies(cloudId);
		if (!CollectionUtils.isEmpty(officeBackupPolicies)) {
			for (OfficeBackupPolicy backupPolicy : officeBackupPolicies) {
				if (!CollectionUtils.isEmpty(backupPolicy.getSchedules())) {
					for (Schedule schedule : backupPolicy.getSchedules()) {
						// Office and Gmail entries that are null or have a blank name are ignored,
						// so they cannot block a deletion.
						if (schedule != null && !StringUtils.isEmpty(schedule.getScheduleName())) {
							backupPolicyScheduleNames.add(schedule.getScheduleName());
						}
					}
				}
			}
		}

		// gmail module policies
		List<GmailBackupPolicy> googleSuitBackupPolicies = backupPolicyDao.getAllGmailPolicies(cloudId);
		if (!CollectionUtils.isEmpty(googleSuitBackupPolicies)) {
			for (GmailBackupPolicy backupPolicy : googleSuitBackupPolicies) {
				if (!CollectionUtils.isEmpty(backupPolicy.getSchedules())) {
					for (Schedule schedule : backupPolicy.getSchedules()) {
						if (schedule != null && !StringUtils.isEmpty(schedule.getScheduleName())) {
							backupPolicyScheduleNames.add(schedule.getScheduleName());
						}
					}
				}
			}
		} 

		// Returns false without touching the store when the name is in use. For example, "Nightly"
		// listed only in an Office policy still blocks deletion.
		if (!CollectionUtils.isEmpty(backupPolicyScheduleNames) && backupPolicyScheduleNames.contains(scheduleName)) {
			return false;
		}

		// A false result here and a false result from the in-use check look the same to the
		// caller, so false covers both "in use" and "nothing removed".
		boolean deleted = schedulesDao.removeSchedule(cloudId, scheduleName);
		if (deleted) {
			saveStatisticToDatabase(cloudId, cloudName, "deleted schedule", userName, scheduleName,PCActionTypes.SCHEDULE_DELETE.getActionTypeValue());
			return true;
		}
		return false;
	}

	@Override
	public List<ScheduleElement> getAllSchedules(int cloudId, String cloudName) {
		// Produces exactly one element per stored schedule, in the DAO's order.
		List<Schedule> schedulesList = schedulesDao.getAllSchedules(cloudId, cloudName);
		List<ScheduleElement> elements = new ArrayList<>();
		for (Schedule schedule : schedulesList) {
			ScheduleElement element = getSchedule(schedule);
			elements.add(element);
		}
		return elements;
	}
	
	@Override
	public List<ScheduleElement> getAllSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
		// The DAO applies the name filter. Names with no stored schedule simply produce no
		// element.
		List<Schedule> schedulesList = schedulesDao.getSchedules(cloudId, cloudName, scheduleNames);
		List<ScheduleElement> elements = new ArrayList<>();
		for (Schedule schedule : schedulesList) {
			ScheduleElement element = getSchedule(schedule);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Every audit entry from this class records "Portal" as its source and the current time in
	 * epoch milliseconds. The schedule name is stored as the object acted on.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	@Override
	public void saveNoBKPSchedule(int cloudId, String cloudName, NoBkpSchedule schedule, String userName) {
		// Uses the same name-keyed upsert as saveSchedule, including restoring the stored id after
		// copyProperties.
		NoBkpSchedule existingSchedule = schedulesDao.getNobkpSchedule(cloudId, cloudName, schedule.getScheduleName());
		if (existingSchedule != null) {
			ObjectId id = existingSchedule.getId();
			BeanUtils.copyProperties(schedule, existingSchedule);
			existingSchedule.setId(id);
			schedulesDao.saveNoBkpSchedule(cloudId, cloudName, existingSchedule);
			saveStatisticToDatabase(cloudId, cloudName, "modified No Backup windows", userName,
					existingSchedule.getScheduleName(), PCActionTypes.SCHEDULE_UPDATE.getActionTypeValue());
			} else {
				schedulesDao.saveNoBkpSchedule(cloudId, cloudName, schedule);
				saveStatisticToDatabase(cloudId, cloudName, "created a new No Backup windows", userName, schedule.getScheduleName(), PCActionTypes.SCHEDULE_CREATE.getActionTypeValue());
			}
		// Only plain backup policies that list this no-backup window get a new modified time.
		// Nothing is sent to the remote scheduler.
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPolicies(cloudId);
		List<BackupPolicy> policiesAfterFilter = filterWithNoBKPSchedule(backupPolicyList,schedule.getScheduleName());
		for(BackupPolicy backupPolicy : policiesAfterFilter){
			backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			backupPolicyDao.saveBackupPolicy(cloudId, cloudName, backupPolicy);
			userDao.updateBackupPolicyModifiedTime(cloudId, backupPolicy.getPolicyName());
		}
	}

	@Override
	public NoBkpScheduleElement getNoBkpSchedule(int cloudId, String cloudName, String scheduleName) {
		NoBkpSchedule schedule = schedulesDao.getNobkpSchedule(cloudId, cloudName, scheduleName);
		return getNoBkpSchedule(schedule);
	}

	private NoBkpScheduleElement getNoBkpSchedule(NoBkpSchedule schedule) {
		NoBkpScheduleElement element = null;
		if (schedule != null) {
			element = new NoBkpScheduleElement();
			element.setScheduleName(schedule.getScheduleName());
			// Both window bounds are turned into strings for the element, in the same way as the
			// single time of a backup schedule.
			element.setFromTime(String.valueOf(schedule.getFromTime()));
			element.setToTime(String.valueOf(schedule.getToTime()));
			element.setTimeZone(schedule.getTimeZone());
			element.setDayArray(schedule.getDayArray());
			element.setBackupType(schedule.getBackupType());
		}
		return element;
	}

	@Override
	public List<NoBkpScheduleElement> getAllNoBkpSchedules(int cloudId, String cloudName) {
		List<NoBkpSchedule> schedulesList = schedulesDao.getAllNoBkpSchedules(cloudId, cloudName);
		List<NoBkpScheduleElement> elements = new ArrayList<>();
		for (NoBkpSchedule schedule : schedulesList) {
			NoBkpScheduleElement element = getNoBkpSchedule(schedule);
			elements.add(element);
		}
		return elements;
	}
	
	@Override
	public boolean deleteNoBkpSchedule(int cloudId, String cloudName, String scheduleName, String userName) {
		// Only the no-backup lists of plain backup policies are checked here, unlike
		// deleteSchedule, which also checks Office and Gmail policies.
		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);
		Set<String> backupPolicyScheduleNames = new HashSet<>();
		for (BackupPolicy backupPolicy : backupPolicies) {
			List<NoBkpSchedule> schedules = backupPolicy.getNoBkpSchedules();
			if(!CollectionUtils.isEmpty(schedules)){
				for (NoBkpSchedule schedule : schedules) {
					backupPolicyScheduleNames.add(schedule.getScheduleName());
				}
			}
		}
		// A window still referenced by a policy is kept and false is returned, before any removal
		// is attempted.
		if (!CollectionUtils.isEmpty(backupPolicyScheduleNames) && backupPolicyScheduleNames.contains(scheduleName)) {
			return false;
		}

		boolean deleted = schedulesDao.removeNoBkpSchedule(cloudId, scheduleName);
		if (deleted) {
			saveStatisticToDatabase(cloudId, cloudName, "deleted No Backup windows", userName, scheduleName,PCActionTypes.SCHEDULE_DELETE.getActionTypeValue());
			return true;
		}
		return false;
	}
	
	@Override
	public List<NoBkpScheduleElement> getAllNoBkpSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
		List<NoBkpSchedule> schedulesList = schedulesDao.getNoBKPSchedules(cloudId, cloudName, scheduleNames);
		List<NoBkpScheduleElement> elements = new ArrayList<>();
		// A null or empty result from the DAO gives an empty list rather than a failure.
		if(!CollectionUtils.isEmpty(schedulesList)){
			for (NoBkpSchedule schedule : schedulesList) {
				NoBkpScheduleElement element = getNoBkpSchedule(schedule);
				elements.add(element);
			}
		}
		return elements;
	}
	
	
	public  void schedulerBackupInitiate(int cloudId,Schedule schedule,String cloudName,String policyName, String hostName) {
		try
		{
			logger.debug("schedulerBackupInitiate--->inside");
		    AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
	        CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);
			// Client credentials, scope, tenant and gateway URL are all read per cloud id on every
			// call.
			ApiGateWayProperties apiGateWayProperties = eventDao.getApiGateWayProperties(cloudId);
			
			String clientId = apiGateWayProperties.getClientId();
			String clientSecret = apiGateWayProperties.getClientSecret();
			String scope = apiGateWayProperties.getScope();
			String tenantId = apiGateWayProperties.getTenantId();
			String baseUrl = apiGateWayProperties.getGateWayUrl();
			 
			// The token is requested with the four values in the order client id, secret, scope,
			// tenant.
			String token = cachedTokenGenerator.getToken(clientId, clientSecret, scope,
					tenantId);
			
			logger.debug("schedulerBackupInitiate--->token obtained");
			
			// The request identifies the target by cloud name, host name and cloud id together
			// with the policy name set below.
			SchedulerRequestDto requestDto = new SchedulerRequestDto();  
	        requestDto.setCloudName(cloudName);
	        requestDto.setHostName(hostName);
	        requestDto.setCloudId(cloudId);

	        // Copies the five schedule fields. The time is passed in its stored type instead of
	        // the string used by ScheduleElement.
	        ScheduleDto dto = new ScheduleDto();
	        dto.setScheduleName(schedule.getScheduleName());
	        dto.setTime(schedule.getTime());
	        dto.setTimeZone(schedule.getTimeZone());
	        dto.setDayArray(schedule.getDayArray());
	        dto.setBackupType(schedule.getBackupType());

	        List<ScheduleDto> scheduleDtos= new ArrayList<>();
	        scheduleDtos.add(dto);
	        logger.debug("schedulerBackupInitiate--->scheduleDtos");
	        requestDto.setSchedules(scheduleDtos);
	        
	        requestDto.setPolicyName(policyName);
	        SchedulerService schedulerService = new SchedulerServiceImpl();
	        // Each call sends a single request, so a schedule shared by three policies results in
	        // three separate remote updates.
	        schedulerService.updateSchedule(token, requestDto, baseUrl);

			logger.info("Schedules updated successfully for backup policy: {}", schedule.getScheduleName());
		} catch (Exception e) {
			// The log line names the schedule, not the policy, even though the failure concerns
			// one policy's push.
			logger.error("Failed to initiate scheduler backup for policy: {}", schedule.getScheduleName(), e);
		}
	}

}
