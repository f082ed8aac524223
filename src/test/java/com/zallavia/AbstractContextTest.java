/*
 * Starts the Spring Boot test context against an in-process mongo-java-server with an in-memory
 * backend, and gives subclasses helpers to seed records. The server is bound in static fields when
 * the class loads, before mongoProperties points spring.data.mongodb.uri at its port, so the
 * context and every subclass reach the same server. Subclasses get the autowired database access,
 * user DAO and authorization service, plus helpers that store a cloud record or a user with a
 * session token.
 */
package com.zallavia;

import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.pcbd.dao.CloudDatabases;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.User;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import java.util.UUID;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The one test configuration: the application context on an in-process mongo-java-server, shared by all tests. */
@SpringBootTest
public abstract class AbstractContextTest {

    private static final MongoServer MONGO = new MongoServer(new MemoryBackend());
    /**
     * bind() runs at class load, so the port is known by the time the property supplier below
     * reads it.
     */
    private static final InetSocketAddress MONGO_ADDRESS = MONGO.bind();

    @Autowired
    protected CloudDatabases cloudDatabases;

    @Autowired
    protected UserDao userDao;

    @Autowired
    protected AuthorizationService authorizationService;

    @DynamicPropertySource
    static void mongoProperties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri",
                () -> "mongodb://127.0.0.1:" + MONGO_ADDRESS.getPort() + "/portal");
        registry.add("privacyGateway.passwordKey", () -> "test-gateway-key");
    }

    /** Stores a cloud record as the cloud administration writes it. */
    protected void storeCloud(int cloudId, String cloudName) {
        // A raw document written into the main database's cloud collection, so only the cloudId
        // and cloudName fields are set.
        cloudDatabases.main().save(new Document("cloudId", cloudId).append("cloudName", cloudName), "cloud");
    }

    /** Stores a user and a session token issued to that user; returns the token. */
    protected String storeUserWithToken(int cloudId, String userName, boolean admin) {
        User user = new User();
        user.setUserName(userName);
        user.setAdmin(admin);
        userDao.saveUser(cloudId, "", user);
        // A fresh random token on each call, so two users stored in one test never share a token.
        String token = UUID.randomUUID().toString();
        authorizationService.addTokenByUser(cloudId, "", token, userName, 1);
        return token;
    }
}
