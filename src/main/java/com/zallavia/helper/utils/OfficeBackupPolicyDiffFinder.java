package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.OfficeBackupPolicyElement;

public class OfficeBackupPolicyDiffFinder {

    /**
     * Names of the properties that differ between the stored and the new policy, joined with
     * ", " (see {@link BeanDiff}); the empty string when nothing changed.
     */
    public String findDiff(OfficeBackupPolicyElement oldElement, OfficeBackupPolicyElement newElement) {
        return BeanDiff.changedFields(OfficeBackupPolicyElement.class, oldElement, newElement);
    }
}
