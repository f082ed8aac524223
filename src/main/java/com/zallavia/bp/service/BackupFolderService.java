package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.domain.Cloud;

import java.util.List;

public interface BackupFolderService {
	
	public void saveBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolder) ;
	
	public BackupFolderElement getBackupFolder(int cloudId, String cloudName, String folderPath) ;

	public List<BackupFolderElement> getAllBackupFolders(int cloudId, String cloudName) ;
	
	/**
	 * A signed URL, valid for an hour, to read the failed-files blob of this name of the cloud.
	 */
	public String getSignedUrlForFailedFiles(Cloud cloud, String fileName) ;
		
}
