package com.dw.sdk.bi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String GCID = "4edaae61cf0a4633f25817c72eee27820ee75d71";
    public static final String BUILD_TIME = "2024.04.07-12.52.21";
    public static final String LIBRARY_PACKAGE_NAME = "com.dw.sdk.bi";
    public static final String BUILD_TYPE = "release";
    public static final String DW_VERSION = "24.2.0";
    public static final String SDK_NAME = "sdk-bi";
    public static final String SDK_VERSION = "3.3.0";
    public static final int VERSION_CODE = 30300;
    public static final String VERSION_NAME = "";
}
