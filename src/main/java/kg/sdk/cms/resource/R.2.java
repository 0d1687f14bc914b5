package kg.sdk.cms.resource;

public final class R {
    private R() {
    }

    public static final class color {
        public static int kg_cms__back_translucent = 2131099883;
        public static int kg_cms__gift_window_title = 2131099884;
        public static int kg_cms__tab_text_no_selected = 2131099885;
        public static int kg_cms__tab_text_selected = 2131099886;

        private color() {
        }
    }

    public static final class drawable {
        public static int kg_cms__alipay = 2131231200;
        public static int kg_cms__bg_toast = 2131231201;
        public static int kg_cms__btn_back = 2131231202;
        public static int kg_cms__btn_blue = 2131231203;
        public static int kg_cms__btn_close = 2131231204;
        public static int kg_cms__btn_popup_close = 2131231205;
        public static int kg_cms__btn_red = 2131231206;
        public static int kg_cms__btn_share = 2131231207;
        public static int kg_cms__game_activity = 2131231208;
        public static int kg_cms__gift_title_bg = 2131231209;
        public static int kg_cms__gold_coin = 2131231210;
        public static int kg_cms__gold_count_bg = 2131231211;
        public static int kg_cms__icon_game_activity_bg = 2131231212;
        public static int kg_cms__icon_pay_channel_bg = 2131231213;
        public static int kg_cms__icon_small_gift_bg = 2131231214;
        public static int kg_cms__popup_bg = 2131231215;
        public static int kg_cms__popup_title_bg = 2131231216;
        public static int kg_cms__red_point = 2131231217;
        public static int kg_cms__small_gift = 2131231218;
        public static int kg_cms__tab_off_1_left = 2131231219;
        public static int kg_cms__tab_off_1_right = 2131231220;
        public static int kg_cms__tab_off_2_left = 2131231221;
        public static int kg_cms__tab_off_2_right = 2131231222;
        public static int kg_cms__tab_on_1_left = 2131231223;
        public static int kg_cms__tab_on_1_right = 2131231224;
        public static int kg_cms__tab_on_2_left = 2131231225;
        public static int kg_cms__tab_on_2_right = 2131231226;
        public static int kg_cms__wechat = 2131231227;

        private drawable() {
        }
    }
}
