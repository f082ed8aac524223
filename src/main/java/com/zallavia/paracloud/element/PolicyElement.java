package com.zallavia.paracloud.element;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * A backup or sync policy as posted to the product-neutral policy handlers. Which one it is comes
 * from the product in the path, so the other properties are kept as they came, for the handler to
 * read the whole as a BackupPolicyElement or a SyncPolicyElement.
 */
public class PolicyElement {
    private String policygroupName;
    private Map<String, Object> properties = new LinkedHashMap<>();

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
