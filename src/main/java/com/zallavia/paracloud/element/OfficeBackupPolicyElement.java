/*
 * Mutable holder for one policy: a name and type strings, lists of folder paths and of schedule,
 * filter and script names, a nested gateway mapping, a string-keyed filter map, several settings
 * kept as text, and a run of boolean switches. Each accessor only reads or writes its own field,
 * so a caller builds one by calling setters in any order and reads it back through the getters.
 * Lists and the map are stored by reference. Nothing here checks that the names exist elsewhere or
 * that the switches agree with one another.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import java.util.Map;

/**
 * Office 365 backup policy as the portal sends and receives it. Folders, schedules, filters and
 * gateways travel as names; the other settings share name and type with OfficeBackupPolicy.
 */
public class OfficeBackupPolicyElement {

    /**
     * The policy group name is a plain String with no uniqueness or format check here, and it is
     * null until set.
     */
    private String policygroupName;
    private String policyType;
    private String osType;
    /**
     * Included and excluded folder paths are separate lists, and an entry that appears in both is
     * not reconciled here; either list is null when never set.
     */
    private List<String> backupFolderPaths;
    private List<String> excludedFolderpaths;
    /**
     * Schedules, filters and callout scripts are referred to by name, and resolving a name to its
     * object happens outside this class, so a misspelled name is stored unchanged.
     */
    private List<String> scheduleNames;
    private List<String> filterInclusionName;
    private List<String> searchFilterInclusionName;
    private List<String> calloutScripts;
    /**
     * This nested element holds a throttling-rule name and a list of gateway names; null here
     * means no mapping was given, which differs from a mapping with an empty name list.
     */
    private PrivacyGatewayMappingElement privacyGatewayMappingElement;
    private List<String> endpointUiPreferences;
    /**
     * Key-value pairs are kept in whatever Map the caller passes, so its iteration order and null
     * handling are those of that Map.
     */
    private Map<String, String> outlookFilters;
    private String msAppBluKrypt;
    /**
     * filterType and searchFilterType are free text, and nothing ties them to the inclusion lists
     * above, so a type paired with an empty list is accepted.
     */
    private String filterType;
    private String searchFilterType;
    private String searchAlgoForPg;
    /**
     * The size and the user count are held as Strings, so "100" and "100MB" are both stored as
     * given, and any parsing to a number happens where they are read.
     */
    private String maxFileSize;
    private String mappedUserCount;
    /**
     * From here on the switches are primitive booleans, so an unset one reads as false and cannot
     * be told apart from an explicit false. active and blocked are separate fields, and both may
     * be true at once.
     */
    private boolean active;
    private boolean blocked;
    private boolean legalHoldEnabled;
    private boolean contentIndexEnabled;
    private boolean canAdminRestore;
    private boolean compressionEnabled;
    private boolean inPlaceMailArchiveEnabled;
    private boolean backupAllVersions;
    private boolean contactsEnabled;
    private boolean tasksEnabled;
    private boolean calendarEnabled;
    private boolean permissionEnabled;
    private boolean msStorageBackupEnabled;
    private boolean createMailLinkEnabled;
    /**
     * The share switches (shareEnabled, allowDownload, complexPassword, shareExpireDateEnable,
     * highSecureShareEnabled) are independent fields, so allowDownload set without shareEnabled is
     * stored as given, with no dependency enforced here.
     */
    private boolean shareEnabled;
    private boolean allowDownload;
    private boolean complexPassword;
    private boolean shareExpireDateEnable;
    private boolean highSecureShareEnabled;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    /**
     * Getters hand back the stored list itself, so a caller adding to getBackupFolderPaths()
     * changes this policy's folders directly, and an unset list returns null.
     */
    public List<String> getBackupFolderPaths() {
        return backupFolderPaths;
    }

    public void setBackupFolderPaths(List<String> backupFolderPaths) {
        this.backupFolderPaths = backupFolderPaths;
    }

    public List<String> getExcludedFolderpaths() {
        return excludedFolderpaths;
    }

    public void setExcludedFolderpaths(List<String> excludedFolderpaths) {
        this.excludedFolderpaths = excludedFolderpaths;
    }

    public List<String> getScheduleNames() {
        return scheduleNames;
    }

    public void setScheduleNames(List<String> scheduleNames) {
        this.scheduleNames = scheduleNames;
    }

    public List<String> getFilterInclusionName() {
        return filterInclusionName;
    }

    public void setFilterInclusionName(List<String> filterInclusionName) {
        this.filterInclusionName = filterInclusionName;
    }

    public List<String> getSearchFilterInclusionName() {
        return searchFilterInclusionName;
    }

    public void setSearchFilterInclusionName(List<String> searchFilterInclusionName) {
        this.searchFilterInclusionName = searchFilterInclusionName;
    }

    public List<String> getCalloutScripts() {
        return calloutScripts;
    }

    public void setCalloutScripts(List<String> calloutScripts) {
        this.calloutScripts = calloutScripts;
    }

