package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackupFolders;

/**
 * Backup folder records (one per folder path), in each cloud's own database.
 */
@Repository
public class BackupFoldersDao {

    private final CloudDatabases cloudDatabases;

    public BackupFoldersDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The folder record with exactly this path, or null. */
    public BackupFolders getBackupFolders(int cloudId, String cloudName, String folderPath) {
        Query query = new Query(Criteria.where("folderPath").is(folderPath));
        return cloudDatabases.forCloud(cloudId).findOne(query, BackupFolders.class);
    }

    public List<BackupFolders> getAllBackupFolders(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(BackupFolders.class);
    }

    /** Inserts the record, or replaces the stored one when it carries an id. */
    public void saveBackupFolders(int cloudId, String cloudName, BackupFolders backupFolders) {
        cloudDatabases.forCloud(cloudId).save(backupFolders);
    }

    /** Removes the folder records with these ids (the folders a policy held before its update). */
    public void deleteBackupFoldersForPolicyId(int cloudId, String cloudName, List<ObjectId> backupFolderIds) {
        Query query = new Query(Criteria.where("id").in(backupFolderIds));
        cloudDatabases.forCloud(cloudId).remove(query, BackupFolders.class);
    }
}
