/*
 * Plain data holder for one backup job on a device. It holds the device's name and UUID, container
 * name and type, job type, step progress, process id, status, start and end times and two byte
 * sizes. Each field has a getter and setter and no value is checked.
 */
package com.zallavia.paracloud.element.bp;

public class DeviceBackupJobElement {

    private String deviceUUID;
    private String deviceName;
    private String containerName;
    private String containerType;
    private String backupJobType;
    /**
     * currentStep is a String and totalSteps an int, so nothing here ties them together or checks
     * that the current step lies within the total.
     */
    private String currentStep;
    /**
     * Defaults to 0 until set.
     */
    private int totalSteps;
    private String processId;
    private String status;
    /**
     * Primitive long times default to 0, unlike the boxed Long times of UserDeviceHistoryElement,
     * so an unset start or end cannot be told apart from a stored 0.
     */
    private long startTime;
    private long endTime;
    /**
     * Both sizes are plain longs that default to 0; they are set separately and no relation
     * between the disk and cloud figures is enforced.
     */
    private long backupSizeOnDiskInBytes;
    private long backupSizeOnCloudInBytes;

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

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerType() {
        return containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public String getBackupJobType() {
        return backupJobType;
    }

    public void setBackupJobType(String backupJobType) {
        this.backupJobType = backupJobType;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getBackupSizeOnDiskInBytes() {
        return backupSizeOnDiskInBytes;
    }

    public void setBackupSizeOnDiskInBytes(long backupSizeOnDiskInBytes) {
        this.backupSizeOnDiskInBytes = backupSizeOnDiskInBytes;
    }

    public long getBackupSizeOnCloudInBytes() {
        return backupSizeOnCloudInBytes;
    }

    public void setBackupSizeOnCloudInBytes(long backupSizeOnCloudInBytes) {
        this.backupSizeOnCloudInBytes = backupSizeOnCloudInBytes;
    }
}
