package com.zallavia.pcbd.dao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.AuditHistory;

/**
 * Audit entries, kept in the database of the cloud they belong to.
 */
@Repository
public class AuditHistoryDao {

    private final CloudDatabases cloudDatabases;

    public AuditHistoryDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Stores one new audit entry; the cloud name is not used. */
    public void saveAudit(int cloudId, String cloudName, AuditHistory audit) {
        cloudDatabases.forCloud(cloudId).insert(audit);
    }

    /** Stores one new audit entry. */
    public void saveAuditHistory(int cloudId, AuditHistory audit) {
        cloudDatabases.forCloud(cloudId).insert(audit);
    }

    /**
     * The entries of the period (ms; 0 leaves a bound open), only those of actionByUserName when
     * not blank, newest first.
     */
    public List<AuditHistory> getAuditHistory(int cloudId, String actionByUserName, long fromTime, long toTime) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotBlank(actionByUserName)) {
            criteria.and("actionByUserName").is(actionByUserName);
        }
        if (fromTime > 0 || toTime > 0) {
            Criteria timestamp = criteria.and("timestamp");
            if (fromTime > 0) {
                timestamp.gte(fromTime);
            }
            if (toTime > 0) {
                timestamp.lte(toTime);
            }
        }
        return cloudDatabases.forCloud(cloudId).find(
                new Query(criteria).with(Sort.by(Sort.Direction.DESC, "timestamp")), AuditHistory.class);
    }
}
