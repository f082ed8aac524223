/*
 * LDAP stand-in: UnboundID's in-memory directory server, seeded from directory.ldif (in
 * stubs/src/main/resources). It replaces the company directory that LdapService binds to
 * (settings ldap.url and ldap.userDnPattern). Data is kept in memory only.
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

public final class LdapStandIn {

    public static final String BASE_DN = "dc=zallavia,dc=local";

    private LdapStandIn() {
    }

    /** Starts the directory on 127.0.0.1:port, seeded from directory.ldif. */
    public static InMemoryDirectoryServer start(int port) throws LDAPException, IOException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        try (InputStream ldif = LdapStandIn.class.getResourceAsStream("/directory.ldif")) {
            if (ldif == null) {
                throw new IOException("directory.ldif is not on the class path");
            }
            server.importFromLDIF(true, new LDIFReader(ldif));
        }
        server.startListening();
        return server;
    }
}
