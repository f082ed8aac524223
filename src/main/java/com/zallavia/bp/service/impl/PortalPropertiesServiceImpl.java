/*
 * Implements the portal properties service by delegating storage to PortalPropertiesDao and
 * BluVaultDao. Branding items are converted between the element type and the stored type with
 * BeanUtils property copying. Saving branding items upserts them by file name and then resets a
 * branding flag on each gateway whose component properties are not empty. Deleting an item removes
 * its file from the collateral directory and then its stored record; for emails.xml it also asks
 * the paracloud mail service to reset templates. That remote URL comes from per-cloud
 * configuration in CloudConfigRegistry.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PortalPropertiesService;
import com.zallavia.httpclient.util.HttpClientUtil;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.PortalBrandingItem;
import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.PortalProperties;

import jakarta.annotation.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class PortalPropertiesServiceImpl implements PortalPropertiesService {

	@Resource
	private PortalPropertiesDao portalPropertiesDao;
	private static Logger logger = LogManager.getLogger(PortalPropertiesServiceImpl.class);
	/**
	 * These two prefixes let resetMailtemplate switch the remote URL's scheme when the cloud
	 * config enables plain HTTP.
	 */
	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_HTTPS = "https://";
    @Resource
    private BluVaultDao bluVaultDao;
	public static final String FILE_PATH = "/zallavia/tmp-chunk";

	
	/**
	 * Supplies the paracloud base URL and the HTTP-enabled flag for each cloud.
	 */
	@Autowired CloudConfigRegistry registry;

	@Override
	public PortalProperties getPortalProperties(int cloudId) {
		return portalPropertiesDao.getPortalProperties(cloudId);
	}

	/**
	 * @return the portalPropertiesDao
	 */
	public PortalPropertiesDao getPortalPropertiesDao() {
		return portalPropertiesDao;
	}

	/**
	 * @param portalPropertiesDao
	 *            the portalPropertiesDao to set
	 */
	public void setPortalPropertiesDao(
			PortalPropertiesDao portalPropertiesDao) {
		this.portalPropertiesDao = portalPropertiesDao;
	}

	/**
	 * Only the component properties are replaced on the loaded record; the other fields are saved
	 * back as they were loaded.
	 */
	@Override
	public Boolean updateComponents(int cloudId,
			PortalPropertiesElement portalPropertiesElement) {
		PortalProperties portalProperties = portalPropertiesDao.getPortalProperties(cloudId);
		if (portalProperties != null) {
			portalProperties.setComponentsProperties(portalPropertiesElement
					.getComponentsProperties());
			portalPropertiesDao.savePortalProperties(cloudId, portalProperties);
			return true;
		}
		return false;
	}

	/**
	 * Each item is looked up by file name first, so an existing record's id is reused and the save
	 * overwrites it rather than adding a second record. An item that throws is printed and
	 * skipped, and the loop continues with the rest.
	 */
	@Override
	public void saveBrandingItem(int cloudId, List<BrandingItem> brandingItems) {
		for (BrandingItem brandingItem : brandingItems) {
			PortalBrandingItem portalBrandingItem = new PortalBrandingItem();
			try {
				PortalBrandingItem existingItem = portalPropertiesDao.getBrandingItem(cloudId,
						brandingItem.getFileName());
				// BeanUtils takes the destination first, so values flow from the incoming element
				// into the new stored object; setId runs afterwards, so the existing id wins over
				// any copied id.
				BeanUtils.copyProperties(portalBrandingItem, brandingItem);
				if (existingItem != null) {
					portalBrandingItem.setId(existingItem.getId());
				}
				portalPropertiesDao.saveBrandingItem(cloudId, portalBrandingItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		// Runs after all items are saved, even if some of them failed.
		List<BluVault> allGateways = bluVaultDao.getAllBluVaults(cloudId, "");

		for (BluVault gateway : allGateways) {
			logger.debug(".....allGateways...." + gateway.getBluVaultName());
			Map<String, String> componentsProperties = gateway
					.getComponentsProperties();
			// Gateways with a null or empty component map are left unchanged and not saved.
			if (gateway != null && !CollectionUtils.isEmpty(componentsProperties)) {

				componentsProperties.put("brandingPropertyUpdated", "false");

				gateway.setComponentsProperties(componentsProperties);
				logger.debug(".....allGateways...."
						+ gateway.getComponentsProperties().get(
								"brandingPropertyUpdated"));

				bluVaultDao.saveBluVault(cloudId, "", gateway);
			}
		}
}
	/**
	 * An item whose copy throws is printed and left out, so the result can be shorter than the
	 * stored list; it is empty when nothing is stored.
	 */
	@Override
	public List<BrandingItem> getBrandingItems(int cloudId) {
		List<PortalBrandingItem> portalbrandingItems = portalPropertiesDao.getBrandingItems(cloudId);
		List<BrandingItem> brandingItems = new ArrayList<BrandingItem>();
		for (PortalBrandingItem portalBrandingItem : portalbrandingItems) {
			BrandingItem brandingItem = new BrandingItem();
			try {
				BeanUtils.copyProperties(brandingItem, portalBrandingItem);
				brandingItems.add(brandingItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return brandingItems;
	}

	@Override
	public boolean deleteBrandingItems(int cloudId, String fileName) {
		File collateralDir = new File("/var/www/portal/app/templates/default/collateral/");
		// With a file name such as "../x", the normalized path leaves the collateral directory, so
		// nothing is removed from disk, but the record delete below still runs.
		File f = new File("/var/www/portal/app/templates/default/collateral/" + fileName);
		// only delete files that stay inside the collateral directory
		if(f.toPath().normalize().startsWith(collateralDir.toPath()) && f.exists())
			f.delete();
		 // The match ignores case, so "EMAILS.XML" also triggers the template reset.
		 if(fileName.equalsIgnoreCase("emails.xml")){
			  logger.debug("calling send emails  new...");
			  resetMailtemplate(cloudId);
		 }
		
		// The record delete runs whether or not a file existed on disk, and its result is what the
		// caller receives.
		return portalPropertiesDao.deleteBrandingItem(cloudId, fileName);
		
	}

	/**
	 * Sends a PUT with no body to the paracloud base URL plus "/paramail/reset/mailTemplate/". The
	 * RestTemplate is given a single Jackson JSON converter.
	 */
	private void resetMailtemplate(int cloudId){
		HttpComponentsClientHttpRequestFactory requestFactory = HttpClientUtil.getHttpRequestFactory();
		RestTemplate restTemplate = new RestTemplate(requestFactory);
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
		messageConverters.add(jsonConverter);
		restTemplate.setMessageConverters(messageConverters);
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		
		
		String url = registry.get(cloudId).getPropertyFileValueParacloudUrl()
				+ "/paramail/reset/mailTemplate/";

		if (registry.get(cloudId).isHttpEnabled()) {
			
			url =url.replace(PREFIX_HTTPS, PREFIX_HTTP);
		}

		logger.debug("ParaMail url={} and is Http enabled={}", url, registry
				.get(cloudId).isHttpEnabled());
		
		// RestTemplate throws on a failed call and nothing here catches it, so the exception
		// leaves deleteBrandingItems before the stored record is deleted.
		restTemplate.put(url, null);
	}

	public BluVaultDao getBluVaultDao() {
		return bluVaultDao;
	}

	public void setBluVaultDao(BluVaultDao bluVaultDao) {
		this.bluVaultDao = bluVaultDao;
	}
}
