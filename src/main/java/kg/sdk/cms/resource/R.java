package kg.sdk.cms.resource;

public final class R {

    private R() {
    }

    public static final class drawable {


        public static int kg_cms__alipay = 2131231235;

        public static int kg_cms__bg_toast = 2131231236;

        public static int kg_cms__btn_back = 2131231237;

        public static int kg_cms__btn_blue = 2131231238;

        public static int kg_cms__btn_close = 2131231239;

        public static int kg_cms__btn_popup_close = 2131231240;

        public static int kg_cms__btn_red = 2131231241;

        public static int kg_cms__btn_share = 2131231242;

        public static int kg_cms__game_activity = 2131231243;

        public static int kg_cms__gift_title_bg = 2131231244;

        public static int kg_cms__gold_coin = 2131231245;

        public static int kg_cms__gold_count_bg = 2131231246;

        public static int kg_cms__icon_game_activity_bg = 2131231247;

        public static int kg_cms__icon_pay_channel_bg = 2131231248;

        public static int kg_cms__icon_small_gift_bg = 2131231249;

        public static int kg_cms__popup_bg = 2131231250;

        public static int kg_cms__popup_title_bg = 2131231251;

        public static int kg_cms__red_point = 2131231252;

        public static int kg_cms__small_gift = 2131231253;

        public static int kg_cms__tab_off_1_left = 2131231254;

        public static int kg_cms__tab_off_1_right = 2131231255;

        public static int kg_cms__tab_off_2_left = 2131231256;

        public static int kg_cms__tab_off_2_right = 2131231257;

        public static int kg_cms__tab_on_1_left = 2131231258;

        public static int kg_cms__tab_on_1_right = 2131231259;

        public static int kg_cms__tab_on_2_left = 2131231260;

        public static int kg_cms__tab_on_2_right = 2131231261;

        public static int kg_cms__wechat = 2131231262;

        private drawable() {
        }
    }

    public static final class color {


        public static int kg_cms__back_translucent = 2131099883;

        public static int kg_cms__gift_window_title = 2131099884;

        public static int kg_cms__tab_text_no_selected = 2131099885;

        public static int kg_cms__tab_text_selected = 2131099886;

        private color() {
        }
    }
}
