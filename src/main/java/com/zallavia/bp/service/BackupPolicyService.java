/*
 * Declares the backup-policy operations of a cloud. Every method takes the cloud id, most also
 * take the cloud name, and results come back as element objects, domain objects, names, counts or
 * Booleans. Several names are overloaded with different argument lists and result types, so the
 * arguments passed decide which operation runs. Paged fetches pair with count methods that take
 * the same arguments minus the page start. Block and mapped-to-users checks come in plain, office
 * and Gmail forms.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.CloudCapParameter;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.OPWS;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

public interface BackupPolicyService {
	void saveBackupPolicy(int cloudId, String cloudName, BackupPolicyElement backupPolicyElement, String userName);

	BackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName);

	List<BackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName);

	BackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceId);

	/**
	 * Has the same first three arguments as the element-returning getBackupPolicy, but the extra
	 * createdTime selects this overload, which answers with a boxed Boolean instead of the policy.
	 */
	Boolean getBackupPolicy(int cloudId, String cloudName, String policyName, long createdTime);

	Boolean isPolicyModified(int cloudId, String cloudName, String deviceId, Long lastModifiedTime);

	void saveOPWS(int cloudId, String cloudName, OPWS ows);

	long getThreadSize(int cloudId, String cloudName);

	/**
	 * There are two getBluSyncGroupPolicyElement overloads. This one starts from an existing
	 * BackupPolicy; the other looks up the policy of the user.
	 */
	BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(BackupPolicy backupPolicy, int cloudId,
	        String cloudName, String deviceUUID, String userName);

	List<String> getAllBackupPolicyNames(int cloudId, String cloudName);

	void blockPolicy(int cloudId, String cloudName, String policyName, String productType);

	List<String> filterPolicyNameByProductType(int cloudId, String cloudName, List<String> searchPolicyName,
	        String productType);

	/**
	 * Takes the servlet response after the policy name. The office and Gmail forms below take the
	 * response before the policy name, so their arguments are not in the same order.
	 */
	boolean checkPolicyMappedToUsers(int cloudId, String cloudName, String policyName,
	        HttpServletResponse httpServletResponse);

	BackupPolicy getBackupPolicy(int cloudId, String cloudName);

	List<BackupPolicyElement> loadAllBackupPolicies(int cloudId);

	List<BackupPolicyElement> loadLiteBackupPolicies(int cloudId2);

	/**
	 * Takes userName before deviceUUID, the reverse of the other overload's deviceUUID, userName
	 * order. Both are Strings, so swapped arguments still compile.
	 */
	BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(int cloudId, String cloudName, String userName,
	        String deviceUUID, Cloud cloud);

	boolean checkOfficePolicyMappedToUsers(int cloudId, String cloudName, HttpServletResponse httpServletResponse,
	        String policyName);

	void blockOfficePolicy(int cloudId, String cloudName, String policyName, String productType);

	/**
	 * Takes the same arguments as the getAllBackupPoliciesByPagination overload below it, minus
	 * the page start. The overload that adds a policy name list pairs the same way with its
	 * pagination counterpart.
	 */
	long loadAllBackupPoliciesCount(int cloudId);

	List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId, int pageStartNumber);

	long loadAllBackupPoliciesCount(int cloudId, List<String> policyName);

	List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId, List<String> policyName, int pageStartNumber);

	long loadAllBackupPoliciesMappingCount(int cloudId, List<String> policyName);

	long loadAllOfficeBackupPoliciesMappingCount(int cloudId, List<String> policyName, String productType);

	List<PolicyStatisticsElement> getBackupPolicyStatisticsElement(int cloudId, String userName,
	        String deviceIdentifier);

	List<BackupPolicy> getAllPolicyDetailFromPolicyName(int cloudId, List<String> policyName);

	CloudCapParameter mspCalculateBackupPoliciesParameter(int cloudId);

	List<BackupPolicy> getMspBackupPoliciesForActiveSubscription(int cloudId);

	String getFixedLenghtBlockExtensions(int cloudId);

	boolean checkGmailPolicyMappedToUsers(int cloudId, String cloudName, HttpServletResponse httpServletResponse,
	        String policyName);

	void blockGmailPolicy(int cloudId, String cloudName, String policyName, String productType);

	/**
	 * The user's mapping with its backup policy, or null when the user has none.
	 */
	UserBackupPolicyMapping getUserPolicyMapping(int cloudId, String userName);
	
}
