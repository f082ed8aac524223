package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

/**
 * A session token issued at sign-in, stored with the user it was issued to.
 */
public class AuthorizationTokens {

    private ObjectId id;
    private String token;
    private User user;
    private int clientType;

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }
}
