package com.zallavia.paracloud.constant;

/** Reports that can be generated, compared by name with the report a query asks for. */
public enum Report {
    DATA_PROTECTION_SCORECARD,
    BACKUP_OVERVIEW,
    BACKUP_HISTORY,
    ASSETS_NOT_PROTECTED,
    RESTORE_HISTORY,
    ASSIGNED_DEVICES
}
