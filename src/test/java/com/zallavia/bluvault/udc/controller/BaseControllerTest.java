/*
 * Tests the licence check, token authorization and read-only admin scoping in BaseController
 * against a live Spring context. Each test gets a controller built with new and then wired from
 * the context, so it uses the same services the assertions read from. The tests expect refusals to
 * return false and to write an HTTP status into the passed response. Stored clouds and tokens come
 * from helpers inherited from AbstractContextTest.
 */
package com.zallavia.bluvault.udc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.User;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

class BaseControllerTest extends AbstractContextTest {

    /**
     * Cloud used for the stored cloud and the token user. The agent-token check below expects a
     * different cloud id such as 202 to be refused.
     */
    private static final int CLOUD_ID = 101;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private org.springframework.context.ApplicationContext context;

    @Autowired
    private UserBackupPolicyMappingService mappingService;

    private BaseController controller;

    /**
     * The controller is created by hand, not taken as a bean, so autowireBean has to inject its
     * autowired fields before each test.
     */
    @BeforeEach
    void setUp() {
        controller = new BaseController();
        context.getAutowireCapableBeanFactory().autowireBean(controller);
    }

    @Test
    void licenceRefusesUnknownAndStoredClouds() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A cloud name with no stored cloud yields a licence result with a null cloud.
        // checkLicense refuses it with the INVALID_CLOUD status.
        CloudLicenseTo unknown = licenseService.validateLicense("no-such-cloud");
        assertNull(unknown.getCloud());
        assertFalse(controller.checkLicense(unknown, response));
        assertEquals(CloudLicenseTo.INVALID_CLOUD, response.getStatus());

        // Even a cloud that validateLicense finds is refused here, but with LICENSE_INVALID
        // instead of INVALID_CLOUD, so the two statuses tell the cases apart.
        storeCloud(CLOUD_ID, "licensed");
        // A fresh response keeps the previous status from leaking into the next assertion.
        response = new MockHttpServletResponse();
        CloudLicenseTo stored = licenseService.validateLicense("licensed");
        assertEquals(CLOUD_ID, stored.getCloud().getCloudId());
        assertFalse(controller.checkLicense(stored, response));
        assertEquals(CloudLicenseTo.LICENSE_INVALID, response.getStatus());
    }

    @Test
    void tokenRules() {
        // The stored user comes back as admin further down, and the returned token is bound to
        // carol on CLOUD_ID.
        String token = storeUserWithToken(CLOUD_ID, "carol", true);

        MockHttpServletResponse response = new MockHttpServletResponse();
        // A null token fails authentication, which gives 401, read here through the controller's
        // own status accessor.
        assertFalse(controller.performAuthorization(CLOUD_ID, "", null, response, "carol"));
        assertEquals(401, controller.getTokenValidationResponseStatusCode(response));

        response = new MockHttpServletResponse();
        assertFalse(controller.performAuthorization(CLOUD_ID, "", "wrong-token", response, "carol"));
        assertEquals(401, response.getStatus());

        response = new MockHttpServletResponse();
        // A valid token presented for a different user name gives 403 rather than 401.
        assertFalse(controller.performAuthorization(CLOUD_ID, "", token, response, "dave"));
        assertEquals(403, response.getStatus());

        User user = new User();
        // This overload fills the passed User from the stored record. The name "CAROL" still
        // matches carol, and the stored lowercase name is what gets copied.
        assertTrue(controller.performAuthorization(CLOUD_ID, "", token, user, new MockHttpServletResponse(), "CAROL"));
        assertEquals("carol", user.getUserName());
        assertTrue(user.isAdmin());
        // An agent token is accepted only for the cloud it was stored under; the same token on
        // cloud 202 is refused.
        assertTrue(controller.performAgentTokenAuthorization(CLOUD_ID, "", token));
        assertFalse(controller.performAgentTokenAuthorization(202, "", token));
    }

    @Test
    void readOnlyAdminKeepsItsScope() {
        // A separate cloud whose database is dropped, so the only users are the ones created
        // below.
        int cloudId = 6101;
        cloudDatabases.forCloud(cloudId).getDb().drop();
        for (String name : List.of("office", "lab")) {
            User user = new User();
            user.setUserName(name + "-user");
            user.setActive(true);
            user.setBackupEnabled(true);
            user.setPolicyName(name);
            userDao.saveUser(cloudId, "", user);
        }
        // ro9 is a read-only admin whose scope lists only the office policy, although a lab user
        // also exists.
        User ro9 = new User();
        ro9.setUserName("ro9");
        ro9.setReadOnlyAdmin(true);
        ro9.setBackupPoliciesAdmin(List.of("office"));
        userDao.saveUser(cloudId, "", ro9);
        authorizationService.addTokenByUser(cloudId, "", "ro9-token", "ro9", 1);

        User caller = new User();
        // The caller record is filled from ro9's token, and the mapping query then lists only
        // users under office, here just office-user.
        assertTrue(controller.performAuthorization(cloudId, "", "ro9-token", caller, new MockHttpServletResponse(), "ro9"));
        assertEquals(List.of("office-user"), mappingService.getPolicyElements(cloudId, 0, 10, "backupPolicy", caller)
                .getUserBackupPolicyMappingElements().stream().map(UserBackupPolicyMappingElement::getUserName).toList());
    }
}
