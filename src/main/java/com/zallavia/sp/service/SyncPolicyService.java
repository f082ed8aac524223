/*
 * Declares the operations for saving and reading sync policies by customer id and token group id,
 * with paged listings and counts, a check against a modified time, and lookups of a sync group's
 * policy for a device and of a user's policy mapping.
 */
package com.zallavia.sp.service;

import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.domain.UserBackupPolicyMapping;

import java.util.List;

public interface SyncPolicyService {

	void saveSyncPolicy(int customerId, String tokenGroupId,SyncPolicyElement policy , String userName);
	
	List<SyncPolicyElement> getAllSyncPolicies(int customerId,String tokenGroupId);
	
	/**
	 * Unlike the other listing, this one is scoped by customer id alone, with a page number.
	 */
	List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int customerId, int page);
	
	long getSyncPoliciesCount(int customerId);
	
	SyncPolicyElement getSyncPolicy(int customerId,String tokenGroupId,String policyName);
	
	/**
	 * Returns a boxed Boolean rather than a primitive.
	 */
	Boolean isPolicyModified(int customerId,String tokenGroupId,String policyName,long modifiedTime);

	List<String> getAllSyncPoliciyNames(int customerId,String tokenGroupId);
	
	BluSyncGroupSyncPolicyElement getBluSyncGroupSyncPolicyElement(int customerId, String tokenGroupId,String syncGroupId,String deviceId);
	
	/**
	 * Overload of the count that is narrowed to the given policy names.
	 */
	long getSyncPoliciesCount(int customerId,List<String> policyNames);

	List<SyncPolicyElement> getAllSyncPoliciesWithPagination(
			int customerId, List<String> policyNames, int pageNumber);

	/**
	 * The user's mapping with its sync policy, or null when the user has none.
	 */
	UserBackupPolicyMapping getUserPolicyMapping(int cloudId, String userName);
	
}
