/*
 * Fills the cloud's own database, and the main database's cloud record, with a fixed set of users,
 * devices, batches and device overviews before each test, so every report test reads the same
 * data. storeRecords drops the cloud database first, then writes raw Documents whose field names
 * are the stored names. The batch helper derives times from T and DAY, and the store helpers put a
 * record into the collection mapped to a domain class. Subclasses use the autowired ReportService
 * and the shared constants.
 */
package com.zallavia.report.service;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

import com.zallavia.AbstractContextTest;
import com.zallavia.pcbd.dao.CloudDatabases;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;

/**
 * The records the report tests read, stored afresh in the cloud's own database before each test.
 * Users alice (P1, OneDrive policy ODB_1), bob and carol (P2) are active, dave (P1) is blocked.
 * Devices: d1 (alice), d2 (bob), d3 (alice's OneDrive), d4 (bob's, blocked); carol has none.
 * Batches (listed in {@link #storeRecords()}) start whole days after T; d1 and d2 have overviews.
 */
abstract class ReportRecords extends AbstractContextTest {

    static final int CLOUD_ID = 7101;

    static final String CLOUD_NAME = "reports";

    /**
     * Base instant in epoch milliseconds; every batch starts at T plus whole days and ends an hour
     * later.
     */
    static final long T = 1_740_000_000_000L;

    /**
     * One day in milliseconds: 24 × 3,600,000.
     */
    static final long DAY = 86_400_000L;

    static final long HOUR = 3_600_000L;

    /**
     * 2^20 bytes, used for batch sizes.
     */
    static final long MB = 1_048_576L;

    /**
     * Fixed id given to alice's restore batch so a test can compare it with the restore event
     * lookup. Being static, it is created once and stays the same for every test.
     */
    static final ObjectId B5_RESTORE = new ObjectId();

    @Autowired
    CloudDatabases cloudDatabases;

    @Autowired
    ReportService reportService;

    MongoTemplate db;

    Cloud cloud;

    /**
     * Wall-clock time taken at setup; the overview heard times are set relative to it so their age
     * doesn't depend on when the test runs.
     */
    long now;

    @BeforeEach
    void storeRecords() {
        db = cloudDatabases.forCloud(CLOUD_ID);
        // Dropping the whole cloud database removes anything earlier tests left behind, such as
        // the restore progress records.
        db.getDb().drop();
        now = System.currentTimeMillis();
        Document cloudRecord = new Document("cloudId", CLOUD_ID).append("cloudName", CLOUD_NAME)
                .append("cloudSizeAllowed", 100L);
        // The cloud record lives in the main database, so it is removed by cloudId before the
        // insert, which keeps exactly one copy; the Cloud object is then read from the same
        // Document.
        cloudDatabases.main().remove(query(where("cloudId").is(CLOUD_ID)), Cloud.class);
        cloudDatabases.main().insert(cloudRecord, cloudDatabases.main().getCollectionName(Cloud.class));
        cloud = db.getConverter().read(Cloud.class, cloudRecord);

        store(User.class, "{userName:'alice', active:true, backupEnabled:true, onedriveBkpEnabled:true,"
                + " policyName:'P1', oneDrivePolicyName:'ODB_1'}");
        store(User.class, "{userName:'bob', active:true, backupEnabled:true, policyName:'P2'}");
        store(User.class, "{userName:'carol', active:true, backupEnabled:true, policyName:'P2'}");
        store(User.class, "{userName:'dave', active:false, backupEnabled:true, policyName:'P1'}");
        store(Device.class, "{deviceUUID:'u1', deviceName:'d1', userName:'alice', osType:'Backup'}");
        store(Device.class, "{deviceUUID:'u2', deviceName:'d2', userName:'bob', osType:'Backup'}");
        store(Device.class, "{deviceUUID:'u3', deviceName:'d3', userName:'alice', osType:'OneDrive'}");
        store(Device.class, "{deviceUUID:'u4', deviceName:'d4', userName:'bob', osType:'Backup', blocked:true}");

        // The restore batch gets its fixed id and a restorePath before it joins the list.
        Document restore = batch("alice", "u1", "Backup", "RESTORE", "COMPLETED", 5, 3, 0, 0)
                .append("_id", B5_RESTORE).append("restorePath", "C:/docs");
        // All eight batches go in with one insert into the BackupBatch collection. Day numbers run
        // from 1 to 7, and the sync batch sits on day 1 beside alice's first backup.
        db.insert(List.of(batch("alice", "u1", "Backup", "BACKUP", "COMPLETED", 1, 10, 2 * MB, MB),
                batch("alice", "u1", "Backup", "BACKUP", "FAILED", 2, 0, 0, 0),
                batch("bob", "u2", "Backup", "BACKUP", "COMPLETED", 3, 5, MB, MB),
                batch("bob", "u2", "Backup", "BACKUP", "STARTED", 4, 0, 0, 0), restore,
                batch("alice", "u3", "OneDrive", "BACKUP", "COMPLETED", 6, 1, 3 * MB, 3 * MB),
                batch("bob", "u2", "Backup", "SYNC", "COMPLETED", 1, 7, 100, 100),
                batch("bob", "u2", "Backup", "RESTORE", "STARTED", 7, 0, 0, 0)),
                db.getCollectionName(BackupBatch.class));

        // d1 was last heard ten days before now and d2 one hour before; only d1 carries an
        // overviewJobTime.
        store(DeviceBackupOverView.class, new Document("deviceUUID", "u1").append("deviceName", "d1")
                .append("policyName", "P1").append("lastHeardTime", now - 10 * DAY).append("overviewJobTime", T));
        store(DeviceBackupOverView.class, new Document("deviceUUID", "u2").append("deviceName", "d2")
                .append("policyName", "P2").append("lastHeardTime", now - HOUR));
    }

    /** A batch of the user's device (dN for uN) started T plus day days, ending an hour later. */
    private Document batch(String user, String uuid, String product, String jobType, String status, int day,
            long files, long totalSize, long uploadedSize) {
        // int day times long DAY is computed as long, so day 6 starts at T + 518,400,000 and ends
        // 3,600,000 later. The device name replaces the UUID's first character, so u3 becomes d3.
        long start = T + day * DAY;
        return new Document("userName", user).append("deviceUUID", uuid)
                .append("deviceName", "d" + uuid.substring(1)).append("productType", product)
                .append("jobType", jobType).append("status", status).append("batchStartTimestamp", start)
                .append("batchEndTimestamp", start + HOUR).append("noOfFiles", files)
                .append("totalSize", totalSize).append("uploadedSize", uploadedSize);
    }

    /**
     * Parses the relaxed JSON used above, with unquoted keys and single quotes, and stores it like
     * any Document.
     */
    void store(Class<?> type, String json) {
        store(type, Document.parse(json));
    }

    /**
     * The collection name comes from the domain class mapping, so the raw record lands where the
     * service reads that type.
     */
    void store(Class<?> type, Document record) {
        db.insert(record, db.getCollectionName(type));
    }
}
