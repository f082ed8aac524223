/*
 * Declares cloud-scoped operations for user-defined folders. Folders are listed for a customer,
 * policy and user, either as inclusion folders only or all of them, and saved or deleted; it also
 * fetches a portal backup policy element for an organization and service.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.pcbd.domain.Cloud;

import java.util.List;

public interface UserDefinedFolderService {
	public void saveUserDefinedFolders(int cloudId, String customerName,
			UserDefinedFolderElement userDefinedFolderElement);

	public List<UserDefinedFolderElement> getAllUserDefinedInclusionFolders(int cloudId, String customerName, String policyName,
			String userName);

	/**
	 * A folder is identified for deletion by its path together with customer, organization,
	 * organization type and user.
	 */
	public void deleteUserDefinedFolder(int cloudId, String folderPath, String customerName, String organizationName, String orgType,
			String userName);

	public BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(int cloudId, String orgName, String serviceName, Cloud cloud);

	public List<UserDefinedFolderElement> getAllUserDefinedFolders(int cloudId, String customerName, String policyName, String userName);
}
