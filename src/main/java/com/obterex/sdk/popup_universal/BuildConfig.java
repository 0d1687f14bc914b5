package com.obterex.sdk.popup_universal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.popup_universal";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fp.obterex.popup-universal";
  public static final String FPX_VERSION = "2.3.0";
  public static final String SDK_VERSION = "3.2.4";
  public static final String BUILD_TIME = "2024.05.21-15.15.56";
  public static final String GCID = "71b3f76026b47a9155ab3d003aad09ee052341fa";
}
