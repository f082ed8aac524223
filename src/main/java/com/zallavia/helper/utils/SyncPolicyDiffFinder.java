package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.SyncPolicyElement;

public class SyncPolicyDiffFinder {

    /**
     * Names of the properties that differ between the stored and the new policy, joined with
     * ", " (see {@link BeanDiff}); the empty string when nothing changed.
     */
    public String findDiff(SyncPolicyElement oldElement, SyncPolicyElement newElement) {
        return BeanDiff.changedFields(SyncPolicyElement.class, oldElement, newElement);
    }
}
