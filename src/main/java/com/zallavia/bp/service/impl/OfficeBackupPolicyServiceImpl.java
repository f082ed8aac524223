/*
 * Stores Office and Google backup policies and turns them back into the element objects that
 * callers pass around. The two save methods resolve the names in a request (schedules, inclusion
 * filters, folder paths, privacy gateways) into stored records, creating missing folder records
 * along the way. They then either merge the request into the stored policy with the same name and
 * type or store a new policy. Before merging, they build one element from the stored policy and
 * one from the new values, and any difference found between the two becomes the text of an audit
 * entry. After a save, the policy's schedules are pushed to a remote scheduler behind a
 * token-protected gateway (for Office policies only on multi-tenant clouds), and a failed push is
 * only logged. Reads come in a full form with folders, filters and gateways, and a light form for
 * lists that gets a mapped user count; two methods choose which users and policy names an admin or
 * read-only admin may see for one policy type.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.helper.utils.OfficeBackupPolicyDiffFinder;
import com.zallavia.paracloud.constant.CloudConfigConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.GmailBackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.ExcludedFolderElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.BackupOverViewDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.unified.client.element.ScheduleDto;
import com.zallavia.unified.client.element.SchedulerRequestDto;
import com.zallavia.unified.client.service.SchedulerService;
import com.zallavia.unified.client.service.impl.SchedulerServiceImpl;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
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
 * Keeps no per-request state: every field is an injected collaborator or the static logger. Each
 * method therefore works only from its arguments and from the store, with cloudId selecting the
 * cloud.
 */
@Service
public class OfficeBackupPolicyServiceImpl implements OfficeBackupPolicyService {

    private static Logger logger = LogManager.getLogger(OfficeBackupPolicyServiceImpl.class);

    /**
     * Serves the Office policies and also the Gmail and Google Drive policies. Every policy read,
     * write, page and count in this class goes through it.
     */
    @Resource
    private OfficeBackupPolicyDao oneDriveBackupPolicyDao;

    /**
     * Used to find or create folder records by path, and to remove the folder ids a policy held
     * before it was saved again.
     */
    @Resource
    private BackupFoldersDao backupFoldersDao;

    @Resource
    private CalloutScriptDao calloutScriptDao;

    /**
     * Resolves the requested schedule names on save, and reloads schedules by id before their
     * details are pushed to the remote scheduler.
     */
    @Resource
    private SchedulesDao schedulesDao;

    @Resource
    private NetworkThrottlingDao networkThrottlingDao;

    /**
     * Looked up once per filter name by getFiltersbyName; a name with no stored filter is dropped
     * there.
     */
    @Resource
    private InclusionFilterDao inclusionFilterDao;

    /**
     * Supplies the full gateway list of a cloud, which setPrivacyGateWayElements searches once for
     * each requested gateway name.
     */
    @Resource
    private PrivacyGateWayDao privacyGateWayDao;

    @Resource
    private UserDefinedFoldersDao userDefinedFoldersDao;

    /**
     * Find-or-create store for exclusion folder records; its lookups use the cloudId and the path,
     * with no cloud name.
     */
    @Resource
    private ExcludedFoldersDao excludedFoldersDao;

    @Resource
    private ReleaseDao releaseDao;

    /**
     * Used for user searches in the mapping methods, per-policy mapped user counts, stamping users
     * when their policy changes, and finding users mapped to a Google policy.
     */
    @Resource
    private UserDao userDao;

    @Resource
    private BluVaultDao bluVaultDao;

    /**
     * Receives the audit entries written after a policy is created or changed.
     */
    @Resource
    private AuditHistoryDao auditHistoryDao;

    @Resource
    private CloudDao cloudDao;
    
      /**
       * Lists a user's devices of one OS type when a Google policy's folder lists change.
       */
      @Resource
    private DeviceDao deviceDao;
    
    /**
     * Supplies the backup overview record of a device by UUID so that its first backup start time
     * can be cleared.
     */
    @Resource
    private DeviceManagementService deviceManagementService;
    
    /**
     * Source of the API gateway properties (client id, secret, scope, tenant and gateway URL) that
     * both scheduler pushes need.
     */
    @Resource
    private EventHubDao eventDao;
    
     /**
      * Saves the device overview records after their first backup start time is cleared.
      */
     @Resource
    private BackupOverViewDao backupOverViewDao;
       
      /**
       * Per-cloud configuration; its multi-tenancy flag decides whether an Office save or
       * updateScheduler pushes schedules to the remote scheduler.
       */
      @Autowired
      CloudConfigRegistry registry;

    /**
     * Creates or updates an Office policy keyed by cloudId, group name and policy type. Steps:
     * look up the stored policy; resolve schedules and filters; if a stored policy exists,
     * snapshot its values for the diff and save canAdminRestore right away; resolve folders; build
     * the new policy; diff; then merge and save, or save a new one; write an audit entry; finally
     * delete the old folder ids. The request's folder paths, endpoint UI preferences, outlook
     * filters and gateway name list must be non-null, because they are iterated or copied with no
     * check.
     */
    @Override
    public void saveBackupPolicy(int cloudId, String cloudName, OfficeBackupPolicyElement backupPolicyElement,
            String userName) {
        // The raw requested paths serve two uses: they build the folder records, and they form the
        // new side of the diff.
        List<String> odbackupFolderPaths = backupPolicyElement.getBackupFolderPaths();
        List<String> odexcludedFolderPaths = backupPolicyElement.getExcludedFolderpaths();

        // A null result sends the method down the create path. A stored policy must hold non-null
        // schedule, folder, inclusion filter and search filter lists, since those lists are
        // iterated below with no check.
        OfficeBackupPolicy existingOfficeBackupPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId,
                backupPolicyElement.getPolicygroupName(), backupPolicyElement.getPolicyType());

        List<String> odscheduleNames = backupPolicyElement.getScheduleNames();

        // Resolved once, before the stored policy is touched. The same list then feeds the merged
        // policy, the new policy and the scheduler push.
        List<Schedule> odschedules = schedulesDao.getSchedules(cloudId, cloudName, odscheduleNames);

        List<String> odFilterNames = backupPolicyElement.getFilterInclusionName();

        // Starting from an empty list means a null or empty name list still leaves the policy with
        // a non-null filter list. The loops that build the diff below iterate that list with no
        // null check.
        ArrayList<InclusionFilter> odFilters = new ArrayList<>();
        if (!CollectionUtils.isEmpty(odFilterNames)) {
            odFilters = getFiltersbyName(cloudId, cloudName, odFilterNames);
        }

        // Search filters follow the same rule as inclusion filters: no names gives an empty list,
        // never null.
        List<String> searchFilterInclusionNames = backupPolicyElement.getSearchFilterInclusionName();

        ArrayList<InclusionFilter> odSearchfilters = new ArrayList<>();
        if (!CollectionUtils.isEmpty(searchFilterInclusionNames)) {
            odSearchfilters = getFiltersbyName(cloudId, cloudName, searchFilterInclusionNames);
        }

        // Stays empty for a new policy, so a create writes only the "created" audit entry and
        // never the change entry.
        String changedFields = "";

