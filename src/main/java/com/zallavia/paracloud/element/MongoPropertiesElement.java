/*
 * Mutable holder for connection, proxy, directory and backup-target settings, filled and read
 * field by field through the implicit no-argument constructor and the matching getters and
 * setters. All sixteen fields are Strings, so ports, flags and identifiers arrive and leave as
 * text, with no parsing or checking here, and any conversion falls to whoever reads them.
 * Instances share no state, and the calls can come in any order.
 */
package com.zallavia.paracloud.element;

/**
 * MongoProperties as the portal sends and receives them, with the id as its hex string.
 */
public class MongoPropertiesElement {

    /**
     * No default is assigned, so an id that was never set stays null through getId.
     */
    private String id;
    private String mongoIp;
    private String proxyHost;
    /**
     * The port is kept as text rather than a number, so a value such as "8080" is stored unchanged
     * and a non-numeric value is not rejected here.
     */
    private String proxyPort;
    private String proxyUserName;
    private String proxyPassword;
    private String archivedir;
    private String backupdir;
    /**
     * Under JavaBeans naming the accessor getBackblaze_id yields the property backblaze_id, so
     * renaming this field or its accessors changes the name that any bean-based mapper reads and
     * writes.
     */
    private String backblaze_id;
    private String application_key;
    private String backblaze_bucket;
    private String customer_name;
    /**
     * These flag-like values are held as Strings, so "true", "false" or any other text is stored
     * as given, and null (never set) stays distinct from "false".
     */
    private String backblaze_backup;
    private String encrypt_backup;
    private String hostedSetup;
    private String hostedNginixSetup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMongoIp() {
        return mongoIp;
    }

    public void setMongoIp(String mongoIp) {
        this.mongoIp = mongoIp;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getArchivedir() {
        return archivedir;
    }

    public void setArchivedir(String archivedir) {
        this.archivedir = archivedir;
    }

    public String getBackupdir() {
        return backupdir;
    }

    public void setBackupdir(String backupdir) {
        this.backupdir = backupdir;
    }

    public String getBackblaze_id() {
        return backblaze_id;
    }

    public void setBackblaze_id(String backblaze_id) {
        this.backblaze_id = backblaze_id;
    }

    public String getApplication_key() {
        return application_key;
    }

    public void setApplication_key(String application_key) {
        this.application_key = application_key;
    }

    public String getBackblaze_bucket() {
        return backblaze_bucket;
    }

    public void setBackblaze_bucket(String backblaze_bucket) {
        this.backblaze_bucket = backblaze_bucket;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getBackblaze_backup() {
        return backblaze_backup;
    }

    public void setBackblaze_backup(String backblaze_backup) {
        this.backblaze_backup = backblaze_backup;
    }

    public String getEncrypt_backup() {
        return encrypt_backup;
    }

    public void setEncrypt_backup(String encrypt_backup) {
        this.encrypt_backup = encrypt_backup;
    }

    public String getHostedSetup() {
        return hostedSetup;
    }

    public void setHostedSetup(String hostedSetup) {
        this.hostedSetup = hostedSetup;
    }

    public String getHostedNginixSetup() {
        return hostedNginixSetup;
    }

    public void setHostedNginixSetup(String hostedNginixSetup) {
        this.hostedNginixSetup = hostedNginixSetup;
    }
}
