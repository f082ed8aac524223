package com.zallavia.bluvault.udc.service;

import java.util.List;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.EventHub;

/**
 * The event hub: actions queued for the agents (one record per action, user and device; an
 * agent's sync policy load takes its sync policy refresh off the queue); and the cloud's API
 * gateway settings.
 */
@Service
public class EventHubManagementService {

    private static final Logger logger = LoggerFactory.getLogger(EventHubManagementService.class);

    /** Tells an agent to load its backup policy again (the backup folders it offers changed). */
    private static final String BACKUPPOLICY_REFRESH = "BACKUPPOLICY_REFRESH";

    @Resource
    private EventHubDao eventHubDao;

    @Resource
    private DeviceDao deviceDao;

    /**
     * After a backup folder was saved: queues a backup policy refresh for every device of the
     * folder's os type (matched ignoring case), once per device while one is still pending.
     */
    public void saveActionFromBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement,
            String actionByUserName) {
        List<Device> devices = deviceDao.getAllDevicesByOsType(cloudId, backupFolderElement.getOsType());
        int queued = 0;
        for (Device device : devices) {
            if (eventHubDao.isActionPending(cloudId, BACKUPPOLICY_REFRESH, device.getUserName(),
                    device.getDeviceUUID())) {
                continue;
            }
            EventHub eventHub = new EventHub();
            eventHub.setAction(BACKUPPOLICY_REFRESH);
            eventHub.setActionToUserName(device.getUserName());
            eventHub.setActionToDeviceUUID(device.getDeviceUUID());
            eventHubDao.saveEventHub(cloudId, eventHub);
            queued++;
        }
        logger.debug(actionByUserName + " saved backup folder " + backupFolderElement.getFolderPath() + ": "
                + queued + " refresh actions queued");
    }

    /** Takes the given action for the given user and device off the queue. */
    public void deleteAction(int cloudId, String cloudName, EventHub eventHub) {
        eventHubDao.deleteActions(cloudId, eventHub.getAction(), eventHub.getActionToUserName(),
                eventHub.getActionToDeviceUUID());
    }

    /** The cloud's API gateway settings, or null when none are stored. */
    public ApiGateWayProperties getApiGateWayProperties(int cloudId) {
        return eventHubDao.getApiGateWayProperties(cloudId);
    }
}
