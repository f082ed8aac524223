/*
 * Declares per-cloud operations for portal properties and branding items: reading the properties,
 * replacing their component settings, and listing, saving and deleting branding items by file
 * name.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.domain.PortalProperties;

import java.util.List;

public interface PortalPropertiesService {

	public PortalProperties getPortalProperties(int cloudId);

	/**
	 * In the implementation shown, this returns false without saving when the cloud has no stored
	 * properties.
	 */
	public Boolean updateComponents(int cloudId,
			PortalPropertiesElement portalPropertiesElement);

	public List<BrandingItem> getBrandingItems(int cloudId);

	public boolean deleteBrandingItems(int cloudId, String fileName);

	public void saveBrandingItem(int cloudId, List<BrandingItem> brandingItems);
}
