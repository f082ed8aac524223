package com.zallavia.bluvault.udc.service;

import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.EditDeviceContainerElement;
import com.zallavia.pcbd.dao.BackupOverViewDao;
import com.zallavia.pcbd.dao.DeviceContainerDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.DeviceContainer;

/**
 * The devices (agents) registered in a cloud, looked up by their UUID or their user, with their
 * containers and backup overviews.
 */
@Service
public class DeviceManagementService {

    @Resource
    private DeviceDao deviceDao;

    @Resource
    private DeviceContainerDao deviceContainerDao;

    @Resource
    private BackupOverViewDao backupOverViewDao;

    /** The devices that are blocked. */
    public List<DeviceElement> getAllBlockedDevices(int cloudId) {
        return toElements(deviceDao.getAllBlockedDevices(cloudId));
    }

    /**
     * The containers of the device, each with the name of its backup policy ("" when it has
     * none).
     */
    public List<EditDeviceContainerElement> getAllDeviceContainers(int cloudId, String deviceUUID) {
        List<EditDeviceContainerElement> elements = new ArrayList<EditDeviceContainerElement>();
        for (DeviceContainer container : deviceContainerDao.getAllDeviceContainers(deviceUUID, cloudId)) {
            EditDeviceContainerElement element = new EditDeviceContainerElement();
            String policyName = container.getBackupPolicy() == null ? null
                    : container.getBackupPolicy().getPolicyName();
            element.setBackupPolicyName(StringUtils.defaultString(policyName));
            elements.add(element);
        }
        return elements;
    }

    /** The backup overview of the device, or null. */
    public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
        if (StringUtils.isEmpty(deviceUUID)) {
            return null;
        }
        return backupOverViewDao.getDeviceBackupOverView(cloudId, deviceUUID);
    }

    /** The device with this UUID, or null. */
    public Device getDeviceByDeviceUUID(int cloudId, String cloudName, String deviceUUID) {
        if (StringUtils.isEmpty(deviceUUID)) {
            return null;
        }
        return deviceDao.getDeviceInfoByUUID(cloudId, cloudName, deviceUUID);
    }

    /** The device with this UUID as an element, or null. */
    public DeviceElement getDeviceInfo(int cloudId, String cloudName, String deviceUUID) {
        Device device = getDeviceByDeviceUUID(cloudId, cloudName, deviceUUID);
        return device == null ? null : toElement(device);
    }

    /** The stored device with this UUID, or null when the UUID names no registered device. */
    public Device getDeviceProperties(int cloudId, String cloudName, String deviceUUID) {
        return getDeviceByDeviceUUID(cloudId, cloudName, deviceUUID);
    }

    /** The devices of the user (none for an unknown user). */
    public List<DeviceElement> getDevicesForUser(int cloudId, String cloudName, String userName) {
        return toElements(deviceDao.getAllDevicesByUserName(cloudId, userName));
    }

    /** Records the agent version that the device now runs. */
    public void updateClientVersion(int cloudId, String cloudName, String deviceUUID, String clientVersion) {
        deviceDao.updateClientVersion(cloudId, deviceUUID, clientVersion);
    }

    /** Records that the device of this backup overview was heard from now. */
    public void updateLastHeardTime(int cloudId, ObjectId deviceBackupOverViewId) {
        backupOverViewDao.updateLastHeardTime(cloudId, deviceBackupOverViewId, System.currentTimeMillis());
    }

    private static List<DeviceElement> toElements(List<Device> devices) {
        List<DeviceElement> elements = new ArrayList<DeviceElement>();
        for (Device device : devices) {
            elements.add(toElement(device));
        }
        return elements;
    }

    private static DeviceElement toElement(Device device) {
        DeviceElement element = new DeviceElement();
        BeanUtils.copyProperties(device, element);
        return element;
    }
}
