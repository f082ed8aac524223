/*
 * Declares the operations for reading, counting, saving and blocking server backup policies. Each
 * operation is scoped by a numeric cloud id. Paged listing takes a skip count, and filtered
 * listing and counting take a list of filter condition strings.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.ServerBackupPolicyElement;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

public interface ServerBackupPolicyService {

	public List<ServerBackupPolicyElement> getAllServerBackupPoliciesByPagination(
			int cloudId, List<String> filterConditionMap,
			int skipNoOfRecordsBy);

	/**
	 * Same paged listing as the overload above, but with no filter conditions.
	 */
	public List<ServerBackupPolicyElement> getAllServerBackupPoliciesByPagination(
			int cloudId, int skipNoOfRecordsBy);

	public long loadAllServerBackupPoliciesCount(int cloudId,
			List<String> filterConditionMap);

	public ServerBackupPolicyElement getServerBackupPolicy(int cloudId,
			String policyName);

	public void saveServerBackupPolicy(int cloudId, String productType,
			ServerBackupPolicyElement developerPolicy, String clientType);

	public List<String> getAllServerPolicyNames(int cloudId);
	
	public long loadAllServerBackupPoliciesMappingCount(int cloudId,
			List<String> filterConditionMap);
	
	/**
	 * Returns a boolean for the named policy and product type, and also receives the servlet
	 * response.
	 */
	public boolean checkPolicyMappedToUsers(int cloudId, String policyName,
			String productType, HttpServletResponse response);
	
	public void blockPolicy(int cloudId,String productType,String policyName,
			String clientType);
}
