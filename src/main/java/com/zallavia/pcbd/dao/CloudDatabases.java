package com.zallavia.pcbd.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

import com.mongodb.client.MongoClient;

/**
 * Keeps each cloud's records apart: one database per cloud, named from the cloudId. Cloud records
 * and other cross-cloud records stay in the main database named in spring.data.mongodb.uri.
 */
@Component
public class CloudDatabases {

    private final MongoClient mongoClient;

    private final MongoTemplate mainTemplate;

    private final Map<Integer, MongoTemplate> cloudTemplates = new ConcurrentHashMap<>();

    public CloudDatabases(MongoClient mongoClient, MongoTemplate mainTemplate) {
        this.mongoClient = mongoClient;
        this.mainTemplate = mainTemplate;
    }

    /** The main database: clouds and other cross-cloud records. */
    public MongoTemplate main() {
        return mainTemplate;
    }

    /** The database of one cloud. */
    public MongoTemplate forCloud(int cloudId) {
        return cloudTemplates.computeIfAbsent(cloudId,
                id -> new MongoTemplate(mongoClient, mainTemplate.getDb().getName() + "_cloud_" + id));
    }
}
