package com.zallavia.pcbd.dao;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.ReportScheduler;

/**
 * Report schedulers, in each cloud's own database.
 */
@Repository
public class ReportSchedulerDao {

    private final CloudDatabases cloudDatabases;

    public ReportSchedulerDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The scheduler with this scheduler name and display name, or null. */
    public ReportScheduler getReportSchedulerByDisplyName(int cloudId, String schedulerName, String displayName) {
        Query query = new Query(Criteria.where("schedulerName").is(schedulerName).and("displayName").is(displayName));
        return cloudDatabases.forCloud(cloudId).findOne(query, ReportScheduler.class);
    }
}
