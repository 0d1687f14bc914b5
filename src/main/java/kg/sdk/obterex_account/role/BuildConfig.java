package kg.sdk.obterex_account.role;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.06.26-21.06.28";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FPX_VERSION = "24.8.0";
    public static final String GCID = "a619f45fa22c59effdec196999283c5a477d7e54";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account.role";
    public static final String SDK_NAME = "obterex-account-role";
    public static final String SDK_VERSION = "3.0.1";
}
