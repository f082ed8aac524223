/*
 * Drives the HTTP handlers through MockMvc on the shared web application context, so requests
 * reach the real controllers and services. Ping needs no setup. The AD check points the context's
 * LdapService at an in-memory directory for each test and restores it afterwards. The gateway
 * update first stores a user and its token. The licence group sends requests for an unknown cloud
 * and a stored but refused cloud to handlers of several return shapes, and checks the status each
 * one gives.
 */
package com.zallavia.pc.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.zallavia.AbstractContextTest;
import com.zallavia.bp.service.PrivacyGatewayService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.mt.service.LdapService;
import com.zallavia.pc.controller.cd.PMSUserManagementController;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The HTTP handlers over MockMvc on the shared application context: the three handlers without a
 * licence check end to end, and the licence refusal of handlers of each shape.
 */
class HttpHandlersTest extends AbstractContextTest {

    /** The cloud that POST /cloud/update/pg/ always writes to (the handler fixes it). */
    private static final int PG_CLOUD_ID = 1;

    /**
     * A cloud that exists but is still refused with LICENSE_INVALID.
     */
    private static final int CLOUD_ID = 4001;

    @Autowired
    private WebApplicationContext webApplicationContext;

    private MockMvc mockMvc;

    @BeforeEach
    void buildMockMvc() {
        // Rebuilt before each test, including nested ones, since an outer @BeforeEach runs before
        // the nested class's own.
        mockMvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
    }

    @Test
    void pingAnswers200() throws Exception {
        mockMvc.perform(get("/pms/ping/")).andExpect(status().isOk());
    }

    @Nested
    class AdAuthenticated {

        /**
         * This is the context's own bean, shared with every other test on that context, which is
         * why its settings are put back after each test.
         */
        @Autowired
        private LdapService ldapService;

        private InMemoryDirectoryServer directory;
        private Object savedUrl;
        private Object savedUserDnPattern;

        @BeforeEach
        void startDirectory() throws Exception {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=test");
            config.setListenerConfigs(
                    InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
            directory = new InMemoryDirectoryServer(config);
            directory.add("dn: dc=example,dc=test", "objectClass: top", "objectClass: domain", "dc: example");
            directory.add("dn: ou=people,dc=example,dc=test", "objectClass: organizationalUnit", "ou: people");
            directory.add("dn: uid=erin,ou=people,dc=example,dc=test", "objectClass: inetOrgPerson", "uid: erin",
                    "cn: Erin", "sn: Erin", "userPassword: right-password");
            directory.startListening();
            // The values are saved before being overwritten so the stop step can write them back
            // and later tests see the configured url and pattern.
            savedUrl = ReflectionTestUtils.getField(ldapService, "url");
            savedUserDnPattern = ReflectionTestUtils.getField(ldapService, "userDnPattern");
            // The server's port is known only after startListening, so the url has to be set here
            // for each test.
            ReflectionTestUtils.setField(ldapService, "url", "ldap://127.0.0.1:" + directory.getListenPort());
            ReflectionTestUtils.setField(ldapService, "userDnPattern", "uid={0},ou=people,dc=example,dc=test");
        }

        @AfterEach
        void stopDirectory() {
            ReflectionTestUtils.setField(ldapService, "url", savedUrl);
            ReflectionTestUtils.setField(ldapService, "userDnPattern", savedUserDnPattern);
            directory.shutDown(true);
        }

        @Test
        void rightPasswordGives202() throws Exception {
            // The encrypted password goes in the ldapPwdEnc header; 202 means the bind as erin
            // succeeded.
            mockMvc.perform(get("/cloud/any/pms/adauthenticated")
                    .header("userName", "erin").header("ldapPwdEnc", encrypted("right-password")))
                    .andExpect(status().isAccepted());
        }

        /** The password as clients send it: AES/CFB8 with the handler's key and vector, in Base64. */
        private String encrypted(String password) throws Exception {
            // CFB8 without padding gives ciphertext as long as the plain text, so any password
            // length works.
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            // Key and vector must match the ones the handler decrypts with, or the bind receives a
            // different password.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(PMSUserManagementController.md5("<SECRET_KEY>").getBytes(), "AES"),
                    new IvParameterSpec("2699291a6969f226".getBytes()));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        }

