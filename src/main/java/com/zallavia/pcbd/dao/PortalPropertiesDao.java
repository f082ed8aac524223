package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.ReplaceOptions;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.PortalProperties;

/**
 * The portal properties (one record a cloud) and the branding items (unique by file name), in
 * each cloud's own database.
 */
@Repository
public class PortalPropertiesDao {

    private final CloudDatabases cloudDatabases;

    public PortalPropertiesDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The cloud's portal properties, or null when none are stored. */
    public PortalProperties getPortalProperties(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findOne(new Query(), PortalProperties.class);
    }

    /** Stores the cloud's portal properties in place of the ones stored before. */
    public void savePortalProperties(int cloudId, PortalProperties portalProperties) {
        cloudDatabases.forCloud(cloudId).replace(new Query(), portalProperties,
                ReplaceOptions.replaceOptions().upsert());
    }

    /** The branding item with this file name, or null. */
    public PortalBrandingItem getBrandingItem(int cloudId, String fileName) {
        return cloudDatabases.forCloud(cloudId).findOne(byFileName(fileName), PortalBrandingItem.class);
    }

    public List<PortalBrandingItem> getBrandingItems(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(PortalBrandingItem.class);
    }

    /** Inserts the item, or replaces the stored one when it carries an id. */
    public void saveBrandingItem(int cloudId, PortalBrandingItem portalBrandingItem) {
        cloudDatabases.forCloud(cloudId).save(portalBrandingItem);
    }

    /** Removes the branding item with this file name; false when there was none. */
    public boolean deleteBrandingItem(int cloudId, String fileName) {
        return cloudDatabases.forCloud(cloudId).remove(byFileName(fileName), PortalBrandingItem.class)
                .getDeletedCount() > 0;
    }

    private static Query byFileName(String fileName) {
        return new Query(Criteria.where("fileName").is(fileName));
    }
}
