package com.zallavia.bp.service;

import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;

import java.util.List;

/**
 * The privacy gateways (BluKrypt), MS app BluKrypts and Mongo properties of a cloud.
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
	 * Saves a PrivacyGateway Server and, when no policy of its product uses it, marks the policies
	 * of that product modified.
	 * 
	 * @param cloudId
	 * @param privacyGatewayElement
	 * @param cloudName
	 * @return false when a policy of its product uses the gateway
	 */
	public boolean saveorUpdateGateway(
			int cloudId, PrivacyGatewayElement privacyGatewayElement, String cloudName);

	/**
     * Deletes a Privacy gateway 
     * 
     * @param cloudId
     * @param gatewayName
     * @return the names of the policies that still use it (empty when it was deleted)
     */
    public List<String> deleteGateway(int cloudId, String gatewayName);

	public boolean isGateWayNameExist(int cloudId, String gatewayName);

	public List<MongoPropertiesElement> getAllMongoProperties(int cloudId);

	public void updateMongoProperties(int cloudId, MongoPropertiesElement mongoPropertiesElement);

	public boolean isMSAppBluKryptExist(int cloudId, String name);

	public boolean saveorUpdateMSAppBlukrypt(int cloudId, MSAppBluKryptElement msAppBluKryptElement,
			String cloudName);

	public List<MSAppBluKryptElement> getAllMSAppBlukrypt(int cloudId);

	public List<String> deleteMSBluKrypt(int cloudId, String gatewayName);

	public void saveorUpdateServerDetailsElement(int cloudId, PrivacyGatewayElement element);

	public PrivacyGatewayElement getServerDetails(int cloudId, String gatewayName);
}
