/*
 * Maps each audit action to a fixed number: the constructor stores it in a final field, and
 * getActionTypeValue reads it back.
 */
package com.zallavia.paracloud.constant;

/**
 * Action types of the audit history. The number is what is stored with each audit entry.
 */
public enum PCActionTypes {

    BACKUP_POLICY_CREATE(1),
    BACKUP_POLICY_UPDATE(2),
    BACKUP_POLICY_BLOCK(3),
    SERVER_POLICY_CREATE(4),
    SERVER_POLICY_UPDATE(5),
    SERVER_BACKUP_POLICY_BLOCK(6),
    O365_BACKUP_POLICY_BLOCK(7),
    GMAIL_BACKUP_POLICY_BLOCK(8),
    SYNC_POLICY_CREATE(9),
    SYNC_POLICY_UPDATE(10),
    SYNC_POLICY_BLOCK(11),
    CHANGE_SYNC_POLICY(12),
    SCHEDULE_CREATE(13),
    SCHEDULE_UPDATE(14),
    SCHEDULE_DELETE(15),
    DELETED_SCHEDULE(16),
    ADD_PARACLOUD(17),
    EDIT_PARACLOUD(18),
    DELETE_PARACLOUD(19),
    ADD_BLUKRYPT(20),
    EDIT_BLUKRYPT(21),
    DELETE_BLUKRYPT(22),
    ALLOW_ADMINISTRATOR_TO_VIEW_RESTORE(23),
    DELETE_USER_DEFINED_FOLDER(24),
    BACKUP_FILE_DOWNLOAD(25),
    GENERATED_REPORT(26),
    CHANGE_BACKUP_POLICY(27);

    /**
     * Set once per constant. The values run 1 to 27 with no repeats, so moving or inserting
     * constants leaves stored numbers unchanged, which ordinal() would not.
     */
    private final int actionTypeValue;

    PCActionTypes(int actionTypeValue) {
        this.actionTypeValue = actionTypeValue;
    }

    public int getActionTypeValue() {
        return actionTypeValue;
    }
}
