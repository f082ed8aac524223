/*
 * Keeps an id, a bluVaultName and a string-to-string map of component properties.
 * getComponentsProperties returns the stored map itself, so changes through it alter this object,
 * and it is null until set.
 */
package com.zallavia.pcbd.domain;

import java.util.Map;

import org.bson.types.ObjectId;

public class BluVault {
    private ObjectId id;
    private String bluVaultName;
    private Map<String, String> componentsProperties;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getBluVaultName() {
        return bluVaultName;
    }

    public void setBluVaultName(String bluVaultName) {
        this.bluVaultName = bluVaultName;
    }

    public Map<String, String> getComponentsProperties() {
        return componentsProperties;
    }

    public void setComponentsProperties(Map<String, String> componentsProperties) {
        this.componentsProperties = componentsProperties;
    }
}
