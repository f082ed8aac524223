package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.InclusionFilter;

/**
 * Inclusion filters (file-type filters, unique by name), in each cloud's own database.
 */
@Repository
public class InclusionFilterDao {

    /** The collection of the filter templates (predefined filters), kept as InclusionFilter documents. */
    private static final String FILTER_TEMPLATE = "filterTemplate";

    private final CloudDatabases cloudDatabases;

    public InclusionFilterDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The filter with this name, or null. */
    public InclusionFilter getInclusionFilter(int cloudId, String cloudName, String filterName) {
        return cloudDatabases.forCloud(cloudId).findOne(byName(filterName), InclusionFilter.class);
    }

    public List<InclusionFilter> getAllInclusionFilters(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(InclusionFilter.class);
    }

    /** Inserts the filter, or replaces the stored one when it carries an id; the policies using it get it as saved. */
    public void saveInclusionFilter(int cloudId, String cloudName, InclusionFilter inclusionFilter) {
        cloudDatabases.forCloud(cloudId).save(inclusionFilter);
        BackupPolicyDao.refreshPolicyCopies(cloudDatabases.forCloud(cloudId), inclusionFilter.getId(),
                inclusionFilter, "inclusionFilter", "searchInclusionFilter");
    }

    /** Removes the filter with this name; false when there was none. */
    public boolean deleteInclusionFilter(int cloudId, String filterName) {
        return cloudDatabases.forCloud(cloudId).remove(byName(filterName), InclusionFilter.class)
                .getDeletedCount() > 0;
    }

    public List<InclusionFilter> getFilterTemplets(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(InclusionFilter.class, FILTER_TEMPLATE);
    }

    /** The templates of these names; names that match none are left out. */
    public List<InclusionFilter> getFilterTempletsByName(int cloudId, List<String> filterNames) {
        return cloudDatabases.forCloud(cloudId).find(new Query(Criteria.where("filterName").in(filterNames)),
                InclusionFilter.class, FILTER_TEMPLATE);
    }

    private static Query byName(String filterName) {
        return new Query(Criteria.where("filterName").is(filterName));
    }
}
