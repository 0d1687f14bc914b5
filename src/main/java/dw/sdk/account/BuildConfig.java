package dw.sdk.account;

public final class BuildConfig {
    public static final String BUILD_TIME = "2025.12.29-18.32.20";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "b459a9bb75c6f3fd5ba48ede7a558dfe13c0b58c";
    public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.account";
    public static final String SDK_NAME = "sdk-account";
    public static final String SDK_VERSION = "25.16.1";
}
