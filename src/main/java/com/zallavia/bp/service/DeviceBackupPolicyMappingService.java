/*
 * Declares the device-to-policy mapping operations. It saves a device's policies by an int device
 * id and a list of policy names, pages the mappings for editing, and fetches either one device
 * policy or a group's policy list.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluSyncGroupPolicyElementList;
import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.BackupPolicy;

import java.util.List;

public interface DeviceBackupPolicyMappingService {
	String saveDevicePolicies(int deviceId, String cloudName, List<String> policyNamesList,
	        String backupPolicyStatus, String userName);

	EditDeviceBackupPolicyMappingElement getAllDeviceBackupPolicyMapings(int start, String cloudName, int deviceId,
	        List<String> addedBackupPolicies, String deviceUuid);

	BackupPolicy getDeviceBackupPolicy(int cloudId, String cloudName, String deviceUuid, String policyName);

	BluSyncGroupPolicyElementList getDeviceContainerGroupPolicyElement(int cloudId, String cloundName, String groupName,
	        String bluSyncServerName);

	

}
