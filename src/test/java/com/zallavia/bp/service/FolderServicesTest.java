/*
 * Checks three folder services against one cloud database: the policy's backup folders, the
 * folders a user adds to or excludes from a device's backup, and the policy information a device
 * reads. Setup stores device dev-1 for user ann, a user document that points ann at policy Default
 * and office policy ODB, and the Default policy itself. Saving a user folder is expected to
 * normalise the path and to skip a path the user already has or the mapped policy already lists.
 * Reading policy information joins that policy with the user's folders and depends on the cloud's
 * settings. A device with no user is refused with status 204.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.AbstractContextTest;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.paracloud.element.bp.UserExcludedFolderElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.SQLBackupFolders;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDefinedFolders;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Backup folders, the folders a user adds to or excludes from a device's backup, and the policy
 * information a device reads (BackupFolderController, UserDefinedFolderController).
 */
class FolderServicesTest extends AbstractContextTest {

    private static final int CLOUD_ID = 3003;
    private static final String CLOUD_NAME = "tgw-folders";
    /**
     * The two folder types, set on each saved element and passed again when deleting, so that
     * inclusions and exclusions are stored and listed apart.
     */
    private static final String INCLUSION = "INCLUSION";
    private static final String EXCLUSION = "EXCLUSION";

    @Autowired
    private BackupFolderService backupFolderService;

    @Autowired
    private UserDefinedFolderService userDefinedFolderService;

    @Autowired
    private UserExcludedFolderService userExcludedFolderService;

    @Autowired
    private UserDefinedFoldersDao userDefinedFoldersDao;

    @Autowired
    private BackupPolicyDao backupPolicyDao;

    @Autowired
    private OfficeBackupPolicyDao officeBackupPolicyDao;

    /**
     * The cloud's template, refreshed in setup and used to insert raw device, user and cloud
     * documents.
     */
    private MongoTemplate db;

    @BeforeEach
    void storeDeviceUserAndPolicy() {
        db = cloudDatabases.forCloud(CLOUD_ID);
        db.getDb().drop();
        storeDevice("dev-1", "ann", "Windows", "BACKUP");
        // The user document names both policies: Default for backup devices and ODB for the office
        // device test.
        db.insert(new Document("userName", "ann").append("policyName", "Default")
                .append("oneDrivePolicyName", "ODB"), db.getCollectionName(User.class));
        // The Default policy's folders, exclusion, SQL folder and filters are the values the
        // duplicate and policy information tests compare against.
        backupPolicyDao.saveBackupPolicy(CLOUD_ID, CLOUD_NAME, backupPolicy());
    }

    @Test
    void backupFoldersAreKeptOnePerPath() {
        backupFolderService.saveBackupFolder(CLOUD_ID, CLOUD_NAME, backupFolder("C:\\Users", "Windows"));
        backupFolderService.saveBackupFolder(CLOUD_ID, CLOUD_NAME, backupFolder("/home", "Linux"));
        // This saves a path that is already stored, with a new OS type, so it must replace the
        // first record rather than add a third.
        backupFolderService.saveBackupFolder(CLOUD_ID, CLOUD_NAME, backupFolder("C:\\Users", "Windows 11"));

        assertEquals(2, backupFolderService.getAllBackupFolders(CLOUD_ID, CLOUD_NAME).size());
        assertEquals("Windows 11", backupFolderService.getBackupFolder(CLOUD_ID, CLOUD_NAME, "C:\\Users").getOsType());
        assertEquals("Linux", backupFolderService.getBackupFolder(CLOUD_ID, CLOUD_NAME, "/home").getOsType());
        // A path with no record gives null rather than an exception.
        assertNull(backupFolderService.getBackupFolder(CLOUD_ID, CLOUD_NAME, "D:\\none"));
    }

