/*
 * Holds a throttling rule: an ObjectId, a name, a time window kept as two strings, two integer
 * speed limits, a gateway name and a type string. Each field has a getter and setter.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

/**
 * A network throttling rule: upload and download speed limits for a time window, either
 * named or tied to one privacy gateway.
 */
public class NetworkThrottling {
    private ObjectId id;
    private String networkThrottlingName;
    /**
     * The window is text that is not parsed here. Its format, and whether endTime falls after
     * startTime (as in a window that crosses midnight), are left to the code that reads it.
     */
    private String startTime;
    private String endTime;
    /**
     * Primitive ints default to 0, so an unset limit reads as 0; this class fixes no unit for the
     * speeds.
     */
    private int uploadSpeed;
    private int downloadSpeed;
    private String privacyGatewayName;
    private String throttleType;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getNetworkThrottlingName() {
        return networkThrottlingName;
    }

    public void setNetworkThrottlingName(String networkThrottlingName) {
        this.networkThrottlingName = networkThrottlingName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(int uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getPrivacyGatewayName() {
        return privacyGatewayName;
    }

    public void setPrivacyGatewayName(String privacyGatewayName) {
        this.privacyGatewayName = privacyGatewayName;
    }

    public String getThrottleType() {
        return throttleType;
    }

    public void setThrottleType(String throttleType) {
        this.throttleType = throttleType;
    }
}
