/*
 * Stand-in launcher: serves the outside servers that the portal API needs on 127.0.0.1.
 * MongoDB is replaced by mongo-java-server (a real MongoDB wire-protocol server, data kept in memory),
 * on the port given as the first argument (27017 by default). Runs until the process is stopped.
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class StubsLauncher {

    public static void main(String[] args) throws InterruptedException {
        int mongoPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", mongoPort);
        System.out.println("MongoDB stand-in on 127.0.0.1:" + mongoPort);
        Runtime.getRuntime().addShutdownHook(new Thread(mongo::shutdownNow));
        Thread.currentThread().join();
    }
}
