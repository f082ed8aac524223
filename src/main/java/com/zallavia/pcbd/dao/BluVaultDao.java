package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BluVault;

/**
 * BluVault records, in each cloud's own database.
 */
@Repository
public class BluVaultDao {

    private final CloudDatabases cloudDatabases;

    public BluVaultDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /**
     * Inserts the BluVault, or replaces the stored one when it carries an id. One without an id
     * that is named like a stored one takes that one's place (keeping its components properties
     * when it carries none), so saving a name again edits it.
     */
    public void saveBluVault(int cloudId, String cloudName, BluVault bluVault) {
        if (bluVault.getId() == null) {
            BluVault stored = cloudDatabases.forCloud(cloudId).findOne(byName(bluVault.getBluVaultName()),
                    BluVault.class);
            if (stored != null) {
                bluVault.setId(stored.getId());
                if (bluVault.getComponentsProperties() == null) {
                    bluVault.setComponentsProperties(stored.getComponentsProperties());
                }
            }
        }
        cloudDatabases.forCloud(cloudId).save(bluVault);
    }

    /** Removes the BluVault with this id (hex string); an id that is not an ObjectId removes nothing. */
    public void deleteBluVault(int cloudId, String cloudName, String bluVaultId) {
        if (bluVaultId == null || !ObjectId.isValid(bluVaultId)) {
            return;
        }
        Query query = new Query(Criteria.where("id").is(new ObjectId(bluVaultId)));
        cloudDatabases.forCloud(cloudId).remove(query, BluVault.class);
    }

    public List<BluVault> getAllBluVaults(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(BluVault.class);
    }

    public boolean isBluVaultNameExist(int cloudId, String bluVaultName) {
        return cloudDatabases.forCloud(cloudId).exists(byName(bluVaultName), BluVault.class);
    }

    private static Query byName(String bluVaultName) {
        return new Query(Criteria.where("bluVaultName").is(bluVaultName));
    }
}
