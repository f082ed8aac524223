/*
 * Checks SyncPolicyService against a cloud database that setUp drops and then seeds with one
 * network throttling, one inclusion filter, three privacy gateways and the cloud's report page
 * size. Tests save SyncPolicyElements built by sync() and read them back through the service or
 * SyncPolicyDao. They check the audit history, the users mapped to a policy, paging, the
 * policy-modified check and the policy element sent to an agent. storeUser writes raw documents,
 * so each test controls exactly which sync fields a user has. One test uses a second cloud's
 * database, whose audits come only from its own saves.
 */
package com.zallavia.sp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

class SyncPolicyServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 1003;
    private static final String CLOUD = "acme";

    @Autowired
    private SyncPolicyService syncService;

    @Autowired
    private SyncPolicyDao syncPolicyDao;

    @BeforeEach
    void setUp() {
        // Dropping the database first means each test starts with only the records stored below.
        template().getDb().drop();
        NetworkThrottling slow = new NetworkThrottling();
        slow.setNetworkThrottlingName("slow");
        slow.setEndTime("18:00");
        template().save(slow);
        InclusionFilter docs = new InclusionFilter();
        docs.setFilterName("docs");
        docs.setExtensionName("docx");
        template().save(docs);
        // The three gateways carry two different product types and no product, so the agent test
        // can show which of them reach a sync agent.
        storeGateway("pg1", "blusync");
        storeGateway("vault-only", "bluvault");
        storeGateway("any", null);
        // reportDisplayRecords 2 matches the two names per page that listsPagesNamesAndCounts
        // expects.
        template().insert(new Document("cloudId", CLOUD_ID).append("reportDisplayRecords", 2),
                template().getCollectionName(CloudProperties.class));
    }

    @Test
    void createdPoliciesAreLoadedByName() {
        // Staff names one stored gateway and one that doesn't exist, and sync() names the stored
        // filter docs plus a missing one; loading keeps only pg1 and docs.
        SyncPolicyElement staff = sync("Staff", 5);
        staff.getPrivacyGatewayMappingElement().setPrivacyGatewayNames(List.of("pg1", "pg-unknown"));
        syncService.saveSyncPolicy(CLOUD_ID, CLOUD, staff, "admin");
        syncService.saveSyncPolicy(CLOUD_ID, CLOUD, sync("Guests", 2), "admin");

        SyncPolicyElement loaded = syncService.getSyncPolicy(CLOUD_ID, CLOUD, "Staff");
        assertEquals(5, loaded.getMaxVersions());
        assertEquals(List.of("slow"), loaded.getNetworkThrottlingNames());
        assertEquals(List.of("docs"), loaded.getFilterInclusionName());
        // The filter's extension comes back as its filters text, and the filter type set on the
        // element is kept.
        assertEquals("docx", loaded.getInclusionFilterElement().get(0).getFilters());
        assertEquals("inclusion", loaded.getInclusionFilterElement().get(0).getFilterType());
        assertEquals(List.of("pg1"), loaded.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());
        assertEquals(2, syncService.getSyncPolicy(CLOUD_ID, CLOUD, "Guests").getMaxVersions());
        // An unknown policy name gives null, not an empty element.
        assertNull(syncService.getSyncPolicy(CLOUD_ID, CLOUD, "Unknown"));
        assertEquals(2, syncService.getAllSyncPolicies(CLOUD_ID, CLOUD).size());

        // Each save writes one audit record; the first is the Staff creation by admin, with the
        // create action type.
        List<Document> audits = audits();
        assertEquals(2, audits.size());
        assertEquals("created sync policy", audits.get(0).getString("action"));
        assertEquals("Staff", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
        assertEquals(PCActionTypes.SYNC_POLICY_CREATE.getActionTypeValue(), audits.get(0).getInteger("actionType"));
    }

    @Test
    void editKeepsTheRecordAuditsChangesAndRefreshesMappedUsers() {
        syncService.saveSyncPolicy(CLOUD_ID, CLOUD, sync("Staff", 5), "admin");
        // The id is kept to show that the later save updates this record instead of inserting
        // another.
        ObjectId id = syncPolicyDao.getSyncPolicy(CLOUD_ID, CLOUD, "Staff").getId();
        // carol maps to another policy and her record has no syncPolicyModifiedTime, so it is
        // expected to stay 0.
        storeUser("alice", "syncPolicyName", "Staff");
        storeUser("bob", "syncPolicyName", "Staff");
        storeUser("carol", "syncPolicyName", "Other");

        // Resaving Staff with 7 versions under a different user is an edit: one stored record
        // keeps the same id and gets a positive lastModifiedTimestamp, which is copied to every
        // mapped user.
        syncService.saveSyncPolicy(CLOUD_ID, CLOUD, sync("Staff", 7), "editor");

        assertEquals(1, template().findAll(SyncPolicy.class).size());
        SyncPolicy stored = syncPolicyDao.getSyncPolicy(CLOUD_ID, CLOUD, "Staff");
        assertEquals(id, stored.getId());
        assertTrue(stored.getLastModifiedTimestamp() > 0);
        assertEquals(7, syncService.getSyncPolicy(CLOUD_ID, CLOUD, "Staff").getMaxVersions());
        assertEquals(stored.getLastModifiedTimestamp(), userDao.getUserByName(CLOUD_ID, "alice").getSyncPolicyModifiedTime());
        assertEquals(stored.getLastModifiedTimestamp(), userDao.getUserByName(CLOUD_ID, "bob").getSyncPolicyModifiedTime());
        assertEquals(0, userDao.getUserByName(CLOUD_ID, "carol").getSyncPolicyModifiedTime());

        // The edit audit's text begins with a space and lists the changed fields, here
        // maxVersions, and its actionOnObject is empty.
        Document audit = audits().get(1);
        String action = audit.getString("action");
        assertTrue(action.startsWith(" modified sync policy Staff. The changed fields are "), action);
        assertTrue(action.contains("maxVersions"), action);
        assertEquals("", audit.getString("actionOnObject"));
        assertEquals(PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue(), audit.getInteger("actionType"));
    }

    @Test
    void resavingAnUnchangedPolicyAuditsNoChange() {
        int cloudId = 6402;
        // Cloud 6402 has its own database, dropped here, so its audit collection holds only the
        // records from this test's four saves.
        MongoTemplate own = cloudDatabases.forCloud(cloudId);
        own.getDb().drop();
        // The policy names both throttlings, which exist only in this database.
        for (String name : List.of("slow", "night")) {
            NetworkThrottling throttling = new NetworkThrottling();
            throttling.setNetworkThrottlingName(name);
            own.save(throttling);
        }
        SyncPolicyElement staff = sync("Staff", 5);
        staff.setNetworkThrottlingNames(List.of("slow", "night"));

        // The saves run in this order: create Staff, create Guests, resave the identical Staff,
        // then resave Guests with 3 versions. Staff is the same object both times, so its second
        // save changes nothing.
        for (SyncPolicyElement element : List.of(staff, sync("Guests", 2), staff, sync("Guests", 3))) {
            element.setFilterInclusionName(element == staff ? null : List.of()); // no filter: null or empty
            syncService.saveSyncPolicy(cloudId, CLOUD, element, "admin");
        }

        // Only three audits are expected: the unchanged Staff resave writes none, and the Guests
        // edit names maxVersions alone.
        assertEquals(List.of("created sync policy", "created sync policy",
                " modified sync policy Guests. The changed fields are maxVersions"),
                own.findAll(Document.class, own.getCollectionName(AuditHistory.class)).stream()
                        .map(audit -> audit.getString("action")).collect(Collectors.toList()));
    }

    @Test
    void listsPagesNamesAndCounts() {
        // Saved as b, A, c, the names come back sorted A, b, c. With two per page, page 0 holds A
        // and b and page 1 holds c.
        for (String name : List.of("b", "A", "c")) {
            syncService.saveSyncPolicy(CLOUD_ID, CLOUD, sync(name, 1), "admin");
        }

        assertEquals(List.of("A", "b", "c"), syncService.getAllSyncPoliciyNames(CLOUD_ID, CLOUD));
        assertEquals(List.of("A", "b"), names(syncService.getAllSyncPoliciesWithPagination(CLOUD_ID, 0)));
        assertEquals(List.of("c"), names(syncService.getAllSyncPoliciesWithPagination(CLOUD_ID, 1)));
        // A name filter keeps only the named policies that exist, so c and zz give c; an empty
        // filter list counts all 3.
        assertEquals(List.of("c"),
                names(syncService.getAllSyncPoliciesWithPagination(CLOUD_ID, List.of("c", "zz"), 0)));
        assertEquals(3, syncService.getSyncPoliciesCount(CLOUD_ID));
        assertEquals(3, syncService.getSyncPoliciesCount(CLOUD_ID, List.of()));
        assertEquals(1, syncService.getSyncPoliciesCount(CLOUD_ID, List.of("c", "zz")));
    }

    @Test
    void versionCheckComparesThePolicyTimeWithTheUsersSyncPolicyTime() {
        // The policy is inserted raw with lastModifiedTimestamp 1000, so no save or audit takes
        // place.
        template().insert(new Document("policyName", "Staff").append("lastModifiedTimestamp", 1000L),
                template().getCollectionName(SyncPolicy.class));
        // Each user's syncPolicyModifiedTime is compared with the policy's 1000: 900 and an equal
        // 1000 count as modified, 2000 does not. policyModifiedTime values of 5000 or 0 don't
        // change these results. erin's policy doesn't exist, dave has only a backup policyName and
        // nobody has no record, so all three give false.
        storeUser("alice", "syncPolicyName", "Staff", "syncPolicyModifiedTime", 900L, "policyModifiedTime", 5000L);
        storeUser("carol", "syncPolicyName", "Staff", "syncPolicyModifiedTime", 1000L);
        storeUser("bob", "syncPolicyName", "Staff", "syncPolicyModifiedTime", 2000L, "policyModifiedTime", 0L);
        storeUser("erin", "syncPolicyName", "Gone");
        storeUser("dave", "policyName", "Staff");

        assertTrue(syncService.isPolicyModified(CLOUD_ID, CLOUD, "alice", 0));
        assertTrue(syncService.isPolicyModified(CLOUD_ID, CLOUD, "carol", 0));
        assertFalse(syncService.isPolicyModified(CLOUD_ID, CLOUD, "bob", 0));
        assertFalse(syncService.isPolicyModified(CLOUD_ID, CLOUD, "erin", 0));
        assertFalse(syncService.isPolicyModified(CLOUD_ID, CLOUD, "dave", 0));
        assertFalse(syncService.isPolicyModified(CLOUD_ID, CLOUD, "nobody", 0));
    }

    @Test
    void agentPolicyForUserAndDevice() {
        SyncPolicyElement staff = sync("Staff", 5);
        // fileChunkableSize is set as a number and expected back as the text 64.
        staff.setFileChunkableSize(64);
        syncService.saveSyncPolicy(CLOUD_ID, CLOUD, staff, "admin");
        // alice's time of 1234 is what the agent element carries as its lastModifiedTimestamp, not
        // the policy's own time.
        storeUser("alice", "syncPolicyName", "Staff", "syncPolicyModifiedTime", 1234L);

        BluSyncGroupSyncPolicyElement element = syncService.getBluSyncGroupSyncPolicyElement(CLOUD_ID, CLOUD, "alice",
                "dev-1");
        assertEquals("Staff", element.getPolicygroupName());
        assertEquals(5, element.getMaxVersions());
        assertEquals("64", element.getFileChunkableSize());
        assertEquals(1234L, element.getLastModifiedTimestamp());
        assertEquals("docs", element.getInclusionFilterElement().getFilterName());
        assertEquals("docx", element.getInclusionFilterElement().getFilters());
        // Staff maps no gateway names, yet the agent gets pg1 and any; vault-only, the gateway
        // with the other product type, is expected to be absent.
        assertEquals(List.of("pg1", "any"), element.getBSPrivacyGatewayMappingElement().getBsPrivacyGatewayElementsList()
                .stream().map(BSPrivacyGatewayElement::getName).collect(Collectors.toList()));
        assertEquals("18:00", element.getNetworkThrottlingElements().get(0).getEndTime());

        // bob has no user record, so there is no mapping and null comes back.
        assertEquals("Staff", syncService.getUserPolicyMapping(CLOUD_ID, "alice").getSyncPolicy().getPolicyName());
        assertNull(syncService.getUserPolicyMapping(CLOUD_ID, "bob"));
    }

    private MongoTemplate template() {
        // Looked up from cloudDatabases on each call rather than held in a field.
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        // Raw audit documents, read by field name rather than through AuditHistory.
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    private void storeGateway(String name, String productType) {
        PrivacyGateway gateway = new PrivacyGateway();
        gateway.setGatewayName(name);
        gateway.setProductType(productType);
        template().save(gateway);
    }

    /**
     * Fields come as name/value pairs after the user name. An odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
     */
    private void storeUser(String userName, Object... fields) {
        Document user = new Document("userName", userName);
        for (int i = 0; i < fields.length; i += 2) {
            user.append((String) fields[i], fields[i + 1]);
        }
        template().insert(user, template().getCollectionName(User.class));
    }

    private static List<String> names(List<SyncPolicyElement> elements) {
        return elements.stream().map(SyncPolicyElement::getPolicygroupName).collect(Collectors.toList());
    }

    /**
     * Every list field gets a value, empty where the test needs nothing. The filter list includes
     * the unknown name missing, and no gateway names are set.
     */
    private static SyncPolicyElement sync(String name, int maxVersions) {
        SyncPolicyElement element = new SyncPolicyElement();
        element.setPolicygroupName(name);
        element.setMaxVersions(maxVersions);
        element.setNetworkThrottlingNames(List.of("slow"));
        element.setFilterInclusionName(List.of("docs", "missing"));
        element.setFilterType("inclusion");
        element.setNwFromClientToPGMB(10);
        element.setEndpointUiPreferences(List.of());
        element.setEndpointDisabledUiPreferences(List.of());
        element.setShareDomainIncExclusions(List.of());
        element.setShareDomainIncExclusionsException(List.of());
        PrivacyGatewayMappingElement gateways = new PrivacyGatewayMappingElement();
        gateways.setPrivacyGatewayNames(List.of());
        element.setPrivacyGatewayMappingElement(gateways);
        return element;
    }
}
