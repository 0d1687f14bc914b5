package com.lorlabex.kgsocial;

/** @noinspection all */
public final class R {
    private R() {}

    public static final class drawable {
        public static int kg_social_lorlabex__close = 0x7f0802a8;

        private drawable() {}
    }

}
