/*
 * Assigns users to backup, sync and office-type policies and builds the user/policy lists that
 * mapping screens page through. Assignment methods look the user up by name, check a read-only
 * admin's delegated policy lists, load the target policy, and clear the user's admin flag when
 * that policy has legal hold. They then update the user record and the device backup overview and
 * write an audit row through saveStatisticToDatabase. Failures come back either as a comma-joined
 * name string (the Old entry points and savePolicyMapping) or as PolicyMappingElement records with
 * a reason. On some paths they are also written to a single Users_Policy_Mapping_Fail.xlsx report
 * under the mount point. The read methods fill an EditUserBackupPolicyMappingElement with per-user
 * rows plus the policy names offered as choices, narrowed in several of them for read-only admins.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.PolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.ServerBackupPolicyDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose only instance fields are container-injected DAOs, so calls share nothing
 * but those DAOs, the static logger and a constant message prefix.
 */
@Service
public class UserBackupPolicyMappingServiceImpl
		implements
			UserBackupPolicyMappingService {

	/**
	 * Shared by every method; most failure paths log at debug level only, so a failed mapping is
	 * visible in the logs only when debug is enabled for this class.
	 */
	private static Logger logger = LogManager.getLogger(UserBackupPolicyMappingServiceImpl.class);
	@Resource
	private BackupPolicyDao backupPolicyDao;
	@Resource
	private SyncPolicyDao syncPolicyDao;
	@Resource
	private UserDao userDao;
	@Resource
	private DeviceDao deviceDao;
	@Resource
	private AuditHistoryDao auditHistoryDao;
	/**
	 * Despite its name, this DAO serves every office policy type passed as policyType, including
	 * ODB, EXCHANGE and SHAREPOINT lookups, and also the Gmail policy lookup at the end of the
	 * class.
	 */
	@Resource
	private OfficeBackupPolicyDao oneDriveBackupPolicyDao;
	@Resource
	private ServerBackupPolicyDao serverBackupPolicyDao;
	/**
	 * Prefix for caught exceptions in the report helpers: the trace line logs the exception's
	 * toString, the error line only its message.
	 */
	private static final String EXCEPTION = " Exception  :";

	/**
	 * Maps a device's user to the element's backup policy. The login user name is empty, so no
	 * read-only admin check runs, no audit row is written, and the returned failure string is
	 * dropped.
	 */
	@Override
	public void saveUserBackupPolicyMapping(int cloudId, String cloudName, DeviceBackupElement deviceBackupElement) {
		String backupPolicyName = deviceBackupElement.getBackupPolicyName();
		String userName = deviceBackupElement.getUserName();
		// The empty unAssignedUsers starts a fresh failure string, so a missing user or policy
		// yields just this user's name.
		savePolicyMapping(cloudId, cloudName, backupPolicyName, userName, "", "backupPolicy", "");
	}

	/**
	 * Maps one user to a backup policy when policyType is "backupPolicy" (any case) and to a sync
	 * policy for any other value. It returns the running comma-joined failure string, extended
	 * with userName when this user cannot be mapped. For example, passing "a" for an unknown user
	 * "b" returns "a,b", and passing "" returns "b". Callers find out that this user failed by
	 * comparing the result with what they passed in.
	 */
	private String savePolicyMapping(int cloudId, String cloudName, String newpolicyName, String userName,
			String unAssignedUsers1, String policyType, String loginUserName) {
		// Works on a local copy so the parameter keeps the caller's original value.
		String unAssignedUsers = unAssignedUsers1;
		List<String> failedUserNames = new ArrayList<String>();
		// Looked up within both cloudId and cloudName. On success the stored user name replaces
		// the input below, so later writes and the failure string use the stored form.
		User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
		// The delegation check needs both a login user name and an existing target user. An empty
		// loginUserName, as from saveUserBackupPolicyMapping, skips it entirely.
		if (StringUtils.isNotEmpty(loginUserName) && user != null) {
			User loginUser = userDao.getUserByName(cloudId, loginUserName);
			if (loginUser != null && loginUser.isReadOnlyAdmin()) {
				// A read-only admin may only remap a user whose current backup policy is in the
				// admin's delegated backup list; the target policy is not checked here. A rejected
				// user is appended and returned at once, so this path writes no report file.
				if ("backupPolicy".equalsIgnoreCase(policyType)
						&& !loginUser.getBackupPoliciesAdmin().contains(user.getPolicyName())) {
					logger.debug(" user does not exist .... " + userName);
					if (StringUtils.isEmpty(unAssignedUsers)) {
						unAssignedUsers = unAssignedUsers + userName;
					} else {
						unAssignedUsers = unAssignedUsers + "," + userName;
					}
					return unAssignedUsers;

				} else if (!"backupPolicy".equalsIgnoreCase(policyType)) {
					// Same rule for sync: the user's current sync policy must be in the admin's
					// delegated sync list, otherwise the user is appended and the method returns
					// without a report.
					if (!loginUser.getSyncPoliciesAdmin().contains(user.getSyncPolicyName())) {
						logger.debug(" user does not exist .... " + userName);
						if (StringUtils.isEmpty(unAssignedUsers)) {
							unAssignedUsers = unAssignedUsers + userName;
						} else {
							unAssignedUsers = unAssignedUsers + "," + userName;
						}
						return unAssignedUsers;
					}

				}
			}
		}
		if (user != null) {
			userName = user.getUserName();
			BackupPolicy backupPolicy = null;
			SyncPolicy syncPolicy = null;
			logger.debug("policy type:" + policyType);

			// The policy is resolved by name within the cloud before anything is written, so an
			// unknown policy leaves the user record untouched.
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName, newpolicyName);
				if (backupPolicy == null) {
					// Early return: a missing policy is reported only through the returned string,
					// with no report file, even when earlier failures were passed in.
					return StringUtils.isEmpty(unAssignedUsers) ? userName : unAssignedUsers + "," + userName;
				}
				// A legal-hold policy cannot sit on an admin user, so the admin flag is cleared
				// and the user saved first. The device overview is updated here and again by the
				// assignment below.
				if (backupPolicy.isLegalHoldEnabled() && user.isAdmin()) {
					user.setAdmin(false);
					userDao.saveUser(cloudId, cloudName, user);
					deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName);
				}
			} else {
				syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, newpolicyName);
				if (syncPolicy == null) {
					return StringUtils.isEmpty(unAssignedUsers) ? userName : unAssignedUsers + "," + userName;
				}
			}

			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				// The policy's last-modified timestamp is passed with the assignment.
				// isPolicyModified and isUserPolicyMapped later compare a policy's timestamp with
				// the modified time stored on the user.
				userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(), "backupPolicy",
						backupPolicy.getLastModifiedTimestamp());
				deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName);

			} else {
				userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(), "syncPolicy",
						syncPolicy.getLastModifiedTimestamp());
			}
		} else {
			// A missing user is not a hard error: the name is appended and processing falls
			// through to the report step.
			logger.debug(" user does not exist .... " + userName);
			if (StringUtils.isEmpty(unAssignedUsers)) {
				unAssignedUsers = unAssignedUsers + userName;
			} else {
				unAssignedUsers = unAssignedUsers + "," + userName;
			}
		}

		// Reached when this user was missing. It is also reached when earlier failures were passed
		// in and this user mapped fine, in which case the report is rebuilt from the inherited
		// names alone. Each comma-separated name becomes one report row, and the file is
		// overwritten.
		if (!StringUtils.isEmpty(unAssignedUsers)) {
			System.out.println(unAssignedUsers);
			String[] orgGroups = unAssignedUsers.split(",");
			failedUserNames.addAll(Arrays.asList(orgGroups));
			logger.debug("failedUserNames.." + failedUserNames.size());
			createUsersExcelMappingFail(cloudId, failedUserNames);
		}
		return unAssignedUsers;

	}

	/**
	 * Returns true when the user has a backup policy whose last-modified timestamp is at or after
	 * the modified time stored on the user. A missing user, an empty policy name or an unknown
	 * policy gives false.
	 */
	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long lastModifiedTimeVal) {

		boolean isPolicyModified = false;
		User user = userDao.getUserByName(cloudId, userName);
		if (user != null && !StringUtils.isEmpty(user.getPolicyName())) {
			long userPolicyModifiedTime = user.getPolicyModifiedTime();
			BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
			if (bkpPolicy != null) {
				long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
				// Equal times count as modified. With a user time of 1000, a policy time of 1000
				// gives true and 999 gives false.
				if (policyModifiedTime >= userPolicyModifiedTime) {
					isPolicyModified = true;
					return isPolicyModified;
				}
			}
		}

		return isPolicyModified;

	}

	/**
	 * Same timestamp test as isPolicyModified. "backupPolicy" (any case) uses the backup policy
	 * name and time; any other type uses the user's sync policy name, sync modified time and the
	 * sync policy lookup.
	 */
	@Override
	public boolean isUserPolicyMapped(int cloudId, String cloudName, String userName, String policyType) {
		logger.debug("policy type:" + policyType);
		boolean isPolicyModified = false;
		User user = userDao.getUserByName(cloudId, userName);

		if ("backupPolicy".equalsIgnoreCase(policyType)) {
			if (user != null && !StringUtils.isEmpty(user.getPolicyName())) {
				long userPolicyModifiedTime = user.getPolicyModifiedTime();
				BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
				if (bkpPolicy != null) {
					long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
					if (policyModifiedTime >= userPolicyModifiedTime) {
						isPolicyModified = true;
						return isPolicyModified;
					}
				}
			}
		} else {
			if (user != null && !StringUtils.isEmpty(user.getSyncPolicyName())) {
				long userPolicyModifiedTime = user.getSyncPolicyModifiedTime();
				SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloudId, user.getSyncPolicyName());
				if (syncPolicy != null) {
					long policyModifiedTime = syncPolicy.getLastModifiedTimestamp();
					if (policyModifiedTime >= userPolicyModifiedTime) {
						isPolicyModified = true;
						return isPolicyModified;
					}
				}
			}

		}
		return isPolicyModified;

	}

	/**
	 * Builds and writes the failure report from PolicyMappingElement records; a null or empty list
	 * writes nothing. Any exception is logged and swallowed, so callers still receive their
	 * failure list.
	 */
	private void createUsersExcelMappingFailNew(int cloudId, List<PolicyMappingElement> policyMappingElementList) {

		if (!CollectionUtils.isEmpty(policyMappingElementList)) {
			// try-with-resources closes the in-memory workbook after it has been written to disk
			// or has failed.
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {
				List<List> recordToAdd = updateUserElementValuesToExcelForMappingFailNew(policyMappingElementList);
				createExcelForUserXlsx(recordToAdd, workbook);
				writeExcelForUserXlsxForBlackFail(workbook);
			} catch (Exception e) {
				logger.trace(EXCEPTION + e);
				logger.error(EXCEPTION + e.getMessage());
			}

		}

	}

	/**
	 * The header row comes first, then one row per element in input order, so report rows follow
	 * the order in which failures were recorded.
	 */
	private List<List> updateUserElementValuesToExcelForMappingFailNew(List<PolicyMappingElement> policyMappingElementList) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = createHeaderRowForUserXlsxForBlockFail();
		recordToAdd.add(headerRow);
		for (PolicyMappingElement userElement : policyMappingElementList) {
			recordToAdd.add(loadDataOnRowForUserXlsxForMappingFail(userElement));
		}
		return recordToAdd;
	}

	/**
	 * Column order user name, policy name, reason matches createHeaderRowForUserXlsxForBlockFail.
	 */
	List<String> loadDataOnRowForUserXlsxForMappingFail(PolicyMappingElement userElement) {
		List<String> firstRow = new ArrayList<String>();
		firstRow.add(userElement.getUserName());
		firstRow.add(userElement.getPolicyName());
		firstRow.add(userElement.getReason());
		return firstRow;
	}

	/**
	 * Lists the cloud's users with their current backup or sync policy name. The SharePoint type
	 * string (any case) makes the DAO return site entries. Any type other than "backupPolicy"
	 * fills the sync policy field, including office types.
	 */
	@Override
	public List<UserBackupPolicyMappingElement> loadAllUserBackupPolicyMappingElements(int cloudId, String cloudName,
			String policyType) {
		boolean site = false;
		if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
			site = true;
		}
		List<User> users = userDao.getAllUsers(cloudId, cloudName, site);
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		// Iterates a copy because removeAlreadyMappedUsers shrinks the original list during this
		// loop. The second loop then adds blank-policy rows for whatever users remain in the
		// original.
		for (User user : new ArrayList<User>(users)) {
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				element.setBackupPolicyName(user.getPolicyName());
			} else {
				element.setSyncPolicyName(user.getSyncPolicyName());
			}
			String userName = user.getUserName();
			element.setUserName(userName);
			elements.add(element);
			removeAlreadyMappedUsers(users, userName);
		}

		// FOR UnMapped Users
		for (User user : users) {
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				element.setBackupPolicyName("");
			} else {
				element.setSyncPolicyName("");
			}
			String userName = user.getUserName();
			element.setUserName(userName);
			elements.add(element);

		}
		return elements;
	}

	/**
	 * Removes at most one entry: the last user whose name equals userName exactly
	 * (case-sensitive). Nothing happens when no name matches. Removal goes through
	 * List.remove(Object), so it relies on User's equals.
	 */
	private void removeAlreadyMappedUsers(List<User> users, String userName) {
		boolean userAlreadyMapped = false;
		User alreadyMappedUser = null;
		for (User user : users) {
			if (user.getUserName().equals(userName)) {
				userAlreadyMapped = true;
				alreadyMappedUser = user;
			}
		}
		if (userAlreadyMapped) {
			users.remove(alreadyMappedUser);
		}
	}

	/**
	 * Writes an audit row only when savePolicyMapping returns an empty string. Since the failure
	 * string starts empty here, that means this single user was mapped.
	 */
	@Override
	public void saveUserPolicyMapping(int cloudId, String cloudName, String userName, String newPolicyName,
			String loginUserName,String policyType,int actionType) {
		String productType = mapPolicyTypeToProduct(policyType);
		if (StringUtils.isEmpty(savePolicyMapping(cloudId, cloudName, newPolicyName, userName, "", policyType, loginUserName))) {
			// The audit text concatenates without spaces around the label. Policy P with type
			// "ODB" gives "assigned P(OneDrive for Business) Policy to ", while an unmapped type
			// such as "backupPolicy" gives "assigned PbackupPolicy Policy to ".
			saveStatisticToDatabase(cloudId, cloudName, "assigned " + newPolicyName + productType + " Policy to ", loginUserName, userName,
					actionType);
		}
	}

	/**
	 * Records one audit entry stamped with the current wall-clock milliseconds and the fixed
	 * source "Portal". The target user's name is stored as the action object.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {

		AuditHistory audit = new AuditHistory();

		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);

		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	/**
	 * Builds one page of rows for the backup or sync mapping screen plus the selectable policy
	 * names. Read-only admins get users on their delegated policies, paged by skipValue and
	 * recordsCount; other callers get all users, paged by skipValue only. Any other type leaves
	 * the rows empty and offers office policy names. Unlike getBackupPolicyElements, the names
	 * offered here come from every policy of the type, whatever the caller's role.
	 */
	@Override
	public EditUserBackupPolicyMappingElement getPolicyElements(int cloudId, int skipValue, int recordsCount,
			String policyType, User adminUser) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList = new ArrayList<User>();
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		if (adminUser != null && adminUser.isReadOnlyAdmin()) {
			List<String> policyNames = new ArrayList<String>();
			List<String> syncPolicyNames = new ArrayList<String>();
			// Copying into fresh lists turns a null delegated list into an empty one before it
			// reaches the DAO.
			if (!CollectionUtils.isEmpty(adminUser.getBackupPoliciesAdmin())) {
				policyNames.addAll(adminUser.getBackupPoliciesAdmin());
			}
			if (!CollectionUtils.isEmpty(adminUser.getSyncPoliciesAdmin())) {
				syncPolicyNames.addAll(adminUser.getSyncPoliciesAdmin());
			}
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				userList = userDao.getAllUsersByPolicyNames(cloudId, policyNames, false, skipValue, recordsCount);
			} else if ("syncPolicy".equalsIgnoreCase(policyType)) {
				userList = userDao.getAllUsersBySyncPolicyNames(cloudId, syncPolicyNames, skipValue, recordsCount);
			}
		} else {
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				// For non-delegated callers recordsCount is not passed, so the page size is
				// whatever the DAO applies for skipValue.
				userList = userDao.getAllUsers(cloudId, true, false, false, skipValue);
			} else if ("syncPolicy".equalsIgnoreCase(policyType)) {
				userList = userDao.getAllActiveUsers(cloudId, skipValue);
			}
		}

		logger.debug(" ....USER BP mapping size  ..." + userList.size());
		for (User user : userList) {
			// Null and inactive users are skipped after paging, so a page can hold fewer rows than
			// the DAO returned.
			if (user == null || !user.isActive()) {
				continue;
			}
			String policyName = "";
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			if ("backupPolicy".equalsIgnoreCase(policyType)) {
				policyName = user.getPolicyName();
				element.setBackupPolicyName(policyName);
			} else if ("syncPolicy".equalsIgnoreCase(policyType)) {
				policyName = user.getSyncPolicyName();
				element.setSyncPolicyName(policyName);
			}

			String userName = user.getUserName();
			element.setUserName(userName);
			logger.debug(policyName + " ....USER AND BP ..." + userName);
			elements.add(element);
		}
		List<String> policyNamesList;
		if ("backupPolicy".equalsIgnoreCase(policyType)) {
			// Policies with a null name are dropped so every offered choice is a usable name.
			policyNamesList = backupPolicyDao.getAllBackupPolicies(cloudId).stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
		} else if ("syncPolicy".equalsIgnoreCase(policyType)) {
			policyNamesList = syncPolicyDao.getAllSyncPolicy(cloudId, "").stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
		} else {
			policyNamesList = backupPolicyDao.getAllOfficePolicies(cloudId).stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
		}

		if (CollectionUtils.isEmpty(policyNamesList)) {
			policyNamesList = new ArrayList<String>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);

		return editUserBackupPolicyMappingElement;
	}

	/**
	 * Builds rows for an explicit list of user names. The unrestricted lookup always runs first
	 * and, for a read-only admin, is replaced by one limited to the delegated backup or sync
	 * policies. adminUser must be non-null because its role is read without a guard. Any type
	 * other than "backupPolicy" is handled as sync.
	 */
	@Override
	public EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> userNames,
			String policyType, User adminUser) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList = null;
		List<String> backupPoliciesAdmin = new ArrayList<>();
		List<String> syncPoliciesAdmin = new ArrayList<>();
		userList = userDao.getAllBackupUsersForNamesForPolicyMap(cloudId, userNames);
		if (adminUser.isReadOnlyAdmin() && "backupPolicy".equalsIgnoreCase(policyType)) {
			userList = userDao.getAllUsersForDelegatedAdminWithNamesAndPolicyMap(cloudId, userNames,
					adminUser.getBackupPoliciesAdmin(), policyType);
		} else if (adminUser.isReadOnlyAdmin() && "syncPolicy".equalsIgnoreCase(policyType)) {
			userList = userDao.getAllUsersForDelegatedAdminWithNamesAndPolicyMap(cloudId, userNames,
					adminUser.getSyncPoliciesAdmin(), policyType);
		}

		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		if (userList != null && userList.size() > 0) {
			for (User user : userList) {
				UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
				if ("backupPolicy".equalsIgnoreCase(policyType)) {
					element.setBackupPolicyName(user.getPolicyName());
				} else {
					element.setSyncPolicyName(user.getSyncPolicyName());
				}

				String userName = user.getUserName();
				element.setUserName(userName);
				elements.add(element);
			}
		}
		List<String> policyNamesList;
		if ("backupPolicy".equalsIgnoreCase(policyType)) {
			policyNamesList = backupPolicyDao.getAllBackupPolicies(cloudId).stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
			// A read-only admin is offered only the first page (offset 0) of the policies in the
			// delegated list; a null delegated list is treated as empty, leaving no choices.
			if (adminUser.isReadOnlyAdmin()) {
				if(adminUser.getBackupPoliciesAdmin()!=null) {
					backupPoliciesAdmin = adminUser.getBackupPoliciesAdmin();
				}
				
				policyNamesList = backupPolicyDao.getAllBackupPoliciesByPagination(cloudId, backupPoliciesAdmin, 0)
						.stream().filter(policy -> Objects.nonNull(policy.getPolicyName()))
						.map(policy -> policy.getPolicyName()).collect(Collectors.toList());

			}
		} else {
			policyNamesList = syncPolicyDao.getAllSyncPolicy(cloudId, "").stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
			if (adminUser.isReadOnlyAdmin()) {
				if(adminUser.getSyncPoliciesAdmin()!=null) {
					syncPoliciesAdmin = adminUser.getSyncPoliciesAdmin();
				}
				policyNamesList = syncPolicyDao.getAllSyncPoliciesWithPagination(cloudId, syncPoliciesAdmin, 0).stream()
						.filter(policy -> Objects.nonNull(policy.getPolicyName()))
						.map(policy -> policy.getPolicyName()).collect(Collectors.toList());
			}
		}
		if (CollectionUtils.isEmpty(policyNamesList)) {
			policyNamesList = new ArrayList<String>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);

		return editUserBackupPolicyMappingElement;
	}

	/**
	 * Delegates to savePolicyMappingNew with an empty cloud name and returns its failure records;
	 * an empty result means every element was mapped and audited.
	 */
	@Override
	public List<PolicyMappingElement> updateUserPolicys(int cloudId, List<PolicyMappingElement> list,
			String loginUserName, String policyType, int actionType) {
		List<PolicyMappingElement> PolicyMappingElementList= new ArrayList<>();
		PolicyMappingElementList = savePolicyMappingNew(cloudId, "", list, policyType,actionType,loginUserName);
		
		
		return PolicyMappingElementList;
	}

	/**
	 * Threads one growing failure string through savePolicyMapping and audits only the users that
	 * did not extend it. For the list [a, b] with b unknown: after a the string is still "" and a
	 * is audited; after b it becomes "b" and b is skipped. Returns the comma-joined names that
	 * failed.
	 */
	@Override
	public String updateUserPolicysOld(int cloudId, List<String> list, String policyName, String loginUserName,
			String policyType, int actionType) {
		String unAssignedUsers = "";
		for (String userName : list) {
			// Recomputed for every user; the label depends only on policyType and goes into the
			// audit text.
			String productType = mapPolicyTypeToProduct(policyType);
			String previousUnAssignedUsers = unAssignedUsers;
			unAssignedUsers = savePolicyMapping(cloudId, "", policyName, userName, unAssignedUsers, policyType,
					loginUserName);
			if (!unAssignedUsers.equals(previousUnAssignedUsers)) {
				continue;
			}
			saveStatisticToDatabase(cloudId, "", "assigned " + policyName + productType + " Policy to ", loginUserName, userName,
					actionType);
		}
		return unAssignedUsers;
	}

	/**
	 * Builds one page of office-policy rows. Read-only admins see users on their delegated office
	 * policies, paged by skipValue and recordsCount; others see users for policyType, paged by
	 * skipValue. logedInUser is dereferenced without a guard once the rows are built, so it must
	 * be non-null.
	 */
	@Override
	public EditUserBackupPolicyMappingElement getODBPolicyElements(int cloudId, int skipValue, int recordsCount,
			User logedInUser, String policyType) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> list = new ArrayList<User>();
		if (logedInUser != null && logedInUser.isReadOnlyAdmin()) {
			
			list = userDao.getAllUsersByPolicyNamesAndPolicyType(cloudId, logedInUser.getOdbPoliciesAdmin(), true,
					skipValue, recordsCount, policyType);
		} else {
			list = userDao.getAllUsersByPolicyType(cloudId, false,false, true, skipValue, policyType);
		}
		if (CollectionUtils.isEmpty(list)) {
			list = new ArrayList<User>();
		}
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		logger.debug(skipValue + " ....USER BP mapping size  ..." + list.size());
		for (User user : list) {
			// A row is added only when the type matches and the user is enabled for it: the
			// OneDrive flag for ODB, the Exchange flag for EXCHANGE, the site flag for SHAREPOINT.
			// An empty stored policy name becomes "".
			if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)
					&& user.isOnedriveBkpEnabled()) {

				String policyName = "";
				if (!StringUtils.isEmpty(user.getOneDrivePolicyName())) {
					policyName = user.getOneDrivePolicyName();
				}
				UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
				element.setOneDrivePolicyName(policyName);
				String userName = user.getUserName();
				element.setUserName(userName);
				elements.add(element);

			}
			if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)
					&& user.isExchangeBkpEnabled()) {

				String policyName = "";
				if (!StringUtils.isEmpty(user.getExchangePolicyName())) {
					policyName = user.getExchangePolicyName();
				}
				UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
				element.setExchangePolicyName(policyName);
				String userName = user.getUserName();
				element.setUserName(userName);
				elements.add(element);

			}
			if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType) && user.isSite()) {

				String policyName = "";
				if (!StringUtils.isEmpty(user.getSpPolicyName())) {
					policyName = user.getSpPolicyName();
				}
				UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
				element.setSpPolicyName(policyName);
				String userName = user.getUserName();
				element.setUserName(userName);
				elements.add(element);

			}
		}
		List<OfficeBackupPolicy> allOneDriveBackupPolicies = oneDriveBackupPolicyDao
				.loadAllOneDriveBackupPolicies(cloudId, policyType);
		List<String> backupPolicyNamesList = null;
		// Admins are offered every policy of the type. The read-only branch runs second, so a user
		// with both flags gets the delegated list, and a user with neither flag gets an empty
		// list.
		if (logedInUser.isAdmin()) {
			backupPolicyNamesList = allOneDriveBackupPolicies.stream()
					.filter(odbPolicy -> Objects.nonNull(odbPolicy.getPolicyName()))
					.map(odbPolicy -> odbPolicy.getPolicyName()).collect(Collectors.toList());

		}
		if (logedInUser.isReadOnlyAdmin()) {
			// Delegated office policies share one list, so the type is told apart by name prefix:
			// EX_, ODB_ or SP_. A delegated name without the matching prefix is never offered.
			if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(exchangePolicyName -> exchangePolicyName.startsWith("EX_")).collect(Collectors.toList());
			} else if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(odbPolicyName -> odbPolicyName.startsWith("ODB_")).collect(Collectors.toList());
			} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(sharePointPolicyName -> sharePointPolicyName.startsWith("SP_"))
						.collect(Collectors.toList());
			}

		}
		if (CollectionUtils.isEmpty(backupPolicyNamesList)) {
			backupPolicyNamesList = new ArrayList<String>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(backupPolicyNamesList);
		logger.debug(elements.size() + "....total odb policy list... " + backupPolicyNamesList.size());
		return editUserBackupPolicyMappingElement;
	}

	/**
	 * Rows carry the user's general backup policy name. Read-only admins get users on their
	 * delegated server policies and exactly those delegated names as choices. Other callers,
	 * including a null logedInUser, get all users paged by skipValue and every server policy name.
	 */
	@Override
	public EditUserBackupPolicyMappingElement getServerBackupPolicyElements(int cloudId, int skipValue,
			int recordsCount, User logedInUser, String policyType) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList;
		List<String> policyNamesList;
		if (logedInUser != null && logedInUser.isReadOnlyAdmin()) {
			userList = userDao.getAllUsersByPolicyNames(cloudId, logedInUser.getServerBackupPoliciesAdmin(), false,
					skipValue, recordsCount);
			policyNamesList = logedInUser.getServerBackupPoliciesAdmin();
		} else {
			userList = userDao.getAllUsers(cloudId, true, false, false, skipValue);
			policyNamesList = serverBackupPolicyDao.loadAllServerPolicies(cloudId).stream()
					.filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName())
					.collect(Collectors.toList());
		}
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		logger.debug(skipValue + " ....USER server BP mapping size  ..." + userList.size());
		for (User user : userList) {
			// Null and inactive users are left out, so the row count can be below the DAO page
			// size.
			if (user == null || !user.isActive()) {
				continue;
			}
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			element.setBackupPolicyName(user.getPolicyName());
			element.setUserName(user.getUserName());
			elements.add(element);
		}
		if (CollectionUtils.isEmpty(policyNamesList)) {
			policyNamesList = new ArrayList<String>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);
		return editUserBackupPolicyMappingElement;
	}

	/**
	 * Assigns and then audits without checking the result: saveODBPolicyMapping always returns "",
	 * so an audit row is written even when the user was not found.
	 */
	@Override
	public void saveODBUserPolicyMapping(int cloudId, String userName, String newPolicyName, String loginUserName,
			String policyType, int actionTypeValue) {
		String productType = mapPolicyTypeToProduct(policyType);
		saveODBPolicyMapping(cloudId, newPolicyName, userName, policyType);
		saveStatisticToDatabase(cloudId, "", "assigned " + newPolicyName + productType + " Policy to ", loginUserName, userName,
				actionTypeValue);
	}

	/**
	 * Reads the user's current policy for the type, then writes the new name, updates the device
	 * overview and passes old and new names to checkandChangePolicyRelatedBackup. The policy is
	 * not loaded here, so no legal-hold handling applies. A type outside the three office types
	 * leaves the old name as "".
	 */
	private String saveODBPolicyMapping(int cloudId, String newpolicyName, String userName, String policyType) {

		// An empty cloud name is passed to the lookup, so the user is found by cloudId and name
		// only as far as the DAO allows.
		User user = userDao.getUserInfoByName(cloudId, "", userName);
		String oldPolicyName = "";
		if (user != null) {
			if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getOneDrivePolicyName();
			} else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getExchangePolicyName();
			} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getSpPolicyName();
			}
		}

		if (user != null) {

			userDao.updateODBUserPolicy(cloudId, newpolicyName, userName, policyType);
			deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName, policyType);
			userDao.checkandChangePolicyRelatedBackup(oldPolicyName, newpolicyName, userName);

		} else {
			logger.debug(" user does not exist .... " + userName);

		}
		return "";

	}

	/**
	 * Delegates to the list-based saveODBUserPolicyMapping with an empty cloud name; the returned
	 * records are the elements that failed.
	 */
	@Override
	public List<PolicyMappingElement> updateUserODBPolicys(int cloudId, List<PolicyMappingElement> list,
			String loginUserName, String policyType, int actionType) {
		List<PolicyMappingElement> PolicyMappingElementList= new ArrayList<>();
		PolicyMappingElementList = saveODBUserPolicyMapping(cloudId, "", list, policyType,actionType,loginUserName);
		
		
		return PolicyMappingElementList;
	}

	/**
	 * For each element it trims both names and loads the user and the office policy of policyType.
	 * On success it clears admin for legal hold, stores the assignment with the policy timestamp,
	 * updates the device overview, calls checkandChangePolicyRelatedBackup and audits. No
	 * delegated-admin check runs here; loginUserName only labels the audit. Failures become "User
	 * not found" or "Policy not found" records. An empty policyType skips the element silently,
	 * and a null name in an element throws on trim.
	 */
	private List<PolicyMappingElement> saveODBUserPolicyMapping(int cloudId, String cloudName,
			List<PolicyMappingElement> list, String policyType, int actionType, String loginUserName) {
		List<PolicyMappingElement> policyMappingElement = new ArrayList<>();
		for (PolicyMappingElement pmElement : list) {

			String userName = pmElement.getUserName();
			String newpolicyName = pmElement.getPolicyName();
			userName = userName.trim();
			newpolicyName = newpolicyName.trim();
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			if (user != null) {

				userName = user.getUserName();
				OfficeBackupPolicy odbPolicy = null;
				logger.debug("policy type:" + policyType);
				if (!StringUtils.isEmpty(policyType)) {
					odbPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId, newpolicyName, policyType);
					if (odbPolicy != null) {
						if (odbPolicy.isLegalHoldEnabled() && user.isAdmin()) {
							user.setAdmin(false);
							userDao.saveUser(cloudId, cloudName, user);
						}
						String productType = mapPolicyTypeToProduct(policyType);
						userDao.updateODBUserPolicy(cloudId, newpolicyName, user.getUserId(), policyType,
								odbPolicy.getLastModifiedTimestamp());
						deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName,
								policyType);

						// The old name comes from the user object loaded before the update. The
						// general backup policy name is the fallback when the type is none of the
						// three office types.
						String oldPolicyName = user.getPolicyName();
						if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
							oldPolicyName = user.getOneDrivePolicyName();
						} else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
							oldPolicyName = user.getExchangePolicyName();
						} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
							oldPolicyName = user.getSpPolicyName();
						}
						logger.debug(oldPolicyName + "...policy type:" + policyType);
						userDao.checkandChangePolicyRelatedBackup(oldPolicyName, newpolicyName, userName);
						saveStatisticToDatabase(cloudId, "", "assigned " + newpolicyName + productType + " Policy to ", loginUserName, userName,
								actionType);
					}else {
						setPolicyNotFound(policyMappingElement, userName, newpolicyName);
					}
				}
			} else {
				PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
				failedPolicyMappingElement.setPolicyName(newpolicyName);
				failedPolicyMappingElement.setUserName(userName);
				failedPolicyMappingElement.setReason("User not found");
				policyMappingElement.add(failedPolicyMappingElement);
				logger.debug(" user does not exist .... " + userName);
			}
		}
		// Only the failed elements go into the report; if every element succeeds, no file is
		// written and the previous report stays on disk.
		if (!CollectionUtils.isEmpty(policyMappingElement)) {
			logger.debug(" failed policyMappingElement  is not empty.." + policyMappingElement.size());
			createUsersExcelMappingFailNew(cloudId, policyMappingElement);

		}

		return policyMappingElement;

	}
		
	/**
	 * Same threading pattern as updateUserPolicysOld: a user whose call extends the failure string
	 * is skipped, and each other user is audited.
	 */
	@Override
	public String updateUserODBPolicysOld(int cloudId, List<String> list, String policyName, String loginUserName,
			String policyType, int actionType) {
		String unAssignedUsers = "";
		for (String userName : list) {
			String productType = mapPolicyTypeToProduct(policyType);
			String previousUnAssignedUsers = unAssignedUsers;
			unAssignedUsers = saveODBUserPolicyMappingOld(cloudId, "", policyName, userName, unAssignedUsers, policyType,
					loginUserName);
			if (!unAssignedUsers.equals(previousUnAssignedUsers)) {
				continue;
			}
			saveStatisticToDatabase(cloudId, "", "assigned " + policyName + productType + " Policy to ", loginUserName, userName,
					actionType);
		}
		return unAssignedUsers;
	}
	
	/**
	 * Office variant of the string-threading mapper. A read-only admin is rejected only when none
	 * of the user's current OneDrive, Exchange or SharePoint policy names is delegated; one match
	 * is enough, whatever policyType is. Missing users and policies extend the string, but no path
	 * writes a report file.
	 */
	private String saveODBUserPolicyMappingOld(int cloudId, String cloudName, String newpolicyName, String userName,
			String unAssignedUsers1, String policyType, String loginUserName) {
		String unAssignedUsers = unAssignedUsers1;

		User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
		if (StringUtils.isNotEmpty(loginUserName) && user != null) {
			User loginUser = userDao.getUserByName(cloudId, loginUserName);
			if (loginUser != null && loginUser.isReadOnlyAdmin()) {
				if (!loginUser.getOdbPoliciesAdmin().contains(user.getExchangePolicyName())
						&& !loginUser.getOdbPoliciesAdmin().contains(user.getOneDrivePolicyName())
						&& !loginUser.getOdbPoliciesAdmin().contains(user.getSpPolicyName())) {
					logger.debug(" user does not exist .... " + userName);
					if (StringUtils.isEmpty(unAssignedUsers)) {
						unAssignedUsers = unAssignedUsers + userName;
					} else {
						unAssignedUsers = unAssignedUsers + "," + userName;
					}
					return unAssignedUsers;
				}
			}
		}
		if (user != null) {
			userName = user.getUserName();
			OfficeBackupPolicy odbPolicy = null;

			// The old name must be read before the update so checkandChangePolicyRelatedBackup
			// gets the previous assignment.
			String oldPolicyName = user.getPolicyName();
			if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getOneDrivePolicyName();
			} else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getExchangePolicyName();
			} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
				oldPolicyName = user.getSpPolicyName();
			}
			logger.debug(oldPolicyName + "...policy type:" + policyType);

			// With an empty policyType nothing is written and the string comes back unchanged, so
			// updateUserODBPolicysOld audits the user anyway.
			if (!StringUtils.isEmpty(policyType)) {
				odbPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId, newpolicyName, policyType);
				if (odbPolicy == null) {
					return StringUtils.isEmpty(unAssignedUsers) ? userName : unAssignedUsers + "," + userName;
				}
				if (odbPolicy.isLegalHoldEnabled() && user.isAdmin()) {
					user.setAdmin(false);
					userDao.saveUser(cloudId, cloudName, user);
				}
				// Uses the name-based updateODBUserPolicy with no policy timestamp, unlike the
				// list-based path, which passes the user id and timestamp.
				userDao.updateODBUserPolicy(cloudId, newpolicyName, user.getUserName(), policyType);
				deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName, policyType);
				userDao.checkandChangePolicyRelatedBackup(oldPolicyName, newpolicyName, userName);

			}

		} else {
			logger.debug(" user does not exist .... " + userName);
			if (StringUtils.isEmpty(unAssignedUsers)) {
				unAssignedUsers = unAssignedUsers + userName;
			} else {
				unAssignedUsers = unAssignedUsers + "," + userName;
			}
		}

		return unAssignedUsers;

	}
	

	/**
	 * Writes a failure report from plain names, each row getting an empty policy column and the
	 * reason "Invalid User"; a null or empty list writes nothing.
	 */
	private void createUsersExcelMappingFail(int cloudId, List<String> userList) {
		if (!CollectionUtils.isEmpty(userList)) {
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {
				List<List> recordToAdd = updateUserElementValuesToExcelForMappingFail(userList);
				createExcelForUserXlsx(recordToAdd, workbook);
				writeExcelForUserXlsxForBlackFail(workbook);
			} catch (Exception e) {
				logger.trace(EXCEPTION + e);
				logger.error(EXCEPTION + e.getMessage());
			}

		}
	}

	/**
	 * Writes the workbook to reports/Users_Policy_Mapping_Fail.xlsx under the configured mount
	 * point, replacing any earlier file. A missing directory or any other I/O error is logged, not
	 * thrown.
	 */
	void writeExcelForUserXlsxForBlackFail(XSSFWorkbook workbook) {
		try (FileOutputStream fos = new FileOutputStream(
				new File(PCHelperConstant.getPropertyFileValueParacloudMountPoint()+"/reports/Users_Policy_Mapping_Fail.xlsx"));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(BorderStyle.THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}

	}

	/**
	 * The header comes first, then one row per name, in the order the names appeared in the
	 * failure string.
	 */
	private List<List> updateUserElementValuesToExcelForMappingFail(List<String> userList) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = createHeaderRowForUserXlsxForBlockFail();
		recordToAdd.add(headerRow);
		for (String userElement : userList) {
			recordToAdd.add(loadDataOnRowForUserXlsxForMappingFail(userElement));
		}
		return recordToAdd;
	}

	/**
	 * Writes each record list as one row of string cells on a new sheet, starting at row 0, which
	 * is styled as the header. An exception while filling rows is logged and swallowed, leaving
	 * the rows written so far; createSheet sits outside the try, so its errors reach the caller.
	 */
	void createExcelForUserXlsx(List<List> records, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;
		try {
			// rownum always equals j, so sheet rows follow record order with no gaps.
			for (int j = 0; j < records.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = records.get(j);
				for (int k = 0; k < rowValues.size(); k++) {

					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));
					// header row gets its own style
					if (rownum == 0) {
						// A fresh style and font are created for each header cell, so the
						// three-column header adds three styles: solid foreground fill with a
						// 10-point, non-bold Arial font.
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBold(false);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
				}
				rownum++;
			}

		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}

	}

	/**
	 * Three columns, matching both row builders: user, policy name and reason.
	 */
	List<String> createHeaderRowForUserXlsxForBlockFail() {
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User ID");
		headerRow.add("Policy Name");
		headerRow.add("Reason");
		return headerRow;
	}

	/**
	 * Every name gets the same reason, "Invalid User", whatever made its mapping fail, and an
	 * empty policy column.
	 */
	List<String> loadDataOnRowForUserXlsxForMappingFail(String userElement) {
		List<String> firstRow = new ArrayList<String>();
		firstRow.add(userElement);
		firstRow.add("");
		firstRow.add("Invalid User");
		return firstRow;

	}

	/**
	 * True when any of the cloud's customisable details is named "Sync Enabled" (any case); only
	 * the name is compared. Null entries are removed from the list the cloud returns before the
	 * scan.
	 */
	private boolean isSyncEnabledForCloud(Cloud cloud) {
		boolean isSyncEnabled = false;
		List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
		list.removeAll(Collections.singleton(null));
		if (!CollectionUtils.isEmpty(list)) {
			for (CloudCustomisableDetails cloudPluginDetails : list) {
				if ("Sync Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isSyncEnabled = true;
					break;
				}
			}
		}
		return isSyncEnabled;

	}

	/**
	 * policyType is tested first, and any of the three office types counts office backup users.
	 * Otherwise backupPolicy decides: "backupPolicy" counts backup users; "syncPolicy" counts all
	 * present users on a cloud with the Sync Enabled detail and sync users otherwise;
	 * "OFFICE_POLICY" counts office users; anything else gives 0. backupPolicy must be non-null
	 * unless policyType is an office type.
	 */
	@Override
	public long getTotalMapping(Cloud cloud, String backupPolicy, String policyType) {
		long noOfUsers;
		int cloudId = cloud.getCloudId();

		if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
			noOfUsers = userDao.countOfPresentODBBackupUsers(cloudId, "", true);
		} else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
			noOfUsers = userDao.countOfPresentODBBackupUsers(cloudId, "", true);
		} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
			noOfUsers = userDao.countOfPresentODBBackupUsers(cloudId, "", true);
		} else if (backupPolicy.equalsIgnoreCase("backupPolicy")) {
			noOfUsers = userDao.countOfPresentBackupUsers(cloudId, "", true,true);
		} else if (backupPolicy.equalsIgnoreCase("syncPolicy")) {
			boolean isSyncEnabledForCloud = isSyncEnabledForCloud(cloud);
			if (isSyncEnabledForCloud) {
				noOfUsers = userDao.countOfPresentUsers(cloudId, cloud.getCloudName(), true);
			} else {
				noOfUsers = userDao.countOfPresentSyncUsers(cloudId, "", true);
			}
		} else if (backupPolicy.equalsIgnoreCase("OFFICE_POLICY")) {
			noOfUsers = userDao.countOfPresentODBBackupUsers(cloudId, "", true);
		} else {
			noOfUsers = 0L;
		}
		return noOfUsers;
	}

	@Override
	public long loadAllSyncPoliciesMappingCount(int cloudId, List<String> policyNames) {
		return userDao.loadAllSyncPoliciesMappingCount(cloudId,policyNames);
	}

	
	
	/**
	 * Returns one entry per backup, sync and office policy that has at least one mapped user, in
	 * that group order, tagged "backup", "sync" or "office". Null policies and policies without
	 * users are skipped. The method runs one user query per policy.
	 */
	@Override
	public List<UserPolicyMappingElement> getPolicyMappingElements(int cloudId,String cloudName) {
		List<BackupPolicy> backupPolicyList=backupPolicyDao.loadAllBackupPolicies(cloudId);
		List<UserPolicyMappingElement> userPolicyMappingElementList = new ArrayList<>();
		for (BackupPolicy backupPolicy : backupPolicyList) {
			if(backupPolicy != null) {
				List<User> users =userDao.getBackupPolicyMappedUserSbyPolicyName(cloudId, backupPolicy.getPolicyName());
				if(!users.isEmpty()) {
					// Users with a null name are dropped, so an entry can list fewer names than
					// users were found.
					List<String> userNamesList = users.stream().filter(user -> Objects.nonNull(user.getUserName()))
							.map(user -> user.getUserName()).collect(Collectors.toList());
					UserPolicyMappingElement userPolicyMappingElement = new UserPolicyMappingElement();
					userPolicyMappingElement.setPolicyName(backupPolicy.getPolicyName());
					userPolicyMappingElement.setUserNames(userNamesList);
					userPolicyMappingElement.setProductType("backup");
					userPolicyMappingElementList.add(userPolicyMappingElement);
				}
			}
		}
		
		List<SyncPolicy> syncPolicyList=syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
		for (SyncPolicy syncPolicy : syncPolicyList) {
			if(syncPolicy != null) {
				List<User> users =userDao.getSyncPolicyMappedUsersbyPolicyName(cloudId, syncPolicy.getPolicyName());
				if(!users.isEmpty()) {
					List<String> userNamesList = users.stream().filter(user -> Objects.nonNull(user.getUserName()))
							.map(user -> user.getUserName()).collect(Collectors.toList());
					UserPolicyMappingElement userPolicyMappingElement = new UserPolicyMappingElement();
					userPolicyMappingElement.setPolicyName(syncPolicy.getPolicyName());
					userPolicyMappingElement.setUserNames(userNamesList);
					userPolicyMappingElement.setProductType("sync");
					userPolicyMappingElementList.add(userPolicyMappingElement);
				}
			}
		}
		
		List<OfficeBackupPolicy>  officePolicyList=backupPolicyDao.getAllOfficePolicies(cloudId);
		for (OfficeBackupPolicy officePolicy : officePolicyList) {
			if(officePolicy != null) {
				List<String> policylist = new ArrayList<>();
				policylist.add(officePolicy.getPolicyName());
				// Office user names come straight from the DAO for the single policy name, with no
				// null filtering.
				List<String> userNamesList =userDao.getUserNamesByOfficePoliciesAdmin(cloudId, policylist);
				if(!userNamesList.isEmpty()) {
					UserPolicyMappingElement userPolicyMappingElement = new UserPolicyMappingElement();
					userPolicyMappingElement.setPolicyName(officePolicy.getPolicyName());
					userPolicyMappingElement.setUserNames(userNamesList);
					userPolicyMappingElement.setProductType("office");
					userPolicyMappingElementList.add(userPolicyMappingElement);
				}
			}
		}
		
		
		return userPolicyMappingElementList;
	}
	
	
	/**
	 * Processes each element on its own and returns the failure records; each success is audited
	 * immediately. It branches on policyType: backup, any of the three office types, or sync. An
	 * empty or unrecognised type skips the element with no record. A read-only admin must have
	 * delegated both the user's current policy and the target; failing the first gives "User not
	 * found" and failing the second gives "Policy not found".
	 */
	private List<PolicyMappingElement> savePolicyMappingNew(int cloudId, String cloudName, List<PolicyMappingElement> list,
			String policyType, int actionType, String loginUserName) {
		List<PolicyMappingElement> policyMappingElement = new ArrayList<>();
		for (PolicyMappingElement pmElement : list) {
			
			String userName = pmElement.getUserName();
			String newpolicyName = pmElement.getPolicyName();
			// Trimming means names with surrounding spaces still match, and the trimmed forms go
			// into failure records. A null name throws here.
			userName=userName.trim();
			newpolicyName=newpolicyName.trim();
			// The login user is reloaded for every element. An empty loginUserName leaves it null,
			// which skips all delegation checks.
			User loginUser = null;
			if (StringUtils.isNotEmpty(loginUserName)) {
				loginUser = userDao.getUserByName(cloudId, loginUserName);
			}
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);

			if (user != null) {
				userName = user.getUserName();
				BackupPolicy backupPolicy = null;
				SyncPolicy syncPolicy = null;
				logger.debug("policy type:" + policyType);
				if (!StringUtils.isEmpty(policyType)) {
					if ("backupPolicy".equalsIgnoreCase(policyType)) {
						backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName, newpolicyName);
						if (backupPolicy != null) {
							if (loginUser != null && loginUser.isReadOnlyAdmin()) {
								// A user whose present backup policy is outside the admin's
								// delegated list is recorded as "User not found", the same reason
								// used for a missing user.
								if (!loginUser.getBackupPoliciesAdmin().contains(user.getPolicyName())) {
									PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
									failedPolicyMappingElement.setPolicyName(newpolicyName);
									failedPolicyMappingElement.setUserName(userName);
									failedPolicyMappingElement.setReason("User not found");
									policyMappingElement.add(failedPolicyMappingElement);
									logger.debug(" user does not exist .... " + userName);
									continue;
								} else {
									if (!loginUser.getBackupPoliciesAdmin().contains(backupPolicy.getPolicyName())) {
										setPolicyNotFound(policyMappingElement, userName, newpolicyName);
										continue;
										
									}
								}
							}
							// Legal hold clears the admin flag for backup and office assignments
							// only; the sync branch has no such step.
							if (backupPolicy.isLegalHoldEnabled() && user.isAdmin()) {
								user.setAdmin(false);
								userDao.saveUser(cloudId, cloudName, user);
								deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(),
										newpolicyName);
							}
							String productType = mapPolicyTypeToProduct(policyType);
							userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(), "backupPolicy",
									backupPolicy.getLastModifiedTimestamp());
	
							deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName);
							saveStatisticToDatabase(cloudId, "", "assigned " + newpolicyName + productType + " Policy to ",
									loginUserName, userName, actionType);
						}else {
							setPolicyNotFound(policyMappingElement, userName, newpolicyName);
						}

					} else if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)
							|| OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)
							|| OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {

						OfficeBackupPolicy officeBackupPolicy = oneDriveBackupPolicyDao
								.getOfficeBackupPolicy(cloudId, newpolicyName, policyType);
						if (officeBackupPolicy != null) {
							if (loginUser != null && loginUser.isReadOnlyAdmin()) {
								// For office types the user passes when any one of the three
								// current office policy names is delegated, regardless of which
								// type is being assigned.
								if (!loginUser.getOdbPoliciesAdmin().contains(user.getOneDrivePolicyName())
										&& !loginUser.getOdbPoliciesAdmin().contains(user.getExchangePolicyName())
										&& !loginUser.getOdbPoliciesAdmin().contains(user.getSpPolicyName())) {
									PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
									failedPolicyMappingElement.setPolicyName(newpolicyName);
									failedPolicyMappingElement.setUserName(userName);
									failedPolicyMappingElement.setReason("User not found");
									policyMappingElement.add(failedPolicyMappingElement);
									logger.debug(" user does not exist .... " + userName);
									continue;
								} else {
									if (!loginUser.getOdbPoliciesAdmin().contains(officeBackupPolicy.getPolicyName())) {
										setPolicyNotFound(policyMappingElement, userName, newpolicyName);
										continue;
										
									}
								}
							}
							if (officeBackupPolicy.isLegalHoldEnabled() && user.isAdmin()) {
								user.setAdmin(false);
								userDao.saveUser(cloudId, cloudName, user);
								deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId, user.getUserName(),
										newpolicyName, policyType);
							}
							// Name-based update with no policy timestamp, unlike
							// saveODBUserPolicyMapping, which passes the user id and the policy's
							// timestamp.
							userDao.updateODBUserPolicy(cloudId, newpolicyName, userName, policyType);
							deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName,
									policyType);
							// Office and sync audit texts carry no product label. For policy P
							// this gives "assigned P Policy to ".
							saveStatisticToDatabase(cloudId, "", "assigned " + newpolicyName + " Policy to ", loginUserName,
									userName, actionType);
						}else {
							setPolicyNotFound(policyMappingElement, userName, newpolicyName);
						}
					} else if ("syncPolicy".equalsIgnoreCase(policyType)) {
						
						syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, newpolicyName);
						if (syncPolicy != null) {
							if (loginUser != null && loginUser.isReadOnlyAdmin()) {
								if (!loginUser.getSyncPoliciesAdmin().contains(user.getSyncPolicyName())) {
									PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
									failedPolicyMappingElement.setPolicyName(newpolicyName);
									failedPolicyMappingElement.setUserName(userName);
									failedPolicyMappingElement.setReason("User not found");
									policyMappingElement.add(failedPolicyMappingElement);
									logger.debug(" user does not exist .... " + userName);
									continue;
								} else {
									if (!loginUser.getSyncPoliciesAdmin().contains(syncPolicy.getPolicyName())) {
										setPolicyNotFound(policyMappingElement, userName, newpolicyName);
										continue;
										
									}
								}
							}
							userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(), "syncPolicy",
									syncPolicy.getLastModifiedTimestamp());
							saveStatisticToDatabase(cloudId, "", "assigned " + newpolicyName + " Policy to ", loginUserName,
									userName, actionType);
						}else {
							setPolicyNotFound(policyMappingElement, userName, newpolicyName);
						}
					}
				}

			} else {
				// Reached for unknown users whatever the policy type, so these records are added
				// even when policyType is empty.
				PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
				failedPolicyMappingElement.setPolicyName(newpolicyName);
				failedPolicyMappingElement.setUserName(userName);
				failedPolicyMappingElement.setReason("User not found");
				policyMappingElement.add(failedPolicyMappingElement);
				logger.debug(" user does not exist .... " + userName);

			}
		}
		// The report is rebuilt only when something failed, and the failure records are returned
		// either way.
		if (!CollectionUtils.isEmpty(policyMappingElement)) {
			logger.debug(" failed policyMappingElement  is not empty.." + policyMappingElement.size());
			createUsersExcelMappingFailNew(cloudId, policyMappingElement);

		}
		return policyMappingElement;
	}

	/**
	 * Appends a "Policy not found" record to the caller's list in place; the list is both the
	 * accumulator and the later report input.
	 */
	private void setPolicyNotFound(List<PolicyMappingElement> policyMappingElement, String userName,
			String newpolicyName) {
		PolicyMappingElement failedPolicyMappingElement = new PolicyMappingElement();
		failedPolicyMappingElement.setPolicyName(newpolicyName);
		failedPolicyMappingElement.setUserName(userName);
		failedPolicyMappingElement.setReason("Policy not found");
		logger.debug(" policy does not exist .... " + newpolicyName);
		policyMappingElement.add(failedPolicyMappingElement);
	}

	/**
	 * Lists SharePoint sites with their SP policy names: every site for an admin, and sites on
	 * delegated office policies for a read-only admin. A user with neither flag gets no rows.
	 * policyType only chooses the offered policy names, using the same prefix rules as
	 * getODBPolicyElements, and logedInUser must be non-null.
	 */
	@Override
	public EditUserBackupPolicyMappingElement getSPPolicyElements(int cloudId, User logedInUser, String policyType) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> list = new ArrayList<User>();
		if (logedInUser.isAdmin()) {
			list = userDao.getAllSPSites(cloudId);
		} else if (logedInUser.isReadOnlyAdmin()) {
			list = userDao.getAllSPSitesForDelegatedAdmin(cloudId, logedInUser.getOdbPoliciesAdmin());
		}

		if (CollectionUtils.isEmpty(list)) {
			list = new ArrayList<User>();
			logger.debug("....sitelist..empty..");
		}
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		for (User user : list) {
			// Null entries from the DAO are skipped; an empty SP policy name is shown as "".
			if (user == null) {
				continue;
			}
			logger.debug("...user ...list...." + user.getUserName());
			String policyName = "";
			if (!StringUtils.isEmpty(user.getSpPolicyName())) {
				policyName = user.getSpPolicyName();
			}
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			element.setSpPolicyName(policyName);
			String userName = user.getUserName();
			element.setUserName(userName);
			elements.add(element);

		}
		List<OfficeBackupPolicy> allOneDriveBackupPolicies = oneDriveBackupPolicyDao
				.loadAllOneDriveBackupPolicies(cloudId, policyType);
		List<String> backupPolicyNamesList = null;
		if (logedInUser.isAdmin()) {
			backupPolicyNamesList = allOneDriveBackupPolicies.stream()
					.filter(odbPolicy -> Objects.nonNull(odbPolicy.getPolicyName()))
					.map(odbPolicy -> odbPolicy.getPolicyName()).collect(Collectors.toList());

		}
		if (logedInUser.isReadOnlyAdmin()) {
			if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(exchangePolicyName -> exchangePolicyName.startsWith("EX_")).collect(Collectors.toList());
			} else if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(odbPolicyName -> odbPolicyName.startsWith("ODB_")).collect(Collectors.toList());
			} else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
				backupPolicyNamesList = logedInUser.getOdbPoliciesAdmin().stream()
						.filter(sharePointPolicyName -> sharePointPolicyName.startsWith("SP_"))
						.collect(Collectors.toList());
			}

		}
		if (CollectionUtils.isEmpty(backupPolicyNamesList)) {
			backupPolicyNamesList = new ArrayList<String>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(backupPolicyNamesList);
		logger.debug(elements.size() + "....total odb policy list... " + backupPolicyNamesList.size());
		return editUserBackupPolicyMappingElement;
	}

	
	/**
	 * Maps the exact, case-sensitive strings "ODB", "Exchange", "Sharepoint" and "Backup" to
	 * parenthesised labels for audit text. Any other string, including "odb", "backupPolicy" or
	 * "syncPolicy", is returned unchanged. A null policyType throws NullPointerException from the
	 * string switch.
	 */
	private String mapPolicyTypeToProduct(String policyType) {
		String productType;
		switch (policyType) {
		case "ODB":
			productType = "(OneDrive for Business)";
			break;
		case "Exchange":
			productType = "(Microsoft Exchange)";
			break;
		case "Sharepoint":
			productType = "(SharePoint Online)";
			break;
		case "Backup":
			productType = "(BluVault)";
			break;
		default:
			productType = policyType;
			break;
		}
		return productType;
	}


	/**
	 * Delegates to the office policy DAO, passing null as the third argument alongside the cloud
	 * id and policy name.
	 */
	@Override
	public GmailBackupPolicy getGoogleWorkspaceBackupPolicyByPolicyName(int cloudId, String policyName) {
		return oneDriveBackupPolicyDao.getGmailBackupPolicy(cloudId, policyName, null);
	}

}
