package com.lorlabex.sharesdk.twitter;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int kg_sharesdk_twitter__close_pop = 2131231355;
    }
}
