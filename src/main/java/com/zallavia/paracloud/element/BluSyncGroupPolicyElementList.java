/*
 * Collects backup policy elements in a list that is created at construction. There is no setter,
 * so callers fill it by adding to the list the getter returns.
 */
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

public class BluSyncGroupPolicyElementList {
    private List<BluSyncGroupBackupPolicyElement> bluSyncGroupPolicyElement = new ArrayList<>();

    public List<BluSyncGroupBackupPolicyElement> getBluSyncGroupPolicyElement() {
        return bluSyncGroupPolicyElement;
    }
}
