package com.zallavia.pcbd.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.ReplaceOptions;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.MSAppBluKrypt;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.ServerBackupPolicy;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Privacy gateways (BluKrypts, unique by gateway name), MS app BluKrypts (unique by host) and
 * the BluVault details looked up by gateway name, in each cloud's own database. Policies hold
 * copies of the gateways they use, so a gateway still named in a policy is not deleted.
 */
@Repository
public class PrivacyGateWayDao {

    private final CloudDatabases cloudDatabases;

    public PrivacyGateWayDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    public List<PrivacyGateway> getAllGateways(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(PrivacyGateway.class);
    }

    /** The gateway with this name (an empty properties map when none is stored), or null. */
    public PrivacyGateway getPrivacyGateway(int cloudId, String gatewayName) {
        PrivacyGateway gateway = cloudDatabases.forCloud(cloudId).findOne(gatewayByName(gatewayName),
                PrivacyGateway.class);
        if (gateway != null && gateway.getComponentsProperties() == null) {
            gateway.setComponentsProperties(new HashMap<>());
        }
        return gateway;
    }

    public boolean isGateWayNameExist(int cloudId, String gatewayName) {
        return cloudDatabases.forCloud(cloudId).exists(gatewayByName(gatewayName), PrivacyGateway.class);
    }

    /** Stores the gateway in place of the stored one of the same name, or adds it. */
    public void saveGateway(int cloudId, PrivacyGateway privacyGateway) {
        cloudDatabases.forCloud(cloudId).replace(gatewayByName(privacyGateway.getGatewayName()), privacyGateway,
                ReplaceOptions.replaceOptions().upsert());
    }

    /**
     * Adds the gateway, or updates the stored one of the same name. Properties the element
     * leaves null keep their stored values. An element that carries nothing but the name (a
     * gateway announcing itself) only adds a missing gateway, inactive, and leaves a stored one
     * as it is.
     */
    public void saveorUpdateGateway(int cloudId, PrivacyGatewayElement element) {
        Update update = new Update().set("gatewayName", element.getGatewayName());
        boolean nameOnly = element.getType() == null && element.getProductType() == null
                && element.getComponentsProperties() == null;
        if (nameOnly) {
            update.setOnInsert("active", element.isActive())
                    .setOnInsert("noOfThreadsUsed", element.getNoOfThreadsUsed());
        } else {
            update.set("active", element.isActive())
                    .set("noOfThreadsUsed", element.getNoOfThreadsUsed());
            if (element.getType() != null) {
                update.set("type", element.getType());
            }
            if (element.getProductType() != null) {
                update.set("productType", element.getProductType());
            }
            if (element.getComponentsProperties() != null) {
                update.set("componentsProperties", element.getComponentsProperties());
            }
        }
        cloudDatabases.forCloud(cloudId).upsert(gatewayByName(element.getGatewayName()), update,
                PrivacyGateway.class);
    }

    /**
     * Deletes the gateway unless a policy still uses it. Returns the names of the backup, server,
     * Office, Gmail and sync policies that hold it; when that list is empty the gateway has been
     * deleted.
     */
    public List<String> deleteGateway(int cloudId, String gatewayName) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        Query usedBy = new Query(Criteria.where("privacyGateways.gatewayName").is(gatewayName));
        Set<String> policyNames = new LinkedHashSet<>();
        policyNames.addAll(template.findDistinct(usedBy, "policyName", BackupPolicy.class, String.class));
        policyNames.addAll(template.findDistinct(usedBy, "policyName", ServerBackupPolicy.class, String.class));
        policyNames.addAll(template.findDistinct(usedBy, "policyName", OfficeBackupPolicy.class, String.class));
        policyNames.addAll(template.findDistinct(usedBy, "policyName", GmailBackupPolicy.class, String.class));
        policyNames.addAll(template.findDistinct(usedBy, "policyName", SyncPolicy.class, String.class));
        if (policyNames.isEmpty()) {
            template.remove(gatewayByName(gatewayName), PrivacyGateway.class);
        }
        return new ArrayList<>(policyNames);
    }

    public List<MSAppBluKrypt> getAllMSAppBlukrypt(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(MSAppBluKrypt.class);
    }

    public boolean isMSAppBluKryptExist(int cloudId, String host) {
        return cloudDatabases.forCloud(cloudId).exists(msAppBluKryptByHost(host), MSAppBluKrypt.class);
    }

    /**
     * Stores the element's host and port on the MS app BluKrypt it replaces (host equal to the
     * element's prevhost, when given), else on the one with the element's host, else as a new one.
     */
    public void saveorUpdateMSAppBlukrypt(int cloudId, MSAppBluKryptElement element) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        Query query = msAppBluKryptByHost(element.getHost());
        if (StringUtils.isNotEmpty(element.getPrevhost())
                && template.exists(msAppBluKryptByHost(element.getPrevhost()), MSAppBluKrypt.class)) {
            query = msAppBluKryptByHost(element.getPrevhost());
        }
        Update update = new Update().set("host", element.getHost()).set("port", element.getPort());
        template.upsert(query, update, MSAppBluKrypt.class);
    }

    /**
     * Deletes the MS app BluKrypt with this host unless an Office or Gmail backup policy still
     * points at it. Returns the names of those policies; when the list is empty it has been
     * deleted.
     */
    public List<String> deleteMSBluKrypt(int cloudId, String host) {
        MongoTemplate template = cloudDatabases.forCloud(cloudId);
        Query usedBy = new Query(Criteria.where("msAppBluKrypt").is(host));
        Set<String> policyNames = new LinkedHashSet<>();
        policyNames.addAll(template.findDistinct(usedBy, "policyName", OfficeBackupPolicy.class, String.class));
        policyNames.addAll(template.findDistinct(usedBy, "policyName", GmailBackupPolicy.class, String.class));
        if (policyNames.isEmpty()) {
            template.remove(msAppBluKryptByHost(host), MSAppBluKrypt.class);
        }
        return new ArrayList<>(policyNames);
    }

    /** The BluVault named like this gateway (an empty properties map when none is stored), or null. */
    public BluVault getBluVault(int cloudId, String gatewayName) {
        Query query = new Query(Criteria.where("bluVaultName").is(gatewayName));
        BluVault bluVault = cloudDatabases.forCloud(cloudId).findOne(query, BluVault.class);
        if (bluVault != null && bluVault.getComponentsProperties() == null) {
            bluVault.setComponentsProperties(new HashMap<>());
        }
        return bluVault;
    }

    /** Inserts the BluVault, or replaces the stored one when it carries an id. */
    public void saveBluVault(int cloudId, BluVault bluVault) {
        cloudDatabases.forCloud(cloudId).save(bluVault);
    }

    private static Query gatewayByName(String gatewayName) {
        return new Query(Criteria.where("gatewayName").is(gatewayName));
    }

    private static Query msAppBluKryptByHost(String host) {
        return new Query(Criteria.where("host").is(host));
    }
}
