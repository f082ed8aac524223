package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;

/**
 * Devices of a cloud, each looked up by its UUID, and the policy name shown on their backup
 * overviews.
 */
@Repository
public class DeviceDao {

    private static final String DEVICE_UUID = "deviceUUID";

    private static final String DEVICE_NAME = "deviceName";

    /** Os types of the devices that back up Office 365 and Google accounts rather than machines. */
    private static final List<String> ACCOUNT_PRODUCTS = Arrays.asList(Device.TYPE.ONEDRIVE.getProduct(),
            Device.TYPE.OUTLOOK.getProduct(), Device.TYPE.SHAREPOINT.getProduct(), Device.TYPE.GMAIL.getProduct(),
            Device.TYPE.GOOGLEDRIVE.getProduct());

    private final CloudDatabases cloudDatabases;

    private final CloudDao cloudDao;

    public DeviceDao(CloudDatabases cloudDatabases, CloudDao cloudDao) {
        this.cloudDatabases = cloudDatabases;
        this.cloudDao = cloudDao;
    }

    /** The device of this UUID, or null; the cloud name is not used. */
    public Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID) {
        return template(cloudId).findOne(query(where(DEVICE_UUID).is(deviceUUID)), Device.class);
    }

    /**
     * One page of the devices sorted by name, of the device type policyType (any case) when one
     * is given. pageIndex counts pages from 0; a page holds the cloud's reportDisplayRecords rows.
     */
    public List<Device> getAllWithPagination(int cloudId, int pageIndex, String policyType) {
        return template(cloudId).find(cloudDao.page(query(ofDeviceType(policyType)), cloudId, pageIndex, 0,
                DEVICE_NAME), Device.class);
    }

    /** The devices of the listed names, of the device type policyType when one is given. */
    public List<Device> findDeviceByNames(int cloudId, List<String> deviceNames, String policyType) {
        List<String> names = CollectionUtils.isEmpty(deviceNames) ? new ArrayList<>() : deviceNames;
        return template(cloudId).find(query(ofDeviceType(policyType).and(DEVICE_NAME).in(names))
                .with(Sort.by(DEVICE_NAME)), Device.class);
    }

    /** The devices of the user. */
    public List<Device> getAllDevicesByUserName(int cloudId, String userName) {
        return template(cloudId).find(query(where("userName").is(userName)).with(Sort.by(DEVICE_NAME)), Device.class);
    }

    /** The devices of this os type, matched ignoring case. */
    public List<Device> getAllDevicesByOsType(int cloudId, String osType) {
        return template(cloudId).find(query(where("osType").regex(ignoreCase(StringUtils.defaultString(osType)))),
                Device.class);
    }

    /** The devices that are blocked. */
    public List<Device> getAllBlockedDevices(int cloudId) {
        return template(cloudId).find(query(where("blocked").is(true)).with(Sort.by(DEVICE_NAME)), Device.class);
    }

    /** Number of machine devices (account products left out); blocked devices count only with includeBlocked. */
    public long countDevices(int cloudId, boolean includeBlocked) {
        Criteria machines = where("osType").nin(ACCOUNT_PRODUCTS.stream().map(DeviceDao::ignoreCase).toArray());
        Query query = query(includeBlocked ? machines : machines.and("blocked").ne(true));
        return template(cloudId).count(query, Device.class);
    }

    /** Every device, read only for its user name and os type. */
    public List<Device> getAllDeviceOwners(int cloudId) {
        Query query = new Query();
        query.fields().include("userName", "osType");
        return template(cloudId).find(query, Device.class);
    }

    /** Records the agent version that the device now runs. */
    public void updateClientVersion(int cloudId, String deviceUUID, String clientVersion) {
        template(cloudId).updateFirst(query(where(DEVICE_UUID).is(deviceUUID)),
                new Update().set("clientVersion", clientVersion), Device.class);
    }

    /** The user's devices of this os type, matched ignoring case. */
    public List<Device> getAllDeviceByUserNameAndOstype(int cloudId, String userName, String osType) {
        return template(cloudId).find(query(where("userName").is(userName).and("osType")
                .regex(ignoreCase(StringUtils.defaultString(osType)))), Device.class);
    }

    /**
     * Sets the backup policy name on the backup overviews of the user's machine devices (those
     * that are not Office 365 or Google devices).
     */
    public void updatePolicyNameInDeviceBkpOverview(int cloudId, String userName, String policyName) {
        List<Device> devices = template(cloudId).find(query(where("userName").is(userName)), Device.class).stream()
                .filter(device -> device.getOsType() == null || ACCOUNT_PRODUCTS.stream()
                        .noneMatch(product -> product.equalsIgnoreCase(device.getOsType())))
                .collect(Collectors.toList());
        updateOverviews(cloudId, devices, policyName);
    }

    /**
     * Sets the policy name on the backup overviews of the user's devices of the Office 365
     * product of policyType: OneDrive for ODB, Outlook for Exchange, SharePoint for SharePoint.
     */
    public void updateODBPolicyNameInDeviceBkpOverview(int cloudId, String userName, String policyName,
            String policyType) {
        String osType = null;
        if (OfficeBackupPolicy.TYPE.ODB.toString().equalsIgnoreCase(policyType)) {
            osType = Device.TYPE.ONEDRIVE.getProduct();
        } else if (OfficeBackupPolicy.TYPE.EXCHANGE.toString().equalsIgnoreCase(policyType)) {
            osType = Device.TYPE.OUTLOOK.getProduct();
        } else if (OfficeBackupPolicy.TYPE.SHAREPOINT.toString().equalsIgnoreCase(policyType)) {
            osType = Device.TYPE.SHAREPOINT.getProduct();
        }
        if (osType != null) {
            updateOverviews(cloudId, getAllDeviceByUserNameAndOstype(cloudId, userName, osType), policyName);
        }
    }

    private void updateOverviews(int cloudId, List<Device> devices, String policyName) {
        List<String> deviceUUIDs = devices.stream().map(Device::getDeviceUUID).collect(Collectors.toList());
        if (!deviceUUIDs.isEmpty()) {
            template(cloudId).updateMulti(query(where(DEVICE_UUID).in(deviceUUIDs)),
                    new Update().set("policyName", policyName), DeviceBackupOverView.class);
        }
    }

    private static Criteria ofDeviceType(String policyType) {
        return StringUtils.isEmpty(policyType) ? new Criteria() : where("deviceType").regex(ignoreCase(policyType));
    }

    private static Pattern ignoreCase(String value) {
        return Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE);
    }

    private MongoTemplate template(int cloudId) {
        return cloudDatabases.forCloud(cloudId);
    }

    /**
     * The devices that pass the report filters, sorted by user and device name: of the listed
     * users when userNames is not null, of userName, deviceName and the os type (any case) when not
     * blank, and blocked devices only with includeBlocked.
     */
    public List<Device> getDevicesForReport(int cloudId, List<String> userNames, String userName, String deviceName,
            String osType, boolean includeBlocked) {
        List<Criteria> filters = new ArrayList<>();
        if (userNames != null) {
            filters.add(where("userName").in(userNames));
        }
        if (StringUtils.isNotBlank(userName)) {
            filters.add(where("userName").is(userName));
        }
        if (StringUtils.isNotBlank(deviceName)) {
            filters.add(where(DEVICE_NAME).is(deviceName));
        }
        if (StringUtils.isNotBlank(osType)) {
            filters.add(where("osType").regex(ignoreCase(osType)));
        }
        if (!includeBlocked) {
            filters.add(where("blocked").ne(true));
        }
        Criteria criteria = filters.isEmpty() ? new Criteria()
                : new Criteria().andOperator(filters.toArray(new Criteria[0]));
        return template(cloudId).find(query(criteria).with(Sort.by("userName", DEVICE_NAME)), Device.class);
    }
}
