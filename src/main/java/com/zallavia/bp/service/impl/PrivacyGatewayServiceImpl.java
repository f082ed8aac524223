/*
 * Handles gateway settings for one cloud. It turns DAO entities into element objects, saves
 * gateways and MS app BluKrypt hosts, and renews the modified timestamps of the sync, backup and
 * office backup policies that depend on them. The one piece of shared state is the static
 * keyValue. Spring sets it through setKeyValue, and encrypt and decrypt both read it. Those two
 * handle softwareUpdatePassword in the components properties: saveorUpdateServerDetailsElement
 * encrypts it before storing, and getServerDetails decrypts it after loading. Both sides must
 * therefore use the same key.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PrivacyGatewayService;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.MongoPropertiesDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.MSAppBluKrypt;
import com.zallavia.pcbd.domain.MongoProperties;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import jakarta.annotation.Resource;

import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PrivacyGatewayServiceImpl implements PrivacyGatewayService {

	private static Logger logger = LogManager.getLogger(
			PrivacyGatewayServiceImpl.class);
   
    /**
     * The bare "AES" name is used both for the key spec and for the Cipher transformation, so the
     * provider's default mode and padding apply. Stored values only decrypt under the same
     * provider setup.
     */
    private static final String ALGO = "AES";
    // AES key used to protect the stored software update password, unless the setting privacyGateway.passwordKey gives one
    private static byte[] keyValue = new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '!' };

	/**
	 * The empty default keeps the built-in key when the setting is missing. A non-empty value
	 * replaces the static key for every caller. getBytes uses the platform charset, and AES
	 * accepts only 16, 24 or 32 bytes, so any other length makes cipher.init throw. Static encrypt
	 * and decrypt calls made before this bean is set up still use the built-in bytes. Changing the
	 * key leaves previously stored passwords undecryptable.
	 */
	@Value("${privacyGateway.passwordKey:}")
	void setKeyValue(String passwordKey) {
		if (StringUtils.isNotEmpty(passwordKey))
			keyValue = passwordKey.getBytes();
	}

	@Resource
	private PrivacyGateWayDao privacyGatewayDao;

	@Resource
	private MongoPropertiesDao mongoPropertiesDao;

	@Resource
	SyncPolicyDao syncPolicyDao;
	
	@Resource
	BackupPolicyDao backupPolicyDao;
	
	/**
	 * Only saveorUpdateMSAppBlukrypt uses this DAO, to reload and resave the cloud's office backup
	 * policies.
	 */
	@Resource
	OfficeBackupPolicyDao oneDriveBackupPolicyDao;
	
	@Resource
	UserDao userDao;

	@Override
	public List<PrivacyGatewayElement> getAllGateways(int cloudId) {
		// getPrivacyGatewayElement returns null for a null entity, so a null entry in the DAO list
		// becomes a null entry here.
		List<PrivacyGateway> privacyGatewayList = privacyGatewayDao.getAllGateways(cloudId);
		List<PrivacyGatewayElement> elements = new ArrayList<>();
		for (PrivacyGateway privacyGateway : privacyGatewayList) {
			PrivacyGatewayElement element = getPrivacyGatewayElement(privacyGateway);
			elements.add(element);
		}
		return elements;
	}
	
	@Override
	public List<MongoPropertiesElement> getAllMongoProperties(int cloudId){
		List<MongoProperties> elements = mongoPropertiesDao.getAllMongoProperties(cloudId);
		List<MongoPropertiesElement> list = new ArrayList<>();
		for(MongoProperties element : elements) {
			MongoPropertiesElement mongoPropertiesElement = new MongoPropertiesElement();
			try { 
				// BeanUtils copies the same-named readable properties from element into
				// mongoPropertiesElement. The id is set on the next line because the entity holds
				// an ObjectId and the element a String. If either step throws, including on a null
				// id, that record is logged and skipped, so the result can be shorter than the
				// stored list.
				BeanUtils.copyProperties(mongoPropertiesElement, element);
				mongoPropertiesElement.setId(element.getId().toString());
				list.add(mongoPropertiesElement);
			} catch (Exception e) {
				logger.trace("Error failed to getAllMongoProperties ..."+e);
				logger.error("Error failed to getAllMongoProperties ..."+e.getMessage());
			}
		}
		return list;
	}

	/**
	 * Copies only the listing fields. Components properties are not copied here; getServerDetails
	 * returns them instead.
	 */
	private PrivacyGatewayElement getPrivacyGatewayElement(PrivacyGateway privacyGateway) {
		PrivacyGatewayElement element = null;
		if (privacyGateway != null) {
			element = new PrivacyGatewayElement();
			element.setGatewayName(privacyGateway.getGatewayName());
			element.setType(privacyGateway.getType());
			element.setProductType(privacyGateway.getProductType());
			element.setNoOfThreadsUsed(privacyGateway.getNoOfThreadsUsed());
			logger.debug(".................."+privacyGateway.isActive());
			element.setActive(privacyGateway.isActive());
		}
		return element;
	}

	@Override
	public boolean saveorUpdateGateway(int cloudId,PrivacyGatewayElement element,String cloudName) {
		// The gateway is saved before the check, so it is stored even when the method returns
		// false. The result is false only when checkPrivacyGatewayIsMapped finds the gateway name
		// in a policy of its product type. In that case no policy timestamps are touched.
		privacyGatewayDao.saveorUpdateGateway(cloudId, element);
	logger.debug("......."+element.isActive());
		if (checkPrivacyGatewayIsMapped(element,cloudId,cloudName)) {
			// For "both", checkPrivacyGatewayIsMapped runs neither branch and returns true, so
			// both blocks below run. A null product type matches nothing: the method returns true
			// and changes no policy.
			if("blusync".equalsIgnoreCase(element.getProductType()) || "both".equalsIgnoreCase(element.getProductType())) {
				
				List<SyncPolicy> syncpolicyes = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
				for (SyncPolicy syncpolicy : syncpolicyes) {
					// Each policy gets its own currentTimeMillis, so timestamps within one call
					// can differ by a few milliseconds.
					syncpolicy.setLastModifiedTimestamp(System.currentTimeMillis());
					syncPolicyDao.saveSyncPolicy(cloudId, cloudName, syncpolicy);
					
				}
				// User records are updated in a second pass after all policies are saved. If a
				// save throws, the exception propagates and no user record is touched.
				syncpolicyes.forEach(childSyncPolcies -> userDao.updateSyncPolicyModifiedTime(cloudId, childSyncPolcies.getPolicyName()));
			}
			if("bluvault".equalsIgnoreCase(element.getProductType()) || "both".equalsIgnoreCase(element.getProductType())) {
				
				// Backup policies are looked up by cloudId alone, while sync policies also use
				// cloudName.
				List<BackupPolicy> backupPolicyes = backupPolicyDao.getAllBackupPolicies(cloudId);
				for (BackupPolicy backupPolicy : backupPolicyes) {
					backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
					backupPolicyDao.saveBackupPolicy(cloudId, cloudName, backupPolicy);
				}
				backupPolicyes.forEach(childBackupPolcies -> userDao.updateBackupPolicyModifiedTime(cloudId, childBackupPolcies.getPolicyName()));
			}
		
			return true;
		} else {
			return false;
		}
		 
		
	}

	@Override
	public List<String> deleteGateway(int cloudId, String gatewayName) {
		return privacyGatewayDao.deleteGateway(cloudId, gatewayName);
	}
    
	@Override
	public void saveorUpdateGateway(int cloudId,PrivacyGatewayElement element) {
		privacyGatewayDao.saveorUpdateGateway(cloudId, element);
	}
	
	
	/**
	 * Returns false as soon as a policy of the element's product type lists a gateway with the
	 * same name, compared case-insensitively. For example, product type "BluSync", gateway "pg1"
	 * and a sync policy listing "PG1" give false. Any other product type, including "both", is not
	 * checked and gives true.
	 */
	private boolean checkPrivacyGatewayIsMapped(PrivacyGatewayElement element,int cloudID,String cloudName)
	{
		if("blusync".equalsIgnoreCase(element.getProductType())) {
			List<SyncPolicy> syncpolicyes = syncPolicyDao.getAllSyncPolicy(cloudID, cloudName);
			for (SyncPolicy syncpolicy : syncpolicyes){
				// Policies whose gateway list is null or empty are skipped.
				if(!CollectionUtils.isEmpty(syncpolicy.getPrivacyGateways())) {
				 for(PrivacyGateway gateway : syncpolicy.getPrivacyGateways()) {
					 if(gateway.getGatewayName().equalsIgnoreCase(element.getGatewayName())) {
						 return false;
					 }						 
				 }
				}
			}
		}
		else if("bluvault".equalsIgnoreCase(element.getProductType())) {
			  List<BackupPolicy> backuppolicyes = backupPolicyDao.getAllBackupPolicies(cloudID);
			  for (BackupPolicy backupPolicy : backuppolicyes) { 
				  if(!CollectionUtils.isEmpty(backupPolicy.getPrivacyGateways())) {
					  for(PrivacyGateway gateway : backupPolicy.getPrivacyGateways()) {
						  if(gateway.getGatewayName().equalsIgnoreCase(element.getGatewayName())) {
							  return false; 
							  } 
						  } 
					  }
			  
			  }
				 
		}
		return true;
		
	}

   /* (non-Javadoc)
 * @see com.zallavia.bp.service.PrivacyGatewayService#isGateWayNameExist(int, java.lang.String)
 */
