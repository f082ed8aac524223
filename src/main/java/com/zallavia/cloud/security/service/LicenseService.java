package com.zallavia.cloud.security.service;

import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The licence check in front of every licensed handler, and the cloud lookups that go with it.
 */
@Service
public class LicenseService {

    @Autowired
    private CloudDao cloudDao;

    @Autowired
    private CloudSettingsService cloudSettingsService;

    /**
     * An unknown cloud name gives INVALID_CLOUD. A stored cloud is refused with LICENSE_INVALID: its
     * licence would have to be verified against a signed licence key, and no such key can be made or
     * accepted by this build.
     */
    public CloudLicenseTo validateLicense(String cloudName) {
        Cloud cloud = cloudDao.getCloudByName(cloudName);
        if (cloud == null) {
            return new CloudLicenseTo(null, CloudLicenseTo.INVALID_CLOUD);
        }
        return new CloudLicenseTo(cloud, CloudLicenseTo.LICENSE_INVALID);
    }

    public Cloud getCloudByCloudId(int cloudId) {
        return cloudDao.getCloudById(cloudId);
    }

    /** The licence details that the cloud record holds; no licence key file is read. */
    public LicenseElement getLicenseKeyFilePath(String fileName, String cloudName, Cloud cloud,
            HttpServletResponse response, int cloudId) {
        LicenseElement licenseElement = new LicenseElement();
        BeanUtils.copyProperties(cloud, licenseElement);
        return licenseElement;
    }

    public CloudPropertyElement getCloudPropertyElement(int cloudId) {
        return cloudSettingsService.getCloudPropertyElement(cloudId);
    }
}
