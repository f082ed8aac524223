/*
 * Plain data holder pairing a device, by name and UUID, with one policy name;
 * EditDeviceBackupPolicyMappingElement holds a list of these, and no field is required or checked.
 */
package com.zallavia.paracloud.element.bp;

public class DeviceBackupPolicyMappingElement {

    private String deviceName;
    private String deviceUUID;
    private String policyName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }
}
