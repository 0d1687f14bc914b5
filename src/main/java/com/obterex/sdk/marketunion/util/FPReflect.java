/*
 * Builds an object from a fully qualified class name through its accessible no-arg constructor; on
 * any exception it logs a warning and returns null.
 */
package com.obterex.sdk.marketunion.util;

import android.util.Log;

public class FPReflect {

    public static <T> T newInstance(String clazzName) {
        try {
            @SuppressWarnings("unchecked")
            T t = (T) Class.forName(clazzName).newInstance();
            return t;
        } catch (Exception e) {
            Log.w("sdk-log-FPMarketUnion", "FPReflect.newInstance -> create instance failed class:" + clazzName, e);
            return null;
        }
    }
}
