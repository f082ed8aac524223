package com.zallavia.paracloud.constant;

public class CloudConfigConstant {

    /** Host name under which this portal registers its jobs with the gateway scheduler. */
    public static final String propertyValueDBZallaVia = "zallavia";
}
