/*
 * Reports one policy's name, product type and mapped user count as text, plus two floats for
 * storage used and data backed up.
 */
package com.zallavia.paracloud.element;

public class PolicyStatisticsElement {
    private String policygroupName;
    private String productType;
    /**
     * The count is held as a String, so it is neither summed nor compared numerically here, and
     * "12" and "012" are different values.
     */
    private String mappedUserCount;
    /**
     * The floats default to 0.0 when unset and carry about seven significant digits, so very large
     * sizes lose their low digits.
     */
    private float actualStorageUtilized;
    private float totalSizeofDataBackedup;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getMappedUserCount() {
        return mappedUserCount;
    }

    public void setMappedUserCount(String mappedUserCount) {
        this.mappedUserCount = mappedUserCount;
    }

    public float getActualStorageUtilized() {
        return actualStorageUtilized;
    }

    public void setActualStorageUtilized(float actualStorageUtilized) {
        this.actualStorageUtilized = actualStorageUtilized;
    }

    public float getTotalSizeofDataBackedup() {
        return totalSizeofDataBackedup;
    }

    public void setTotalSizeofDataBackedup(float totalSizeofDataBackedup) {
        this.totalSizeofDataBackedup = totalSizeofDataBackedup;
    }
}
