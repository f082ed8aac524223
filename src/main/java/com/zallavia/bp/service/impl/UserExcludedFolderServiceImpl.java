/*
 * Stores, lists and deletes the folder paths a user has excluded on one device, converting between
 * portal elements and persisted records through the excluded-folders DAO. It also builds a portal
 * backup-policy view. That view merges the user's mapped backup policy (file types, size limit and
 * default folders) with the same user's excluded folders for the given device. The two injected
 * DAOs are the only state the methods share.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.UserExcludedFolderService;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.bp.UserExcludedFolderElement;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.dao.UserExcludedFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcbd.domain.UserExcludedFolders;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserExcludedFolderServiceImpl implements UserExcludedFolderService {

	@Resource
	private UserExcludedFoldersDao userExcludedFoldersDao;

	@Resource
	private UserBackupPolicyMappingDao userBackupPolicyMappingDao;

	@Override
	public void saveUserExcludedFolders(int cloudId, String cloudName,
			UserExcludedFolderElement userDefinedFolderElement) {
		// Only the folder path, device UUID and user name are carried into the record. Any other
		// data on the element is not saved.
		UserExcludedFolders userExcludedFolders = new UserExcludedFolders();
		userExcludedFolders.setFolderPath(userDefinedFolderElement
				.getFolderPath());
		userExcludedFolders.setDeviceUUID(userDefinedFolderElement
				.getDeviceUUID());
		userExcludedFolders.setUserName(userDefinedFolderElement.getUserName());
		userExcludedFoldersDao.saveUserExcludedFolders(cloudId, cloudName,
				userExcludedFolders);
	}

	@Override
	public List<UserExcludedFolderElement> getAllUserExcludedFolders(
			int cloudId, String cloudName, String deviceUUID, String userName) {
		// The loop needs a non-null list from the DAO. An empty list gives an empty result.
		List<UserExcludedFolders> backupFoldersList = userExcludedFoldersDao
				.getAllUserExcludedFolders(cloudId, cloudName, deviceUUID,
						userName);
		List<UserExcludedFolderElement> elements = new ArrayList<UserExcludedFolderElement>();
		for (UserExcludedFolders backupFolders : backupFoldersList) {
			UserExcludedFolderElement element = new UserExcludedFolderElement();
			// Copies each same-named, type-compatible property from the record onto the new
			// element.
			BeanUtils.copyProperties(backupFolders, element);
			elements.add(element);
		}
		return elements;
	}

	@Override
	public void deleteUserExcludedFolder(int cloudId, String cloudName,
			String folderPath, String deviceUUID, String userName) {
		userExcludedFoldersDao.deleteUserExcludedFolder(cloudId, cloudName,
				folderPath, deviceUUID, userName);
	}

	@Override
	public BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(
			int cloudId, String cloudName, String userName, String deviceUUID) {
		// The policy mapping is keyed by cloud id and user name alone, so every device of the user
		// shares one policy.
		UserBackupPolicyMapping userBackupPolicyMapping = userBackupPolicyMappingDao
				.getUserBackupPolicyMapping(cloudId, userName);
		BluSyncPortalBackupPolicyElement element = new BluSyncPortalBackupPolicyElement();
		// With no mapping, the caller gets an element with none of its fields set.
		if (userBackupPolicyMapping != null) {
			BackupPolicy backupPolicy = userBackupPolicyMapping
					.getBackupPolicy();
			// the extensions of all the policy's filters, comma separated
			if (!CollectionUtils.isEmpty(backupPolicy.getInclusionFilter())) {
				// For example, filters with extensions "pdf" and "doc" give "pdf,doc". With no
				// filters, file types stay unset.
				element.setFileTypes(backupPolicy.getInclusionFilter().stream()
						.map(InclusionFilter::getExtensionName).collect(Collectors.joining(",")));
			}
			element.setMaxSizeAllowed(backupPolicy.getMaxFileSize());
			List<String> defaultFoldersList = new ArrayList<>();
			// Unlike the inclusion filters, this list is iterated without an empty check, so the
			// policy must hold a non-null folder list.
			for (BackupFolders backupFolders : backupPolicy.getBackupFolders()) {
				defaultFoldersList.add(backupFolders.getFolderPath());
			}
			element.setDefaultFolders(defaultFoldersList);
			// This lookup also uses the device UUID, so the same user sees different excluded
			// folders per device.
			List<UserExcludedFolders> userDefinedFoldersList = userExcludedFoldersDao
					.getAllUserExcludedFolders(cloudId, cloudName, deviceUUID,
							userName);
			List<String> existingUserExcludedFolders = new ArrayList<>();
			if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
				for (UserExcludedFolders definedFolders : userDefinedFoldersList) {
					existingUserExcludedFolders
							.add(definedFolders.getFolderPath());
				}
			}
			// When a mapping exists, this is always set, possibly to an empty list.
			element.setUserExcludedFolders(existingUserExcludedFolders);
		}
		return element;
	}

}
