package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.domain.BluVault;

import java.util.List;

/**
 * Defines services for {@link BluVault} object.
 */
public interface BluVaultMappingService {

	/**
	 * Specifies whether saving ebmsMapping is a success/failure based on cloudId.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param ebmsMapping
	 *            specifies {@link BluVault} object.
	 */
	void saveBluVault(int cloudId, String cloudName, BluVault ebmsMapping);
	
	/**
	 * Specifies whether deleting ebmsMapping is a success/failure based on ebmsName.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param ebmsId
	 *            specifies ebmsId to delete the {@link BluVault} object.
	 */
	void deleteBluVault(int cloudId, String cloudName, String ebmsId);
	
	/**
	 * Specifies whether getting all ebmsMapping list is a success/failure based on cloudId.
	 * 
	 * @param cloudId
	 * @param cloudName
	 */
	List<BluVaultMappingElement> getAllBluVaults(int cloudId, String cloudName);

	/**
	 * Specifies whether a BluVault of this name exists.
	 * 
	 * @param cloudId
	 * @param bluVaultName
	 */
	boolean isBluVaultNameExist(int cloudId, String bluVaultName);
}
