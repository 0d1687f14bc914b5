package com.obterex.sdk.tool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.tool";
    public static final String BUILD_TYPE = "release";

    public static final String GCID = "70649f606ee6d61247feb24f2ff55d45869600e3";
    public static final String SDK_VERSION = "3.0.1-dev";
    public static final String FPX_VERSION = "2.1.0";
    public static final String BUILD_TIME = "2024.04.11-14:07:36";
}
