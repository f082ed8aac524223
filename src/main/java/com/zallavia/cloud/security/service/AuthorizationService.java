package com.zallavia.cloud.security.service;

import com.zallavia.pcbd.dao.CloudDatabases;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Session tokens: each stored with the user it was issued to, in the cloud's database.
 */
@Service
public class AuthorizationService {

    @Autowired
    private CloudDatabases cloudDatabases;

    @Autowired
    private UserDao userDao;

    /** The stored token record, or null for an unknown or empty token. */
    public AuthorizationTokens getTokenDetailsForToken(int cloudId, String cloudName, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return cloudDatabases.forCloud(cloudId).findOne(new Query(Criteria.where("token").is(token)),
                AuthorizationTokens.class);
    }

    /** Stores a new session token for the user. */
    public void addTokenByUser(int cloudId, String cloudName, String token, String userName, int clientType) {
        AuthorizationTokens authorizationTokens = new AuthorizationTokens();
        authorizationTokens.setToken(token);
        authorizationTokens.setUser(userDao.getUserByUserName(cloudId, userName));
        authorizationTokens.setClientType(clientType);
        cloudDatabases.forCloud(cloudId).save(authorizationTokens);
    }
}
