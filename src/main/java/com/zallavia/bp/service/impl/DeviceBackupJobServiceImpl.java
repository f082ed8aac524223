/*
 * Converts backup job elements into stored job records and back again, with every call scoped by a
 * cloud id. registerBackupJob copies an element into a new domain object through
 * getDeviceBackupJobObj, saves it through the job DAO and returns the id the object carries
 * afterwards. updateDeviceBackupJob loads an existing job by cloud, device and job id, overwrites
 * its progress fields and saves it through the same registerJob call. getAllOngoingJobs reads a
 * page of jobs and maps each one back to an element, looking up its device to add the device name.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.DeviceBackupJobService;
import com.zallavia.paracloud.element.bp.DeviceBackupJobElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceBackupJobDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupJob;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceBackupJobServiceImpl implements DeviceBackupJobService {

	private static Logger logger = LogManager.getLogger(DeviceBackupJobServiceImpl.class);
	
	@Autowired
	private DeviceBackupJobDao deviceBackupJobDao;
	
	@Autowired
    private DeviceDao deviceDao;
	
	@Autowired
	private BackupBatchDao backupBatchDao;
	
	/**
	 * Only backupBatchDao has a setter; the other two DAOs are set solely by field injection.
	 */
	public void setBackupBatchDao(BackupBatchDao backupBatchDao) {
		this.backupBatchDao = backupBatchDao;
	}
	

	@Override
	public String registerBackupJob(DeviceBackupJobElement deviceBackupJobElement, int cloudId) {
		logger.debug("registerBackupJob(DeviceBackupJobElement deviceBackupJobElement) > BEGIN");
		
		DeviceBackupJob deviceBackupJob = getDeviceBackupJobObj(deviceBackupJobElement);

		// The id is read only after this call, so registerJob must leave an id on the object;
		// calling toString on a null id would throw.
		deviceBackupJobDao.registerJob(deviceBackupJob, cloudId);

		logger.debug("registerBackupJob(DeviceBackupJobElement deviceBackupJobElement) > BEGIN > "+deviceBackupJob.getId().toString());
		return  deviceBackupJob.getId().toString();
	}

	
	@Override
	public void updateDeviceBackupJob(int cloudId, String deviceUUID,String status, String currentStep, String jobId, long endTime,long sizeOnDiskInBytes) {
		logger.debug("updateDeviceBackupJob(int cloudId, String deviceUUID, String containerName, String currentStep) > BEGIN ");
		// The ObjectId constructor rejects a string that is not a valid hexadecimal object id, so
		// a malformed jobId fails here before any lookup.
		ObjectId jobObjId = new ObjectId(jobId);
		// The job must exist: the result is used without a null check on the next line.
		DeviceBackupJob deviceBackupJob = deviceBackupJobDao.getDeviceBackupJob(cloudId, deviceUUID,jobObjId);
		deviceBackupJob.setLastUpdatedTimeStamp(System.currentTimeMillis());
		deviceBackupJob.setCurrentStep(currentStep);
		// Status is stored lower-cased, so "COMPLETED" is saved as "completed"; status must be
		// non-null. Registration copies status as given, without lower-casing.
		deviceBackupJob.setStatus(status.toLowerCase());
		deviceBackupJob.setEndTime(endTime);
		deviceBackupJob.setBackupSizeOnDiskInBytes(sizeOnDiskInBytes);
		// registerJob also saves updates; the same object, now carrying its loaded id, is written
		// back.
		deviceBackupJobDao.registerJob(deviceBackupJob, cloudId);
		logger.debug("updateDeviceBackupJob(int cloudId, String deviceUUID, String containerName, String currentStep) > END ");
	}
																											 
	
	/**
	 * Copies the element field by field and stamps lastUpdatedTimeStamp with the current time. No
	 * id and no on-cloud size are set here.
	 */
	private DeviceBackupJob getDeviceBackupJobObj(DeviceBackupJobElement deviceBackupJobElement) {
		logger.debug("getDeviceBackupJobObj(DeviceBackupJobElement deviceBackupJobElement) > BEGIN");

		DeviceBackupJob deviceBackupJob = new DeviceBackupJob();

		deviceBackupJob.setContainerName(deviceBackupJobElement   
				.getContainerName());
		deviceBackupJob.setContainerType(deviceBackupJobElement.getContainerType());
		deviceBackupJob.setCurrentStep(deviceBackupJobElement.getCurrentStep());
		deviceBackupJob.setDeviceUUID(deviceBackupJobElement.getDeviceUUID());
		deviceBackupJob.setEndTime(deviceBackupJobElement.getEndTime());
		deviceBackupJob.setProcessId(deviceBackupJobElement.getProcessId());
		deviceBackupJob.setStartTime(deviceBackupJobElement.getStartTime());
		deviceBackupJob.setStatus(deviceBackupJobElement.getStatus());
		deviceBackupJob.setTotalSteps(deviceBackupJobElement.getTotalSteps());
		deviceBackupJob.setBackupJobType(deviceBackupJobElement.getBackupJobType());
		deviceBackupJob.setLastUpdatedTimeStamp(System.currentTimeMillis());
		deviceBackupJob.setBackupSizeOnDiskInBytes(deviceBackupJobElement.getBackupSizeOnDiskInBytes());
		logger.debug("getDeviceBackupJobObj(DeviceBackupJobElement deviceBackupJobElement) > BEFORE RETURN");

		return deviceBackupJob;
	}
                   
	@Override
	public List<DeviceBackupJobElement> getAllOngoingJobs(int cloudId, String deviceUUID, int skipValue, String status) {
		logger.debug("getDeviceBackupJobObj(DeviceBackupJobElement deviceBackupJobElement) > BEGIN");

		// skipValue and status are passed straight to the DAO, which does the paging and
		// filtering.
		List<DeviceBackupJob> deviceBackupJobs = deviceBackupJobDao.getAllOngoingBackupJobs(cloudId, deviceUUID, skipValue, status);
		List<DeviceBackupJobElement> deviceBackupJobElemets = getDeviceBackupJobElementObj(deviceBackupJobs, cloudId);

		logger.debug("getDeviceBackupJobObj(DeviceBackupJobElement deviceBackupJobElement) > BEFORE RETURN");

		return deviceBackupJobElemets;
	}

	/**
	 * Builds one element per job, in the DAO's order, and returns an empty list when there are no
	 * jobs.
	 */
	private List<DeviceBackupJobElement> getDeviceBackupJobElementObj(List<DeviceBackupJob> deviceBackupJobs, int cloudId) {

		List<DeviceBackupJobElement> backupJobElements = new ArrayList<>();

		for (DeviceBackupJob deviceBackupJob : deviceBackupJobs) {
			DeviceBackupJobElement backupJobElement = new DeviceBackupJobElement();

			backupJobElement.setBackupJobType(deviceBackupJob.getBackupJobType());
			backupJobElement.setContainerName(deviceBackupJob.getContainerName());
			backupJobElement.setContainerType(deviceBackupJob.getContainerType());
			backupJobElement.setCurrentStep(deviceBackupJob.getCurrentStep());
			backupJobElement.setTotalSteps(deviceBackupJob.getTotalSteps());

			backupJobElement.setDeviceUUID(deviceBackupJob.getDeviceUUID());
			// Runs one device lookup per job, with a null cloud name; the device must exist, since
			// its name is read directly.
			Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, deviceBackupJob.getDeviceUUID());
			backupJobElement.setDeviceName(device.getDeviceName());
			backupJobElement.setStartTime(deviceBackupJob.getStartTime());
			backupJobElement.setEndTime(deviceBackupJob.getEndTime());
			backupJobElement.setProcessId(deviceBackupJob.getProcessId());
			backupJobElement.setStatus(deviceBackupJob.getStatus());
			backupJobElement.setBackupSizeOnDiskInBytes(deviceBackupJob.getBackupSizeOnDiskInBytes());
			// Copies the on-cloud size back, although getDeviceBackupJobObj never sets it at
			// registration.
			backupJobElement.setBackupSizeOnCloudInBytes(deviceBackupJob.getBackupSizeOnCloudInBytes());
			logger.debug("backupJobElement.getBackupSizeOnCloudInKB()  "+  backupJobElement.getBackupSizeOnCloudInBytes());
			backupJobElements.add(backupJobElement);
		}

		return backupJobElements;
	}
	
	@Override
	public Long getNoOfSuccessfulBackups(int cloudId, String cloudName) {
		// Delegates entirely to the batch DAO; the count is not derived from the job records
		// handled above.
		return backupBatchDao.getNoOfSuccessfulBackups(cloudId, cloudName);
	}
}
