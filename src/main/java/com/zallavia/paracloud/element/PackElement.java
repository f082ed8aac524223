/*
 * Forms a tree: each pack holds its skuCode, storage size, minimum user count and active flag, and
 * its addons are further PackElement objects with the same fields.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * A subscribed pack on a policy: a base pack with its addons.
 */
public class PackElement {
    private String skuCode;
    /**
     * Sizes and counts are primitive longs that default to 0, so an unset minimum user count reads
     * as 0.
     */
    private long storageSize;
    private long minUserCount;
    private boolean subscriptionActive;
    /**
     * Addons are of this same type, so an addon can carry its own addons; nothing here limits the
     * depth, and null means no addon list was set.
     */
    private List<PackElement> addons;

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public long getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(long storageSize) {
        this.storageSize = storageSize;
    }

    public long getMinUserCount() {
        return minUserCount;
    }

    public void setMinUserCount(long minUserCount) {
        this.minUserCount = minUserCount;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public void setSubscriptionActive(boolean subscriptionActive) {
        this.subscriptionActive = subscriptionActive;
    }

    public List<PackElement> getAddons() {
        return addons;
    }

    public void setAddons(List<PackElement> addons) {
        this.addons = addons;
    }
}
