/*
 * Declares the office and Gmail backup-policy operations of a cloud, each keyed by the cloud id.
 * They save, fetch and list policies and their names, run paged fetches with counts, and build the
 * user-mapping element for a set of policy names. The Gmail methods mirror the office ones with
 * their own element type.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.GmailBackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.User;

import java.util.List;

public interface OfficeBackupPolicyService {

	void saveBackupPolicy(int cloudId, String cloudName, OfficeBackupPolicyElement officeBackupPolicyElement,
	        String userName);

	OfficeBackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName, String productName);

	/**
	 * The second argument is named policyName here, while loadAllBackupPolicies takes a userName
	 * in the same place.
	 */
	List<OfficeBackupPolicyElement> getAllBackupPolicies(int cloudId, String policyName);

	OfficeBackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceId);

	List<String> getAllBackupPolicyNames(int cloudId, String cloudName);

	List<OfficeBackupPolicyElement> loadAllBackupPolicies(int cloudId, String userName);

	List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, int pageStart, String productType);

	long getOfficeBkpPoliciesCount(int cloudId, String userName);

	/**
	 * The User parameter is named userId, here and in getGmailBackupPolicyElements.
	 */
	EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> policyNames, User userId,
	        String cloudName);

	/**
	 * Takes the same arguments as the count overload below it plus the page start, which sits
	 * between the name list and the product type.
	 */
	List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, List<String> policyNames,
	        int pageStart, String productType);

	long getOfficeBkpPoliciesCount(int cloudId, List<String> policyNames, String productTyle);

	List<OfficeBackupPolicyElement> loadAllOfficePoliciesBasedOnType(int cloudId, String productType);

	List<String> getAllOfficePolicyNames(int cloudId, String cloudName);

	OfficeBackupPolicyElement getOfficeBackupPolicyForDeviceUUID(int cloudId, String deviceUId);
	
	/** Google Workspace Policy Start **/
	
	List<GmailBackupPolicyElement> getAllGmailPoliciesWithPagination(int cloudId, int pageStart, String productType);

	GmailBackupPolicyElement getGmailBackupPolicy(int cloudId, String cloudName, String policyName, String productType);

	long getGmailBkpPoliciesCount(int cloudId, String userName);

	void saveGmailBackupPolicy(int cloudId, String cloudName, GmailBackupPolicyElement gmailBackupPolicyElement,
	        String userName);
	
	List<String> getAllGmailPolicyNames(int cloudId, String cloudName);

	EditUserBackupPolicyMappingElement getGmailBackupPolicyElements(int cloudId, List<String> policyNames, User userId,
	        String cloudName);
	
	/**
	 * Takes the cloud id, a policy type and oldTiming; no new timing is among its arguments.
	 */
	void updateScheduler(int cloudId, String policyType, String oldTiming);
	

}
