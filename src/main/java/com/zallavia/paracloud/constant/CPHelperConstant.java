package com.zallavia.paracloud.constant;

public class CPHelperConstant {

    /**
     * Product types. The values are the policy types stored on office policies ("ODB",
     * "Exchange", "Sharepoint") and the product names the clients send.
     */
    public enum ZALLAVIA_PRODUCT_TYPE {
        BACKUP("Backup"),
        SERVER("Server"),
        ODB("ODB"),
        EXCHANGE("Exchange"),
        SHAREPOINT("Sharepoint");

        private final String productType;

        ZALLAVIA_PRODUCT_TYPE(String productType) {
            this.productType = productType;
        }

        public String getProductType() {
            return productType;
        }
    }

    /** Types of user defined folders, compared by name with the folder type the client sends. */
    public enum FOLDER_TYPE {
        INCLUSION,
        EXCLUSION
    }

    /** Actions sent to the agents through the event hub. */
    public enum EVENTHUB_ACTION {
        SYNCPOLICY_REFRESH
    }
}
