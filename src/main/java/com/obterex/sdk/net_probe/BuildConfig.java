package com.obterex.sdk.net_probe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.net_probe";
  public static final String BUILD_TYPE = "release";
  public static final String FPX_VERSION = "1.9.0";
  public static final String SDK_VERSION = "1.1.0";
  public static final String GCID = "ea2a2ee596e1a58ff9a175fe3d6224de64d484fc";

  public static final String BUILD_TIME = "2023.06.12-09:59:54";

  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 1;
}
