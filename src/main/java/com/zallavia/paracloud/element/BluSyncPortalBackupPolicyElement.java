/*
 * Holds a portal-side backup policy as a mutable bean: filter settings, four folder lists, two
 * restore flags and three text filters, each with a plain getter and setter. The folder lists here
 * hold Strings, unlike the BackupFolderElement lists in BluSyncGroupBackupPolicyElement, and this
 * class does no conversion between the two.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class BluSyncPortalBackupPolicyElement {
    private String filterType;
    /**
     * fileTypes is a single String rather than a list, so any separator between types is a
     * convention of its callers.
     */
    private String fileTypes;
    private String maxSizeAllowed;
    /**
     * Four separate folder lists, each stored by reference. An entry may appear in more than one,
     * and the class neither merges nor removes duplicates.
     */
    private List<String> defaultFolders;
    private List<String> userDefinedFolders;
    private List<String> userExcludedFolders;
    private List<String> userSQLBackupFolders;
    /**
     * canAdminRestore and showdisableAdminRestore are independent flags. Setting one never changes
     * the other.
     */
    private boolean canAdminRestore;
    private boolean showdisableAdminRestore;
    /**
     * fromFilter, toFilter and subjectFilter are plain Strings with no pattern or null checks.
     */
    private String fromFilter;
    private String toFilter;
    private String subjectFilter;

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getMaxSizeAllowed() {
        return maxSizeAllowed;
    }

    public void setMaxSizeAllowed(String maxSizeAllowed) {
        this.maxSizeAllowed = maxSizeAllowed;
    }

    public List<String> getDefaultFolders() {
        return defaultFolders;
    }

    public void setDefaultFolders(List<String> defaultFolders) {
        this.defaultFolders = defaultFolders;
    }

    public List<String> getUserDefinedFolders() {
        return userDefinedFolders;
    }

    public void setUserDefinedFolders(List<String> userDefinedFolders) {
        this.userDefinedFolders = userDefinedFolders;
    }

    public List<String> getUserExcludedFolders() {
        return userExcludedFolders;
    }

    public void setUserExcludedFolders(List<String> userExcludedFolders) {
        this.userExcludedFolders = userExcludedFolders;
    }

    public List<String> getUserSQLBackupFolders() {
        return userSQLBackupFolders;
    }

    public void setUserSQLBackupFolders(List<String> userSQLBackupFolders) {
        this.userSQLBackupFolders = userSQLBackupFolders;
    }

    public boolean isCanAdminRestore() {
        return canAdminRestore;
    }

    public void setCanAdminRestore(boolean canAdminRestore) {
        this.canAdminRestore = canAdminRestore;
    }

    /**
     * Because of the is prefix, bean tools name this property showdisableAdminRestore, keeping the
     * lowercase d.
     */
    public boolean isShowdisableAdminRestore() {
        return showdisableAdminRestore;
    }

    public void setShowdisableAdminRestore(boolean showdisableAdminRestore) {
        this.showdisableAdminRestore = showdisableAdminRestore;
    }

    public String getFromFilter() {
        return fromFilter;
    }

    public void setFromFilter(String fromFilter) {
        this.fromFilter = fromFilter;
    }

    public String getToFilter() {
        return toFilter;
    }

    public void setToFilter(String toFilter) {
        this.toFilter = toFilter;
    }

    public String getSubjectFilter() {
        return subjectFilter;
    }

    public void setSubjectFilter(String subjectFilter) {
        this.subjectFilter = subjectFilter;
    }
}
