/*
 * Manages the inclusion and exclusion folders that users add per device on top of their backup
 * policy, and assembles the policy view a device receives. Saving runs from the public entry
 * point, which normalises the path and adds a leading "/" for office devices, to the private
 * overload. That overload resolves device, then user, then policy, and writes the folder only when
 * it is new. getBluSyncPortalBackupPolicy follows the same device-to-user-to-policy chain and
 * merges the policy's defaults with the stored user folders. The class keeps no mutable state
 * beyond its injected DAOs and services; reads and deletes go straight to the DAO.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.bp.service.UserDefinedFolderService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.SQLBackupFolders;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDefinedFolders;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserDefinedFolderServiceImpl implements UserDefinedFolderService {

	private static Logger logger = LogManager.getLogger(UserDefinedFolderServiceImpl.class);

	@Resource
	private UserDefinedFoldersDao userDefinedFoldersDao;

	@Resource
	private ExcludedFoldersDao excludedFoldersDao;

	@Autowired
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	@Autowired
	private CloudSettingsService cloudSettingsService;

	/**
	 * Builds the entity from the element with a normalised path, then hands off to the private
	 * overload, which looks the device up again and decides whether to persist.
	 */
	@Override
	public void saveUserDefinedFolders(int cloudId, String cloudName,
			UserDefinedFolderElement userDefinedFolderElement) {
		UserDefinedFolders userDefinedFolders = new UserDefinedFolders();
		// Must run before the office prefix below so the "/" check sees the cleaned path.
		setFolderPathWithLowerCaseAndRemovedExtraSlash(userDefinedFolderElement, userDefinedFolders);
		userDefinedFolders.setDeviceUUID(userDefinedFolderElement.getDeviceUUID());
		userDefinedFolders.setUserName(userDefinedFolderElement.getUserName());
		userDefinedFolders.setFolderType(userDefinedFolderElement.getFolderType());
		
		// To save folder starts with '/' for outlook,onedrive backup.
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, userDefinedFolders.getDeviceUUID());
		// For OUTLOOK or ONEDRIVE OS types a missing leading slash is added, e.g. "Inbox" becomes
		// "/Inbox"; other devices keep the path as cleaned.
		if(device!=null && (device.getOsType().equalsIgnoreCase("OUTLOOK") || device.getOsType().equalsIgnoreCase("ONEDRIVE"))){
			logger.debug("... folder path for office .. device... "+userDefinedFolders.getFolderPath());
			if(!userDefinedFolders.getFolderPath().startsWith("/")){
				userDefinedFolders.setFolderPath("/"+userDefinedFolders.getFolderPath());
			}
		}
		
		saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);
	}

	/**
	 * Collapses each doubled backslash to one, then each backslash-space-backslash to one
	 * backslash; letter case is left unchanged. String.replace scans left to right without
	 * overlap, so three backslashes become two, not one.
	 */
	private void setFolderPathWithLowerCaseAndRemovedExtraSlash(UserDefinedFolderElement userDefinedFolderElement,
			UserDefinedFolders userDefinedFolders) {
		String folderPath = userDefinedFolderElement.getFolderPath();
		String removeExtraSlash = folderPath.replace("\\\\", "\\");
		String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
		userDefinedFolders.setFolderPath(removeExtraSlashAndSpace);
	}

	/**
	 * Persists the folder only if its path is absent both from the user's stored folders of the
	 * same type for this device and from the matching policy defaults. Comparisons are exact,
	 * case-sensitive string matches after normalisation.
	 */
	private void saveUserDefinedFolders(int cloudId, String cloudName, UserDefinedFolders userDefinedFolders) {
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, userDefinedFolders.getDeviceUUID());
		
		// The 204 code travels with the BaseException; callers see this both when the UUID is
		// unknown and when the device has no mapped user name.
		if(device == null || StringUtils.isEmpty(device.getUserName())) {
			throw new BaseException("No user mapped for the device", 204);
		} else {
			String userName = device.getUserName();

			// The user comes from the device's user name, not the element's; if no user is found
			// the method returns without saving or raising an error.
			User user = userDao.getUserByName(cloudId, userName);
			if(user!=null){
			List<BackupFolders> backupFoldersList = new ArrayList<>();
			BackupPolicy backupPolicy = null;
			List<ExcludedFolders> excludedFoldersList = new ArrayList<>();
			// Any non-empty deviceType other than BACKUP reads the office policy named by the
			// user's Exchange policy for OUTLOOK devices, otherwise by the user's OneDrive policy.
			// An empty deviceType falls through to the regular backup policy.
			if(device!=null&&!StringUtils.isEmpty(device.getDeviceType())&&!device.getDeviceType().equalsIgnoreCase("BACKUP")){
				OfficeBackupPolicy odbBackupPolicyByPolicyName = userDao.getOfficeBackupPolicyByPolicyName(cloudId,
						Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(device.getOsType()) ? user.getExchangePolicyName() : user.getOneDrivePolicyName());
				 backupFoldersList = odbBackupPolicyByPolicyName.getBackupFolders();
				excludedFoldersList = odbBackupPolicyByPolicyName.getExcludedFolders();
				}
				else{
					// Regular devices read the user's general policy, which supplies both the
					// default backup folders and the default excluded folders.
					backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
					backupFoldersList = backupPolicy.getBackupFolders();
					excludedFoldersList = backupPolicy.getExcludedFolders();
				}
			// Inclusion paths are checked against the policy's backup folders; a folder type that
			// is neither INCLUSION nor EXCLUSION matches no branch and nothing is saved.
			if (userDefinedFolders.getFolderType().equals(CPHelperConstant.FOLDER_TYPE.INCLUSION.toString())) {
				List<String> defaultFoldersList = new ArrayList<>();
				if (!CollectionUtils.isEmpty(backupFoldersList)) {
					for (BackupFolders backupFolders : backupFoldersList) {
						defaultFoldersList.add(backupFolders.getFolderPath());
					}
				}
				List<String> defaultFoldersListInLower = new ArrayList<>();
				removeExtraSlashAndConverLowerCase(defaultFoldersList, defaultFoldersListInLower);
				List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao
						.getAllUserDefinedInclusionFolders(cloudId, cloudName, userDefinedFolders.getDeviceUUID(),
								userName);
				List<String> existingUserDefinedFolders = new ArrayList<>();
				if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
					for (UserDefinedFolders definedFolders : userDefinedFoldersList) {
						existingUserDefinedFolders.add(definedFolders.getFolderPath());
					}
				}
				List<String> existingUserDefinedFoldersForRmvdExtraSlash = new ArrayList<>();
				removeExtraSlashAndConverLowerCase(existingUserDefinedFolders,
						existingUserDefinedFoldersForRmvdExtraSlash);
				// Example: a new "C:\Data" is skipped when the stored list holds "C:\\Data",
				// because that entry normalises to "C:\Data"; a stored "c:\data" would not block
				// it, since case is compared as is.
				if (!existingUserDefinedFoldersForRmvdExtraSlash.contains(userDefinedFolders.getFolderPath())
						&& !defaultFoldersListInLower.contains(userDefinedFolders.getFolderPath())) {
					userDefinedFoldersDao.saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);
				}
			}
			// Mirrors the inclusion branch but compares against the policy's excluded folders and
			// the user's stored exclusion folders.
			if (userDefinedFolders.getFolderType().equals(CPHelperConstant.FOLDER_TYPE.EXCLUSION.toString())) {
				
				List<String> defaultFoldersList = new ArrayList<>();
				if (!CollectionUtils.isEmpty(excludedFoldersList)) {
					for (ExcludedFolders excludedFolders : excludedFoldersList) {
						defaultFoldersList.add(excludedFolders.getFolderPath());
					}
				}
				List<String> defaultFoldersListInLower = new ArrayList<>();
				removeExtraSlashAndConverLowerCase(defaultFoldersList, defaultFoldersListInLower);
				List<UserDefinedFolders> userExcludedFoldersList = userDefinedFoldersDao
						.getAllUserDefinedExclusionFolders(cloudId, cloudName, userDefinedFolders.getDeviceUUID(),
								userName);
				List<String> existingUserExcludedFolders = new ArrayList<>();
				if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
					for (UserDefinedFolders definedFolders : userExcludedFoldersList) {
						existingUserExcludedFolders.add(definedFolders.getFolderPath());
					}
				}
				List<String> existingUserExcludedFoldersForRmvdExtraSlash = new ArrayList<>();
				removeExtraSlashAndConverLowerCase(existingUserExcludedFolders,
						existingUserExcludedFoldersForRmvdExtraSlash);
				if (!existingUserExcludedFoldersForRmvdExtraSlash.contains(userDefinedFolders.getFolderPath())&& !defaultFoldersListInLower.contains(userDefinedFolders.getFolderPath())) {
					userDefinedFoldersDao.saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);

				}
			}

		}

	}
	}

	/**
	 * Appends a normalised copy of each input path to the second list in the same order; the input
	 * list itself is only iterated, not changed.
	 */
	private void removeExtraSlashAndConverLowerCase(List<String> folderPathList,
			List<String> foldersPathForRmvdExtraSlash) {
		List<String> folderPathListToLowerCase = new ArrayList<>();
		// From here the loop iterates the caller's list directly.
		folderPathListToLowerCase = folderPathList;
		for (String folderPath : folderPathListToLowerCase) {
			String removeExtraSlash = folderPath.replace("\\\\", "\\");
			String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
			foldersPathForRmvdExtraSlash.add(removeExtraSlashAndSpace);

		}

	}

	/**
	 * Each DAO entity is copied with BeanUtils.copyProperties, which copies only properties whose
	 * names and types match on both beans; an empty DAO result gives an empty list.
	 */
	@Override
	public List<UserDefinedFolderElement> getAllUserDefinedInclusionFolders(int cloudId, String cloudName,
			String deviceUUID, String userName) {
		List<UserDefinedFolders> backupFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId,
				cloudName, deviceUUID, userName);
		List<UserDefinedFolderElement> elements = new ArrayList<>();
		for (UserDefinedFolders backupFolders : backupFoldersList) {
			UserDefinedFolderElement element = new UserDefinedFolderElement();
			BeanUtils.copyProperties(backupFolders, element);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Deletion is passed straight to the DAO with all six keys; no device or user lookup is done
	 * here.
	 */
	@Override
	public void deleteUserDefinedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID,
			String userName, String folderType) {
		userDefinedFoldersDao.deleteUserDefinedFolder(cloudId, cloudName, folderPath, deviceUUID, userName, folderType);
	}

	/**
	 * Chooses the policy by the device's OS type: ONEDRIVE and OUTLOOK read office policies, any
	 * other type reads the user's regular policy. Each branch fills filters, maximum size, default
	 * folders and the stored user inclusion and exclusion folders. When no user is found, a new,
	 * unfilled element is returned.
	 */
	@Override
	public BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(int cloudId, String cloudName,
			String deviceUUID,Cloud cloud) {
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, deviceUUID);
		// get User info for device
		if(device == null || StringUtils.isEmpty(device.getUserName())) {
			throw new BaseException("No user mapped for the device", 204);
		} else {
			String userName = device.getUserName();
			// get User info
			User user = userDao.getUserByName(cloudId, userName);
			// get Policy Info
			BluSyncPortalBackupPolicyElement element = new BluSyncPortalBackupPolicyElement();
			if(user!=null){
				BackupPolicy backupPolicy = null;
				OfficeBackupPolicy odbBackupPolicy = null;
				boolean isSQLBackupEnabled = false;
			// ONEDRIVE devices use the user's OneDrive policy name. Filter fields are set only
			// when the policy has inclusion filters, because getFilter reads the first entry.
			if(Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(device.getOsType())){
					odbBackupPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloudId, user.getOneDrivePolicyName());
					
					List<InclusionFilter> filters=odbBackupPolicy.getInclusionFilter();
					if(!CollectionUtils.isEmpty(filters)){
					element.setFilterType(getFilter(filters, odbBackupPolicy.getFilterType()).getFilterType());
					element.setFileTypes(getFilter(filters, odbBackupPolicy.getFilterType()).getFilters());
					}
					element.setMaxSizeAllowed(odbBackupPolicy.getMaxFileSize());
					List<String> defaultFoldersList = new ArrayList<>();
					for (BackupFolders backupFolders : odbBackupPolicy.getBackupFolders()) {
						defaultFoldersList.add(backupFolders.getFolderPath());
					}
					element.setDefaultFolders(defaultFoldersList);
					List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao
							.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
					List<String> existingUserDefinedFolders = new ArrayList<>();
					if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
						for (UserDefinedFolders definedFolders : userDefinedFoldersList) {
							existingUserDefinedFolders.add(definedFolders.getFolderPath());
						}
					}
					List<UserDefinedFolders> userExcludedFoldersList = userDefinedFoldersDao
							.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);
					List<String> existingUserExcludedFolders = new ArrayList<>();
					if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
						for (UserDefinedFolders definedFolders : userExcludedFoldersList) {
							existingUserExcludedFolders.add(definedFolders.getFolderPath());
						}
					}
					element.setUserDefinedFolders(existingUserDefinedFolders);
					element.setUserExcludedFolders(existingUserExcludedFolders);
			} else if(Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(device.getOsType())) {
				// OUTLOOK devices use the user's Exchange policy and, unlike the other branches,
				// also expose mail filters.
				odbBackupPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloudId, user.getExchangePolicyName());
				List<InclusionFilter> filters=odbBackupPolicy.getInclusionFilter();
				if(!CollectionUtils.isEmpty(filters)){
					element.setFilterType(getFilter(filters, odbBackupPolicy.getFilterType()).getFilterType());
					element.setFileTypes(getFilter(filters, odbBackupPolicy.getFilterType()).getFilters());
					}
				element.setMaxSizeAllowed(odbBackupPolicy.getMaxFileSize());
				List<String> defaultFoldersList = new ArrayList<>();
				for (BackupFolders backupFolders : odbBackupPolicy.getBackupFolders()) {
					defaultFoldersList.add(backupFolders.getFolderPath());
				}
				element.setDefaultFolders(defaultFoldersList);
				List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao
						.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
				List<String> existingUserDefinedFolders = new ArrayList<>();
				if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
					for (UserDefinedFolders definedFolders : userDefinedFoldersList) {
						existingUserDefinedFolders.add(definedFolders.getFolderPath());
					}
				}
				List<UserDefinedFolders> userExcludedFoldersList = userDefinedFoldersDao
						.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);
				List<String> existingUserExcludedFolders = new ArrayList<>();
				if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
					for (UserDefinedFolders definedFolders : userExcludedFoldersList) {
						existingUserExcludedFolders.add(definedFolders.getFolderPath());
					}
				}
				element.setUserDefinedFolders(existingUserDefinedFolders);
				element.setUserExcludedFolders(existingUserExcludedFolders);
				// Keys are matched ignoring case, and any key not present leaves its filter as an
				// empty string. If two keys differ only in case, the one iterated last wins.
				Map<String, String> mailFilterMap = odbBackupPolicy.getOutlookFilters();
				String fromVal = "";
				String toVal = "";
				String subject = "";
				if (mailFilterMap != null && mailFilterMap.size() > 0) {
					for (Map.Entry<String, String> filterEntry : mailFilterMap.entrySet()) {
						if ("from".equalsIgnoreCase(filterEntry.getKey())) {
							fromVal = filterEntry.getValue();
						}
						if ("to".equalsIgnoreCase(filterEntry.getKey())) {
							toVal = filterEntry.getValue();
						}
						if ("subject".equalsIgnoreCase(filterEntry.getKey())) {
							subject = filterEntry.getValue();
						}
					}
				}
				logger.debug(odbBackupPolicy.getPolicyName() + "...filtername..." + fromVal);
				element.setSubjectFilter(subject);
				element.setToFilter(toVal);
				element.setFromFilter(fromVal);
			} else{
				// The SQL flag comes from the cloud passed in, not from the policy.
				backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
				isSQLBackupEnabled =  isSQLBackupEnabled(cloud);
			List<InclusionFilter> filters=backupPolicy.getInclusionFilter();
			if(!CollectionUtils.isEmpty(filters)){
			element.setFilterType(getFilter(filters, backupPolicy.getFilterType()).getFilterType());
			element.setFileTypes(getFilter(filters, backupPolicy.getFilterType()).getFilters());
			}
			element.setMaxSizeAllowed(backupPolicy.getMaxFileSize());
			List<String> defaultFoldersList = new ArrayList<>();
			for (BackupFolders backupFolders : backupPolicy.getBackupFolders()) {
				defaultFoldersList.add(backupFolders.getFolderPath());
			}
			element.setDefaultFolders(defaultFoldersList);
			List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao
					.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
			List<String> existingUserDefinedFolders = new ArrayList<>();
			if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
				for (UserDefinedFolders definedFolders : userDefinedFoldersList) {
					existingUserDefinedFolders.add(definedFolders.getFolderPath());
				}
			}
			List<UserDefinedFolders> userExcludedFoldersList = userDefinedFoldersDao
					.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);
			List<String> existingUserExcludedFolders = new ArrayList<>();
			if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
				for (UserDefinedFolders definedFolders : userExcludedFoldersList) {
					existingUserExcludedFolders.add(definedFolders.getFolderPath());
				}
			} 
			// Collected from the policy regardless of the flag, but only placed on the element
			// below when SQL backup is enabled; otherwise that field is not set.
			List<String> existingUserSQLBackupFolders = new ArrayList<>();
			if (!CollectionUtils.isEmpty(backupPolicy.getSqlBackupFolders())) {
				for (SQLBackupFolders backupFolders : backupPolicy.getSqlBackupFolders()) {
					existingUserSQLBackupFolders.add(backupFolders.getFolderPath());
				}
			} 
			logger.debug("isSQLBackupEnabled........."+isSQLBackupEnabled);
			if (isSQLBackupEnabled) {
				element.setUserSQLBackupFolders(existingUserSQLBackupFolders);
			} 
			element.setUserDefinedFolders(existingUserDefinedFolders);
			element.setUserExcludedFolders(existingUserExcludedFolders);
			
			// Only this regular-policy branch sets the admin-restore fields; office branches leave
			// them unset.
			element.setCanAdminRestore(device.isCanAdminRestore());
			CloudPropertyElement cloudPropertyElement=cloudSettingsService.getCloudPropertyElement(cloudId);
			// True when the cloud overrides policy settings and both its restore-all and
			// end-user-control flags are on, or when it does not override and the policy allows
			// end-user control. Example: override off and policy allowing control gives true;
			// override on with restore-all off gives false.
			if((cloudPropertyElement.isOverridePolicySettings() && cloudPropertyElement.getCanAdminRestoreAll()
					&& cloudPropertyElement.isAllowEndUserTocontrolRestore())
					|| (!cloudPropertyElement.isOverridePolicySettings() && backupPolicy.isAllowEndUserTocontrolRestore())){
				element.setShowdisableAdminRestore(true);
			}
			else {
				element.setShowdisableAdminRestore(false);
			  } 

			}
		
		}
			return element;
		}
	}
	/**
	 * Removes null entries from the list returned by the cloud's getter, then returns true as soon
	 * as any entry's name equals "SQL Backup Enabled" ignoring case. A null or empty list yields
	 * false.
	 */
	private boolean isSQLBackupEnabled(Cloud cloud) {
		boolean isClamAVScanEnabled=false;
		List<CloudCustomisableDetails> list;
		list=cloud.getCloudCustomisableDetails();
		if (list != null) {
			list.removeAll(Collections.singleton(null));
		}
		if (!CollectionUtils.isEmpty(list)) {
			for (CloudCustomisableDetails cloudPluginDetails:list) {
				if (cloudPluginDetails!=null&&!StringUtils.isEmpty(cloudPluginDetails.getName()) && "SQL Backup Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isClamAVScanEnabled=true;
					break;
				}
			}
		}
		logger.debug("SQL Backup Enabled"+isClamAVScanEnabled);
		return isClamAVScanEnabled;
	}
	
	/**
	 * Requires a non-empty list, which every caller checks first. The name comes from the first
	 * filter, the type is the value passed in, and the extension names are joined with commas. For
	 * example, "pdf" and "docx" give "pdf,docx," and then "pdf,docx" once the trailing-comma regex
	 * strips the last comma.
	 */
	private InclusionFilterElement getFilter(List<InclusionFilter> filters,String filterType){
		InclusionFilterElement filterElement = new InclusionFilterElement();
		StringBuilder fileExtensions = new StringBuilder();
		InclusionFilter inclusionFilter = new InclusionFilter();
		inclusionFilter = filters.get(0);
		filterElement.setFilterName(inclusionFilter.getFilterName());
		filterElement.setFilterType(filterType);
		
			for (InclusionFilter filter : filters) {
				fileExtensions.append(filter.getExtensionName());
				fileExtensions.append(",");
			}
			filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
		return filterElement;
	}

	/**
	 * Reads through the same inclusion-folder DAO call as getAllUserDefinedInclusionFolders, so
	 * stored exclusion folders are not part of this result.
	 */
	@Override
	public List<UserDefinedFolderElement> getAllUserDefinedFolders(int cloudId, String cloudName, String deviceUUID,
			String userName) {
		List<UserDefinedFolders> backupFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId,
				cloudName, deviceUUID, userName);
		List<UserDefinedFolderElement> elements = new ArrayList<>();
		for (UserDefinedFolders backupFolders : backupFoldersList) {
			UserDefinedFolderElement element = new UserDefinedFolderElement();
			BeanUtils.copyProperties(backupFolders, element);
			elements.add(element);
		}
		return elements;
	}

}
