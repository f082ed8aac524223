package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.CloudProperties;

/**
 * The clouds themselves (main database) and the settings each cloud keeps in its own database.
 */
@Repository
public class CloudDao {

    private static final int DEFAULT_PAGE_SIZE = 10;

    private final CloudDatabases cloudDatabases;

    public CloudDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    public List<Cloud> getAllClouds() {
        return cloudDatabases.main().findAll(Cloud.class);
    }

    /** The cloud of this id, or null. */
    public Cloud getCloudById(int cloudId) {
        return cloudDatabases.main().findOne(query(where("cloudId").is(cloudId)), Cloud.class);
    }

    /** The cloud of this name, or null. */
    public Cloud getCloudByName(String cloudName) {
        return cloudDatabases.main().findOne(query(where("cloudName").is(cloudName)), Cloud.class);
    }

    /** The cloud's one properties record, or the defaults when none is stored. */
    public CloudProperties getCloudProperties(int cloudId) {
        CloudProperties cloudProperties = cloudDatabases.forCloud(cloudId).findOne(new Query(), CloudProperties.class);
        if (cloudProperties == null) {
            cloudProperties = new CloudProperties();
            cloudProperties.setCloudId(cloudId);
        }
        return cloudProperties;
    }

    /**
     * Rows per page of the cloud's paged lists: its reportDisplayRecords setting, or 10 when it
     * has none.
     */
    public int getPageSize(int cloudId) {
        int rows = getCloudProperties(cloudId).getReportDisplayRecords();
        return rows > 0 ? rows : DEFAULT_PAGE_SIZE;
    }

    /**
     * Sorts the query by sortField and keeps page pageIndex (counted from 0) of pageSize rows; a
     * pageSize of 0 takes the cloud's page size.
     */
    public Query page(Query query, int cloudId, int pageIndex, int pageSize, String sortField) {
        int size = pageSize > 0 ? pageSize : getPageSize(cloudId);
        return query.with(Sort.by(sortField)).skip((long) Math.max(pageIndex, 0) * size).limit(size);
    }

    /** The credentials stored under this identity, or null. */
    public CloudCredentials getCloudCredentials(int cloudId, String identity) {
        return cloudDatabases.forCloud(cloudId).findOne(query(where("identity").is(identity)),
                CloudCredentials.class);
    }
}