    public PrivacyGatewayMappingElement getPrivacyGatewayMappingElement() {
        return privacyGatewayMappingElement;
    }

    /**
     * The nested element is stored by reference, so later changes to that element show up through
     * this policy.
     */
    public void setPrivacyGatewayMappingElement(PrivacyGatewayMappingElement privacyGatewayMappingElement) {
        this.privacyGatewayMappingElement = privacyGatewayMappingElement;
    }

    public List<String> getEndpointUiPreferences() {
        return endpointUiPreferences;
    }

    public void setEndpointUiPreferences(List<String> endpointUiPreferences) {
        this.endpointUiPreferences = endpointUiPreferences;
    }

    public Map<String, String> getOutlookFilters() {
        return outlookFilters;
    }

    public void setOutlookFilters(Map<String, String> outlookFilters) {
        this.outlookFilters = outlookFilters;
    }

    public String getMsAppBluKrypt() {
        return msAppBluKrypt;
    }

    public void setMsAppBluKrypt(String msAppBluKrypt) {
        this.msAppBluKrypt = msAppBluKrypt;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getSearchFilterType() {
        return searchFilterType;
    }

    public void setSearchFilterType(String searchFilterType) {
        this.searchFilterType = searchFilterType;
    }

    public String getSearchAlgoForPg() {
        return searchAlgoForPg;
    }

    public void setSearchAlgoForPg(String searchAlgoForPg) {
        this.searchAlgoForPg = searchAlgoForPg;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getMappedUserCount() {
        return mappedUserCount;
    }

    public void setMappedUserCount(String mappedUserCount) {
        this.mappedUserCount = mappedUserCount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isLegalHoldEnabled() {
        return legalHoldEnabled;
    }

    public void setLegalHoldEnabled(boolean legalHoldEnabled) {
        this.legalHoldEnabled = legalHoldEnabled;
    }

    public boolean isContentIndexEnabled() {
        return contentIndexEnabled;
    }

    public void setContentIndexEnabled(boolean contentIndexEnabled) {
        this.contentIndexEnabled = contentIndexEnabled;
    }

    /**
     * Boolean getters use the is prefix, so under JavaBeans naming isCanAdminRestore exposes the
     * property canAdminRestore, and isActive exposes active.
     */
    public boolean isCanAdminRestore() {
        return canAdminRestore;
    }

    public void setCanAdminRestore(boolean canAdminRestore) {
        this.canAdminRestore = canAdminRestore;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public boolean isInPlaceMailArchiveEnabled() {
        return inPlaceMailArchiveEnabled;
    }

    public void setInPlaceMailArchiveEnabled(boolean inPlaceMailArchiveEnabled) {
        this.inPlaceMailArchiveEnabled = inPlaceMailArchiveEnabled;
    }

    public boolean isBackupAllVersions() {
        return backupAllVersions;
    }

    public void setBackupAllVersions(boolean backupAllVersions) {
        this.backupAllVersions = backupAllVersions;
    }

    public boolean isContactsEnabled() {
        return contactsEnabled;
    }

    public void setContactsEnabled(boolean contactsEnabled) {
        this.contactsEnabled = contactsEnabled;
    }

    public boolean isTasksEnabled() {
        return tasksEnabled;
    }

    public void setTasksEnabled(boolean tasksEnabled) {
        this.tasksEnabled = tasksEnabled;
    }

    public boolean isCalendarEnabled() {
        return calendarEnabled;
    }

    public void setCalendarEnabled(boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public boolean isPermissionEnabled() {
        return permissionEnabled;
    }

    public void setPermissionEnabled(boolean permissionEnabled) {
        this.permissionEnabled = permissionEnabled;
    }

    public boolean isMsStorageBackupEnabled() {
        return msStorageBackupEnabled;
    }

    public void setMsStorageBackupEnabled(boolean msStorageBackupEnabled) {
        this.msStorageBackupEnabled = msStorageBackupEnabled;
    }

    public boolean isCreateMailLinkEnabled() {
        return createMailLinkEnabled;
    }

    public void setCreateMailLinkEnabled(boolean createMailLinkEnabled) {
        this.createMailLinkEnabled = createMailLinkEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public boolean isComplexPassword() {
        return complexPassword;
    }

    public void setComplexPassword(boolean complexPassword) {
        this.complexPassword = complexPassword;
    }

    public boolean isShareExpireDateEnable() {
        return shareExpireDateEnable;
    }

    public void setShareExpireDateEnable(boolean shareExpireDateEnable) {
        this.shareExpireDateEnable = shareExpireDateEnable;
    }

    public boolean isHighSecureShareEnabled() {
        return highSecureShareEnabled;
    }

    /**
     * Like every setter here, this one overwrites its field and returns nothing, so the calls
     * cannot be chained.
     */
    public void setHighSecureShareEnabled(boolean highSecureShareEnabled) {
        this.highSecureShareEnabled = highSecureShareEnabled;
    }
}
