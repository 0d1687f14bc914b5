package kg.sdk.privacy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.privacy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "koa";

    public static final String SDK_NAME = "sdk-privacy-policy";
    public static final String SDK_VERSION = "26.7.0";
    public static final String BUILD_TIME = "2026.06.16-19.27.59";
    public static final String GCID = "bf9fc3e7aa6a0b3e0d5ea86c4ce77cca6eeed6ca";
}
