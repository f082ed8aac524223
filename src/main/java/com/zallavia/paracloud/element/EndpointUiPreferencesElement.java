/*
 * Holds endpoint UI preferences as a single string, stored and returned as given, and null until
 * set.
 */
package com.zallavia.paracloud.element;

public class EndpointUiPreferencesElement {

    private String endpointsUiPreferences;

    public String getEndpointsUiPreferences() {
        return endpointsUiPreferences;
    }

    public void setEndpointsUiPreferences(String endpointsUiPreferences) {
        this.endpointsUiPreferences = endpointsUiPreferences;
    }
}
