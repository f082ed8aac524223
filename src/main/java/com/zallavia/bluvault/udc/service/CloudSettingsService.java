package com.zallavia.bluvault.udc.service;

import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.CloudProperties;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A cloud's stored settings as the element that the services and report handlers read.
 */
@Service
public class CloudSettingsService {

    @Autowired
    private CloudDao cloudDao;

    /** The settings of the cloud; blank ones (zero, false, null) where none are stored. */
    public CloudPropertyElement getCloudPropertyElement(int cloudId) {
        CloudPropertyElement element = new CloudPropertyElement();
        BeanUtils.copyProperties(getCloudProperties(cloudId), element);
        return element;
    }

    public CloudProperties getCloudProperties(int cloudId) {
        return cloudDao.getCloudProperties(cloudId);
    }
}
