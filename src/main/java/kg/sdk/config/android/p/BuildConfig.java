package kg.sdk.config.android.p;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.config.android.p";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "sdk-config-android-p";
    public static final String SDK_VERSION = "3.0.0";
    public static final String BUILD_TIME = "2024.05.16-14.58.08";
    public static final String GCID = "1e656ca24bb1ec3e1c56a8791565d51f074710b3";
}
