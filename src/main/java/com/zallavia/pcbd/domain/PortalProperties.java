/*
 * Pairs a componentName with a map of its properties; the setter keeps the caller's map itself
 * rather than a copy, so later changes to that map show through getComponentsProperties.
 */
package com.zallavia.pcbd.domain;

import java.util.Map;

public class PortalProperties {
    private String componentName;
    private Map<String, Object> componentsProperties;

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public Map<String, Object> getComponentsProperties() {
        return componentsProperties;
    }

    public void setComponentsProperties(Map<String, Object> componentsProperties) {
        this.componentsProperties = componentsProperties;
    }
}
