/*
 * Checks the capacity savings history that CapacitySavingsService builds from batch documents
 * written straight into one cloud's database. Before each test the cloud's database is dropped and
 * four batches are stored: three for the Backup product and one for Gmail. The history helper
 * always asks for Backup, so the Gmail batch only shows that other products are left out. The
 * tests compare ids, display statuses, converted-file shares and device rows with values worked
 * out from the stored counts.
 */
package com.zallavia.capacitysaving.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;
import com.zallavia.paracloud.element.DeviceCapacitySavingsBatch;
import com.zallavia.paracloud.element.DeviceCapacitySavingsHistoryElement;
import com.zallavia.pcbd.domain.CPBackupBatch;

import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Capacity savings history: stored batches shown with display statuses, converted-file shares
 * and, on request, their device rows.
 */
class CapacitySavingsServiceTest extends AbstractContextTest {

    /**
     * The cloud whose database every test drops and refills; each batch and device row below is
     * written into it.
     */
    private static final int CLOUD_ID = 3007;

    @Autowired
    private CapacitySavingsService capacitySavingsService;

    private MongoTemplate db;
    private ObjectId completed;
    private ObjectId stopped;
    private ObjectId plan;

    @BeforeEach
    void storeBatches() {
        // Dropping the whole database before storing removes batches and device rows left by
        // earlier tests, so the ids and counts checked below are exactly the ones stored here.
        db = cloudDatabases.forCloud(CLOUD_ID);
        db.getDb().drop();
        // Start timestamps 3000, 2000 and 1000 give the expected newest-first order: completed,
        // stopped, plan.
        completed = storeBatch("Backup", "BACKUP", "COMPLETED", 3000, 10, 7);
        stopped = storeBatch("Backup", "BACKUP", "STOPPED", 2000, 3, 2);
        plan = storeBatch("Backup", "PLAN", "ARCHIVING", 1000, 5, 0);
        // This batch is the newest of all, but its product is Gmail and the history helper always
        // asks for Backup, so it must not appear.
        storeBatch("Gmail", "BACKUP", "COMPLETED", 4000, 1, 1);
    }

    @Test
    void batchesAreListedNewestFirstWithDisplayStatusAndConvertedShare() {
        List<CapacitySavingsHistoryElement> history = history(null, null, null, null);

        assertEquals(List.of(completed.toHexString(), stopped.toHexString(), plan.toHexString()),
                map(history, CapacitySavingsHistoryElement::getId));
        // STOPPED is shown as ABORTED and ARCHIVING as STARTED, while COMPLETED keeps its name.
        assertEquals(List.of("COMPLETED", "ABORTED", "STARTED"),
                map(history, CapacitySavingsHistoryElement::getStatus));
        // Each value is converted files over total files, 7/10 and 2/3. The plan batch was stored
        // with 0 of 5 converted but is shown as 5/5.
        assertEquals(List.of("7/10", "2/3", "5/5"), map(history, CapacitySavingsHistoryElement::getUploadedFiles));
        // The share is truncated, not rounded: 2 of 3 is 66.67 and shows as 66 %.
        assertEquals(List.of("70 %", "66 %", "100 %"), map(history, CapacitySavingsHistoryElement::getUploadPercent));
        // Failed files are total minus converted, 10 - 7 = 3; the stopped batch gets no failed
        // count.
        assertEquals("3", history.get(0).getNoOfFilesFailed());
        assertNull(history.get(1).getNoOfFilesFailed());
        assertEquals(5, history.get(2).getCpConvFiles());
        // Without an expand value no device rows are looked up, and the field stays null.
        assertNull(history.get(0).getDeviceDetails());
    }

    @Test
    void statusJobTypeAndBatchFiltersNarrowTheList() {
        // Statuses are given as one comma-separated string, and a space after the comma is
        // accepted.
        assertEquals(List.of(completed.toHexString(), stopped.toHexString()),
                map(history("COMPLETED, STOPPED", null, null, null), CapacitySavingsHistoryElement::getId));
        assertEquals(List.of(plan.toHexString()),
                map(history(null, "PLAN", null, null), CapacitySavingsHistoryElement::getId));
        assertEquals(List.of(stopped.toHexString()),
                map(history(null, null, stopped.toHexString(), null), CapacitySavingsHistoryElement::getId));
        // Both a well-formed id that matches no batch and a string that is not an ObjectId give an
        // empty list rather than an error.
        assertEquals(List.of(), history(null, null, new ObjectId().toHexString(), null));
        assertEquals(List.of(), history(null, null, "batch-1", null));
    }

