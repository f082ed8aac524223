package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.UserExcludedFolders;

/**
 * Folders a user excludes from the backup of one device, in each cloud's own database.
 */
@Repository
public class UserExcludedFoldersDao {

    private final CloudDatabases cloudDatabases;

    public UserExcludedFoldersDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Inserts the folder, or replaces the stored one when it carries an id. */
    public void saveUserExcludedFolders(int cloudId, String cloudName, UserExcludedFolders userExcludedFolders) {
        cloudDatabases.forCloud(cloudId).save(userExcludedFolders);
    }

    /** The user's excluded folders on this device. */
    public List<UserExcludedFolders> getAllUserExcludedFolders(int cloudId, String cloudName, String deviceUUID,
            String userName) {
        Query query = new Query(Criteria.where("deviceUUID").is(deviceUUID).and("userName").is(userName));
        return cloudDatabases.forCloud(cloudId).find(query, UserExcludedFolders.class);
    }

    /** Removes the user's excluded folder of this path on this device. */
    public void deleteUserExcludedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID,
            String userName) {
        Query query = new Query(Criteria.where("folderPath").is(folderPath)
                .and("deviceUUID").is(deviceUUID)
                .and("userName").is(userName));
        cloudDatabases.forCloud(cloudId).remove(query, UserExcludedFolders.class);
    }
}
