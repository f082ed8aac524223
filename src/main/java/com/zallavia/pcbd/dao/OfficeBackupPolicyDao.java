package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;

/**
 * Office 365 policies (OneDrive, Exchange, SharePoint) and Google policies (Gmail, Google Drive)
 * of a cloud. Policy types are matched ignoring case, since callers pass "Exchange" as well as
 * "EXCHANGE".
 */
@Repository
public class OfficeBackupPolicyDao {

    private static final String POLICY_NAME = "policyName";

    private static final String POLICY_TYPE = "policyType";

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public OfficeBackupPolicyDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The Office 365 policy of this name (and of this type, when one is given), or null. */
    public OfficeBackupPolicy getOfficeBackupPolicy(int cloudId, String policyName, String policyType) {
        return template(cloudId).findOne(query(policyOfType(policyName, policyType)), OfficeBackupPolicy.class);
    }

    /**
     * The Office 365 policy of the device's user for the device's product (OneDrive, Outlook or
     * SharePoint); null when the device, its user or the policy is not found.
     */
    public OfficeBackupPolicy getOfficeBackupPolicyForDeviceUUID(int cloudId, String deviceUUID) {
        MongoTemplate template = template(cloudId);
        Device device = template.findOne(query(where("deviceUUID").is(deviceUUID)), Device.class);
        if (device == null) {
            return null;
        }
        User user = template.findOne(query(where("userName").is(device.getUserName())), User.class);
        if (user == null) {
            return null;
        }
        String policyName = null;
        if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(device.getOsType())) {
            policyName = user.getOneDrivePolicyName();
        } else if (Device.TYPE.OUTLOOK.getProduct().equalsIgnoreCase(device.getOsType())) {
            policyName = user.getExchangePolicyName();
        } else if (Device.TYPE.SHAREPOINT.getProduct().equalsIgnoreCase(device.getOsType())) {
            policyName = user.getSpPolicyName();
        }
        if (StringUtils.isEmpty(policyName)) {
            return null;
        }
        return template.findOne(query(where(POLICY_NAME).is(policyName)), OfficeBackupPolicy.class);
    }

    /** Inserts the policy, or replaces the stored one when it carries its id. */
    public void saveOfficeBackupPolicy(int cloudId, OfficeBackupPolicy officeBackupPolicy) {
        template(cloudId).save(officeBackupPolicy);
    }

    public List<OfficeBackupPolicy> loadAllOneDriveBackupPolicies(int cloudId) {
        return template(cloudId).findAll(OfficeBackupPolicy.class);
    }

    /** The Office 365 policies of one type. */
    public List<OfficeBackupPolicy> loadAllOneDriveBackupPolicies(int cloudId, String policyType) {
        return template(cloudId).find(query(ofType(policyType)), OfficeBackupPolicy.class);
    }

    /** The Office 365 policies of one type, sorted by name. */
    public List<OfficeBackupPolicy> loadAllOfficePoliciesBasedOnType(int cloudId, String policyType) {
        return template(cloudId).find(query(ofType(policyType)).with(Sort.by(POLICY_NAME)),
                OfficeBackupPolicy.class);
    }

    /**
     * One page of the Office 365 policies of one type, sorted by name. pageIndex counts pages
     * from 0; a page holds the cloud's reportDisplayRecords rows.
     */
    public List<OfficeBackupPolicy> getAllOfficePoliciesWithPagination(int cloudId, int pageIndex, String policyType) {
        return template(cloudId).find(cloudDao.page(query(ofType(policyType)), cloudId, pageIndex, 0, POLICY_NAME),
                OfficeBackupPolicy.class);
    }

    /** As above, among the policies whose names are listed, of any type. */
    public List<OfficeBackupPolicy> getAllOfficePoliciesWithPagination(int cloudId, List<String> policyNames,
            int pageIndex) {
        return template(cloudId).find(cloudDao.page(query(where(POLICY_NAME).in(names(policyNames))), cloudId,
                pageIndex, 0, POLICY_NAME), OfficeBackupPolicy.class);
    }

    /** Number of Office 365 policies of one type. */
    public long getOfficeBkpPoliciesCount(int cloudId, String policyType) {
        return template(cloudId).count(query(ofType(policyType)), OfficeBackupPolicy.class);
    }

    /** Number of Office 365 policies of one type whose names are listed. */
    public long getOfficeBkpPoliciesCount(int cloudId, List<String> policyNames, String policyType) {
        return template(cloudId).count(query(ofType(policyType).and(POLICY_NAME).in(names(policyNames))),
                OfficeBackupPolicy.class);
    }

    /** The Gmail or Google Drive policy of this name (and of this type, when one is given), or null. */
    public GmailBackupPolicy getGmailBackupPolicy(int cloudId, String policyName, String policyType) {
        return template(cloudId).findOne(query(policyOfType(policyName, policyType)), GmailBackupPolicy.class);
    }

    /** Inserts the policy, or replaces the stored one when it carries its id. */
    public void saveGmailBackupPolicy(int cloudId, GmailBackupPolicy gmailBackupPolicy) {
        template(cloudId).save(gmailBackupPolicy);
    }

    /** The Google policies of one type ("Gmail" or "Google Drive"). */
    public List<GmailBackupPolicy> loadAllGmailBackupPolicies(int cloudId, String policyType) {
        return template(cloudId).find(query(ofType(policyType)), GmailBackupPolicy.class);
    }

    /** One page of the Google policies of one type, sorted by name; pages count from 0. */
    public List<GmailBackupPolicy> getAllGmailPoliciesWithPagination(int cloudId, int pageIndex, String policyType) {
        return template(cloudId).find(cloudDao.page(query(ofType(policyType)), cloudId, pageIndex, 0, POLICY_NAME),
                GmailBackupPolicy.class);
    }

    /** Number of Google policies of one type. */
    public long getGmailBkpPoliciesCount(int cloudId, String policyType) {
        return template(cloudId).count(query(ofType(policyType)), GmailBackupPolicy.class);
    }

    /** Name and, when given, type (any case) of an Office 365 or Google policy. */
    static Criteria policyOfType(String policyName, String policyType) {
        Criteria criteria = where(POLICY_NAME).is(policyName);
        if (StringUtils.isNotEmpty(policyType)) {
            criteria = criteria.and(POLICY_TYPE).regex(ignoreCase(policyType));
        }
        return criteria;
    }

    /** The policy type, matched ignoring case. */
    private static Criteria ofType(String policyType) {
        return where(POLICY_TYPE).regex(ignoreCase(StringUtils.defaultString(policyType)));
    }

    private static Pattern ignoreCase(String value) {
        return Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE);
    }

    /** A null list reads as an empty one, so $in matches nothing. */
    private static List<String> names(List<String> policyNames) {
        return CollectionUtils.isEmpty(policyNames) ? new ArrayList<>() : policyNames;
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }
}
