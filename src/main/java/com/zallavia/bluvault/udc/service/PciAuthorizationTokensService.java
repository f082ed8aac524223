package com.zallavia.bluvault.udc.service;

import com.zallavia.pcbd.dao.CloudDatabases;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the user records held in the stored session tokens in step with the users.
 */
@Service
public class PciAuthorizationTokensService {

    @Autowired
    private CloudDatabases cloudDatabases;

    @Autowired
    private UserDao userDao;

    /** Refreshes the user of every session token of the cloud from the stored user record. */
    public void updateAllUserTokens(int cloudId, String cloudName) {
        for (AuthorizationTokens authorizationTokens : cloudDatabases.forCloud(cloudId)
                .findAll(AuthorizationTokens.class)) {
            if (authorizationTokens.getUser() == null) {
                continue;
            }
            User user = userDao.getUserByUserName(cloudId, authorizationTokens.getUser().getUserName());
            if (user != null) {
                authorizationTokens.setUser(user);
                cloudDatabases.forCloud(cloudId).save(authorizationTokens);
            }
        }
    }
}
