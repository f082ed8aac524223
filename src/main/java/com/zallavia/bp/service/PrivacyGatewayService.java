package com.zallavia.bp.service;

import com.zallavia.paracloud.element.PrivacyGatewayElement;

import java.util.List;

/**
 * getAllGateways and saveorUpdateGateway take only cloudId. deleteGateway also takes cloudName and
 * returns a list of strings rather than a flag.
 */
public interface PrivacyGatewayService {

	/**
	 * Get All PrivacyGatewayS
	 * 
	 * 
	 * @param cloudId
	 * @return PrivacyGatewayElement list
	 */
	public List<PrivacyGatewayElement> getAllGateways(
			int cloudId);

	/**
	 * Saves a PrivacyGateway Server
	 * 
	 * @param cloudId
	 * @param privacyGatewayElement
	 */
	public void saveorUpdateGateway(
			int cloudId, PrivacyGatewayElement privacyGatewayElement);
	
	/**
     * Deletes a Privacy gateway 
     * 
     * @param cloudId
     * @param cloudName
     * @param id
     */
    public List<String> deleteGateway(int cloudId, String cloudName, String id);
}
