package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.MongoProperties;

/**
 * The cloud's database and installation settings (MongoProperties), in each cloud's own database.
 */
@Repository
public class MongoPropertiesDao {

    private final CloudDatabases cloudDatabases;

    public MongoPropertiesDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** True when a stored record marks the installation as hosted (hostedSetup "true", in any case). */
    public boolean checkHostedSetup(int cloudId) {
        Query query = new Query(Criteria.where("hostedSetup").regex("^true$", "i"));
        return cloudDatabases.forCloud(cloudId).exists(query, MongoProperties.class);
    }

    public List<MongoProperties> getAllMongoProperties(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(MongoProperties.class);
    }

    /** Replaces the stored record with the same id (inserts it when there is none). */
    public void updateMongoProperties(int cloudId, MongoProperties mongoProperties) {
        cloudDatabases.forCloud(cloudId).save(mongoProperties);
    }
}
