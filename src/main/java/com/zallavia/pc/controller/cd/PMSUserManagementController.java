/*
 * Spring MVC controller that signs users in for a cloud, checks directory (LDAP) credentials,
 * answers a ping and refreshes PCI tokens. Sign-in handlers first validate the cloud's license
 * through licenseService and the inherited checkLicense, then use the cloud id and name from that
 * license for every later service call. After authentication they write an audit record, register
 * a random UUID token with authorizationService1, and report the outcome only through response
 * headers and the status code; the returned ModelAndView is always null. Encrypted LDAP passwords
 * are decoded by decrypt, which derives its AES key through md5.
 */
package com.zallavia.pc.controller.cd;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.PciAuthorizationTokensService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.mt.service.LdapService;
import com.zallavia.paracloud.constant.PCClientTypes;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PMSUserManagementController extends BaseController{
	private static Logger logger = LoggerFactory.getLogger(PMSUserManagementController.class);

	@Autowired
	private UserManagementService managementService;


	@Autowired
	private LicenseService licenseService;

	@Autowired
	private AuditHistoryService auditHistoryService ;

	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;

	/**
	 * Stores each token issued at login against the cloud, user and numeric client type; tokens
	 * are kept nowhere else in this controller.
	 */
	@Autowired
	private AuthorizationService authorizationService1;

	@Autowired
	private DeviceManagementService deviceManagementService;


	@Autowired
	private LdapService ldapService;
	
	@Autowired
	private PciAuthorizationTokensService pciAuthorizationTokensService;
	
	/**
	 * Header names and values for the cross-origin headers that the three sign-in handlers set
	 * before doing any work, so they are present on success and error responses alike.
	 */
	private static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";

	private static final String ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";

	private static final String POST_GET_OPTIONS_DELETE = "POST, GET, OPTIONS, DELETE";

	private static final String ACCESS_CONTROL_MAX_AGE = "Access-Control-Max-Age";

	private static final String X_REQUESTED_WITH_FIRSTLOGIN_TOKEN = "x-requested-with, firstLogin, token";

	private static final String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";

	private static final String USER_NAME = "userName";

	private static final String PORTAL = "portal";

	private static final String TRUE = "true";

	private static final String FALSE = "false";

	private static final String INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION = "@@@ Inside authenticate DataIntegrityViolationException...";

	private static final String INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION = "@@@ Inside authenticate DataAccessException...";

	private static final String INSIDE_AUTHENTICATE_BASE_EXCEPTION = "@@@ Inside authenticate BaseException...";

	private static final String EXCEPTION = "Exception  :";


	/**
	 * Password login, with userName, password, deviceName and clientType all read from request
	 * headers rather than the query or body. A successful call ends with status 202 and a token
	 * header, and sets no body.
	 */
	@RequestMapping(value = "cloud/{cloudName}/pmsauthenticate", method = RequestMethod.GET)
	public ModelAndView authenticate(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = null;
		logger.debug("calling /authenticate ...");

		response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
		response.setHeader(ACCESS_CONTROL_ALLOW_METHODS, POST_GET_OPTIONS_DELETE);
		response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
		response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
		try {
			String userName = request.getHeader(USER_NAME);
			String password = request.getHeader("password");
			String deviceName=request.getHeader("deviceName");
			String client = request.getHeader("clientType");
			// When checkLicense rejects the license the method returns at once, setting no status
			// or headers here beyond the cross-origin ones, and no authentication is attempted.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				logger.debug("@@@ Inside authenticate invalid license ...");
				return null;
			}
			// The path segment only locates the license; from here on the name stored on the
			// license's cloud replaces it, so services see the canonical name.
			cloudName = cl.getCloud().getCloudName();
			
			// Client type defaults to 1 when the clientType header is absent; otherwise it comes
			// from the raw header text, before the lowercasing below.
			int clientType = 1;
			if (client != null) {
				logger.debug("@@@ Inside client selection ..." + client);
				clientType =PCClientTypes.getClientType(client);
			}
			
			int cloudId = cl.getCloud().getCloudId();
			logger.debug(cloudName + "   calling /authenticate1 ...  " + cloudId);
			logger.debug(userName + "   calling /authenticate2 ...  ");

			
			// The audit record and the token below follow this call, so if it throws, the matching
			// catch sets the status and no token is issued.
			User u = managementService.authenticate(cloudId, cloudName, userName, password);

			// Normalizes the audit label: a missing, empty or any-case "portal" header becomes
			// "portal", anything else is lowercased, e.g. "Android" gives "logged into android".
			if (StringUtils.isEmpty(client) || client.equalsIgnoreCase(PORTAL)) {
				client = PORTAL;
			}else
				client=client.toLowerCase();
			auditHistoryService.saveStatisticToDatabase(cloudId,cloudName, "logged into " + client, userName,
					"", deviceName,System.currentTimeMillis());
			UUID uuid = UUID.randomUUID();
			String token = String.valueOf(uuid);
			authorizationService1.addTokenByUser(cloudId,cloudName, token, userName,clientType);
			// The has-connected-clients header is only sent for users with sync or backup enabled;
			// for other users it is absent, not "false".
			if (u.isSyncEnabled() || u.isBackupEnabled()) {
				List<DeviceElement> devices = deviceManagementService.getDevicesForUser(cloudId,cloudName,
						u.getUserName());

				if (devices != null && !devices.isEmpty()) {
					response.setHeader("has-connected-clients", TRUE);

				} else {
					response.setHeader("has-connected-clients", FALSE);
				}
			}
			// First-login flag is cleared and persisted right away, so only the first successful
			// login reports firstLogin true; a failure in updateUserInfo lands in a catch and the
			// token header is never sent.
			if (u.isFirstLogin()) {
				response.setHeader("firstLogin", TRUE);
				u.setFirstLogin(false);
				managementService.updateUserInfo(cloudId, cloudName, u);
			} else {
				response.setHeader("firstLogin", FALSE);
			}
			
			response.setHeader("token", token);
			response.setStatus(202);
		} catch (DataIntegrityViolationException e) {
			logger.trace(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION + e.getMessage());
			response.setStatus(401);
		} catch (DataAccessException e) {
			logger.trace(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e.getMessage());
			response.setStatus(401);
		} catch (BaseException e) {
			logger.trace(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e.getMessage());
			response.setStatus(e.getErrorStatus());
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return modelAndView;

	}
	
	
	/**
	 * Directory login: same license, audit, token and header steps as authenticate, but the
	 * password arrives encrypted in the ldapPwdEnc header and is checked by ldapService instead of
	 * managementService.
	 */
	@RequestMapping(value = "cloud/{cloudName}/pms/adauthenticate", method = RequestMethod.GET)
	public ModelAndView adAuthenticate(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		ModelAndView modelAndView = null;
		logger.debug("calling /adauthenticate ...");
		

		response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
		response.setHeader(ACCESS_CONTROL_ALLOW_METHODS, POST_GET_OPTIONS_DELETE);
		response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
		response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
		try {
			String userName = request.getHeader(USER_NAME);
			String deviceName=request.getHeader("deviceName");
			String client = request.getHeader("clientType");
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				logger.debug("@@@ Inside authenticate invalid license ...");
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int clientType = 1;
			if (client != null) {
				logger.debug("@@@ Inside client selection ..." + client);
				clientType = PCClientTypes.getClientType(client);
			}
			
			int cloudId = cl.getCloud().getCloudId();
			// A missing or empty ldapPwdEnc header, or a value that fails to decrypt, leaves
			// decryptedPwd null and it is still passed to ldapService.authenticate.
			String ldapPwdEnc = request.getHeader("ldapPwdEnc");
			String decryptedPwd = null;
			if (!StringUtils.isEmpty(ldapPwdEnc)) {
				try{
				decryptedPwd = decrypt(ldapPwdEnc, "2699291a6969f226", "<SECRET_KEY>");
				}catch(Exception e){
					logger.debug("ERROR in decryption ... " + e);
					logger.error("ERROR in decryption ... " + e.getMessage());
				}
			}	
			// The first element of the returned array must be a Boolean; any other type makes the
			// cast throw and the generic catch answers 500.
			Object[] ldapResult = ldapService.authenticate(userName, decryptedPwd);
			boolean isAuthenticated = (Boolean) ldapResult[0];
			// Directory rejection answers 400, not 401, and returns before any audit record or
			// token is created.
			if (!isAuthenticated) {
				logger.debug("NOTINSIDEAUTHENTICATE LDAP ENABLED ..............");
				response.setStatus(400);
				return null;
			}
			
						
			// The password has already been verified by the directory, so the local user is only
			// loaded, not authenticated against stored credentials.
			User u = managementService.getUserDetails(cloudId, cloudName, userName);
			
			if (StringUtils.isEmpty(client) || client.equalsIgnoreCase(PORTAL)) {
				client = PORTAL;
			}else
				client=client.toLowerCase();
				
			auditHistoryService.saveStatisticToDatabase(cloudId,cloudName, "logged into " + client, userName,
					"",deviceName,System.currentTimeMillis());
			UUID uuid = UUID.randomUUID();
			String token = String.valueOf(uuid);
			authorizationService1.addTokenByUser(cloudId,cloudName, token, userName,clientType);
			if (u.isSyncEnabled() || u.isBackupEnabled()) {
				List<DeviceElement> devices = deviceManagementService.getDevicesForUser(cloudId,cloudName,
						u.getUserName());

				if (devices != null && !devices.isEmpty()) {
					response.setHeader("has-connected-clients", TRUE);

				} else {
					response.setHeader("has-connected-clients", FALSE);
				}
			}
			if (u.isFirstLogin()) {
				response.setHeader("firstLogin", TRUE);
				u.setFirstLogin(false);
				managementService.updateUserInfo(cloudId, cloudName, u);
			} else {
				response.setHeader("firstLogin", FALSE);
			}
			response.setHeader("token", token);
			response.setStatus(202);
		} catch (DataIntegrityViolationException e) {
			logger.trace(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION + e.getMessage());
			response.setStatus(401);
		} catch (DataAccessException e) {
			logger.trace(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e.getMessage());
			response.setStatus(401);
		} catch (BaseException e) {
			logger.trace(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e);
			logger.error(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e.getMessage());
			response.setStatus(e.getErrorStatus());
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace("Exception   :" + e);
			logger.error("Exception   :" + e.getMessage());
		}
		return modelAndView;
	}
	

	/**
	 * Credential check only: no license validation, audit record or token, just 202 when the
	 * directory accepts the user and 400 when it does not.
	 */
	@RequestMapping(value = "cloud/{cloudName}/pms/adauthenticated", method = RequestMethod.GET)
	public ModelAndView adAuthenticated(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = null;
		logger.debug("calling /adauthenticate ...");
		response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
		response.setHeader(ACCESS_CONTROL_ALLOW_METHODS, POST_GET_OPTIONS_DELETE);
		response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
		response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
		try {
			String userName = request.getHeader(USER_NAME);
			String ldapPwdEnc = request.getHeader("ldapPwdEnc");
			String decryptedPwd = null;
			if (!StringUtils.isEmpty(ldapPwdEnc)) {
				// Unlike adAuthenticate there is no local try around this call, but decrypt
				// catches its own exceptions and returns null instead.
				decryptedPwd = decrypt(ldapPwdEnc, "2699291a6969f226", "<SECRET_KEY>");
			}
			Object[] ldapResult = ldapService.authenticate(userName, decryptedPwd);
			boolean isAuthenticated = (Boolean) ldapResult[0];
			if (isAuthenticated) {
				logger.debug(" AUTHENTICATE LDAP ENABLED ..............");
				response.setStatus(202);
				return modelAndView;
			} else {
				logger.debug("NOTINSIDEAUTHENTICATE LDAP ENABLED ..............");
				response.setStatus(400);
				return null;
			}
		} catch (Exception e) {
			response.setStatus(500);
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return modelAndView;
	}

	
	/**
	 * Liveness check that answers 200 with no body; being synchronized, concurrent pings are
	 * served one at a time on the shared controller instance.
	 */
	@RequestMapping(value = "/pms/ping/", method = RequestMethod.GET)
	public synchronized void testping(HttpServletRequest request, HttpServletResponse response) {
		logger.debug(" Inside privacy gateway ....");
		response.setStatus(200);
	}
	
	
	/**
	 * Returns the MD5 digest of the input as 32 lowercase hex characters; input.getBytes() uses
	 * the platform's default charset, so the same text could hash differently on a machine with
	 * another default.
	 */
	public static String md5(String input) throws NoSuchAlgorithmException
    {        
        // Static getInstance method is called with hashing MD5
        MessageDigest md = MessageDigest.getInstance("MD5");
 
        // digest() method is called to calculate message digest
        // of an input digest() return array of byte
        byte[] messageDigest = md.digest(input.getBytes());
 
        // Convert byte array into signum representation
        BigInteger number = new BigInteger(1, messageDigest);
 
        // Convert message digest into hex value, 32 digits with leading zeros kept
        return String.format("%032x", number);
    }
	
	 /**
	  * Returns the decrypted text, or null when any step fails, since every exception is caught
	  * and logged at trace level only.
	  */
	 public String decrypt(String encryptedData, String initialVectorString,String secretKey) {
	        // Decrypts a string that is base64 encoded.
	        String decryptedData = null;
	        try {
	            // The key is the 32 ASCII characters of the hex digest of secretKey, giving 32 key
	            // bytes, which AES treats as a 256-bit key.
	            SecretKeySpec skeySpec = new SecretKeySpec(md5(secretKey).getBytes(), "AES");
	            // The IV string's bytes must number exactly 16, the AES block size, or cipher.init
	            // throws and the method returns null.
	            IvParameterSpec initialVector = new IvParameterSpec(initialVectorString.getBytes());


	            // CFB8 works one byte at a time with no padding, so the plaintext has the same
	            // length as the Base64-decoded ciphertext.
	            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
	            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initialVector);

	            // decode the BASE64 coded message
	            byte[] encryptedByteArray = (new Base64()).decode(encryptedData.getBytes());
	            // decrypt the message
	            byte[] decryptedByteArray = cipher.doFinal(encryptedByteArray);

	            // converts the decrypted message into a String
	            decryptedData = new String(decryptedByteArray, "UTF8");
	        } catch (Exception e) {
	        	logger.trace("Problem decrypting the data", e);
	        }
	        return decryptedData;
	    }
	 
	 
	 /**
	  * Rebuilds the PCI tokens of every user in the cloud once the license passes. Unlike the
	  * sign-in handlers it sets no cross-origin headers and needs no user headers.
	  */
	 @RequestMapping(value = "cloud/{cloudName}/update/user/pcitoken", method = RequestMethod.POST)
		public void updateUserPciToken(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
				HttpServletResponse response) {
			String cloudName = pathCloudName;
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					logger.error("INVALID CLOUD LICENSE .... ");
					return;
				}
				int cloudId = cl.getCloud().getCloudId();
				// A failure here is caught below and answers 500; on success the status is 200 and
				// no body is written.
				pciAuthorizationTokensService.updateAllUserTokens(cloudId, cloudName);
				response.setStatus(200);
			} catch (Exception e) {
				response.setStatus(500);
				logger.trace("error trying to load elements  ..........." + e);
				logger.error("error trying to load elements  ..........." + e.getMessage());
			}
		}

}
