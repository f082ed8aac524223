package com.zallavia.paracloud.element;

/** One backup batch, with the fields of a backup history row. */
public class StatisticsElement extends BackupHistoryElement {
}
