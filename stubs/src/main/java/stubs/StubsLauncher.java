/*
 * Stand-in launcher: serves the outside servers that the portal API needs on 127.0.0.1.
 * - MongoDB is replaced by mongo-java-server (a real MongoDB wire-protocol server, data kept in
 *   memory), on the port given as the first argument (27017 by default).
 * - The LDAP directory is replaced by UnboundID's in-memory directory server seeded from
 *   directory.ldif (LdapStandIn), on the port given as the second argument (10389 by default).
 * - The gateway scheduler, the CDN purge and the mail-template reset are replaced by one HTTP
 *   stand-in that records each request (HttpStandIn), on the port given as the third argument
 *   (8090 by default).
 * Runs until the process is stopped.
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class StubsLauncher {

    public static void main(String[] args) throws Exception {
        int mongoPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        int ldapPort = args.length > 1 ? Integer.parseInt(args[1]) : 10389;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8090;

        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", mongoPort);
        System.out.println("MongoDB stand-in on 127.0.0.1:" + mongoPort);
        Runtime.getRuntime().addShutdownHook(new Thread(mongo::shutdownNow));

        InMemoryDirectoryServer ldap = LdapStandIn.start(ldapPort);
        System.out.println("LDAP stand-in on 127.0.0.1:" + ldapPort + " (base DN " + LdapStandIn.BASE_DN + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> ldap.shutDown(true)));

        HttpStandIn http = HttpStandIn.start(httpPort);
        System.out.println("HTTP stand-in on 127.0.0.1:" + httpPort + " (GET /_requests lists what it received)");
        Runtime.getRuntime().addShutdownHook(new Thread(http::stop));

        Thread.currentThread().join();
    }
}
