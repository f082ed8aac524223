package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.OfflineExcludedFolders;
import com.zallavia.pcbd.domain.SQLBackupFolders;

/**
 * Folder records a policy points at besides its backup folders (excluded folders, exceptions to
 * the exclusions, SQL backup folders) and the cloud-wide offline exclusions, in each cloud's own
 * database. Each kind is looked up by exact folder path.
 */
@Repository
public class ExcludedFoldersDao {

    private final CloudDatabases cloudDatabases;

    public ExcludedFoldersDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The excluded folder with exactly this path, or null. */
    public ExcludedFolders getExcludedFoldersByPath(int cloudId, String folderPath) {
        return cloudDatabases.forCloud(cloudId).findOne(byPath(folderPath), ExcludedFolders.class);
    }

    public void saveExcludedFolders(int cloudId, ExcludedFolders excludedFolders) {
        cloudDatabases.forCloud(cloudId).save(excludedFolders);
    }

    /** The exception to the exclusions with exactly this path, or null. */
    public ExceptionsToExclusionsFolders getExceptionsToExclusions(int cloudId, String folderPath) {
        return cloudDatabases.forCloud(cloudId).findOne(byPath(folderPath), ExceptionsToExclusionsFolders.class);
    }

    public void saveExceptionsToExclusionsFolders(int cloudId, ExceptionsToExclusionsFolders folders) {
        cloudDatabases.forCloud(cloudId).save(folders);
    }

    /** The SQL backup folder with exactly this path, or null. */
    public SQLBackupFolders getSqlBackupFolders(int cloudId, String folderPath) {
        return cloudDatabases.forCloud(cloudId).findOne(byPath(folderPath), SQLBackupFolders.class);
    }

    public void saveSqlBackupFolders(int cloudId, SQLBackupFolders sqlBackupFolders) {
        cloudDatabases.forCloud(cloudId).save(sqlBackupFolders);
    }

    public List<OfflineExcludedFolders> getAllOfflineExcludedFolders(int cloudId) {
        return cloudDatabases.forCloud(cloudId).findAll(OfflineExcludedFolders.class);
    }

    private static Query byPath(String folderPath) {
        return new Query(Criteria.where("folderPath").is(folderPath));
    }
}
