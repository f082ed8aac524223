package com.zallavia.bp.service;

import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.domain.NetworkThrottling;

import java.util.List;

public interface NetworkThrottlingService {

	/**
	 * Creates NetworkThrottling Object from element and saves in DB
	 * @param cloudId
	 * @param cloudName
	 * @param networkThrottling
	 * @param loggedInUserId
	 */
	void saveNetworkThrottling(int cloudId, String cloudName,
			NetworkThrottling networkThrottling, String loggedInUserId);

	/**
	 * Retrieves element from DB based on inputs
	 * @param cloudId
	 * @param cloudName
	 * @param name
	 * @return
	 */
	NetworkThrottlingElement getNetworkThrottling(int cloudId,
			String cloudName, String name);

	/**
	 * Returns all NetworkThrottling Elements in the DB
	 * @param cloudId
	 * @param cloudName
	 * @return
	 */
	List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId,
			String cloudName);
	
	/**
	 * Same as the two-argument getAllNetworkThrottling but also takes a list of policy names.
	 */
	List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId,
			String cloudName, List<String> policyNames);

	public List<NetworkThrottlingElement> getAllNetworkThrottlingForPG(int cloudId,
			String cloudName, String pgName);

	/**
	 * Takes the same arguments as saveNetworkThrottling. Callers pick the PG variant by method
	 * name alone.
	 */
	public void savePGNetworkThrottling(int cloudId, String cloudName,
			NetworkThrottling networkThrottling, String loggedInUserId);

	public void deletePGNetworkThrottling(int cloudId, String cloudName,
			String pgName, String networkThrottlingName);

	/**
	 * Adds a throttling type argument to the PG-name lookup of getAllNetworkThrottlingForPG.
	 */
	List<NetworkThrottlingElement> getAllNetworkThrottlingForPGByType(int cloudId,
			String cloudName, String throttlingType, String pgName);

}
