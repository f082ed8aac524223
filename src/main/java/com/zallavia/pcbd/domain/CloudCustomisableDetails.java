package com.zallavia.pcbd.domain;

/**
 * A named feature switch of a cloud, such as "Sync Enabled" or "SQL Backup Enabled".
 */
public class CloudCustomisableDetails {

    private String name;

    public String getName() {
        return name;
    }
}
