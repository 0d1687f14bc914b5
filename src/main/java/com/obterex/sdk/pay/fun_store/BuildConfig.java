package com.obterex.sdk.pay.fun_store;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.pay.fun_store";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fp.obterex.payment-funstore";
  public static final String SDK_VERSION = "26.2.6";
  public static final String BUILD_TIME = "2026.04.01-11.39.03";
  public static final String GCID = "e001922c3ab86231201a763222a0b3eafae31eed";
  public static final String FPX_VERSION = "26.2.0";
}
