/*
 * Describes one device as five strings: client version, device UUID, device name, user name and OS
 * type. Each setter stores its argument unchanged and each getter returns it. All five are null
 * until set, and no format is checked, so deviceUUID need not be a well-formed UUID.
 */
package com.zallavia.paracloud.element;

public class DeviceElement {

    private String clientVersion;
    private String deviceUUID;
    private String deviceName;
    private String userName;
    private String osType;

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
