/*
 * Exercises NotificationsService against the MongoDB database of cloud 2004 and covers three
 * flows. The first is the single notification type of a cloud. The second is the list of saved
 * notification entries, with update and delete by id. The third is the lookup of user names mapped
 * to a backup or sync policy. The setup drops the database before each test, so counts and list
 * orders depend only on what that test stores. Policies are stored through their DAOs and users
 * are inserted as raw documents into the User collection, so the service reads data it did not
 * write itself.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.NotificationsTypeElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NotificationsType;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

class NotificationsServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 2004;

    @Autowired
    private NotificationsService notificationsService;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private SyncPolicyDao syncPolicyDao;

    @BeforeEach
    void clearCloud() {
        // Dropping the whole database rather than single collections also clears the raw user
        // documents and any NotificationsType left by an earlier test, which the count check at
        // the end of the first test relies on.
        template().getDb().drop();
    }

    @Test
    void notificationTypeIsReplacedAndShownWithThePolicyNames() {
        // The expected policy names below come back in this storing order, office then lab.
        storePolicy("office");
        storePolicy("lab");
        // Saving a type twice for the same cloud is expected to replace the first value, so "sms"
        // is read back and not "email".
        notificationsService.saveNotificationsType(CLOUD_ID, "acme", element("email", null, null));
        notificationsService.saveNotificationsType(CLOUD_ID, "acme", element("sms", null, null));

        NotificationsTypeElement notifications = notificationsService.getNotifications(CLOUD_ID, "acme");

        assertEquals("sms", notifications.getNotificationsType());
        // The saved elements carried null policy lists, so the expected names can only be those of
        // the two backup policies stored above.
        assertEquals(List.of("office", "lab"), notifications.getPolicyNames());
        // An empty Query counts every document in the NotificationsType collection, so 1 shows the
        // second save replaced the first instead of adding a second document.
        assertEquals(1, template().count(new Query(), NotificationsType.class));
    }

    @Test
    void savedNotificationsAreListedUpdatedAndDeleted() {
        // Unlike saveNotificationsType, each saveNotifications call adds an entry, and the entries
        // are listed in save order (email, then sms); the index-based ids below rely on that
        // order.
        notificationsService.saveNotifications(CLOUD_ID, "acme", element("email", List.of("office"), List.of("alice")));
        notificationsService.saveNotifications(CLOUD_ID, "acme", element("sms", List.of("lab"), List.of("bob")));
        List<NotificationsTypeElement> saved = notificationsService.getSavedNotifications(CLOUD_ID, "acme");
        assertEquals(2, saved.size());
        String emailId = saved.get(0).getId();
        String smsId = saved.get(1).getId();
        assertEquals(List.of("office"), saved.get(0).getPolicyNames());

        notificationsService.updateNotification(CLOUD_ID, "acme", emailId,
                element("email", List.of("office", "lab"), List.of("alice", "carol")));
        // An update with a fresh ObjectId that matches no entry must neither fail nor create one,
        // since exactly one entry remains at the end.
        notificationsService.updateNotification(CLOUD_ID, "acme", new ObjectId().toHexString(),
                element("fax", List.of(), List.of()));
        notificationsService.deleteSavedNotificationsById(CLOUD_ID, "acme", smsId);
        // A string that is not valid ObjectId hex must also be tolerated, with no exception and no
        // deletion.
        notificationsService.deleteSavedNotificationsById(CLOUD_ID, "acme", "not-an-id");

        List<NotificationsTypeElement> left = notificationsService.getSavedNotifications(CLOUD_ID, "acme");
        assertEquals(1, left.size());
        // After the update the email entry keeps its id and carries the new lists in full,
        // including the added "lab" and "carol".
        NotificationsTypeElement email = notificationsService.getSavedNotificationsForId(CLOUD_ID, "acme", emailId);
        assertEquals(emailId, email.getId());
        assertEquals("email", email.getNotificationsType());
        assertEquals(List.of("office", "lab"), email.getPolicyNames());
        assertEquals(List.of("alice", "carol"), email.getUserNames());
    }

    @Test
    void usersMappedToAPolicyAreListed() {
        storePolicy("office");
        storePolicy("lab");
        storePolicy("idle");
        // Users point at a backup policy through the policyName field: alice and bob at office,
        // carol at lab.
        storeUser("alice", "policyName", "office");
        storeUser("bob", "policyName", "office");
        storeUser("carol", "policyName", "lab");

        // The last argument picks the user field to match: "backupPolicy" matches policyName here,
        // while "syncPolicy" below matches syncPolicyName.
        NotificationsTypeElement officeUsers = notificationsService.getusersListForPolicy(CLOUD_ID, "acme", "office",
                "backupPolicy");
        NotificationsTypeElement idleUsers = notificationsService.getusersListForPolicy(CLOUD_ID, "acme", "idle",
                "backupPolicy");

        assertEquals(List.of("alice", "bob"), officeUsers.getUserNames());
        // A stored policy that no user references yields an empty list, not null.
        assertTrue(idleUsers.getUserNames().isEmpty());

        SyncPolicy team = new SyncPolicy();
        team.setPolicyName("team");
        // The sync policy is stored through its own DAO, and dave references it only through
        // syncPolicyName, so the lookup must switch fields when the type is "syncPolicy".
        syncPolicyDao.saveSyncPolicy(CLOUD_ID, "acme", team);
        storeUser("dave", "syncPolicyName", "team");
        assertEquals(List.of("dave"),
                notificationsService.getusersListForPolicy(CLOUD_ID, "acme", "team", "syncPolicy").getUserNames());
    }

    private MongoTemplate template() {
        // cloudDatabases is inherited from AbstractContextTest and gives the MongoTemplate of one
        // cloud's database; every helper writes through it.
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private void storePolicy(String name) {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy);
    }

    private void storeUser(String userName, String policyField, String policyName) {
        // The user document is built by hand with only userName and one policy field, and is
        // placed in the collection mapped to the User class.
        template().insert(new Document("userName", userName).append(policyField, policyName),
                template().getCollectionName(User.class));
    }

    /**
     * Either list may be null; the tests pass null where only the type matters.
     */
    private static NotificationsTypeElement element(String type, List<String> policyNames, List<String> userNames) {
        NotificationsTypeElement element = new NotificationsTypeElement();
        element.setNotificationsType(type);
        element.setPolicyNames(policyNames);
        element.setUserNames(userNames);
        return element;
    }
}
