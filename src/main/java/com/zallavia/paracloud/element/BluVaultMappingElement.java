/*
 * Pairs an id and a name with a map of String keys to String values. Each is stored and returned
 * by reference.
 */
package com.zallavia.paracloud.element;

import java.util.Map;

public class BluVaultMappingElement {
    private String id;
    private String bluVaultName;
    /**
     * The map is kept as passed, not copied. Which keys it holds is decided entirely by its
     * callers.
     */
    private Map<String, String> componentsProperties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
