/*
 * Stores and reads backup policies for a cloud, converting between request/response element
 * objects and persisted domain objects through many DAOs. saveBackupPolicy cleans up the submitted
 * paths and commands, finds or creates the referenced folders, scripts and filters, and looks up
 * schedules and throttlings by name. It then either updates the existing policy of that name,
 * working out the changed fields for an audit entry, or inserts a new one. The read methods turn
 * domain references back into name lists, or into endpoint-ready elements whose gateway names may
 * be swapped for public IPs on hosted setups. Mapping checks set a status code on the servlet
 * response, block methods and saves write audit history through shared helpers, and the statistics
 * and capacity methods add up per-policy storage and pack sizes.
 */
package com.zallavia.bp.service.impl;

import com.google.common.base.Joiner;
import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.bluvault.udc.service.impl.DNSResolverServiceImpl;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.helper.utils.BackupPolicyDiffFinder;
import com.zallavia.packs.constants.OrderConstants;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BSPrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncNoBKPScheduleElement;
import com.zallavia.paracloud.element.BluSyncScheduleElement;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.paracloud.element.CalloutScriptElement;
import com.zallavia.paracloud.element.CloudCapParameter;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.EndpointUiDisabledPreferencesElement;
import com.zallavia.paracloud.element.EndpointUiPreferencesElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.paracloud.element.PackElement;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.ScheduleDaysArrayElement;
import com.zallavia.paracloud.element.bp.ExcludedFolderElement;
import com.zallavia.paracloud.element.bp.SQLBackupFolderElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.MongoPropertiesDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.CalloutScript;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.OPWS;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.OfflineExcludedFolders;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Release;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.SQLBackupFolders;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcbd.domain.UserDefinedFolders;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
 * Spring service that holds only injected DAOs and services plus a few constants; each method
 * works from its arguments and from what the DAOs return, keeping no per-call state in fields.
 */
@Service
public class BackupPolicyServiceImpl implements BackupPolicyService {

	private static Logger logger = LogManager.getLogger(BackupPolicyServiceImpl.class);

	@Resource
	private BackupPolicyDao backupPolicyDao;
	@Resource
	private BackupFoldersDao backupFoldersDao;
	@Resource
	private CalloutScriptDao calloutScriptDao;
	@Resource
	private SchedulesDao schedulesDao;
	@Resource
	private NetworkThrottlingDao networkThrottlingDao;
	@Resource
	private InclusionFilterDao inclusionFilterDao;
	@Resource
	private PrivacyGateWayDao privacyGateWayDao;
	@Resource
	private UserDefinedFoldersDao userDefinedFoldersDao;
	@Resource
	private ExcludedFoldersDao excludedFoldersDao;
	@Resource
	private ReleaseDao releaseDao;
	@Resource
	private UserDao userDao;
	@Resource
	private BluVaultDao bluVaultDao;
	@Resource
	private AuditHistoryDao auditHistoryDao;
	@Resource
	private CloudDao cloudDao;
	@Autowired
	private CloudSettingsService cloudSettingService;
	@Autowired
	private ReportService reportService;
	@Resource
	private SyncPolicyDao syncPolicyDao ;
	@Resource
	private MongoPropertiesDao mongoPropertiesDao;
	@Resource
	private UserBackupPolicyMappingDao userBackupPolicyMappingDao;
	
	/**
	 * Injected as the concrete resolver class; getIPAddressFromDomain is the only place that uses
	 * it.
	 */
	@Resource
	DNSResolverServiceImpl dnsResolverService  ;
	
	private static final String GATEWAY = "GATEWAY";

	/**
	 * Format pattern with one %s for the product label; the policy name is appended after it. With
	 * label X and policy p1 the audit action becomes " Blocked X policy name:p1".
	 */
	private static final String BLOCK_OFFICE_POLICY_ACTION = " Blocked %s policy name:" ;

	/**
	 * Compared with String.equals, so the match is case-sensitive; only this exact policy type is
	 * swapped for a longer display label in the two block methods.
	 */
	private static final String SHARE_POINT_PRODUCT = "Sharepoint" ;
	
	/**
	 * Upsert keyed by cloudId, cloudName and the element's policy group name. On update the
	 * existing document is saved twice: once with its backup folders cleared, its callout scripts
	 * emptied and the new commands and credentials set, then again with every new value after the
	 * field diff is computed. The ids of the folders it held before are passed to
	 * deleteBackupFoldersForPolicyId last, after the new folder documents have been resolved or
	 * created. Audit entries are written only for an empty policy type or the SERVER type.
	 */
	@Override
	public void saveBackupPolicy(int cloudId, String cloudName,
			BackupPolicyElement backupPolicyElement,String userName) {
		// Each path list is cleaned and deduplicated the same way before lookup, so "C:\\Data" and
		// "C:\Data" resolve to one folder document.
		List<String> backupFolderPaths = removeDuplicateFolderpath(backupPolicyElement
				.getBackupFolderPaths());

		List<String> excludedFolderPaths =removeDuplicateFolderpath(backupPolicyElement
				.getExcludedFolderpaths());
		
		List<String> excptionsExcludedFolderPaths =removeDuplicateFolderpath(backupPolicyElement
				.getExceptionsToExclusions());
		List<String> sqlBackupFolderPaths=removeDuplicateFolderpath(backupPolicyElement
				.getSqlBackupFolders());

		List<String> calloutScripts = backupPolicyElement.getCalloutScripts();
		backupPolicyElement.getShareDomainType() ;
		List<String> shareDomainIncExclusions = backupPolicyElement.getShareDomainIncExclusions() ;
		logger.debug(".....before share inclusions...."+shareDomainIncExclusions);
		
		// Whether this lookup returns a policy decides the update or create branch at every later
		// step.
		BackupPolicy existingBackupPolicy = backupPolicyDao.getBackupPolicy(
				cloudId, cloudName, backupPolicyElement.getPolicygroupName());

		// Commands get the same backslash cleanup as folder paths: a doubled backslash becomes
		// one, then a backslash-space-backslash becomes one, so "a\ \b" ends as "a\b". A null or
		// empty command is stored as "" rather than null.
		String preScanCommand = "";
		if (!StringUtils.isEmpty(backupPolicyElement.getPreScanCommand())) {
			String removeExtraSlash = backupPolicyElement.getPreScanCommand().replace("\\\\", "\\");
			preScanCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		String preBackupCommand = "";
		if (!StringUtils.isEmpty(backupPolicyElement.getPreBackupCommand())) {
			String removeExtraSlash = backupPolicyElement.getPreBackupCommand().replace("\\\\", "\\");
			preBackupCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		String postBackupCommand = "";
		if (!StringUtils.isEmpty(backupPolicyElement.getPostBackupCommand())) {
			String removeExtraSlash = backupPolicyElement.getPostBackupCommand().replace("\\\\", "\\");
			postBackupCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		List<String> scheduleNames = backupPolicyElement.getScheduleNames();
		List<String> noBKPScheduleNames = backupPolicyElement.getNoBkpScheduleNames();

		List<String> networkThrottlingNames = backupPolicyElement
				.getNetworkThrottlingNames();
		// Schedules, throttlings and no-backup schedules are fetched by name in one call each;
		// whatever lists come back replace the policy's references wholesale below.
		List<Schedule> schedules = schedulesDao.getSchedules(cloudId,
				cloudName, scheduleNames);
		List<NetworkThrottling> networkThrottlings = networkThrottlingDao
				.getNetworkThrottlings(cloudId, cloudName, networkThrottlingNames);
		List<NoBkpSchedule> noBKPSchedules = schedulesDao
				.getNoBKPSchedules(cloudId, cloudName, noBKPScheduleNames);
		List<String> filterNames = backupPolicyElement.getFilterInclusionName();
		ArrayList<String> filterInclusionNames = new ArrayList<>();
		
		// filterNames is iterated here before any emptiness check, so the element must supply a
		// non-null list; a plain copy of the names is also stored on the policy at 342.
		for (String filter : filterNames) {
			filterInclusionNames.add(filter);
		}
		
		// Starting from empty lists means a policy with no filter names gets empty filter lists
		// rather than null.
		ArrayList<InclusionFilter> filters = new ArrayList<InclusionFilter>();
		
		if (!CollectionUtils.isEmpty(filterNames)) {
			filters = getFiltersbyName(cloudId, cloudName, filterNames);
		}
		
		List<String> searchfilterNames = backupPolicyElement.getSearchFilterInclusionName();
		ArrayList<InclusionFilter> searchfilters = new ArrayList<InclusionFilter>();
		
		if (!CollectionUtils.isEmpty(searchfilterNames)) {
			searchfilters = getFiltersbyName(cloudId, cloudName, searchfilterNames);
		}
		
		// Credentials are looked up only when a credential name is given; otherwise null is set on
		// the policy in both branches, which clears any credential an existing policy had.
		CloudCredentials cloudCredentials = null;
		String changedFields = "";
		BackupPolicyElement existingBackupPolicyElement = new BackupPolicyElement();
		if(!StringUtils.isEmpty(backupPolicyElement.getCloudCredential())){
			cloudCredentials=cloudDao.getCloudCredentials(cloudId, backupPolicyElement.getCloudCredential());
		}

		// These lists capture the policy as it was before the edit, for the diff and for deleting
		// its old folder documents at the end.
		List<ObjectId> existingBackFoldersList = new ArrayList<>();
		List<ObjectId> existingCalloutScriptList = new ArrayList<>();
		List<String> existingBackupFolderPath = new ArrayList<>();
		List<String> existingExcludedFolderPath = new ArrayList<>();
		List<String> existingPrivacyGateways = new ArrayList<>();
		List<String> existingScheduleNames = new ArrayList<>();
		List<String> existingNoBKPScheduleNames = new ArrayList<>();
		List<String> existingExceptiontoExclusion = new ArrayList<>();
		List<String> existingSQLBackupFoldersList = new ArrayList<>();
		List<String> SQLBackupFoldersList = new ArrayList<>();

		// Builds existingBackupPolicyElement as a snapshot of the stored policy in element form,
		// so BackupPolicyDiffFinder can compare it field by field with the new state.
		if (existingBackupPolicy != null) {

			// copyProperties copies only properties with matching names and types; reference lists
			// such as schedules and filters are turned into name lists by hand below.
			BeanUtils.copyProperties(existingBackupPolicy,
					existingBackupPolicyElement);
			for (Schedule sch : existingBackupPolicy.getSchedules()) {
				existingScheduleNames.add(sch.getScheduleName());
			}
			existingBackupPolicyElement.setScheduleNames(existingScheduleNames);
			// No-backup schedules are null-guarded, unlike regular schedules and backup folders,
			// which are iterated without a check.
			if(existingBackupPolicy.getNoBkpSchedules() != null) {
				for (NoBkpSchedule sch : existingBackupPolicy.getNoBkpSchedules()) {
					existingNoBKPScheduleNames.add(sch.getScheduleName());
				}
			}
			
			existingBackupPolicyElement.setNoBkpScheduleNames(existingNoBKPScheduleNames);
			List<InclusionFilter> existingFilters = existingBackupPolicy.getInclusionFilter();
			// Filter names are stored in the snapshot without nulls, and as an empty list when
			// there are none, so the diff compares two lists rather than null against a list.
			List<String> existingFilterNames = existingFilters.stream().filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName()).collect(Collectors.toList());
			if (!CollectionUtils.isEmpty(existingFilterNames)) {
				existingBackupPolicyElement.setFilterInclusionName(existingFilterNames);
			} else {
				existingBackupPolicyElement.setFilterInclusionName(new ArrayList<String>());
			}
			existingBackupPolicyElement.setEndpointUiPreferences(existingBackupPolicy.getEndpointUiPreferences());

			// Ids feed the deletion at the end of the method; paths feed the diff.
			for (BackupFolders backupFolders : existingBackupPolicy
					.getBackupFolders()) {
				existingBackFoldersList.add(backupFolders.getId());
				existingBackupFolderPath.add(backupFolders.getFolderPath());
			}

			if (existingBackupPolicy.getExcludedFolders() != null) {
				for (ExcludedFolders excludedFolders : existingBackupPolicy.getExcludedFolders()) {
					existingExcludedFolderPath.add(excludedFolders.getFolderPath());
				}
			}			
			// Spring's StringUtils.isEmpty(Object) is true only for null or an empty String, so on
			// a List it works as a null check; an empty list counts as not empty.
			if (StringUtils.isEmpty(backupPolicyElement.getExcludedFolderpaths())) {
				backupPolicyElement.setExcludedFolderpaths(new ArrayList<>());
			}
			if (StringUtils.isEmpty(backupPolicyElement.getExceptionsToExclusions())) {
				backupPolicyElement.setExceptionsToExclusions(new ArrayList<>());
			}
			// The folders are cleared and the scripts replaced with an empty list before the first
			// save at 298, so the stored policy briefly holds no folders or scripts until the
			// second save at 550.
			existingBackupPolicy.getBackupFolders().clear();

			for (CalloutScript script : existingBackupPolicy
					.getCalloutScripts()) {
				existingCalloutScriptList.add(script.getId());
			}
			existingBackupPolicy.setCalloutScripts(new ArrayList<>());
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
			shareDomainIncExclusions =backupPolicyElement.getShareDomainIncExclusions();
			backupPolicyDao.saveBackupPolicy(cloudId, cloudName,
					existingBackupPolicy);
			
		}
		
		// Each path is matched to a stored folder or created as a new one, so new folder documents
		// exist before the policy that references them is saved.
		List<BackupFolders> backupFolders = getBackupFolders(cloudId,
				cloudName, backupPolicyElement, backupFolderPaths);
		List<ExcludedFolders> userExcludedFodlers = new ArrayList<>();

		// For these lists the check only skips null; an empty list still reaches the helper, which
		// returns an empty result.
		if (!StringUtils.isEmpty(excludedFolderPaths)) {
			userExcludedFodlers = getUserExclusionFolders(cloudId,
					backupPolicyElement, excludedFolderPaths);
		}

		List<ExceptionsToExclusionsFolders> exceptionToExcludedFodlers = new ArrayList<>();

		if (!StringUtils.isEmpty(excptionsExcludedFolderPaths)) {
			exceptionToExcludedFodlers = getExceptionsToExclusions(cloudId,
					backupPolicyElement, excptionsExcludedFolderPaths);
		}

		List<SQLBackupFolders> sqlBackupFolders = new ArrayList<>();
		if (!StringUtils.isEmpty(sqlBackupFolderPaths)) {
			sqlBackupFolders = getSqlBackupFolders(cloudId,
					backupPolicyElement, sqlBackupFolderPaths);
		}
		// calloutScripts must be non-null; each entry is parsed and saved as a script document by
		// getCalloutScripts.
		List<CalloutScript> calloutScript = getCalloutScripts(cloudId,
				cloudName, backupPolicyElement, calloutScripts);
		
		// New policy built from the element; on update it serves as a template that copyProperties
		// later copies onto the stored document.
		BackupPolicy backupPolicy = new BackupPolicy();
		BeanUtils.copyProperties(backupPolicyElement, backupPolicy);
		backupPolicy.setPolicyName(backupPolicyElement.getPolicygroupName());
		backupPolicy.setCalloutScripts(new ArrayList<>());
		backupPolicy.getCalloutScripts().addAll(calloutScript);

		backupPolicy.setBackupFolders(new ArrayList<>());
		backupPolicy.getBackupFolders().addAll(backupFolders);
		backupPolicy.setNetworkThrottlings(new ArrayList<>());
		backupPolicy.setSchedules(new ArrayList<>());
		backupPolicy.setNoBkpSchedules(new ArrayList<>());
		backupPolicy.getNetworkThrottlings().addAll(networkThrottlings);
		backupPolicy.getSchedules().addAll(schedules);
		backupPolicy.getNoBkpSchedules().addAll(noBKPSchedules);
		backupPolicy.setInclusionFilter(filters);
		backupPolicy.setFilterInclusionName(filterInclusionNames);
		backupPolicy.setSearchInclusionFilter(searchfilters);
		backupPolicy.setShareEnabled(backupPolicyElement.isShareEnabled());
		backupPolicy.setAllowDownload(backupPolicyElement.isAllowDownload());
		backupPolicy.setComplexPassword(backupPolicyElement.isComplexPassword());
		backupPolicy.setShareExpireDateEnable(backupPolicyElement.isShareExpireDateEnable());
		backupPolicy.setHighSecureShareEnabled(backupPolicyElement.isHighSecureShareEnabled());
		backupPolicy.setSearchAlgoForPg(backupPolicyElement.getSearchAlgoForPg());
		// The ArrayList copy constructor rejects null, so the element's endpoint preference lists
		// and share-domain list must be non-null here.
		backupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
		backupPolicy.setShareDomainType(backupPolicyElement.getShareDomainType());
		backupPolicy.setShareDomainIncExclusions(new ArrayList<>(backupPolicyElement.getShareDomainIncExclusions()));
		backupPolicy.setEndpointDisabledUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointDisabledUiPreferences()));
		backupPolicy.setSwitchAgentPassword(backupPolicyElement.isSwitchAgentPassword());
		backupPolicy.setAgentPassword(backupPolicyElement.getAgentPassword());
		backupPolicy.setGoogleAuth(backupPolicyElement.isGoogleAuth());
		backupPolicy.setAllowEndUserTocontrolRestore(backupPolicyElement.isAllowEndUserTocontrolRestore());
		backupPolicy.setShowShareLink(backupPolicyElement.isShowShareLink());
		backupPolicy.setServerUserName(backupPolicyElement.getServerUserName());
		backupPolicy.setServerPassword(backupPolicyElement.getServerPassword());
		backupPolicy.setAutoUpdateAgent(backupPolicyElement.isAutoUpdateAgent());
		backupPolicy.setPolicyType(backupPolicyElement.getPolicyType());

		// Exclusion, exception and SQL folder lists are set only when at least one path resolved;
		// otherwise they keep whatever copyProperties gave the new policy.
		if (!userExcludedFodlers.isEmpty()) {
			backupPolicy.setExcludedFolders(new ArrayList<>());
			backupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
		}

		if (!exceptionToExcludedFodlers.isEmpty()) {
			backupPolicy.setExceptionsToExclusions(new ArrayList<>());
			backupPolicy.getExceptionsToExclusions().addAll(
					exceptionToExcludedFodlers);
		}

		if (!sqlBackupFolders.isEmpty()) {
			backupPolicy.setSqlBackupFolders(new ArrayList<>());
			backupPolicy.getSqlBackupFolders().addAll(sqlBackupFolders);
		}
		// Builds the new state as a second element in the same shape as the snapshot, then diffs
		// the two.
		if (existingBackupPolicy != null) {

			backupPolicy.setActive(existingBackupPolicy.isActive());
			// A null gateway list on the stored policy becomes an empty list; otherwise the old
			// gateway names go into the snapshot's mapping element.
			if (StringUtils.isEmpty(existingBackupPolicy.getPrivacyGateways())) {
				existingBackupPolicy.setPrivacyGateways(new ArrayList<>());
			} else {
				PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
				for (PrivacyGateway pb : existingBackupPolicy.getPrivacyGateways()) {
					existingPrivacyGateways.add(pb.getGatewayName());
				}
				privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
				existingBackupPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			}
			// tempBackupPolicyElement holds the new state with references flattened to names and
			// paths, just as the snapshot does, so like is compared with like.
			BackupPolicyElement tempBackupPolicyElement = new BackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, tempBackupPolicyElement);
			
			List<InclusionFilter> inclusionFilterList = backupPolicy.getInclusionFilter();
			List<String> incList = new ArrayList<>();
			for (InclusionFilter inclusionFilter : inclusionFilterList) {
				incList.add(inclusionFilter.getFilterName());
			}
			tempBackupPolicyElement.setFilterInclusionName(incList);

			// Uses the cleaned, deduplicated input paths rather than the resolved folder
			// documents; the snapshot uses the paths stored on the old folders.
			tempBackupPolicyElement
					.setBackupFolderPaths(backupFolderPaths);			

			if(!StringUtils.isEmpty(backupPolicy.getExcludedFolders()))
			{
				tempBackupPolicyElement.setExcludedFolderpaths(backupPolicy
						.getExcludedFolders().stream()
						.filter(folder -> Objects.nonNull(folder.getFolderPath()))
						.map(folder -> folder.getFolderPath())
						.collect(Collectors.toList()));
			}
			// An empty list is set instead of leaving the field unset, so a missing list is never
			// reported as a change.
			if(!CollectionUtils.isEmpty(backupPolicy.getExceptionsToExclusions()))
			{
				tempBackupPolicyElement
				.setExceptionsToExclusions(backupPolicy.getExceptionsToExclusions().stream()
								.filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath())
								.collect(Collectors.toList()));

			}else{
				List<String> exceptiontoExclusion= new ArrayList<String>();
				tempBackupPolicyElement.setExceptionsToExclusions(exceptiontoExclusion);
			}

