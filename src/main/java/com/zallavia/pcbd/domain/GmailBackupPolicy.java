/*
 * Holds a Google Workspace policy: identity and type text, lists of folders, exclusions,
 * schedules, filters and gateways, a filter map, option strings, a modification time, and sharing
 * and content flags. Every field has a getter and setter that hand over the stored reference
 * without copying. Unlike OfficeBackupPolicy, it has no active, legal hold, permission, storage
 * backup or max file size settings. Its map is named filters rather than outlookFilters.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/**
 * Stored Google Workspace backup policy (Gmail, Google Drive). Copied to and from
 * GmailBackupPolicyElement with BeanUtils.copyProperties, so the shared settings have the same
 * names and types in both.
 */
public class GmailBackupPolicy {

    /** Google Workspace product types, matched by their product type text ignoring case. */
    public enum TYPE {
        /**
         * GOOGLEDRIVE's text contains a space, so name() and getProductType() differ, and only
         * getProductType() matches stored type text.
         */
        GMAIL("Gmail"), GOOGLEDRIVE("Google Drive");

        private final String productType;

        TYPE(String productType) {
            this.productType = productType;
        }

        public String getProductType() {
            return productType;
        }
    }

    /**
     * Null on a new instance; setId lets a caller give the policy its key.
     */
    private ObjectId id;
    private String policyName;
    /**
     * Kept as a String, not TYPE, so nothing here limits it to the enum's product texts.
     */
    private String policyType;
    /**
     * Lists are stored by reference: the getter returns the same list the setter received, so an
     * edit made through either is seen by both. A list that was never set is null, not empty.
     */
    private List<BackupFolders> backupFolders;
    private List<ExcludedFolders> excludedFolders;
    private List<Schedule> schedules;
    /**
     * Two independent lists with the same element type, set and read separately.
     */
    private List<InclusionFilter> inclusionFilter;
    private List<InclusionFilter> searchInclusionFilter;
    /**
     * Holds PrivacyGateway records themselves, not their names.
     */
    private List<PrivacyGateway> privacyGateways;
    private List<String> endpointUiPreferences;
    /**
     * Called filters here, while OfficeBackupPolicy calls its map outlookFilters, so a property
     * copy between the two classes would not pair these maps.
     */
    private Map<String, String> filters;
    /**
     * A String, not an MSAppBluKrypt object, so host and port are not split out here.
     */
    private String msAppBluKrypt;
    private String filterType;
    /**
     * searchFilterType and searchAlgoForPg are free text, with no check here against any list of
     * allowed values.
     */
    private String searchFilterType;
    private String searchAlgoForPg;
    /**
     * Primitive long, 0 until set; no other setter touches it, so it changes only through
     * setLastModifiedTimestamp.
     */
    private long lastModifiedTimestamp;
    /**
     * Primitive flags default to false, so a newly built policy has every option off until it is
     * set.
     */
    private boolean blocked;
    private boolean contentIndexEnabled;
    private boolean canAdminRestore;
    private boolean compressionEnabled;
    private boolean inPlaceMailArchiveEnabled;
    private boolean backupAllVersions;
    private boolean contactsEnabled;
    private boolean tasksEnabled;
    private boolean calendarEnabled;
    private boolean createMailLinkEnabled;
    /**
     * The sharing flags are independent booleans; nothing here makes allowDownload,
     * complexPassword, shareExpireDateEnable or highSecureShareEnabled depend on shareEnabled.
     */
    private boolean shareEnabled;
    private boolean allowDownload;
    private boolean complexPassword;
    private boolean shareExpireDateEnable;
    private boolean highSecureShareEnabled;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyType() {
        return policyType;
    }

    /**
     * Stores the text unchanged and does not normalise case, so "gmail" and "Gmail" are each kept
     * as written.
     */
    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public List<BackupFolders> getBackupFolders() {
        return backupFolders;
    }

    public void setBackupFolders(List<BackupFolders> backupFolders) {
        this.backupFolders = backupFolders;
    }

    public List<ExcludedFolders> getExcludedFolders() {
        return excludedFolders;
    }

    public void setExcludedFolders(List<ExcludedFolders> excludedFolders) {
        this.excludedFolders = excludedFolders;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public List<InclusionFilter> getInclusionFilter() {
        return inclusionFilter;
    }

    public void setInclusionFilter(List<InclusionFilter> inclusionFilter) {
        this.inclusionFilter = inclusionFilter;
    }

    public List<InclusionFilter> getSearchInclusionFilter() {
        return searchInclusionFilter;
    }

    public void setSearchInclusionFilter(List<InclusionFilter> searchInclusionFilter) {
        this.searchInclusionFilter = searchInclusionFilter;
    }

    public List<PrivacyGateway> getPrivacyGateways() {
        return privacyGateways;
    }

    public void setPrivacyGateways(List<PrivacyGateway> privacyGateways) {
        this.privacyGateways = privacyGateways;
    }

    public List<String> getEndpointUiPreferences() {
        return endpointUiPreferences;
    }

    public void setEndpointUiPreferences(List<String> endpointUiPreferences) {
        this.endpointUiPreferences = endpointUiPreferences;
    }

    /**
     * Returns the live map, so a put through it changes the policy.
     */
    public Map<String, String> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, String> filters) {
        this.filters = filters;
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

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    /**
     * Plain assignment with no check, so an earlier time or 0 can replace a later one.
     */
    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    /**
     * Boolean getters use the "is" prefix, which JavaBeans introspection accepts for primitive
     * boolean, so each flag is both a readable and a writable property.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isContentIndexEnabled() {
        return contentIndexEnabled;
    }

    public void setContentIndexEnabled(boolean contentIndexEnabled) {
        this.contentIndexEnabled = contentIndexEnabled;
    }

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

    public void setHighSecureShareEnabled(boolean highSecureShareEnabled) {
        this.highSecureShareEnabled = highSecureShareEnabled;
    }
}
