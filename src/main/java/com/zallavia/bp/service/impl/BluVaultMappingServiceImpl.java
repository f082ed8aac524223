/*
 * Passes BluVault saves, deletes and name checks straight to the DAO. For listing, it maps each
 * stored BluVault to an element carrying its id as text, its name and its component properties.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.BluVaultMappingService;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.domain.BluVault;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BluVaultMappingServiceImpl implements BluVaultMappingService {
    @Resource
    private BluVaultDao bluVaultDao;

    /**
     * Lets the DAO be set directly, besides the field injection.
     */
    public void setBluVaultDao(BluVaultDao bluVaultDao) {
        this.bluVaultDao = bluVaultDao;
    }

    @Override
    public void saveBluVault(int cloudId, String cloudName, BluVault bluvaultMapping) {
        bluVaultDao.saveBluVault(cloudId, cloudName, bluvaultMapping);
    }

    @Override
    public void deleteBluVault(int cloudId, String cloudName, String ebmsId) {
        bluVaultDao.deleteBluVault(cloudId, cloudName, ebmsId);
    }

    /**
     * Builds one element per DAO record, in the DAO's order; an empty DAO list gives an empty
     * result.
     */
    @Override
    public List<BluVaultMappingElement> getAllBluVaults(int cloudId, String cloudName) {
        List<BluVault> ebmsMappings = bluVaultDao.getAllBluVaults(cloudId, cloudName);
        List<BluVaultMappingElement> elements = new ArrayList<BluVaultMappingElement>();
        for (BluVault ebmsMapping : ebmsMappings) {
            BluVaultMappingElement element = getBluVaultMappingElement(ebmsMapping);
            elements.add(element);
        }
        return elements;
    }

    /**
     * Returns null for null. The id goes through String.valueOf, so the element holds the id's
     * text form rather than the id object.
     */
    private BluVaultMappingElement getBluVaultMappingElement(BluVault bluvaultMapping) {
        BluVaultMappingElement element = null;
        if (null != bluvaultMapping) {
            element = new BluVaultMappingElement();
            element.setId(String.valueOf(bluvaultMapping.getId()));
            element.setBluVaultName(bluvaultMapping.getBluVaultName());
            element.setComponentsProperties(bluvaultMapping.getComponentsProperties());
        }
        return element;
    }

	@Override
	public boolean isBluVaultNameExist(int cloudId, String bluVaultName) {
		return bluVaultDao.isBluVaultNameExist(cloudId, bluVaultName);
	}
}
