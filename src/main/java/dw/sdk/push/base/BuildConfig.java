package dw.sdk.push.base;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.push.base";
	public static final String BUILD_TYPE = "release";
	
	public static final String SDK_NAME = "sdk-caffeine";
	public static final String SDK_VERSION = "26.7.0";
	public static final String BUILD_TIME = "2026.07.27-19.15.06";
	public static final String GCID = "ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8";
	
}
