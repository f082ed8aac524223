/*
 * Holds one long threadSize, 0 until set, with a getter and setter.
 */
package com.zallavia.pcbd.domain;

public class OPWS {
    private long threadSize;

    public long getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(long threadSize) {
        this.threadSize = threadSize;
    }
}