    @Test
    void userFoldersAreSavedNormalisedListedAndDeleted() {
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\Projects", INCLUSION));
        // This Java literal holds a doubled backslash, C:\\Music. The listing below expects
        // C:\Music, so the save collapses the doubled separator.
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\\\Music", INCLUSION));
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\Projects\\tmp", EXCLUSION));

        // Inclusions come back in save order, and the exclusion saved for the same device is not
        // among them.
        assertEquals(List.of("C:\\Projects", "C:\\Music"), paths(userDefinedFolderService
                .getAllUserDefinedFolders(CLOUD_ID, CLOUD_NAME, "dev-1", "ann")));
        assertEquals(List.of("C:\\Projects\\tmp"), exclusions());

        // The delete names the folder type as well as the path, so the exclusion below C:\Projects
        // survives it.
        userDefinedFolderService.deleteUserDefinedFolder(CLOUD_ID, CLOUD_NAME, "C:\\Projects", "dev-1", "ann",
                INCLUSION);

        assertEquals(List.of("C:\\Music"), paths(userDefinedFolderService
                .getAllUserDefinedInclusionFolders(CLOUD_ID, CLOUD_NAME, "dev-1", "ann")));
        assertEquals(List.of("C:\\Projects\\tmp"), exclusions());
    }

