/*
 * Runs the portal properties service against the Mongo database of cloud 3006 and against a local
 * HTTP server. The database is dropped before each test. The server records the method and URI of
 * every request and answers with a status the test can change. Setup stores a cloud properties
 * document whose ParaCloud URL carries that server's port, so any mail-template reset the service
 * sends shows up in received. The tests check three things: a component update replaces the map
 * but keeps the stored component name; branding items stay one per file name and turn the branding
 * flag off on BluVaults that have it; and deleting emails.xml sends a reset, and if that reset
 * fails the item is kept.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.PortalProperties;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.web.client.RestClientException;

/**
 * Portal properties and branding items (PortalPropertiescontroller); deleting the mail templates
 * resets them on the ParaCloud host that the cloud's stored properties name.
 */
class PortalPropertiesServiceTest extends AbstractContextTest {

    /**
     * Cloud whose database setup drops and reseeds before each test.
     */
    private static final int CLOUD_ID = 3006;

    @Autowired
    private PortalPropertiesService portalPropertiesService;

    @Autowired
    private PortalPropertiesDao portalPropertiesDao;

    /**
     * Template for this cloud's database, reassigned in setup. Tests insert raw documents through
     * it, and storedBluVault reads BluVaults back through it.
     */
    private MongoTemplate db;
    /**
     * Started fresh for each test on a port the system picks, and stopped after each test.
     */
    private HttpServer paraCloud;
    /**
     * Method and URI of each handled request, in arrival order. It is copy-on-write because the
     * server's dispatcher thread appends while the test thread reads.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Status code of every response, 200 unless a test changes it. It is volatile so a value set
     * on the test thread is seen by the handler thread.
     */
    private volatile int answerStatus = 200;

