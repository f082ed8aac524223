/*
 * Stores, looks up and deletes network throttling rules for one cloud, and writes an audit entry
 * after each change. Saving by name checks for a record with the same name and either updates it
 * in place or inserts a new one; an update also refreshes every backup policy mapping linked to
 * that record. Reads go through one private mapper that turns each stored entity into a
 * NotificationThrottlingElement view object. The privacy gateway ("PG") methods save and delete by
 * id or time range, and label their audit entries with "start - end" instead of a name.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.NetworkThrottlingService;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.NetworkThrottling;

import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class NetworkThrottlingServiceImpl implements NetworkThrottlingService {
	
	@Resource
	private NetworkThrottlingDao networkThrottlingDao;

	@Resource
	private UserBackupPolicyMappingDao userBackupPolicyMappingDao;
	
	@Resource
	private AuditHistoryDao auditHistoryDao;

	
	@Override
	public void saveNetworkThrottling(final int cloudId,
			final String cloudName, final NetworkThrottling networkThrottling, String userName) {		
				// The throttle name decides the path: a match within this cloud is updated, no
				// match means a new record.
				NetworkThrottling existingNetworkThrottling = networkThrottlingDao
						.getNetworkThrottling(cloudId, cloudName, networkThrottling
								.getNetworkThrottlingName());
				
				if (existingNetworkThrottling != null) {
					// The id is captured first because the bulk copy below overwrites the existing
					// record's properties with the incoming ones, which can include its id.
					ObjectId id = existingNetworkThrottling.getId();
					BeanUtils.copyProperties(networkThrottling, existingNetworkThrottling);

					// Speeds are assigned directly after the bulk copy, so they always end up
					// equal to the incoming values.
					existingNetworkThrottling.setUploadSpeed(networkThrottling.getUploadSpeed());
					existingNetworkThrottling.setDownloadSpeed(networkThrottling.getDownloadSpeed());

					// keep the existing id so the record is updated in place
					existingNetworkThrottling.setId(id);

					// Saving happens before the mapping lookup, and the lookup uses the restored
					// id, so it finds the mappings of the record that was just updated.
					networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName,
							existingNetworkThrottling);				
									
					//get data for getting mapped backupPolicyId
					List<ObjectId> mgpIdList = networkThrottlingDao
												.getNetworkThrottlingMappedValue(
														cloudId,
														cloudName,
														existingNetworkThrottling.getId());
					
					// Each mapped id gets updateBackupPolicy with type "backupPolicy"; an empty
					// list means no mapping is touched.
					for (ObjectId mgpId : mgpIdList) {
						userBackupPolicyMappingDao.updateBackupPolicy(cloudId, cloudName, mgpId, "backupPolicy");
					}
					saveStatisticToDatabase(cloudId, cloudName, "modifed network throttling", userName, existingNetworkThrottling.getNetworkThrottlingName());
				} 
				else{
					// The incoming object is saved as given, with no id restored, so the DAO
					// treats it as a new record.
					networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName,
							networkThrottling);
					saveStatisticToDatabase(cloudId, cloudName, "created network throttling", userName, networkThrottling.getNetworkThrottlingName());
				}
  	   	   }

	/**
	 * Builds one AuditHistory entry and stores it under the cloud: action text, acting user, the
	 * label of the object acted on (a throttle name or a "start - end" range), the current time in
	 * milliseconds and the source "Portal".
	 */
	private void saveStatisticToDatabase(final int cloudId,
										final String cloudName, String action, String actionByUser, String actionOnUser) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);

		audit.setActionByUserName(actionByUser);

		audit.setActionOnObject(actionOnUser);

		// Add timestamp
		audit.setTimestamp(System.currentTimeMillis());

		// add from where this action is performed
		audit.setActionUsingObject("Portal");

		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	@Override
	public NetworkThrottlingElement getNetworkThrottling(final int cloudId,
			final String cloudName, final String networkThrottlingName) {
		NetworkThrottling networkThrottling = networkThrottlingDao
				.getNetworkThrottling(cloudId, cloudName, networkThrottlingName);
		
		return getNetworkThrottlingElement(networkThrottling);
	}

	/**
	 * Maps one entity to its view object, and gives null for null input. Start and end times
	 * become text through String.valueOf, and the ObjectId becomes its hex string form.
	 */
	private NetworkThrottlingElement getNetworkThrottlingElement(
			NetworkThrottling networkThrottling) {
		NetworkThrottlingElement element = null;
		if (networkThrottling != null) {
			element = new NetworkThrottlingElement();
			element.setNetworkThrottlingName(networkThrottling
					.getNetworkThrottlingName());
			element.setEndTime(String.valueOf(networkThrottling
					.getEndTime()));
			element.setUploadSpeed(networkThrottling.getUploadSpeed());

			element.setDownloadSpeed(networkThrottling.getDownloadSpeed());
			element.setStartTime(String
					.valueOf(networkThrottling.getStartTime()));
			element.setPrivacyGatewayName(networkThrottling.getPrivacyGatewayName());
			element.setId(networkThrottling.getId().toString());
			element.setThrottleType(networkThrottling.getThrottleType());
		}
		return element;
		
	}

	/**
	 * Returns one element per stored throttle of the cloud, in the DAO's order; an empty DAO
	 * result gives an empty list.
	 */
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottling(
			final int cloudId, final String cloudName) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao
				.getAllNetworkThrottling(cloudId, cloudName);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Same conversion as above, but only for the throttles the DAO returns for the given names.
	 */
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottling(
			final int cloudId, final String cloudName, List<String> names) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao
				.getNetworkThrottlings(cloudId, cloudName, names);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Saves without checking for an existing record, so every call goes to the DAO as given. The
	 * audit label is the time range; for example, start 900 and end 1700 give "900 - 1700".
	 */
	@Override
	public void savePGNetworkThrottling(int cloudId, String cloudName, NetworkThrottling networkThrottling, String userName) {
		networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName, networkThrottling);
		saveStatisticToDatabase(cloudId, cloudName, "created network throttling", userName, networkThrottling.getStartTime()+" - "+networkThrottling.getEndTime());
	}

	/**
	 * Lists the throttles the DAO holds for one privacy gateway name, converted one by one.
	 */
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottlingForPG(int cloudId, String cloudName, String pgName) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao
				.getNetworkThrottlingsForPG(cloudId, cloudName, pgName);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}

	@Override
	public void deletePGNetworkThrottling(int cloudId, String cloudName,
			String throttleId, String userName) {
		// The record is read before deletion so its time range can still be turned into the audit
		// label afterwards.
		NetworkThrottling networkThrottling = networkThrottlingDao.getNetworkThrottle(cloudId, cloudName, throttleId);
		String throttleName = networkThrottling.getStartTime()+" - "+networkThrottling.getEndTime();
		networkThrottlingDao.deleteThrottle(cloudId, cloudName, throttleId);
		saveStatisticToDatabase(cloudId, cloudName, "deleted network throttling", userName, throttleName);
	}

	/**
	 * Like the gateway listing above, but narrowed by the throttle type as well.
	 */
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottlingForPGByType(
			int cloudId, String cloudName, String pgName, String type) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao
				.getNetworkThrottlingsByType(cloudId, cloudName, pgName, type);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}

}
