package dw.sdk.payment.google_iab;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.payment.google_iab";
  public static final String BUILD_TYPE = "release";

  public static final String BUILD_TIME = "2024.06.07-10:48:44";
  public static final String GCID = "[commitId]";
  public static final String FPX_VERSION = "[fpxVersion]";
  public static final String SDK_VERSION = "24.4.0";
  public static final String SDK_NAME = "sdk-payment-googleiab";
}
