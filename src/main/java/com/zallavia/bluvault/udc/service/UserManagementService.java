package com.zallavia.bluvault.udc.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jakarta.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;

/**
 * The users of a cloud: sign-in with user name and password, lookups by name or email address,
 * and the lists of admins, blocked users and users without an agent. A blocked user is one that
 * is not active.
 */
@Service
public class UserManagementService {

    /** Device os types of the products whose "device" is a mailbox, drive or site, not an agent. */
    private static final Device.TYPE[] ACCOUNT_PRODUCTS = { Device.TYPE.ONEDRIVE, Device.TYPE.OUTLOOK,
            Device.TYPE.SHAREPOINT, Device.TYPE.GMAIL, Device.TYPE.GOOGLEDRIVE };

    @Resource
    private UserDao userDao;

    @Resource
    private DeviceDao deviceDao;

    /**
     * Signs the user in: the password must match the one stored for the user (kept as the
     * lower-case hex SHA-256 of the password). An unknown user or a wrong password is refused with
     * 401, a blocked user with 403.
     */
    public User authenticate(int cloudId, String cloudName, String userName, String password) {
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            throw new BaseException("user name and password are required", 401);
        }
        User user = userDao.getUserByName(cloudId, userName);
        String storedHash = user == null ? null : userDao.getPasswordHash(cloudId, userName);
        if (storedHash == null || !passwordMatches(password, storedHash)) {
            throw new BaseException("invalid user name or password", 401);
        }
        if (!user.isActive()) {
            throw new BaseException("user " + userName + " is blocked", 403);
        }
        return user;
    }

    /** The user of this name; refused with 401 when the cloud has no such user. */
    public User getUserDetails(int cloudId, String cloudName, String userName) {
        User user = StringUtils.isEmpty(userName) ? null : userDao.getUserByName(cloudId, userName);
        if (user == null) {
            throw new BaseException("no user " + userName + " in cloud " + cloudName, 401);
        }
        return user;
    }

    /** The user of this name, or null. */
    public UserElement getUserInfo(int cloudId, String cloudName, String userName) {
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        return toElement(userDao.getUserInfoByName(cloudId, cloudName, userName));
    }

    /** The user whose name, or else whose email address, is the given value; null when none. */
    public UserElement getUserByUserNameOrEmail(Cloud cloud, String userNameOrEmail) {
        if (StringUtils.isEmpty(userNameOrEmail)) {
            return null;
        }
        User user = userDao.getUserByName(cloud.getCloudId(), userNameOrEmail);
        if (user == null) {
            user = userDao.getUserByEmail(cloud.getCloudId(), userNameOrEmail);
        }
        return toElement(user);
    }

    /**
     * Stores the changed properties of the user (found by its name); what the stored record holds
     * beyond them, such as the password, stays.
     */
    public void updateUserInfo(int cloudId, String cloudName, User user) {
        userDao.updateUser(cloudId, user);
    }

    /** The full admins (read-only admins are listed by getAllReadOnlyAdmins). */
    public List<User> getAllAdmins(int cloudId, String cloudName) {
        List<User> admins = new ArrayList<User>();
        for (User admin : userDao.getAllAdmins(cloudId)) {
            if (!admin.isReadOnlyAdmin()) {
                admins.add(admin);
            }
        }
        return admins;
    }

    /** The read-only admins, in a list that the caller may add to. */
    public List<UserElement> getAllReadOnlyAdmins(int cloudId) {
        return toElements(userDao.getAllReadOnlyAdmins(cloudId));
    }

    public List<UserElement> getAllBlockedUsers(int cloudId) {
        return toElements(userDao.getAllBlockedUsers(cloudId));
    }

    /** Number of users whose sync policy is this one. */
    public long getSyncPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
        return userDao.getSyncPolicyMappedUserCountbyPolicyName(cloudId, policyName);
    }

    /**
     * The users enabled for the product (see product(); Backup when blank or unknown)
     * that have no device of it, sorted by name: only those whose policy of the product is listed
     * when policyNames is not empty, and blocked users only with showBlockedUsers. The whole list
     * comes back whatever the page number, since callers cut their page from it.
     */
    public List<UserElement> getAllUsersWithoutdevice(int cloudId, int pageNumber, List<String> policyNames,
            boolean showBlockedUsers, String productType) {
        Device.TYPE product = product(productType);
        Set<String> usersWithDevice = new HashSet<String>();
        for (Device device : deviceDao.getAllDeviceOwners(cloudId)) {
            if (device.getUserName() != null && product == productOf(device.getOsType())) {
                usersWithDevice.add(device.getUserName().toLowerCase(Locale.ROOT));
            }
        }
        List<UserElement> elements = new ArrayList<UserElement>();
        for (User user : userDao.getUsersEnabledForProduct(cloudId, enabledProperty(product),
                policyProperty(productType), policyNames, showBlockedUsers)) {
            if (user.getUserName() != null
                    && !usersWithDevice.contains(user.getUserName().toLowerCase(Locale.ROOT))) {
                elements.add(toElement(user));
            }
        }
        return elements;
    }

    private static boolean passwordMatches(String password, String storedHash) {
        byte[] given = DigestUtils.sha256Hex(password).getBytes(StandardCharsets.US_ASCII);
        byte[] stored = storedHash.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        return MessageDigest.isEqual(given, stored);
    }

    /** The product of a Device.TYPE product name or a report's product type ("ODB", "Exchange"). */
    private static Device.TYPE product(String productType) {
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)) {
            return Device.TYPE.ONEDRIVE;
        } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)) {
            return Device.TYPE.OUTLOOK;
        }
        for (Device.TYPE type : Device.TYPE.values()) {
            if (type.getProduct().equalsIgnoreCase(productType)) {
                return type;
            }
        }
        return Device.TYPE.BACKUP;
    }

    /** The product of a device: its os type names it, except for agents, whose os type is the system's. */
    private static Device.TYPE productOf(String osType) {
        for (Device.TYPE type : ACCOUNT_PRODUCTS) {
            if (type.getProduct().equalsIgnoreCase(osType)) {
                return type;
            }
        }
        return Device.TYPE.BACKUP;
    }

    /** The user property telling that the user takes part in the product (sites for SharePoint). */
    private static String enabledProperty(Device.TYPE product) {
        switch (product) {
        case ONEDRIVE:
            return "onedriveBkpEnabled";
        case OUTLOOK:
            return "exchangeBkpEnabled";
        case SHAREPOINT:
            return "site";
        case GMAIL:
            return "gmailBkpEnabled";
        case GOOGLEDRIVE:
            return "gdriveBkpEnabled";
        default:
            return "backupEnabled";
        }
    }

    /** The user property holding the user's policy of the product (the backup policy when blank or unknown). */
    public static String policyProperty(String productType) {
        switch (product(productType)) {
        case ONEDRIVE:
            return "oneDrivePolicyName";
        case OUTLOOK:
            return "exchangePolicyName";
        case SHAREPOINT:
            return "spPolicyName";
        case GMAIL:
            return "gmailPolicyName";
        case GOOGLEDRIVE:
            return "gdrivePolicyName";
        default:
            return "policyName";
        }
    }

    private static List<UserElement> toElements(List<User> users) {
        List<UserElement> elements = new ArrayList<UserElement>();
        for (User user : users) {
            elements.add(toElement(user));
        }
        return elements;
    }

    private static UserElement toElement(User user) {
        if (user == null) {
            return null;
        }
        UserElement element = new UserElement();
        BeanUtils.copyProperties(user, element);
        return element;
    }
}
