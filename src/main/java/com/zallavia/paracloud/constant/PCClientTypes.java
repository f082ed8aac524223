package com.zallavia.paracloud.constant;

/**
 * Clients a user signs in from. The number is stored with the session token.
 */
public enum PCClientTypes {

    PORTAL(1),
    SYNC(2),
    BACKUP(3),
    MOBILE(4);

    private final int clientType;

    PCClientTypes(int clientType) {
        this.clientType = clientType;
    }

    /**
     * The number of the client named by the "clientType" header, ignoring case. An unknown name
     * counts as the portal.
     */
    public static int getClientType(String client) {
        for (PCClientTypes type : values()) {
            if (type.name().equalsIgnoreCase(client)) {
                return type.clientType;
            }
        }
        return PORTAL.clientType;
    }
}
