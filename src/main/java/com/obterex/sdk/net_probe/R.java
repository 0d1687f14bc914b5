package com.obterex.sdk.net_probe;

public final class R {
    private R() {}

    public static final class bool {
        private bool() {}

        /**
         * 判断模块是否存在
         */
        public static final int fp__net_probe_exists = 2131034115;
    }
}
