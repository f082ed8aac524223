/*
 * Declares the operations on a cloud's device backup jobs: registering a job, updating a device's
 * job with its status, end time and file count, listing jobs by status up to a limit, and counting
 * successful backups.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.bp.DeviceBackupJobElement;

import java.util.List;

public interface DeviceBackupJobService {
    
    public String registerBackupJob(DeviceBackupJobElement backupJobElement, int cloudId);

    public void updateDeviceBackupJob(int cloudId, String cloudName, String deviceId, String jobId, String jobStatus, long endTime, long noOfFiles);
   
    public List<DeviceBackupJobElement> getAllOngoingJobs(int cloudId, String cloudName,
            int maxResults, String jobStatus);

	public Long getNoOfSuccessfulBackups(int cloudId, String cloudName);

}
