/*
 * Starts one in-memory LDAP directory for the whole class and points a directly built LdapService
 * at it. The directory holds a base entry, a people unit and one user with a password. Each test
 * calls authenticate and checks only the first element of the returned array, which holds the
 * Boolean result.
 */
package com.zallavia.mt.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * LdapService binds as the user against a real directory: UnboundID's in-memory server on a free
 * port.
 */
class LdapServiceTest {

    private static InMemoryDirectoryServer directory;
    private static LdapService ldapService;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=test");
        // Port 0 lets the system choose a free port; it can be read with getListenPort only after
        // startListening.
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        directory = new InMemoryDirectoryServer(config);
        // Entries are added parent first: base, then unit, then the user.
        directory.add("dn: dc=example,dc=test", "objectClass: top", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=test", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: uid=carol,ou=people,dc=example,dc=test", "objectClass: inetOrgPerson", "uid: carol",
                "cn: Carol", "sn: Carol", "userPassword: right-password");
        directory.startListening();
        // The pattern gives the user's entry name, with {0} standing for the user name passed to
        // authenticate.
        ldapService = new LdapService("ldap://127.0.0.1:" + directory.getListenPort(),
                "uid={0},ou=people,dc=example,dc=test");
    }

    @AfterAll
    static void stopDirectory() {
        directory.shutDown(true);
    }

    @Test
    void bindWithTheRightPasswordIsAccepted() {
        assertEquals(Boolean.TRUE, ldapService.authenticate("carol", "right-password")[0]);
    }

    @Test
    void wrongPasswordUnknownUserAndEmptyPasswordAreRefused() {
        assertEquals(Boolean.FALSE, ldapService.authenticate("carol", "wrong-password")[0]);
        // No entry exists for "dave", so the bind fails.
        assertEquals(Boolean.FALSE, ldapService.authenticate("dave", "right-password")[0]);
        // An empty password would be an anonymous bind, which the directory accepts.
        assertEquals(Boolean.FALSE, ldapService.authenticate("carol", "")[0]);
        // A null password is refused the same way.
        assertEquals(Boolean.FALSE, ldapService.authenticate("carol", null)[0]);
    }

    @Test
    void unreachableDirectoryGivesFalse() {
        // Nothing listens on port 1, so the connection fails, and authenticate answers FALSE
        // instead of throwing.
        LdapService nowhere = new LdapService("ldap://127.0.0.1:1", "uid={0},ou=people,dc=example,dc=test");
        assertEquals(Boolean.FALSE, nowhere.authenticate("carol", "right-password")[0]);
    }
}
