/*
 * Records a gateway name, a size as a double and a date as text; the size reads 0.0 until set, and
 * the date is stored unparsed.
 */
package com.zallavia.paracloud.element;

public class PGInfoElement {
    private String gatewayName;
    private double sizeInMB;
    private String date;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
