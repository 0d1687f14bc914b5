package kg.sdk.common.view;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.common.view";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "koa";
  public static final String BUILD_TIME = "2024.08.13-13.55.09";
  public static final String GCID = "f1a5dc8b59a6de7b58f6a12febaf858dc7657124";
  public static final String SDK_VERSION = "24.7.1";
  public static final String SDK_NAME = "sdk-common-view";
}
