package com.lorlabex.rating;

public final class R {
    private R() { }

    public static final class string {
        public static final int kg_rating__just_so_so = 2131755641;
        public static final int kg_rating__like = 2131755642;
        public static final int kg_rating__other_option = 2131755643;
        public static final int kg_rating__rating_greeting_guide = 2131755644;
        public static final int kg_rating__rating_ignore_button = 2131755645;
        public static final int kg_rating__rating_negative_other_detail = 2131755646;
        public static final int kg_rating__rating_positive_claim_button = 2131755647;
        public static final int kg_rating__rating_positive_reward = 2131755648;
        public static final int kg_rating__rating_title = 2131755649;
        public static final int kg_rating__submit = 2131755650;

        private string() { }
    }
}
