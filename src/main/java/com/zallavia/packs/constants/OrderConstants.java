package com.zallavia.packs.constants;

public class OrderConstants {

    /** SKU prefix of the addon packs that add servers. */
    public static final String SERVER_ADDON = "SRV-ADDON";
}
