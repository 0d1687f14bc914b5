package kg.sdk.giftstore;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.11.20-11.11.04";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "5281a4885e9b5e4f4cb294e6e6b91486516025c1";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.giftstore";
    public static final String SDK_NAME = "sdk-gift-store-koa";
    public static final String SDK_VERSION = "24.15.1";
}
