package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.ServerBackupPolicyElement;

public class ServerBackupPolicyDiffFinder {

    /**
     * Names of the properties that differ between the stored and the new policy, joined with
     * ", " (see {@link BeanDiff}); the empty string when nothing changed.
     */
    public String findDiff(ServerBackupPolicyElement oldElement, ServerBackupPolicyElement newElement) {
        return BeanDiff.changedFields(ServerBackupPolicyElement.class, oldElement, newElement);
    }
}
