/*
 * Carries three capacity figures fixed at construction. There are no setters, so each getter
 * returns what was passed in: new CloudCapParameter(500, 2, 10) gives storage 500, servers 2 and
 * users 10.
 */
package com.zallavia.paracloud.element;

/**
 * Capacity bought through the active MSP subscriptions of a cloud.
 */
public class CloudCapParameter {

    private long storageSize;
    private long serverCount;
    private long userCount;

    /**
     * All three parameters are longs, so swapping their order still compiles. Callers must pass
     * storage, then servers, then users.
     */
    public CloudCapParameter(long storageSize, long serverCount, long userCount) {
        this.storageSize = storageSize;
        this.serverCount = serverCount;
        this.userCount = userCount;
    }

    public long getStorageSize() {
        return storageSize;
    }

    public long getServerCount() {
        return serverCount;
    }

    public long getUserCount() {
        return userCount;
    }
}
