package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.bp.UserExcludedFolderElement;

import java.util.List;

/**
 * Excluded folders are scoped by cloud, device name and user id, the same key used by the folder
 * listing.
 */
public interface UserExcludedFolderService {
	/**
	 * Inserts a user specific exclusion folder for Back up.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param userExcludedFolderElement
	 */
	public void saveUserExcludedFolders(int cloudId, String cloudName,
			UserExcludedFolderElement userExcludedFolderElement);

	/**
	 * Returns the user specific excluded folders for back up.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param deviceName
	 * @param userId
	 * @return
	 */
	public List<UserExcludedFolderElement> getAllUserExcludedFolders(int cloudId,
			String cloudName, String deviceName, String userId);

	/**
	 * Removal is keyed by device name, user id and folder path.
	 */
	public void deleteUserExcludedFolder(int cloudId, String cloudName,
			String deviceName, String userId, String folderPath);

	/**
	 * Also takes a persistenceId, unlike the UserDefinedFolderService method of the same name.
	 */
	public BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(int cloudId, String cloudname,
	    String persistenceId, String backupPolicyName);


}
