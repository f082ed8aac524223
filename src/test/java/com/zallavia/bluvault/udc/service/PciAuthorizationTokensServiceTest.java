/*
 * Checks that updateAllUserTokens rewrites the user copy held by each stored token, using a
 * dropped cloud database. Two real users get tokens, and a third token names a user that has no
 * record. Ann is made admin only after her token is stored, so her token holds a stale copy until
 * the update runs.
 */
package com.zallavia.bluvault.udc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

import com.zallavia.AbstractContextTest;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.User;

/** The PCI token update refreshes each stored session token in place. */
class PciAuthorizationTokensServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 6401;

    @Autowired
    private PciAuthorizationTokensService pciAuthorizationTokensService;

    @Test
    void tokensTakeTheirUsersCurrentRecordWithoutNewRecords() {
        MongoTemplate db = cloudDatabases.forCloud(CLOUD_ID);
        db.getDb().drop();
        String ann = storeUserWithToken(CLOUD_ID, "ann", false);
        String bob = storeUserWithToken(CLOUD_ID, "bob", false);
        // This token's user has no stored record. The count of three afterwards shows it is
        // neither removed nor duplicated.
        authorizationService.addTokenByUser(CLOUD_ID, "", "ghost-token", "ghost", 1);
        // Changing ann after her token was stored makes her token's user copy out of date until
        // the update runs.
        User admin = userDao.getUserByName(CLOUD_ID, "ann");
        admin.setAdmin(true);
        userDao.updateUser(CLOUD_ID, admin);

        pciAuthorizationTokensService.updateAllUserTokens(CLOUD_ID, "");

        // Three tokens existed before the update, so any count other than three would mean records
        // were added or lost.
        assertEquals(3, db.count(new Query(), AuthorizationTokens.class));
        // Ann's token now carries the admin flag, while bob's copy stays non-admin because his
        // record never changed.
        assertTrue(authorizationService.getTokenDetailsForToken(CLOUD_ID, "", ann).getUser().isAdmin());
        assertFalse(authorizationService.getTokenDetailsForToken(CLOUD_ID, "", bob).getUser().isAdmin());
    }
}
