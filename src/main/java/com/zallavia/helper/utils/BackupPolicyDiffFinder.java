package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.BackupPolicyElement;

public class BackupPolicyDiffFinder {

    /**
     * Names of the properties that differ between the stored and the new policy, joined with
     * ", " (see {@link BeanDiff}); the empty string when nothing changed.
     */
    public String findDiff(BackupPolicyElement oldElement, BackupPolicyElement newElement) {
        return BeanDiff.changedFields(BackupPolicyElement.class, oldElement, newElement);
    }
}
