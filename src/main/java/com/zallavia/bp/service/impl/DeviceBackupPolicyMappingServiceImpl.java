/*
 * Assigns named backup policies to devices and reports those assignments. saveDevicePolicies
 * applies one policy to each listed device through saveDevicePolicy, which looks up both the
 * device and the policy, reuses the device's existing mapping or creates one, saves it and writes
 * an audit entry. getAllDeviceBackupPolicyMapings lists devices either by page or by name, pairs
 * each with its mapped policy name and adds the names of all policies in the cloud. The remaining
 * lookups return a device's mapped policy, or one group policy element for each device container
 * that has a policy.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.DeviceBackupPolicyMappingService;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupPolicyElementList;
import com.zallavia.paracloud.element.bp.DeviceBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceBackupPolicyMappingDao;
import com.zallavia.pcbd.dao.DeviceContainerDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.DeviceContainer;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class DeviceBackupPolicyMappingServiceImpl implements DeviceBackupPolicyMappingService {

	private static Logger logger = LogManager.getLogger(DeviceBackupPolicyMappingServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private DeviceBackupPolicyMappingDao deviceBackupPolicyMappingDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private BackupPolicyService backupPolicyService;

	@Resource
	private DeviceContainerDao deviceContainerDao;

	@Override
	public String saveDevicePolicies(int cloudId, String cloudName, List<String> devices, String policyName,
			String loggedinUserName) {
		logger.debug("updateDevicePolicies > BEGIN");

		// Devices are handled one at a time and saved independently, so an exception partway
		// through leaves earlier devices already saved. Each per-device status is discarded and
		// the method returns null.
		for (String deviceUUID : devices) {
			saveDevicePolicy(deviceUUID, policyName, cloudId, cloudName, loggedinUserName);
		}

		logger.debug("updateDevicePolicies > END");
		return null;
	}

	private String saveDevicePolicy(String deviceUUID, String policyName, int cloudId, String cloudName,
			String userName) {
		logger.debug("saveDevicePolicy > BEGIN");
		String status = "Device/Policy Invalid";
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName, deviceUUID);
		BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName, policyName);
		// If either lookup returns null, nothing is saved or audited and the status stays
		// "Device/Policy Invalid".
		if (device != null && backupPolicy != null) {
			DeviceBackupPolicyMapping devicePolicyMap = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);
			// Reusing the existing mapping replaces the device's current policy on it rather than
			// starting from a blank record.
			if (devicePolicyMap == null) {
				devicePolicyMap = new DeviceBackupPolicyMapping();
			}
			devicePolicyMap.setBackupPolicy(backupPolicy);
			devicePolicyMap.setDevice(device);
			devicePolicyMap.setLastUpdatedTimeStamp(System.currentTimeMillis());

			deviceBackupPolicyMappingDao.saveDeviceBackupPolicyMapping(cloudId, devicePolicyMap);

			// For a policy named Daily the action reads "policy Daily assigned to ", with the
			// device name as the object acted on.
			saveStatisticToDatabase(cloudId, cloudName, "policy " + policyName + " assigned to ", userName,
					device.getDeviceName());
			status = "success";
		}
		logger.debug("saveDevicePolicy > Status : " + status);

		return status;
	}

	@Override
	public EditDeviceBackupPolicyMappingElement getAllDeviceBackupPolicyMapings(int cloudId, String cloudName,
			int skipValue, List<String> deviceNames, String policyType) {
		logger.debug("getAllDeviceBackupPolicyMapings > BEGIN > cloudId : " + cloudId);
		EditDeviceBackupPolicyMappingElement edp = new EditDeviceBackupPolicyMappingElement();

		List<Device> devices;
		// A null list selects the paged listing starting at skipValue; any non-null list, even an
		// empty one, selects the lookup by name, and skipValue is ignored. policyType is passed to
		// both.
		if (deviceNames == null)
			devices = deviceDao.getAllWithPagination(cloudId, skipValue, policyType);
		else
			devices = deviceDao.findDeviceByNames(cloudId, deviceNames, policyType);

		edp.setDeviceBackupPolicyMappingElements(createDevicePolicyElementsFromDevices(devices, cloudId));
		edp.setExistingPolicies(getExistingPolicies(cloudId));

		logger.debug("getAllDeviceBackupPolicyMapings > BEFORE RETURN > cloudId : " + cloudId);
		return edp;
	}

	private List<DeviceBackupPolicyMappingElement> createDevicePolicyElementsFromDevices(List<Device> devices,
			int cloudId) {
		logger.debug("createDevicePolicyElements > BEGIN > ");

		List<DeviceBackupPolicyMappingElement> devicePolicyElements = new ArrayList<>();

		for (Device device : devices) {
			DeviceBackupPolicyMappingElement mapEle = new DeviceBackupPolicyMappingElement();
			mapEle.setDeviceName(device.getDeviceName());
			mapEle.setDeviceUUID(device.getDeviceUUID());
			// Runs one mapping query per device. A device with no mapping gets an empty policy
			// name on the next line.
			DeviceBackupPolicyMapping dBpM = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);
			mapEle.setPolicyName(dBpM == null ? "" : dBpM.getBackupPolicy().getPolicyName());
			devicePolicyElements.add(mapEle);
		}
		logger.debug("createDevicePolicyElements > BEFORE RETURN > ");
		return devicePolicyElements;
	}

	/**
	 * Collects the names of every policy in the cloud, in the order the DAO returns them.
	 */
	private List<String> getExistingPolicies(int cloudId) {
		logger.debug("getExistingPolicies > BEGIN > CLOUDID : " + cloudId);

		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);
		List<String> policies = new ArrayList<>();

		for (BackupPolicy backupPolicy : backupPolicies) {
			policies.add(backupPolicy.getPolicyName());
		}

		logger.debug("getExistingPolicies > BEFORE RETURN > CLOUDID : " + cloudId);

		return policies;
	}

	/**
	 * actionOnUser receives the device name from saveDevicePolicy. Every entry records "Portal" as
	 * the object used and the current time as its timestamp.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	@Override
	public BackupPolicy getDeviceBackupPolicy(int cloudId, String cloudName, String deviceUUID, String userName) {
		logger.debug("getDeviceBackupPolicy > BEGIN > CLOUDID : " + cloudId + " DEVICEUUID : " + deviceUUID);
		// The lookup passes a null cloud name; cloudName and userName are not used in this method.
		// The device is passed to the mapping query without a null check.
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, deviceUUID);
		DeviceBackupPolicyMapping policyMap = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);
		logger.debug("getDeviceBackupPolicy > BEFOR RETURN");

		// Returns null when the device has no mapping.
		return policyMap == null ? null : policyMap.getBackupPolicy();
	}

	@Override
	public BluSyncGroupPolicyElementList getDeviceContainerGroupPolicyElement(int cloudId, String cloudName,
			String deviceUUID, String userName) {
		logger.debug("getDeviceBackupGroupPolicyElement > BEGIN > CLOUDID : " + cloudId + " DEVICEUUID : " + deviceUUID);
		BackupPolicy policyMap;
		BluSyncGroupPolicyElementList bluSynGpPElList = new BluSyncGroupPolicyElementList();
		// An empty container list yields an empty result. Containers without a policy are skipped,
		// and each remaining container adds its own element, so one policy shared by two
		// containers produces two elements.
		List<DeviceContainer> deviceContainer = deviceContainerDao.getAllDeviceContainers(deviceUUID, cloudId);
		Iterator<DeviceContainer> list = deviceContainer.iterator();
		while (list.hasNext()) {
			policyMap = list.next().getBackupPolicy();
			if (policyMap != null) {
				BluSyncGroupBackupPolicyElement bluSynGpPEl = backupPolicyService.getBluSyncGroupPolicyElement(
						policyMap, cloudId, cloudName, deviceUUID, userName);
				bluSynGpPElList.getBluSyncGroupPolicyElement().add(bluSynGpPEl);
			}
		}

		logger.debug("getDeviceBackupGroupPolicyElement > BEFOR RETURN");
		return bluSynGpPElList;
	}

}
