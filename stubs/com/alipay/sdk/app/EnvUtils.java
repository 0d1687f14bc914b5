/*
 * Stand-in for the Alipay SDK's environment switch (com.alipay.sdk.app.EnvUtils), which is not in a
 * public registry: it keeps whether payments go to Alipay's sandbox or its live service.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
