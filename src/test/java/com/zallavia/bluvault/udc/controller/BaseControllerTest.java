package com.zallavia.bluvault.udc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.pcbd.domain.User;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

class BaseControllerTest extends AbstractContextTest {

    private static final int CLOUD_ID = 101;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private org.springframework.context.ApplicationContext context;

    private BaseController controller;

    @BeforeEach
    void setUp() {
        controller = new BaseController();
        context.getAutowireCapableBeanFactory().autowireBean(controller);
    }

    @Test
    void licenceRefusesUnknownAndStoredClouds() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        CloudLicenseTo unknown = licenseService.validateLicense("no-such-cloud");
        assertNull(unknown.getCloud());
        assertFalse(controller.checkLicense(unknown, response));
        assertEquals(CloudLicenseTo.INVALID_CLOUD, response.getStatus());

        storeCloud(CLOUD_ID, "licensed");
        response = new MockHttpServletResponse();
        CloudLicenseTo stored = licenseService.validateLicense("licensed");
        assertEquals(CLOUD_ID, stored.getCloud().getCloudId());
        assertFalse(controller.checkLicense(stored, response));
        assertEquals(CloudLicenseTo.LICENSE_INVALID, response.getStatus());
    }

    @Test
    void tokenRules() {
        String token = storeUserWithToken(CLOUD_ID, "carol", true);

        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(controller.performAuthorization(CLOUD_ID, "", null, response, "carol"));
        assertEquals(401, controller.getTokenValidationResponseStatusCode(response));

        response = new MockHttpServletResponse();
        assertFalse(controller.performAuthorization(CLOUD_ID, "", "wrong-token", response, "carol"));
        assertEquals(401, response.getStatus());

        response = new MockHttpServletResponse();
        assertFalse(controller.performAuthorization(CLOUD_ID, "", token, response, "dave"));
        assertEquals(403, response.getStatus());

        User user = new User();
        assertTrue(controller.performAuthorization(CLOUD_ID, "", token, user, new MockHttpServletResponse(), "CAROL"));
        assertEquals("carol", user.getUserName());
        assertTrue(user.isAdmin());
        assertTrue(controller.performAgentTokenAuthorization(CLOUD_ID, "", token));
        assertFalse(controller.performAgentTokenAuthorization(202, "", token));
    }
}
