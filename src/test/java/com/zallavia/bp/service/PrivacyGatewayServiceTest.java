/*
 * Runs the privacy gateway service against the Mongo database of cloud 3001, which is dropped
 * before each test. Backup, sync and office backup policies are seeded through their DAOs; users,
 * BluVaults and Mongo properties are inserted directly. Backup and sync policies start with
 * lastModifiedTimestamp 5, so a larger value afterwards shows a refresh. The tests cover saving
 * and listing gateways and the policy refresh that follows. They check that gateways and MS app
 * BluKrypts named by a policy survive delete, with the policy names returned. They check that
 * renaming an MS app BluKrypt host carries into the office policies that used it. Finally, they
 * check that server details keep the software update password encrypted at rest and plain when
 * read.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.MongoProperties;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * BluKrypts (privacy gateways), MS app BluKrypts, Mongo properties and server details, as the
 * PrivacyGatewayController handlers call them.
 */
class PrivacyGatewayServiceTest extends AbstractContextTest {

    /**
     * Cloud id and cloud name passed to the service and the policy DAOs throughout.
     */
    private static final int CLOUD_ID = 3001;
    private static final String CLOUD_NAME = "tgw-gateways";

    @Autowired
    private PrivacyGatewayService privacyGatewayService;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private SyncPolicyDao syncPolicyDao;

    @Autowired
    private OfficeBackupPolicyDao officeBackupPolicyDao;

    /**
     * Template for cloud 3001's database, reassigned and dropped in clearCloud.
     */
    private MongoTemplate db;

    @BeforeEach
    void clearCloud() {
        db = cloudDatabases.forCloud(CLOUD_ID);
        // Dropping the database leaves no gateways, policies or users from another test.
        db.getDb().drop();
    }

    @Test
    void gatewaysAreAddedEditedAndListed() {
        assertTrue(save(gateway("10.0.0.1", "bluvault", true)));
        assertTrue(save(gateway("10.0.0.2", "blusync", true)));
        // isGateWayNameExist matches on the gateway name given to the save.
        assertTrue(privacyGatewayService.isGateWayNameExist(CLOUD_ID, "10.0.0.1"));
        assertFalse(privacyGatewayService.isGateWayNameExist(CLOUD_ID, "10.0.0.9"));

        save(gateway("10.0.0.1", "bluvault", false));

        Map<String, PrivacyGatewayElement> byName = privacyGatewayService.getAllGateways(CLOUD_ID).stream()
                .collect(Collectors.toMap(PrivacyGatewayElement::getGatewayName, Function.identity()));
        assertEquals(2, byName.size());
        assertFalse(byName.get("10.0.0.1").isActive());
        assertTrue(byName.get("10.0.0.2").isActive());
        assertEquals("blusync", byName.get("10.0.0.2").getProductType());
        // The thread count of 4 set by gateway() comes back unchanged through getAllGateways.
        assertEquals(4, byName.get("10.0.0.2").getNoOfThreadsUsed());
    }

    @Test
    void aGatewayAnnouncingItselfIsAddedInactiveAndLeavesAStoredOneAsItIs() {
        save(gateway("10.0.0.1", "bluvault", true));

        // The two-argument overload with a name-only element leaves a stored gateway as it was:
        // still active and still bluvault.
        privacyGatewayService.saveorUpdateGateway(CLOUD_ID, announcement("10.0.0.1"));
        // The same call with an unknown name adds the gateway, and it starts inactive.
        privacyGatewayService.saveorUpdateGateway(CLOUD_ID, announcement("10.0.0.3"));

        Map<String, PrivacyGatewayElement> byName = privacyGatewayService.getAllGateways(CLOUD_ID).stream()
                .collect(Collectors.toMap(PrivacyGatewayElement::getGatewayName, Function.identity()));
        assertTrue(byName.get("10.0.0.1").isActive());
        assertEquals("bluvault", byName.get("10.0.0.1").getProductType());
        assertFalse(byName.get("10.0.0.3").isActive());
    }

    @Test
    void savingAnUnusedGatewayRefreshesThePoliciesOfItsProductOnly() {
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, CLOUD_NAME, backupPolicy("Default"));
        syncPolicyDao.saveSyncPolicy(CLOUD_ID, CLOUD_NAME, syncPolicy("Team"));
        // ann is assigned to both policies by name, so both of her modified times can be checked.
        db.insert(new Document("userName", "ann").append("policyName", "Default").append("syncPolicyName", "Team"),
                db.getCollectionName(User.class));

        assertTrue(save(gateway("10.0.0.1", "bluvault", true)));