			if(!CollectionUtils.isEmpty(backupPolicy.getSqlBackupFolders()))
			{
				tempBackupPolicyElement.setSqlBackupFolders(backupPolicy.getSqlBackupFolders().stream()
						.filter(folder -> Objects.nonNull(folder.getFolderPath()))
						.map(folder -> folder.getFolderPath())
						.collect(Collectors.toList()));
			}else{
				List<String> SqlBackupFolderPaths= new ArrayList<String>();
				tempBackupPolicyElement.setSqlBackupFolders(SqlBackupFolderPaths);
			}

			// The snapshot lists were created non-null above, so these checks always pass and
			// assign, even when the list is empty.
			if (!StringUtils.isEmpty(existingBackupFolderPath)) {
				existingBackupPolicyElement.setBackupFolderPaths(existingBackupFolderPath);
			}
			if (!StringUtils.isEmpty(existingExcludedFolderPath)) {
				existingBackupPolicyElement.setExcludedFolderpaths(existingExcludedFolderPath);
			}
			if(!CollectionUtils.isEmpty(existingBackupPolicy.getExceptionsToExclusions()))
			{
				existingExceptiontoExclusion = existingBackupPolicy
								.getExceptionsToExclusions().stream().filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath()).collect(Collectors.toList());
				existingBackupPolicyElement
						.setExceptionsToExclusions(existingExceptiontoExclusion);

			}else{
				List<String> exceptiontoExclusion= new ArrayList<String>();
				existingBackupPolicyElement.setExceptionsToExclusions(exceptiontoExclusion);
			}

			if(!CollectionUtils.isEmpty(existingBackupPolicy.getSqlBackupFolders()))
			{
				existingSQLBackupFoldersList = existingBackupPolicy.getSqlBackupFolders().stream().filter(folder -> Objects.nonNull(folder.getFolderPath()))
						.map(folder -> folder.getFolderPath()).collect(Collectors.toList());
				existingBackupPolicyElement.setSqlBackupFolders(existingSQLBackupFoldersList);

			}else{
				List<String> existingSQLBackupFolders= new ArrayList<String>();
				existingBackupPolicyElement.setSqlBackupFolders(existingSQLBackupFolders);
			}

			// Share-domain lists on both sides are set to an empty list when missing, for the same
			// reason as the folder lists.
			if(!CollectionUtils.isEmpty(backupPolicy.getShareDomainIncExclusions()))
			{
				tempBackupPolicyElement.setShareDomainIncExclusions(backupPolicy.getShareDomainIncExclusions());
			}else{
				ArrayList<String> ShareDomainIncExclusions= new ArrayList<String>();
				tempBackupPolicyElement.setShareDomainIncExclusions(ShareDomainIncExclusions);
			}
			if(!CollectionUtils.isEmpty(existingBackupPolicy.getShareDomainIncExclusions()))
			{
				existingBackupPolicyElement.setShareDomainIncExclusions(existingBackupPolicy.getShareDomainIncExclusions());
			}else{
				ArrayList<String> ShareDomainIncExclusions= new ArrayList<String>();
				existingBackupPolicyElement.setShareDomainIncExclusions(ShareDomainIncExclusions);
			}

			tempBackupPolicyElement.setPrivacyGatewayMappingElement(backupPolicyElement
					.getPrivacyGatewayMappingElement());

			tempBackupPolicyElement.setScheduleNames(scheduleNames);
			tempBackupPolicyElement.setNoBkpScheduleNames(noBKPScheduleNames);
			
			// A null or empty share domain type becomes "" on both sides, so null against "" is
			// not reported as changed.
			if(StringUtils.isEmpty(existingBackupPolicyElement.getShareDomainType())){
				existingBackupPolicyElement.setShareDomainType("");
			}
			if(StringUtils.isEmpty(tempBackupPolicyElement.getShareDomainType())){
				tempBackupPolicyElement.setShareDomainType("");
			}
			// findDiff's result becomes part of the audit text; an empty result skips the audit
			// entry at 553.
			BackupPolicyDiffFinder backupPolicyDiffFinder = new BackupPolicyDiffFinder();
			changedFields = backupPolicyDiffFinder.findDiff(
					existingBackupPolicyElement, tempBackupPolicyElement);
		}

		// One timestamp serves both branches.
		long currentTimeMillis = System.currentTimeMillis();
		if (existingBackupPolicy != null) {
			// copyProperties would overwrite the id and the statistics flag with the template's
			// values, so both are saved before the copy and restored after it; without this the
			// save would not target the stored document.
			ObjectId id = existingBackupPolicy.getId();
			boolean statisticsEnabled = existingBackupPolicy
					.isStatisticsCollectorEnabled();
			BeanUtils.copyProperties(backupPolicy, existingBackupPolicy);

			existingBackupPolicy.setId(id);
			existingBackupPolicy.setStatisticsCollectorEnabled(statisticsEnabled);

			// The folder list is replaced in place with the resolved folders.
			existingBackupPolicy.getBackupFolders().clear();
			existingBackupPolicy.getBackupFolders().addAll(backupFolders);

			// When exclusions resolved, 365 gave the template a fresh list and copyProperties
			// copied that reference, so the list exists here to be cleared and refilled.
			if (!userExcludedFodlers.isEmpty()) {
				existingBackupPolicy.getExcludedFolders().clear();
				existingBackupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
			}
			existingBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			// Gateway names are resolved against every gateway of the cloud; the element must
			// carry a non-null mapping element with a non-null name list.
			setPrivacyGateWayElements(cloudId, cloudName, existingBackupPolicy,
					backupPolicyElement.getPrivacyGatewayMappingElement());
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			
			existingBackupPolicy.setInclusionFilter(filters);
			existingBackupPolicy.setSearchInclusionFilter(searchfilters);
			existingBackupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
			existingBackupPolicy.setEndpointDisabledUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointDisabledUiPreferences()));
			existingBackupPolicy.setShareDomainType(backupPolicyElement.getShareDomainType());
			
			// A null share-domain list is stored as an empty list.
			if(backupPolicyElement.getShareDomainIncExclusions()!=null)
			{
				existingBackupPolicy.setShareDomainIncExclusions(new ArrayList<>(backupPolicyElement.getShareDomainIncExclusions()));
			}else{
				ArrayList<String> ShareDomainIncExclusions= new ArrayList<String>();
				existingBackupPolicy.setShareDomainIncExclusions(ShareDomainIncExclusions);
			}
			logger.debug("edit policy with endpointDisabledUiPreferences");
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
			existingBackupPolicy.setGoogleAuth(backupPolicyElement.isGoogleAuth());
			existingBackupPolicy.setSwitchAgentPassword(backupPolicyElement.isSwitchAgentPassword());
			existingBackupPolicy.setAgentPassword(backupPolicyElement.getAgentPassword());
			
			existingBackupPolicy.setAllowEndUserTocontrolRestore(backupPolicyElement.isAllowEndUserTocontrolRestore());
			existingBackupPolicy.setShowShareLink(backupPolicyElement.isShowShareLink());
			existingBackupPolicy.setServerUserName(backupPolicyElement.getServerUserName());
			existingBackupPolicy.setServerPassword(backupPolicyElement.getServerPassword());
			existingBackupPolicy.setAutoUpdateAgent(backupPolicyElement.isAutoUpdateAgent());
			
			// The element's packs are added to the stored policy's pack list rather than replacing
			// it; getPacks() must not return null.
			existingBackupPolicy.getPacks().addAll(backupPolicyElement.getPack());

			backupPolicyDao.saveBackupPolicy(cloudId, cloudName,
					existingBackupPolicy);
			// isPolicyModified later compares a user's policy modified time with this policy's
			// lastModifiedTimestamp.
			userDao.updateBackupPolicyModifiedTime(cloudId,existingBackupPolicy.getPolicyName());
			// An audit entry is written only when the diff found changes: an empty policy type is
			// logged as a backup policy update, the SERVER type as a server policy update, and any
			// other type gets no entry.
			if (!StringUtils.isEmpty(changedFields)) {
				if(StringUtils.isEmpty(backupPolicyElement.getPolicyType())) { 
				saveStatisticToDatabase(cloudId, cloudName, " modified backup policy "
						+ backupPolicyElement.getPolicygroupName()
						+ ". The changed fields are " + changedFields, userName,"", PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
				}
				else if (BackupPolicy.TYPE.SERVER.toString().equals(backupPolicyElement.getPolicyType())) {
					saveStatisticToDatabase(cloudId, cloudName, " modified server policy "
							+ backupPolicyElement.getPolicygroupName()
							+ ". The changed fields are " + changedFields, userName,"", PCActionTypes.SERVER_POLICY_UPDATE.getActionTypeValue());
				}
			}

		} else {
			// Create branch: the new policy gets its timestamp, gateways, credentials and
			// commands, then is inserted.
			backupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			setPrivacyGateWayElements(cloudId, cloudName, backupPolicy,
					backupPolicyElement.getPrivacyGatewayMappingElement());
			backupPolicy.setCloudCredentials(cloudCredentials);
			logger.debug("save policy with endpointDisabledUiPreferences"+backupPolicy.getShareDomainType()+"..inc."+backupPolicy.getShareDomainIncExclusions());
			backupPolicy.setPreScanCommand(preScanCommand);
			backupPolicy.setPostBackupCommand(postBackupCommand);
			backupPolicy.setPreBackupCommand(preBackupCommand);

			backupPolicyDao.saveBackupPolicy(cloudId, cloudName,
					backupPolicy);
			// Creation audits record "created" as the action and the policy name as the object
			// acted on; types other than empty or SERVER are not audited.
			if(StringUtils.isEmpty(backupPolicyElement.getPolicyType())) { 
			saveStatisticToDatabase(cloudId, cloudName, "created", userName,backupPolicyElement.getPolicygroupName(),PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());
			}
			else if (BackupPolicy.TYPE.SERVER.toString().equals(backupPolicyElement.getPolicyType())) {
				saveStatisticToDatabase(cloudId, cloudName, "created", userName,backupPolicyElement.getPolicygroupName(),PCActionTypes.SERVER_POLICY_CREATE.getActionTypeValue());
			}

			
		}

		// Non-empty only on the update branch. It runs after both saves, once the policy no longer
		// references the old folder ids.
		if (!CollectionUtils.isEmpty(existingBackFoldersList)) {
			backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName,
					existingBackFoldersList);
		}
		
	}

	//removing the duplicate folders from object
	private List<String> removeDuplicateFolderpath(List<String> folderPathList) {

		// Paths keep their case; duplicates are found by exact String equality after the backslash
		// cleanup, and LinkedHashSet keeps the first occurrence in input order. ["C:\\Data",
		// "C:\Data", "D:\x"] becomes ["C:\Data", "D:\x"]. A null or empty input gives an empty
		// list.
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
			return folderPathsInLowerCase;
		}
		
		return folderPathsInLowerCase;
	}

	/**
	 * Find-or-create per path: a folder missing from the store is created with the element's OS
	 * type and saved before being returned. An existing folder is returned as stored, even if its
	 * OS type differs from the element's.
	 */
	private List<BackupFolders> getBackupFolders(int cloudId, String cloudName,
			BackupPolicyElement backupPolicyElement, List<String> backupFolderPaths) {
		List<BackupFolders> backupFolders = new ArrayList<BackupFolders>();
		for (String backupFolderPath : backupFolderPaths) {
			BackupFolders backupFoldersObj = backupFoldersDao.getBackupFolders(
					cloudId, cloudName, backupFolderPath);
			if (backupFoldersObj == null) {
				backupFoldersObj = new BackupFolders();
				backupFoldersObj.setFolderPath(backupFolderPath);
				backupFoldersObj.setOs(backupPolicyElement
						.getOsType());
				backupFoldersDao.saveBackupFolders(cloudId, cloudName,
						backupFoldersObj);
			}
			backupFolders.add(backupFoldersObj);
		}
		return backupFolders;
	}

	
	/**
	 * Looks up by cloudId and path only. A record that is missing or has an empty path is treated
	 * as absent, and a new one is saved for that path.
	 */
	private List<ExcludedFolders> getUserExclusionFolders(int cloudId,
			BackupPolicyElement backupPolicyElement, List<String> userExcludedFoldersPath) {
		List<ExcludedFolders> userExcludedFoldersList = new ArrayList<ExcludedFolders>();
		for (String backupFolderPath : userExcludedFoldersPath) {
			ExcludedFolders excludedFolders = excludedFoldersDao
					.getExcludedFoldersByPath(cloudId, backupFolderPath);
			if (excludedFolders == null
					|| StringUtils.isEmpty(excludedFolders.getFolderPath())) {
				
				excludedFolders = new ExcludedFolders();
				excludedFolders.setFolderPath(backupFolderPath);
				excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders);
			}
			userExcludedFoldersList.add(excludedFolders);
		}

		return userExcludedFoldersList;
	}
	
	/**
	 * Same find-or-create rule as getUserExclusionFolders, for exception-to-exclusion folders,
	 * using the same DAO.
	 */
	private List<ExceptionsToExclusionsFolders> getExceptionsToExclusions(int cloudId,
			BackupPolicyElement backupPolicyElement, List<String> exceptionsToExclusions) {
		List<ExceptionsToExclusionsFolders> exeptionToExcludedFoldersList = new ArrayList<ExceptionsToExclusionsFolders>();
		for (String exceptionsFolder : exceptionsToExclusions) {
			ExceptionsToExclusionsFolders excludedFolders = excludedFoldersDao
					.getExceptionsToExclusions(cloudId, exceptionsFolder);
			if (excludedFolders == null
					|| StringUtils.isEmpty(excludedFolders.getFolderPath())) {
				excludedFolders = new ExceptionsToExclusionsFolders();
				excludedFolders.setFolderPath(exceptionsFolder);
				excludedFoldersDao.saveExceptionsToExclusionsFolders(cloudId,
						excludedFolders);
			}
			exeptionToExcludedFoldersList.add(excludedFolders);
		}
		return exeptionToExcludedFoldersList;
	}
	
	/**
	 * Same find-or-create rule for SQL backup folders; both lookup and save go through
	 * excludedFoldersDao.
	 */
	private List<SQLBackupFolders> getSqlBackupFolders(int cloudId,
			BackupPolicyElement backupPolicyElement, List<String> sqlBackupFolderPaths) {
		List<SQLBackupFolders> sqlBackupFolderssList = new ArrayList<>();
		for (String sqlBackupFolder : sqlBackupFolderPaths) {
			SQLBackupFolders sqlBackupFolders = excludedFoldersDao
					.getSqlBackupFolders(cloudId, sqlBackupFolder);
			if (sqlBackupFolders == null
					|| StringUtils.isEmpty(sqlBackupFolders.getFolderPath())) {
				sqlBackupFolders = new SQLBackupFolders();
				sqlBackupFolders.setFolderPath(sqlBackupFolder);
				excludedFoldersDao.saveSqlBackupFolders(cloudId,
						sqlBackupFolders);
			}
			sqlBackupFolderssList.add(sqlBackupFolders);
		}
		return sqlBackupFolderssList;
	}
	
		
	/**
	 * Each entry has the form name|type|args, with comma-separated args. "run.sh|pre|a,b" gives
	 * name run.sh, type pre and args [a, b]; "run.sh|post" gives null args. An entry without a
	 * second part throws when index 1 is read. The script matched by name and args, or a new one,
	 * gets its type and args overwritten and is saved on every call.
	 */
	private List<CalloutScript> getCalloutScripts(int cloudId, String cloudName,
			BackupPolicyElement backupPolicyElement, List<String> calloutScripts) {
		List<CalloutScript> calloutScripts1 = new ArrayList<CalloutScript>();

		for (String calloutscriptstr : calloutScripts) {
			// split takes a regex, so the bar is escaped to match it literally.
			String[] stringList = calloutscriptstr.split("\\|");
			List<String> argsList = null;
			if(stringList.length>2){
				argsList=Arrays.asList(stringList[2].split(","));
			}
			CalloutScript calloutScript = calloutScriptDao
					.getCalloutScript(cloudId, cloudName, stringList[0],argsList);
			if (calloutScript == null) {
				calloutScript = new CalloutScript();
				calloutScript.setScriptName(stringList[0]);
			}
			calloutScript.setScriptType(stringList[1]);
			calloutScript.setScriptArgs(argsList);
			calloutScriptDao
					.saveCalloutScript(cloudId, cloudName, calloutScript);
			calloutScripts1.add(calloutScript);
		}
		return calloutScripts1;
	}

	/**
	 * Returns null when no policy has this name, because getBackupPolicyElement returns null for a
	 * null policy.
	 */
	@Override
	public BackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName) {
		BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloudId,
				cloudName, policyName);
		return getBackupPolicyElement(cloudId, backupPolicy);
	}

	/**
	 * Converts every policy of the cloud with the full element conversion, one element per stored
	 * policy.
	 */
	@Override
	public List<BackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao
				.getAllBackupPolicies(cloudId);
		List<BackupPolicyElement> elements = new ArrayList<BackupPolicyElement>();
		BackupPolicyElement element;
		for (BackupPolicy backupPolicy : backupPolicyList) {
			element = getBackupPolicyElement(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}
	@Override
	public BackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID) {
		BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicyForDevice(cloudId,cloudName,deviceUUID);
		return getBackupPolicyElement(cloudId, backupPolicy);
	}

	/**
	 * Flattens a stored policy into the element the save method accepts: schedules, throttlings,
	 * filters and gateways become name lists, folders become path lists, and scripts are rebuilt
	 * into the name|type|args strings that getCalloutScripts parses. Returns null for a null
	 * policy.
	 */
	private BackupPolicyElement getBackupPolicyElement(int cloudId, BackupPolicy backupPolicy) {
		logger.debug("...get policy element...");
		BackupPolicyElement element = null;

		List<String> folderPaths = new ArrayList<String>();
		List<String> userExcludedFolderPaths = new ArrayList<String>();
		List<String> userExceptionToExcludedFolderPaths = new ArrayList<String>();
		List<String> sqlBackupFolderPaths = new ArrayList<String>();
		List<String> scheduleNames = new ArrayList<String>();
		List<String> NoBKPscheduleNames=new ArrayList<>();
		List<String> networkThrottlingNames = new ArrayList<String>();
		List<String> calloutScriptStrs = new ArrayList<String>();
		if (backupPolicy == null) {
			return null;
		}
		// Regular schedules, throttlings, backup folders, scripts, filters and gateways are
		// iterated without a null check on the list, so the stored policy must hold all of them
		// non-null.
		for (Schedule schedule : backupPolicy.getSchedules()) {
			scheduleNames.add(schedule.getScheduleName());
		}
		if(backupPolicy.getNoBkpSchedules() != null) {
			for (NoBkpSchedule schedule : backupPolicy.getNoBkpSchedules()) {
				NoBKPscheduleNames.add(schedule.getScheduleName());
			}
		}
		
		for (NetworkThrottling networkThrottling : backupPolicy
				.getNetworkThrottlings()) {
			networkThrottlingNames.add(networkThrottling
					.getNetworkThrottlingName());
		}
		BackupFolderElement backupFolderElement;
		for (BackupFolders backupFolder : backupPolicy.getBackupFolders()) {
			backupFolderElement = new BackupFolderElement();
			// Null folder references are skipped, so only real folders contribute paths.
			if (backupFolder == null) {
				continue;
			}
			backupFolderElement.setFolderPath(backupFolder.getFolderPath());
			backupFolderElement.setOsType(backupFolder.getOs());
			folderPaths.add(backupFolder.getFolderPath());
		}

		// Rebuilds the save format. Name s, type pre, args [a, null, b] gives "s|pre|a,b" because
		// nulls are skipped. Null args give "s|pre|", whose trailing empty part String.split drops
		// when parsed again, so the args come back as null.
		for (CalloutScript calloutScript : backupPolicy.getCalloutScripts()) {
			if(calloutScript!=null){
				List<String> scriptArgs = calloutScript.getScriptArgs();
				String scriptArgstr="";
				if(scriptArgs!=null){
					scriptArgstr= Joiner.on(",").skipNulls().join(scriptArgs);
				}
			calloutScriptStrs.add(calloutScript.getScriptName() + "|"
					+ calloutScript.getScriptType()+"|"+scriptArgstr);}
		}
		
		
		
		if (backupPolicy != null) {
			element = new BackupPolicyElement();
			List<PackElement> packList = backupPolicy.getPacks();
			// The pack list is read before the copy and set again after it, so the element carries
			// the policy's own pack list whatever copyProperties did with that property.
			BeanUtils.copyProperties(backupPolicy, element);
			element.setPack(packList);
			element.setPolicygroupName(backupPolicy.getPolicyName());
			element.setBackupFolderPaths(new ArrayList<String>());
			element.getBackupFolderPaths().addAll(folderPaths);			
				// A value of zero or less falls back to nwFromClientToPG. With 0 and 512 the
				// element gets 512; the fallback value must not be null because longValue is
				// called on it.
				if (element.getNwFromClientToPGMB() <= 0) {
				element.setNwFromClientToPGMB(element.getNwFromClientToPG().longValue());
				}
			


			ExcludedFolderElement userExcludedFolderElement;

			// Used as a null check on the list; paths are set only when at least one non-null
			// folder was found, otherwise the element keeps what copyProperties gave it.
			if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
				for (ExcludedFolders userExcludedFolders : backupPolicy
						.getExcludedFolders()) {
					userExcludedFolderElement = new ExcludedFolderElement();
					if (userExcludedFolders == null) {
						continue;
					}
					userExcludedFolderElement.setFolderPath(userExcludedFolders
							.getFolderPath());
					userExcludedFolderPaths.add(userExcludedFolders
							.getFolderPath());
				}

				if (!userExcludedFolderPaths.isEmpty()) {
					element.setExcludedFolderpaths(userExcludedFolderPaths);
				}
			}
			
			if (!StringUtils.isEmpty(backupPolicy.getExceptionsToExclusions())) {
				for (ExceptionsToExclusionsFolders userExcludedFolders : backupPolicy
						.getExceptionsToExclusions()) {
					userExcludedFolderElement = new ExcludedFolderElement();
					if (userExcludedFolders == null) {
						continue;
					}
					userExcludedFolderElement.setFolderPath(userExcludedFolders
							.getFolderPath());
					userExceptionToExcludedFolderPaths.add(userExcludedFolders
							.getFolderPath());
				}

				if (!userExceptionToExcludedFolderPaths.isEmpty()) {
					element.setExceptionsToExclusions(userExceptionToExcludedFolderPaths);
				}
			}
			
			if (!StringUtils.isEmpty(backupPolicy.getSqlBackupFolders())) {
				SQLBackupFolderElement sqlBackupFolderElement;
				for (SQLBackupFolders sqlBackupFolders : backupPolicy
						.getSqlBackupFolders()) {
					sqlBackupFolderElement = new SQLBackupFolderElement();
					if (sqlBackupFolders == null) {
						continue;
					}
					sqlBackupFolderElement.setFolderPath(sqlBackupFolders
							.getFolderPath());
					sqlBackupFolderPaths.add(sqlBackupFolders
							.getFolderPath());
				}

				if (!sqlBackupFolderPaths.isEmpty()) {
					element.setSqlBackupFolders(sqlBackupFolderPaths);
				}
			}
			element.setCalloutScripts(calloutScriptStrs);
		
			
			// The inclusion filter list must be non-null; names are set only when at least one
			// filter has a non-null name.
			List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
			List<String> filterNames = filters.stream().filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName()).collect(Collectors.toList());
			
			if (!CollectionUtils.isEmpty(filterNames)) {
				element.setFilterInclusionName(filterNames);
			}
			
			List<InclusionFilter> searchfilters = backupPolicy.getSearchInclusionFilter();
			if (!CollectionUtils.isEmpty(searchfilters)) {
				List<String> searchFilterNames = searchfilters.stream().filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName()).collect(Collectors.toList());
				if (!CollectionUtils.isEmpty(searchFilterNames)) {
					element.setSearchFilterInclusionName(searchFilterNames);
				}
			}
			
			element.setSearchFilterType(backupPolicy.getSearchFilterType());

			// Throttling and schedule names replace the element's lists.
			element.setNetworkThrottlingNames(new ArrayList<String>());
			element.setScheduleNames(new ArrayList<String>());
			element.getNetworkThrottlingNames().addAll(networkThrottlingNames);
			element.getScheduleNames().addAll(scheduleNames);
			// The no-backup schedule list is not replaced first, so the names are added to
			// whatever list the element already holds, which must be non-null.
			element.getNoBkpScheduleNames().addAll(NoBKPscheduleNames);
			element.setEndpointUiPreferences(backupPolicy.getEndpointUiPreferences());
			logger.debug(backupPolicy.getShareDomainType()+"........inclusion or exclusion "+backupPolicy.getShareDomainIncExclusions());
			element.setShareDomainType(backupPolicy.getShareDomainType());
			element.setShareDomainIncExclusions(backupPolicy.getShareDomainIncExclusions());

			List<PrivacyGateway> list = backupPolicy.getPrivacyGateways();
			PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
			List<String> pgList = new ArrayList<String>();
			// Null gateways, such as names that setPrivacyGateWayElements could not resolve, are
			// skipped. The fixed throttling name is set only when at least one non-null gateway
			// exists.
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
			element.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
			// Only the credential's identity goes into the element, the same value the save method
			// uses to look credentials up.
			if(backupPolicy.getCloudCredentials()!=null)
			{
				element.setCloudCredential(backupPolicy.getCloudCredentials().getIdentity());
			}
		}
		return element;
	}

	/**
	 * Lighter conversion for list and paging views: only schedule names, no-backup schedule names
	 * and filter names are flattened, and the rest comes from copyProperties. Returns null for a
	 * null policy.
	 */
	private BackupPolicyElement loadAllBackupPolicyElements(int cloudId, BackupPolicy backupPolicy) {
		
		BackupPolicyElement element = null;
		List<String> scheduleNames = new ArrayList<String>();
		List<String> fileterNames=new ArrayList<>();
		List<String> NoBkpscheduleNames=new ArrayList<>();
		if (backupPolicy == null) {
			return null;
		}
		for (Schedule schedule : backupPolicy.getSchedules()) {
			scheduleNames.add(schedule.getScheduleName());
		}
		
		if(backupPolicy.getNoBkpSchedules() != null) {
			for (NoBkpSchedule schedule : backupPolicy.getNoBkpSchedules()) {
				NoBkpscheduleNames.add(schedule.getScheduleName());
			}
		}
		
		// Null filters and filters with blank names are skipped.
		if(!CollectionUtils.isEmpty(backupPolicy.getInclusionFilter())){
		for(InclusionFilter filter: backupPolicy.getInclusionFilter()){
			if(filter!=null && !StringUtils.isEmpty(filter.getFilterName())){
				fileterNames.add(filter.getFilterName());
		}
		}}

		if (backupPolicy != null) {
			element = new BackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, element);
			element.setPolicygroupName(backupPolicy.getPolicyName());
			element.setScheduleNames(new ArrayList<String>());
			element.getScheduleNames().addAll(scheduleNames);
			element.setFilterInclusionName(fileterNames);
			element.setNoBkpScheduleNames(new ArrayList<String>());
			element.setNoBkpScheduleNames(NoBkpscheduleNames);
		}
		return element;
	}

	
	/**
	 * Delegates the freshness check to the DAO and returns its Boolean unchanged.
	 */
	@Override
	public Boolean getBackupPolicy(int cloudId, String cloudName,
			String policyName, long lastModifiedTime) {
		Boolean isLatestVersion = backupPolicyDao.getBackupPolicy(cloudId,cloudName,policyName,lastModifiedTime);
		return isLatestVersion;
	}


	/**
	 * True when the user has a policy name, that policy exists, and its lastModifiedTimestamp is
	 * at least the user's policy modified time. Equal times count as modified: policy 1000 and
	 * user 1000 gives true, policy 999 and user 1000 gives false. A missing user, policy name or
	 * policy gives false.
	 */
	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long lastModifiedTimeVal) {
		
		boolean isPolicyModified = Boolean.FALSE;
		User user = userDao.getUserByName(cloudId, userName);
		if(user!= null && !StringUtils.isEmpty(user.getPolicyName())) {
			long userPolicyModifiedTime = user.getPolicyModifiedTime(); 
			BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
			if(bkpPolicy!=null) {
				long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
				if(policyModifiedTime >= userPolicyModifiedTime) {
					isPolicyModified = Boolean.TRUE;
					return isPolicyModified;
				}
			}
		}
		return isPolicyModified;
	}
	
	/**
	 * Replaces the policy's gateway list with the gateways named in the mapping element, resolved
	 * against all gateways of the cloud. A name with no match adds a null entry, which the read
	 * methods skip.
	 */
	private void setPrivacyGateWayElements(int cloudId, String cloudName,
			BackupPolicy backupPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {
		List<PrivacyGateway> list = privacyGateWayDao.getAllGateways(cloudId);
		backupPolicy.setPrivacyGateways(new ArrayList<PrivacyGateway>());
		List<String> pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
		PrivacyGateway gateway;
		for (String pgname : pgList) {
			gateway = getPrivacyGateWay(list, pgname);
			backupPolicy.getPrivacyGateways().add(gateway);
		}
	}

	/**
	 * Linear search by exact, case-sensitive name; returns the first match or null.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList,
			String gateWayName) {
		PrivacyGateway privacyGateway = null;
		for (PrivacyGateway gateway : pgList) {
			if (gateway.getGatewayName().equals(gateWayName)) {
				privacyGateway = gateway;
				break;
			}
		}
		return privacyGateway;
	}

	/**
	 * Builds the endpoint-facing policy for a user's device. The user must exist and be mapped to
	 * an existing policy, since both are dereferenced without checks. Policy data is merged with
	 * the user's and device's own inclusion and exclusion folders, cloud-wide offline exclusions,
	 * gateways, vault mappings and UI preferences.
	 */
	@Override
	public BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(int cloudId,
			String cloudName, String userName, String deviceUUID,Cloud cloud) {
		BluSyncGroupBackupPolicyElement element = new BluSyncGroupBackupPolicyElement();
		User user = userDao.getUserByName(cloudId,userName);
		CloudProperties cloudProperties=cloudDao.getCloudProperties(cloudId);
		BackupPolicy backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId,user.getPolicyName());
		BeanUtils.copyProperties(backupPolicy, element);
		element.setPolicygroupName(backupPolicy.getPolicyName());
		// Crawl limit and chunk size are sent as strings and only when non-zero; zero leaves the
		// element's own value.
		if (backupPolicy.getCrawlLimit() != 0) {
			element.setCrawlLimit(String.valueOf(backupPolicy
					.getCrawlLimit()));
		}
		if (backupPolicy.getFileChunkableSize() != 0) {
			element.setFileChunkableSize(String.valueOf(backupPolicy
					.getFileChunkableSize()));
		}

		List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
		// The search filters use the policy's filter type and no-extension flag too; each call
		// needs a non-empty list, which these checks ensure.
		if(!CollectionUtils.isEmpty(filters)){
		element.setInclusionFilterElement(getFilter(filters,backupPolicy.getFilterType(),backupPolicy.isBackupFilesWithoutExtension()));
		}
		List<InclusionFilter> searcFilters = backupPolicy.getSearchInclusionFilter();
		if(!CollectionUtils.isEmpty(searcFilters)){
			element.setSearchInclusionFilterElement(getFilter(searcFilters,backupPolicy.getFilterType(),backupPolicy.isBackupFilesWithoutExtension()));
			}
		List<BluSyncScheduleElement> scheduleElements = getScheduleElements(backupPolicy);
		List<BluSyncNoBKPScheduleElement> noBkpScheduleElements=getNoBKPScheduleElements(backupPolicy);
		BSPrivacyGatewayMappingElement mappingElement = new BSPrivacyGatewayMappingElement();
		mappingElement.setBsPrivacyGatewayElementsList(new ArrayList<BSPrivacyGatewayElement>());
		// With no gateways on the policy, every cloud gateway whose product type is blank or one
		// of two accepted literals (case-insensitive) is sent; otherwise only the policy's own
		// gateways are sent.
		if(CollectionUtils.isEmpty(backupPolicy.getPrivacyGateways())){

			List<PrivacyGateway> privacygateways = privacyGateWayDao.getAllGateways(cloudId);
			for(PrivacyGateway childPrivacyGateway : privacygateways)
			{
				if(!StringUtils.isEmpty(childPrivacyGateway.getProductType()) && !"bluvault".equalsIgnoreCase(childPrivacyGateway.getProductType()) && !"both".equalsIgnoreCase(childPrivacyGateway.getProductType()) )
				{
					continue;
				}
				
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				logger.debug("process =  checking if it is a hosted setup from Mongo properties collection");
				// The hosted-setup flag is read again for every gateway. On hosted setups the
				// gateway name is swapped for its resolved public IP, keeping the name when
				// resolution returns empty.
				boolean isHostedSetup = mongoPropertiesDao.checkHostedSetup(cloudId);
				if(isHostedSetup)
				{
					logger.debug("It is a hosted setup getting the public IP for the domain name");
					String publicIpAddress=getIPAddressFromDomain(childPrivacyGateway.getGatewayName(),cloud.getCloudId());
					if(!StringUtils.isEmpty(publicIpAddress))
					{
						pgelement.setName(publicIpAddress);
					}
					else
					{
						pgelement.setName(childPrivacyGateway.getGatewayName());
					}
				}
				else 
				{
					pgelement.setName(childPrivacyGateway.getGatewayName());
				}
				pgelement.setType(childPrivacyGateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
			}
		}else
		{

			for (PrivacyGateway gateway : backupPolicy.getPrivacyGateways()) {
				// The fixed throttling name is set on each pass, including for null entries, so
				// any non-empty gateway list sets it.
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				if (gateway == null) {
					continue;
				}
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				logger.debug("process =  checking if it is a hosted setup from Mongo properties collection");
				boolean isHostedSetup = mongoPropertiesDao.checkHostedSetup(cloudId);
				if(isHostedSetup)
				{
					logger.debug("It is a hosted setup getting the public IP for the domain name");
					String publicIpAddress =getIPAddressFromDomain(gateway.getGatewayName(),cloud.getCloudId());
					if(!StringUtils.isEmpty(publicIpAddress))
					{
						pgelement.setName(publicIpAddress);
					}
					else
					{
						pgelement.setName(gateway.getGatewayName());
					}
				}
				else
				{
					pgelement.setName(gateway.getGatewayName());
				}
				
				pgelement.setType(gateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
			}
		}
		element.setBSPrivacyGatewayMappingElement(mappingElement);
		// Policy folders come first with their OS type, then the user's device-level inclusion
		// folders are appended, with a path only.
		List<BackupFolderElement> backupFolderElements = getBackupFolderElements(backupPolicy);
		List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
		List<ExcludedFolders> userExcludedFoldersList = backupPolicy.getExcludedFolders();
		List<ExceptionsToExclusionsFolders> userExceptionsToExcludedFoldersList = backupPolicy.getExceptionsToExclusions();
		List<UserDefinedFolders> userDeviceExcludedFoldersList = userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);
		List<String> offlineExcludedFolderPaths = new ArrayList<String>();
		List<OfflineExcludedFolders> offlineExcludedFolders = excludedFoldersDao
				.getAllOfflineExcludedFolders(cloudId);
		
		List<SQLBackupFolders> sqlBackupFoldersList = backupPolicy.getSqlBackupFolders();
		
		List<CalloutScriptElement> calloutScriptElements = getCalloutScriptElements(backupPolicy);
				
		if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
			for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();;
				backupFolderElement.setFolderPath(userDefinedFolders.getFolderPath());
				backupFolderElements.add(backupFolderElement);
				
			}
		}
		
		// Exclusions always go out as a list, possibly empty: the policy's exclusions, skipping
		// nulls, followed by the user's device-level exclusion folders.
		element.setExcludedFolderPaths(new ArrayList<BackupFolderElement>());

		if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
			for (ExcludedFolders userExcludedFolders : userExcludedFoldersList) {
				if (userExcludedFolders == null) {
					continue;
				}
				BackupFolderElement backupFolderElement = new BackupFolderElement();;
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}
		if (!CollectionUtils.isEmpty(userDeviceExcludedFoldersList)) {
			for (UserDefinedFolders userExcludedFolders : userDeviceExcludedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}

		
		// Exceptions to exclusions always go out as a list, possibly empty, with null entries
		// skipped.
		element.setExceptionsToExclusions(new ArrayList<BackupFolderElement>());

		if (!CollectionUtils.isEmpty(userExceptionsToExcludedFoldersList)) {
			for (ExceptionsToExclusionsFolders userExcludedFolders : userExceptionsToExcludedFoldersList) {
				if (userExcludedFolders == null) {
					continue;
				}
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExceptionsToExclusions().add(backupFolderElement);
			}			
		}
		
		// SQL folders are sent only when the cloud has a customisable detail marking SQL backup as
		// enabled; otherwise the list stays empty.
		element.setSqlBackupFolderPaths(new ArrayList<BackupFolderElement>());
		boolean isSQLBackupEnabled = isSQLBackupEnabled(cloud);
		if(isSQLBackupEnabled && !CollectionUtils.isEmpty(sqlBackupFoldersList)){
			for(SQLBackupFolders sqlBackupFolder:sqlBackupFoldersList){
				if (sqlBackupFolder == null) {
					continue;
				}
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(sqlBackupFolder.getFolderPath());
				element.getSqlBackupFolderPaths().add(backupFolderElement);
			}
		}
		
		
		List<String> offlinePaths = new ArrayList<String>();
		element.setOfflineFolders(offlinePaths);
		// Offline exclusions are read for the whole cloud, not per policy, and each one is sent.
		if (!CollectionUtils.isEmpty(offlineExcludedFolders)) {
			for (OfflineExcludedFolders oep : offlineExcludedFolders) {								
				offlineExcludedFolderPaths.add(oep.getFolderPath());
			}
		}
		element.setOfflineFolders(offlineExcludedFolderPaths);
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(backupPolicy);
		element.setScheduleElements(scheduleElements);
		element.setNoBkpScheduleElements(noBkpScheduleElements);
		// The UI version is set to 1 when at least one current release exists; otherwise the
		// element keeps its copied value.
		List<Release> relealseList = releaseDao.getAllCurrentVersions();
		if(relealseList!=null && !relealseList.isEmpty()){
			Release release = relealseList.get(0);
			element.setUiVersion(1);
		}
		element.setStatisticsCollectorEnabled(backupPolicy
				.isStatisticsCollectorEnabled());
		element.setBackupFolderPaths(backupFolderElements);
		element.setCalloutScriptElements(calloutScriptElements);
		element.setNetworkThrottlingElements(networkThrottlingElements);
		// Takes the timestamp from the user's sync policy modified time, whereas the other
		// overload uses the policy's own lastModifiedTimestamp.
		element.setLastModifiedTimestamp(user.getSyncPolicyModifiedTime());
		element.setPolicyRefresh(backupPolicy.getPolicyRefresh());
		// Statistics refresh falls back to policy refresh when empty. With statisticsRefresh empty
		// and policyRefresh "60", both go out as "60".
		if (!StringUtils.isEmpty(backupPolicy.getStatisticsRefresh())) {
			element.setStatisticsRefresh(backupPolicy.getStatisticsRefresh());
		} else {
			element.setStatisticsRefresh(backupPolicy.getPolicyRefresh());
		}
		
		
		// Every vault mapping of the cloud is copied property by property; the list is set only
		// when at least one mapping exists.
		List<BluVault> ebmsMappingsList = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(ebmsMappingsList)){
			for (BluVault ebmsMapping : ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement  = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			element.setBluVaultMappingElements(ebmsMappingElements);
		}
		
		element.setFullBackupEnabled(backupPolicy.isFullBackupEnabled());
		element.setFullBackupStartDate(backupPolicy.getFullBackupStartDate());
		// Each preference string is wrapped in its own element; missing or empty preference lists
		// give empty element lists.
		List<EndpointUiPreferencesElement> uiPreferenceElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(backupPolicy.getEndpointUiPreferences())){
			for (String uiPreference : backupPolicy.getEndpointUiPreferences()) {
				EndpointUiPreferencesElement endpointUiPreferencesElement = new EndpointUiPreferencesElement();
				endpointUiPreferencesElement.setEndpointsUiPreferences(uiPreference);
				uiPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
		
		List<EndpointUiDisabledPreferencesElement> uiDisabledPreferenceElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(backupPolicy.getEndpointDisabledUiPreferences())){
			for (String uiPreference : backupPolicy.getEndpointDisabledUiPreferences()) {
				EndpointUiDisabledPreferencesElement endpointUiDisabledPreferencesElement = new EndpointUiDisabledPreferencesElement();
				endpointUiDisabledPreferencesElement.setEndpointDisabledUiPreferences(uiPreference);
				uiDisabledPreferenceElements.add(endpointUiDisabledPreferencesElement);
			}
		}
		
		element.setEndpointUiDisabledPreferencesElementList(uiDisabledPreferenceElements);
		element.setEndpointUiPreferencesElementList(uiPreferenceElements);
		logger.debug("................."+backupPolicy.isSwitchAgentPassword());
		element.setSwitchAgentPassword(backupPolicy.isSwitchAgentPassword());
		element.setAgentPassword(backupPolicy.getAgentPassword());
		element.setServerPassword(backupPolicy.getServerPassword());
		element.setServerUserName(backupPolicy.getServerUserName());
		logger.debug("..........LogUnaccessedFile........."+cloudProperties.isLogUnaccessedFiles());
		// Cloud properties must exist for this cloud, since they are dereferenced without a check.
		element.setLogUnaccessedFiles(cloudProperties.isLogUnaccessedFiles());
		return element;
	}
	/**
	 * Only the first filter's name is used; every filter's extension is joined with commas, and
	 * "no_ext" is added for an inclusion-type filter when the no-extension flag is set. Extensions
	 * pdf and doc, type inclusion, flag true gives "pdf,doc,no_ext". filters must be non-empty
	 * because index 0 is read; filterType is only dereferenced when the flag is true.
	 */
	private InclusionFilterElement getFilter(List<InclusionFilter> filters, String filterType, boolean backupFilesWithoutExtension) {
		InclusionFilterElement filterElement = new InclusionFilterElement();
		StringBuilder fileExtensions = new StringBuilder();
		InclusionFilter inclusionFilter=new InclusionFilter();
		inclusionFilter=filters.get(0);
		filterElement.setFilterName(inclusionFilter.getFilterName());
		filterElement.setFilterType(filterType);
		for (InclusionFilter filter : filters) {
			fileExtensions.append(filter.getExtensionName());
			fileExtensions.append(",");
		}
		if(backupFilesWithoutExtension && filterType.equalsIgnoreCase("inclusion")) {
			fileExtensions.append("no_ext");
			fileExtensions.append(",");
		}

		// The regex removes the single trailing comma left by the loop.
		filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
		return filterElement;
		
	}

	
	/**
	 * True when any customisable detail of the cloud has the SQL-backup name, compared
	 * case-insensitively. Nulls are first removed in place from the list the getter returns, which
	 * must be non-null.
	 */
	private boolean isSQLBackupEnabled(Cloud cl){
		boolean isSQLBackupEnabled = false;
		List<CloudCustomisableDetails> list = cl.getCloudCustomisableDetails();
		list.removeAll(Collections.singleton(null));
		if(!CollectionUtils.isEmpty(list)) 
			for(CloudCustomisableDetails cloudPluginDetails: list) {
				if(cloudPluginDetails!=null&&!StringUtils.isEmpty(cloudPluginDetails.getName()) && ("SQL Backup Enabled".equalsIgnoreCase(cloudPluginDetails.getName()))) {
					isSQLBackupEnabled = true;
					break;
				}
			}
		logger.debug("SQL Backup Enabled"+isSQLBackupEnabled);
		return isSQLBackupEnabled;
	}
	
	/**
	 * Looks up each name on its own; names with no filter are dropped and input order is kept.
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName, List<String> filterNames) {
		ArrayList<InclusionFilter> inclusionFilters = new ArrayList<>();
		for (String filterName : filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null) {
				inclusionFilters.add(inclusionFilter);
			}
		}

		return inclusionFilters;
	}

	/**
	 * Returns a new mutable list so callers can append user-defined folders; every folder
	 * reference must be non-null.
	 */
	private List<BackupFolderElement> getBackupFolderElements(BackupPolicy backupPolicy) {
		List<BackupFolders> backupFolders = backupPolicy.getBackupFolders();
		List<BackupFolderElement> backupFolderElements = new ArrayList<BackupFolderElement>();
		BackupFolderElement backupFolderElement;
		for (BackupFolders folders : backupFolders) {
			backupFolderElement = new BackupFolderElement();
			backupFolderElement.setFolderPath(folders.getFolderPath());
			backupFolderElement.setOsType(folders.getOs());

			backupFolderElements.add(backupFolderElement);
		}
		return backupFolderElements;
	}
	
	/**
	 * The policy's script list and every entry in it must be non-null.
	 */
	private List<CalloutScriptElement> getCalloutScriptElements(BackupPolicy backupPolicy) {
		List<CalloutScript> calloutScript = backupPolicy.getCalloutScripts();
		List<CalloutScriptElement> calloutScriptElements = new ArrayList<CalloutScriptElement>();
		CalloutScriptElement calloutScriptElement;
		for (CalloutScript script : calloutScript) {
			calloutScriptElement = new CalloutScriptElement();
			calloutScriptElement.setScriptName(script.getScriptName());
			calloutScriptElement.setScriptArgs(script.getScriptArgs());
			calloutScriptElement.setScriptType(script.getScriptType());
			calloutScriptElements.add(calloutScriptElement);

		}
		return calloutScriptElements;
	}

	/**
	 * Copies matching properties, then converts the integer day list into day elements: days [1,
	 * 3] become two elements with day 1 and day 3. Schedules and their day lists must be non-null.
	 */
	private List<BluSyncScheduleElement> getScheduleElements(BackupPolicy backupPolicy) {
		List<Schedule> schedules = backupPolicy.getSchedules();
		List<BluSyncScheduleElement> scheduleElements = new ArrayList<BluSyncScheduleElement>();
		BluSyncScheduleElement scheduleElement;
		for (Schedule schedule : schedules) {
			scheduleElement = new BluSyncScheduleElement();
			BeanUtils.copyProperties(schedule, scheduleElement);
			List<ScheduleDaysArrayElement> arrayElements = getScheduleDays(
					schedule, scheduleElement);
			scheduleElement.setDayArray(arrayElements);
			scheduleElement.setBackupType(schedule.getBackupType());
			scheduleElements.add(scheduleElement);

		}
		return scheduleElements;
	}

	private List<ScheduleDaysArrayElement> getScheduleDays(Schedule schedule,
			BluSyncScheduleElement scheduleElement) {
		List<ScheduleDaysArrayElement> scheduleDaysArrayElements = new ArrayList<ScheduleDaysArrayElement>();
		ScheduleDaysArrayElement daysArrayElement;
		for (Integer dayArray : schedule.getDayArray()) {
			daysArrayElement = new ScheduleDaysArrayElement();
			daysArrayElement.setDay(dayArray);
			scheduleDaysArrayElements.add(daysArrayElement);
		}
		return scheduleDaysArrayElements;
	}

	/**
	 * End time is set explicitly after the bulk copy.
	 */
	private List<NetworkThrottlingElement> getNetworkThrottlingElements(
			BackupPolicy backupPolicy) {
		List<NetworkThrottlingElement> networkThrottlingElements = new ArrayList<NetworkThrottlingElement>();
		List<NetworkThrottling> networkThrottlings = backupPolicy
				.getNetworkThrottlings();
		NetworkThrottlingElement networkThrottlingElement;
		for (NetworkThrottling networkThrottling : networkThrottlings) {
			networkThrottlingElement = new NetworkThrottlingElement();
			BeanUtils.copyProperties(networkThrottling,
					networkThrottlingElement);
			networkThrottlingElement.setEndTime(networkThrottling.getEndTime());
			networkThrottlingElements.add(networkThrottlingElement);
		}
		return networkThrottlingElements;
	}
	
	
	@Override
	public void saveOPWS(int cloudId, String cloudName, OPWS opws) {
		backupPolicyDao.saveOPWS(cloudId, cloudName,opws);
	}
	@Override
	public long getThreadSize(int cloudId, String cloudName) {
		return backupPolicyDao.getThreadSize(cloudId, cloudName);
	}


	/**
	 * Audit writer that takes cloudName and the object acted on, and saves through saveAudit; the
	 * four-argument overload below saves through saveAuditHistory with an empty object.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName,String action, String actionByUser, String actionOnUser,int actionType) {

		
		AuditHistory  audit = auditHistoryDefaultValue(action, actionByUser,actionType) ;
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	/**
	 * Builds the endpoint element from a given policy without looking up a user. Unlike the other
	 * overload, it always sends every gateway of the cloud with no product-type filter and ignores
	 * the policy's own gateways. It omits exceptions, SQL folders, offline folders, UI preferences
	 * and cloud-property flags, always sets UI version 1, and takes the timestamp from the policy
	 * itself.
	 */
	@Override
	public BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(BackupPolicy backupPolicy, int cloudId,
			String cloudName, String deviceUUID, String userName) {
		BluSyncGroupBackupPolicyElement element = new BluSyncGroupBackupPolicyElement();
		BeanUtils.copyProperties(backupPolicy, element);
		element.setPolicygroupName(backupPolicy.getPolicyName());
		if (backupPolicy.getCrawlLimit() != 0) {
			element.setCrawlLimit(String.valueOf(backupPolicy
					.getCrawlLimit()));
		}
		if (backupPolicy.getFileChunkableSize() != 0) {
			element.setFileChunkableSize(String.valueOf(backupPolicy
					.getFileChunkableSize()));
		}

		List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
		if(!CollectionUtils.isEmpty(filters)){
		element.setInclusionFilterElement(getFilter(filters,backupPolicy.getFilterType(),backupPolicy.isBackupFilesWithoutExtension()));
		}
		List<InclusionFilter> searcFilters = backupPolicy.getSearchInclusionFilter();
		if(!CollectionUtils.isEmpty(searcFilters)){
			element.setSearchInclusionFilterElement(getFilter(searcFilters,backupPolicy.getFilterType(),backupPolicy.isBackupFilesWithoutExtension()));
			}
		List<BluSyncScheduleElement> scheduleElements = getScheduleElements(backupPolicy);
		List<BluSyncNoBKPScheduleElement> noBKPScheduleElements=getNoBKPScheduleElements(backupPolicy);
		BSPrivacyGatewayMappingElement mappingElement = new BSPrivacyGatewayMappingElement();
		mappingElement
				.setBsPrivacyGatewayElementsList(new ArrayList<BSPrivacyGatewayElement>());
			List<PrivacyGateway> defaultPGList = privacyGateWayDao.getAllGateways(cloudId);
			for (PrivacyGateway gateway : defaultPGList) {
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				if (gateway == null) {
					continue;
				}
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				logger.debug("process =  checking if it is a hosted setup from Mongo properties collection");
				boolean isHostedSetup = mongoPropertiesDao.checkHostedSetup(cloudId);
				if(isHostedSetup)
				{
					logger.debug("It is a hosted setup getting the public IP for the domain name");
					String publicIpAddress = getIPAddressFromDomain(gateway.getGatewayName(),cloudId);
					if(!StringUtils.isEmpty(publicIpAddress))
					{
						pgelement.setName(publicIpAddress);
					}
					else
					{
						pgelement.setName(gateway.getGatewayName());
					}
				}
				else
				{
					pgelement.setName(gateway.getGatewayName());
				}
				
				pgelement.setType(gateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
		}
		element.setBSPrivacyGatewayMappingElement(mappingElement);
		List<BackupFolderElement> backupFolderElements = getBackupFolderElements(backupPolicy);
		List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
		List<ExcludedFolders> userExcludedFoldersList = backupPolicy.getExcludedFolders();
		List<CalloutScriptElement> calloutScriptElements = getCalloutScriptElements(backupPolicy);
		
		if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
			for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();;
				backupFolderElement.setFolderPath(userDefinedFolders.getFolderPath());
				backupFolderElements.add(backupFolderElement);
			}
		}
		
		// The exclusion list is created only when the policy has exclusions, otherwise the element
		// keeps its copied value; unlike the other overload, null entries are not skipped and
		// device-level exclusions are not added.
		if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
			element.setExcludedFolderPaths(new ArrayList<BackupFolderElement>());
			for (ExcludedFolders userExcludedFolders : userExcludedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();;
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}
		
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(backupPolicy);
		element.setScheduleElements(scheduleElements);
		element.setNoBkpScheduleElements(noBKPScheduleElements);
		element.setUiVersion(1);
		element.setStatisticsCollectorEnabled(backupPolicy
				.isStatisticsCollectorEnabled());
		element.setBackupFolderPaths(backupFolderElements);
		element.setCalloutScriptElements(calloutScriptElements);
		element.setNetworkThrottlingElements(networkThrottlingElements);
		if(backupPolicy.getLastModifiedTimestamp()==0){
			element.setLastModifiedTimestamp(0);
		}else{
			element.setLastModifiedTimestamp(backupPolicy.getLastModifiedTimestamp());
		}
		element.setPolicyRefresh(backupPolicy.getPolicyRefresh());
		if (!StringUtils.isEmpty(backupPolicy.getStatisticsRefresh())) {
			element.setStatisticsRefresh(backupPolicy.getStatisticsRefresh());
		} else {
			element.setStatisticsRefresh(backupPolicy.getPolicyRefresh());
		}
		
		List<BluVault> ebmsMappingsList = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(ebmsMappingsList)){
			for (BluVault ebmsMapping : ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement  = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			element.setBluVaultMappingElements(ebmsMappingElements);
		}
		return element;
	}

	/**
	 * Drops policies with blank names and sorts by natural String order, which is case-sensitive:
	 * names b, A and "" give [A, b].
	 */
	@Override
	public List<String> getAllBackupPolicyNames(int cloudId, String cloudName) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPolicies(cloudId);
		return backupPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName())).sorted(Comparator.comparing(BackupPolicy::getPolicyName)).map(Policy::getPolicyName).collect(Collectors.toList());
	}

	/**
	 * Status codes: 333 means the policy is mapped to users. 444 means a read-only admin's policy
	 * names are exactly this one policy. 445 means it is the default policy for its type. Otherwise
	 * the status is left unset and false is returned.
	 */
	@Override
	public boolean checkPolicyMappedToUsers(int cloudId, String policyName, String policyType, HttpServletResponse  response) {
		boolean isPolicyMapped = userDao.checkPolicyMappedToUsers(cloudId, policyName, policyType);
		if (!isPolicyMapped) {
			// An admin blocks the action when their backup and sync admin policy lists together
			// hold exactly one name and it is this one: ["p1"] matches p1, ["p1", "p2"] does not.
			// The default-policy check below runs whether or not admins exist.
			List<User> allReadOnlyAdmins = userDao.getAllReadOnlyAdmins(cloudId);
			CloudPropertyElement cloudPropertyElement = cloudSettingService.getCloudPropertyElement(cloudId);
			if (!CollectionUtils.isEmpty(allReadOnlyAdmins)) {
				for (User user : allReadOnlyAdmins) {
					List<String> policyNames = new ArrayList<>();
					if(!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())){
						policyNames.addAll(user.getBackupPoliciesAdmin());		
						}
					if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())){
						policyNames.addAll(user.getSyncPoliciesAdmin());		
						}
					if (!CollectionUtils.isEmpty(policyNames) && policyNames.size() == 1 && policyNames.contains(policyName)) {
						isPolicyMapped = true;
						response.setStatus(444);
						return isPolicyMapped;
					}
				}
			} if("backupPolicy".equalsIgnoreCase(policyType)) {
				if (cloudPropertyElement.getDefaultBkpPolicyName().equals(policyName)) {
					isPolicyMapped = true;
					response.setStatus(445);
					return isPolicyMapped;
				}
			}else {
				if (cloudPropertyElement.getDefaultSyncPolicyName().equals(policyName)
                        || cloudPropertyElement.getDefaultGuestSyncPolicyName().equals(policyName)) {
					isPolicyMapped = true;
					response.setStatus(445);
					return isPolicyMapped;
				}
			}
		} else {
			response.setStatus(333);
		}
		return isPolicyMapped;
	}

	/**
	 * The DAO block comes first, then the audit; "backupPolicy" in any case is logged as a backup
	 * block and every other type as a sync block.
	 */
	@Override
	public void blockPolicy(int cloudId, String policyName, String userName, String policyType) {
		backupPolicyDao.blockPolicy(cloudId, policyName, policyType);
		if("backupPolicy".equalsIgnoreCase(policyType)) {
			saveStatisticToDatabase(cloudId, " Blocked backup policy " + policyName, userName,PCActionTypes.BACKUP_POLICY_BLOCK.getActionTypeValue());		
		}
		else {
			saveStatisticToDatabase(cloudId, " Blocked sync policy " + policyName, userName,PCActionTypes.SYNC_POLICY_BLOCK.getActionTypeValue());	
		}
	}
	
	private void saveStatisticToDatabase(int cloudId, String action, String actionByUser,int actionType) {

		AuditHistory  audit = auditHistoryDefaultValue(action, actionByUser,actionType) ;
		audit.setActionOnObject("");
		auditHistoryDao.saveAuditHistory(cloudId, audit);
	}
	
	/**
	 * Fills the fields common to both audit writers. The user name "AUTO_Pack_Manager" marks the
	 * action as coming from the order center, any other name from the portal; actionByUser must be
	 * non-null.
	 */
	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser,int actionType) {
		AuditHistory  audit=new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		if(actionByUser.equals("AUTO_Pack_Manager")){
			audit.setActionUsingObject("Order Center");
		}else {
			audit.setActionUsingObject("Portal");
		}
		audit.setActionType(actionType);
		return audit;
	}

	/**
	 * Looks the policy up through userDao by name and returns the domain object unconverted.
	 */
	@Override
	public BackupPolicy getBackupPolicy(int cloudId, String policyName) {
		return userDao.getBackupPolicyByPolicyName(cloudId, policyName);
	}

	/**
	 * Light conversion through loadAllBackupPolicyElements, one element per policy returned.
	 */
	@Override
	public List<BackupPolicyElement> loadAllBackupPolicies(int cloudId) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao.loadAllBackupPolicies(
				cloudId);
		List<BackupPolicyElement> elements = new ArrayList<BackupPolicyElement>();
		BackupPolicyElement element;
		for (BackupPolicy backupPolicy : backupPolicyList) {			
			element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Paging is done by the DAO; each returned policy gets the light conversion.
	 */
	@Override
	public List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId, int pageNo) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao
				.getAllBackupPoliciesByPagination(cloudId, pageNo);
		List<BackupPolicyElement> elements = new ArrayList<BackupPolicyElement>();
		BackupPolicyElement element;
		for (BackupPolicy backupPolicy : backupPolicyList) {	
			logger.debug("....policy names ..."+backupPolicy.getPolicyName());
			element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	@Override
	public long loadAllBackupPoliciesCount(int cloudId) {		
		return backupPolicyDao.loadAllBackupPoliciesCount(cloudId);
	}

	@Override
	public List<BackupPolicyElement> loadLiteBackupPolicies(int cloudId) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao.loadLiteBackupPolicies(
				cloudId);
		List<BackupPolicyElement> elements = new ArrayList<BackupPolicyElement>();
		BackupPolicyElement element;
		for (BackupPolicy backupPolicy : backupPolicyList) {			
			element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Same admin rule and status codes as checkPolicyMappedToUsers, using the office mapping
	 * lookup. The default check compares the name with three office default policy names whatever
	 * the policyType; policyName must be non-null.
	 */
	@Override
	public boolean checkOfficePolicyMappedToUsers(int cloudId, String policyName, HttpServletResponse response, String policyType) {
		boolean isPolicyMapped = userDao.checkOfficePolicyMappedToUsers(cloudId, policyName,policyType);
		if(!isPolicyMapped) {
			List<User> allReadOnlyAdmins = userDao.getAllReadOnlyAdmins(cloudId);
			CloudPropertyElement cloudPropertyElement = cloudSettingService.getCloudPropertyElement(cloudId);
			if (!CollectionUtils.isEmpty(allReadOnlyAdmins)) {
				for (User user : allReadOnlyAdmins) {
					List<String> policyNames = new ArrayList<>();
					if(!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())){
						policyNames.addAll(user.getBackupPoliciesAdmin());	
						}
					if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())){
						policyNames.addAll(user.getSyncPoliciesAdmin());		
						}
					if (!CollectionUtils.isEmpty(policyNames) && policyNames.size() == 1 && policyNames.contains(policyName)) {
						isPolicyMapped = true;
						response.setStatus(444);
						return isPolicyMapped;
					}
				}
			}if(policyName.equals(cloudPropertyElement.getDefaultExchangePolicyName()) || policyName.equals(cloudPropertyElement.getDefaultOdbPolicyName()) || policyName.equals(cloudPropertyElement.getDefaultSharepointPolicyName())) {
				isPolicyMapped = true;
				response.setStatus(445);
				return isPolicyMapped;
			}
		}else {
			response.setStatus(333);
		}
		return isPolicyMapped;
	}
	/**
	 * Audit text is built from BLOCK_OFFICE_POLICY_ACTION, with the policy type as the label
	 * except for the exact shared-site type, which gets its longer display name.
	 */
	@Override
	public void blockOfficePolicy(int cloudId, String policyName, String userName, String policyType) {
		backupPolicyDao.blockOfficePolicy(cloudId, policyName, policyType);
		saveStatisticToDatabase(cloudId, String.format(BLOCK_OFFICE_POLICY_ACTION,policyType.equals(SHARE_POINT_PRODUCT)?"SharePoint Online":policyType) + policyName, userName , PCActionTypes.O365_BACKUP_POLICY_BLOCK.getActionTypeValue());		
	}

	/**
	 * A null or empty name list counts every policy of the cloud; otherwise only the named ones
	 * are counted.
	 */
	@Override
	public long loadAllBackupPoliciesCount(int cloudId, List<String> policyNames) {
		if (CollectionUtils.isEmpty(policyNames)) {
			return backupPolicyDao.loadAllBackupPoliciesCount(cloudId);
		} else {
			return backupPolicyDao.loadAllBackupPoliciesCount(cloudId, policyNames);
		}
	}

	@Override
	public List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId, List<String> policyNames, int skipValue) {
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPoliciesByPagination(cloudId, policyNames,skipValue);
		List<BackupPolicyElement> elements = new ArrayList<BackupPolicyElement>();
		BackupPolicyElement element;
		for (BackupPolicy backupPolicy : backupPolicyList) {	
			logger.debug("....policy names ..."+backupPolicy.getPolicyName());
			element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	@Override
	public long loadAllBackupPoliciesMappingCount(int cloudId, List<String> policyNames) {
		return backupPolicyDao.loadAllBackupPoliciesMappingCount(cloudId, policyNames);
	}

	@Override
	public long loadAllOfficeBackupPoliciesMappingCount(int cloudId, List<String> policyNames, String policyType) {
		return backupPolicyDao.loadAllOfficeBackupPoliciesMappingCount(cloudId, policyNames, policyType);
	}
	
	/**
	 * Returns one statistics row per backup policy, then per active office policy, then per
	 * non-blocked sync policy, each tagged with its own product-type literal. Storage figures come
	 * from one report call grouped by policy name; sync rows always carry zero storage.
	 */
	@Override
	public List<PolicyStatisticsElement> getBackupPolicyStatisticsElement(int cloudId, String cloudName,
			String policyType) {
		List<BackupPolicyElement> backupPolicyElements = loadAllBackupPolicies(cloudId);
		if (backupPolicyElements.isEmpty()) {
			backupPolicyElements = new ArrayList<>();
		}
		ReportQueryElement reportQueryElement = new ReportQueryElement();
		// An empty query element is passed; report rows without a policy name are dropped before
		// grouping.
		List<DailyUserBackupOverViewElement> backupOverViewElement = reportService.getStorageStatisticsForPolicy(cloudId,
				reportQueryElement);
		Map<String, List<DailyUserBackupOverViewElement>> backupOverViewElementMap = backupOverViewElement.stream()
				.filter(backupOverViewElement1 -> backupOverViewElement1.getPolicyName() != null)
				.collect(Collectors.groupingBy(DailyUserBackupOverViewElement::getPolicyName));
		List<PolicyStatisticsElement> responseBackupPolicyElements = new ArrayList<PolicyStatisticsElement>();
		for (BackupPolicyElement backupPolicyElement : backupPolicyElements) {
			PolicyStatisticsElement tempBackupPolicyElement = new PolicyStatisticsElement();
			tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao.getBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicyElement.getPolicygroupName())));
			long actualStorageUtilized = 0;
			long totalSizeofDataBackedup = 0;
			// Policy names match case-insensitively. Each value such as "123.7 MB" loses its unit,
			// is parsed as a float and truncated to long before summing, so "123.7 MB" plus "10.9
			// MB" gives 133.
			for (Map.Entry<String, List<DailyUserBackupOverViewElement>> entry : backupOverViewElementMap.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(backupPolicyElement.getPolicygroupName())) {
					for (DailyUserBackupOverViewElement element : entry.getValue()) {

						float actualStorageUtilized1 = Float
								.parseFloat(element.getActualStorageUtilized().replace(" MB", ""));
						float totalSizeofDataBackedup1 = Float
								.parseFloat(element.getStorageUtilized().replace(" MB", ""));
						actualStorageUtilized += (long) actualStorageUtilized1;
						totalSizeofDataBackedup += (long) totalSizeofDataBackedup1;
					}
				}
			}
			// At most two decimals, no grouping and ROOT symbols, so the text always uses '.' and
			// Float.parseFloat can read it back.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setGroupingUsed(false);
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
			tempBackupPolicyElement.setPolicygroupName(backupPolicyElement.getPolicygroupName());
			// Non-zero totals are divided by 1024 and rounded: 3000 gives 2.9296875, formatted as
			// 2.93. Zero is stored as it is.
			if (actualStorageUtilized > 0) {
				float actualStorageUtilizedInfloat = actualStorageUtilized / 1024f;
				tempBackupPolicyElement
						.setActualStorageUtilized(Float.parseFloat(df.format(actualStorageUtilizedInfloat)));
			} else {
				tempBackupPolicyElement.setActualStorageUtilized(actualStorageUtilized);
			}
			if (totalSizeofDataBackedup > 0) {
				float totalSizeofDataBackedupInfloat = totalSizeofDataBackedup / 1024f;
				tempBackupPolicyElement
						.setTotalSizeofDataBackedup(Float.parseFloat(df.format(totalSizeofDataBackedupInfloat)));
			} else {
				tempBackupPolicyElement.setTotalSizeofDataBackedup(totalSizeofDataBackedup);
			}
			tempBackupPolicyElement.setProductType("Bluvault");
			responseBackupPolicyElements.add(tempBackupPolicyElement);
		
		}
			// Office rows skip null and inactive policies, and their totals are stored as summed,
			// without the division by 1024 used for backup rows. The mapped user count uses the
			// policyType argument.
			List<OfficeBackupPolicy> officeBackupPolicyElement = backupPolicyDao.getAllOfficePolicies(cloudId);
			for (OfficeBackupPolicy officeBackupPolicy : officeBackupPolicyElement) {
				PolicyStatisticsElement tempBackupPolicyElement = new PolicyStatisticsElement();
				if (officeBackupPolicy != null && officeBackupPolicy.isActive()) {
					long actualStorageUtilized = 0;
					long totalSizeofDataBackedup = 0;
					for (Map.Entry<String, List<DailyUserBackupOverViewElement>> entry : backupOverViewElementMap
							.entrySet()) {
						if (entry.getKey().equalsIgnoreCase(officeBackupPolicy.getPolicyName())) {
							for (DailyUserBackupOverViewElement element : entry.getValue()) {

								float actualStorageUtilized1 = Float
										.parseFloat(element.getActualStorageUtilized().replace(" MB", ""));
								float totalSizeofDataBackedup1 = Float
										.parseFloat(element.getStorageUtilized().replace(" MB", ""));
								actualStorageUtilized += (long) actualStorageUtilized1;
								totalSizeofDataBackedup += (long) totalSizeofDataBackedup1;
							}
						}
					}
					tempBackupPolicyElement.setMappedUserCount(Long
							.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, officeBackupPolicy.getPolicyName(), policyType)));
					tempBackupPolicyElement.setPolicygroupName(officeBackupPolicy.getPolicyName());
					tempBackupPolicyElement.setActualStorageUtilized(actualStorageUtilized);
					tempBackupPolicyElement.setTotalSizeofDataBackedup(totalSizeofDataBackedup);
					tempBackupPolicyElement.setProductType("Office 365 Backup");
					responseBackupPolicyElements.add(tempBackupPolicyElement);
				}
			}
			
			List<SyncPolicy> syncPolicyElementList = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
			for (SyncPolicy syncPolicy : syncPolicyElementList) {
				if(syncPolicy != null && !syncPolicy.isBlocked()) {
					PolicyStatisticsElement tempBackupPolicyElement = new PolicyStatisticsElement();
					tempBackupPolicyElement.setMappedUserCount(
							Long.toString(userDao.getSyncPolicyMappedUserCountbyPolicyName(cloudId, syncPolicy.getPolicyName())));
					tempBackupPolicyElement.setPolicygroupName(syncPolicy.getPolicyName());
					tempBackupPolicyElement.setActualStorageUtilized(0);
					tempBackupPolicyElement.setTotalSizeofDataBackedup(0);
					tempBackupPolicyElement.setProductType("Blusync");
					responseBackupPolicyElements.add(tempBackupPolicyElement);
				}
			}
		return responseBackupPolicyElements;
	}
	
	/**
	 * A null or empty no-backup schedule list gives an empty result. Name, time zone and from/to
	 * times are set explicitly after the bulk copy.
	 */
	private List<BluSyncNoBKPScheduleElement> getNoBKPScheduleElements(BackupPolicy backupPolicy) {
		List<NoBkpSchedule> schedules = backupPolicy.getNoBkpSchedules();
		List<BluSyncNoBKPScheduleElement> scheduleElements = new ArrayList<BluSyncNoBKPScheduleElement>();
		BluSyncNoBKPScheduleElement scheduleElement;
		if(!CollectionUtils.isEmpty(schedules)) {
			for (NoBkpSchedule schedule : schedules) {
				scheduleElement = new BluSyncNoBKPScheduleElement();
				BeanUtils.copyProperties(schedule, scheduleElement);
				List<ScheduleDaysArrayElement> arrayElements = getNoBkpScheduleDays(
						schedule, scheduleElement);
				scheduleElement.setDayArray(arrayElements);
				scheduleElement.setBackupType(schedule.getBackupType());
				scheduleElement.setScheduleName(schedule.getScheduleName());
				scheduleElement.setTimeZone(schedule.getTimeZone());
				scheduleElement.setFromTime(schedule.getFromTime());
				scheduleElement.setToTime(schedule.getToTime());
				scheduleElements.add(scheduleElement);
				

			}
		}
		return scheduleElements;
	}

	/**
	 * Same day conversion as getScheduleDays; the day list must be non-null.
	 */
	private List<ScheduleDaysArrayElement> getNoBkpScheduleDays(NoBkpSchedule schedule,
			BluSyncNoBKPScheduleElement scheduleElement) {
		List<ScheduleDaysArrayElement> scheduleDaysArrayElements = new ArrayList<ScheduleDaysArrayElement>();
		ScheduleDaysArrayElement daysArrayElement;
		for (Integer dayArray : schedule.getDayArray()) {
			daysArrayElement = new ScheduleDaysArrayElement();
			daysArrayElement.setDay(dayArray);
			scheduleDaysArrayElements.add(daysArrayElement);
		}
		return scheduleDaysArrayElements;
	}
	
	/**
	 * Reads the named policies through the paging DAO with skip 0, so only what that page returns
	 * is filtered. The type match is case-insensitive and policyType must be non-null.
	 */
	@Override
	public List<String> filterPolicyNameByProductType(int cloudId, String cloudName,List<String> policyNames, String policyType) {
		List<BackupPolicy> backupPolicies = new ArrayList<BackupPolicy>();
		backupPolicies = backupPolicyDao.getAllBackupPoliciesByPagination(cloudId, policyNames, 0);
		return backupPolicies.stream().filter(policy->policyType.equalsIgnoreCase(policy.getPolicyType())).map(Policy::getPolicyName).collect(Collectors.toList());
	}

	private String getIPAddressFromDomain(String domainName,int cloudId) {
		return dnsResolverService.getPublicIp(domainName, cloudId);
	}

	@Override
	public List<BackupPolicy> getAllPolicyDetailFromPolicyName(int cloudId, List<String> policyNames) {
		return backupPolicyDao.getAllPolicyDetailFromPolicyName(cloudId,policyNames);
	}

	/**
	 * Adds up only active base packs and, inside them, active add-ons. An add-on whose SKU starts
	 * with the server add-on prefix adds its min user count to servers, any other add-on to users.
	 * Base storage 100 and users 5, a server add-on with storage 50 and count 2, and another
	 * add-on with count 3 give storage 150, servers 2, users 8. The result is built as (150000, 2,
	 * 8).
	 */
	@Override
	public CloudCapParameter mspCalculateBackupPoliciesParameter(int cloudId) {

		long storageSize = 0;
		long userCount = 0;
		long serverCount = 0;
		CloudCapParameter cloudCapParameter = null;
		
		List<BackupPolicy> mspBackupPoliciesWithActiveSubscription =backupPolicyDao.getMspBackupPoliciesForActiveSubscription(cloudId);

		for (BackupPolicy backupPolicy : mspBackupPoliciesWithActiveSubscription) {
			if (backupPolicy != null && backupPolicy.getPacks() != null && backupPolicy.getPacks().size() > 0) {
				for (PackElement basePack : backupPolicy.getPacks()) {
					// check whether base pack subscription is active or not
					if (basePack != null && basePack.isSubscriptionActive()) {
						storageSize =storageSize + basePack.getStorageSize();
						userCount = userCount + basePack.getMinUserCount();
						// An active base pack must have a non-null add-on list, and each active
						// add-on a non-null SKU code.
						for(PackElement addonPack : basePack.getAddons()){
							if(addonPack!=null &&addonPack.isSubscriptionActive()){
								storageSize = storageSize + addonPack.getStorageSize();
								if(addonPack.getSkuCode().startsWith(OrderConstants.SERVER_ADDON)){
									serverCount = serverCount + addonPack.getMinUserCount();
								}else {
									userCount = userCount + addonPack.getMinUserCount();
								}								
							}							
						}
					}
				}
			}
		}
		cloudCapParameter =new CloudCapParameter(storageSize*1000, serverCount, userCount); 
		return cloudCapParameter;
	}

	@Override
	public List<BackupPolicy> getMspBackupPoliciesForActiveSubscription(int cloudId) {
		return backupPolicyDao.getMspBackupPoliciesForActiveSubscription(cloudId);
	}

	/**
	 * Any exception, including a null record from the DAO, is logged and null is returned.
	 */
	@Override
	public String getFixedLenghtBlockExtensions(int cloudId) {
		try {
			backupPolicyDao.getFixedLenghtBlockExtensions(cloudId);
			String fixedLenghtBlockExtensions = backupPolicyDao.getFixedLenghtBlockExtensions(cloudId).getFixedLengthBlockExtensions();
			return fixedLenghtBlockExtensions;
		} catch (Exception e) {
			logger.error("error to get FixedLenghtBlockExtensions...."+e.getMessage());
		}
		return null;
		
	}
	/**
	 * Same admin rule as the other mapping checks, with a third admin policy list added. The
	 * default check compares the name with five default policy names from the cloud properties.
	 */
	@Override
	public boolean checkGmailPolicyMappedToUsers(int cloudId, String policyName, 
			HttpServletResponse response, String policyType) {
		boolean isPolicyMapped = userDao.checkGmailPolicyMappedToUsers(cloudId, policyName,policyType);
		if(!isPolicyMapped) {
			List<User> allReadOnlyAdmins = userDao.getAllReadOnlyAdmins(cloudId);
			CloudPropertyElement cloudPropertyElement = cloudSettingService.getCloudPropertyElement(cloudId);
			if (!CollectionUtils.isEmpty(allReadOnlyAdmins)) {
				for (User user : allReadOnlyAdmins) {
					List<String> policyNames = new ArrayList<>();
					if(!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())){
						policyNames.addAll(user.getBackupPoliciesAdmin());	
						}
					if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())){
						policyNames.addAll(user.getSyncPoliciesAdmin());		
						}
					if(!CollectionUtils.isEmpty(user.getGmailPoliciesAdmin())){
						policyNames.addAll(user.getGmailPoliciesAdmin());		
						}
					if (!CollectionUtils.isEmpty(policyNames) && policyNames.size() == 1 && policyNames.contains(policyName)) {
						isPolicyMapped = true;
						response.setStatus(444);
						return isPolicyMapped;
					}
				}
			}if(policyName.equals(cloudPropertyElement.getDefaultExchangePolicyName()) || policyName.equals(cloudPropertyElement.getDefaultOdbPolicyName()) || policyName.equals(cloudPropertyElement.getDefaultSharepointPolicyName())||
					policyName.equals(cloudPropertyElement.getDefaultGmailPolicyName()) || policyName.equals(cloudPropertyElement.getDefaultGdrivePolicyName())) {
				isPolicyMapped = true;
				response.setStatus(445);
				return isPolicyMapped;
			}
		}else {
			response.setStatus(333);
		}
		return isPolicyMapped;
	}

	/**
	 * Same audit text as blockOfficePolicy, logged with the action type for this policy family.
	 */
	@Override
	public void blockGmailPolicy(int cloudId, String policyName, String userName, String policyType) {
		backupPolicyDao.blockGmailPolicy(cloudId, policyName, policyType);
		saveStatisticToDatabase(cloudId, String.format(BLOCK_OFFICE_POLICY_ACTION,policyType.equals(SHARE_POINT_PRODUCT)?"SharePoint Online":policyType) + policyName, userName , PCActionTypes.GMAIL_BACKUP_POLICY_BLOCK.getActionTypeValue());		
	}

	@Override
	public UserBackupPolicyMapping getUserPolicyMapping(int cloudId, String userName) {
		return userBackupPolicyMappingDao.getUserBackupPolicyMapping(cloudId, userName);
	}

}
