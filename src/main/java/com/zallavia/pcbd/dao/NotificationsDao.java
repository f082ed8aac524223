package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.ReplaceOptions;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Notifications;
import com.zallavia.pcbd.domain.NotificationsType;

/**
 * The cloud's notification type (one record a cloud) and its saved notifications, in each
 * cloud's own database. Notifications are addressed by their id as a hex string; an id that is
 * not an ObjectId addresses none.
 */
@Repository
public class NotificationsDao {

    private final CloudDatabases cloudDatabases;

    public NotificationsDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Stores the cloud's notification type in place of the one stored before. */
    public void saveNotificationsType(int cloudId, String cloudName, NotificationsType notificationsType) {
        cloudDatabases.forCloud(cloudId).replace(new Query(), notificationsType,
                ReplaceOptions.replaceOptions().upsert());
    }

    /** The cloud's notification type, or null when none is stored. */
    public NotificationsType getNotifications(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findOne(new Query(), NotificationsType.class);
    }

    /** Inserts the notification, or replaces the stored one when it carries an id. */
    public void saveNotifications(int cloudId, String cloudName, Notifications notifications) {
        cloudDatabases.forCloud(cloudId).save(notifications);
    }

    public List<Notifications> getSavedNotifications(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(Notifications.class);
    }

    /** The notification with this id, or null. */
    public Notifications getSavedNotificationsForId(int cloudId, String cloudName, String notificationId) {
        if (!isId(notificationId)) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findById(new ObjectId(notificationId), Notifications.class);
    }

    /** Replaces the stored notification with this id by the given one, which keeps that id. */
    public void updateNotification(int cloudId, String cloudName, String notificationId,
            Notifications notifications) {
        if (!isId(notificationId)) {
            return;
        }
        cloudDatabases.forCloud(cloudId).replace(byId(notificationId), notifications);
    }

    public void deleteNotification(int cloudId, String cloudName, String notificationId) {
        if (!isId(notificationId)) {
            return;
        }
        cloudDatabases.forCloud(cloudId).remove(byId(notificationId), Notifications.class);
    }

    private static boolean isId(String id) {
        return id != null && ObjectId.isValid(id);
    }

    private static Query byId(String id) {
        return new Query(Criteria.where("id").is(new ObjectId(id)));
    }
}
