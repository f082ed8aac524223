package com.zallavia.helper.constant;

public class GeneralHelperConstant {

    /** Separator of the parts of a path in cloud storage. */
    public static final String CLOUD_PATH_SEPARATOR = "/";
}
