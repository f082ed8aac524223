package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.domain.Cloud;

import java.util.List;

public interface BackupFolderService {
	
	/**
	 * Saving is keyed by user id and client id, while the lookups below go by org id and user
	 * name.
	 */
	public void saveBackupFolder(int userId, String clientId, BackupFolderElement backupFolder) ;
	
	public BackupFolderElement getBackupFolder(int orgId, String userName, String folderName) ;

	public List<BackupFolderElement> getAllBackupFolders(int orgId, String userName) ;
	
	public String getSignedUrlForFailedFiles(Cloud cloud, String fileName) ;
		
}
