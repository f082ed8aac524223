/*
 * Stores, reads and converts sync policies for a cloud, between the callers and the DAOs. Saving
 * resolves named throttlings, inclusion filters, search filters, a credential and privacy gateways
 * into a SyncPolicy. It then either merges that into the stored policy of the same name, recording
 * a field diff in the audit history, or saves it as a new policy. Reads turn stored SyncPolicy
 * documents back into SyncPolicyElement objects through getSyncPolicyElement, which the list,
 * paged and single lookups all share. A separate path builds the endpoint-facing BluSync element
 * from a user's assigned policy, and isPolicyModified compares a policy's saved timestamp with the
 * user's stored modification time.
 */
package com.zallavia.sp.service.impl;

import com.zallavia.bluvault.udc.service.impl.DNSResolverServiceImpl;
import com.zallavia.helper.utils.SyncPolicyDiffFinder;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BSPrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.paracloud.element.EndpointUiDisabledPreferencesElement;
import com.zallavia.paracloud.element.EndpointUiPreferencesElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.MongoPropertiesDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.sp.service.SyncPolicyService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class SyncPolicyServiceImpl implements SyncPolicyService {

	/** logger */
	private Logger logger = LogManager.getLogger(SyncPolicyServiceImpl.class);
	
	@Resource
	SyncPolicyDao syncPolicyDao;

	@Resource
	private SchedulesDao schedulesDao;

	@Resource
	private NetworkThrottlingDao networkThrottlingDao;

	@Resource
	private CloudDao cloudDao;

	@Resource
	private PrivacyGateWayDao privacyGateWayDao;

	@Resource
	private EventHubDao eventHubDao;

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private InclusionFilterDao inclusionFilterDao;

	@Resource
	private ReleaseDao releaseDao;
	
	@Resource
	private BluVaultDao bluVaultDao;

	@Resource
	private UserDao userDao;
	
	/**
	 * Answers whether the cloud is a hosted setup, which decides whether gateway names are
	 * replaced by resolved public IPs.
	 */
	@Resource
	private MongoPropertiesDao mongoPropertiesDao;

	@Resource
	private UserBackupPolicyMappingDao userBackupPolicyMappingDao;

	/**
	 * Resolves a gateway's domain name to a public IP; it is reached only through
	 * getIPAddressFromDomain on hosted setups.
	 */
	@Resource
	DNSResolverServiceImpl dnsResolverService;

	/**
	 * Creates or updates the policy named by the element's policygroupName within the given cloud.
	 * Names in the element are first resolved to stored objects: filters with no match are
	 * dropped, and gateway names with no match become null entries. An update keeps the stored
	 * ObjectId, stamps lastModifiedTimestamp and audits only when the diff finds changes; a create
	 * always writes a create audit entry.
	 */
	@Override
	public void saveSyncPolicy(int cloudId, String cloudName, SyncPolicyElement syncPolicyElement,
			String userName) {
		// Looked up before anything else; whether it is null picks the update or the create branch
		// further down.
		SyncPolicy existingSyncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName,
				syncPolicyElement.getPolicygroupName());

		List<String> networkThrottlingNames = syncPolicyElement.getNetworkThrottlingNames();
		// All throttling names are resolved in one DAO call, and the result is added to a fresh
		// list on the new policy.
		List<NetworkThrottling> networkThrottlings = networkThrottlingDao.getNetworkThrottlings(cloudId, cloudName,
				networkThrottlingNames);
		
		List<String> existingEndpointUri = new ArrayList<>();

		List<String> filterNames = syncPolicyElement.getFilterInclusionName();
		
		String shareDomainType = syncPolicyElement.getShareDomainType();
		List<String> shareDomainIncExclusions = syncPolicyElement.getShareDomainIncExclusions();
		
		if(!CollectionUtils.isEmpty(shareDomainIncExclusions)) {
			for(String incl : shareDomainIncExclusions) {
				logger.debug(shareDomainType +".....share inclusions/exclusions...." + incl);
			}
		}
		

		// Defaults to an empty list so the policy never stores a null filter list when no names
		// are given; getSyncPolicyElement and the update branch stream this list without a null
		// check.
		ArrayList<InclusionFilter> filters = new ArrayList<InclusionFilter>();
		if (!CollectionUtils.isEmpty(filterNames)) {
			filters = getFiltersbyName(cloudId, cloudName, filterNames);
		}

		/* added to get search inclusion filters */

		List<String> searchfilterNames = syncPolicyElement.getSearchFilterInclusionName();
		// Search filters follow the same rule: an empty list when no names are given, otherwise
		// only the names that resolve.
		ArrayList<InclusionFilter> searchfilters = new ArrayList<InclusionFilter>(); 
		if (!CollectionUtils.isEmpty(searchfilterNames)) {
			searchfilters = getFiltersbyName(cloudId, cloudName, searchfilterNames);
		}


		CloudCredentials cloudCredentials = null;
		// The credential is looked up only when an identity is given; otherwise null is stored,
		// which also clears any credential on an existing policy in the update branch.
		if (!StringUtils.isEmpty(syncPolicyElement.getCloudCredential())) {
			cloudCredentials = cloudDao.getCloudCredentials(cloudId, syncPolicyElement.getCloudCredential());
		}

		// The bean copy takes every matching property from the element; the setters after it set
		// the name, the resolved objects and fresh list copies explicitly, whatever the copy did.
		SyncPolicy syncPolicy = new SyncPolicy();
		BeanUtils.copyProperties(syncPolicyElement, syncPolicy);
		syncPolicy.setPolicyName(syncPolicyElement.getPolicygroupName());
		syncPolicy.setNetworkThrottlings(new ArrayList<NetworkThrottling>());
		syncPolicy.getNetworkThrottlings().addAll(networkThrottlings);
		syncPolicy.setInclusionFilter(filters);
		/* setting search filters */
		syncPolicy.setSearchInclusionFilter(searchfilters); 
		// new ArrayList(...) throws on a null collection, so each preference and share-domain list
		// in the element must be present, even if empty.
		syncPolicy.setEndpointUiPreferences(new ArrayList<String>(syncPolicyElement.getEndpointUiPreferences()));
		syncPolicy.setEndpointDisabledUiPreferences(new ArrayList<String>(syncPolicyElement.getEndpointDisabledUiPreferences()));
		syncPolicy.setEnableAVScan(syncPolicyElement.isEnableAVScan());
		syncPolicy.setShowShareLink(syncPolicyElement.isShowShareLink());
		syncPolicy.setShareDomainIncExclusions(new ArrayList<String>(syncPolicyElement.getShareDomainIncExclusions()));
		// exceptions to the share link domain inclusions/exclusions
		syncPolicy.setShareDomainIncExclusionsException(new ArrayList<String>(syncPolicyElement.getShareDomainIncExclusionsException()));


		
		// Update path: an element view of the stored policy is rebuilt so SyncPolicyDiffFinder
		// compares like with like. That comparison must run before the stored object is
		// overwritten below.
		if (existingSyncPolicy != null) {
			SyncPolicyElement existingSyncPolicyElement = new SyncPolicyElement();
			List<String> existingPrivacyGateways = new ArrayList<>();
			// StringUtils.isEmpty on a list is true only when it is null, so only a missing
			// gateway list is replaced. Null entries, which setPrivacyGateWayElements leaves for
			// unmatched names, are skipped in the loop.
			if (StringUtils.isEmpty(existingSyncPolicy.getPrivacyGateways())) {
				existingSyncPolicy.setPrivacyGateways(new ArrayList<>());
			}
			for (PrivacyGateway pg : existingSyncPolicy.getPrivacyGateways()) {
				if (pg != null) {
					existingPrivacyGateways.add(pg.getGatewayName());
				}
			}
			PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
			privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
			existingSyncPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);

			// Names of the stored filters, leaving out filters without a name; the stored filter
			// list must be non-null for the stream.
			List<InclusionFilter> existingFilters = existingSyncPolicy.getInclusionFilter();
			List<String> existingFilterNames = existingFilters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
					.map(filter -> filter.getFilterName()).collect(Collectors.toList());
			
			for(String st : existingSyncPolicy.getEndpointUiPreferences()) {
				existingEndpointUri.add(st);
			}

			SyncPolicyDiffFinder syncPolicyDiffFinder = new SyncPolicyDiffFinder();

			// Stored values are copied into the snapshot first. The name-based fields are then set
			// by hand so they hold names, the form the incoming element uses.
			BeanUtils.copyProperties(existingSyncPolicy, existingSyncPolicyElement);
			// With no named stored filters, the snapshot gets an empty list, so the diff compares
			// against an empty list.
			if (!CollectionUtils.isEmpty(existingFilterNames)) {
				existingSyncPolicyElement.setFilterInclusionName(existingFilterNames);
			} else {
				existingSyncPolicyElement.setFilterInclusionName(new ArrayList<>());
			}
			existingSyncPolicyElement.setPolicygroupName(existingSyncPolicy.getPolicyName());
			existingSyncPolicyElement.setNetworkThrottlingNames(existingSyncPolicy.getNetworkThrottlings().stream()
					.map(NetworkThrottling::getNetworkThrottlingName).collect(Collectors.toList()));

			// Returns a description of the changed fields; an empty or null result later
			// suppresses the update audit entry.
			String changedFields = syncPolicyDiffFinder.findDiff(existingSyncPolicyElement, syncPolicyElement);

			// copyProperties would overwrite the stored id with the new object's id, so it is kept
			// here and restored right after, and the stored document keeps its own identity.
			ObjectId id = existingSyncPolicy.getId();
			BeanUtils.copyProperties(syncPolicy, existingSyncPolicy);
			existingSyncPolicy.setId(id);

			logger.debug("creating new sync policy:" + syncPolicy.getPolicyName());
			// CollectionUtils.isEmpty treats a null name list as empty, so here a null list just
			// skips gateway resolution.
			if (!CollectionUtils.isEmpty(syncPolicyElement.getPrivacyGatewayMappingElement().getPrivacyGatewayNames())) {

				setPrivacyGateWayElements(cloudId, cloudName, existingSyncPolicy,
						syncPolicyElement.getPrivacyGatewayMappingElement());

			}
			existingSyncPolicy.setCloudCredentials(cloudCredentials);
			
			// isPolicyModified compares this timestamp with the user's stored time; the create
			// branch does not set it in this method.
			existingSyncPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			// These setters reapply the incoming values after the bean copy, again as fresh lists.
			existingSyncPolicy.setEndpointUiPreferences(new ArrayList<String>(syncPolicyElement.getEndpointUiPreferences()));
            existingSyncPolicy.setEndpointDisabledUiPreferences(new ArrayList<String> (syncPolicyElement.getEndpointDisabledUiPreferences()));
            existingSyncPolicy.setInclusionFilter(filters);
            existingSyncPolicy.setSearchInclusionFilter(searchfilters);
            existingSyncPolicy.setGoogleAuth(syncPolicyElement.isGoogleAuth());
            existingSyncPolicy.setEnableAVScan(syncPolicyElement.isEnableAVScan());
            existingSyncPolicy.setShowShareLink(syncPolicyElement.isShowShareLink());
            existingSyncPolicy.setShareDomainType(syncPolicyElement.getShareDomainType());
            existingSyncPolicy.setShareDomainIncExclusions(new ArrayList<String>(syncPolicyElement.getShareDomainIncExclusions()));
            
			syncPolicyDao.saveSyncPolicy(cloudId, cloudName, existingSyncPolicy);
			// Runs only after the policy is saved, with the policy name as the key.
			userDao.updateSyncPolicyModifiedTime(cloudId, existingSyncPolicy.getPolicyName());
			if (!StringUtils.isEmpty(changedFields)) {

			// Update audit: the policy name and the diff go into the action text, and the
			// action-on-object field is left empty.
			saveStatisticToDatabase(cloudId, cloudName,
					" modified sync policy " + syncPolicyElement.getPolicygroupName() + ". The changed fields are "
							+ changedFields,
							userName, "", PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue());
			
			}

		} else {

			logger.debug("creating new sync policy:" + syncPolicy.getPolicyName());
			// This calls isEmpty on the list directly, so a create needs a non-null gateway-name
			// list, even if empty.
			if (!syncPolicyElement.getPrivacyGatewayMappingElement().getPrivacyGatewayNames().isEmpty()) {
				
				setPrivacyGateWayElements(cloudId, cloudName, syncPolicy,
						syncPolicyElement.getPrivacyGatewayMappingElement());
				
			}

			syncPolicy.setCloudCredentials(cloudCredentials);
			syncPolicyDao.saveSyncPolicy(cloudId, cloudName, syncPolicy);
			

			// Create audit: the policy name is passed as the action-on-object value instead of
			// being put in the action text.
			saveStatisticToDatabase(cloudId, cloudName, "created sync policy", userName,syncPolicyElement.getPolicygroupName(),
					PCActionTypes.SYNC_POLICY_CREATE.getActionTypeValue());
		}
	}

	/**
	 * Resolves each name with its own DAO lookup, in the given order. Names with no stored filter
	 * are dropped silently, and repeated names give repeated entries: ["docs", "missing", "docs"]
	 * gives the docs filter twice.
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName, List<String> filterNames) {

		ArrayList<InclusionFilter> inclusionFilters = new ArrayList<InclusionFilter>();
		InclusionFilter inclusionFilter;

		for (String filterName : filterNames) {

			inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null) {
				inclusionFilters.add(inclusionFilter);
			}

		}

		return inclusionFilters;
	}

	/**
	 * Same lookup as getFiltersbyName, but each found filter becomes an element tagged with
	 * filterType that carries the stored extension string; unknown names are skipped.
	 */
	private List<InclusionFilterElement> getFilterElementbyName(int cloudId, String cloudName, List<String> filterNames,
			String filterType) {

		List<InclusionFilterElement> inclusionFilters = new ArrayList<InclusionFilterElement>();
		InclusionFilterElement filterElement;
		InclusionFilter inclusionFilter;

		for (String filterName : filterNames) {

			inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null) {
				filterElement = new InclusionFilterElement();
				filterElement.setFilterName(inclusionFilter.getFilterName());
				filterElement.setFilterType(filterType);
				filterElement.setFilters(inclusionFilter.getExtensionName());
				inclusionFilters.add(filterElement);
			}

		}

		return inclusionFilters;
	}

	/**
	 * Folds all filters into one element, named after the first filter, with the extensions joined
	 * by commas. For example, "pdf" and "doc,docx" build "pdf,doc,docx,", and the trailing-comma
	 * regex leaves "pdf,doc,docx". The list must be non-empty because of get(0), and the only
	 * caller checks that first.
	 */
	private InclusionFilterElement getFilter(List<InclusionFilter> filters, String filterType) {
		InclusionFilterElement filterElement = new InclusionFilterElement();
		StringBuilder fileExtensions = new StringBuilder();
		InclusionFilter inclusionFilter = new InclusionFilter();
		inclusionFilter = filters.get(0);
		filterElement.setFilterName(inclusionFilter.getFilterName());
		filterElement.setFilterType(filterType);
		for (InclusionFilter filter : filters) {
			fileExtensions.append(filter.getExtensionName());
			fileExtensions.append(",");
		}
		filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
		return filterElement;
	}

	/**
	 * Builds one element per filter instead of one merged element. Appending a comma and then
	 * stripping one trailing comma gives back the extension string as stored: "pdf" becomes "pdf,"
	 * then "pdf", and "pdf," becomes "pdf,," then "pdf,".
	 */
	private List<InclusionFilterElement> getFilters(List<InclusionFilter> filters, String filterType) {
		List<InclusionFilterElement> filterElements = new ArrayList<InclusionFilterElement>();

		for (InclusionFilter filter : filters) {
			InclusionFilterElement filterElement = new InclusionFilterElement();
			StringBuilder fileExtensions = new StringBuilder();
			filterElement.setFilterName(filter.getFilterName());
			filterElement.setFilterType(filterType);
			fileExtensions.append(filter.getExtensionName());
			fileExtensions.append(",");
			filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
			filterElements.add(filterElement);
		}

		return filterElements;
	}

	/**
	 * Writes one audit record stamped with the current time, with "Portal" as the source.
	 * actionOnUser fills the action-on-object field; the callers pass the policy name in it or
	 * leave it empty.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		audit.setActionOnObject(actionOnUser);

		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	/**
	 * Replaces the policy's gateway list with gateways matched by name among all gateways of the
	 * cloud, which are looked up by cloudId only. An empty or null name list selects every gateway
	 * of the cloud. Otherwise each name goes through getPrivacyGateWay, and a name with no match
	 * adds a null entry, which is why readers of this list skip nulls.
	 */
	private void setPrivacyGateWayElements(int cloudId, String cloudName, SyncPolicy syncPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {
		List<PrivacyGateway> list = privacyGateWayDao.getAllGateways(cloudId);
		// The list is replaced, not appended to, so gateways held earlier by the policy are
		// dropped.
		syncPolicy.setPrivacyGateways(new ArrayList<PrivacyGateway>());

		List<String> pgList = new ArrayList<String>();

		if (CollectionUtils.isEmpty(privacyGatewayMappingElement.getPrivacyGatewayNames())) {
			for (PrivacyGateway pg : list) {
				pgList.add(pg.getGatewayName());
			}
		}
		else {
			pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
		}

		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(list, pgname);
			syncPolicy.getPrivacyGateways().add(gateway);
		}

	}

	/**
	 * Linear scan that returns the first gateway whose name equals the given name exactly,
	 * case-sensitive, or null when none does.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList, String gateWayName) {

		PrivacyGateway privacyGateway = null;

		for (PrivacyGateway gateway : pgList) {

			if (gateway.getGatewayName().equals(gateWayName)) {

				privacyGateway = gateway;
				break;
			}

		}

		return privacyGateway;
	}

	@Override
	public List<SyncPolicyElement> getAllSyncPolicies(int cloudId, String cloudName) {
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);

		List<SyncPolicyElement> elements = new ArrayList<SyncPolicyElement>();
		for (SyncPolicy syncPolicy : syncPolicyList) {
			SyncPolicyElement element = getSyncPolicyElement(cloudId, syncPolicy);
			elements.add(element);
		}

		return elements;
	}

	@Override
	public List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int cloudId, int pagNum) {
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPoliciesWithPagination(cloudId, pagNum);

		List<SyncPolicyElement> elements = new ArrayList<SyncPolicyElement>();
		for (SyncPolicy syncPolicy : syncPolicyList) {
			SyncPolicyElement element = getSyncPolicyElement(cloudId, syncPolicy);
			elements.add(element);
		}

		return elements;
	}
	

	@Override
	public long getSyncPoliciesCount(int cloudId) {

		return syncPolicyDao.getSyncPoliciesCount(cloudId);
	}

	/**
	 * Turns a stored policy into the portal element: throttlings, filters, search filters and
	 * gateways become names, and the credential becomes its identity. Returns null for a null
	 * policy. The throttling and inclusion-filter lists must be non-null, since both are iterated
	 * without checks.
	 */
	public SyncPolicyElement getSyncPolicyElement(int cloudId, SyncPolicy syncPolicy) {

		List<String> netWorkThrottlingNames = new ArrayList<String>();

		if (syncPolicy == null) {
			return null;
		}

		for (NetworkThrottling netWorkThrottling : syncPolicy.getNetworkThrottlings()) {
			netWorkThrottlingNames.add(netWorkThrottling.getNetworkThrottlingName());
		}

		SyncPolicyElement element = new SyncPolicyElement();
		BeanUtils.copyProperties(syncPolicy, element);
		element.setPolicygroupName(syncPolicy.getPolicyName());
		element.setNetworkThrottlingNames(new ArrayList<String>());
		element.getNetworkThrottlingNames().addAll(netWorkThrottlingNames);
		List<PrivacyGateway> list = syncPolicy.getPrivacyGateways();
		PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
		// Fallback for the MB field: a value of zero or less takes nwFromClientToPG instead, so MB
		// 0 with nwFromClientToPG 20 gives 20. longValue needs that getter to be non-null here.
		if(element.getNwFromClientToPGMB() <= 0) {
			element.setNwFromClientToPGMB(element.getNwFromClientToPG().longValue());
		}
		List<InclusionFilter> filters = syncPolicy.getInclusionFilter();
		List<String> filterNames = filters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
				.map(filter -> filter.getFilterName()).collect(Collectors.toList());
		if (!CollectionUtils.isEmpty(filterNames)) {
			element.setFilterInclusionName(filterNames);
		}
		// Looked up with an empty cloud name. When the policy holds any filters, this is replaced
		// further down by elements built from the embedded filters, so this result stands only for
		// an empty list.
		element.setInclusionFilterElement(getFilterElementbyName(cloudId, "", filterNames, syncPolicy.getFilterType()));

		/* handling search inclusion filters here */
		List<InclusionFilter> searchfilters = syncPolicy.getSearchInclusionFilter();
		if (!CollectionUtils.isEmpty(searchfilters)) {
			List<String> searchFilterNames = searchfilters.stream()
					.filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName())
					.collect(Collectors.toList());

			if (!CollectionUtils.isEmpty(searchFilterNames)) {
				element.setSearchFilterInclusionName(searchFilterNames);
			}
		}

		// Null gateway entries are skipped, and the fixed throttling name "PGThrottle-name" is set
		// once any non-null gateway is seen. An empty or absent list gives a mapping element with
		// no names or throttling name set here.
		if (!CollectionUtils.isEmpty(list)) {
			List<String> pgList = new ArrayList<String>();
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
		} else {
			element.setPrivacyGatewayMappingElement(mappingElement);
		}
		if (syncPolicy.getCloudCredentials() != null) {
			element.setCloudCredential(syncPolicy.getCloudCredentials().getIdentity());
		}

		element.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
		element.setEndpointUiPreferences(syncPolicy.getEndpointUiPreferences());

		element.setEndpointDisabledUiPreferences(syncPolicy.getEndpointDisabledUiPreferences());
		
		// The final filter elements come from the embedded filters, one per filter, tagged with
		// the policy's filterType.
		if (!CollectionUtils.isEmpty(filters)) {
			element.setInclusionFilterElement(getFilters(filters, syncPolicy.getFilterType()));
		}
		return element;
	}

	@Override
	public SyncPolicyElement getSyncPolicy(int cloudId, String cloudName, String policyName) {
		SyncPolicy syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, policyName);
		return getSyncPolicyElement(cloudId, syncPolicy);
	}

	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, long lastModifiedTimeVal) {

		boolean isPolicyModified = false;
		User user = userDao.getUserByName(cloudId, userName);

		if (user != null && !StringUtils.isEmpty(user.getSyncPolicyName())) {
			long userPolicyModifiedTime = user.getSyncPolicyModifiedTime();
			SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloudId, user.getSyncPolicyName());
			
			if (syncPolicy != null) {
				long policyModifiedTime = syncPolicy.getLastModifiedTimestamp();
				if (policyModifiedTime >= userPolicyModifiedTime ) {
					isPolicyModified = true;
					return isPolicyModified;
				}
			}

		}

		return isPolicyModified;
	}

	@Override
	public BluSyncGroupSyncPolicyElement getBluSyncGroupSyncPolicyElement(int cloudId, String cloudName,
			String userName, String deviceUUID) {
		BluSyncGroupSyncPolicyElement element = new BluSyncGroupSyncPolicyElement();

		User user = userDao.getUserByName(cloudId, userName);
		SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloudId, user.getSyncPolicyName());
		BeanUtils.copyProperties(syncPolicy, element);
		element.setPolicygroupName(syncPolicy.getPolicyName());
		// The chunk size is converted to a string only when nonzero, so 4096 is sent as "4096" and
		// 0 is not set here.
		if (syncPolicy.getFileChunkableSize() != 0) {

			element.setFileChunkableSize(String.valueOf(syncPolicy.getFileChunkableSize()));
		}

		List<InclusionFilter> filters = syncPolicy.getInclusionFilter();
		if (!CollectionUtils.isEmpty(filters)) {
			element.setInclusionFilterElement(getFilter(filters, syncPolicy.getFilterType()));
		}

		BSPrivacyGatewayMappingElement mappingElement = new BSPrivacyGatewayMappingElement();
		mappingElement.setBsPrivacyGatewayElementsList(new ArrayList<BSPrivacyGatewayElement>());

		// With no gateways on the policy, every gateway of the cloud is offered instead. A gateway
		// is left out only when its product type is set to something other than "blusync" or
		// "both" (case-insensitive); an empty product type keeps it.
		if (CollectionUtils.isEmpty(syncPolicy.getPrivacyGateways())) {
			List<PrivacyGateway> privacygateways = privacyGateWayDao.getAllGateways(cloudId);
			for (PrivacyGateway childPrivacyGateway : privacygateways) {
				if (!StringUtils.isEmpty(childPrivacyGateway.getProductType())
						&& (!"blusync".equalsIgnoreCase(childPrivacyGateway.getProductType())
								&& !"both".equalsIgnoreCase(childPrivacyGateway.getProductType()))) {
					continue;
				}
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				logger.debug("process =  checking if it is a hosted setup from Mongo properties collection");
				// Checked once per gateway. On a hosted setup, the gateway name is resolved to a
				// public IP, and an empty or null result falls back to the plain gateway name.
				boolean isHostedSetup = mongoPropertiesDao.checkHostedSetup(cloudId);
				if (isHostedSetup) {
					logger.debug("It is a hosted setup getting the public IP for the domain name");
					String publicIpAddress = getIPAddressFromDomain(childPrivacyGateway.getGatewayName(), cloudId);
					if (!StringUtils.isEmpty(publicIpAddress)) {
						pgelement.setName(publicIpAddress);
					} else {
						pgelement.setName(childPrivacyGateway.getGatewayName());
					}
				} else {
					pgelement.setName(childPrivacyGateway.getGatewayName());
				}
				pgelement.setType(childPrivacyGateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
			}

		} else {
			// Gateways assigned to the policy are used as they are, without the product-type
			// check. Null entries are skipped, but the throttling name is set before that check,
			// so it is set whenever the list is non-empty.
			List<PrivacyGateway> defaultPGList = syncPolicy.getPrivacyGateways();
			for (PrivacyGateway gateway : defaultPGList) {
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				if (gateway == null) {
					continue;
				}
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				logger.debug("process =  checking if it is a hosted setup from Mongo properties collection");
				boolean isHostedSetup = mongoPropertiesDao.checkHostedSetup(cloudId);
				if (isHostedSetup) {
					logger.debug("It is a hosted setup getting the public IP for the domain name");
					String publicIpAddress = getIPAddressFromDomain(gateway.getGatewayName(), cloudId);
					if (!StringUtils.isEmpty(publicIpAddress)) {
						pgelement.setName(publicIpAddress);
					} else {
						pgelement.setName(gateway.getGatewayName());
					}
				} else {
					pgelement.setName(gateway.getGatewayName());
				}
				pgelement.setType(gateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);

			}

		}

		element.setBSPrivacyGatewayMappingElement(mappingElement);

		// get NetworkThrottlingElements of the policy
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(syncPolicy);

		element.setUiVersion(1);

		element.setNetworkThrottlingElements(networkThrottlingElements);

		// The timestamp sent is the user's policy-modified time, not the policy's own
		// lastModifiedTimestamp; isPolicyModified compares these two values.
		element.setLastModifiedTimestamp(user.getSyncPolicyModifiedTime());
		element.setPolicyRefresh(syncPolicy.getPolicyRefresh());

		// Every vault mapping of the cloud is attached, whatever the policy. With none, the
		// element's vault list is not set here.
		List<BluVault> ebmsMappingsList = bluVaultDao
				.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<BluVaultMappingElement>();
		if (!CollectionUtils.isEmpty(ebmsMappingsList)) {
			for (BluVault ebmsMapping : ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			element.setBluVaultMappingElements(ebmsMappingElements);
		}
		
		element.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
		
		// ui preferences as element list
		List<EndpointUiPreferencesElement> uiPreferenceElements = new ArrayList<EndpointUiPreferencesElement>();
		
		
		// Each preference string is wrapped in its own element; with none, an empty list is still
		// set.
		if(!CollectionUtils.isEmpty(syncPolicy.getEndpointUiPreferences())) {
			
			for(String uiPreference : syncPolicy.getEndpointUiPreferences()) {
				EndpointUiPreferencesElement endpointUiPreferencesElement = new EndpointUiPreferencesElement();
				endpointUiPreferencesElement.setEndpointsUiPreferences(uiPreference);
				uiPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
				
		element.setEndpointUiPreferencesElementList(uiPreferenceElements);
				
		// disabled ui preferences as element list
				
		List<EndpointUiDisabledPreferencesElement> uiDisabledPreferenceElements = new ArrayList<EndpointUiDisabledPreferencesElement>();
				
		if(!CollectionUtils.isEmpty(syncPolicy.getEndpointDisabledUiPreferences())) {
					
			for(String uiPreference : syncPolicy.getEndpointDisabledUiPreferences()) {
				EndpointUiDisabledPreferencesElement endpointUiPreferencesElement = new EndpointUiDisabledPreferencesElement();
				endpointUiPreferencesElement.setEndpointDisabledUiPreferences(uiPreference);
				uiDisabledPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
					
		element.setEndpointUiDisabledPreferencesElementList(uiDisabledPreferenceElements);
		logger.debug(".....uiDisabledPreferenceElements...." + uiDisabledPreferenceElements.size());
		return element;
	}

	/**
	 * Copies each throttling into an element with a bean copy. endTime is then assigned by hand,
	 * so it is carried over whether or not the copy matched it. The policy's throttling list must
	 * be non-null.
	 */
	private List<NetworkThrottlingElement> getNetworkThrottlingElements(SyncPolicy syncPolicy) {

		List<NetworkThrottlingElement> networkThrottlingElements = new ArrayList<>();
		List<NetworkThrottling> networkThrottlings = syncPolicy.getNetworkThrottlings();
		for (NetworkThrottling networkThrottling : networkThrottlings) {
			NetworkThrottlingElement networkThrottlingElement = new NetworkThrottlingElement();
			BeanUtils.copyProperties(networkThrottling, networkThrottlingElement);
			networkThrottlingElement.setEndTime(networkThrottling.getEndTime());
			networkThrottlingElements.add(networkThrottlingElement);

		}
		return networkThrottlingElements;
	}

	@Override
	public List<String> getAllSyncPoliciyNames(int cloudId, String cloudName) {
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
		logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + syncPolicyList.size());
		return syncPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName())).sorted(Comparator.comparing(Policy::getPolicyName))
				.map(policy -> policy.getPolicyName()).collect(Collectors.toList());
		

	}

	@Override
	public long getSyncPoliciesCount(int cloudId, List<String> policyNames) {

		if (CollectionUtils.isEmpty(policyNames)) {
			return syncPolicyDao.getSyncPoliciesCount(cloudId);
		} else {
			return syncPolicyDao.getSyncPoliciesForPolicyNameCount(cloudId, policyNames);
		}

	}

	@Override
	public List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int cloudId, List<String> policyNames,
			int skipValue) {
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPoliciesWithPagination(cloudId, policyNames,
				skipValue);

		List<SyncPolicyElement> elements = new ArrayList<SyncPolicyElement>();
		for (SyncPolicy syncPolicy : syncPolicyList) {
			SyncPolicyElement element = getSyncPolicyElement(cloudId, syncPolicy);
			elements.add(element);
		}

		return elements;
	}
	
	@Override
	public UserBackupPolicyMapping getUserPolicyMapping(int cloudId, String userName) {
		return userBackupPolicyMappingDao.getUserBackupPolicyMapping(cloudId, userName);
	}
	
	/**
	 * Thin wrapper over the DNS resolver; callers treat an empty or null answer as no address and
	 * keep the gateway name.
	 */
	private String getIPAddressFromDomain(String domainName, int cloudId) {
		return dnsResolverService.getPublicIp(domainName, cloudId);
	}
}
