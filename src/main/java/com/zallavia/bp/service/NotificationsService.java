package com.zallavia.bp.service;

import com.zallavia.paracloud.element.NotificationsTypeElement;

import java.util.List;

/**
 * saveNotificationsType and saveNotifications take the same argument types, so only the method
 * name selects the behaviour. getNotifications has no id and returns one element per cloud. Saved
 * notifications are addressed by a String id in update, delete and getSavedNotificationsForId.
 * getusersListForPolicy returns one NotificationsTypeElement, not a List.
 */
public interface NotificationsService {

	/**
	 * Saves the notification types.
	 */
	void saveNotificationsType(int cloudId, String cloudName,
			NotificationsTypeElement notificationsTypeElement);

	/**
	 * Retrieves notification type element from database and sets into
	 * notifications type element object.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @return NotificationsTypeElement object.
	 */
	NotificationsTypeElement getNotifications(int cloudId, String cloudName);

	/**
	 * Retrieves activity logs with attributes and saves into Notification
	 * object.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param notificationTypes
	 *            specifies Notification object.
	 */
	void saveNotifications(int cloudId, String cloudName,
			NotificationsTypeElement notificationTypes);

	/**
	 * Returns list of users who were part of a notificaiton based on policy
	 * name.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param policyName
	 * @param loggedInUserId
	 * @return NotificationsTypeElement List
	 */
	NotificationsTypeElement getusersListForPolicy(int cloudId, String cloudName, String policyName, String loggedInUserId);

	/**
	 * Retrieves notification and converts to list of NotificationsTypeElements
	 * from database on cloudId
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @return List<NotificationsTypeElement>
	 */
	List<NotificationsTypeElement> getSavedNotifications(int cloudId,
			String cloudName);

	/**
	 * updates notification from database and converts to
	 * NotificationsTypeElement, based on Notification id.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param id
	 * @param notificationsTypeElement
	 */
	void updateNotification(int cloudId, String cloudName, String id,
			NotificationsTypeElement notificationsTypeElement);

	/**
	 * deletes notification from collection.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param id
	 */
	void deleteSavedNotificationsById(int cloudId, String cloudName, String id);

	/**
	 * retrieves saved notification from database and converts to
	 * NotificationsTypeElement, which in turn based on id.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param notificationId
	 * @return NotificationsTypeElement
	 */
	NotificationsTypeElement getSavedNotificationsForId(int cloudId,
			String cloudName, String notificationId);

}