@Override
	public boolean isGateWayNameExist(int cloudId,String gatewayName) {
		return privacyGatewayDao.isGateWayNameExist(cloudId,gatewayName);
	}
	
	/**
	 * isMSAppBluKryptExist method is used to check whether an MS app BluKrypt with the given name exists or not
	 * @param cloudId
	 * @param name
	 * @return true if the name exists or else return false
	 */
	@Override
	public boolean isMSAppBluKryptExist(int cloudId,String name) {
		return privacyGatewayDao.isMSAppBluKryptExist(cloudId, name);
	}

	/**
	 * saveorUpdateMSAppBlukrypt method is used to save or update the MS app BluKrypt
	 * and to point office backup policies using the previous host to the new host
	 * @param cloudId
	 * @param msAppBluKryptElement
	 * @return
	 */
	@Override
	public boolean saveorUpdateMSAppBlukrypt(int cloudId,MSAppBluKryptElement msAppBluKryptElement,String cloudName) {
		// After the save, every office backup policy of the cloud is resaved with a new timestamp,
		// not only the changed ones. Only policies whose host equals prevhost, ignoring case, are
		// repointed. For example, with prevhost "hostA" and host "hostB", a policy holding "HOSTA"
		// becomes "hostB". The method returns true whenever no exception is thrown.
		privacyGatewayDao.saveorUpdateMSAppBlukrypt(cloudId, msAppBluKryptElement);
		List<OfficeBackupPolicy> backupPolicies = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId);
		for (OfficeBackupPolicy backupPolicy : backupPolicies) {	
			if(null!=backupPolicy.getMsAppBluKrypt() && backupPolicy.getMsAppBluKrypt().equalsIgnoreCase(msAppBluKryptElement.getPrevhost())) {
		  	    backupPolicy.setMsAppBluKrypt(msAppBluKryptElement.getHost());
	    	}
			backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, backupPolicy);
		}
		
		return true;
	}

	@Override
	public void updateMongoProperties(int cloudId, MongoPropertiesElement mongoPropertiesElement) {
		// Fields are copied one by one. A non-null id that is not a valid ObjectId hex string
		// makes the ObjectId constructor throw. The error is then logged and the method returns
		// without calling the DAO.
		MongoProperties mongoProperties = new MongoProperties();
		try {
			mongoProperties.setMongoIp(mongoPropertiesElement.getMongoIp());
			mongoProperties.setProxyHost(mongoPropertiesElement.getProxyHost());
			mongoProperties.setProxyPassword(mongoPropertiesElement.getProxyPassword());
			mongoProperties.setProxyPort(mongoPropertiesElement.getProxyPort());
			mongoProperties.setProxyUserName(mongoPropertiesElement.getProxyUserName());
			mongoProperties.setId(mongoPropertiesElement.getId() == null ? null : new ObjectId(mongoPropertiesElement.getId()));
			mongoProperties.setArchivedir(mongoPropertiesElement.getArchivedir());
			mongoProperties.setBackupdir(mongoPropertiesElement.getBackupdir());
			mongoProperties.setBackblaze_id(mongoPropertiesElement.getBackblaze_id());
			mongoProperties.setApplication_key(mongoPropertiesElement.getApplication_key());
			mongoProperties.setBackblaze_bucket(mongoPropertiesElement.getBackblaze_bucket());
			mongoProperties.setCustomer_name(mongoPropertiesElement.getCustomer_name());
			mongoProperties.setBackblaze_backup(mongoPropertiesElement.getBackblaze_backup());
			mongoProperties.setEncrypt_backup(mongoPropertiesElement.getEncrypt_backup());
			mongoProperties.setHostedSetup(mongoPropertiesElement.getHostedSetup());
			mongoProperties.setHostedNginixSetup(mongoPropertiesElement.getHostedNginixSetup());
		} catch (Exception e) {
			logger.trace("Error failed to updateMongoProperties ..."+e);
			logger.error("Error failed to updateMongoProperties ..."+e.getMessage());
			return;
		}
		mongoPropertiesDao.updateMongoProperties(cloudId, mongoProperties);
	}

	@Override
	public List<MSAppBluKryptElement> getAllMSAppBlukrypt(int cloudId) {
		List<MSAppBluKrypt> list = privacyGatewayDao.getAllMSAppBlukrypt(cloudId);
		List<MSAppBluKryptElement> elements = new ArrayList<>();
		// A null or empty DAO list yields an empty result, never null.
		if(!CollectionUtils.isEmpty(list)) {
			for (MSAppBluKrypt privacyGateway : list) {
			MSAppBluKryptElement element = new MSAppBluKryptElement();
			element.setHost(privacyGateway.getHost());
			element.setPort(privacyGateway.getPort());
			elements.add(element);
			}
		}
		
		return elements;
	}
	
	@Override
	public List<String> deleteMSBluKrypt(int cloudId, String gatewayName) {
		return privacyGatewayDao.deleteMSBluKrypt(cloudId, gatewayName);
	}
  
	/**
	 * The same element updates both the gateway record and the BluVault record with that name,
	 * whichever exist. putAll merges maps: incoming keys overwrite stored ones and other keys are
	 * kept. The plaintext password that putAll writes is replaced by its encrypted form before
	 * saving. An empty incoming password overwrites the stored value and is left unencrypted. Any
	 * exception is only logged, and a gateway save that already happened stays in place.
	 */
	@Override
	public void saveorUpdateServerDetailsElement(int cloudId,PrivacyGatewayElement element) {
		try {
			PrivacyGateway details = privacyGatewayDao.getPrivacyGateway(cloudId,element.getGatewayName());
			if(details != null)	{
				details.getComponentsProperties().putAll(element.getComponentsProperties());
				String softwareUpdatePassword = element.getComponentsProperties().get("softwareUpdatePassword");
				if(!StringUtils.isEmpty(softwareUpdatePassword)) {
					details.getComponentsProperties().put("softwareUpdatePassword", encrypt(softwareUpdatePassword));
				}
				privacyGatewayDao.saveGateway(cloudId,details);
			
			}
			BluVault bluVault = privacyGatewayDao.getBluVault(cloudId,element.getGatewayName());
			if(bluVault != null)
			{
				bluVault.getComponentsProperties().putAll(element.getComponentsProperties());
				String softwareUpdatePassword = element.getComponentsProperties().get("softwareUpdatePassword");
				if(!StringUtils.isEmpty(softwareUpdatePassword)) {
					bluVault.getComponentsProperties().put("softwareUpdatePassword", encrypt(softwareUpdatePassword));
				}
				privacyGatewayDao.saveBluVault(cloudId, bluVault);
			
			}
		}catch (Exception e) {
			logger.trace("Error failed to saveorUpdateServerDetailsElement ..."+e);
			logger.error("Error failed to saveorUpdateServerDetailsElement ..."+e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zallavia.bp.service.PrivacyGatewayService#getServerDetails(int, java.lang.String)
	 */
	@Override
	public PrivacyGatewayElement getServerDetails(int cloudId, String gatewayName) {
		// The gateway record wins. The BluVault record is read only when no gateway has this name,
		// and only that branch sets gatewayName. The method returns null when neither record
		// exists.
		PrivacyGateway details = privacyGatewayDao.getPrivacyGateway(cloudId,gatewayName);
		PrivacyGatewayElement detailsElement = null;
		try {
			if(details != null) {
			detailsElement = new PrivacyGatewayElement();
			Map<String, String> componentsProperties = details.getComponentsProperties();
			detailsElement.setComponentsProperties(componentsProperties);
			String softwareUpdatePassword = detailsElement.getComponentsProperties().get("softwareUpdatePassword");
			// If decryption throws, detailsElement has already been created, so the caught
			// exception still returns it with the password in encrypted form.
			if(!StringUtils.isEmpty(softwareUpdatePassword))
				detailsElement.getComponentsProperties().put("softwareUpdatePassword", decrypt(softwareUpdatePassword));
			}
			else {
				BluVault bluVault = privacyGatewayDao.getBluVault(cloudId, gatewayName);
				
				if(bluVault != null) {
					detailsElement = new PrivacyGatewayElement();
					detailsElement.setComponentsProperties(bluVault.getComponentsProperties());
					detailsElement.setGatewayName(bluVault.getBluVaultName());
					String softwareUpdatePassword = detailsElement.getComponentsProperties().get("softwareUpdatePassword");
					if(!StringUtils.isEmpty(softwareUpdatePassword))
						detailsElement.getComponentsProperties().put("softwareUpdatePassword", decrypt(softwareUpdatePassword));
				}
			}
		} catch (Exception e) {
			logger.trace(""+e);
			logger.error(""+e.getMessage());
			logger.debug("Exception ", e);
		}
		return detailsElement;
	}

    /**
     * The key is rebuilt from the current static keyValue on every call, so a later setKeyValue
     * takes effect on the next encrypt or decrypt.
     */
    private static Key generateKey() throws Exception {
        Key key = new SecretKeySpec(keyValue, ALGO);
        return key;
    }
   
    /**
     * Reverses encrypt: it Base64-decodes the input, decrypts it and builds a String with the
     * platform charset. Input that is not valid Base64, or that was encrypted under another key,
     * throws to the caller.
     */
    public static String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGO);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decordedValue = Base64.getDecoder().decode(encryptedData);
        byte[] decValue = cipher.doFinal(decordedValue);
        String decryptedValue = new String(decValue);
        return decryptedValue;
    }
	
	/**
	 * A new Cipher is made per call, so concurrent callers never share cipher state. The plaintext
	 * is turned into bytes with the platform charset and the cipher output is Base64-encoded so it
	 * can be stored as a string property.
	 */
	public static String encrypt(String data) throws Exception {
		Key key = generateKey();
		Cipher chiper = Cipher.getInstance(ALGO);
		chiper.init(Cipher.ENCRYPT_MODE, key);
		byte[] encVal = chiper.doFinal(data.getBytes());
		String encryptedValue = Base64.getEncoder().encodeToString(encVal);
		return encryptedValue;
	}

}
