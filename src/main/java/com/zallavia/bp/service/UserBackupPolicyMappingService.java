package com.zallavia.bp.service;

import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.PolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.User;

import java.util.List;

/**
 * User-to-policy mappings across the plain (backup and sync) and ODB variants. policyType is
 * "backupPolicy", "syncPolicy" or an office policy type; actionType is the audit action type.
 */
public interface UserBackupPolicyMappingService {

	void saveUserBackupPolicyMapping(int cloudId, String cloudName,
			DeviceBackupElement deviceBackupElement);

	boolean isUserPolicyMapped(int cloudId, String cloudName,
			String userName, String policyType);

	/**
	 * Both the Long argument and the Boolean result are boxed, so a null lastModifiedTime can be
	 * passed and the type allows a null result.
	 */
	Boolean isPolicyModified(int cloudId, String cloudName,
			String userName, Long lastModifiedTimeVal);

	List<UserBackupPolicyMappingElement> loadAllUserBackupPolicyMappingElements(
			int cloudId, String cloudName, String policyType);

	void saveUserPolicyMapping(int cloudId, String cloudName,
			String userName, String newPolicyName, String loginUserName, String policyType,
			int actionType);

	EditUserBackupPolicyMappingElement getPolicyElements(int cloudId,
			int skipValue, int recordsCount, String policyType, User adminUser);

	EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId,
			List<String> userNames, String policyType, User adminUser);

	/**
	 * Takes and returns PolicyMappingElement lists (the returned ones failed). The Old variant
	 * below takes user names and one policy name and returns the unassigned user names as a String.
	 */
	List<PolicyMappingElement> updateUserPolicys(
			int cloudId, List<PolicyMappingElement> list,
			String loginUserName, String policyType, int actionType);

	EditUserBackupPolicyMappingElement getODBPolicyElements(int cloudId,
			int skipValue, int recordsCount, User logedInUser, String policyType);

	/**
	 * Users hold their server backup policy as their backup policy name; a read-only admin sees
	 * only the users of the server policies he manages. policyType is the server product type.
	 */
	EditUserBackupPolicyMappingElement getServerBackupPolicyElements(int cloudId,
			int skipValue, int recordsCount, User logedInUser, String policyType);

	void saveODBUserPolicyMapping(int cloudId, String userName,
			String newPolicyName, String loginUserName, String policyType, int actionTypeValue);

	/**
	 * Keyed by the Cloud object rather than a numeric cloudId.
	 */
	long getTotalMapping(Cloud cloud, String backupPolicy, String policyType);

	long loadAllSyncPoliciesMappingCount(int cloudId, List<String> policyNames);

	List<PolicyMappingElement> updateUserODBPolicys(int cloudId, List<PolicyMappingElement> list,
			String loginUserName, String policyType, int actionType);


	String updateUserPolicysOld(int cloudId, List<String> list,
			String policyName, String loginUserName, String policyType, int actionType);

	String updateUserODBPolicysOld(int cloudId, List<String> list,
			String policyName, String loginUserName, String policyType, int actionType);

	List<UserPolicyMappingElement> getPolicyMappingElements(int cloudId, String cloudName);
	
	EditUserBackupPolicyMappingElement getSPPolicyElements(int cloudId,User logedInUser, String policyType);

	GmailBackupPolicy getGoogleWorkspaceBackupPolicyByPolicyName(int cloudId, String policyName);

}
