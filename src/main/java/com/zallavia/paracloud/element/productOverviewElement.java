/*
 * Gathers two single objects and eight lists into one holder so they can be passed or returned
 * together. The single objects are a license element and a notification element list. The lists
 * hold policy statistics, backup overviews, restore history, blocked users, admins, blocked
 * devices, backup history and user-policy mappings. Each field has a plain getter and setter,
 * nothing is computed, copied or checked, and every field stays null until set.
 */
package com.zallavia.paracloud.element;

import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;

import java.util.List;

public class productOverviewElement {
    /**
     * licenseElement is a single object, not a list.
     */
    private LicenseElement licenseElement;
    /**
     * Holds a List of PolicyStatisticsElement although its name is singular; the getter and setter
     * keep the singular name.
     */
    private List<PolicyStatisticsElement> backupPolicyStatisticsElement;
    private List<BackupOverviewElement> backupOverviewElementList;
    /**
     * Declared as NotificationElementList rather than as a List of elements like the other list
     * fields.
     */
    private NotificationElementList notificationElementList;
    private List<RestoreHistoryElement> restoreHistoryElements;
    /**
     * allBlockedUsers and allAdmins share the UserElement type, so the same user may appear in
     * both lists; nothing here keeps them apart.
     */
    private List<UserElement> allBlockedUsers;
    private List<UserElement> allAdmins;
    private List<DeviceElement> allBlockedDevices;
    private List<BackupHistoryElement> backupHistoryElements;
    /**
     * The only element type here imported from the bp package.
     */
    private List<UserPolicyMappingElement> userPolicyMappingElementList;

    /**
     * Every getter returns the stored reference itself, so a caller that changes a returned list
     * changes this holder's list too.
     */
    public LicenseElement getLicenseElement() {
        return licenseElement;
    }

    public void setLicenseElement(LicenseElement licenseElement) {
        this.licenseElement = licenseElement;
    }

    public List<PolicyStatisticsElement> getBackupPolicyStatisticsElement() {
        return backupPolicyStatisticsElement;
    }

    public void setBackupPolicyStatisticsElement(List<PolicyStatisticsElement> backupPolicyStatisticsElement) {
        this.backupPolicyStatisticsElement = backupPolicyStatisticsElement;
    }

    public List<BackupOverviewElement> getBackupOverviewElementList() {
        return backupOverviewElementList;
    }

    public void setBackupOverviewElementList(List<BackupOverviewElement> backupOverviewElementList) {
        this.backupOverviewElementList = backupOverviewElementList;
    }

    public NotificationElementList getNotificationElementList() {
        return notificationElementList;
    }

    public void setNotificationElementList(NotificationElementList notificationElementList) {
        this.notificationElementList = notificationElementList;
    }

    public List<RestoreHistoryElement> getRestoreHistoryElements() {
        return restoreHistoryElements;
    }

    public void setRestoreHistoryElements(List<RestoreHistoryElement> restoreHistoryElements) {
        this.restoreHistoryElements = restoreHistoryElements;
    }

    public List<UserElement> getAllBlockedUsers() {
        return allBlockedUsers;
    }

    public void setAllBlockedUsers(List<UserElement> allBlockedUsers) {
        this.allBlockedUsers = allBlockedUsers;
    }

    public List<UserElement> getAllAdmins() {
        return allAdmins;
    }

    public void setAllAdmins(List<UserElement> allAdmins) {
        this.allAdmins = allAdmins;
    }

    public List<DeviceElement> getAllBlockedDevices() {
        return allBlockedDevices;
    }

    public void setAllBlockedDevices(List<DeviceElement> allBlockedDevices) {
        this.allBlockedDevices = allBlockedDevices;
    }

    public List<BackupHistoryElement> getBackupHistoryElements() {
        return backupHistoryElements;
    }

    public void setBackupHistoryElements(List<BackupHistoryElement> backupHistoryElements) {
        this.backupHistoryElements = backupHistoryElements;
    }

    public List<UserPolicyMappingElement> getUserPolicyMappingElementList() {
        return userPolicyMappingElementList;
    }

    public void setUserPolicyMappingElementList(List<UserPolicyMappingElement> userPolicyMappingElementList) {
        this.userPolicyMappingElementList = userPolicyMappingElementList;
    }
}
