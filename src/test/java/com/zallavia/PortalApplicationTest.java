/*
 * Smoke test that the shared context starts and its MongoTemplate reaches the in-memory server;
 * the exact count of 1 requires that no other document sits in the probe collection.
 */
package com.zallavia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

class PortalApplicationTest extends AbstractContextTest {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Test
    void contextStartsAgainstMongo() {
        mongoTemplate.insert(new Document("probe", 1), "probe");
        assertEquals(1L, mongoTemplate.getCollection("probe").countDocuments());
    }
}
