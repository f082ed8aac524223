/*
 * Checks network throttling rules against one cloud database. Named rules are created, read,
 * listed by a set of names and edited in place. Privacy gateway throttles carry no rule name; they
 * are grouped by gateway, filtered by throttle type and deleted by id. Each change writes an audit
 * entry, which the tests read raw in write order. The edit test also builds two policies that use
 * the rules and maps a user to each, then checks the users' mappings after the edit.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

class NetworkThrottlingServiceTest extends AbstractContextTest {

    /**
     * No other class in these files uses this cloud id, so dropping its database leaves their data
     * alone.
     */
    private static final int CLOUD_ID = 2002;

    @Autowired
    private NetworkThrottlingService networkThrottlingService;

    @Autowired
    private NetworkThrottlingDao networkThrottlingDao;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private UserBackupPolicyMappingDao userBackupPolicyMappingDao;

    @BeforeEach
    void clearCloud() {
        // Starting from an empty database makes the audit indexes below exact.
        template().getDb().drop();
    }

    @Test
    void rulesAreSavedAndLoaded() {
        networkThrottlingService.saveNetworkThrottling(CLOUD_ID, "acme", rule("office-hours", 512, 1024), "admin");
        networkThrottlingService.saveNetworkThrottling(CLOUD_ID, "acme", rule("night", 4096, 8192), "admin");

        NetworkThrottlingElement officeHours = networkThrottlingService.getNetworkThrottling(CLOUD_ID, "acme",
                "office-hours");
        // Every rule built by the helper spans 09:00 to 18:00; only the speeds vary.
        assertEquals("09:00", officeHours.getStartTime());
        assertEquals("18:00", officeHours.getEndTime());
        assertEquals(512, officeHours.getUploadSpeed());
        assertEquals(1024, officeHours.getDownloadSpeed());
        // The element's id is the string form of the stored entity's ObjectId.
        assertEquals(networkThrottlingDao.getNetworkThrottling(CLOUD_ID, "acme", "office-hours").getId().toString(),
                officeHours.getId());
        assertEquals(2, networkThrottlingService.getAllNetworkThrottling(CLOUD_ID, "acme").size());
        List<NetworkThrottlingElement> named = networkThrottlingService.getAllNetworkThrottling(CLOUD_ID, "acme",
                List.of("night", "unknown"));
        // The name list lookup skips "unknown", so only the night rule comes back.
        assertEquals(1, named.size());
        assertEquals(4096, named.get(0).getUploadSpeed());
        assertNull(networkThrottlingService.getNetworkThrottling(CLOUD_ID, "acme", "unknown"));

        List<Document> audits = audits();
        assertEquals(2, audits.size());
        // Creating a rule writes an audit entry whose object is the rule's name.
        assertEquals("created network throttling", audits.get(0).getString("action"));
        assertEquals("office-hours", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
    }

    @Test
    void editKeepsTheRuleAndRefreshesMappingsOfPoliciesUsingIt() {
        networkThrottlingService.saveNetworkThrottling(CLOUD_ID, "acme", rule("office-hours", 512, 1024), "admin");
        networkThrottlingService.saveNetworkThrottling(CLOUD_ID, "acme", rule("night", 4096, 8192), "admin");
        NetworkThrottling stored = networkThrottlingDao.getNetworkThrottling(CLOUD_ID, "acme", "office-hours");
        // Each policy holds one of the two rules. The policy helper saves it with maxVersions 1.
        BackupPolicy office = policy("office", stored);
        BackupPolicy other = policy("other", networkThrottlingDao.getNetworkThrottling(CLOUD_ID, "acme", "night"));
        storeUser("alice", office);
        // Inserts raw user documents that map alice to office and bob to other by policy name.
        storeUser("bob", other);
        office.setMaxVersions(7);
        other.setMaxVersions(9);
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", office);
        // Both policies are saved again with new maxVersions before the rule edit, so the mappings
        // can be checked against these latest values.
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", other);

        // This reuses the name office-hours with new speeds, so it must edit the stored rule
        // rather than add a third.
        networkThrottlingService.saveNetworkThrottling(CLOUD_ID, "acme", rule("office-hours", 256, 2048), "admin");

        assertEquals(2, networkThrottlingService.getAllNetworkThrottling(CLOUD_ID, "acme").size());
        NetworkThrottling edited = networkThrottlingDao.getNetworkThrottling(CLOUD_ID, "acme", "office-hours");
        // The edit keeps the stored rule's id and changes only its speeds.
        assertEquals(stored.getId(), edited.getId());
        assertEquals(256, edited.getUploadSpeed());
        assertEquals(2048, edited.getDownloadSpeed());
        assertEquals(7, mapping("alice").getBackupPolicy().getMaxVersions());
        // After the edit each user's mapping holds the latest maxVersions of the mapped policy: 7
        // for alice and 9 for bob.
        assertEquals(9, mapping("bob").getBackupPolicy().getMaxVersions());
        // After two creations the third audit entry records the edit; the test compares its action
        // text exactly as written.
        Document audit = audits().get(2);
        assertEquals("modifed network throttling", audit.getString("action"));
        assertEquals("office-hours", audit.getString("actionOnObject"));
    }

    @Test
    void privacyGatewayThrottlesAreSavedListedAndDeleted() {
        networkThrottlingService.savePGNetworkThrottling(CLOUD_ID, "acme", pgThrottle("pg1", "upload", "09:00"), "admin");
        networkThrottlingService.savePGNetworkThrottling(CLOUD_ID, "acme", pgThrottle("pg1", "download", "20:00"), "admin");
        // Two throttles on gateway pg1, one upload and one download, and one upload throttle on
        // pg2.
        networkThrottlingService.savePGNetworkThrottling(CLOUD_ID, "acme", pgThrottle("pg2", "upload", "10:00"), "admin");

        List<NetworkThrottlingElement> pg1 = networkThrottlingService.getAllNetworkThrottlingForPG(CLOUD_ID, "acme", "pg1");
        assertEquals(2, pg1.size());
        assertTrue(pg1.stream().allMatch(element -> "pg1".equals(element.getPrivacyGatewayName())));
        List<NetworkThrottlingElement> downloads = networkThrottlingService.getAllNetworkThrottlingForPGByType(CLOUD_ID,
                "acme", "pg1", "download");
        assertEquals(1, downloads.size());
        // Filtering by type leaves only the download throttle, which starts at 20:00.
        assertEquals("20:00", downloads.get(0).getStartTime());
        // An unknown gateway gives an empty list, not null.
        assertTrue(networkThrottlingService.getAllNetworkThrottlingForPG(CLOUD_ID, "acme", "unknown").isEmpty());
        // A gateway throttle has no name, so its audit object is its window, "start - end": 09:00
        // and 18:00 give "09:00 - 18:00".
        assertEquals("09:00 - 18:00", audits().get(0).getString("actionOnObject"));

        // Deletes by the element's string id, which the listing returned.
        networkThrottlingService.deletePGNetworkThrottling(CLOUD_ID, "acme", downloads.get(0).getId(), "admin");

        List<NetworkThrottlingElement> left = networkThrottlingService.getAllNetworkThrottlingForPG(CLOUD_ID, "acme", "pg1");
        assertEquals(1, left.size());
        assertEquals("upload", left.get(0).getThrottleType());
        // The delete leaves pg2's throttle untouched.
        assertEquals(1, networkThrottlingService.getAllNetworkThrottlingForPG(CLOUD_ID, "acme", "pg2").size());
        Document audit = audits().get(3);
        assertEquals("deleted network throttling", audit.getString("action"));
        // The fourth entry, after three creations, is the delete. Its object is the deleted
        // throttle's window, start 20:00 and end 18:00.
        assertEquals("20:00 - 18:00", audit.getString("actionOnObject"));
    }

    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    private UserBackupPolicyMapping mapping(String userName) {
        return userBackupPolicyMappingDao.getUserBackupPolicyMapping(CLOUD_ID, userName);
    }

    /**
     * The user document carries only the name and the mapped policy name.
     */
    private void storeUser(String userName, BackupPolicy policy) {
        template().insert(new Document("userName", userName).append("policyName", policy.getPolicyName()),
                template().getCollectionName(User.class));
    }

    /**
     * Saves the policy once and returns it, so the caller can change fields and save it again.
     */
    private BackupPolicy policy(String name, NetworkThrottling rule) {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        policy.setNetworkThrottlings(List.of(rule));
        policy.setMaxVersions(1);
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", policy);
        return policy;
    }

    private static NetworkThrottling rule(String name, int upload, int download) {
        NetworkThrottling rule = new NetworkThrottling();
        rule.setNetworkThrottlingName(name);
        rule.setStartTime("09:00");
        rule.setEndTime("18:00");
        rule.setUploadSpeed(upload);
        rule.setDownloadSpeed(download);
        return rule;
    }

    /**
     * A gateway throttle never gets a rule name, and its upload speed is fixed at 128 because no
     * test compares speeds here.
     */
    private static NetworkThrottling pgThrottle(String pgName, String type, String start) {
        NetworkThrottling throttle = new NetworkThrottling();
        throttle.setPrivacyGatewayName(pgName);
        throttle.setThrottleType(type);
        throttle.setStartTime(start);
        throttle.setEndTime("18:00");
        throttle.setUploadSpeed(128);
        return throttle;
    }
}
