/*
 * Converts between NotificationsTypeElement view objects and stored notification entities for one
 * cloud, using Spring's BeanUtils to copy properties with matching names. Reading the notification
 * settings joins the stored notifications type with the names of all backup policies. The users
 * list for a policy first resolves the policy by name, either as a backup policy or a sync policy,
 * then collects the user names of its mappings. The saved-notification methods create, list,
 * update, read and delete single Notifications records by their string id.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.NotificationsService;
import com.zallavia.paracloud.element.NotificationsTypeElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.NotificationsDao;
import com.zallavia.pcbd.dao.UserBackupPolicyMappingDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Notifications;
import com.zallavia.pcbd.domain.NotificationsType;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class NotificationsServiceImpl implements NotificationsService {
	private static Logger logger = LoggerFactory
			.getLogger(NotificationsServiceImpl.class);


	@Resource
	private NotificationsDao notificationsDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private SyncPolicyDao syncPolicyDao;

	@Resource
	private UserBackupPolicyMappingDao userBackupPolicyMappingDao;

	/**
	 * Accessors that let callers replace the injected DAOs, such as in tests.
	 */
	public NotificationsDao getNotificationsDao() {
		return notificationsDao;
	}

	public void setNotificationsDao(NotificationsDao notificationsDao) {
		this.notificationsDao = notificationsDao;
	}

	public BackupPolicyDao getBackupPolicyDao() {
		return backupPolicyDao;
	}

	public void setBackupPolicyDao(BackupPolicyDao backupPolicyDao) {
		this.backupPolicyDao = backupPolicyDao;
	}

	public UserBackupPolicyMappingDao getUserBackupPolicyMappingDao() {
		return userBackupPolicyMappingDao;
	}

	public void setUserBackupPolicyMappingDao(
			UserBackupPolicyMappingDao userBackupPolicyMappingDao) {
		this.userBackupPolicyMappingDao = userBackupPolicyMappingDao;
	}

	@Override
	public void saveNotificationsType(final int cloudId,
			final String cloudName,
			final NotificationsTypeElement notificationsTypeElement) {
		// A fresh entity is filled from the element; only properties whose names and types match
		// on both sides are copied.
		NotificationsType notificationsType = new NotificationsType();
		BeanUtils.copyProperties(notificationsTypeElement, notificationsType);
		notificationsDao.saveNotificationsType(cloudId, cloudName,
				notificationsType);
	}

	@Override
	public NotificationsTypeElement getNotifications(final int cloudId,
			final String cloudName) {
		NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();

		NotificationsType notificationsType = notificationsDao.getNotifications(
				cloudId, cloudName);
		// Only the type value is taken from the stored record; the policy names are added next.
		notificationsTypeElement.setNotificationsType(notificationsType
				.getNotificationsType());

		// Every backup policy of the cloud is listed; sync policies are not included in the names.
		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId, cloudName);

		notificationsTypeElement = getPolicyNames(backupPolicies,
				notificationsTypeElement);
		return notificationsTypeElement;

	}

	/**
	 * Writes the policy names onto the given element in the DAO's order and returns that same
	 * element; no policies gives an empty name list.
	 */
	private NotificationsTypeElement getPolicyNames(
			List<BackupPolicy> backupPolicies,
			NotificationsTypeElement notificationsTypeElement) {
		List<String> policyNamesList = new ArrayList<String>();
		String policyName = null;
		for (BackupPolicy policy : backupPolicies) {
			policyName = policy.getPolicyName();
			policyNamesList.add(policyName);
		}
		notificationsTypeElement.setPolicyNames(policyNamesList);
		return notificationsTypeElement;
	}

	@Override
	public void saveNotifications(int cloudId, String cloudName,
			NotificationsTypeElement notificationsTypeElement) {
		// Each call builds a new entity from the element and hands it to the DAO to save.
		Notifications notifications = new Notifications();
		BeanUtils.copyProperties(notificationsTypeElement, notifications);
		notificationsDao.saveNotifications(cloudId, cloudName, notifications);

	}

	@Override
	public NotificationsTypeElement getusersListForPolicy(int cloudId,
			String cloudName, String policyName,String policyType) {
		SyncPolicy syncPolicy;
		BackupPolicy backupPolicy = null;
		NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
		List<UserBackupPolicyMapping> policyMappings;
		// The match ignores case, so "BACKUPPOLICY" picks the backup branch. Any other value, null
		// included, picks the sync branch.
		if("backupPolicy".equalsIgnoreCase(policyType)){
			backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName,
					policyName);
			 policyMappings = userBackupPolicyMappingDao
					.getUsersListForPolicy(cloudId, cloudName, backupPolicy
							.getId().toString(), "backupPolicy");
		}
		else{
			syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, policyName);
			 policyMappings = userBackupPolicyMappingDao
					.getUsersListForPolicy(cloudId, cloudName, syncPolicy.getId().toString(), "syncPolicy");
		}
		

		// Only the backup branch sets backupPolicy, so this debug line is never reached for sync
		// policies.
		if (backupPolicy != null && backupPolicy.getId().toString() != null)
			logger.debug("backupPolicy id:" + backupPolicy.getId().toString());

	
		List<String> userNames = new ArrayList<String>();
		// A null mapping list makes the method return null instead of an element, while an empty
		// list gives an element with no user names.
		if (policyMappings != null) {
		for (UserBackupPolicyMapping backupPolicyMapping : policyMappings) {
			userNames.add(backupPolicyMapping.getUser().getUserName());
		}
		notificationsTypeElement.setUserNames(userNames);
		return notificationsTypeElement;
		}
		else {
			logger.debug("inside policy mapping null^^^^^^^^^^^^^^^^");
			return null;
		}
	}

	@Override
	public List<NotificationsTypeElement> getSavedNotifications(int cloudId,
			String cloudName) {

		// Each stored notification becomes its own element, in the DAO's order.
		List<Notifications> notifications = notificationsDao
				.getSavedNotifications(cloudId, cloudName);
		List<NotificationsTypeElement> notificationsTypeElements = new ArrayList<NotificationsTypeElement>();
		for (Notifications notification : notifications) {
			NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
			BeanUtils.copyProperties(notification, notificationsTypeElement);
			// The id is written separately as text after the bulk copy, so the element always
			// carries the string form of the entity's id.
			notificationsTypeElement.setId(notification.getId().toString());
			notificationsTypeElements.add(notificationsTypeElement);
		}
		return notificationsTypeElements;
	}

	@Override
	public void updateNotification(int cloudId, String cloudName,
			String notificationId,
			NotificationsTypeElement notificationsTypeElement) {
		// The record is found by the separate notificationId argument, not by any id inside the
		// element.
		Notifications notifications = new Notifications();
		BeanUtils.copyProperties(notificationsTypeElement, notifications);
		notificationsDao.updateNotification(cloudId, cloudName, notificationId,
				notifications);

	}

	@Override
	public void deleteSavedNotificationsById(int cloudId, String cloudName,
			String notificationsId) {
		// Deletion is addressed only by the string id within the cloud.
		notificationsDao.deleteNotification(cloudId, cloudName, notificationsId);

	}

	@Override
	public NotificationsTypeElement getSavedNotificationsForId(int cloudId,
			String cloudName, String notificationId) {
		NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
		Notifications notifications = notificationsDao
				.getSavedNotificationsForId(cloudId, cloudName, notificationId);
		// Bulk copy first, then the id is set as text, the same as in the listing above.
		BeanUtils.copyProperties(notifications, notificationsTypeElement);
		notificationsTypeElement.setId(notifications.getId().toString());
		return notificationsTypeElement;
	}

}
