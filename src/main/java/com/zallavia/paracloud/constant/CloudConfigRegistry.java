/*
 * Looks up a cloud's configuration by id, handing each call to CloudSettingsService with no
 * caching of its own.
 */
package com.zallavia.paracloud.constant;

import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.pcbd.domain.CloudProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Each cloud's configuration, read from its stored properties.
 */
@Component
public class CloudConfigRegistry {

    @Autowired
    private CloudSettingsService cloudSettingsService;

    public CloudProperties get(int cloudId) {
        // Whatever the settings service returns, null included, is passed straight through.
        return cloudSettingsService.getCloudProperties(cloudId);
    }
}
