package com.zallavia.paracloud.constant;

public class PCHelperConstant {

    /** File chunk size (1 to 250) handed to agents when the policy sets none. */
    private static final int DEFAULT_FILE_CHUNKABLE_SIZE = 10;

    /** System property naming the directory where the portal writes its files. */
    private static final String PARACLOUD_MOUNT_POINT_PROPERTY = "paracloud.mountPoint";

    public static int getFileChunkableSize() {
        return DEFAULT_FILE_CHUNKABLE_SIZE;
    }

    /**
     * The directory where the portal writes its files (generated reports go below it): the system
     * property paracloud.mountPoint, else the temporary directory.
     */
    public static String getPropertyFileValueParacloudMountPoint() {
        return System.getProperty(PARACLOUD_MOUNT_POINT_PROPERTY, System.getProperty("java.io.tmpdir"));
    }
}
