/*
 * Turns stored server backup policies into UI elements and saves edited elements back to storage.
 * The read paths load policies through the DAOs and flatten their related records (schedules,
 * filters, folders, callout scripts, gateways) into lists of names or paths. The save path does
 * several things in order: it normalizes the incoming paths and commands, resolves names back to
 * stored records (creating folder and script records as needed) and then either updates the stored
 * policy or creates a new one. On update it also compares a before image with an after image and
 * writes the changed fields to an audit record. The remaining methods count policies, list names,
 * check whether a policy is in use (reporting the reason as an HTTP status code) and block
 * policies, writing audit history where they change something.
 */
package com.zallavia.bp.service.impl;

import com.google.common.base.Joiner;
import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.bp.service.ServerBackupPolicyService;
import com.zallavia.helper.utils.ServerBackupPolicyDiffFinder;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.ServerBackupPolicyElement;
import com.zallavia.paracloud.element.bp.ExcludedFolderElement;
import com.zallavia.paracloud.element.bp.SQLBackupFolderElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.ServerBackupPolicyDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.CalloutScript;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.SQLBackupFolders;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring creates this service and fills the DAO fields below by field injection. Apart from those
 * fields and the static logger the class holds no state, so each call works only from its
 * arguments and the DAOs.
 */
@Service
public class ServerBackupPolicyServiceImpl implements ServerBackupPolicyService{
	private static final Logger logger = LogManager.getLogger(ServerBackupPolicyServiceImpl.class);
	@Autowired
	ServerBackupPolicyDao serverBackupPolicyDao;
	
	@Autowired
	SchedulesDao schedulesDao;
		
	@Autowired
	NetworkThrottlingDao networkThrottlingDao;
	
	@Autowired
	InclusionFilterDao inclusionFilterDao;
	
	@Autowired
	CloudDao cloudDao;
	
	@Autowired
	BackupFoldersDao backupFoldersDao;
	
	@Autowired
	ExcludedFoldersDao excludedFoldersDao;
	
	@Autowired
	CalloutScriptDao calloutScriptDao;
	
	@Autowired
	PrivacyGateWayDao privacyGateWayDao;
	
	@Autowired
	UserDao userDao;
	
	/**
	 * Read only by checkPolicyMappedToUsers, to get the cloud's default server policy name.
	 */
	@Autowired
	CloudSettingsService cloudSettingService;
	
