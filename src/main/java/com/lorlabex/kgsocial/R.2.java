package com.lorlabex.kgsocial;

public final class R {

    private R() { }

    public static final class drawable {
        public static final int kg_social_lorlabex__close = 2131231356;

        private drawable() {
        }
    }
}
