/*
 * Stores and reads the backup-folder records of a cloud and hands out a URL for its failed-files
 * report blob. Saving builds a fresh entity holding only the folder path and OS type, then upserts
 * it by folder path through the DAO. Reads map each entity to an element through one converter,
 * which returns null for a missing record.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bp.service.BackupFolderService;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.Cloud;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class BackupFolderServiceImpl implements BackupFolderService {

    /** The failed-files blobs of a cloud sit in the container "reports", folder "failedfiles". */
    private static final String REPORTS_LABEL = "Reports";
    private static final String FAILED_FILES_LABEL = "FailedFiles";

    @Resource
    private BackupFoldersDao backupFoldersDao;

    @Resource
    private BlobStorageHelper blobStorageHelper;

    @Override
    public void saveBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement) {
        BackupFolders backupFolders = new BackupFolders();
        backupFolders.setFolderPath(backupFolderElement.getFolderPath());
        backupFolders.setOs(backupFolderElement.getOsType());
        createOrEdit(cloudId, cloudName, backupFolderElement, backupFolders);
    }

    /**
     * Upserts by folder path. When a record exists, BeanUtils.copyProperties copies every matching
     * property of the fresh entity onto it, including the id, which the fresh entity was never
     * given. The saved id is then written back so the DAO saves over the existing record. Any
     * other property of the existing record is also overwritten by the fresh entity's value.
     */
    private void createOrEdit(int cloudId, String cloudName, BackupFolderElement backupFolderElement,
            BackupFolders backupFolders) {
        BackupFolders existingBackupFolders = backupFoldersDao.getBackupFolders(cloudId, cloudName,
                backupFolderElement.getFolderPath());
        if (existingBackupFolders != null) {
            ObjectId id = existingBackupFolders.getId();
            BeanUtils.copyProperties(backupFolders, existingBackupFolders);
            existingBackupFolders.setId(id);
            backupFoldersDao.saveBackupFolders(cloudId, cloudName, existingBackupFolders);
        } else {
            backupFoldersDao.saveBackupFolders(cloudId, cloudName, backupFolders);
        }
    }

    /**
     * Returns null when the DAO finds no folder for the path, because getBackupFolderElement maps
     * null to null.
     */
    @Override
    public BackupFolderElement getBackupFolder(int cloudId, String cloudName, String folderPath) {
        BackupFolders backupFolders = backupFoldersDao.getBackupFolders(cloudId, cloudName, folderPath);
        return getBackupFolderElement(backupFolders);

    }

    /**
     * Builds one element per stored record, in the DAO's order; an empty DAO list gives an empty
     * result.
     */
    @Override
    public List<BackupFolderElement> getAllBackupFolders(int cloudId, String cloudName) {
        List<BackupFolders> backupFoldersList = backupFoldersDao.getAllBackupFolders(cloudId, cloudName);
        List<BackupFolderElement> elements = new ArrayList<BackupFolderElement>();
        for (BackupFolders backupFolders : backupFoldersList) {
            BackupFolderElement element = getBackupFolderElement(backupFolders);
            elements.add(element);
        }
        return elements;
    }

    @Override
    public String getSignedUrlForFailedFiles(Cloud cloud, String fileName) {
        // A read URL: nothing is uploaded through it, so no size bound applies.
        return blobStorageHelper.uploadreportsToBlob(cloud, fileName, REPORTS_LABEL, FAILED_FILES_LABEL, false, 0);
    }

    /**
     * Returns null for null. Otherwise it copies only the folder path and OS type, the two fields
     * saveBackupFolder sets.
     */
    private BackupFolderElement getBackupFolderElement(BackupFolders backupFolders) {
        BackupFolderElement element = null;
        if (null != backupFolders) {
            element = new BackupFolderElement();
            element.setFolderPath(backupFolders.getFolderPath());
            element.setOsType(backupFolders.getOs());
        }
        return element;
    }
}
