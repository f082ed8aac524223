/*
 * Wraps a list of BrandingItem entries. The list starts null and is replaced as a whole through
 * the setter.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BrandingItemList {
    private List<BrandingItem> brandingItems;

    public List<BrandingItem> getBrandingItems() {
        return brandingItems;
    }

    public void setBrandingItems(List<BrandingItem> brandingItems) {
        this.brandingItems = brandingItems;
    }
}
