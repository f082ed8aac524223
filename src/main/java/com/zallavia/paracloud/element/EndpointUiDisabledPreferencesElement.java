/*
 * Carries one string of disabled endpoint UI preferences; nothing here splits or checks its
 * content, so any structure inside it is left to callers.
 */
package com.zallavia.paracloud.element;

public class EndpointUiDisabledPreferencesElement {

    private String endpointDisabledUiPreferences;

    public String getEndpointDisabledUiPreferences() {
        return endpointDisabledUiPreferences;
    }

    public void setEndpointDisabledUiPreferences(String endpointDisabledUiPreferences) {
        this.endpointDisabledUiPreferences = endpointDisabledUiPreferences;
    }
}