        // The bluvault gateway moved the backup policy beyond 5 and copied that time into ann's
        // policyModifiedTime. The sync policy stays at 5 and her syncPolicyModifiedTime at 0.
        long refreshed = backupPolicyDao.getBackupPolicy(CLOUD_ID, CLOUD_NAME, "Default").getLastModifiedTimestamp();
        assertTrue(refreshed > 5);
        assertEquals(refreshed, userDao.getUserByName(CLOUD_ID, "ann").getPolicyModifiedTime());
        assertEquals(5, userDao.getSyncPolicyByPolicyName(CLOUD_ID, "Team").getLastModifiedTimestamp());
        assertEquals(0, userDao.getUserByName(CLOUD_ID, "ann").getSyncPolicyModifiedTime());
    }

    @Test
    void aGatewayHeldByAPolicyRefreshesNothingAndIsNotDeleted() {
        BackupPolicy policy = backupPolicy("Default");
        policy.setPrivacyGateways(List.of(storedGateway("10.0.0.1")));
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, CLOUD_NAME, policy);

        // Saving a gateway that a policy holds returns false and leaves the policy's timestamp at
        // 5.
        assertFalse(save(gateway("10.0.0.1", "bluvault", true)));
        assertEquals(5, backupPolicyDao.getBackupPolicy(CLOUD_ID, CLOUD_NAME, "Default").getLastModifiedTimestamp());

        save(gateway("10.0.0.2", "blusync", true));
        // deleteGateway returns the names of the policies holding the gateway. A non-empty list
        // means the gateway was kept; an empty list means it was removed, as the existence checks
        // confirm.
        assertEquals(List.of("Default"), privacyGatewayService.deleteGateway(CLOUD_ID, "10.0.0.1"));
        assertTrue(privacyGatewayService.isGateWayNameExist(CLOUD_ID, "10.0.0.1"));
        assertEquals(List.of(), privacyGatewayService.deleteGateway(CLOUD_ID, "10.0.0.2"));
        assertFalse(privacyGatewayService.isGateWayNameExist(CLOUD_ID, "10.0.0.2"));
    }

    @Test
    void msAppBluKryptHostChangeRepointsTheOfficePoliciesThatUsedIt() {
        // OneDrive points at m365.local and Exchange at other.local.
        officeBackupPolicyDao.saveOfficeBackupPolicy(CLOUD_ID, officePolicy("OneDrive", "m365.local"));
        officeBackupPolicyDao.saveOfficeBackupPolicy(CLOUD_ID, officePolicy("Exchange", "other.local"));
        privacyGatewayService.saveorUpdateMSAppBlukrypt(CLOUD_ID, msApp("m365.local", "443", null), CLOUD_NAME);
        // Both entries are created with a null prevhost, so each is a new MS app BluKrypt.
        privacyGatewayService.saveorUpdateMSAppBlukrypt(CLOUD_ID, msApp("spare.local", "443", null), CLOUD_NAME);

        // A prevhost of m365.local renames that entry to m365b.local on port 8443 instead of
        // adding a third. Only OneDrive, which used the old host, follows; Exchange keeps
        // other.local.
        assertTrue(privacyGatewayService.saveorUpdateMSAppBlukrypt(CLOUD_ID,
                msApp("m365b.local", "8443", "m365.local"), CLOUD_NAME));

        Map<String, String> portByHost = privacyGatewayService.getAllMSAppBlukrypt(CLOUD_ID).stream()
                .collect(Collectors.toMap(MSAppBluKryptElement::getHost, MSAppBluKryptElement::getPort));
        assertEquals(Map.of("m365b.local", "8443", "spare.local", "443"), portByHost);
        assertFalse(privacyGatewayService.isMSAppBluKryptExist(CLOUD_ID, "m365.local"));
        assertEquals("m365b.local", userDao.getOfficeBackupPolicyByPolicyName(CLOUD_ID, "OneDrive").getMsAppBluKrypt());
        assertEquals("other.local", userDao.getOfficeBackupPolicyByPolicyName(CLOUD_ID, "Exchange").getMsAppBluKrypt());
    }

    @Test
    void anMsAppBluKryptInUseIsNotDeleted() {
        officeBackupPolicyDao.saveOfficeBackupPolicy(CLOUD_ID, officePolicy("OneDrive", "m365.local"));
        privacyGatewayService.saveorUpdateMSAppBlukrypt(CLOUD_ID, msApp("m365.local", "443", null), CLOUD_NAME);
        privacyGatewayService.saveorUpdateMSAppBlukrypt(CLOUD_ID, msApp("spare.local", "443", null), CLOUD_NAME);

        // As with gateways, the result names the office policies still using the host. The entry
        // is deleted only when that list is empty.
        assertEquals(List.of("OneDrive"), privacyGatewayService.deleteMSBluKrypt(CLOUD_ID, "m365.local"));
        assertEquals(List.of(), privacyGatewayService.deleteMSBluKrypt(CLOUD_ID, "spare.local"));

        assertTrue(privacyGatewayService.isMSAppBluKryptExist(CLOUD_ID, "m365.local"));
        assertFalse(privacyGatewayService.isMSAppBluKryptExist(CLOUD_ID, "spare.local"));
    }

    @Test
    void mongoPropertiesAreEditedInPlace() {
        db.insert(mongoProperties("10.1.1.1", "/backup"));
        db.insert(mongoProperties("10.2.2.2", "/other"));
        MongoPropertiesElement element = privacyGatewayService.getAllMongoProperties(CLOUD_ID).stream()
                .filter(e -> "10.1.1.1".equals(e.getMongoIp())).findFirst().orElseThrow();

        element.setMongoIp("10.1.1.5");
        element.setHostedSetup("true");
        // Only the IP and hostedSetup change. Backupdir survives and the count stays at two, so
        // the record with this id is updated rather than a new one inserted.
        privacyGatewayService.updateMongoProperties(CLOUD_ID, element);

        List<MongoPropertiesElement> all = privacyGatewayService.getAllMongoProperties(CLOUD_ID);
        assertEquals(2, all.size());
        MongoPropertiesElement edited = all.stream().filter(e -> e.getId().equals(element.getId())).findFirst()
                .orElseThrow();
        assertEquals("10.1.1.5", edited.getMongoIp());
        assertEquals("/backup", edited.getBackupdir());
        assertEquals("true", edited.getHostedSetup());
    }

    @Test
    void serverDetailsKeepTheUpdatePasswordEncryptedForGatewaysAndBluVaults() throws Exception {
        PrivacyGatewayElement stored = gateway("10.0.0.1", "bluvault", true);
        // The gateway and the BluVault start with ports 80 and 81 in mutable maps.
        stored.setComponentsProperties(new HashMap<>(Map.of("port", "80")));
        save(stored);
        BluVault vault = new BluVault();
        vault.setBluVaultName("vault-1");
        vault.setComponentsProperties(new HashMap<>(Map.of("port", "81")));
        db.insert(vault);

        privacyGatewayService.saveorUpdateServerDetailsElement(CLOUD_ID, details("10.0.0.1", "s3cret"));
        // The same call serves a gateway name and a BluVault name.
        privacyGatewayService.saveorUpdateServerDetailsElement(CLOUD_ID, details("vault-1", "p4ss"));

        PrivacyGateway record = db.findOne(new Query(Criteria.where("gatewayName").is("10.0.0.1")),
                PrivacyGateway.class);
        // Read raw from the database, the stored password differs from the plain text but decrypts
        // to it with the settings key. The port was overwritten with 8080 from details().
        assertNotEquals("s3cret", record.getComponentsProperties().get("softwareUpdatePassword"));
        assertEquals("s3cret", decryptedWithTheSettingsKey(record.getComponentsProperties().get("softwareUpdatePassword")));
        assertEquals("8080", record.getComponentsProperties().get("port"));
        // getServerDetails hands back the password decrypted.
        assertEquals("s3cret", privacyGatewayService.getServerDetails(CLOUD_ID, "10.0.0.1").getComponentsProperties()
                .get("softwareUpdatePassword"));
        PrivacyGatewayElement vaultDetails = privacyGatewayService.getServerDetails(CLOUD_ID, "vault-1");
        // For a BluVault the returned element carries the BluVault name as its gatewayName.
        assertEquals("vault-1", vaultDetails.getGatewayName());
        assertEquals("p4ss", vaultDetails.getComponentsProperties().get("softwareUpdatePassword"));
        // A name matching neither a gateway nor a BluVault gives null.
        assertNull(privacyGatewayService.getServerDetails(CLOUD_ID, "10.0.0.9"));

        // This round sends only a port. Afterwards both maps hold the new port together with the
        // earlier password, so the incoming entries are merged into the stored map rather than
        // replacing it.
        for (String name : List.of("10.0.0.1", "vault-1")) {
            PrivacyGatewayElement portOnly = new PrivacyGatewayElement();
            portOnly.setGatewayName(name);
            portOnly.setComponentsProperties(new HashMap<>(Map.of("port", "9090")));
            privacyGatewayService.saveorUpdateServerDetailsElement(CLOUD_ID, portOnly);
        }
        assertEquals(Map.of("port", "9090", "softwareUpdatePassword", "s3cret"),
                privacyGatewayService.getServerDetails(CLOUD_ID, "10.0.0.1").getComponentsProperties());
        assertEquals(Map.of("port", "9090", "softwareUpdatePassword", "p4ss"),
                privacyGatewayService.getServerDetails(CLOUD_ID, "vault-1").getComponentsProperties());
    }

    @Test
    void serverDetailsAreSavedForGatewaysAndBluVaultsStoredWithoutProperties() {
        // A separate cloud, dropped here, holds only records stored without any property map.
        int cloudId = 6400;
        MongoTemplate own = cloudDatabases.forCloud(cloudId);
        own.getDb().drop();
        privacyGatewayService.saveorUpdateGateway(cloudId, announcement("10.0.0.1"));
        privacyGatewayService.saveorUpdateGateway(cloudId, gateway("10.0.0.2", "blusync", true), CLOUD_NAME);
        BluVault vault = new BluVault();
        vault.setBluVaultName("vault-1");
        own.insert(vault);

        for (String name : List.of("10.0.0.1", "10.0.0.2", "vault-1", "10.0.0.9")) {
            privacyGatewayService.saveorUpdateServerDetailsElement(cloudId, details(name, "pw-" + name));
        }

        for (String name : List.of("10.0.0.1", "10.0.0.2", "vault-1")) {
            assertEquals(Map.of("port", "8080", "softwareUpdatePassword", "pw-" + name),
                    privacyGatewayService.getServerDetails(cloudId, name).getComponentsProperties());
        }
        assertNull(privacyGatewayService.getServerDetails(cloudId, "10.0.0.9"));
    }

    /** The stored password decrypted with the key of the setting privacyGateway.passwordKey (AbstractContextTest). */
    private static String decryptedWithTheSettingsKey(String stored) throws Exception {
        // Uses the provider's default mode and padding for AES with the bytes of the key string as
        // the key. The stored value is Base64 text, so it is decoded before doFinal.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("test-gateway-key".getBytes(), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(stored)));
    }

    private boolean save(PrivacyGatewayElement element) {
        // Three-argument overload with the cloud name; several tests assert its boolean result.
        return privacyGatewayService.saveorUpdateGateway(CLOUD_ID, element, CLOUD_NAME);
    }

    private static PrivacyGatewayElement gateway(String name, String productType, boolean active) {
        PrivacyGatewayElement element = new PrivacyGatewayElement();
        element.setGatewayName(name);
        // Type "PG" and four threads are the same for every gateway; the name, product and active
        // flag are what the tests vary.
        element.setType("PG");
        element.setProductType(productType);
        element.setNoOfThreadsUsed(4);
        element.setActive(active);
        return element;
    }

    private static PrivacyGatewayElement announcement(String name) {
        // Only the name is set, which the service treats differently from a full gateway save.
        PrivacyGatewayElement element = new PrivacyGatewayElement();
        element.setGatewayName(name);
        return element;
    }

    private static PrivacyGatewayElement details(String name, String password) {
        PrivacyGatewayElement element = new PrivacyGatewayElement();
        element.setGatewayName(name);
        // Port "8080" always travels with the password, and the port assertions compare against
        // that value.
        element.setComponentsProperties(new HashMap<>(Map.of("softwareUpdatePassword", password, "port", "8080")));
        return element;
    }

    private static PrivacyGateway storedGateway(String name) {
        // BackupPolicy holds PrivacyGateway records, not elements; a name alone is enough to mark
        // the gateway as in use.
        PrivacyGateway gateway = new PrivacyGateway();
        gateway.setGatewayName(name);
        return gateway;
    }

    private static BackupPolicy backupPolicy(String name) {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        policy.setLastModifiedTimestamp(5);
        return policy;
    }

    private static SyncPolicy syncPolicy(String name) {
        SyncPolicy policy = new SyncPolicy();
        policy.setPolicyName(name);
        policy.setLastModifiedTimestamp(5);
        return policy;
    }

    private static OfficeBackupPolicy officePolicy(String name, String msAppBluKrypt) {
        OfficeBackupPolicy policy = new OfficeBackupPolicy();
        policy.setPolicyName(name);
        policy.setMsAppBluKrypt(msAppBluKrypt);
        return policy;
    }

    private static MSAppBluKryptElement msApp(String host, String port, String prevhost) {
        MSAppBluKryptElement element = new MSAppBluKryptElement();
        // Name and host are the same value. A null prevhost saves a new entry; a non-null one
        // names the host being replaced.
        element.setName(host);
        element.setHost(host);
        element.setPort(port);
        element.setPrevhost(prevhost);
        return element;
    }

    private static MongoProperties mongoProperties(String mongoIp, String backupdir) {
        // No id is set. Mongo assigns one on insert, and the edit test reads it back through
        // getId.
        MongoProperties properties = new MongoProperties();
        properties.setMongoIp(mongoIp);
        properties.setBackupdir(backupdir);
        return properties;
    }
}
