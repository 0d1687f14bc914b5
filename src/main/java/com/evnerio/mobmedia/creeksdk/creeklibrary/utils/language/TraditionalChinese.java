/*
 * Fills the strings table inherited from BaseLanguage with Traditional Chinese text, one put per
 * resource key, when an instance is built. It also reports a fixed type number and the tag
 * "zh-TW". The keys match the gss_ names used elsewhere in the SDK. Some values are format
 * patterns whose specifiers set how many arguments, in what order and of what kind a caller must
 * pass when the text is formatted. The others are plain labels.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

/**
 * Only the constructor and the two overrides are declared here. The strings table the constructor
 * writes to is declared in BaseLanguage.
 */
public class TraditionalChinese extends BaseLanguage {

    /**
     * Keys are put in ASCII order, which is why gss_res_Mini_streamer, with its capital letter,
     * comes before gss_res_anchor_*. The order does not affect the result, and every key occurs
     * once, so no entry overwrites another.
     */
    public TraditionalChinese() {
        // The exchange results and the input dialog keys use the prefix gss_gift_ rather than
        // gss_res_, so a lookup must use the key exactly as written.
        strings.put("gss_gift_exchange_silver_failure", "兌換失敗");
        strings.put("gss_gift_exchange_silver_success", "兌換成功");
        strings.put("gss_gift_input_dlg_confirm", "確定");
        strings.put("gss_gift_input_dlg_hint", "請輸入數量");
        strings.put("gss_maintenance_dlg_title", "維護中");
        strings.put("gss_res_Mini_streamer", "迷你主播");
        strings.put("gss_res_anchor_offline_hint", "主播已下播");
        strings.put("gss_res_anchor_shift_hint", "主播已切換");
        strings.put("gss_res_authentication_error", "認證失敗");
        strings.put("gss_res_back_to_the_latest", "回到最新");
        strings.put("gss_res_bag_list_tab", "背包");
        strings.put("gss_res_ban_consist_message", "永久");
        // The arguments are positional, so a caller formatting this text must supply three, in
        // this order. The owner variant on the next line takes two, with 你 standing where the
        // first argument stands here.
        strings.put("gss_res_ban_other_message", "%1$s因%2$s被禁言：%3$s");
        strings.put("gss_res_ban_owner_message", "你因%1$s被禁言：%2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "欺詐或垃圾內容");
        strings.put("gss_res_ban_reason_inappropriate_content", "不當內容");
        strings.put("gss_res_ban_reason_political_content", "政治內容");
        strings.put("gss_res_ban_reason_sexual_content", "色情內容");
        // These are bare time units with no number, unlike the *_ago entries further down, which
        // end in 前.
        strings.put("gss_res_ban_time_hour", "小時");
        strings.put("gss_res_ban_time_minute", "分鐘");
        strings.put("gss_res_ban_time_second", "秒");
        strings.put("gss_res_barrageswitch", "彈幕");
        strings.put("gss_res_barrageswitch_off", "關");
        strings.put("gss_res_barrageswitch_on", "開");
        strings.put("gss_res_can_not_send_blank_message", "不能發送空訊息");
        strings.put("gss_res_can_not_send_danmu_tip", "暫時無法發送彈幕");
        strings.put("gss_res_channel_no_content", "暫無直播內容");
        strings.put("gss_res_channel_off_hint", "頻道已關閉");
        strings.put("gss_res_chat_i_want_too", "我也要");
        strings.put("gss_res_chat_interaction_common_string", "說點什麼…");
        strings.put("gss_res_chat_interaction_default_string", "和大家聊聊吧");
        strings.put("gss_res_coming_soon", "敬請期待");
        strings.put("gss_res_continue_text_btn", "繼續");
        strings.put("gss_res_create_payment_order_failed", "建立訂單失敗");
        strings.put("gss_res_danmuku_close", "關閉彈幕");
        strings.put("gss_res_danmuku_open", "開啟彈幕");
        strings.put("gss_res_data_is_null", "暫無資料");
        // The singular and plural keys carry identical text because the Chinese phrase does not
        // change with the count. The same pairing appears for hours and minutes.
        strings.put("gss_res_day_ago", "天前");
        strings.put("gss_res_days_ago", "天前");
        strings.put("gss_res_deal_history", "交易紀錄");
        strings.put("gss_res_error", "出錯了");
        strings.put("gss_res_every_day_task_string", "每日任務");
        strings.put("gss_res_exchange_tab", "兌換");
        strings.put("gss_res_exit_dialog_not_available", "直播暫不可用");
        strings.put("gss_res_float_live_error_text", "暫時無法小窗播放");
        strings.put("gss_res_float_live_offline_text", "直播已結束");
        strings.put("gss_res_float_video_warning_string", "繼續觀看");
        // gss_res_follow_num and gss_res_follow_tv map to identical text, as do
        // gss_res_is_un_foloow_string and gss_res_un_follow_string further down. They are separate
        // entries, so editing one leaves the other as it is.
        strings.put("gss_res_follow_num", "關注");
        strings.put("gss_res_follow_tv", "關注");
        strings.put("gss_res_followed_streamer", "關注了主播");
        strings.put("gss_res_get_channel_error", "取得頻道失敗");
        strings.put("gss_res_get_live_error", "取得直播失敗");
        strings.put("gss_res_gift_beyond_max_alert", "超出單次贈送上限");
        strings.put("gss_res_gift_hide_all_visual_string", "屏蔽所有禮物特效");
        // This takes two string arguments in order, and the second is placed inside the full-width
        // parentheses.
        strings.put("gss_res_gift_hide_silver_msg_string", "屏蔽%1$s禮物特效（不含%2$s）");
        strings.put("gss_res_gift_list_req_error_label", "禮物載入失敗");
        strings.put("gss_res_gift_list_tab", "禮物");
        strings.put("gss_res_gift_setting_string", "禮物特效");
        strings.put("gss_res_guide_followed_string", "已關注");
        strings.put("gss_res_guide_short_video_button", "看影片");
        strings.put("gss_res_guide_short_video_content", "主播不在線，先看看TA的影片吧");
        strings.put("gss_res_guide_warning_text", "關注主播，開播早知道");
        strings.put("gss_res_highlights_string", "精彩集錦");
        strings.put("gss_res_hour_ago", "小時前");
        strings.put("gss_res_hours_ago", "小時前");
        strings.put("gss_res_is_un_foloow_string", "取消關注");
        strings.put("gss_res_join_channel_error", "無法加入頻道");
        strings.put("gss_res_live_paused", "已暫停");
        strings.put("gss_res_live_setting_barrage_alpha_label", "不透明度");
        strings.put("gss_res_live_setting_barrage_font_label", "字號");
        strings.put("gss_res_live_setting_barrage_position_label", "位置");
        strings.put("gss_res_live_setting_barrage_showed", "顯示彈幕");
        strings.put("gss_res_live_setting_barrage_speed_label", "速度");
        strings.put("gss_res_live_setting_title", "設定");
        strings.put("gss_res_live_tab", "直播");
        strings.put("gss_res_load_balance_failed", "餘額載入失敗");
        strings.put("gss_res_lottery_begin_string", "抽獎開始了");
        strings.put("gss_res_lottery_coming_string", "抽獎即將開始");
        strings.put("gss_res_lottery_coming_toast_string", "抽獎馬上開始");
        strings.put("gss_res_lottery_join_string", "參與");
        strings.put("gss_res_lottery_waiting_result_string", "等待開獎");
        strings.put("gss_res_lottery_waiting_string", "已參與");
        strings.put("gss_res_lottery_winners_string", "中獎名單");
        strings.put("gss_res_minute_ago", "分鐘前");
        strings.put("gss_res_minutes_ago", "分鐘前");
        strings.put("gss_res_more_string", "更多");
        strings.put("gss_res_network_error", "網路錯誤，請稍後重試");
        strings.put("gss_res_no_string", "否");
        strings.put("gss_res_not_float_live_warn_text", "僅直播中可小窗播放");
        strings.put("gss_res_not_live_net_string", "無網路連線");
        strings.put("gss_res_not_live_warning_string", "當前暫無直播");
        strings.put("gss_res_perk_settings_string", "特權設定");
        strings.put("gss_res_player_refresh_button", "重新整理");
        strings.put("gss_res_product_list_empty", "暫無商品");
        strings.put("gss_res_profile", "個人中心");
        strings.put("gss_res_prop_list_req_empty_label", "背包空空如也");
        strings.put("gss_res_property_not_enough_string", "道具數量不足");
        // A single non-positional %s, filled by the first argument passed.
        strings.put("gss_res_recharge_tab", "儲值%s");
        strings.put("gss_res_report_label", "檢舉");
        strings.put("gss_res_rtm_login_error", "聊天連線失敗");
        // %2$d is an integer conversion. Under java.util.Formatter the second argument must be an
        // integral value such as an int or long, and a String there throws
        // IllegalFormatConversionException.
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s升級到了VIP%2$d");
        strings.put("gss_res_send", "發送");
        strings.put("gss_res_send_chat_message_very_frequently", "發送太頻繁了");
        strings.put("gss_res_send_gift_module", "送出");
        strings.put("gss_res_send_out_string", "送出了");
        strings.put("gss_res_tag_live", "直播");
        strings.put("gss_res_tag_ranking", "排行榜");
        strings.put("gss_res_tag_schedule", "賽程");
        strings.put("gss_res_toast_schedule_fail", "關注失敗");
        strings.put("gss_res_toast_schedule_success", "關注成功");
        strings.put("gss_res_toast_un_schedule_fail", "取消關注失敗");
        strings.put("gss_res_toast_un_schedule_success", "已取消關注");
        strings.put("gss_res_un_follow_string", "取消關注");
        strings.put("gss_res_unable_to_give_gifts", "暫時無法送禮");
        strings.put("gss_res_unfollowed_streamer", "取消關注了主播");
        strings.put("gss_res_video_tab", "影片");
        strings.put("gss_res_watch_all_live_string", "全部直播");
        strings.put("gss_res_watch_home_live_string", "觀看直播");
        strings.put("gss_res_watch_rec_live_string", "推薦直播");
        // %1s has no $, so under java.util.Formatter the 1 is a minimum width, not an index. It
        // takes the next argument, here the first, and a width of one pads nothing that is at
        // least one character long.
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s 進入了直播間");
        strings.put("gss_res_write_a_comment", "寫評論");
        strings.put("gss_res_yes_string", "是");
    }

    @Override
    public int getType() {
        // A fixed number that this class returns as its type, not derived from the strings or the
        // tag below.
        return 2;
    }

    @Override
    public String getLanguage() {
        // A BCP 47 language tag: language zh, region TW.
        return "zh-TW";
    }
}