        // The snapshot and these lists are declared outside the branch because the diff code and
        // the final folder deletion read them after it. For a new policy they all stay empty.
        OfficeBackupPolicyElement existingOfficeBackupPolicyElement = new OfficeBackupPolicyElement();
        List<ObjectId> existingOdBackFoldersList = new ArrayList<>();
        List<String> existingOdBackupFolderPath = new ArrayList<>();
        List<ObjectId> existingMailBackFoldersList = new ArrayList<>();
        List<String> existingOdExcludedFolderPath = new ArrayList<>();
        List<String> existingPrivacyGateways = new ArrayList<>();
        List<String> existingodScheduleNames = new ArrayList<>();
        if (existingOfficeBackupPolicy != null) {
            // copyProperties fills only properties whose names and types match. Values stored
            // under different names, such as schedule lists versus schedule names or folder
            // records versus folder paths, are added to the snapshot by hand below.
            BeanUtils.copyProperties(existingOfficeBackupPolicy, existingOfficeBackupPolicyElement);

            for (Schedule sch : existingOfficeBackupPolicy.getSchedules()) {
                existingodScheduleNames.add(sch.getScheduleName());
            }

            existingOfficeBackupPolicyElement.setScheduleNames(existingodScheduleNames);
            existingOfficeBackupPolicyElement.setEndpointUiPreferences(existingOfficeBackupPolicy.getEndpointUiPreferences());

            // Folder ids are kept so those records can be deleted once the policy is saved again;
            // folder paths become the old side of the diff.
            for (BackupFolders backupFolders : existingOfficeBackupPolicy.getBackupFolders()) {
                existingOdBackFoldersList.add(backupFolders.getId());
                existingOdBackupFolderPath.add(backupFolders.getFolderPath());
            }
            // A stored policy may have no exclusion list at all; the snapshot then keeps an empty
            // path list.
            if (existingOfficeBackupPolicy.getExcludedFolders() != null) {
                for (ExcludedFolders excludedFolders : existingOfficeBackupPolicy.getExcludedFolders()) {
                    existingOdExcludedFolderPath.add(excludedFolders.getFolderPath());
                }
            }
          

            // Spring's StringUtils.isEmpty(Object) is true only for null or an empty String, so
            // for a list it swaps only null for an empty list. An empty list is kept as is, and
            // the local copy read at the start of the method keeps its old value.
            if (StringUtils.isEmpty(backupPolicyElement.getExcludedFolderpaths())) {
                backupPolicyElement.setExcludedFolderpaths(new ArrayList<>());
            }
            
            //Canadminrestore should be updated directly to existing policy
            existingOfficeBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            // This first save writes the stored policy with only canAdminRestore changed. Every
            // other field is merged into the same object and saved again further down.
            oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, existingOfficeBackupPolicy);
        }

        // Runs for both new and existing policies. Each requested path becomes a stored folder
        // record, which is created when none matches.
        List<BackupFolders> odbackupFolders = getBackupFolders(cloudId, cloudName, backupPolicyElement,
                odbackupFolderPaths);

        // The guard is only a null check on the list: an empty list still reaches the helper,
        // which returns an empty list, so the exclusions are set only when at least one path was
        // requested.
        List<ExcludedFolders> oduserExcludedFodlers = new ArrayList<>();
        if (!StringUtils.isEmpty(odexcludedFolderPaths)) {
            oduserExcludedFodlers = getUserExclusionFolders(cloudId, backupPolicyElement, odexcludedFolderPaths);
        }

        // Builds the new policy from the request. copyProperties handles the same-named scalar
        // fields; renamed fields and collections are set one by one afterwards, into fresh lists
        // that are not the resolved lists themselves.
        OfficeBackupPolicy backupPolicy = new OfficeBackupPolicy();
        BeanUtils.copyProperties(backupPolicyElement, backupPolicy);
        backupPolicy.setPolicyName(backupPolicyElement.getPolicygroupName());
        backupPolicy.setBackupFolders(new ArrayList<>());
        backupPolicy.getBackupFolders().addAll(odbackupFolders);
        backupPolicy.setSchedules(new ArrayList<>());
        backupPolicy.getSchedules().addAll(odschedules);
        backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
        backupPolicy.setInclusionFilter(odFilters);
        backupPolicy.setSearchInclusionFilter(odSearchfilters);
        backupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
        backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
 
        backupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
        backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
        backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
        backupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
        backupPolicy.setPermissionEnabled(backupPolicyElement.isPermissionEnabled());
        backupPolicy.setShareEnabled(backupPolicyElement.isShareEnabled());
        
         backupPolicy.setAllowDownload(backupPolicyElement.isAllowDownload());
        backupPolicy.setComplexPassword(backupPolicyElement.isComplexPassword());
        backupPolicy.setShareExpireDateEnable(backupPolicyElement.isShareExpireDateEnable());
        backupPolicy.setHighSecureShareEnabled(backupPolicyElement.isHighSecureShareEnabled());
        backupPolicy.setSearchAlgoForPg(backupPolicyElement.getSearchAlgoForPg());
        // Copying into a new list and map means later changes to the request's collections do not
        // reach the policy. Both collections must be non-null, or the copy constructor throws.
        backupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
        
        backupPolicy.setOutlookFilters(new HashMap<>(backupPolicyElement.getOutlookFilters()));
        backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
        backupPolicy.setMsStorageBackupEnabled(backupPolicyElement.isMsStorageBackupEnabled());

        // When nothing was resolved, the policy keeps whatever copyProperties gave its exclusion
        // field.
        if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
            backupPolicy.setExcludedFolders(new ArrayList<>());
            backupPolicy.getExcludedFolders().addAll(oduserExcludedFodlers);
        }

        // Completes both sides of the diff: gateway and filter names go on the stored snapshot,
        // and a temporary element is built from the new policy so the two can be compared field by
        // field.
        if (existingOfficeBackupPolicy != null) {
            // If the stored gateway list is null, it becomes an empty list on the stored policy
            // itself, and the snapshot gets no gateway mapping element.
            if (StringUtils.isEmpty(existingOfficeBackupPolicy.getPrivacyGateways())) {
                existingOfficeBackupPolicy.setPrivacyGateways(new ArrayList<>());
            } else {
                PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();

                // Null gateways and gateways with a null or empty name are skipped; for example,
                // [gw1, null, one named ""] gives ["gw1"].
                for (PrivacyGateway pb : existingOfficeBackupPolicy.getPrivacyGateways()) {
                    if (pb != null && !StringUtils.isEmpty(pb.getGatewayName())) {
                        existingPrivacyGateways.add(pb.getGatewayName());
                    }
                }
                privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
                existingOfficeBackupPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
            }
            List<InclusionFilter> existingFilters = existingOfficeBackupPolicy.getInclusionFilter();
            // Null filter names are dropped, and an empty result is set as an explicit empty list,
            // so the diff compares two lists rather than a list and null.
            List<String> existingFilterNames = existingFilters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
                    .map(filter -> filter.getFilterName()).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(existingFilterNames)) {
                existingOfficeBackupPolicyElement.setFilterInclusionName(existingFilterNames);
            } else {
                existingOfficeBackupPolicyElement.setFilterInclusionName(new ArrayList<String>());
            }

            List<InclusionFilter> existingSearchFilters = existingOfficeBackupPolicy.getSearchInclusionFilter();
            List<String> existingSearchFilterNames = existingSearchFilters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
                    .map(filter -> filter.getFilterName()).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(existingSearchFilterNames)) {
                existingOfficeBackupPolicyElement.setSearchFilterInclusionName(existingSearchFilterNames);
            } else {
                existingOfficeBackupPolicyElement.setSearchFilterInclusionName(new ArrayList<String>());
            }

            // The new side starts as a property copy of the new policy; the values stored under
            // different names are added below.
            OfficeBackupPolicyElement tempOfficeBackupPolicyElement = new OfficeBackupPolicyElement();
            BeanUtils.copyProperties(backupPolicy, tempOfficeBackupPolicyElement);

            tempOfficeBackupPolicyElement.setBackupFolderPaths(odbackupFolderPaths);
            // The new side's exclusion paths come from the resolved records, with null paths
            // dropped; without exclusions the field keeps what the property copy gave it.
            if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                tempOfficeBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream().filter(folder -> Objects.nonNull(folder.getFolderPath())).map(folder -> folder.getFolderPath()).collect(Collectors.toList()));
            }

            // Names are read from the resolved filters, so a requested name with no stored filter
            // does not show up as a change.
            List<InclusionFilter> inclusionFilterList = backupPolicy.getInclusionFilter();
            List<String> incList = new ArrayList<>();
            for (InclusionFilter inclusionFilter : inclusionFilterList) {
                incList.add(inclusionFilter.getFilterName());
            }

            tempOfficeBackupPolicyElement.setFilterInclusionName(incList);

            List<InclusionFilter> inclusionSearchFilterList = backupPolicy.getSearchInclusionFilter();
            List<String> inclusionSearchFilterNames = new ArrayList<>();
            for (InclusionFilter inclusionSearchFilter : inclusionSearchFilterList) {
                inclusionSearchFilterNames.add(inclusionSearchFilter.getFilterName());
            }

            tempOfficeBackupPolicyElement.setSearchFilterInclusionName(inclusionSearchFilterNames);

            // These path lists were created empty and are never null, so the stored paths, even
            // when empty, are always set on the snapshot.
            if (!StringUtils.isEmpty(existingOdBackupFolderPath)) {
                existingOfficeBackupPolicyElement.setBackupFolderPaths(existingOdBackupFolderPath);
            }
            if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
                existingOfficeBackupPolicyElement.setExcludedFolderpaths(existingOdExcludedFolderPath);
            }

            tempOfficeBackupPolicyElement.setBackupFolderPaths(odbackupFolderPaths);
            if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                tempOfficeBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream().filter(folder -> Objects.nonNull(folder.getFolderPath())).map(folder -> folder.getFolderPath()).collect(Collectors.toList()));
            }
            if (!StringUtils.isEmpty(existingOdBackupFolderPath)) {
                existingOfficeBackupPolicyElement.setBackupFolderPaths(existingOdBackupFolderPath);
            }
            if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
                existingOfficeBackupPolicyElement.setExcludedFolderpaths(existingOdExcludedFolderPath);
            }

            // The new side takes the request's gateway mapping and the raw requested schedule
            // names; the old side has the names of the stored schedules.
            tempOfficeBackupPolicyElement.setPrivacyGatewayMappingElement(backupPolicyElement.getPrivacyGatewayMappingElement());
            tempOfficeBackupPolicyElement.setScheduleNames(odscheduleNames);

            // findDiff returns a String that becomes the audit text when it is non-empty.
            OfficeBackupPolicyDiffFinder backupPolicyDiffFinder = new OfficeBackupPolicyDiffFinder();
            changedFields = backupPolicyDiffFinder.findDiff(existingOfficeBackupPolicyElement,
                    tempOfficeBackupPolicyElement);

        }
        // The same timestamp is used for whichever policy, merged or new, gets saved.
        long currentTimeMillis = System.currentTimeMillis();

        if (existingOfficeBackupPolicy != null) {
            // copyProperties overwrites every matching property of the stored policy, its id
            // included, with the new policy's values. The id is therefore saved first and put back
            // after the copy, so the merged policy keeps the stored identity.
            ObjectId id = existingOfficeBackupPolicy.getId();
            
            BeanUtils.copyProperties(backupPolicy, existingOfficeBackupPolicy);
            existingOfficeBackupPolicy.setId(id);
            // Spring's BeanUtils copies references, so these lists may now be the new policy's own
            // lists; clearing them and adding the resolved entries leaves exactly the requested
            // schedules and folders.
            existingOfficeBackupPolicy.getSchedules().clear();
            existingOfficeBackupPolicy.getSchedules().addAll(odschedules);
            existingOfficeBackupPolicy.getBackupFolders().clear();
            existingOfficeBackupPolicy.getBackupFolders().addAll(odbackupFolders);
            // Stored exclusions are replaced only when at least one exclusion was resolved from
            // the request.
            if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
                existingOfficeBackupPolicy.getExcludedFolders().clear();
                existingOfficeBackupPolicy.getExcludedFolders().addAll(oduserExcludedFodlers);
            }
            existingOfficeBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);
            // Rebuilds the gateway list from the request's gateway names; a name with no stored
            // gateway adds a null entry.
            setPrivacyGateWayElements(cloudId, cloudName, existingOfficeBackupPolicy,
                    backupPolicyElement.getPrivacyGatewayMappingElement());
 
            existingOfficeBackupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
            
            // A null or empty msAppBluKrypt in the request keeps the stored value instead of
            // clearing it.
            if(!StringUtils.isEmpty(backupPolicyElement.getMsAppBluKrypt())) {
                existingOfficeBackupPolicy.setMsAppBluKrypt(backupPolicyElement.getMsAppBluKrypt());
            }
            
            // Each of these values is read again from the request, so the saved policy matches the
            // request whatever the property copy carried.
            existingOfficeBackupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
            existingOfficeBackupPolicy.setFilterType(backupPolicyElement.getFilterType());
             
            existingOfficeBackupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
            existingOfficeBackupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
            existingOfficeBackupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
            existingOfficeBackupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
            existingOfficeBackupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
            existingOfficeBackupPolicy.setPermissionEnabled(backupPolicyElement.isPermissionEnabled());
            existingOfficeBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            existingOfficeBackupPolicy.setOutlookFilters(new HashMap<>(backupPolicyElement.getOutlookFilters()));
            existingOfficeBackupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
            existingOfficeBackupPolicy.setMsStorageBackupEnabled(backupPolicyElement.isMsStorageBackupEnabled());
            // The second save, which stores the full merge. The earlier save stored
            // canAdminRestore only.
            oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, existingOfficeBackupPolicy);
             // The push happens only on multi-tenant clouds. It sends the new policy, which has
             // the same name and schedule list as the merged one; its failures are logged inside
             // the push and never undo this save.
             if (registry.get(cloudId).isMultiTenancy()) {
            schedulerBackupInitiate(cloudId,backupPolicy,cloudName,CloudConfigConstant.propertyValueDBZallaVia);
             }
            // Stamps the modified time for users tied to this policy name, so they see that their
            // policy changed.
            userDao.updateBackupPolicyModifiedTime(cloudId, existingOfficeBackupPolicy.getPolicyName());

            // No difference found means no change entry is written, even though the policy was
            // saved.
            if (!StringUtils.isEmpty(changedFields)) {
                 String policyTypeName = backupPolicyElement.getPolicyType();
                 if (policyTypeName != null) {
                  // For example, a type "Sharepoint" is written as "Sharepoint Online", and any
                  // type containing "Exchange" becomes "Microsoft Exchange"; other types stay as
                  // they are, and a null type prints as "null" in the message.
                  if (policyTypeName.contains("Sharepoint")) {
                         policyTypeName = policyTypeName + " Online";
                   } else if (policyTypeName.contains("Exchange")) {
                         policyTypeName = "Microsoft Exchange";
                  }
                }
                // The audit text reads like " modified  Sharepoint Online policy SP_Sales.The
                // changed fields are ..." followed by the diff text; the object field is left
                // empty.
                saveStatisticToDatabase(cloudId, cloudName,
                        " modified  " + policyTypeName + " policy " + backupPolicyElement.getPolicygroupName()
                                + ".The changed fields are " + changedFields,
                        userName, "", PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
            }

        } else {

            // Create path: the new policy gets the timestamp and its gateways, then a single save.
            backupPolicy.setLastModifiedTimestamp(currentTimeMillis);
            setPrivacyGateWayElements(cloudId, cloudName, backupPolicy, backupPolicyElement.getPrivacyGatewayMappingElement());

            if(!StringUtils.isEmpty(backupPolicyElement.getMsAppBluKrypt())) {
                backupPolicy.setMsAppBluKrypt(backupPolicyElement.getMsAppBluKrypt());
            }
            backupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
            backupPolicy.setFilterType(backupPolicyElement.getFilterType());
            backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
            backupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
            backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
            backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
            backupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
            backupPolicy.setPermissionEnabled(backupPolicyElement.isPermissionEnabled());
            backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            backupPolicy.setOutlookFilters(new HashMap<>(backupPolicyElement.getOutlookFilters()));
            backupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
            backupPolicy.setMsStorageBackupEnabled(backupPolicyElement.isMsStorageBackupEnabled());
            // The only save on the create path; the policy gets its id from the store here.
            oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, backupPolicy);
            // Same multi-tenancy gate as the update path; a failed push leaves the new policy
            // saved.
            if (registry.get(cloudId).isMultiTenancy()) {
        schedulerBackupInitiate(cloudId,backupPolicy,cloudName,CloudConfigConstant.propertyValueDBZallaVia);
            }
            // The create entry uses the action "created" and puts "<type> policy name: <name>" in
            // the object field.
            saveStatisticToDatabase(cloudId, cloudName, "created", userName,
                    backupPolicyElement.getPolicyType() + " policy name: " + backupPolicyElement.getPolicygroupName(),
                    PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());
        }

        // The ids of the folders the stored policy held before this call are passed to
        // deleteBackupFoldersForPolicyId, and only after the policy has been saved; a new policy
        // has no such ids.
        if (!CollectionUtils.isEmpty(existingOdBackFoldersList)) {
            backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName, existingOdBackFoldersList);
        }
        if (!CollectionUtils.isEmpty(existingMailBackFoldersList)) {
            backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName, existingMailBackFoldersList);
        }
    }

    /**
     * Makes one store lookup per name, keeps the input order and drops names with no stored
     * filter; for example, ["f1","gone","f2"] gives [f1, f2]. A repeated name gives a repeated
     * entry. It returns ArrayList because callers assign the result to ArrayList locals.
     */
    private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName,
            List<String> filterNames) {
        ArrayList<InclusionFilter> inclusionFilters = new ArrayList<>();
        for (String filterName : filterNames) {
            InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName,
                    filterName);
            if (inclusionFilter != null) {
                inclusionFilters.add(inclusionFilter);
            }
        }
        return inclusionFilters;
    }

    /**
     * Turns each requested path into a stored folder record. An existing record is reused;
     * otherwise a new one is created, given the request's OS type and saved before it is returned,
     * so every record in the result is stored. For example, with "/Docs" stored and "/New" not,
     * "/New" is created. The path list must be non-null.
     */
    private List<BackupFolders> getBackupFolders(int cloudId, String cloudName,
            OfficeBackupPolicyElement backupPolicyElement, List<String> backupFolderPaths) {
        List<BackupFolders> backupFolders = new ArrayList<>();

        for (String backupFolderPath : backupFolderPaths) {
            BackupFolders backupFoldersObj = backupFoldersDao.getBackupFolders(cloudId, cloudName, backupFolderPath);
            if (backupFoldersObj == null) {
                backupFoldersObj = new BackupFolders();
                backupFoldersObj.setFolderPath(backupFolderPath);
                backupFoldersObj.setOs(backupPolicyElement.getOsType());
                backupFoldersDao.saveBackupFolders(cloudId, cloudName, backupFoldersObj);
            }
            backupFolders.add(backupFoldersObj);
        }
        return backupFolders;
    }

    /**
     * Works like getBackupFolders, but a newly created record takes its OS type from the Gmail
     * request.
     */
    private List<BackupFolders> getBackupFoldersForGmail(int cloudId, String cloudName,
            GmailBackupPolicyElement backupPolicyElement, List<String> backupFolderPaths) {
        List<BackupFolders> backupFolders = new ArrayList<>();

        for (String backupFolderPath : backupFolderPaths) {
            BackupFolders backupFoldersObj = backupFoldersDao.getBackupFolders(cloudId, cloudName, backupFolderPath);
            if (backupFoldersObj == null) {
                backupFoldersObj = new BackupFolders();
                backupFoldersObj.setFolderPath(backupFolderPath);
                backupFoldersObj.setOs(backupPolicyElement.getOsType());
                backupFoldersDao.saveBackupFolders(cloudId, cloudName, backupFoldersObj);
            }
            backupFolders.add(backupFoldersObj);
        }
        return backupFolders;
    }

    /**
     * Find-or-create for exclusion records keyed by cloudId and path. A stored record with a null
     * or empty path counts as missing, and a new record is saved in its place. New exclusion
     * records get only their path, with no OS type.
     */
    private List<ExcludedFolders> getUserExclusionFolders(int cloudId,
            OfficeBackupPolicyElement backupPolicyElement, List<String> userExcludedFoldersPath) {
        List<ExcludedFolders> userExcludedFoldersList = new ArrayList<>();
        for (String backupFolderPath : userExcludedFoldersPath) {
            ExcludedFolders excludedFolders = excludedFoldersDao.getExcludedFoldersByPath(cloudId,
                    backupFolderPath);
            if (excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())) {
                excludedFolders = new ExcludedFolders();
                excludedFolders.setFolderPath(backupFolderPath);
                excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders);
            }
            userExcludedFoldersList.add(excludedFolders);
        }
        return userExcludedFoldersList;
    }

    /**
     * Works like the Office exclusion lookup, for a Gmail request.
     */
    private List<ExcludedFolders> getUserExclusionFolders(int cloudId,
            GmailBackupPolicyElement backupPolicyElement, List<String> userExcludedFoldersPath) {
        List<ExcludedFolders> userExcludedFoldersList = new ArrayList<>();
        for (String backupFolderPath : userExcludedFoldersPath) {
            ExcludedFolders excludedFolders = excludedFoldersDao.getExcludedFoldersByPath(cloudId,
                    backupFolderPath);
            if (excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())) {
                excludedFolders = new ExcludedFolders();
                excludedFolders.setFolderPath(backupFolderPath);
                excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders);
            }
            userExcludedFoldersList.add(excludedFolders);
        }
        return userExcludedFoldersList;
    }

    /**
     * Full conversion of one policy found by name and type; returns null when none matches.
     */
    @Override
    public OfficeBackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName, String policyType) {

        OfficeBackupPolicy backupPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId, policyName, policyType);

        return getOfficeBackupPolicyElement(cloudId, backupPolicy);
    }

    /**
     * Converts every Office policy of the cloud in full, in the order the store returns them.
     */
    @Override
    public List<OfficeBackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName) {

        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao
                .loadAllOneDriveBackupPolicies(cloudId);

        List<OfficeBackupPolicyElement> elements = new ArrayList<>();

        for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
            OfficeBackupPolicyElement element = getOfficeBackupPolicyElement(cloudId, backupPolicy);
            elements.add(element);
        }
        return elements;

    }

    @Override
    public OfficeBackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID) {
        return null;
    }

    /**
     * Builds the full view of a stored policy: schedule names, folder paths, exclusion paths,
     * filter names, gateway names and flags. The stored schedule, folder, inclusion filter and
     * gateway lists must be non-null because they are iterated with no check; the search filter
     * and exclusion lists may be null. Null entries in the folder, exclusion and gateway lists are
     * skipped.
     */
    private OfficeBackupPolicyElement getOfficeBackupPolicyElement(int cloudId, OfficeBackupPolicy backupPolicy) {
        OfficeBackupPolicyElement element = null;
        List<String> odfolderPaths = new ArrayList<>();
       List<String> oduserExcludedFolderPaths = new ArrayList<>();
        List<String> odScheduleNames = new ArrayList<>();
        List<String> calloutScriptStrs = new ArrayList<>();
        // A null policy gives null before any of its lists is read, so callers that look up by
        // name or device get null when nothing matched.
        if (backupPolicy == null) {
            return null;
        }
               for (Schedule schedule : backupPolicy.getSchedules()) {
            odScheduleNames.add(schedule.getScheduleName());
        }

        // Null folder entries are skipped, and only the folder paths reach the element.
        for (BackupFolders backupFolder : backupPolicy.getBackupFolders()) {
            BackupFolderElement backupFolderElement = new BackupFolderElement();
            if (backupFolder == null) {
                continue;
            } else {
                backupFolderElement.setFolderPath(backupFolder.getFolderPath());
                backupFolderElement.setOsType(backupFolder.getOs());
                odfolderPaths.add(backupFolder.getFolderPath());
            }
        }

       
        // The method has already returned for a null policy, so this block runs for every policy
        // that gets this far.
        if (backupPolicy != null) {
            element = new OfficeBackupPolicyElement();
            // Property copy first; the values stored under different names, such as policyName
            // versus policygroupName, are set by hand after it.
            BeanUtils.copyProperties(backupPolicy, element);
            element.setSearchFilterType(backupPolicy.getSearchFilterType());
            element.setPolicygroupName(backupPolicy.getPolicyName());
            element.setBackupFolderPaths(new ArrayList<>());
            element.getBackupFolderPaths().addAll(odfolderPaths);
            // The element ends up holding the stored policy's own outlook filter map, so changes
            // to the returned map also reach that policy object.
            element.setOutlookFilters(new HashMap<>());
            element.setOutlookFilters(backupPolicy.getOutlookFilters());
            // Exclusion paths are set only when at least one non-null entry exists; otherwise the
            // element keeps what the property copy left.
            if(!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                for (ExcludedFolders userExcludedFolders
                        : backupPolicy.getExcludedFolders()) {
                ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
                if (userExcludedFolders == null) {
                    continue;
                } else {
                    userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
                    oduserExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
                }
            }
                if(!oduserExcludedFolderPaths.isEmpty()) {
                    element.setExcludedFolderpaths(oduserExcludedFolderPaths);
            }
            }
            // Callout scripts are set to an empty list on this view.
            element.setCalloutScripts(calloutScriptStrs);

            // The stored inclusion filter list must be non-null; names are set only when at least
            // one is non-null, otherwise the copied value stays.
            List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
            List<String> filterNames = filters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
            .map(filter -> filter.getFilterName()).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(filterNames)) {
                element.setFilterInclusionName(filterNames);
            }

            // Unlike the inclusion filters, a null or empty search filter list is tolerated and
            // leaves the name list as copied.
            List<InclusionFilter> searchFilters = backupPolicy.getSearchInclusionFilter();
            if (!CollectionUtils.isEmpty(searchFilters)) {
                List<String> searchFlterNames = searchFilters.stream()
                        .filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName())
                        .collect(Collectors.toList());

                if (!CollectionUtils.isEmpty(searchFlterNames)) {
                    element.setSearchFilterInclusionName(searchFlterNames);
                }
            }
            element.setScheduleNames(new ArrayList<>());
            element.getScheduleNames().addAll(odScheduleNames);

            // The element shares the stored preference list rather than holding a copy of it.
            element.setEndpointUiPreferences(backupPolicy.getEndpointUiPreferences());

            List<PrivacyGateway> list = backupPolicy.getPrivacyGateways();

            PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
            List<String> pgList = new ArrayList<>();
            // Null gateways are skipped; the fixed throttling name is set only when at least one
            // non-null gateway exists. With no gateways, the mapping has an empty name list and no
            // throttling name.
            for (PrivacyGateway privacyGateway : list) {
                if (privacyGateway == null) {
                    continue;
                } else {
                    mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
                    pgList.add(privacyGateway.getGatewayName());
                }
            }
            mappingElement.setPrivacyGatewayNames(new ArrayList<>());
            mappingElement.setPrivacyGatewayNames(pgList);
            element.setPrivacyGatewayMappingElement(mappingElement);
            element.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
            element.setContentIndexEnabled(backupPolicy.isContentIndexEnabled());
            element.setCanAdminRestore(backupPolicy.isCanAdminRestore());

        }
        
        // Set after the block; the policy is known to be non-null here.
        element.setFilterType(backupPolicy.getFilterType());
        
         logger.debug(element.getFilterType() + "...filt......content index enabled ... " + backupPolicy.isContentIndexEnabled());
        return element;
    }

    /**
     * Replaces the policy's gateways with one entry per requested name, searched among all
     * gateways of the cloud. A name with no match adds null, so the list always has as many
     * entries as names; for example, ["gw1","missing"] gives [gw1, null], and the read methods
     * skip the null. The mapping element and its name list must be non-null.
     */
    private void setPrivacyGateWayElements(int cloudId, String cloudName,
            OfficeBackupPolicy backupPolicy, PrivacyGatewayMappingElement privacyGatewayMappingElement) {

        List<PrivacyGateway> list = privacyGateWayDao.getAllGateways(cloudId);
        backupPolicy.setPrivacyGateways(new ArrayList<>());
        List<String> pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
        for (String pgname : pgList) {
            PrivacyGateway gateway = getPrivacyGateWay(list, pgname);
            backupPolicy.getPrivacyGateways().add(gateway);
        }
    }

    /**
     * Works like the Office version, for a Gmail or Google Drive policy.
     */
    private void setPrivacyGateWayElements(int cloudId, String cloudName,
            GmailBackupPolicy backupPolicy, PrivacyGatewayMappingElement privacyGatewayMappingElement) {

        List<PrivacyGateway> list = privacyGateWayDao.getAllGateways(cloudId);
        backupPolicy.setPrivacyGateways(new ArrayList<>());
        List<String> pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
        for (String pgname : pgList) {
            PrivacyGateway gateway = getPrivacyGateWay(list, pgname);
            backupPolicy.getPrivacyGateways().add(gateway);
        }
    }

    /**
     * Linear scan that returns the first gateway whose name equals the given name exactly
     * (case-sensitive), or null if none does. Every gateway in the list must have a non-null name,
     * since equals is called on it.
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

    /**
     * Adds the object field to the default audit entry and stores it. Updates put all their detail
     * in the action text with an empty object; creates put "created" in the action and the detail
     * in the object.
     */
    private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
            String actionOnUser, int actionType) {
        AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
        audit.setActionOnObject(actionOnUser);
        auditHistoryDao.saveAudit(cloudId, cloudName, audit);

    }

    /**
     * Names of every Office policy in the cloud, with null and empty names removed before sorting
     * so the comparator never sees null. The sort uses String order, which is case-sensitive, so
     * ["ODB_b","EX_a","",null] gives ["EX_a","ODB_b"]; duplicate names are kept.
     */
    @Override
    public List<String> getAllBackupPolicyNames(int cloudId, String cloudName) {
        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId);

        return backupPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
                .sorted(Comparator.comparing(OfficeBackupPolicy::getPolicyName)).map(policy -> policy.getPolicyName())
                .collect(Collectors.toList());
    }

    /**
     * Fills the fields every audit entry shares: the action, the acting user, the current time and
     * "Portal" as the object used.
     */
    private AuditHistory auditHistoryDefaultValue(String action, String actionByUser,
            int actionType) {
        AuditHistory audit = new AuditHistory();
        audit.setAction(action);
        audit.setActionByUserName(actionByUser);
        audit.setTimestamp(System.currentTimeMillis());
        audit.setActionUsingObject("Portal");
        audit.setActionType(actionType);
        return audit;
    }

    /**
     * Light view of every policy of one type. Each policy adds its own count query for mapped
     * users, and the count is stored as a decimal string. The store must not return null entries,
     * because the light view of null is null and the count would then be set on it.
     */
    @Override
    public List<OfficeBackupPolicyElement> loadAllBackupPolicies(int cloudId, String policyType) {
        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId, policyType);

        List<OfficeBackupPolicyElement> elements = new ArrayList<>();

        for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
            OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
            element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName(), policyType)));
            elements.add(element);
        }
        logger.debug("... total no of policies .." + elements.size());
        return elements;
    }

    /**
     * Same as loadAllBackupPolicies, but for one page of policies chosen by page number and type.
     */
    @Override
    public List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, int pageNu, String policyType) {

        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.getAllOfficePoliciesWithPagination(cloudId, pageNu, policyType);

        List<OfficeBackupPolicyElement> elements = new ArrayList<>();

        for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
            OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
            element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName(), policyType)));
            elements.add(element);
        }
        logger.debug("... total no of policies .." + elements.size());
        return elements;
    }

    /**
     * Number of Office policies of one type in the cloud.
     */
    @Override
    public long getOfficeBkpPoliciesCount(int cloudId, String policyType) {
        return oneDriveBackupPolicyDao.getOfficeBkpPoliciesCount(cloudId, policyType);
    }

    /**
     * Light view used by the list and page methods: a property copy, the group name and the
     * schedule names only. A null or empty schedule list gives an empty name list. Folders,
     * filters and gateways are not added by hand as in the full view.
     */
    private OfficeBackupPolicyElement loadAllBackupPolicyElements(int cloudId, OfficeBackupPolicy backupPolicy) {
        OfficeBackupPolicyElement element = null;

         List<String> odscheduleNames = new ArrayList<>();

           // A null policy gives null before its schedules are read.
           if (backupPolicy == null) {
            return null;
        }

        if (!CollectionUtils.isEmpty(backupPolicy.getSchedules())) {
            for (Schedule schedule : backupPolicy.getSchedules()) {
                odscheduleNames.add(schedule.getScheduleName());
            }}

        // Already known to be non-null here, because of the early return above.
        if (backupPolicy != null) {
            element = new OfficeBackupPolicyElement();
            BeanUtils.copyProperties(backupPolicy, element);
            element.setPolicygroupName(backupPolicy.getPolicyName());
            element.setScheduleNames(new ArrayList<>());
            element.getScheduleNames().addAll(odscheduleNames);
 
        }
        return element;
    }

    /**
     * Builds the user-to-policy mapping screen for one Office policy type. A read-only admin
     * manages the names in odbPoliciesAdmin that start with the type's prefix (EX_, ODB_ or SP_).
     * A user is listed when it is not a site, when either the read-only admin manages that user's
     * policy of this type or the caller is an admin, and when the user's backup is enabled for the
     * type (OneDrive for ODB, Exchange for EXCHANGE, with no flag checked for SharePoint). Type
     * names are compared case-insensitively with the enum names.
     */
    @Override
    public EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> userNames, User userObj,
            String policyType) {

        // Used only for administrators and read-only admins
        EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
        List<String> managedPolicyNames = new ArrayList<>();

        // For example, a read-only admin managing ["ODB_Sales","EX_All"] who asks for ODB manages
        // ["ODB_Sales"]. For any other role the list stays empty, so the user filter depends on
        // isAdmin alone. The list in odbPoliciesAdmin must be non-null for read-only admins.
        if (userObj.isReadOnlyAdmin() && OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
            managedPolicyNames = userObj.getOdbPoliciesAdmin().stream()
                    .filter(exchangePolicyName -> exchangePolicyName.startsWith("EX_"))
                    .collect(Collectors.toList());
        } else if (userObj.isReadOnlyAdmin() && OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
            managedPolicyNames = userObj.getOdbPoliciesAdmin().stream()
                    .filter(odbPolicyName -> odbPolicyName.startsWith("ODB_"))
                    .collect(Collectors.toList());
        } else if (userObj.isReadOnlyAdmin() && OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
            managedPolicyNames = userObj.getOdbPoliciesAdmin().stream()
                    .filter(sharePointPolicyName -> sharePointPolicyName.startsWith("SP_"))
                    .collect(Collectors.toList());
        }

        List<User> userList = userDao.searchUsers(cloudId, userNames, false);
        List<UserBackupPolicyMappingElement> elements = new ArrayList<>();

        //Filtering only those users that are managed by the read only admin
        for (User user : userList) {
            // && binds tighter than ||, so the middle group reads as "read-only match OR admin".
            // With the example above, a user on ODB_Sales with OneDrive backup enabled is kept,
            // and the same user with it disabled is dropped.
            if (!user.isSite() && ((userObj.isReadOnlyAdmin() && !CollectionUtils.isEmpty(managedPolicyNames))
                    && ((OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)
                    && managedPolicyNames.contains(user.getExchangePolicyName()))
                    || (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)
                    && managedPolicyNames.contains(user.getOneDrivePolicyName()))
                    || (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)
                    && managedPolicyNames.contains(user.getSpPolicyName()))) || userObj.isAdmin())
                    && ((!OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)
                    || user.isOnedriveBkpEnabled())
                    && (!OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)
                    || user.isExchangeBkpEnabled()))) {
                UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
                // backupPolicyName always takes the OneDrive policy name, whatever the type, and
                // all three Office policy names are copied so the caller sees each of the user's
                // policies.
                element.setBackupPolicyName(user.getOneDrivePolicyName());
                element.setOneDrivePolicyName(user.getOneDrivePolicyName());
                element.setExchangePolicyName(user.getExchangePolicyName());
                element.setSpPolicyName(user.getSpPolicyName());
                String userName = user.getUserName();
                element.setUserName(userName);
                elements.add(element);
            }

        }

        // Stays null for callers that are neither admin nor read-only admin, and is replaced by an
        // empty list below, so the result never carries null.
        List<String> policyNamesList = null;
        List<OfficeBackupPolicy> allOneDriveBackupPolicies = oneDriveBackupPolicyDao
                .loadAllOneDriveBackupPolicies(cloudId, policyType);

        // Checked before the read-only role, so a user flagged as both gets every policy name of
        // the type from the store.
        if (userObj.isAdmin()) {
            policyNamesList = allOneDriveBackupPolicies.stream()
                    .filter(odbPolicy -> Objects.nonNull(odbPolicy.getPolicyName()))
                    .map(odbPolicy -> odbPolicy.getPolicyName())
                    .collect(Collectors.toList());
        } else if (userObj.isReadOnlyAdmin()) {
            if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
                policyNamesList = userObj.getOdbPoliciesAdmin().stream()
                        .filter(exchangePolicyName -> exchangePolicyName.startsWith("EX_"))
                        .collect(Collectors.toList());

            } else if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
                policyNamesList = userObj.getOdbPoliciesAdmin().stream()
                        .filter(odbPolicyName -> odbPolicyName.startsWith("ODB_"))
                        .collect(Collectors.toList());

            } else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
                policyNamesList = userObj.getOdbPoliciesAdmin().stream()
                        .filter(sharePointPolicyName -> sharePointPolicyName.startsWith("SP_"))
                        .collect(Collectors.toList());

            }

        }

        if (CollectionUtils.isEmpty(policyNamesList)) {
            policyNamesList = new ArrayList<>();
        }

        editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
        editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);

        return editUserBackupPolicyMappingElement;
    }

    /**
     * Page of policies chosen by name with a skip offset. The type is not passed to the page
     * query; it is used only for the mapped user count of each policy.
     */
    @Override
    public List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, List<String> policyNames, int skipValue, String policyType) {

        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.getAllOfficePoliciesWithPagination(cloudId, policyNames, skipValue);

        List<OfficeBackupPolicyElement> elements = new ArrayList<>();

        for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
            OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
            element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName(), policyType)));
            elements.add(element);
        }
        logger.debug("... total no of policies .." + elements.size());

        return elements;
    }

    /**
     * A null or empty name list counts every policy of the type; otherwise only the named policies
     * are counted.
     */
    @Override
    public long getOfficeBkpPoliciesCount(int cloudId, List<String> policyNames, String policyType) {

        if (CollectionUtils.isEmpty(policyNames)) {
            return oneDriveBackupPolicyDao.getOfficeBkpPoliciesCount(cloudId, policyType);
        } else {
            return oneDriveBackupPolicyDao.getOfficeBkpPoliciesCount(cloudId, policyNames, policyType);
        }

    }

    /**
     * Light views of every policy of one type, each with its mapped user count, taken from the
     * type-based query.
     */
    @Override
    public List<OfficeBackupPolicyElement> loadAllOfficePoliciesBasedOnType(int cloudId, String policyType) {
        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOfficePoliciesBasedOnType(cloudId, policyType);

        List<OfficeBackupPolicyElement> elements = new ArrayList<>();

        for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
            OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
            element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName(), policyType)));
            elements.add(element);
        }
        logger.debug("... total no of policies .." + elements.size());
        return elements;
    }

    /**
     * Sorted policy names of one product type, with the same filtering and case-sensitive order as
     * getAllBackupPolicyNames.
     */
    @Override
    public List<String> getAllOfficePolicyNames(int cloudId, String productType) {
        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOfficePoliciesBasedOnType(cloudId, productType);

        return backupPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
                .sorted(Comparator.comparing(OfficeBackupPolicy::getPolicyName)).map(policy -> policy.getPolicyName())
                .collect(Collectors.toList());
    }

    /**
     * Full view of the policy linked to a device UUID, or null when the store finds none.
     */
    @Override
    public OfficeBackupPolicyElement getOfficeBackupPolicyForDeviceUUID(
            int cloudId,  String deviceUUID) {
        OfficeBackupPolicy backupPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicyForDeviceUUID(
                cloudId,  deviceUUID);
 
        return getOfficeBackupPolicyElement(cloudId, backupPolicy);
    }
    
      /**
       * Light views of one page of Google policies; counts come from the Gmail mapped user query
       * instead of the Office one.
       */
      @Override
    public List<GmailBackupPolicyElement> getAllGmailPoliciesWithPagination(int cloudId, int pageNu, String policyType) {

            List<GmailBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.getAllGmailPoliciesWithPagination(
                    cloudId, pageNu, policyType);

        List<GmailBackupPolicyElement> elements = new ArrayList<>();

            for (GmailBackupPolicy backupPolicy : backupPolicyList) {
                GmailBackupPolicyElement element = loadAllGmailBackupPolicyElements(cloudId, backupPolicy);
                element.setMappedUserCount(Long.toString(userDao.getGmailBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName(), policyType)));
            elements.add(element);
        }
        logger.debug("... total no of policies .." + elements.size());
        return elements;
    }

    /**
     * Google counterpart of the light view: a property copy, the group name and the schedule
     * names, with a null or empty schedule list giving an empty name list.
     */
    private GmailBackupPolicyElement loadAllGmailBackupPolicyElements(int cloudId, GmailBackupPolicy backupPolicy) {
        GmailBackupPolicyElement element = null;

        List<String> gmailscheduleNames = new ArrayList<>();

        if (backupPolicy == null) {
            return null;
        }

        if (!CollectionUtils.isEmpty(backupPolicy.getSchedules())) {
            for (Schedule schedule : backupPolicy.getSchedules()) {
                gmailscheduleNames.add(schedule.getScheduleName());
            }
        }

        if (backupPolicy != null) {
            element = new GmailBackupPolicyElement();
        BeanUtils.copyProperties(backupPolicy, element);
            element.setPolicygroupName(backupPolicy.getPolicyName());
            element.setScheduleNames(new ArrayList<>());
            element.getScheduleNames().addAll(gmailscheduleNames);
        }
        return element;
    }

    /**
     * Full view of one Google policy found by name and type; returns null when none matches.
     */
    @Override
    public GmailBackupPolicyElement getGmailBackupPolicy(int cloudId, String cloudName, String policyName,
            String policyType) {

        GmailBackupPolicy backupPolicy = oneDriveBackupPolicyDao.getGmailBackupPolicy(cloudId, policyName,
                policyType);

            return getGmailBackupPolicyElement(cloudId, backupPolicy);
        }

    /**
     * Google counterpart of the full view, with the same preconditions and null skipping; the
     * Google filters map takes the place of the outlook filters map.
     */
    private GmailBackupPolicyElement getGmailBackupPolicyElement(int cloudId, GmailBackupPolicy backupPolicy) {
        GmailBackupPolicyElement element = null;
        List<String> odfolderPaths = new ArrayList<>();
        List<String> oduserExcludedFolderPaths = new ArrayList<>();
        List<String> odScheduleNames = new ArrayList<>();
        List<String> calloutScriptStrs = new ArrayList<>();
        if (backupPolicy == null) {
            return null;
        }
        for (Schedule schedule : backupPolicy.getSchedules()) {
            odScheduleNames.add(schedule.getScheduleName());
        }

        for (BackupFolders backupFolder : backupPolicy.getBackupFolders()) {
            BackupFolderElement backupFolderElement = new BackupFolderElement();
            if (backupFolder == null) {
                continue;
            } else {
                backupFolderElement.setFolderPath(backupFolder.getFolderPath());
                backupFolderElement.setOsType(backupFolder.getOs());
                odfolderPaths.add(backupFolder.getFolderPath());
            }
        }

        if (backupPolicy != null) {
            element = new GmailBackupPolicyElement();
            BeanUtils.copyProperties(backupPolicy, element);
            element.setSearchFilterType(backupPolicy.getSearchFilterType());
            element.setPolicygroupName(backupPolicy.getPolicyName());
            element.setBackupFolderPaths(new ArrayList<>());
            element.getBackupFolderPaths().addAll(odfolderPaths);
            // As with the outlook filters, the element ends up holding the stored map itself
            // rather than a copy.
            element.setFilters(new HashMap<>());
            element.setFilters(backupPolicy.getFilters());
            if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                for (ExcludedFolders userExcludedFolders : backupPolicy.getExcludedFolders()) {
                    ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
                    if (userExcludedFolders == null) {
                        continue;
                    } else {
                        userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
                        oduserExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
                    }
                }
                if (!oduserExcludedFolderPaths.isEmpty()) {
                    element.setExcludedFolderpaths(oduserExcludedFolderPaths);
                }
            }
            element.setCalloutScripts(calloutScriptStrs);

            List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
            List<String> filterNames = filters.stream()
                    .filter(filter -> Objects.nonNull(filter.getFilterName()))
                    .map(filter -> filter.getFilterName()).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(filterNames)) {
                element.setFilterInclusionName(filterNames);
            }

            List<InclusionFilter> searchFilters = backupPolicy.getSearchInclusionFilter();
            if (!CollectionUtils.isEmpty(searchFilters)) {
                List<String> searchFlterNames = searchFilters.stream()
                        .filter(filter -> Objects.nonNull(filter.getFilterName()))
                        .map(filter -> filter.getFilterName())
                        .collect(Collectors.toList());

                if (!CollectionUtils.isEmpty(searchFlterNames)) {
                    element.setSearchFilterInclusionName(searchFlterNames);
                }
            }
            element.setScheduleNames(new ArrayList<>());
            element.getScheduleNames().addAll(odScheduleNames);

            element.setEndpointUiPreferences(backupPolicy.getEndpointUiPreferences());

            List<PrivacyGateway> list = backupPolicy.getPrivacyGateways();

            PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
            List<String> pgList = new ArrayList<>();
            for (PrivacyGateway privacyGateway : list) {
                if (privacyGateway == null) {
                    continue;
                } else {
                    mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
                    pgList.add(privacyGateway.getGatewayName());
                }
            }
            mappingElement.setPrivacyGatewayNames(new ArrayList<>());
            mappingElement.setPrivacyGatewayNames(pgList);
            element.setPrivacyGatewayMappingElement(mappingElement);
            element.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
            element.setContentIndexEnabled(backupPolicy.isContentIndexEnabled());
            element.setCanAdminRestore(backupPolicy.isCanAdminRestore());
        }

        element.setFilterType(backupPolicy.getFilterType());

        logger.debug(element.getFilterType() + "...filt......content index enabled ... "
                + backupPolicy.isContentIndexEnabled());
        return element;
    }

      /**
       * Number of Google policies of one type in the cloud.
       */
      @Override
    public long getGmailBkpPoliciesCount(int cloudId, String policyType) {
        return oneDriveBackupPolicyDao.getGmailBkpPoliciesCount(cloudId, policyType);
    }

    /**
     * Sends a policy's schedules to the remote scheduler: it reads the cloud's gateway properties,
     * gets a token from those client credentials, reloads the schedules by id and posts them with
     * the cloud name, host name, cloudId and policy name. Every exception, including a missing
     * gateway record (a NullPointerException is an Exception), is caught and logged, so the
     * calling save or loop carries on.
     */
    public void schedulerBackupInitiate(int cloudId,OfficeBackupPolicy backupPolicy,String cloudName, String hostName) {
        try {
            logger.debug("schedulerBackupInitiate--->inside");

			AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
			CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);

			// Must return a record for the cloud; if it is null, the next line throws and control
			// moves to the catch below.
			ApiGateWayProperties apiGateWayProperties = eventDao.getApiGateWayProperties( cloudId);

			String clientId = apiGateWayProperties.getClientId();
			String clientSecret = apiGateWayProperties.getClientSecret();
			String scope = apiGateWayProperties.getScope();
			String tenantId = apiGateWayProperties.getTenantId();

			String baseUrl = apiGateWayProperties.getGateWayUrl();
			// The token is obtained with the cloud's own client id, secret, scope and tenant
			// through the caching wrapper around AzureTokenGenerator.
			String token = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
			logger.debug("schedulerBackupInitiate--->token");
			SchedulerRequestDto requestDto = new SchedulerRequestDto();
			requestDto.setCloudName(cloudName);
			requestDto.setHostName(hostName);
			requestDto.setCloudId(cloudId);
            // Sets the policySave flag on the request; the Gmail push does not set it.
            requestDto.setPolicySave(true);

            List<ObjectId> scheduleIds = backupPolicy.getSchedules().stream()
                    .map(Schedule::getId)
                    .collect(Collectors.toList());

            logger.debug("schedulerBackupInitiate--->scheduleIds"+scheduleIds);
            // Reloading by id means the DTOs carry the stored time, time zone, days and backup
            // type rather than the fields of whatever schedule objects the policy holds.
            List<Schedule> schedules = schedulesDao.getSchedulesByIds(cloudId, scheduleIds);
            List<ScheduleDto> scheduleDtos = schedules.stream()
                    .map(schedule -> {
                        ScheduleDto dto = new ScheduleDto();
                        dto.setScheduleName(schedule.getScheduleName());
                        dto.setTime(schedule.getTime());
                        dto.setTimeZone(schedule.getTimeZone());
                        dto.setDayArray(schedule.getDayArray());
                        dto.setBackupType(schedule.getBackupType());
                        return dto;
                    })
                    .collect(Collectors.toList());

                     logger.debug("schedulerBackupInitiate--->scheduleDtos");
            requestDto.setSchedules(scheduleDtos);
            requestDto.setPolicyName(backupPolicy.getPolicyName());
            SchedulerService schedulerService=new SchedulerServiceImpl();
            // The gateway URL from the same properties record is the base of the call.
            schedulerService.updateSchedule(token,requestDto, baseUrl);

            logger.info("Schedules updated successfully for backup policy: {}", backupPolicy.getPolicyName());

        } catch (Exception e) {
            // Logged and not rethrown: a failed push never undoes the policy save that came before
            // it.
            logger.error("Failed to initiate scheduler backup for policy: {}", backupPolicy.getPolicyName(), e);
        }
    }
    
    /**
     * Creates or updates a Google policy in the same steps as saveBackupPolicy, with three
     * differences. Before merging, it compares the stored and requested folder and exclusion paths
     * and, when either list differs, clears the first backup start time on the affected devices.
     * It pushes schedules on every save, with no multi-tenancy check. For an existing policy it
     * pushes twice: once after the canAdminRestore-only save, carrying the stored schedules, and
     * again after the merge.
     */
    @Override
    public void saveGmailBackupPolicy(int cloudId, String cloudName, GmailBackupPolicyElement backupPolicyElement,
            String userName) {
        logger.debug("saveGmailBackupPolicy--->inside");
        
        List<String> odbackupFolderPaths = backupPolicyElement.getBackupFolderPaths();
        List<String> odexcludedFolderPaths = backupPolicyElement.getExcludedFolderpaths();
        
        // Looked up by group name and type; null sends the method down the create path.
        GmailBackupPolicy existingGmailBackupPolicy = oneDriveBackupPolicyDao.getGmailBackupPolicy(cloudId,
                backupPolicyElement.getPolicygroupName(), backupPolicyElement.getPolicyType());
        
        List<String> odscheduleNames = backupPolicyElement.getScheduleNames();
        
        List<Schedule> odschedules = schedulesDao.getSchedules(cloudId, cloudName, odscheduleNames);
        
        List<String> odFilterNames = backupPolicyElement.getFilterInclusionName();
        // Empty, never null, when no filter names were requested; the loops that build the diff
        // below rely on that.
        ArrayList<InclusionFilter> odFilters = new ArrayList<>();
        if (!CollectionUtils.isEmpty(odFilterNames)) {
            odFilters = getFiltersbyName(cloudId, cloudName, odFilterNames);
        }
        
        List<String> searchFilterInclusionNames = backupPolicyElement.getSearchFilterInclusionName();
        ArrayList<InclusionFilter> odSearchfilters = new ArrayList<>();
        if (!CollectionUtils.isEmpty(searchFilterInclusionNames)) {
            odSearchfilters = getFiltersbyName(cloudId, cloudName, searchFilterInclusionNames);
        }
        
        String changedFields = "";
        
        // Both sides of the diff are OfficeBackupPolicyElement, so the Google values reach them
        // only through properties whose names and types match.
        OfficeBackupPolicyElement existingGmailBackupPolicyElement = new OfficeBackupPolicyElement();
        List<ObjectId> existingGmailBackFoldersList = new ArrayList<>();
        List<String> existingGmailBackupFolderPath = new ArrayList<>();
        List<ObjectId> existingMailBackFoldersList = new ArrayList<>();
        List<String> existingOdExcludedFolderPath = new ArrayList<>();
        List<String> existingPrivacyGateways = new ArrayList<>();
        List<String> existingodScheduleNames = new ArrayList<>();
        if (existingGmailBackupPolicy != null) {

            // The stored folder list must be non-null; its paths are compared with the request
            // before anything is merged.
            List<String> existingBackupFolderPaths = existingGmailBackupPolicy.getBackupFolders().stream()
                    .map(BackupFolders::getFolderPath)
                    .collect(Collectors.toList());

            List<String> existingExcludedFolderPaths = Optional.ofNullable(existingGmailBackupPolicy.getExcludedFolders())
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(ExcludedFolders::getFolderPath)
                    .collect(Collectors.toList());
            logger.debug("existingExcludedFolderPaths--->one" + existingExcludedFolderPaths.size());

            // List.equals is order-sensitive: stored ["INBOX","Sent"] against a request of
            // ["Sent","INBOX"] counts as a change. A null request list also counts as a change,
            // because equals(null) is false.
            boolean backupFoldersChanged = !existingBackupFolderPaths.equals(odbackupFolderPaths);
            // A null stored exclusion list has already become an empty list, and a null request
            // list is compared as an empty list too.
            boolean ecxludeFoldersChanged = !existingExcludedFolderPaths.equals(
                    Optional.ofNullable(odexcludedFolderPaths).orElse(Collections.emptyList()));
            
            BeanUtils.copyProperties(existingGmailBackupPolicy, existingGmailBackupPolicyElement);
            
            for (Schedule sch : existingGmailBackupPolicy.getSchedules()) {
                existingodScheduleNames.add(sch.getScheduleName());
            }
            
            existingGmailBackupPolicyElement.setScheduleNames(existingodScheduleNames);
            existingGmailBackupPolicyElement.setEndpointUiPreferences(existingGmailBackupPolicy.getEndpointUiPreferences());
            
            for (BackupFolders backupFolders : existingGmailBackupPolicy.getBackupFolders()) {
                existingGmailBackFoldersList.add(backupFolders.getId());
                existingGmailBackupFolderPath.add(backupFolders.getFolderPath());
            }
            if (existingGmailBackupPolicy.getExcludedFolders() != null) {
                for (ExcludedFolders excludedFolders : existingGmailBackupPolicy.getExcludedFolders()) {
                    existingOdExcludedFolderPath.add(excludedFolders.getFolderPath());
                }
            }
            
            if (StringUtils.isEmpty(backupPolicyElement.getExcludedFolderpaths())) {
                backupPolicyElement.setExcludedFolderpaths(new ArrayList<>());
            }
            logger.debug("backupFoldersChanged--->one" + backupFoldersChanged);
            logger.debug("ecxludeFoldersChanged--->one" + ecxludeFoldersChanged);

            // When both lists changed, the reset runs twice with the same outcome, since each run
            // only sets the same field to null again.
            if (backupFoldersChanged) {
                logger.debug("backupFoldersChanged--->one" + backupFoldersChanged);
                updateDeviceBackupOverViewForPolicy(cloudId, existingGmailBackupPolicy);
            }
            if (ecxludeFoldersChanged) {
                logger.debug("ecxludeFoldersChanged--->one" + ecxludeFoldersChanged);
                updateDeviceBackupOverViewForPolicy(cloudId, existingGmailBackupPolicy);
            }
            
            //Canadminrestore should be updated directly to existing policy
            existingGmailBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            logger.debug("saveGmailBackupPolicy--->one");
            // First save, with only canAdminRestore changed on the stored policy.
            oneDriveBackupPolicyDao.saveGmailBackupPolicy(cloudId, existingGmailBackupPolicy);
            logger.debug("saveGmailBackupPolicy--->two");
            // This push carries the stored policy as it was loaded, before the request's schedules
            // are merged; the push after the merge sends the new schedules.
            schedulerBackupInitiateForGmail(cloudId, existingGmailBackupPolicy, cloudName,
                    CloudConfigConstant.propertyValueDBZallaVia);

        }
        
        // Find-or-create for each requested path; the request's path list must be non-null.
        List<BackupFolders> odbackupFolders = getBackupFoldersForGmail(cloudId, cloudName, backupPolicyElement,
                odbackupFolderPaths);
        
        List<ExcludedFolders> oduserExcludedFodlers = new ArrayList<>();
        // As in the Office save, this is a null check only; an empty list gives an empty result
        // from the helper.
        if (!StringUtils.isEmpty(odexcludedFolderPaths)) {
            oduserExcludedFodlers = getUserExclusionFolders(cloudId, backupPolicyElement, odexcludedFolderPaths);
        }
        
        // Builds the new Google policy from the request, setting collections and renamed fields by
        // hand after the property copy.
        GmailBackupPolicy backupPolicy = new GmailBackupPolicy();
        BeanUtils.copyProperties(backupPolicyElement, backupPolicy);
        backupPolicy.setPolicyName(backupPolicyElement.getPolicygroupName());
        backupPolicy.setBackupFolders(new ArrayList<>());
        backupPolicy.getBackupFolders().addAll(odbackupFolders);
        backupPolicy.setSchedules(new ArrayList<>());
        backupPolicy.getSchedules().addAll(odschedules);
        
        backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
        backupPolicy.setInclusionFilter(odFilters);
        backupPolicy.setSearchInclusionFilter(odSearchfilters);
        backupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
        backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
        
        backupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
        backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
        backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
        backupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
        backupPolicy.setShareEnabled(backupPolicyElement.isShareEnabled());
        
        backupPolicy.setAllowDownload(backupPolicyElement.isAllowDownload());
        backupPolicy.setComplexPassword(backupPolicyElement.isComplexPassword());
        backupPolicy.setShareExpireDateEnable(backupPolicyElement.isShareExpireDateEnable());
        backupPolicy.setHighSecureShareEnabled(backupPolicyElement.isHighSecureShareEnabled());
        backupPolicy.setSearchAlgoForPg(backupPolicyElement.getSearchAlgoForPg());
        backupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
        
        // Copies the request's filters map, which must be non-null.
        backupPolicy.setFilters(new HashMap<>(backupPolicyElement.getFilters()));
        backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
        
        if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
            backupPolicy.setExcludedFolders(new ArrayList<>());
            backupPolicy.getExcludedFolders().addAll(oduserExcludedFodlers);
        }
        
        // Prepares the old and new diff elements exactly as the Office save does, with gateway and
        // filter names on the stored side.
        if (existingGmailBackupPolicy != null) {
            if (StringUtils.isEmpty(existingGmailBackupPolicy.getPrivacyGateways())) {
                existingGmailBackupPolicy.setPrivacyGateways(new ArrayList<>());
            } else {
                PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
                
                for (PrivacyGateway pb : existingGmailBackupPolicy.getPrivacyGateways()) {
                    if (pb != null && !StringUtils.isEmpty(pb.getGatewayName())) {
                        existingPrivacyGateways.add(pb.getGatewayName());
                    }
                }
                privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
                existingGmailBackupPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
            }
            List<InclusionFilter> existingFilters = existingGmailBackupPolicy.getInclusionFilter();
            List<String> existingFilterNames = existingFilters.stream()
                    .filter(filter -> Objects.nonNull(filter.getFilterName()))
                    .map(filter -> filter.getFilterName()).collect(Collectors.toList());
            
            if (!CollectionUtils.isEmpty(existingFilterNames)) {
                existingGmailBackupPolicyElement.setFilterInclusionName(existingFilterNames);
            } else {
                existingGmailBackupPolicyElement.setFilterInclusionName(new ArrayList<String>());
            }
            
            List<InclusionFilter> existingSearchFilters = existingGmailBackupPolicy.getSearchInclusionFilter();
            List<String> existingSearchFilterNames = existingSearchFilters.stream()
                    .filter(filter -> Objects.nonNull(filter.getFilterName()))
                    .map(filter -> filter.getFilterName()).collect(Collectors.toList());
            
            if (!CollectionUtils.isEmpty(existingSearchFilterNames)) {
                existingGmailBackupPolicyElement.setSearchFilterInclusionName(existingSearchFilterNames);
            } else {
                existingGmailBackupPolicyElement.setSearchFilterInclusionName(new ArrayList<String>());
            }
            
            // Copies the Google policy into an Office element so that the diff finder gets two
            // elements of the same type.
            OfficeBackupPolicyElement tempOfficeBackupPolicyElement = new OfficeBackupPolicyElement();
            BeanUtils.copyProperties(backupPolicy, tempOfficeBackupPolicyElement);
            
            tempOfficeBackupPolicyElement.setBackupFolderPaths(odbackupFolderPaths);
            if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                tempOfficeBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream()
                        .filter(folder -> Objects.nonNull(folder.getFolderPath()))
                        .map(folder -> folder.getFolderPath())
                        .collect(Collectors.toList()));
            }
            
            List<InclusionFilter> inclusionFilterList = backupPolicy.getInclusionFilter();
            List<String> incList = new ArrayList<>();
            for (InclusionFilter inclusionFilter : inclusionFilterList) {
                incList.add(inclusionFilter.getFilterName());
            }
            
            tempOfficeBackupPolicyElement.setFilterInclusionName(incList);
            
            List<InclusionFilter> inclusionSearchFilterList = backupPolicy.getSearchInclusionFilter();
            List<String> inclusionSearchFilterNames = new ArrayList<>();
            for (InclusionFilter inclusionSearchFilter : inclusionSearchFilterList) {
                inclusionSearchFilterNames.add(inclusionSearchFilter.getFilterName());
            }
            
            tempOfficeBackupPolicyElement.setSearchFilterInclusionName(inclusionSearchFilterNames);
            
            if (!StringUtils.isEmpty(existingGmailBackupFolderPath)) {
                existingGmailBackupPolicyElement.setBackupFolderPaths(existingGmailBackupFolderPath);
            }
            if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
                existingGmailBackupPolicyElement.setExcludedFolderpaths(existingOdExcludedFolderPath);
            }
            
            tempOfficeBackupPolicyElement.setBackupFolderPaths(odbackupFolderPaths);
            if (!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
                tempOfficeBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream()
                        .filter(folder -> Objects.nonNull(folder.getFolderPath()))
                        .map(folder -> folder.getFolderPath())
                        .collect(Collectors.toList()));
            }
            if (!StringUtils.isEmpty(existingGmailBackupFolderPath)) {
                existingGmailBackupPolicyElement.setBackupFolderPaths(existingGmailBackupFolderPath);
            }
            if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
                existingGmailBackupPolicyElement.setExcludedFolderpaths(existingOdExcludedFolderPath);
            }
            
            // The new side takes the request's gateway mapping and the raw requested schedule
            // names.
            tempOfficeBackupPolicyElement.setPrivacyGatewayMappingElement(backupPolicyElement.getPrivacyGatewayMappingElement());
            tempOfficeBackupPolicyElement.setScheduleNames(odscheduleNames);
            
            OfficeBackupPolicyDiffFinder backupPolicyDiffFinder = new OfficeBackupPolicyDiffFinder();
            changedFields = backupPolicyDiffFinder.findDiff(existingGmailBackupPolicyElement,
                    tempOfficeBackupPolicyElement);
            
        }
        long currentTimeMillis = System.currentTimeMillis();
        
        if (existingGmailBackupPolicy != null) {
            // The property copy would overwrite the stored id, so it is saved first and put back
            // after the copy.
            ObjectId id = existingGmailBackupPolicy.getId();
            BeanUtils.copyProperties(backupPolicy, existingGmailBackupPolicy);
            existingGmailBackupPolicy.setId(id);
            // The same clear-then-add as in the Office merge leaves exactly the resolved schedules
            // and folders, even when the lists are the new policy's own.
            existingGmailBackupPolicy.getSchedules().clear();
            existingGmailBackupPolicy.getSchedules().addAll(odschedules);
            existingGmailBackupPolicy.getBackupFolders().clear();
            existingGmailBackupPolicy.getBackupFolders().addAll(odbackupFolders);
            if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
                existingGmailBackupPolicy.getExcludedFolders().clear();
                existingGmailBackupPolicy.getExcludedFolders().addAll(oduserExcludedFodlers);
            }
            existingGmailBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);
            // Rebuilds the gateways from the request's names; a name with no match adds a null
            // entry.
            setPrivacyGateWayElements(cloudId, cloudName, existingGmailBackupPolicy,
                    backupPolicyElement.getPrivacyGatewayMappingElement());
            
            existingGmailBackupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
            
            // An empty or null msAppBluKrypt keeps the stored value.
            if (!StringUtils.isEmpty(backupPolicyElement.getMsAppBluKrypt())) {
                existingGmailBackupPolicy.setMsAppBluKrypt(backupPolicyElement.getMsAppBluKrypt());
            }
            
            existingGmailBackupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
            existingGmailBackupPolicy.setFilterType(backupPolicyElement.getFilterType());
            
            existingGmailBackupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
            existingGmailBackupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
            existingGmailBackupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
            existingGmailBackupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
            existingGmailBackupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
            existingGmailBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            existingGmailBackupPolicy.setFilters(new HashMap<>(backupPolicyElement.getFilters()));
            existingGmailBackupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
            logger.debug("saveGmailBackupPolicy--->three");
            // Second save, which stores the full merge.
            oneDriveBackupPolicyDao.saveGmailBackupPolicy(cloudId, existingGmailBackupPolicy);
            logger.debug("saveGmailBackupPolicy--->four");
            // Sends the new policy, which carries the requested schedules under the same policy
            // name.
            schedulerBackupInitiateForGmail(cloudId, backupPolicy, cloudName,
                    CloudConfigConstant.propertyValueDBZallaVia);
            // Stamps the modified time for the users tied to this policy name.
            userDao.updateBackupPolicyModifiedTime(cloudId, existingGmailBackupPolicy.getPolicyName());
            
            // Uses the same type-name rewriting and audit text as the Office save; a type
            // containing neither word prints unchanged.
            if (!StringUtils.isEmpty(changedFields)) {
                String policyTypeName = backupPolicyElement.getPolicyType();
                if (policyTypeName != null) {
                    if (policyTypeName.contains("Sharepoint")) {
                        policyTypeName = policyTypeName + " Online";
                    } else if (policyTypeName.contains("Exchange")) {
                        policyTypeName = "Microsoft Exchange";
                    }
                }
                saveStatisticToDatabase(cloudId, cloudName,
                        " modified  " + policyTypeName + " policy " + backupPolicyElement.getPolicygroupName()
                        + ".The changed fields are " + changedFields,
                        userName, "", PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
            }
            
        } else {
            
            // Create path: timestamp, gateways and flags, then one save, one push and a "created"
            // audit entry.
            backupPolicy.setLastModifiedTimestamp(currentTimeMillis);
            setPrivacyGateWayElements(cloudId, cloudName, backupPolicy,
                    backupPolicyElement.getPrivacyGatewayMappingElement());
            
            if (!StringUtils.isEmpty(backupPolicyElement.getMsAppBluKrypt())) {
                backupPolicy.setMsAppBluKrypt(backupPolicyElement.getMsAppBluKrypt());
            }
            backupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
            backupPolicy.setFilterType(backupPolicyElement.getFilterType());
            backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
            backupPolicy.setBackupAllVersions(backupPolicyElement.isBackupAllVersions());
            backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
            backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
            backupPolicy.setCalendarEnabled(backupPolicyElement.isCalendarEnabled());
            backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
            backupPolicy.setFilters(new HashMap<>(backupPolicyElement.getFilters()));
            backupPolicy.setCompressionEnabled(backupPolicyElement.isCompressionEnabled());
            logger.debug("saveGmailBackupPolicy--->five");
            oneDriveBackupPolicyDao.saveGmailBackupPolicy(cloudId, backupPolicy);
            logger.debug("saveGmailBackupPolicy--->six");
            schedulerBackupInitiateForGmail(cloudId, backupPolicy, cloudName,
                    CloudConfigConstant.propertyValueDBZallaVia);
            saveStatisticToDatabase(cloudId, cloudName, "created", userName,
                    backupPolicyElement.getPolicyType() + " policy name: "
                            + backupPolicyElement.getPolicygroupName(),
                    PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());
        }
        
        // The folder ids the stored policy held before this call are passed for deletion only
        // after the save.
        if (!CollectionUtils.isEmpty(existingGmailBackFoldersList)) {
            backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName, existingGmailBackFoldersList);
        }
        if (!CollectionUtils.isEmpty(existingMailBackFoldersList)) {
            backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName, existingMailBackFoldersList);
        }
    }
   
    /**
     * Clears the first backup start time in the backup overview of every device linked to a Google
     * policy. The policy name's prefix chooses which users and which device OS type are read:
     * "GOOGLE_DRIVE_" gives Google Drive users and devices, and "GMAIL_" gives Gmail ones. A name
     * with neither prefix gives no users, so nothing changes. For example, "GMAIL_Sales" resets
     * the "Gmail" devices of every user mapped to GMAIL_Sales.
     */
    private void updateDeviceBackupOverViewForPolicy(int cloudId, GmailBackupPolicy policy) {
        logger.debug("updateDeviceBackupOverViewForPolicy--->one");
          logger.debug("updateDeviceBackupOverViewForPolicy--->one" + policy.getPolicyName());  
        List<User> users = new ArrayList<>();
         String ostype = null;
            
        // The prefixes are tested in order, and a name gets the first one that matches.
        if (policy.getPolicyName().startsWith("GOOGLE_DRIVE_")) {
             logger.debug("GOOGLE_DRIVE_--->one" + policy.getPolicyName());
            users = userDao.getUsersByBackupGDrivePolicyName(cloudId, policy.getPolicyName());
            ostype = "Google Drive";
        } else if (policy.getPolicyName().startsWith("GMAIL_")) {
             logger.debug("GMAIL_--->one" + policy.getPolicyName());
            users = userDao.getUsersByBackupGmailPolicyName(cloudId, policy.getPolicyName());
            ostype = "Gmail";
        }
          logger.debug("updateDeviceBackupOverViewForPolicy--->one" + users.size());
        for (User user : users) {
            List<Device> devices = deviceDao.getAllDeviceByUserNameAndOstype(cloudId, user.getUserName(), ostype);
             logger.debug("updateDeviceBackupOverViewForPolicy--->one" + devices.size());
            // Users with no devices of that OS type are skipped.
            if (devices != null && !devices.isEmpty()) {
                for (Device device : devices) {
                    logger.debug("devices--->one: " + device.getDeviceName());
                    DeviceBackupOverView backupOverView = deviceManagementService.getDeviceBkpOverviewForDeviceUUID(cloudId,  device.getDeviceUUID());
                    // Devices with no overview record are skipped; only records that exist are
                    // cleared and saved again.
                    if (backupOverView != null) {
                         logger.debug("backupOverView--->one: " + backupOverView.getDeviceName());
                        backupOverView.setFirstBkpStartTime(null);
                        backupOverViewDao.saveDeviceBackupOverView(cloudId, backupOverView);
                    }
                }
            }
        }
    }
    
    /**
     * Sorted Google policy names of one product type, with null and empty names removed before the
     * case-sensitive sort.
     */
    @Override
    public List<String> getAllGmailPolicyNames(int cloudId, String productType) {
    List<GmailBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao
        .loadAllGmailBackupPolicies(cloudId, productType);

    return backupPolicyList.stream()
            .filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
            .sorted(Comparator.comparing(GmailBackupPolicy::getPolicyName))
            .map(policy -> policy.getPolicyName())
            .collect(Collectors.toList());
    }

    /**
     * Google counterpart of schedulerBackupInitiate: it builds the same request but leaves
     * policySave unset, and it also logs every failure instead of throwing.
     */
    public void schedulerBackupInitiateForGmail(int cloudId, GmailBackupPolicy backupPolicy, String cloudName,
            String hostName) {
        try {
            logger.debug("schedulerBackupInitiate--->inside");
            eventDao.getApiGateWayProperties(cloudId);

            AzureTokenGenerator tokenGenerator = new AzureTokenGenerator();
            CachedTokenGenerator cachedTokenGenerator = new CachedTokenGenerator(tokenGenerator);

            // Must return a record for the cloud; a null result ends in the catch below.
            ApiGateWayProperties apiGateWayProperties = eventDao.getApiGateWayProperties(cloudId);

            String clientId = apiGateWayProperties.getClientId();
            String clientSecret = apiGateWayProperties.getClientSecret();
            String scope = apiGateWayProperties.getScope();
            String tenantId = apiGateWayProperties.getTenantId();

            String baseUrl = apiGateWayProperties.getGateWayUrl();
            String token = cachedTokenGenerator.getToken(clientId, clientSecret, scope, tenantId);
            logger.debug("schedulerBackupInitiate--->token");
            SchedulerRequestDto requestDto = new SchedulerRequestDto();
            requestDto.setCloudName(cloudName);
            requestDto.setHostName(hostName);
            requestDto.setCloudId(cloudId);

            List<ObjectId> scheduleIds = backupPolicy.getSchedules().stream()
                    .map(Schedule::getId)
                    .collect(Collectors.toList());

            logger.debug("schedulerBackupInitiate--->scheduleIds" + scheduleIds);
            // Reloads the schedules by id, so the DTOs carry the stored schedule details.
            List<Schedule> schedules = schedulesDao.getSchedulesByIds(cloudId, scheduleIds);
            List<ScheduleDto> scheduleDtos = schedules.stream()
                    .map(schedule -> {
                        ScheduleDto dto = new ScheduleDto();
                        dto.setScheduleName(schedule.getScheduleName());
                        dto.setTime(schedule.getTime());
                        dto.setTimeZone(schedule.getTimeZone());
                        dto.setDayArray(schedule.getDayArray());
                        dto.setBackupType(schedule.getBackupType());
                        return dto;
                    })
                    .collect(Collectors.toList());

            logger.debug("schedulerBackupInitiate--->scheduleDtos");
            requestDto.setSchedules(scheduleDtos);
            requestDto.setPolicyName(backupPolicy.getPolicyName());
            SchedulerService schedulerService = new SchedulerServiceImpl();
            schedulerService.updateSchedule(token, requestDto, baseUrl);

            logger.info("Schedules updated successfully for backup policy: {}", backupPolicy.getPolicyName());

        } catch (Exception e) {
            // Logged and not rethrown, so the Google save that made the call carries on.
            logger.error("Failed to initiate scheduler backup for policy: {}", backupPolicy.getPolicyName(), e);
        }
    }
    
      /**
       * Google counterpart of getBackupPolicyElements. A read-only admin manages the names in
       * gmailPoliciesAdmin that start with "GMAIL_", or the names in gdrivePoliciesAdmin that
       * start with "GOOGLE_DRIVE_", depending on the type. A user must not be a site, must be
       * managed or seen by an admin, and must have Gmail or Google Drive backup enabled to match
       * the type. Types are matched case-insensitively against each enum's product type.
       */
      @Override
    public EditUserBackupPolicyMappingElement getGmailBackupPolicyElements(int cloudId, List<String> userNames, User userObj,
            String policyType) {
        
        // Used only for administrators and read-only admins
        EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
        List<String> managedPolicyNames = new ArrayList<>();
        
        // For any other role, or a type that matches neither product type, the managed list stays
        // empty, so only isAdmin can let a user through.
        if (userObj.isReadOnlyAdmin() && GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)) {
            managedPolicyNames = userObj.getGmailPoliciesAdmin().stream()
                    .filter(gmailPolicyName -> gmailPolicyName.startsWith("GMAIL_"))
                    .collect(Collectors.toList());
        } else if (userObj.isReadOnlyAdmin()
                && GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)) {
            managedPolicyNames = userObj.getGdrivePoliciesAdmin().stream()
                    .filter(gdrivePolicyName -> gdrivePolicyName.startsWith("GOOGLE_DRIVE_"))
                    .collect(Collectors.toList());
        }
        
        List<User> userList = userDao.searchUsers(cloudId, userNames, false);
        List<UserBackupPolicyMappingElement> elements = new ArrayList<>();
        
        //Filtering only those users that are managed by the read only admin
        for (User user : userList) {
            // Reads as "not a site AND (read-only match OR admin) AND enabled for the type"; for
            // example, a read-only admin managing ["GMAIL_Ops"] sees a user on GMAIL_Ops only when
            // that user has Gmail backup enabled.
            if (!user.isSite()
                    && ((userObj.isReadOnlyAdmin() && !CollectionUtils.isEmpty(managedPolicyNames)
                            && ((GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)
                                    && managedPolicyNames.contains(user.getGmailPolicyName()))
                                    || (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)
                                            && managedPolicyNames.contains(user.getGdrivePolicyName()))))
                            || userObj.isAdmin())
                    && ((!GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)
                            || user.isGmailBkpEnabled())
                            && (!GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)
                                    || user.isGdriveBkpEnabled()))) {
                UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
                element.setBackupPolicyName(user.getOneDrivePolicyName());
                element.setOneDrivePolicyName(user.getOneDrivePolicyName());
                element.setExchangePolicyName(user.getExchangePolicyName());
                element.setSpPolicyName(user.getSpPolicyName());
                // Besides the Office names, the Gmail and Google Drive names are copied so that
                // the mapping screen shows both Google policies of the user.
                element.setGmailPolicyName(user.getGmailPolicyName());
                element.setGdrivePolicyName(user.getGdrivePolicyName());
                String userName = user.getUserName();
                element.setUserName(userName);
                elements.add(element);
            }
            
        }
        
        // Admins get every Google policy name of the type from the store; read-only admins get
        // their prefix-filtered list; anyone else ends with an empty list.
        List<String> policyNamesList = null;
        List<GmailBackupPolicy> allGsuiteBackupPolicies = oneDriveBackupPolicyDao
                .loadAllGmailBackupPolicies(cloudId, policyType);
        
        if (userObj.isAdmin()) {
            policyNamesList = allGsuiteBackupPolicies.stream()
                    .filter(gmailPolicy -> Objects.nonNull(gmailPolicy.getPolicyName()))
                    .map(gmailPolicy -> gmailPolicy.getPolicyName())
                    .collect(Collectors.toList());
        } else if (userObj.isReadOnlyAdmin()) {
            if (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(policyType)) {
                policyNamesList = userObj.getGmailPoliciesAdmin().stream()
                        .filter(exchangePolicyName -> exchangePolicyName.startsWith("GMAIL_"))
                        .collect(Collectors.toList());
                
            } else if (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(policyType)) {
                policyNamesList = userObj.getGdrivePoliciesAdmin().stream()
                        .filter(odbPolicyName -> odbPolicyName.startsWith("GOOGLE_DRIVE_"))
                        .collect(Collectors.toList());
                
            }
        }
        
        // Guarantees a non-null list on the result, even for a read-only admin whose type matched
        // neither product type.
        if (CollectionUtils.isEmpty(policyNamesList)) {
            policyNamesList = new ArrayList<>();
        }
        
        editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
        editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);
        
        return editUserBackupPolicyMappingElement;
    }
    
     /**
      * Sends the schedules of every Office policy of one type again. The multi-tenancy check runs
      * for each policy, so on a single-tenant cloud nothing is sent; a failed push for one policy
      * is logged inside the push, and the loop goes on to the next.
      */
     @Override
    public void updateScheduler(int cloudId, String policyType, String cloudName){
        List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOfficePoliciesBasedOnType(cloudId, policyType);
          for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
              if (registry.get(cloudId).isMultiTenancy()) {
                schedulerBackupInitiate(cloudId,backupPolicy,cloudName,CloudConfigConstant.propertyValueDBZallaVia);
              }
        }
        
    }

}
