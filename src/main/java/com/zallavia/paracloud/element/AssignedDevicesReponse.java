/*
 * Carries the rows of the assigned-devices report in one list, which stays null until it is set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class AssignedDevicesReponse {
    private List<AssignedDevices> assignedDevices;

    public List<AssignedDevices> getAssignedDevices() {
        return assignedDevices;
    }

    public void setAssignedDevices(List<AssignedDevices> assignedDevices) {
        this.assignedDevices = assignedDevices;
    }
}
