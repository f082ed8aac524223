package com.zallavia.bluvault.sas.helper;

/**
 * The kinds of files kept in blob storage; the product type, lowercased, names the container.
 */
public class ContainerNames {

    public enum TYPE {
        BRANDINGS("Brandings");

        private final String productType;

        TYPE(String productType) {
            this.productType = productType;
        }

        public String getProductType() {
            return productType;
        }
    }
}
