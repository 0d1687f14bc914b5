package dw.sdk.social;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.10.21-12.17.37";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "4dcdf488df064536af40c16f2a5c0897ff79cc9f";
    public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.social";
    public static final String SDK_NAME = "sdk-social";
    public static final String SDK_VERSION = "24.9.0";
}
