/*
 * Checks that per-cloud data lives in a database of each cloud's own while cloud records are kept
 * in one shared place. Two clouds save a policy under the same name with different values, and
 * each reads back its own.
 */
package com.zallavia.pcbd.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallavia.AbstractContextTest;
import com.zallavia.pcbd.domain.BackupPolicy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CloudDatabasesTest extends AbstractContextTest {

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private CloudDao cloudDao;

    @Test
    void eachCloudKeepsItsOwnRecordsAndCloudsAreShared() {
        // Both cloud databases are dropped so counts start from zero.
        cloudDatabases.forCloud(8001).getDb().drop();
        cloudDatabases.forCloud(8002).getDb().drop();
        // The second argument is passed both as "" and as null; both store into the given cloud's
        // database.
        backupPolicyDao.saveBackupPolicy(8001, "", policy("shared-name", 3));
        backupPolicyDao.saveBackupPolicy(8002, null, policy("shared-name", 7));
        backupPolicyDao.saveBackupPolicy(8002, null, policy("only-in-8002", 1));

        assertEquals(3, backupPolicyDao.getBackupPolicy(8001, "", "shared-name").getMaxVersions());
        assertEquals(7, backupPolicyDao.getBackupPolicy(8002, "", "shared-name").getMaxVersions());
        assertNull(backupPolicyDao.getBackupPolicy(8001, "", "only-in-8002"));
        // Three policies were saved in all, but only one in cloud 8001.
        assertEquals(1, backupPolicyDao.loadAllBackupPoliciesCount(8001));

        // The stored cloud record is found both by name and by id.
        storeCloud(8001, "cloud-8001");
        assertEquals(8001, cloudDao.getCloudByName("cloud-8001").getCloudId());
        assertEquals("cloud-8001", cloudDao.getCloudById(8001).getCloudName());
    }

    private static BackupPolicy policy(String name, int maxVersions) {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName(name);
        policy.setMaxVersions(maxVersions);
        return policy;
    }
}
