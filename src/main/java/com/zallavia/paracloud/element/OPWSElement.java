/*
 * Holds a single long threadSize, which reads as 0 until set.
 */
package com.zallavia.paracloud.element;

public class OPWSElement {
    private long threadSize;

    public long getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(long threadSize) {
        this.threadSize = threadSize;
    }
}
