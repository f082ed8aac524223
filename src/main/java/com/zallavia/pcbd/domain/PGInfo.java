/*
 * Holds one gateway storage sample as a plain mutable bean: setters store values without checks
 * and getters return them, so an unset sample reports a null gatewayName, 0.0 sizeInMB and 0
 * timeStamp.
 */
package com.zallavia.pcbd.domain;

/**
 * Storage used through one privacy gateway, sampled at timeStamp (epoch milliseconds).
 */
public class PGInfo {
    private String gatewayName;
    private double sizeInMB;
    private long timeStamp;

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public double getSizeInMB() {
        return sizeInMB;
    }

    public void setSizeInMB(double sizeInMB) {
        this.sizeInMB = sizeInMB;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