    @Test
    void expandedBatchesCarryTheirDeviceRowsWithCappedShares() {
        // The completed batch gets two rows and the plan batch one; the stopped batch gets none.
        storeDeviceRow(completed, "Laptop", 6, 5);
        storeDeviceRow(completed, "Desktop", 4, 5);
        storeDeviceRow(plan, "Server", 3, 0);

        List<CapacitySavingsHistoryElement> history = history(null, null, null, "device");

        List<DeviceCapacitySavingsHistoryElement> completedRows = history.get(0).getDeviceDetails();
        assertEquals(List.of("Laptop", "Desktop"),
                map(completedRows, DeviceCapacitySavingsHistoryElement::getDeviceName));
        // Desktop has more converted files than files, shown as stored (5/4), but its share is
        // capped at 100 %. Laptop has 5 of 6, which is 83.33 and shows as 83 %.
        assertEquals(List.of("5/6", "5/4"),
                map(completedRows, DeviceCapacitySavingsHistoryElement::getUploadedFiles));
        assertEquals(List.of("83 %", "100 %"),
                map(completedRows, DeviceCapacitySavingsHistoryElement::getUploadedPercentage));
        // Once expanded, a batch without rows gets an empty list, not null.
        assertEquals(List.of(), history.get(1).getDeviceDetails());
        DeviceCapacitySavingsHistoryElement planRow = history.get(2).getDeviceDetails().get(0);
        // Plan rows, like plan batches, show all files as converted: 0 of 3 was stored and 3/3 is
        // shown.
        assertEquals("3/3", planRow.getUploadedFiles());
        assertEquals("100 %", planRow.getUploadedPercentage());
    }

    @Test
    void batchesWithoutFilesCountAsDoneOnlyWhenCompleted() {
        // Replaces the setup batches, so only these two zero-file batches are listed.
        db.getDb().drop();
        storeBatch("Backup", "BACKUP", "COMPLETED", 2000, 0, 0);
        storeBatch("Backup", "BACKUP", "PAUSED", 1000, 0, 0);

        List<CapacitySavingsHistoryElement> history = history(null, null, null, null);

        assertEquals(List.of("COMPLETED", "ABORTED"), map(history, CapacitySavingsHistoryElement::getStatus));
        // With no files there is nothing to divide by: the completed batch counts as 100 % and the
        // paused one as 0 %.
        assertEquals(List.of("100 %", "0 %"), map(history, CapacitySavingsHistoryElement::getUploadPercent));
        // A completed batch with zero failures gets no failed count, whereas the first test's
        // batch got "3".
        assertNull(history.get(0).getNoOfFilesFailed());
    }

    /**
     * Cloud and product are the same for every call. The arguments are reordered into the
     * service's order: expand, batch id, status, job type.
     */
    private List<CapacitySavingsHistoryElement> history(String status, String action, String batchId, String expand) {
        return capacitySavingsService.getAllCapacitySavingBatches(CLOUD_ID, "Backup", expand, batchId, status, action);
    }

    /**
     * Writes a raw document into the collection mapped for CPBackupBatch, so these field names
     * must match the names that class is stored under. The new id is returned so tests can compare
     * it with the history's hex ids.
     */
    private ObjectId storeBatch(String productType, String jobType, String status, long start, long files,
            long converted) {
        ObjectId id = new ObjectId();
        db.insert(new Document("_id", id).append("productType", productType).append("clientType", "agent")
                .append("jobType", jobType).append("status", status).append("batchStartTimestamp", start)
                .append("noOfFiles", files).append("cpConvFiles", converted),
                db.getCollectionName(CPBackupBatch.class));
        return id;
    }

    /**
     * A device row points at its batch through the batch id as a hex string, not as an ObjectId.
     */
    private void storeDeviceRow(ObjectId batchId, String deviceName, long files, long converted) {
        db.insert(new Document("batchId", batchId.toHexString()).append("deviceName", deviceName)
                .append("status", "COMPLETED").append("noOfFiles", files).append("cpConvFiles", converted),
                db.getCollectionName(DeviceCapacitySavingsBatch.class));
    }

    /**
     * Turns each element into one String, keeping list order, so whole lists can be compared.
     */
    private static <T> List<String> map(List<T> elements, Function<T, String> value) {
        return elements.stream().map(value).toList();
    }
}
