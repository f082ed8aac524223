/*
 * Names one component and holds its properties as a String-to-Object map, so values of mixed types
 * sit side by side and readers must cast each one.
 */
package com.zallavia.paracloud.element;

import java.util.Map;

public class PortalPropertiesElement {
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
