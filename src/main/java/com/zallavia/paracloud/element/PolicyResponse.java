/*
 * Gathers policies of five element types into separate lists, one per type, so a caller reads each
 * kind from its own getter. Each list is stored by reference, and any of them is null when never
 * set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class PolicyResponse {
    private List<BackupPolicyElement> backupPolicyElements;
    private List<ServerBackupPolicyElement> serverBackupPolicyElements;
    private List<OfficeBackupPolicyElement> officeBackupPolicyElements;
    /**
     * Unlike its neighbours, this field and its accessors use the singular
     * gmailBackupPolicyElement, so the exposed property name is singular while the others end in
     * Elements, and renaming it changes that name.
     */
    private List<GmailBackupPolicyElement> gmailBackupPolicyElement;
    private List<SyncPolicyElement> syncPolicyElements;

    public List<BackupPolicyElement> getBackupPolicyElements() {
        return backupPolicyElements;
    }

    public void setBackupPolicyElements(List<BackupPolicyElement> backupPolicyElements) {
        this.backupPolicyElements = backupPolicyElements;
    }

    public List<ServerBackupPolicyElement> getServerBackupPolicyElements() {
        return serverBackupPolicyElements;
    }

    public void setServerBackupPolicyElements(List<ServerBackupPolicyElement> serverBackupPolicyElements) {
        this.serverBackupPolicyElements = serverBackupPolicyElements;
    }

    public List<OfficeBackupPolicyElement> getOfficeBackupPolicyElements() {
        return officeBackupPolicyElements;
    }

    public void setOfficeBackupPolicyElements(List<OfficeBackupPolicyElement> officeBackupPolicyElements) {
        this.officeBackupPolicyElements = officeBackupPolicyElements;
    }

    public List<GmailBackupPolicyElement> getGmailBackupPolicyElement() {
        return gmailBackupPolicyElement;
    }

    public void setGmailBackupPolicyElement(List<GmailBackupPolicyElement> gmailBackupPolicyElement) {
        this.gmailBackupPolicyElement = gmailBackupPolicyElement;
    }

    public List<SyncPolicyElement> getSyncPolicyElements() {
        return syncPolicyElements;
    }

    /**
     * Each setter replaces the whole list; merging with an earlier list is left to the caller.
     */
    public void setSyncPolicyElements(List<SyncPolicyElement> syncPolicyElements) {
        this.syncPolicyElements = syncPolicyElements;
    }
}
