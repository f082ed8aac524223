/*
 * Manages named inclusion filters for a cloud, identified by cloud id and name, by calling the
 * filter DAO and turning stored filters into element objects for callers. Create, edit and a
 * successful delete each record an audit entry through saveStatisticToDatabase after the DAO step.
 * Listing all filters checks every backup and sync policy to decide which filters are marked
 * deletable. Editing a filter passes each backup and sync policy linked to the filter's id to the
 * user-policy mapping DAO. Filter templates come from the same DAO and are converted the same way
 * as filters.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class InclusionFilterServiceImpl implements InclusionFilterService {
   
    @Resource
    private InclusionFilterDao inclusionFilterDao;
    
    @Resource
    private BackupPolicyDao backupPolicyDao;
    
    @Resource
    private UserBackupPolicyMappingDao userBackupPolicyMappingDao;
    
    @Resource
    private AuditHistoryDao auditHistoryDao;
    
    @Resource
    SyncPolicyDao syncPolicyDao;
   
    @Override
    public void saveInclusionFilter(int cloudId, String cloudName, InclusionFilter inclusionFilter, String userName) {
        // The lookup by cloud and filter name works as a uniqueness check. A filter with the same
        // name in the same cloud fails the call with code 409 before anything is saved or audited.
        InclusionFilter existingInclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, inclusionFilter.getFilterName());
        if(existingInclusionFilter != null) {
            throw new BaseException("Filter already Exists", 409);
        }
            inclusionFilterDao.saveInclusionFilter(cloudId, cloudName, inclusionFilter);
            saveStatisticToDatabase(cloudId, cloudName, "created filter", userName, inclusionFilter.getFilterName());
    }
    
    /**
     * Builds one audit record stamped with the current epoch milliseconds and the source "Portal".
     * The filter name is stored as the object acted on, and the caller supplies the action text,
     * such as "created filter".
     */
    private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String userName, String filterName) {
        AuditHistory audit = new AuditHistory();
        audit.setAction(action);
        audit.setActionByUserName(userName);
        audit.setActionOnObject(filterName);
        audit.setTimestamp(System.currentTimeMillis());
        audit.setActionUsingObject("Portal");
        auditHistoryDao.saveAudit(cloudId, cloudName, audit);
    }
    
   
    @Override
  public InclusionFilterElement getInclusionFilter(int cloudId, String cloudName, String filterName) {
        // Returns null when the DAO finds no filter of that name, because
        // getInclusionFilterElement passes null through.
        InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
        return getInclusionFilterElement(inclusionFilter);
    }
   
    @Override
    public List<InclusionFilterElement> getAllInclusionFilters(int cloudId, String cloudName) {
        List<InclusionFilter> inclusionFilterList = inclusionFilterDao.getAllInclusionFilters(cloudId, cloudName);
        List<InclusionFilterElement> elements = new ArrayList<InclusionFilterElement>();
        // Policy-referenced names are gathered once, then each filter is checked against them. For
        // example, if one policy lists "docs" and the cloud has filters "docs" and "media", only
        // "media" is set deletable, while "docs" keeps the element's default flag.
        List<String> mappedFilterNameList = getMappedFiltersFromPolicy(cloudId,cloudName);
        for (InclusionFilter inclusionFilter : inclusionFilterList) {
          InclusionFilterElement element = getInclusionFilterElement(inclusionFilter);
          if (!mappedFilterNameList.contains(element.getFilterName())) {
            element.setInclusionFilterDeletable(true);
          }
          elements.add(element);
        }
        return elements;
    }

  /**
   * Collects filter names from the filterInclusionName lists of all backup and sync policies in
   * the cloud. Policies whose list is null are skipped, so they add no names.
   */
  private List<String> getMappedFiltersFromPolicy(int cloudId, String cloudName) {
    List<BackupPolicy> backupPolicyFilters = backupPolicyDao.getAllBackupPolicies(cloudId, cloudName);
    List<SyncPolicy> syncPolicyFilters = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
    List<String> mappedFilterNameList = new ArrayList<String>();
    for (BackupPolicy backupPolicy : backupPolicyFilters) {
      if (backupPolicy.getFilterInclusionName() != null) {
        mappedFilterNameList.addAll(backupPolicy.getFilterInclusionName());
      }
    }
    for(SyncPolicy syncPolicy :syncPolicyFilters) {
      if (syncPolicy.getFilterInclusionName() != null) {
        mappedFilterNameList.addAll(syncPolicy.getFilterInclusionName()); 
      }
    }
    mappedFilterNameList.stream().distinct().collect(Collectors.toList());
    return mappedFilterNameList;
  }

    /**
     * Spring's BeanUtils copies the same-named properties, then extensionName is mapped onto
     * filters by hand. A null filter type becomes "inclusion", and a null input yields a null
     * element.
     */
    private InclusionFilterElement getInclusionFilterElement(InclusionFilter inclusionFilter) {
        InclusionFilterElement element = null;
        if (inclusionFilter != null) {
            element = new InclusionFilterElement();
            BeanUtils.copyProperties(inclusionFilter, element);
            element.setFilters(inclusionFilter.getExtensionName());
            if (inclusionFilter.getFilterType() != null) {
              element.setFilterType(inclusionFilter.getFilterType());
            } else {
              element.setFilterType("inclusion");
            }
        }
        return element;
    }
    
    @Override
    public boolean deleteInclusionFilter(int cloudId, String cloudName, String inclusionFilterName, String userName) {
        // The deletion is audited only when the DAO reports a removal. Deleting an unknown name
        // returns false and leaves no audit entry.
        boolean deleted = inclusionFilterDao.deleteInclusionFilter(cloudId, inclusionFilterName);
        if (deleted) {
            saveStatisticToDatabase(cloudId, cloudName, "deleted filter", userName, inclusionFilterName);
        }
        return deleted;
        
    }
    
   
    @Override
    public void editInclusionFilter(int cloudId, String cloudName, InclusionFilter inclusionFilter, String userName) {
        InclusionFilter existingInclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, inclusionFilter.getFilterName());
        if(existingInclusionFilter != null) {
            // copyProperties overwrites every matching property with the incoming values,
            // including id. The stored id is read first and set back afterwards, so the saved
            // record keeps the id it already had.
            ObjectId id = existingInclusionFilter.getId();
            BeanUtils.copyProperties(inclusionFilter, existingInclusionFilter);
            existingInclusionFilter.setId(id);
            inclusionFilterDao.saveInclusionFilter(cloudId, cloudName, existingInclusionFilter);
            // After the save, the backup and sync policies linked to this filter id are looked up.
            // Each is passed to updateBackupPolicy tagged "backupPolicy" or "syncPolicy" according
            // to its kind.
            List<BackupPolicy> backupPolicyList = backupPolicyDao.getBackupPolicyForFilterId(cloudId, cloudName, existingInclusionFilter.getId());
            List<SyncPolicy> syncPolicyList = syncPolicyDao.getSyncPolicyForFilterId(cloudId, cloudName, existingInclusionFilter.getId());
            for (BackupPolicy backupPolicy : backupPolicyList) {
                userBackupPolicyMappingDao.updateBackupPolicy(cloudId, cloudName, backupPolicy.getId(), "backupPolicy");
           }
            for (SyncPolicy syncPolicy : syncPolicyList) {
              userBackupPolicyMappingDao.updateBackupPolicy(cloudId, cloudName , syncPolicy.getId() , "syncPolicy");
            }
            saveStatisticToDatabase(cloudId, cloudName, "modified filter", userName, existingInclusionFilter.getFilterName());
        } else {
            // An unknown name fails with code 404, and nothing is saved or audited.
            throw new BaseException("There is no Filter called " + inclusionFilter.getFilterName(), 404);
        }
    }

    @Override
    public List<InclusionFilterElement> getInclusionFiltersByNames(int cloudId, String cloudName, List<String> filterNames) {
        List<InclusionFilterElement> elements = new ArrayList<InclusionFilterElement>();
        // Names with no matching filter are skipped, so the result can be shorter than filterNames
        // and keeps the input order. A name given twice yields two elements.
        for (String filterName : filterNames) {
            InclusionFilterElement element = getInclusionFilter(cloudId, cloudName, filterName);
            if (element != null) {
                elements.add(element);
            }
        }
        return elements;
    }

    @Override
    public List<FilterTemplateElement> getFilterTemplets(int cloudId) {
        // Templates are looked up by cloud id alone, without the cloud name that filter lookups
        // use.
        return getFilterTemplateElements(inclusionFilterDao.getFilterTemplets(cloudId));
    }

    @Override
    public List<FilterTemplateElement> getFilterTempletsByName(int cloudId, List<String> filterNames) {
        return getFilterTemplateElements(inclusionFilterDao.getFilterTempletsByName(cloudId, filterNames));
    }

    /** Copied as getInclusionFilterElement copies a filter. */
    private List<FilterTemplateElement> getFilterTemplateElements(List<InclusionFilter> templates) {
        // Produces one element per template, in the order the DAO returned them. An empty list
        // gives an empty result.
        List<FilterTemplateElement> elements = new ArrayList<FilterTemplateElement>();
        for (InclusionFilter template : templates) {
            FilterTemplateElement element = new FilterTemplateElement();
            BeanUtils.copyProperties(template, element);
            element.setFilters(template.getExtensionName());
            element.setFilterType(template.getFilterType() != null ? template.getFilterType() : "inclusion");
            elements.add(element);
        }
        return elements;
    }
}
