package com.zallavia.pcbd.dao;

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
}
