/*
 * Holds a shared UTF-8 Charset constant, looked up once at class load.
 */
package com.fun.sdk.base.utils;

import java.nio.charset.Charset;

public final class FunIOUtil {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
