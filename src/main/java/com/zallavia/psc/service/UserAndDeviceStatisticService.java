package com.zallavia.psc.service;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;

/**
 * Counts of the users and devices present in a cloud, for the overview.
 */
@Service
public class UserAndDeviceStatisticService {

    @Resource
    private UserDao userDao;

    @Resource
    private DeviceDao deviceDao;

    /** Number of machine devices (agents) in the cloud; blocked devices count only with includeBlocked. */
    public Long getNumberOfDevicePresent(int cloudId, String cloudName, boolean includeBlocked) {
        return deviceDao.countDevices(cloudId, includeBlocked);
    }

    /** Number of active users of the cloud. */
    public Long getNumberOfUserPresent(int cloudId, String cloudName) {
        return userDao.countOfPresentUsers(cloudId, cloudName, true);
    }
}
