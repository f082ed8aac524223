package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.Schedule;

/**
 * Backup schedules and no-backup windows of a cloud, each looked up by its schedule name.
 */
@Repository
public class SchedulesDao {

    private static final String SCHEDULE_NAME = "scheduleName";

    private final CloudDatabases cloudDatabases;

    public SchedulesDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The schedule of this name, or null. */
    public Schedule getSchedule(int cloudId, String cloudName, String scheduleName) {
        return cloudDatabases.forCloud(cloudId).findOne(query(where(SCHEDULE_NAME).is(scheduleName)),
                Schedule.class);
    }

    /** The schedules whose names are listed; a null or empty list gives an empty list. */
    public List<Schedule> getSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
        if (CollectionUtils.isEmpty(scheduleNames)) {
            return new ArrayList<>();
        }
        return cloudDatabases.forCloud(cloudId).find(query(where(SCHEDULE_NAME).in(scheduleNames)),
                Schedule.class);
    }

    /** The schedules with these ids; a null or empty list gives an empty list. */
    public List<Schedule> getSchedulesByIds(int cloudId, List<ObjectId> scheduleIds) {
        if (CollectionUtils.isEmpty(scheduleIds)) {
            return new ArrayList<>();
        }
        return cloudDatabases.forCloud(cloudId).find(query(where("id").in(scheduleIds)), Schedule.class);
    }

    public List<Schedule> getAllSchedules(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(Schedule.class);
    }

    /** Inserts the schedule, or replaces the stored one when it carries its id. */
    public void saveSchedule(int cloudId, String cloudName, Schedule schedule) {
        saveScheduleData(cloudId, cloudName, schedule);
    }

    /** As saveSchedule, and gives back the saved schedule; the policies using it get it as saved. */
    public Schedule saveScheduleData(int cloudId, String cloudName, Schedule schedule) {
        Schedule saved = cloudDatabases.forCloud(cloudId).save(schedule);
        BackupPolicyDao.refreshPolicyCopies(cloudDatabases.forCloud(cloudId), saved.getId(), saved, "schedules");
        return saved;
    }

    /** True when a schedule of this name was removed. */
    public boolean removeSchedule(int cloudId, String scheduleName) {
        return cloudDatabases.forCloud(cloudId).remove(query(where(SCHEDULE_NAME).is(scheduleName)),
                Schedule.class).getDeletedCount() > 0;
    }

    /** The no-backup window of this name, or null. */
    public NoBkpSchedule getNobkpSchedule(int cloudId, String cloudName, String scheduleName) {
        return cloudDatabases.forCloud(cloudId).findOne(query(where(SCHEDULE_NAME).is(scheduleName)),
                NoBkpSchedule.class);
    }

    /** The no-backup windows whose names are listed; a null or empty list gives an empty list. */
    public List<NoBkpSchedule> getNoBKPSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
        if (CollectionUtils.isEmpty(scheduleNames)) {
            return new ArrayList<>();
        }
        return cloudDatabases.forCloud(cloudId).find(query(where(SCHEDULE_NAME).in(scheduleNames)),
                NoBkpSchedule.class);
    }

    public List<NoBkpSchedule> getAllNoBkpSchedules(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(NoBkpSchedule.class);
    }

    /** Inserts the window, or replaces the stored one when it carries its id; the policies using it get it as saved. */
    public void saveNoBkpSchedule(int cloudId, String cloudName, NoBkpSchedule schedule) {
        cloudDatabases.forCloud(cloudId).save(schedule);
        BackupPolicyDao.refreshPolicyCopies(cloudDatabases.forCloud(cloudId), schedule.getId(), schedule,
                "noBkpSchedules");
    }

    /** True when a no-backup window of this name was removed. */
    public boolean removeNoBkpSchedule(int cloudId, String scheduleName) {
        return cloudDatabases.forCloud(cloudId).remove(query(where(SCHEDULE_NAME).is(scheduleName)),
                NoBkpSchedule.class).getDeletedCount() > 0;
    }
}
