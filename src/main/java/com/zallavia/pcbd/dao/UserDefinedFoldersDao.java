package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.pcbd.domain.UserDefinedFolders;

/**
 * Folders a user adds to, or excludes from, the backup of one device (folder type INCLUSION or
 * EXCLUSION), in each cloud's own database.
 */
@Repository
public class UserDefinedFoldersDao {

    private final CloudDatabases cloudDatabases;

    public UserDefinedFoldersDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** The user's inclusion folders on this device. */
    public List<UserDefinedFolders> getAllUserDefinedInclusionFolders(int cloudId, String cloudName,
            String deviceUUID, String userName) {
        return find(cloudId, deviceUUID, userName, CPHelperConstant.FOLDER_TYPE.INCLUSION.toString());
    }

    /** The user's exclusion folders on this device. */
    public List<UserDefinedFolders> getAllUserDefinedExclusionFolders(int cloudId, String cloudName,
            String deviceUUID, String userName) {
        return find(cloudId, deviceUUID, userName, CPHelperConstant.FOLDER_TYPE.EXCLUSION.toString());
    }

    /** Inserts the folder, or replaces the stored one when it carries an id. */
    public void saveUserDefinedFolders(int cloudId, String cloudName, UserDefinedFolders userDefinedFolders) {
        cloudDatabases.forCloud(cloudId).save(userDefinedFolders);
    }

    /** Removes the user's folder of this path and type on this device. */
    public void deleteUserDefinedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID,
            String userName, String folderType) {
        Query query = new Query(Criteria.where("folderPath").is(folderPath)
                .and("deviceUUID").is(deviceUUID)
                .and("userName").is(userName)
                .and("folderType").is(folderType));
        cloudDatabases.forCloud(cloudId).remove(query, UserDefinedFolders.class);
    }

    private List<UserDefinedFolders> find(int cloudId, String deviceUUID, String userName, String folderType) {
        Query query = new Query(Criteria.where("deviceUUID").is(deviceUUID)
                .and("userName").is(userName)
                .and("folderType").is(folderType));
        return cloudDatabases.forCloud(cloudId).find(query, UserDefinedFolders.class);
    }
}
