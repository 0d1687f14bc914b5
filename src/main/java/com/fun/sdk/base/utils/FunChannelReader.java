package com.fun.sdk.base.utils;

import com.obterex.sdk.utils.DeviceUtils;

/**
 * The sub-channel code that the package was built for: the application's manifest meta-data
 * "SubChannelCode" (a number or text), beside the "PackageChannel" that ObterexSdk reads.
 */
public final class FunChannelReader {

    /** "" where the package names none. */
    public static String getSubChannelCode() {
        String code = DeviceUtils.getAndroidActivityMetadataValue("SubChannelCode");
        return code == null ? "" : code;
    }
}
