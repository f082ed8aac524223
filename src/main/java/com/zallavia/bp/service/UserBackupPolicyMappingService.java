package com.zallavia.bp.service;

import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.PolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * User-to-policy mappings across the plain, ODB and Gmail/Gsuite variants. Several save and update
 * calls also receive the Cloud record and the HttpServletResponse.
 */
public interface UserBackupPolicyMappingService {

	void saveUserBackupPolicyMapping(int cloudId, String cloudName,
			DeviceBackupElement deviceBackupElement, Cloud biName,
			HttpServletResponse response);

	boolean isUserPolicyMapped(int cloudId, String cloudName,
			String userPolicyName, String deviceId);

	/**
	 * Both the Long argument and the Boolean result are boxed, so a null lastModifiedTime can be
	 * passed and the type allows a null result.
	 */
	Boolean isPolicyModified(int cloudId, String cloudName,
			String deviceIdentifier, Long lastModifiedTime);

	List<UserBackupPolicyMappingElement> loadAllUserBackupPolicyMappingElements(
			int cloudId, String cloudName, String userName);

	void saveUserPolicyMapping(int cloudId, String cloudName,
			String backupPolicyStatus, String userName, String productTyle, String policyName,
			int pageNumber, Cloud biname, HttpServletResponse response);

	EditUserBackupPolicyMappingElement getPolicyElements(int pageSize,
			int pageStart, int cloudId, String policyName, User userName);

	EditUserBackupPolicyMappingElement getBackupPolicyElements(int start,
			List<String> addedBackupPolicies, String cloudName, User userId);

	/**
	 * Takes and returns PolicyMappingElement lists. The Old variant below takes plain policy-name
	 * strings plus a product type and returns a String.
	 */
	List<PolicyMappingElement> updateUserPolicys(
			int start, List<PolicyMappingElement> addedBackupPolicies,
			String cloudName, String userName, int pageNumber, Cloud biname,
			HttpServletResponse response);

	EditUserBackupPolicyMappingElement getODBPolicyElements(int pageSize,
			int pageStart, int cloudId, User userId, String productType);

	void saveODBUserPolicyMapping(int cloudId, String cloudName,
			String backupPolicyStatus, String userName, String productTyle, int pageNumber);

	/**
	 * Keyed by the Cloud object rather than a numeric cloudId.
	 */
	long getTotalMapping(Cloud biname,String userName, String productType);

	long loadAllSyncPoliciesMappingCount(int cloudId, List<String> cloudName);

	List<PolicyMappingElement> updateUserODBPolicys(int blckSize, List<PolicyMappingElement> addedBackupPolicies,
			String cloudName, String userName, int pageNumber, Cloud biname,
			HttpServletResponse response);


	String updateUserPolicysOld(int start, List<String> addedBackupPolicies,
			String cloudName, String userName, String productType, int pageNumber, Cloud biname, HttpServletResponse response);

	String updateUserODBPolicysOld(int start, List<String> addedBackupPolicies,
			String cloudName, String userName, String productType, int pageNumber, Cloud biname, HttpServletResponse response);

	List<UserPolicyMappingElement> getPolicyMappingElements(int cloudId, String userName);
	
	EditUserBackupPolicyMappingElement getSPPolicyElements(int cloudId,User userId, String userName);

	/** Gmail Enabled **/
	EditUserBackupPolicyMappingElement getGmailPolicyElements(int pageSize, int pageStart, int cloudId, User userId, String productType);

	void saveGmailUserPolicyMapping(int cloudId, String cloudName, String backupPolicyStatus, String userName, String productTyle, int pageNumber);

	/**
	 * Gsuite counterpart of updateUserPolicys, with the same parameter list.
	 */
	List<PolicyMappingElement> updateUserGsuitePolicys(int start, List<PolicyMappingElement> addedBackupPolicies,
			String cloudName, String userName, int pageNumber, Cloud biname, HttpServletResponse response);

	String updateUserGsuitePolicysOld(int start, List<String> addedBackupPolicies, String cloudName,
			String userName, String productType, int pageNumber, Cloud biname, HttpServletResponse response);

	GmailBackupPolicy getGoogleWorkspaceBackupPolicyByPolicyName(int cloudId, String policyName);


}