    @BeforeEach
    void startParaCloud() throws Exception {
        db = cloudDatabases.forCloud(CLOUD_ID);
        // Dropping the whole database gives each test an empty cloud, so properties or branding
        // items from an earlier test cannot affect the assertions.
        db.getDb().drop();
        // Port 0 asks for any free port; the port actually bound is read back from getAddress()
        // when the URL is stored below.
        paraCloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paraCloud.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the status with no body; close then ends the exchange.
            exchange.sendResponseHeaders(answerStatus, -1);
            exchange.close();
        });
        paraCloud.start();
        // The server speaks plain HTTP while the URL says https. The delete test's recorded PUT
        // shows the service still reaches it with httpEnabled set to true.
        db.insert(new Document("cloudId", CLOUD_ID)
                .append("propertyFileValueParacloudUrl", "https://127.0.0.1:" + paraCloud.getAddress().getPort())
                .append("httpEnabled", true), db.getCollectionName(CloudProperties.class));
    }

    @AfterEach
    void stopParaCloud() {
        // A delay of zero stops the server at once instead of waiting for open exchanges.
        paraCloud.stop(0);
    }

    @Test
    void componentsAreReplacedAndTheComponentNameKept() {
        PortalProperties stored = new PortalProperties();
        stored.setComponentName("portal");
        // The stored map holds eyeOption, which the new map lacks. The final equality shows
        // eyeOption is dropped, not merged.
        stored.setComponentsProperties(Map.of("eyeOption", true, "IDEAL_TIMEOUT", 10));
        portalPropertiesDao.savePortalProperties(CLOUD_ID, stored);

        // The element's component name is "ignored" (see element()), yet "portal" survives, so
        // only the map is taken from the element.
        assertTrue(portalPropertiesService.updateComponents(CLOUD_ID,
                element(Map.of("enableRecaptcha", true, "IDEAL_TIMEOUT", 30))));

        PortalProperties properties = portalPropertiesService.getPortalProperties(CLOUD_ID);
        assertEquals("portal", properties.getComponentName());
        assertEquals(Map.of("enableRecaptcha", true, "IDEAL_TIMEOUT", 30), properties.getComponentsProperties());
    }

    @Test
    void aCloudWithoutPropertiesGetsNoneCreated() {
        // Nothing was saved for this cloud, so the update reports false and no record is created;
        // getPortalProperties still returns null.
        assertFalse(portalPropertiesService.updateComponents(CLOUD_ID, element(Map.of("enableRecaptcha", true))));

        assertNull(portalPropertiesService.getPortalProperties(CLOUD_ID));
    }

    @Test
    void brandingItemsAreKeptOnePerFileNameAndFlagTheReportingBluVaults() {
        // pc-1 carries the flag set to "true" next to a port; pc-2 has no property map at all.
        db.insert(bluVault("pc-1", new HashMap<>(Map.of("port", "443", "brandingPropertyUpdated", "true"))));
        db.insert(bluVault("pc-2", null));

        portalPropertiesService.saveBrandingItem(CLOUD_ID, List.of(item("login_logo.png"), item("emails.xml")));
        // login_logo.png is saved a second time. The sorted list below still has two names, so a
        // repeated file name replaces its item instead of adding one.
        portalPropertiesService.saveBrandingItem(CLOUD_ID, List.of(item("login_logo.png")));

        assertEquals(List.of("emails.xml", "login_logo.png"), fileNames());
        // Only the flag changes, to "false". The port entry stays, and pc-2's null map is left
        // null.
        assertEquals(Map.of("port", "443", "brandingPropertyUpdated", "false"),
                storedBluVault("pc-1").getComponentsProperties());
        assertNull(storedBluVault("pc-2").getComponentsProperties());
    }

    @Test
    void deletingABrandingItemRemovesThatItemOnly() {
        portalPropertiesService.saveBrandingItem(CLOUD_ID, List.of(item("login_logo.png"), item("header_logo.png")));

        // An existing file name returns true; a name with no item returns false.
        assertTrue(portalPropertiesService.deleteBrandingItems(CLOUD_ID, "login_logo.png"));
        assertFalse(portalPropertiesService.deleteBrandingItems(CLOUD_ID, "unknown.png"));

        assertEquals(List.of("header_logo.png"), fileNames());
        // Neither file is emails.xml, so no request reached the server.
        assertTrue(received.isEmpty());
    }

    @Test
    void deletingTheMailTemplatesResetsThemAtTheStoredParaCloudUrl() {
        portalPropertiesService.saveBrandingItem(CLOUD_ID, List.of(item("emails.xml"), item("header_logo.png")));

        assertTrue(portalPropertiesService.deleteBrandingItems(CLOUD_ID, "emails.xml"));

        // Exactly one PUT, to the reset path with no query, arrived at the port the stored URL
        // names. The other item is untouched.
        assertEquals(List.of("PUT /paramail/reset/mailTemplate/"), received);
        assertEquals(List.of("header_logo.png"), fileNames());
    }

    @Test
    void aFailedMailTemplateResetKeepsTheItem() {
        portalPropertiesService.saveBrandingItem(CLOUD_ID, List.of(item("emails.xml")));
        // From here on the server answers 500, which the delete surfaces as a RestClientException.
        answerStatus = 500;

        assertThrows(RestClientException.class,
                () -> portalPropertiesService.deleteBrandingItems(CLOUD_ID, "emails.xml"));

        // The request was made once, and emails.xml is still listed, so the item is removed only
        // after the reset succeeds.
        assertEquals(1, received.size());
        assertEquals(List.of("emails.xml"), fileNames());
    }

    private List<String> fileNames() {
        // Sorted, so the assertions do not depend on the order in which the service returns items.
        return portalPropertiesService.getBrandingItems(CLOUD_ID).stream().map(BrandingItem::getFileName).sorted()
                .toList();
    }

    private BluVault storedBluVault(String name) {
        // Reads straight from the database by bluVaultName, so the stored componentsProperties are
        // seen exactly as saved.
        return db.findOne(new Query(Criteria.where("bluVaultName").is(name)), BluVault.class);
    }

    private static PortalPropertiesElement element(Map<String, Object> components) {
        PortalPropertiesElement element = new PortalPropertiesElement();
        // Set to a value the first test shows is not written over the stored name.
        element.setComponentName("ignored");
        element.setComponentsProperties(components);
        return element;
    }

    private static BrandingItem item(String fileName) {
        BrandingItem item = new BrandingItem();
        item.setFileName(fileName);
        return item;
    }

    private static BluVault bluVault(String name, Map<String, String> componentsProperties) {
        BluVault bluVault = new BluVault();
        bluVault.setBluVaultName(name);
        bluVault.setComponentsProperties(componentsProperties);
        return bluVault;
    }
}
