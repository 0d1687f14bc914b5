package kg.sdk.tools;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.12.06-21.19.56";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "15b12b2f3abe87866b7d8e534388e18ad1a383f7";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.tools";
    public static final String SDK_NAME = "sdk-tools";
    public static final String SDK_VERSION = "24.16.0";
}
