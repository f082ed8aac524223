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

    /** Inserts the scheduler, or replaces the stored one when it carries an id. */
    public void saveReportScheduler(int cloudId, ReportScheduler reportScheduler) {
        cloudDatabases.forCloud(cloudId).save(reportScheduler);
    }

    /** The scheduler of this id (hex), or null; an id that is not an ObjectId names none. */
    public ReportScheduler getReportSchedulerById(int cloudId, String id) {
        if (id == null || !org.bson.types.ObjectId.isValid(id)) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findById(new org.bson.types.ObjectId(id), ReportScheduler.class);
    }

    /** Removes the scheduler of this id (hex); an id that is not an ObjectId removes nothing. */
    public void deleteReportSchedulerById(int cloudId, String id) {
        if (id != null && org.bson.types.ObjectId.isValid(id)) {
            cloudDatabases.forCloud(cloudId).remove(
                    new Query(Criteria.where("_id").is(new org.bson.types.ObjectId(id))), ReportScheduler.class);
        }
    }

    /** The schedulers of this scheduler name. */
    public java.util.List<ReportScheduler> getReportSchedulersBySchedulerName(int cloudId, String schedulerName) {
        return cloudDatabases.forCloud(cloudId).find(new Query(Criteria.where("schedulerName").is(schedulerName)),
                ReportScheduler.class);
    }
}
