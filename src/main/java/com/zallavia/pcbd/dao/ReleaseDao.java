package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Release;

/**
 * The current release versions, kept for all clouds in the main database.
 */
@Repository
public class ReleaseDao {

    private final CloudDatabases cloudDatabases;

    public ReleaseDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /** Every stored release record: the collection holds the versions currently released. */
    public List<Release> getAllCurrentVersions() {
        return cloudDatabases.main().findAll(Release.class);
    }
}
