/*
 * Checks that user and device lookups read records written straight into a dropped cloud database,
 * bypassing the services' save paths. Stored names resolve to their records. For unknown names the
 * behaviour splits: the info and device lookups give null or an empty list, while getUserDetails
 * and authenticate throw a BaseException with status 401.
 */
package com.zallavia.bluvault.udc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.codec.digest.DigestUtils;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

import com.zallavia.AbstractContextTest;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;

/** User and device lookups on stored records, and what an unknown name gives. */
class UserDeviceLookupTest extends AbstractContextTest {

    /**
     * Cloud with its own database, dropped at the start of the test.
     */
    private static final int CLOUD_ID = 9101;

    @Autowired
    private UserManagementService userManagementService;

    @Autowired
    private DeviceManagementService deviceManagementService;

    @Test
    void findsStoredUserAndDeviceAndNothingForUnknownNames() {
        // Users and devices are registered outside the portal, so they are stored as raw records.
        MongoTemplate db = cloudDatabases.forCloud(CLOUD_ID);
        // Dropping first ensures only the two raw records below exist.
        db.getDb().drop();
        // The password is stored as the SHA-256 hex digest of "pw". Authenticating with the plain
        // "pw" below succeeds against it.
        db.getCollection(db.getCollectionName(User.class)).insertOne(new Document("userName", "ann")
                .append("active", true).append("backupEnabled", true).append("password", DigestUtils.sha256Hex("pw")));
        // The device links to its owner only by userName, which is how getDevicesForUser finds
        // exactly one device for ann.
        db.getCollection(db.getCollectionName(Device.class)).insertOne(new Document("deviceUUID", "dev-1")
                .append("deviceName", "laptop").append("userName", "ann").append("clientVersion", "3.1"));

        assertEquals("ann", userManagementService.getUserInfo(CLOUD_ID, "", "ann").getUserName());
        assertEquals("ann", userManagementService.authenticate(CLOUD_ID, "", "ann", "pw").getUserName());
        assertEquals("laptop", deviceManagementService.getDeviceByDeviceUUID(CLOUD_ID, "", "dev-1").getDeviceName());
        assertEquals("3.1", deviceManagementService.getDeviceInfo(CLOUD_ID, "", "dev-1").getClientVersion());
        assertEquals(1, deviceManagementService.getDevicesForUser(CLOUD_ID, "", "ann").size());

        // Plain lookups of unknown names give null or an empty list, not an exception.
        assertNull(userManagementService.getUserInfo(CLOUD_ID, "", "nobody"));
        assertNull(deviceManagementService.getDeviceProperties(CLOUD_ID, "", "no-such-device"));
        assertTrue(deviceManagementService.getDevicesForUser(CLOUD_ID, "", "nobody").isEmpty());
        // getUserDetails and authenticate reject an unknown user by throwing instead, with error
        // status 401.
        assertEquals(401, assertThrows(BaseException.class,
                () -> userManagementService.getUserDetails(CLOUD_ID, "", "nobody")).getErrorStatus());
        assertEquals(401, assertThrows(BaseException.class,
                () -> userManagementService.authenticate(CLOUD_ID, "", "nobody", "pw")).getErrorStatus());
    }
}
