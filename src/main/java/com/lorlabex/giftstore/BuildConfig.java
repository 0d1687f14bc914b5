package com.lorlabex.giftstore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorlabex.giftstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "koa";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "develop:0a46b3dd1a6e635cf27cbc5d686f5beabe754cd7";
}
