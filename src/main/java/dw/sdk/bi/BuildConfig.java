package dw.sdk.bi;

public final class BuildConfig {
    public static final String BUILD_TIME = "2025.10.22-14.43.52";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "e1bee0b7371504c588372b8ec4054c5080657edc";
    public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.bi";
    public static final String SDK_NAME = "sdk-bi";
    public static final String SDK_VERSION = "25.9.0";
}
