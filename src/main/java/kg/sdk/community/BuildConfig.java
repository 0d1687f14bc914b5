package kg.sdk.community;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.community";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "koa";
    public static final String SDK_NAME = "sdk-community";
    public static final String SDK_VERSION = "26.7.2";
    public static final String BUILD_TIME = "2026.07.27-18.14.32";
    public static final String GCID = "ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8";
}
