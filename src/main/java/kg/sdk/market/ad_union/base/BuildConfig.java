package kg.sdk.market.ad_union.base;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.12.10-13.29.17";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "d0cee0e5ba749658973c4e2f056a0cb95c1d47c0";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.market.ad_union.base";
    public static final String SDK_NAME = "market-union-base";
    public static final String SDK_VERSION = "24.16.1";
}
