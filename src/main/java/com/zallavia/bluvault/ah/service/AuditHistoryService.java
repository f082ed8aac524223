package com.zallavia.bluvault.ah.service;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.domain.AuditHistory;

/**
 * Writes the audit trail of a cloud: who did what, to which object, through which channel.
 */
@Service
public class AuditHistoryService {

    @Resource
    private AuditHistoryDao auditHistoryDao;

    /** Stores one audit entry without an action type (0). */
    public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUserName,
            String actionOnObject, String actionUsingObject, long timestamp) {
        saveStatisticToDatabase(cloudId, cloudName, action, actionByUserName, actionOnObject, actionUsingObject,
                timestamp, 0);
    }

    /**
     * Stores one audit entry. actionUsingObject is the channel (e.g. "Portal") or the device the
     * action came from; actionType is a PCActionTypes value.
     */
    public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUserName,
            String actionOnObject, String actionUsingObject, long timestamp, int actionType) {
        AuditHistory audit = new AuditHistory();
        audit.setAction(action);
        audit.setActionByUserName(actionByUserName);
        audit.setActionOnObject(actionOnObject);
        audit.setActionUsingObject(actionUsingObject);
        audit.setTimestamp(timestamp);
        audit.setActionType(actionType);
        auditHistoryDao.saveAudit(cloudId, cloudName, audit);
    }
}
