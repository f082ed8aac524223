/*
 * Checks the BluVault mapping service against the cloud's real MongoDB database. Each test drops
 * that database, saves BluVault domain objects and reads back BluVaultMappingElement views through
 * the name check and the listing. A delete takes the element's string id from the listing, and the
 * name check must turn false once that record is gone. Saving a name that is already stored must
 * update the one record rather than add a second.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.domain.BluVault;

import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * BluVault (ParaCloud) mappings, as the BluVaultMappingController handlers call them: the name
 * check before the save, the save, the list and the delete by id.
 */
class BluVaultMappingServiceTest extends AbstractContextTest {

    /**
     * No other class in these files uses this cloud id, so dropping its database here leaves their
     * data alone.
     */
    private static final int CLOUD_ID = 3002;
    private static final String CLOUD_NAME = "tgw-bluvaults";

    @Autowired
    private BluVaultMappingService bluVaultMappingService;

    @BeforeEach
    void clearCloud() {
        // Dropping the whole database before each test stops a record from an earlier test from
        // making a name check or a listing count pass.
        cloudDatabases.forCloud(CLOUD_ID).getDb().drop();
    }

    @Test
    void bluVaultsAreSavedListedAndDeletedById() {
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, bluVault("pc-1"));
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, bluVault("pc-2"));
        assertTrue(bluVaultMappingService.isBluVaultNameExist(CLOUD_ID, "pc-1"));
        assertFalse(bluVaultMappingService.isBluVaultNameExist(CLOUD_ID, "pc-9"));

        List<BluVaultMappingElement> all = bluVaultMappingService.getAllBluVaults(CLOUD_ID, CLOUD_NAME);
        // The names helper sorts, so this holds in whatever order the listing returns records.
        assertEquals(List.of("pc-1", "pc-2"), names(all));
        String firstId = all.stream().filter(e -> "pc-1".equals(e.getBluVaultName())).findFirst().orElseThrow()
                .getId();
        // The delete below takes this id, which is the stored ObjectId in hex form, not the vault
        // name.
        assertTrue(ObjectId.isValid(firstId));

        bluVaultMappingService.deleteBluVault(CLOUD_ID, CLOUD_NAME, firstId);

        assertEquals(List.of("pc-2"), names(bluVaultMappingService.getAllBluVaults(CLOUD_ID, CLOUD_NAME)));
        assertFalse(bluVaultMappingService.isBluVaultNameExist(CLOUD_ID, "pc-1"));
    }

    @Test
    void deletingWithAnUnknownOrMalformedIdRemovesNothing() {
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, bluVault("pc-1"));
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, bluVault("pc-2"));

        // None of these three ids matches a record: a fresh ObjectId that was never stored, a
        // plain name that is not hex, and null. None of the calls may throw or remove anything, so
        // both records remain.
        bluVaultMappingService.deleteBluVault(CLOUD_ID, CLOUD_NAME, new ObjectId().toHexString());
        bluVaultMappingService.deleteBluVault(CLOUD_ID, CLOUD_NAME, "pc-1");
        bluVaultMappingService.deleteBluVault(CLOUD_ID, CLOUD_NAME, null);

        assertEquals(List.of("pc-1", "pc-2"), names(bluVaultMappingService.getAllBluVaults(CLOUD_ID, CLOUD_NAME)));
    }

    @Test
    void savingAStoredNameAgainEditsItInsteadOfAddingASecond() {
        BluVault reported = bluVault("pc-1");
        reported.setComponentsProperties(Map.of("port", "443"));
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, reported);

        // This second save sets no component properties. The assertions below expect it to keep
        // the single record and leave the port entry from the first save in place.
        bluVaultMappingService.saveBluVault(CLOUD_ID, CLOUD_NAME, bluVault("pc-1"));

        List<BluVaultMappingElement> all = bluVaultMappingService.getAllBluVaults(CLOUD_ID, CLOUD_NAME);
        assertEquals(List.of("pc-1"), names(all));
        assertEquals(Map.of("port", "443"), all.get(0).getComponentsProperties());
    }

    private static BluVault bluVault(String name) {
        BluVault bluVault = new BluVault();
        bluVault.setBluVaultName(name);
        return bluVault;
    }

    /**
     * Sorting lets the tests compare names without depending on the listing's order.
     */
    private static List<String> names(List<BluVaultMappingElement> elements) {
        return elements.stream().map(BluVaultMappingElement::getBluVaultName).sorted().toList();
    }
}