    @Test
    void aFolderAlreadyListedForTheUserOrByThePolicyIsNotSavedAgain() {
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\Projects", INCLUSION));
        // After its doubled backslash is collapsed, this path equals the one just saved, so it
        // counts as a duplicate and is not stored again.
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\\\Projects", INCLUSION));
        // The Default policy already backs up this folder, so it is not added as a user inclusion.
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME,
                folder("C:\\Users\\ann\\Documents", INCLUSION));
        // The Default policy already excludes this folder, so it is not stored as a user exclusion
        // either.
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME,
                folder("C:\\Users\\ann\\AppData", EXCLUSION));

        assertEquals(List.of("C:\\Projects"), paths(userDefinedFolderService
                .getAllUserDefinedInclusionFolders(CLOUD_ID, CLOUD_NAME, "dev-1", "ann")));
        assertEquals(List.of(), exclusions());
    }

    @Test
    void officeDeviceFoldersGetALeadingSlashAndAreCheckedAgainstTheOfficePolicy() {
        // Same user ann, but the ONEDRIVE device type makes saves check against the office policy
        // instead of Default.
        storeDevice("odb-1", "ann", "OneDrive", "ONEDRIVE");
        OfficeBackupPolicy odb = new OfficeBackupPolicy();
        odb.setPolicyName("ODB");
        odb.setBackupFolders(List.of(backupFolders("/Documents")));
        // Named ODB to match the oneDrivePolicyName that setup gave ann.
        officeBackupPolicyDao.saveOfficeBackupPolicy(CLOUD_ID, odb);

        // A folder saved without a leading slash is stored as "/Projects".
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("odb-1", "Projects", INCLUSION));
        // "Documents" becomes "/Documents", which the office policy already lists, so it is not
        // stored.
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("odb-1", "Documents", INCLUSION));

        assertEquals(List.of("/Projects"), paths(userDefinedFolderService
                .getAllUserDefinedInclusionFolders(CLOUD_ID, CLOUD_NAME, "odb-1", "ann")));
    }

    @Test
    void aDeviceWithoutAUserIsRefused() {
        // The raw document carries an explicit null userName.
        storeDevice("dev-2", null, "Windows", "BACKUP");

        // Both the folder save and the policy information call must throw BaseException with
        // status 204 for a device that has no user.
        BaseException saveRefusal = assertThrows(BaseException.class, () -> userDefinedFolderService
                .saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("dev-2", "C:\\Projects", INCLUSION)));
        BaseException infoRefusal = assertThrows(BaseException.class, () -> userDefinedFolderService
                .getBluSyncPortalBackupPolicy(CLOUD_ID, CLOUD_NAME, "dev-2", cloud(false)));

        assertEquals(204, saveRefusal.getErrorStatus());
        assertEquals(204, infoRefusal.getErrorStatus());
        // The lookup reads the DAO directly, under user ann and device dev-2, to show that the
        // refused save wrote nothing.
        assertTrue(userDefinedFoldersDao.getAllUserDefinedInclusionFolders(CLOUD_ID, CLOUD_NAME, "dev-2", "ann")
                .isEmpty());
    }

    @Test
    void policyInfoJoinsThePolicyWithTheUsersFolders() {
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\Projects", INCLUSION));
        userDefinedFolderService.saveUserDefinedFolders(CLOUD_ID, CLOUD_NAME, folder("C:\\Projects\\tmp", EXCLUSION));

        // cloud(true) adds the "SQL Backup Enabled" detail, so the result includes the policy's
        // SQL folders.
        BluSyncPortalBackupPolicyElement info = userDefinedFolderService.getBluSyncPortalBackupPolicy(CLOUD_ID,
                CLOUD_NAME, "dev-1", cloud(true));

        assertEquals(List.of("C:\\Users\\ann\\Documents"), info.getDefaultFolders());
        assertEquals(List.of("C:\\Projects"), info.getUserDefinedFolders());
        assertEquals(List.of("C:\\Projects\\tmp"), info.getUserExcludedFolders());
        // The policy's two filters, pdf and docx, come back as one comma-joined string in list
        // order.
        assertEquals("pdf,docx", info.getFileTypes());
        assertEquals("include", info.getFilterType());
        assertEquals("2048", info.getMaxSizeAllowed());
        assertEquals(List.of("D:\\SQL"), info.getUserSQLBackupFolders());
        // Setup gives the device canAdminRestore true and the policy allowEndUserTocontrolRestore
        // true, and the test expects both flags on the result to be true.
        assertTrue(info.isCanAdminRestore());
        assertTrue(info.isShowdisableAdminRestore());
        // Without the SQL detail the SQL folder list is null, not empty.
        assertNull(userDefinedFolderService.getBluSyncPortalBackupPolicy(CLOUD_ID, CLOUD_NAME, "dev-1", cloud(false))
                .getUserSQLBackupFolders());
    }

    @Test
    void userExcludedFoldersAreListedWithTheMappedPolicy() {
        userExcludedFolderService.saveUserExcludedFolders(CLOUD_ID, CLOUD_NAME, excluded("C:\\Temp"));
        userExcludedFolderService.saveUserExcludedFolders(CLOUD_ID, CLOUD_NAME, excluded("C:\\Cache"));
        // The delete matches on path, device and user, so C:\Cache stays.
        userExcludedFolderService.deleteUserExcludedFolder(CLOUD_ID, CLOUD_NAME, "C:\\Temp", "dev-1", "ann");

        assertEquals(List.of("C:\\Cache"), userExcludedFolderService
                .getAllUserExcludedFolders(CLOUD_ID, CLOUD_NAME, "dev-1", "ann").stream()
                .map(UserExcludedFolderElement::getFolderPath).toList());
        // In this service's policy information call the user name comes before the device id.
        BluSyncPortalBackupPolicyElement info = userExcludedFolderService.getBluSyncPortalBackupPolicy(CLOUD_ID,
                CLOUD_NAME, "ann", "dev-1");
        assertEquals("pdf,docx", info.getFileTypes());
        assertEquals(List.of("C:\\Users\\ann\\Documents"), info.getDefaultFolders());
        assertEquals(List.of("C:\\Cache"), info.getUserExcludedFolders());
        // No user document exists for bob, so no policy is found and the default folder list is
        // null.
        assertNull(userExcludedFolderService.getBluSyncPortalBackupPolicy(CLOUD_ID, CLOUD_NAME, "bob", "dev-1")
                .getDefaultFolders());
    }

    /**
     * Inserts a raw device document, so a null userName is stored as given. Every device stored
     * here has canAdminRestore set to true.
     */
    private void storeDevice(String deviceUUID, String userName, String osType, String deviceType) {
        db.insert(new Document("deviceUUID", deviceUUID).append("deviceName", "Laptop " + deviceUUID)
                .append("userName", userName).append("osType", osType).append("deviceType", deviceType)
                .append("canAdminRestore", true), db.getCollectionName(Device.class));
    }

    /**
     * Reads dev-1's exclusions for ann straight from the DAO, since the service listings used here
     * return inclusions.
     */
    private List<String> exclusions() {
        return userDefinedFoldersDao.getAllUserDefinedExclusionFolders(CLOUD_ID, CLOUD_NAME, "dev-1", "ann").stream()
                .map(UserDefinedFolders::getFolderPath).toList();
    }

    /**
     * Builds a Cloud through the template's converter from a Document, so its fields are filled by
     * mapping rather than by setters. The SQL backup flag adds one customisable detail with that
     * exact name.
     */
    private Cloud cloud(boolean sqlBackupEnabled) {
        List<Document> details = sqlBackupEnabled ? List.of(new Document("name", "SQL Backup Enabled")) : List.of();
        return db.getConverter().read(Cloud.class, new Document("cloudId", CLOUD_ID).append("cloudName", CLOUD_NAME)
                .append("cloudCustomisableDetails", details));
    }

    /**
     * Policy Default, with one value in each field that the folder and policy information tests
     * compare against.
     */
    private static BackupPolicy backupPolicy() {
        BackupPolicy policy = new BackupPolicy();
        policy.setPolicyName("Default");
        policy.setBackupFolders(List.of(backupFolders("C:\\Users\\ann\\Documents")));
        ExcludedFolders excluded = new ExcludedFolders();
        excluded.setFolderPath("C:\\Users\\ann\\AppData");
        policy.setExcludedFolders(List.of(excluded));
        SQLBackupFolders sql = new SQLBackupFolders();
        sql.setFolderPath("D:\\SQL");
        policy.setSqlBackupFolders(List.of(sql));
        policy.setInclusionFilter(List.of(filter("pdf"), filter("docx")));
        policy.setFilterType("include");
        policy.setMaxFileSize("2048");
        policy.setAllowEndUserTocontrolRestore(true);
        return policy;
    }

    /**
     * Both filters share the name Documents and differ only by extension. The policy information
     * joins the extensions into its file types.
     */
    private static InclusionFilter filter(String extension) {
        InclusionFilter filter = new InclusionFilter();
        filter.setFilterName("Documents");
        filter.setExtensionName(extension);
        return filter;
    }

    private static BackupFolders backupFolders(String path) {
        BackupFolders folders = new BackupFolders();
        folders.setFolderPath(path);
        return folders;
    }

    private static BackupFolderElement backupFolder(String path, String osType) {
        BackupFolderElement element = new BackupFolderElement();
        element.setFolderPath(path);
        element.setOsType(osType);
        return element;
    }

    private static UserDefinedFolderElement folder(String path, String folderType) {
        return folder("dev-1", path, folderType);
    }

    /**
     * Every folder built here belongs to user ann; only the device, path and type vary.
     */
    private static UserDefinedFolderElement folder(String deviceUUID, String path, String folderType) {
        UserDefinedFolderElement element = new UserDefinedFolderElement();
        element.setDeviceUUID(deviceUUID);
        element.setUserName("ann");
        element.setFolderPath(path);
        element.setFolderType(folderType);
        return element;
    }

    private static UserExcludedFolderElement excluded(String path) {
        UserExcludedFolderElement element = new UserExcludedFolderElement();
        element.setDeviceUUID("dev-1");
        element.setUserName("ann");
        element.setFolderPath(path);
        return element;
    }

    /**
     * Keeps the listing's order, so tests that compare paths also check the order of saves.
     */
    private static List<String> paths(List<UserDefinedFolderElement> elements) {
        return elements.stream().map(UserDefinedFolderElement::getFolderPath).toList();
    }
}