        @Test
        void wrongPasswordGives400() throws Exception {
            // The header carries plain text instead of the encrypted form, and the handler answers
            // 400.
            mockMvc.perform(get("/cloud/any/pms/adauthenticated")
                    .header("userName", "erin").header("ldapPwdEnc", "wrong-password"))
                    .andExpect(status().isBadRequest());
        }
    }

    @Nested
    class UpdatePrivacyGateway {

        @Autowired
        private PrivacyGatewayService privacyGatewayService;

        @Test
        void storedTokenStoresTheNamedGateway() throws Exception {
            // Stores a user in cloud 1 and takes its token, since the handler checks the token
            // header.
            String token = storeUserWithToken(PG_CLOUD_ID, "thttp-pg-admin", true);

            // LOCAL_IP is the name the gateway is stored under.
            mockMvc.perform(post("/cloud/update/pg/").header("token", token).header("LOCAL_IP", "10.40.0.1"))
                    .andExpect(status().isOk());

            assertTrue(privacyGatewayService.isGateWayNameExist(PG_CLOUD_ID, "10.40.0.1"));
        }

        @Test
        void missingOrUnknownTokenIsRefusedAndStoresNothing() throws Exception {
            // Uses a different address from the accepted test, so a gateway left behind by it
            // cannot affect this check.
            mockMvc.perform(post("/cloud/update/pg/").header("LOCAL_IP", "10.40.0.2"))
                    .andExpect(status().isUnauthorized());
            mockMvc.perform(post("/cloud/update/pg/").header("token", "no-such-token").header("LOCAL_IP", "10.40.0.2"))
                    .andExpect(status().isUnauthorized());

            assertFalse(privacyGatewayService.isGateWayNameExist(PG_CLOUD_ID, "10.40.0.2"));
        }
    }

    /**
     * The CloudLicenseTo outcome codes are sent as the HTTP status itself.
     */
    @Nested
    class LicenceRefusal {

        @Test
        void unknownCloudIsRefusedWithInvalidCloud() throws Exception {
            // No cloud is stored under this name.
            expectRefusal("thttp-unknown", CloudLicenseTo.INVALID_CLOUD);
        }

        @Test
        void storedCloudIsRefusedWithLicenceInvalid() throws Exception {
            // The cloud can be found by name but is still refused.
            storeCloud(CLOUD_ID, "thttp-licensed");
            expectRefusal("thttp-licensed", CloudLicenseTo.LICENSE_INVALID);
        }

        /**
         * Most shapes answer with the licence code as the status, and the policies list also puts
         * it in the body. The loadAll body and the report status carry 1202 for both clouds, and
         * the gateway list answers 400 instead of either code.
         */
        private void expectRefusal(String cloudName, int licenceStatus) throws Exception {
            // void handler
            mockMvc.perform(post("/cloud/{c}/gp/schedule/save", cloudName)
                    .contentType(MediaType.APPLICATION_JSON).content("{}"))
                    .andExpect(status().is(licenceStatus));
            // ModelAndView handler returning null
            mockMvc.perform(get("/cloud/{c}/notifications/get", cloudName))
                    .andExpect(status().is(licenceStatus));
            // toJSON of the licence status
            mockMvc.perform(get("/versions/1/clouds/{c}/products/backup/policies/", cloudName))
                    .andExpect(status().is(licenceStatus))
                    .andExpect(jsonPath("$.status").value(licenceStatus));
            // toJSON of its own code
            mockMvc.perform(post("/versions/1/clouds/{c}/syncPolicy/loadAll", cloudName).param("pageNumber", "1"))
                    .andExpect(status().is(licenceStatus))
                    .andExpect(jsonPath("$.status").value(1202));
            // a report handler that answers its own licence code
            mockMvc.perform(post("/versions/1/clouds/{c}/mc/activities/excel/", cloudName))
                    .andExpect(status().is(1202));
            // a handler that overrides the refusal with 400
            mockMvc.perform(get("/cloud/{c}/gp/privacyGateway/load/all", cloudName))
                    .andExpect(status().isBadRequest());
        }

        @Test
        void deletingAGatewayWithoutItsNameIsRefusedBeforeTheLicenceCheck() throws Exception {
            // Even for the unknown cloud the answer is 406 rather than INVALID_CLOUD.
            mockMvc.perform(delete("/cloud/{c}/delete/blukrypt/", "thttp-unknown"))
                    .andExpect(status().isNotAcceptable());
        }
    }
}