	@Autowired
	AuditHistoryDao auditHistoryDao;
	/**
	 * Builds the summary form for a page of policies. The DAO filters by the given names and skips
	 * skipValue records. Each policy is then converted by the one-argument
	 * loadAllBackupPolicyElements, which fills only the schedule, no-backup schedule and inclusion
	 * filter names beyond what BeanUtils copies. For folders, scripts and gateways in list form,
	 * use getServerBackupPolicy.
	 */
	@Override
	public List<ServerBackupPolicyElement> getAllServerBackupPoliciesByPagination(
			int cloudId, List<String> policyNames, int skipValue) {
		List<ServerBackupPolicy> serverBackupPolicyList = serverBackupPolicyDao.getAllServerBackupPoliciesByPagination(cloudId,policyNames,skipValue);
		List<ServerBackupPolicyElement> elements = new ArrayList<>();
		for (ServerBackupPolicy serverBackupPolicy : serverBackupPolicyList) {
			logger.debug("....policy names ..."+serverBackupPolicy.getPolicyName());
			ServerBackupPolicyElement element = loadAllBackupPolicyElements( serverBackupPolicy);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Summary converter: returns null for a null policy. The schedules list is iterated without a
	 * check and must be non-null, while a null no-backup schedule list is tolerated. Inclusion
	 * filters that are null or have an empty name are skipped; for example, filters [F1, null, a
	 * filter named ""] give the names ["F1"].
	 */
	private ServerBackupPolicyElement loadAllBackupPolicyElements(
			ServerBackupPolicy serverBackupPolicy) {
		ServerBackupPolicyElement element = null;
		List<String> scheduleNames = new ArrayList<>();
		List<String> filterNames = new ArrayList<>();
		List<String> NoBkpScheduleNames = new ArrayList<>();
	
		if(serverBackupPolicy == null) {
			return null;
		}
		for (Schedule schedule : serverBackupPolicy.getSchedules()) {
			scheduleNames.add(schedule.getScheduleName());
		}
		if (serverBackupPolicy.getNoBkpSchedules() != null) {
			for (NoBkpSchedule schedule : serverBackupPolicy.getNoBkpSchedules()) {
				NoBkpScheduleNames.add(schedule.getScheduleName());
			}
		}
	
	if (!CollectionUtils.isEmpty(serverBackupPolicy.getInclusionFilter())) {
		for (InclusionFilter filter : serverBackupPolicy.getInclusionFilter()) {
			if(filter != null){	
				if(!StringUtils.isEmpty(filter.getFilterName()))
					filterNames.add(filter.getFilterName());
			}				
		}
	}
	
	if(serverBackupPolicy != null ){
		element = new ServerBackupPolicyElement();
		// BeanUtils copies the properties with matching names first. The setters after it then
		// overwrite the name lists. They also set policygroupName, which is the element's name for
		// the domain's policyName.
		BeanUtils.copyProperties(serverBackupPolicy, element);
		element.setPolicygroupName(serverBackupPolicy.getPolicyName());
			
		element.setScheduleNames(new ArrayList<String>());
		element.getScheduleNames().addAll(scheduleNames);
				
		element.setFilterInclusionName(filterNames);	
		
		element.setNoBkpScheduleNames(new ArrayList<String>());
		element.setNoBkpScheduleNames(NoBkpScheduleNames);
	}					
	return element;
   }

	/**
	 * Page-number variant: the DAO chooses the page from pageNo. Each policy goes through the
	 * two-argument converter, which builds the same summary as the one-argument converter step for
	 * step.
	 */
	@Override
	public List<ServerBackupPolicyElement> getAllServerBackupPoliciesByPagination(
			int cloudId, int pageNo) {
		List<ServerBackupPolicy> serverBackupPolicyList = serverBackupPolicyDao.getAllServerBackupPoliciesByPagination(cloudId,pageNo);
		List<ServerBackupPolicyElement> elements = new ArrayList<>();
		for (ServerBackupPolicy serverBackupPolicy : serverBackupPolicyList) {
			logger.debug("policy names" + serverBackupPolicy.getPolicyName());
			ServerBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, serverBackupPolicy);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Same conversion as the one-argument loadAllBackupPolicyElements: null in gives null out,
	 * schedules must be non-null, and blank or null filters are dropped.
	 */
	private ServerBackupPolicyElement loadAllBackupPolicyElements(int cloudId,
			ServerBackupPolicy serverBackupPolicy) {
		ServerBackupPolicyElement element = null;
		List<String> scheduleNames = new ArrayList<>();
		List<String> filterNames = new ArrayList<>();
		List<String> NoBkpScheduleNames = new ArrayList<>();
	
		if(serverBackupPolicy == null) {
			return null;
		}
		for (Schedule schedule : serverBackupPolicy.getSchedules()) {
			scheduleNames.add(schedule.getScheduleName());
		}
		
		if (serverBackupPolicy.getNoBkpSchedules() != null) {
			for (NoBkpSchedule schedule : serverBackupPolicy.getNoBkpSchedules()) {
				NoBkpScheduleNames.add(schedule.getScheduleName());
			}
		}
		
		if (!CollectionUtils.isEmpty(serverBackupPolicy.getInclusionFilter())) {
			for (InclusionFilter filter : serverBackupPolicy.getInclusionFilter()) {
				if(filter != null){	
					if(!StringUtils.isEmpty(filter.getFilterName()))
						filterNames.add(filter.getFilterName());
				}				
			}
		}
		
		if(serverBackupPolicy != null ){
			element = new ServerBackupPolicyElement();
			BeanUtils.copyProperties(serverBackupPolicy, element);
			element.setPolicygroupName(serverBackupPolicy.getPolicyName());
			
			element.setScheduleNames(new ArrayList<String>());
			element.getScheduleNames().addAll(scheduleNames);
						
			element.setFilterInclusionName(filterNames);
			
			element.setNoBkpScheduleNames(new ArrayList<String>());
			element.setNoBkpScheduleNames(NoBkpScheduleNames);
		}					
		return element;
	}
	
	/**
	 * A null or empty name list counts every server policy of the cloud. Otherwise only the named
	 * ones are counted; for example, ["Gold","Silver"] counts at most those two policies.
	 */
	@Override
	public long loadAllServerBackupPoliciesCount(int cloudId, List<String> policyNames) {
		if(CollectionUtils.isEmpty(policyNames)){
			return serverBackupPolicyDao.loadAllServerBackupPoliciesCount(cloudId);
		} else {
		return serverBackupPolicyDao.loadAllServerBackupPoliciesCount(cloudId, policyNames);
		}
	}
	
	

	/**
	 * Full-detail lookup by policy name. If the DAO returns null, the converter below returns null
	 * as well.
	 */
	@Override
	public ServerBackupPolicyElement getServerBackupPolicy(int cloudId, String policyName) {
		ServerBackupPolicy serverBackupPolicy = serverBackupPolicyDao.getServerBackupPolicy(cloudId, policyName);
		return getServerBackupPolicyElement(serverBackupPolicy);
	}
	
	
	/**
	 * Full converter used for editing. The schedules, network throttlings, backup folders, callout
	 * scripts, inclusion filters and privacy gateways lists are iterated without null checks, so
	 * they must be non-null. The no-backup schedules, excluded folders, exceptions, SQL folders
	 * and search filters may be null.
	 */
	private ServerBackupPolicyElement getServerBackupPolicyElement(
			ServerBackupPolicy serverBackupPolicy) {
		logger.debug("...get policy element...");
		ServerBackupPolicyElement  element = null;
		List<String> folderPaths = new ArrayList<String>();
		List<String> userExcludedFolderPaths = new ArrayList<String>();
		
		List<String> userExceptionToExcludedFolderPaths = new ArrayList<String>();
		List<String> sqlBackupFolderPaths = new ArrayList<String>();
		List<String> scheduleNames = new ArrayList<String>();
		List<String> NoBkpScheduleNames = new ArrayList<String>();
		
		List<String> networkThrottlingNames = new ArrayList<String>();
		List<String> calloutScriptStrings = new ArrayList<String>();
		if(serverBackupPolicy == null) {
			return null;
		}
		for (Schedule schedule : serverBackupPolicy.getSchedules()) {
			scheduleNames.add(schedule.getScheduleName());
		}
		if (serverBackupPolicy.getNoBkpSchedules() != null) {
			for (NoBkpSchedule schedule : serverBackupPolicy.getNoBkpSchedules()) {
				NoBkpScheduleNames.add(schedule.getScheduleName());
			}
		}
		for (NetworkThrottling networkThrottling : serverBackupPolicy.getNetworkThrottlings()) {
			networkThrottlingNames.add(networkThrottling.getNetworkThrottlingName());
		}
		// Null folder entries are skipped. Paths keep their stored order and duplicates are not
		// removed here.
		for (BackupFolders backupFolder : serverBackupPolicy.getBackupFolders()) {
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			if( backupFolder == null) {
				continue;
			}
			
			backupFolderElement.setFolderPath(backupFolder.getFolderPath());
			backupFolderElement.setOsType(backupFolder.getOs());
			folderPaths.add(backupFolder.getFolderPath());
		}
		// Each script becomes "name|type|args", with the arguments joined by commas and null
		// arguments dropped. For example, script run.bat of type pre with args [a, null, b] gives
		// "run.bat|pre|a,b", and with no args it gives "run.bat|pre|". getCalloutScripts parses
		// this same format on save.
		for (CalloutScript calloutScript : serverBackupPolicy.getCalloutScripts()) {
			if (calloutScript != null) {
				List<String> scriptArgs = calloutScript.getScriptArgs();
				String scriptArgstr = "";
				if (scriptArgs != null) {
					scriptArgstr = Joiner.on(",").skipNulls().join(scriptArgs);
				}
				calloutScriptStrings.add(calloutScript.getScriptName() + "|" + calloutScript.getScriptType() + "|" + scriptArgstr);
			}
		}
		if(serverBackupPolicy != null ){
			element = new ServerBackupPolicyElement();
			BeanUtils.copyProperties(serverBackupPolicy, element);
			element.setPolicygroupName(serverBackupPolicy.getPolicyName());
			
			element.setBackupFolderPaths(new ArrayList<String>());
			element.getBackupFolderPaths().addAll(folderPaths);
			
			// A bandwidth of zero or less falls back to the nwFromClientToPG value. For example,
			// MB = 0 and PG = 50 gives 50. In that case nwFromClientToPG must be non-null, because
			// longValue is called on it.
			if(element.getNwFromClientToPGMB() <= 0) {
				element.setNwFromClientToPGMB(element.getNwFromClientToPG().longValue());
			}
				
			// Spring's StringUtils.isEmpty(Object) is true only for null or an empty String. On a
			// list it therefore acts as a null check, and an empty list passes it.
			if(!StringUtils.isEmpty(serverBackupPolicy.getExcludedFolders())) {
				for (ExcludedFolders userExcludedFolders : serverBackupPolicy.getExcludedFolders()) {
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					if( userExcludedFolders == null) {
						continue;
					}
					
					userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
					userExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
				}		
				
				// The setter is called only when at least one non-null folder was found, so an
				// all-null or empty stored list leaves the element's excluded paths untouched.
				if(!userExcludedFolderPaths.isEmpty()) {
					element.setExcludedFolderpaths(userExcludedFolderPaths);
				}
			}
			if(!StringUtils.isEmpty(serverBackupPolicy.getExceptionsToExclusions())) {
				for (ExceptionsToExclusionsFolders userExcludedFolders : serverBackupPolicy.getExceptionsToExclusions()) {
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					if( userExcludedFolders == null) {
						continue;
					}
					userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
					userExceptionToExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
				}		
				if (!userExceptionToExcludedFolderPaths.isEmpty()) {
					element.setExceptionsToExclusions(userExceptionToExcludedFolderPaths);
				}
			}
			
			if(!StringUtils.isEmpty(serverBackupPolicy.getSqlBackupFolders())) {
				for (SQLBackupFolders sqlBackupFolders : serverBackupPolicy.getSqlBackupFolders()) {
					SQLBackupFolderElement sqlBackupFolderElement = new SQLBackupFolderElement();
					if( sqlBackupFolders == null) {
						continue;
					}
					sqlBackupFolderElement.setFolderPath(sqlBackupFolders.getFolderPath());
					sqlBackupFolderPaths.add(sqlBackupFolders.getFolderPath());
				}		
				if (!sqlBackupFolderPaths.isEmpty()) {
					element.setSqlBackupFolders(sqlBackupFolderPaths);
				}
			}
			
			element.setCalloutScripts(calloutScriptStrings);
			
			// used for inclusion filter particularly 
			List<InclusionFilter> filters = serverBackupPolicy.getInclusionFilter();
			// The inclusion filter list must be non-null here. Filters with null names are
			// dropped, and the names are set only when at least one remains.
			List<String> filterNames = filters.stream().map(InclusionFilter::getFilterName)
											.filter(Objects::nonNull).collect(Collectors.toList());
			
			if(!CollectionUtils.isEmpty(filterNames)) {
				element.setFilterInclusionName(filterNames);
			}
			
			// Search filters are optional: a null or empty list, or one whose names are all null,
			// leaves the search filter names unset.
			List<InclusionFilter> searchFilters = serverBackupPolicy.getSearchInclusionFilter();
			if(!CollectionUtils.isEmpty(searchFilters)) {
				List<String> searchFilterNames = searchFilters.stream().map(InclusionFilter::getFilterName)
											.filter(Objects::nonNull).collect(Collectors.toList());				
				if(!CollectionUtils.isEmpty(searchFilterNames)) {
					element.setSearchFilterInclusionName(searchFilterNames);
				}

			}
			
			element.setSearchFilterType(serverBackupPolicy.getSearchFilterType());
			
			element.setNetworkThrottlingNames(new ArrayList<String>());
			element.setScheduleNames(new ArrayList<String>());
			element.getNetworkThrottlingNames().addAll(networkThrottlingNames);
			element.getScheduleNames().addAll(scheduleNames);
			// Unlike the two lists above, the no-backup names are appended to the list the element
			// already holds, so that list must be non-null at this point.
			element.getNoBkpScheduleNames().addAll(NoBkpScheduleNames);			
			element.setEndpointUiPreferences(serverBackupPolicy.getEndpointUiPreferences());
			logger.debug("{}........inclusion or exclusion {}", serverBackupPolicy.getShareDomainType(),  serverBackupPolicy.getShareDomainIncExclusions());
			element.setShareDomainType(serverBackupPolicy.getShareDomainType());
			element.setShareDomainIncExclusions(serverBackupPolicy.getShareDomainIncExclusions());
			List<PrivacyGateway> list = serverBackupPolicy.getPrivacyGateways();
			
			PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
			List<String> pgList = new ArrayList<>();
			// Null gateways are skipped. The mapping gets the fixed throttle name
			// "PGThrottle-name" as soon as one non-null gateway is seen; with no gateways it stays
			// unset.
			for (PrivacyGateway privacyGateway : list) {
				if (privacyGateway == null) {
					continue;
				}
				mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
				pgList.add(privacyGateway.getGatewayName());
			}
			mappingElement.setPrivacyGatewayNames(new ArrayList<String>());
			mappingElement.setPrivacyGatewayNames(pgList);
			element.setPrivacyGatewayMappingElement(mappingElement);
			element.setSearchAlgoForPg(serverBackupPolicy.getSearchAlgoForPg());
			// The credential identity is copied only when credentials are attached; otherwise the
			// element keeps whatever BeanUtils copied.
			if(serverBackupPolicy.getCloudCredentials() != null)
			element.setCloudCredential(serverBackupPolicy.getCloudCredentials().getIdentity());
		}		
		return element;
	}

	
	/**
	 * The method runs in this order: normalize the input, resolve names to records, take a
	 * snapshot of the stored policy, strip it and save it, build a new policy object, compare the
	 * two, then copy onto the stored policy (or save the new object) and write an audit record.
	 * Old backup folder records are deleted last. The element's filter names, callout scripts,
	 * endpoint UI preference lists and privacy gateway mapping must be non-null, because they are
	 * iterated or copied without checks.
	 */
	@Override
	public void saveServerBackupPolicy(int cloudId, String cloudName,
			ServerBackupPolicyElement serverBackupPolicyElement, String userName) {
		// The four folder lists are normalized and deduplicated once. The backup paths are also
		// used as the after image's paths in the diff.
		List<String> backupFolderPaths = removeDuplicateFolderPath(serverBackupPolicyElement.getBackupFolderPaths());
		List<String> excludedFolderPaths = removeDuplicateFolderPath(serverBackupPolicyElement.getExcludedFolderpaths());
		List<String> excptionsExcludedFolderPaths = removeDuplicateFolderPath(serverBackupPolicyElement.getExceptionsToExclusions());
		List<String> sqlBackupFolderPaths = removeDuplicateFolderPath(serverBackupPolicyElement.getSqlBackupFolders());
		List<String> calloutScripts = serverBackupPolicyElement.getCalloutScripts();
		List<String> shareDomainIncExclusions = serverBackupPolicyElement.getShareDomainIncExclusions();
		logger.debug(".....before share inclusions....{}",  shareDomainIncExclusions);
		
		// Whether the policy exists, keyed by cloud id, cloud name and group name, decides between
		// the update path and the create path.
		ServerBackupPolicy existingBackupPolicy = serverBackupPolicyDao.getServerBackupPolicy(cloudId,cloudName,serverBackupPolicyElement.getPolicygroupName());		
		
		// Each command has doubled backslashes collapsed and "\ \" joined into one backslash. For
		// example, the text C:\\tools\\run.bat becomes C:\tools\run.bat. A blank command is stored
		// as "".
		String preScanCommand = "";
		if (!StringUtils.isEmpty(serverBackupPolicyElement.getPreScanCommand())) {
			String removeExtraSlash = serverBackupPolicyElement.getPreScanCommand().replace("\\\\", "\\");
			preScanCommand = removeExtraSlash.replace("\\ \\", "\\");
		}

		String preBackupCommand = "";
		if (!StringUtils.isEmpty(serverBackupPolicyElement.getPreBackupCommand())) {
			String removeExtraSlash = serverBackupPolicyElement.getPreBackupCommand().replace("\\\\", "\\");
			preBackupCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		String postBackupCommand = "";
		if (!StringUtils.isEmpty(serverBackupPolicyElement.getPostBackupCommand())) {
			String removeExtraSlash = serverBackupPolicyElement.getPostBackupCommand().replace("\\\\", "\\");
			postBackupCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		List<String> scheduleNames = serverBackupPolicyElement.getScheduleNames();
		List<String> noBKPScheduleNames = serverBackupPolicyElement.getNoBkpScheduleNames();
		List<String> networkThrottlingNames = serverBackupPolicyElement.getNetworkThrottlingNames();
		List<Schedule> schedules = schedulesDao.getSchedules(cloudId, cloudName, scheduleNames);
		List<NetworkThrottling> networkThrottlings = networkThrottlingDao.getNetworkThrottlings(cloudId,cloudName, networkThrottlingNames );
		List<NoBkpSchedule> noBKPSchedules = schedulesDao.getNoBKPSchedules(cloudId, cloudName, noBKPScheduleNames);
		
		List<String> filterNames = serverBackupPolicyElement.getFilterInclusionName();
		// The raw filter names are copied and stored on the policy even when some of them do not
		// resolve. For example, names [A, B] with only A stored give filters [A] but keep the
		// names [A, B].
		ArrayList<String> filterInclusionNames = new ArrayList<>();
		for (String filter : filterNames) {
			filterInclusionNames.add(filter);
		}
		
		ArrayList<InclusionFilter> filters =  new ArrayList<>();
		if(!CollectionUtils.isEmpty(filterNames)) {
		 filters = getFiltersbyName(cloudId,cloudName,filterNames);	
		}
		
		List<String> searchfilterNames = serverBackupPolicyElement.getSearchFilterInclusionName();
		ArrayList<InclusionFilter> searchfilters = new ArrayList<>();
		if (!CollectionUtils.isEmpty(searchfilterNames)) {
			searchfilters = getFiltersbyName(cloudId,cloudName,searchfilterNames);
		}
		
		CloudCredentials cloudCredentials = null;
		String changedFields = "";
		ServerBackupPolicyElement existingBackupPolicyElement = new ServerBackupPolicyElement();
		// With no credential identity in the request, cloudCredentials stays null. Because it is
		// set on the stored policy later, this clears any credentials the stored policy had.
		if(!StringUtils.isEmpty(serverBackupPolicyElement.getCloudCredential()))
			cloudCredentials = cloudDao.getCloudCredentials(cloudId, serverBackupPolicyElement.getCloudCredential());
		// These are the ids of the stored policy's backup folder records. They are captured before
		// the list is cleared and passed for deletion at the end.
		List<ObjectId> existingBackFoldersList = new ArrayList<ObjectId>();
		List<ObjectId> existingCalloutScriptList = new ArrayList<>();
		
		List<String> existingBackupFolderPath = new ArrayList<>();
		List<String> existingExcludedFolderPath = new ArrayList<>();
		
		List<String> existingPrivacyGateways = new ArrayList<>();
		List<String> existingScheduleNames = new ArrayList<>();
		List<String> existingNoBKPScheduleNames = new ArrayList<>();
		// The snapshot, used as the before image for the diff, is built from the stored policy
		// before any of its fields change. It has to come first, because the folder list is
		// cleared further down in this block.
		if (existingBackupPolicy != null) {
			BeanUtils.copyProperties(existingBackupPolicy, existingBackupPolicyElement);
			for (Schedule sch : existingBackupPolicy.getSchedules()) {
				existingScheduleNames.add(sch.getScheduleName());
			}
			existingBackupPolicyElement.setScheduleNames(existingScheduleNames);
			
			if (existingBackupPolicy.getNoBkpSchedules() != null) {
				for (NoBkpSchedule sch : existingBackupPolicy.getNoBkpSchedules()) {
					existingNoBKPScheduleNames.add(sch.getScheduleName());
				}
			}
			
			existingBackupPolicyElement.setNoBkpScheduleNames(existingNoBKPScheduleNames);
			
			List<InclusionFilter> existingFilters = existingBackupPolicy.getInclusionFilter();
			// The stored inclusion filter list must be non-null. Filters with null names are
			// dropped, and an empty result becomes an empty list so the diff always sees a list.
			List<String> existingFilterNames = existingFilters.stream()
								.filter(filter1 -> Objects.nonNull(filter1.getFilterName()))
								.map(filter1 -> filter1.getFilterName()).collect(Collectors.toList());
			
			if(!CollectionUtils.isEmpty(existingFilterNames)) {
				existingBackupPolicyElement.setFilterInclusionName(existingFilterNames);
			}
			else {
				existingBackupPolicyElement.setFilterInclusionName(new ArrayList<String>());
			}
			existingBackupPolicyElement.setEndpointUiPreferences(existingBackupPolicy.getEndpointUiPreferences());
			// Unlike the read converter, this loop does not skip null folder entries.
			for (BackupFolders backupFolders : existingBackupPolicy.getBackupFolders()) {
				existingBackFoldersList.add(backupFolders.getId());
				existingBackupFolderPath.add(backupFolders.getFolderPath());
				}
			
			if (existingBackupPolicy.getExcludedFolders() != null) {
				for (ExcludedFolders excludedFolders : existingBackupPolicy.getExcludedFolders()) {
					existingExcludedFolderPath.add(excludedFolders.getFolderPath());
				}
			}	
			// Only on update are null incoming excluded and exception lists replaced with empty
			// lists.
			if (StringUtils.isEmpty(serverBackupPolicyElement.getExcludedFolderpaths())) {
				serverBackupPolicyElement.setExcludedFolderpaths(new ArrayList<>());
			}
			if(StringUtils.isEmpty(serverBackupPolicyElement.getExceptionsToExclusions())) {
				serverBackupPolicyElement.setExceptionsToExclusions(new ArrayList<>());
			}
			// The stored policy is prepared here with no backup folders or callout scripts and
			// with the new credentials and commands. It is saved once the replacement lists have
			// been resolved.
			existingBackupPolicy.getBackupFolders().clear();
			for (CalloutScript script : existingBackupPolicy.getCalloutScripts()) {
				existingCalloutScriptList.add(script.getId());
			}
			existingBackupPolicy.setCalloutScripts(new ArrayList<CalloutScript>());
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
		}
		// Each normalized path yields one record, in order. An existing record is reused;
		// otherwise a new one is saved with the request's OS type.
		List<BackupFolders>  backupFolders = getBackupFolders(cloudId,cloudName,serverBackupPolicyElement,backupFolderPaths);
		List<ExcludedFolders>  userExcludedFodlers = new ArrayList<>();
		// The normalized list is never null, so this test never skips the call. An empty list
		// simply returns an empty list.
		if(!StringUtils.isEmpty(excludedFolderPaths))
			userExcludedFodlers = getUserExclusionFolders(cloudId,excludedFolderPaths);
		List<ExceptionsToExclusionsFolders> exceptionToExcludedFodlers = new ArrayList<>();
		if(!StringUtils.isEmpty(excptionsExcludedFolderPaths))
		exceptionToExcludedFodlers = getExceptionsToExclusions(cloudId,excptionsExcludedFolderPaths);
		List<SQLBackupFolders> sqlBackupFolders = new ArrayList<>();
		if(!StringUtils.isEmpty(sqlBackupFolderPaths))
		sqlBackupFolders = getSqlBackupFolders(cloudId, sqlBackupFolderPaths);
		// Every callout entry is parsed and saved here, so a malformed entry fails before the
		// stripped stored policy is saved.
		List<CalloutScript>  calloutScript = getCalloutScripts(cloudId, cloudName, calloutScripts);
		if (existingBackupPolicy != null)
			serverBackupPolicyDao.saveServerBackupPolicy(cloudId,existingBackupPolicy);
		// BeanUtils copies the request's matching properties, and the setters below then fill the
		// relationship lists and flags explicitly. The endpoint UI preference lists and the share
		// domain list are copied into new ArrayLists, which throws if any of them is null.
		ServerBackupPolicy backupPolicy = new ServerBackupPolicy();
		BeanUtils.copyProperties(serverBackupPolicyElement, backupPolicy);
		backupPolicy.setPolicyName(serverBackupPolicyElement.getPolicygroupName());
		
		backupPolicy.setCalloutScripts(new ArrayList<CalloutScript>());
		backupPolicy.getCalloutScripts().addAll(calloutScript);
		backupPolicy.setBackupFolders(new ArrayList<BackupFolders>());
		backupPolicy.getBackupFolders().addAll(backupFolders);
		backupPolicy.setNetworkThrottlings(new ArrayList<NetworkThrottling>());
		backupPolicy.setSchedules(new ArrayList<Schedule>());
		backupPolicy.setNoBkpSchedules(new ArrayList<NoBkpSchedule>());
		backupPolicy.getNetworkThrottlings().addAll(networkThrottlings);
		backupPolicy.getSchedules().addAll(schedules);
		backupPolicy.getNoBkpSchedules().addAll(noBKPSchedules);
		backupPolicy.setInclusionFilter(filters);
		backupPolicy.setFilterInclusionName(filterInclusionNames);
		backupPolicy.setSearchInclusionFilter(searchfilters);			
		backupPolicy.setShareEnabled(serverBackupPolicyElement.isShareEnabled());
		backupPolicy.setAllowDownload(serverBackupPolicyElement.isAllowDownload());
		backupPolicy.setComplexPassword(serverBackupPolicyElement.isComplexPassword()); 
		backupPolicy.setShareExpireDateEnable(serverBackupPolicyElement.isShareExpireDateEnable());
		backupPolicy.setHighSecureShareEnabled(serverBackupPolicyElement.isHighSecureShareEnabled());
		backupPolicy.setSearchAlgoForPg(serverBackupPolicyElement.getSearchAlgoForPg());
		backupPolicy.setEndpointUiPreferences( new ArrayList<>(serverBackupPolicyElement.getEndpointUiPreferences()));
		backupPolicy.setShareDomainType(serverBackupPolicyElement.getShareDomainType());
		backupPolicy.setShareDomainIncExclusions(new ArrayList<>(serverBackupPolicyElement.getShareDomainIncExclusions()));
		backupPolicy.setEndpointDisabledUiPreferences( new ArrayList<>(serverBackupPolicyElement.getEndpointDisabledUiPreferences()));
		backupPolicy.setSwitchAgentPassword(serverBackupPolicyElement.isSwitchAgentPassword());
		backupPolicy.setAgentPassword(serverBackupPolicyElement.getAgentPassword());
		backupPolicy.setGoogleAuth(serverBackupPolicyElement.isGoogleAuth());
		backupPolicy.setAllowEndUserTocontrolRestore(serverBackupPolicyElement.isAllowEndUserTocontrolRestore());
		backupPolicy.setShowShareLink(serverBackupPolicyElement.isShowShareLink());
		backupPolicy.setServerUserName(serverBackupPolicyElement.getServerUserName());
		backupPolicy.setServerPassword(serverBackupPolicyElement.getServerPassword());
		backupPolicy.setAutoUpdateAgent(serverBackupPolicyElement.isAutoUpdateAgent());
		backupPolicy.setPolicyType(serverBackupPolicyElement.getPolicyType());
		// The excluded, exception and SQL lists are attached only when something was resolved.
		// Otherwise their setters are not called.
		if(!userExcludedFodlers.isEmpty()) {
			backupPolicy.setExcludedFolders(new ArrayList<ExcludedFolders>());
			backupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
		}
		
		if(!exceptionToExcludedFodlers.isEmpty()) {
			backupPolicy.setExceptionsToExclusions(new ArrayList<ExceptionsToExclusionsFolders>());
			backupPolicy.getExceptionsToExclusions().addAll(exceptionToExcludedFodlers);
		}
		
		 
		if(!sqlBackupFolders.isEmpty()) {
			backupPolicy.setSqlBackupFolders(new ArrayList<>());
			backupPolicy.getSqlBackupFolders().addAll(sqlBackupFolders);
		}
		
		if(existingBackupPolicy != null ) {
			// The stored active flag is kept on the new object so that the copy onto the stored
			// policy at the end does not change it.
			backupPolicy.setActive(existingBackupPolicy.isActive());
			// If the stored policy has no gateway list, it gets an empty one and the before image
			// has no mapping. Otherwise the names of its non-null gateways form the before image's
			// mapping.
			if(StringUtils.isEmpty(existingBackupPolicy.getPrivacyGateways())) {
				existingBackupPolicy.setPrivacyGateways(new ArrayList<>());
			}else {
				PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
				for (PrivacyGateway pb : existingBackupPolicy.getPrivacyGateways()) {
					if (pb != null)
						existingPrivacyGateways.add(pb.getGatewayName());
				}
				
				privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
				existingBackupPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			}
			
		
		// This after image is built from the new policy object. Its filter names come from the
		// resolved filters, so names that did not resolve are missing here even though the stored
		// name list keeps them.
		ServerBackupPolicyElement tempBackupPolicyElement = new ServerBackupPolicyElement();
		BeanUtils.copyProperties(backupPolicy, tempBackupPolicyElement);
		// Adding filter names into tempBackupPolicyElement Inclusion filter List
		List<InclusionFilter> inclusionFilterList = backupPolicy.getInclusionFilter();
		List<String> incList = new ArrayList<>();
		for (InclusionFilter inclusionFilter : inclusionFilterList) {
			incList.add(inclusionFilter.getFilterName());
		}
		tempBackupPolicyElement.setFilterInclusionName(incList);
		tempBackupPolicyElement.setBackupFolderPaths(backupFolderPaths);
		   if(!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
		   tempBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream()
													.filter(folder -> Objects.nonNull(folder.getFolderPath()))
													.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));
		   }
		   if(!CollectionUtils.isEmpty(backupPolicy.getExceptionsToExclusions() )) {
			   tempBackupPolicyElement.setExceptionsToExclusions(backupPolicy.getExceptionsToExclusions().stream()
															.filter(folder -> Objects.nonNull(folder.getFolderPath()))
															.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));
		   }
		   else {
			   List<String> exceptionToExclusion = new ArrayList<String>();
			   tempBackupPolicyElement.setExceptionsToExclusions(exceptionToExclusion);
		   }
		   
		   if(! CollectionUtils.isEmpty(backupPolicy.getSqlBackupFolders())) {
			   tempBackupPolicyElement.setSqlBackupFolders(backupPolicy.getSqlBackupFolders().stream()
																.filter(folder -> Objects.nonNull(folder.getFolderPath()))
																.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));
		   }
		   else {
			   List<String> SqlBackupFolderPaths = new ArrayList<String>();
			   tempBackupPolicyElement.setSqlBackupFolders(SqlBackupFolderPaths);
		   }
		   
		   
		   // Both lists are non-null, so the before image takes them even when they are empty.
		   if(!StringUtils.isEmpty(existingBackupFolderPath)) {
			   existingBackupPolicyElement.setBackupFolderPaths(existingBackupFolderPath);
		   }
		   if(!StringUtils.isEmpty(existingExcludedFolderPath)) {
			   existingBackupPolicyElement.setExcludedFolderpaths(existingExcludedFolderPath);
		   }
		   
		   // The before image gets the stored exception and SQL folder paths, with null paths
		   // dropped. When there are none it gets an empty list, matching what the after image
		   // receives above.
		   if (!CollectionUtils.isEmpty(existingBackupPolicy.getExceptionsToExclusions())) {
			   List<String> existingExceptiontoExclusion = existingBackupPolicy.getExceptionsToExclusions().stream()
					    										.filter(folder -> Objects.nonNull(folder.getFolderPath()))
					    										.map(folder -> folder.getFolderPath()).collect(Collectors.toList());
			   
			   existingBackupPolicyElement.setExceptionsToExclusions(existingExceptiontoExclusion);
		   }
		   else {
			   List<String> exceptiontoExclusion = new ArrayList<>();
			   existingBackupPolicyElement.setExceptionsToExclusions(exceptiontoExclusion);
		   }
		   
		   if(!CollectionUtils.isEmpty(existingBackupPolicy.getSqlBackupFolders())) {
			   List<String> existingSQLBackupFoldersList = existingBackupPolicy.getSqlBackupFolders().stream()
															.filter(folder -> Objects.nonNull(folder.getFolderPath()))
															.map(folder -> folder.getFolderPath()).collect(Collectors.toList());
			   
			   existingBackupPolicyElement.setSqlBackupFolders(existingSQLBackupFoldersList);
		   }
		   else {
			   List<String> existingSQLBackupFolders = new ArrayList<>();
			   existingBackupPolicyElement.setSqlBackupFolders(existingSQLBackupFolders);
		   }
		   
		   // Both images carry a non-null share domain list, which is empty when nothing is set.
		   if(! CollectionUtils.isEmpty(backupPolicy.getShareDomainIncExclusions())) {
			   tempBackupPolicyElement.setShareDomainIncExclusions(backupPolicy.getShareDomainIncExclusions());	   
		   } else {
			   ArrayList<String> ShareDomainIncExclusions = new ArrayList<String>();
			   tempBackupPolicyElement.setShareDomainIncExclusions(ShareDomainIncExclusions);
		   }
		   
		   if (!CollectionUtils.isEmpty(existingBackupPolicy.getShareDomainIncExclusions())) {
			   existingBackupPolicyElement.setShareDomainIncExclusions(existingBackupPolicy.getShareDomainIncExclusions());
		   } else {
			   ArrayList<String> ShareDomainIncExclusions = new ArrayList<String>();
			   existingBackupPolicyElement.setShareDomainIncExclusions(ShareDomainIncExclusions);
		   }
		  
		   
		   
		   // Schedule names, no-backup names and the gateway mapping in the after image come
		   // straight from the request, not from resolved records.
		   tempBackupPolicyElement.setPrivacyGatewayMappingElement(serverBackupPolicyElement.getPrivacyGatewayMappingElement());
		   tempBackupPolicyElement.setScheduleNames(scheduleNames);
		   tempBackupPolicyElement.setNoBkpScheduleNames(noBKPScheduleNames);
		   
		   // Commons Lang isEmpty is true for null or "", so both images hold a non-null share
		   // domain type before they are compared.
		   if(org.apache.commons.lang3.StringUtils.isEmpty(existingBackupPolicyElement.getShareDomainType())) {
			   existingBackupPolicyElement.setShareDomainType("");
		   }
		   
		   if(org.apache.commons.lang3.StringUtils.isEmpty(tempBackupPolicyElement.getShareDomainType())) {
			   tempBackupPolicyElement.setShareDomainType("");
		   }
		   
		   ServerBackupPolicyDiffFinder backupPolicyDiffFinder = new ServerBackupPolicyDiffFinder();
		   // The text returned here names the changed fields. An empty result means no update
		   // audit record is written further down.
		   changedFields = backupPolicyDiffFinder.findDiff(existingBackupPolicyElement, tempBackupPolicyElement);
		}	
		// One timestamp is taken for both the update path and the create path.
		long currentTimeMillis = System.currentTimeMillis();
		if(existingBackupPolicy != null){
			// The id and statistics flag are saved first because copyProperties from the new
			// object would overwrite them, and the new object's id was never set.
			ObjectId id = existingBackupPolicy.getId();
			boolean statisticsEnabled = existingBackupPolicy.isStatisticsCollectorEnabled();
			BeanUtils.copyProperties(backupPolicy, existingBackupPolicy);
			existingBackupPolicy.setId(id);
			existingBackupPolicy.setStatisticsCollectorEnabled(statisticsEnabled);
			// The folder list is reset to the resolved records. The excluded folders are replaced
			// only when the request resolved at least one.
			existingBackupPolicy.getBackupFolders().clear();
			existingBackupPolicy.getBackupFolders().addAll(backupFolders);
			if(!userExcludedFodlers.isEmpty()) {
				existingBackupPolicy.getExcludedFolders().clear();
				existingBackupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
			}
			
			existingBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			// The gateways are rebuilt from the request's gateway names. The mapping element must
			// be non-null.
			setPrivacyGateWayElements(cloudId,existingBackupPolicy,serverBackupPolicyElement.getPrivacyGatewayMappingElement());
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			existingBackupPolicy.setInclusionFilter(filters);
			existingBackupPolicy.setSearchInclusionFilter(searchfilters);
			existingBackupPolicy.setEndpointUiPreferences(new ArrayList<>(serverBackupPolicyElement.getEndpointUiPreferences()));
			existingBackupPolicy.setEndpointDisabledUiPreferences(new ArrayList<>(serverBackupPolicyElement.getEndpointDisabledUiPreferences()));
			existingBackupPolicy.setShareDomainType(serverBackupPolicyElement.getShareDomainType());
			// A null share domain list from the request is stored as an empty list.
			if (serverBackupPolicyElement.getShareDomainIncExclusions() != null) {
				existingBackupPolicy.setShareDomainIncExclusions(new ArrayList<>(serverBackupPolicyElement.getShareDomainIncExclusions()));
			} else {
				ArrayList<String> ShareDomainIncExclusions = new ArrayList<String>();
				existingBackupPolicy.setShareDomainIncExclusions(ShareDomainIncExclusions);
			}
			logger.debug("edit policy with endpointDisabledUiPreferences");
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
			existingBackupPolicy.setGoogleAuth(serverBackupPolicyElement.isGoogleAuth());
			existingBackupPolicy.setSwitchAgentPassword(serverBackupPolicyElement.isSwitchAgentPassword());
			existingBackupPolicy.setAgentPassword(serverBackupPolicyElement.getAgentPassword());
			existingBackupPolicy.setAllowEndUserTocontrolRestore(serverBackupPolicyElement.isAllowEndUserTocontrolRestore());
			existingBackupPolicy.setShowShareLink(serverBackupPolicyElement.isShowShareLink());
			existingBackupPolicy.setServerUserName(serverBackupPolicyElement.getServerUserName());
			existingBackupPolicy.setServerPassword(serverBackupPolicyElement.getServerPassword());
			existingBackupPolicy.setAutoUpdateAgent(serverBackupPolicyElement.isAutoUpdateAgent());
			
			serverBackupPolicyDao.saveServerBackupPolicy(cloudId,existingBackupPolicy);
			// After the save, the user DAO is told the policy was modified, keyed by policy name.
			userDao.updateBackupPolicyModifiedTime(cloudId, existingBackupPolicy.getPolicyName());
			// An update is audited only when the diff found changes, and the message lists the
			// changed fields.
			if(!StringUtils.isEmpty(changedFields))
				saveStatisticToDatabase(cloudId, cloudName,
						" modified server policy "  + serverBackupPolicyElement.getPolicygroupName()+ ". The changed fields are " + changedFields, userName,
						"", PCActionTypes.SERVER_POLICY_UPDATE.getActionTypeValue());

		} else {
			// Create path: the new object is saved and a "created" audit record is written with
			// the policy name as its object.
			backupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			setPrivacyGateWayElements(cloudId, backupPolicy, serverBackupPolicyElement.getPrivacyGatewayMappingElement());
			backupPolicy.setCloudCredentials(cloudCredentials);
			logger.debug("save policy with endpointDisabledUiPreferences" + backupPolicy.getShareDomainType() + "..inc." + String.valueOf(backupPolicy.getShareDomainIncExclusions()));
			backupPolicy.setPreScanCommand(preScanCommand);
			backupPolicy.setPostBackupCommand(postBackupCommand);
			backupPolicy.setPreBackupCommand(preBackupCommand);
			serverBackupPolicyDao.saveServerBackupPolicy(cloudId,backupPolicy);
			saveStatisticToDatabase(cloudId, cloudName,"created",
					userName, serverBackupPolicyElement.getPolicygroupName(), PCActionTypes.SERVER_POLICY_CREATE.getActionTypeValue());
		}
		// Runs after either save path. For a new policy no ids were captured, so nothing is
		// deleted.
		if(!CollectionUtils.isEmpty(existingBackFoldersList))
			serverBackupPolicyDao.deleteServerBackupFoldersForPolicyId(cloudId,existingBackFoldersList);
	}
	
	/**
	 * Collapses doubled backslashes and "\ \" in each path, then removes duplicates with a
	 * LinkedHashSet, which keeps the first occurrence and the original order. For example,
	 * C:\\data and C:\data both become C:\data and are kept once. The comparison is
	 * case-sensitive, so C:\Data and c:\data both remain. A null or empty list gives an empty
	 * list, and each element must be non-null.
	 */
	private List<String> removeDuplicateFolderPath(List<String> folderPathList) {
		List<String> folderPathsInLowerCase = new ArrayList<>();
		if (!CollectionUtils.isEmpty(folderPathList)) {
			for (String folderPath : folderPathList) {
				String removeExtraSlash = folderPath.replace("\\\\", "\\");
				String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
				folderPathsInLowerCase.add(removeExtraSlashAndSpace);
			}
			Set<String> set = new LinkedHashSet<>();
			set.addAll(folderPathsInLowerCase);
			folderPathsInLowerCase.clear();
			folderPathsInLowerCase.addAll(set);

		}
		return folderPathsInLowerCase;
	}

	/**
	 * Each name is looked up separately and names with no stored filter are dropped. Order is
	 * kept, and repeated names produce repeated entries.
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName, List<String> filterNames) {
		ArrayList<InclusionFilter> inclusionFilters = new ArrayList<>();
		for(String filterName:filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName,filterName);
			if(inclusionFilter != null){
				inclusionFilters.add(inclusionFilter);
			}
		}
		return inclusionFilters;
	}
	
	/**
	 * Reuses the stored folder record for each path when the DAO finds one. Otherwise it creates
	 * and saves a record with the policy's OS type, so the result has exactly one entry per input
	 * path.
	 */
	private List<BackupFolders> getBackupFolders(int cloudId,String cloudName,ServerBackupPolicyElement serverBackupPolicyElement, List<String> backupFolderPaths) {
		List<BackupFolders>  backupFolders = new ArrayList<BackupFolders>();
		for (String backupFolderPath : backupFolderPaths) {
			BackupFolders backupFoldersObj = serverBackupPolicyDao.getBackupFolders(cloudId, backupFolderPath);
			if (backupFoldersObj == null) {
				backupFoldersObj = new BackupFolders();
				backupFoldersObj.setFolderPath(backupFolderPath);
				backupFoldersObj.setOs(serverBackupPolicyElement.getOsType());
				backupFoldersDao.saveBackupFolders(cloudId, cloudName, backupFoldersObj);
			}
			backupFolders.add(backupFoldersObj);
		}
		return backupFolders;
	}
	
	/**
	 * A stored record with an empty path is treated as missing, and a new record for the path is
	 * saved in its place.
	 */
	private List<ExcludedFolders> getUserExclusionFolders(
			int cloudId, List<String> userExcludedFoldersPath) {
		List<ExcludedFolders>  userExcludedFoldersList = new ArrayList<>();
		for(String backupFolderPath : userExcludedFoldersPath) {
			ExcludedFolders excludedFolders = excludedFoldersDao.getExcludedFoldersByPath(cloudId, backupFolderPath);
			if(excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())){
				excludedFolders = new ExcludedFolders();
				excludedFolders.setFolderPath(backupFolderPath);
				excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders );
			}
			userExcludedFoldersList.add(excludedFolders);
		}
		return userExcludedFoldersList;
	}
	
	/**
	 * Works like getUserExclusionFolders, but for exception folders: an empty or missing record is
	 * replaced by a newly saved one.
	 */
	private List<ExceptionsToExclusionsFolders> getExceptionsToExclusions(int cloudId, List<String> exceptionsToExclusions) {
		List<ExceptionsToExclusionsFolders>  exeptionToExcludedFoldersList = new ArrayList<>();
		for(String exceptionsFolder : exceptionsToExclusions) {
			ExceptionsToExclusionsFolders excludedFolders = excludedFoldersDao.getExceptionsToExclusions(cloudId, exceptionsFolder);
			if(excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())){
				excludedFolders = new ExceptionsToExclusionsFolders();
				excludedFolders.setFolderPath(exceptionsFolder);
				excludedFoldersDao.saveExceptionsToExclusionsFolders(cloudId, excludedFolders );
			}
			exeptionToExcludedFoldersList.add(excludedFolders);
		}
		return exeptionToExcludedFoldersList;
	}

	/**
	 * Same lookup-or-create rule, applied to SQL backup folders through the excluded-folders DAO.
	 */
	private List<SQLBackupFolders> getSqlBackupFolders(int cloudId, List<String> sqlBackupFolderPaths) {
		List<SQLBackupFolders>  sqlBackupFolderssList = new ArrayList<>();
		for(String sqlBackupFolder : sqlBackupFolderPaths) {
			SQLBackupFolders sqlBackupFolders = excludedFoldersDao.getSqlBackupFolders(cloudId, sqlBackupFolder);
			if(sqlBackupFolders == null || StringUtils.isEmpty(sqlBackupFolders.getFolderPath())){
				sqlBackupFolders = new SQLBackupFolders();
				sqlBackupFolders.setFolderPath(sqlBackupFolder);
				excludedFoldersDao.saveSqlBackupFolders(cloudId, sqlBackupFolders );
			}
			sqlBackupFolderssList.add(sqlBackupFolders);
		}
		return sqlBackupFolderssList;
	}

	
	
	/**
	 * Parses entries in the "name|type|args" form produced by getServerBackupPolicyElement. Each
	 * entry needs at least a name and a type, because index 1 is read without a check.
	 */
	private List<CalloutScript> getCalloutScripts(int cloudId, String cloudName,
			List<String> calloutScripts) {
		List<CalloutScript> calloutScripts1  = new ArrayList<>();
		for (String callOutScriptString : calloutScripts) {
				
				String[] stringList = callOutScriptString.split("\\|");
				List<String> argsList = null;
				// String.split drops trailing empty parts, so "run.bat|pre|" splits into two parts
				// and leaves the arguments null. "run.bat|pre|a,b" gives the arguments [a, b].
				if(stringList.length > 2){
					argsList = Arrays.asList(stringList[2].split(","));
				}
				CalloutScript calloutScript = calloutScriptDao.getCalloutScript(cloudId,cloudName, stringList[0],argsList);
				if (calloutScript == null) {
					calloutScript = new CalloutScript();
					calloutScript.setScriptName(stringList[0]);
				}
				// The type and arguments are overwritten even on a found record, and every entry
				// is saved, whether or not it changed.
				calloutScript.setScriptType(stringList[1]);
				calloutScript.setScriptArgs(argsList);
				calloutScriptDao.saveCalloutScript(cloudId, cloudName, calloutScript );
				calloutScripts1.add(calloutScript);
		}		
		return calloutScripts1;
	}
	/**
	 * Loads all gateways of the cloud once and replaces the policy's list with one entry per
	 * requested name. A name with no match adds null; the read converter skips null entries.
	 */
	private void setPrivacyGateWayElements(int cloudId,
			ServerBackupPolicy backupPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {
		List<PrivacyGateway> list = privacyGateWayDao.getAllGateways(cloudId);
		backupPolicy.setPrivacyGateways(new ArrayList<PrivacyGateway>());		
		List<String> pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(list,pgname);
			backupPolicy.getPrivacyGateways().add(gateway);
		}		
		
	}

	/**
	 * Linear search that returns the first gateway whose name matches exactly, case included, or
	 * null if none does.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList,
			String gateWayName) {
		PrivacyGateway privacyGateway = null;
		for(PrivacyGateway gateway : pgList){
			if(gateway.getGatewayName().equals(gateWayName)){
				privacyGateway = gateway;
				break;
			}
		}
		return privacyGateway;
	}

	/**
	 * Writes an audit record through saveAudit, keyed by cloud id and name, with actionOnUser as
	 * the object acted on.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser, 
			String actionOnUser, int actionType) {
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	/**
	 * Fills the fields shared by both audit overloads and stamps the current time. actionByUser
	 * must be non-null. The user name AUTO_Pack_Manager gets the using-object label "Order
	 * Center"; every other user gets "Portal".
	 */
	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		if (actionByUser.equals("AUTO_Pack_Manager")) {
			audit.setActionUsingObject("Order Center");
		} else {
			audit.setActionUsingObject("Portal");
		}
		audit.setActionType(actionType);
		return audit;
	}

	@Override
	public List<String> getAllServerPolicyNames(int cloudId) {
		 List<ServerBackupPolicy> backupPolicyList = serverBackupPolicyDao.loadAllServerPolicies(cloudId);
		// Drops null or empty names and sorts by String order, which is case-sensitive. For
		// example, [beta, Alpha, ""] gives [Alpha, beta].
		return backupPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
	                                    .sorted(Comparator.comparing(Policy::getPolicyName))
                                        .map(policy -> policy.getPolicyName())
                                        .collect(Collectors.toList());
	}

	@Override
	public long loadAllServerBackupPoliciesMappingCount(int cloudId, List<String> policyNames) {
		// Passes the names straight to the DAO without the empty-list fallback that
		// loadAllServerBackupPoliciesCount uses.
		return serverBackupPolicyDao.loadAllServerBackupPoliciesMappingCount(cloudId,policyNames);
	}

	/**
	 * Sets status 333 when users are mapped to the policy. It sets 444 when a read-only admin
	 * lists only this policy, and 445 when a server-type policy is the cloud's
	 * default server policy. Each of these returns true.
	 */
	@Override
	public boolean checkPolicyMappedToUsers(int cloudId, String policyName, String policyType, HttpServletResponse response) {
		// The read-only admin test runs before the default-policy test, so status 444 wins over
		// 445. If neither matches, the method returns false and leaves the status unset.
		boolean isPolicyMapped = userDao.checkPolicyMappedToUsers(cloudId, policyName, policyType);
		if (!isPolicyMapped) {
			List<User> allReadOnlyAdmins = userDao.getAllReadOnlyAdmins(cloudId);
			CloudPropertyElement cloudPropertyElement = cloudSettingService.getCloudPropertyElement(cloudId);
			if (!CollectionUtils.isEmpty(allReadOnlyAdmins)) {
				for (User user : allReadOnlyAdmins) {
					List<String> policyNames = new ArrayList<>();
					// Names are collected per admin, so the size-one test sees each admin's own
					// list.
					if (!CollectionUtils.isEmpty(user.getServerBackupPoliciesAdmin())) {
						policyNames.addAll(user.getServerBackupPoliciesAdmin());
					}
					// Only an admin whose list is exactly this one policy counts. ["P1"] matches
					// P1, but ["P1", "P2"] does not.
					if(!CollectionUtils.isEmpty(policyNames) && policyNames.size() == 1 && policyNames.contains(policyName)) {
						isPolicyMapped = true;
						response.setStatus(444);
						return isPolicyMapped;
					}
				}
				}
			// The type is compared ignoring case, but the policy name must match the default
			// exactly. The default name must be non-null.
			if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equalsIgnoreCase(policyType) && cloudPropertyElement.getDefaultServerBkpPolicyName().equals(policyName)){
			    isPolicyMapped = true;
			    response.setStatus(445);
			    return isPolicyMapped;
			}
		} else {
			response.setStatus(333);
		}
		
		return isPolicyMapped;
	}

	@Override
	public void blockPolicy(int cloudId,String policyName,String userName,String policyType) {
		// The policy is blocked for every type, but the audit record is written only when
		// policyType equals the SERVER constant's toString, ignoring case.
		serverBackupPolicyDao.blockSereverBackupPolicy(cloudId,policyName,policyType);
		if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.toString().equalsIgnoreCase(policyType)){
			saveStatisticToDatabase(cloudId," Blocked server backup policy "+policyName, userName,PCActionTypes.SERVER_BACKUP_POLICY_BLOCK.getActionTypeValue());
		}
	}
	
	/**
	 * Short overload: writes through saveAuditHistory, keyed by cloud id only, and sets the object
	 * acted on to "".
	 */
	private void saveStatisticToDatabase(int cloudId, String action,String actionByUser,int actionType ) {
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject("");
		auditHistoryDao.saveAuditHistory(cloudId, audit);
	}

}
