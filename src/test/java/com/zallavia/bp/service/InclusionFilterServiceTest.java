/*
 * Checks inclusion filters saved under one cloud and customer name: create, look up by name or by
 * a list of names, delete, and an audit entry for each change. Setup drops the cloud's database,
 * and the tests read the audit collection raw to see what each call wrote. A filter's name must be
 * unique, and a repeat is refused with 409 without changing the stored filter or writing an audit
 * entry. A filter becomes undeletable while a backup or sync policy names it.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

class InclusionFilterServiceTest extends AbstractContextTest {

    /**
     * No other class in these files uses this cloud id, so dropping its database leaves their data
     * alone.
     */
    private static final int CLOUD_ID = 2003;

    @Autowired
    private InclusionFilterService inclusionFilterService;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private SyncPolicyDao syncPolicyDao;

    @BeforeEach
    void clearCloud() {
        // Starting from an empty database makes the audit counts below exact.
        template().getDb().drop();
    }

    @Test
    void filtersAreSavedAndLoaded() {
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("docs", "pdf,docx"), "admin");
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("images", "jpg,png"), "admin");

        InclusionFilterElement docs = inclusionFilterService.getInclusionFilter(CLOUD_ID, "acme", "docs");
        assertEquals("docs", docs.getFilterName());
        assertEquals("pdf,docx", docs.getFilters());
        // The helper never sets a filter type, so the service stores "inclusion" itself.
        assertEquals("inclusion", docs.getFilterType());
        List<InclusionFilterElement> named = inclusionFilterService.getInclusionFiltersByNames(CLOUD_ID, "acme",
                List.of("images", "unknown"));
        // The list lookup skips "unknown" instead of failing, so only the images filter comes
        // back.
        assertEquals(1, named.size());
        assertEquals("jpg,png", named.get(0).getFilters());
        // Looking up a single unknown name gives null.
        assertNull(inclusionFilterService.getInclusionFilter(CLOUD_ID, "acme", "unknown"));

        List<Document> audits = audits();
        assertEquals(2, audits.size());
        // Audits are read in the order they were written, so index 0 is the docs filter's
        // creation, recorded with the acting user name.
        assertEquals("created filter", audits.get(0).getString("action"));
        assertEquals("docs", audits.get(0).getString("actionOnObject"));
        assertEquals("admin", audits.get(0).getString("actionByUserName"));
    }

    @Test
    void duplicateNameIsRefused() {
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("docs", "pdf,docx"), "admin");

        BaseException refused = assertThrows(BaseException.class,
                () -> inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("docs", "txt"), "admin"));

        // A second filter named docs is refused with status 409.
        assertEquals(409, refused.getErrorStatus());
        assertEquals(1, inclusionFilterService.getAllInclusionFilters(CLOUD_ID, "acme").size());
        assertEquals("pdf,docx", inclusionFilterService.getInclusionFilter(CLOUD_ID, "acme", "docs").getFilters());
        // The refused save keeps the original pdf,docx extensions and adds no second audit entry.
        assertEquals(1, audits().size());
    }

    @Test
    void filtersNamedByBackupOrSyncPoliciesAreNotDeletable() {
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("docs", "pdf"), "admin");
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("images", "jpg"), "admin");
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("audio", "mp3"), "admin");
        BackupPolicy backupPolicy = new BackupPolicy();
        backupPolicy.setPolicyName("office");
        // The backup policy names docs in its filterInclusionName list, which makes docs
        // undeletable.
        backupPolicy.setFilterInclusionName(List.of("docs"));
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, "acme", backupPolicy);
        SyncPolicy syncPolicy = new SyncPolicy();
        syncPolicy.setPolicyName("share");
        // A sync policy does the same for images, so links from both kinds of policy are checked.
        syncPolicy.setFilterInclusionName(List.of("images"));
        syncPolicyDao.saveSyncPolicy(CLOUD_ID, "acme", syncPolicy);

        Map<String, InclusionFilterElement> all = inclusionFilterService.getAllInclusionFilters(CLOUD_ID, "acme")
                .stream().collect(Collectors.toMap(InclusionFilterElement::getFilterName, Function.identity()));

        assertEquals(3, all.size());
        assertFalse(all.get("docs").isInclusionFilterDeletable());
        assertFalse(all.get("images").isInclusionFilterDeletable());
        // Audio is named by no policy, so it stays deletable.
        assertTrue(all.get("audio").isInclusionFilterDeletable());
    }

    @Test
    void deleteRemovesTheFilterAndAuditsIt() {
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("docs", "pdf"), "admin");
        inclusionFilterService.saveInclusionFilter(CLOUD_ID, "acme", filter("images", "jpg"), "admin");

        // The delete returns true only when a filter with that name was found and removed.
        assertTrue(inclusionFilterService.deleteInclusionFilter(CLOUD_ID, "acme", "docs", "carol"));
        // Deleting an unknown name returns false and writes no audit entry.
        assertFalse(inclusionFilterService.deleteInclusionFilter(CLOUD_ID, "acme", "unknown", "carol"));

        assertNull(inclusionFilterService.getInclusionFilter(CLOUD_ID, "acme", "docs"));
        assertEquals(1, inclusionFilterService.getAllInclusionFilters(CLOUD_ID, "acme").size());
        List<Document> audits = audits();
        // Three entries: two creations and the one successful delete.
        assertEquals(3, audits.size());
        assertEquals("deleted filter", audits.get(2).getString("action"));
        assertEquals("docs", audits.get(2).getString("actionOnObject"));
        // The delete audit records the user passed to delete, carol, not the creator.
        assertEquals("carol", audits.get(2).getString("actionByUserName"));
    }

    private MongoTemplate template() {
        return cloudDatabases.forCloud(CLOUD_ID);
    }

    private List<Document> audits() {
        // Reads the audit collection as plain Documents, so the tests check field names as stored.
        return template().findAll(Document.class, template().getCollectionName(AuditHistory.class));
    }

    /**
     * The extensions go in as one comma-separated string, and getFilters returns them in the same
     * form.
     */
    private static InclusionFilter filter(String name, String extensions) {
        InclusionFilter filter = new InclusionFilter();
        filter.setFilterName(name);
        filter.setExtensionName(extensions);
        return filter;
    }
}
