/*
 * Checks device backup jobs and the operational window's thread size against the cloud's MongoDB
 * database. Setup drops the database and stores one device, dev-1 named Laptop, so that job
 * listings can fill in the device name. A job is registered as started and later updated through
 * the id that registerBackupJob returned. The listing filters by status, skips a given count and
 * shows the newest start time first. The thread size test reads the value, saves twice, and
 * expects the last value and a single OPWS document.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.bp.DeviceBackupJobElement;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.OPWS;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Device backup jobs (DeviceBackupJobController) and the operational window's thread size
 * (OperationalWindowController, through BackupPolicyService).
 */
class DeviceBackupJobServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 3004;
    private static final String CLOUD_NAME = "tgw-jobs";

    @Autowired
    private DeviceBackupJobService deviceBackupJobService;

    @Autowired
    private BackupPolicyService backupPolicyService;

    /**
     * The cloud's template, kept from setup so the thread size test can count OPWS documents
     * directly.
     */
    private MongoTemplate db;

    @BeforeEach
    void storeDevice() {
        db = cloudDatabases.forCloud(CLOUD_ID);
        db.getDb().drop();
        // The device goes in as a raw Document into the collection mapped for Device, carrying
        // only the two fields the job tests read.
        db.insert(new Document("deviceUUID", "dev-1").append("deviceName", "Laptop"),
                db.getCollectionName(Device.class));
    }

    @Test
    void jobsAreRegisteredPagedAndUpdated() {
        String first = deviceBackupJobService.registerBackupJob(job(1000), CLOUD_ID);
        deviceBackupJobService.registerBackupJob(job(2000), CLOUD_ID);

        List<DeviceBackupJobElement> started = jobs(0, "started");
        // Jobs come back newest start first: the job with start 2000, registered second, is listed
        // before the one with start 1000.
        assertEquals(List.of(2000L, 1000L), startTimes(started));
        // The registered job never sets a device name, so this value is joined in from the stored
        // device.
        assertEquals("Laptop", started.get(0).getDeviceName());
        assertEquals("C-drive", started.get(0).getContainerName());
        // A skip value of 1 drops the 2000 job and leaves only the 1000 job.
        assertEquals(List.of(1000L), startTimes(jobs(1, "started")));

        // The status goes in as "Completed" but is read back below as "completed", so the update
        // stores it in lower case.
        deviceBackupJobService.updateDeviceBackupJob(CLOUD_ID, "dev-1", "Completed", "upload", first, 5000, 4096);

        // After the update only the 2000 job still matches "started".
        assertEquals(List.of(2000L), startTimes(jobs(0, "started")));
        DeviceBackupJobElement done = jobs(0, "completed").get(0);
        assertEquals("completed", done.getStatus());
        assertEquals("upload", done.getCurrentStep());
        assertEquals(5000, done.getEndTime());
        assertEquals(4096, done.getBackupSizeOnDiskInBytes());
    }

    @Test
    void anUpdateWithAMalformedJobIdChangesNothing() {
        deviceBackupJobService.registerBackupJob(job(1000), CLOUD_ID);

        // "job-1" is not a valid ObjectId hex string, so the update must throw before it writes
        // any field.
        assertThrows(IllegalArgumentException.class, () -> deviceBackupJobService.updateDeviceBackupJob(CLOUD_ID,
                "dev-1", "Completed", "upload", "job-1", 5000, 4096));

        // With a null status the job is still returned, and its status and step keep their
        // registered values.
        DeviceBackupJobElement job = jobs(0, null).get(0);
        assertEquals("started", job.getStatus());
        assertEquals("scan", job.getCurrentStep());
    }

    @Test
    void theOperationalWindowKeepsTheLastThreadSize() {
        // Before any save the thread size reads as 0.
        assertEquals(0, backupPolicyService.getThreadSize(CLOUD_ID, CLOUD_NAME));

        backupPolicyService.saveOPWS(CLOUD_ID, CLOUD_NAME, opws(8));
        backupPolicyService.saveOPWS(CLOUD_ID, CLOUD_NAME, opws(4));

        assertEquals(4, backupPolicyService.getThreadSize(CLOUD_ID, CLOUD_NAME));
        // Two saves leave one document, so a save replaces the stored window rather than adding
        // another.
        assertEquals(1, db.count(new Query(), OPWS.class));
    }

    private List<DeviceBackupJobElement> jobs(int skipValue, String status) {
        return deviceBackupJobService.getAllOngoingJobs(CLOUD_ID, "dev-1", skipValue, status);
    }

    private static DeviceBackupJobElement job(long startTime) {
        DeviceBackupJobElement element = new DeviceBackupJobElement();
        element.setDeviceUUID("dev-1");
        element.setContainerName("C-drive");
        element.setContainerType("volume");
        element.setBackupJobType("incremental");
        element.setCurrentStep("scan");
        element.setTotalSteps(3);
        element.setStatus("started");
        element.setStartTime(startTime);
        return element;
    }

    private static OPWS opws(long threadSize) {
        OPWS opws = new OPWS();
        opws.setThreadSize(threadSize);
        return opws;
    }

    private static List<Long> startTimes(List<DeviceBackupJobElement> jobs) {
        return jobs.stream().map(DeviceBackupJobElement::getStartTime).toList();
    }
}
