/*
 * Builds the Simplified Chinese text set, putting one string per shared key into the inherited
 * strings table during construction, in the same key order as the German, Russian and Spanish
 * classes. It differs from those three in two returns: getType gives 1 instead of 0, and
 * getLanguage gives "zh-CN", a language code with a region subtag. Texts mostly join numbers and
 * names to the surrounding characters without spaces, following Chinese writing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class SimplifiedChinese extends BaseLanguage {

    /**
     * All entries are literals, so the table is complete when the constructor returns; several
     * distinct keys share one text here, and each remains its own entry that changes only when
     * edited directly.
     */
    public SimplifiedChinese() {
        strings.put("gss_gift_exchange_silver_failure", "兑换失败");
        strings.put("gss_gift_exchange_silver_success", "兑换成功");
        strings.put("gss_gift_input_dlg_confirm", "确定");
        strings.put("gss_gift_input_dlg_hint", "请输入数量");
        strings.put("gss_maintenance_dlg_title", "维护中");
        strings.put("gss_res_Mini_streamer", "迷你主播");
        strings.put("gss_res_anchor_offline_hint", "主播已下播");
        strings.put("gss_res_anchor_shift_hint", "主播已切换");
        strings.put("gss_res_authentication_error", "认证失败");
        strings.put("gss_res_back_to_the_latest", "回到最新");
        strings.put("gss_res_bag_list_tab", "背包");
        strings.put("gss_res_ban_consist_message", "永久");
        // Uses a full-width colon and places the three indexed arguments without spaces: ("A",
        // "B", "C") yields "A因B被禁言：C".
        strings.put("gss_res_ban_other_message", "%1$s因%2$s被禁言：%3$s");
        // ("B", "C") yields "你因B被禁言：C"; the two arguments fill the places of %2$s and %3$s in the
        // key above.
        strings.put("gss_res_ban_owner_message", "你因%1$s被禁言：%2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "欺诈或垃圾内容");
        strings.put("gss_res_ban_reason_inappropriate_content", "不当内容");
        strings.put("gss_res_ban_reason_political_content", "政治内容");
        strings.put("gss_res_ban_reason_sexual_content", "色情内容");
        // Unlike the other three classes, the units carry no leading space, matching Chinese
        // writing: 10 followed by "分钟" gives "10分钟".
        strings.put("gss_res_ban_time_hour", "小时");
        strings.put("gss_res_ban_time_minute", "分钟");
        strings.put("gss_res_ban_time_second", "秒");
        strings.put("gss_res_barrageswitch", "弹幕");
        strings.put("gss_res_barrageswitch_off", "关");
        strings.put("gss_res_barrageswitch_on", "开");
        strings.put("gss_res_can_not_send_blank_message", "不能发送空消息");
        strings.put("gss_res_can_not_send_danmu_tip", "暂时无法发送弹幕");
        strings.put("gss_res_channel_no_content", "暂无直播内容");
        strings.put("gss_res_channel_off_hint", "频道已关闭");
        strings.put("gss_res_chat_i_want_too", "我也要");
        // The ellipsis is the single character … rather than the three periods used by the other
        // classes.
        strings.put("gss_res_chat_interaction_common_string", "说点什么…");
        strings.put("gss_res_chat_interaction_default_string", "和大家聊聊吧");
        strings.put("gss_res_coming_soon", "敬请期待");
        strings.put("gss_res_continue_text_btn", "继续");
        strings.put("gss_res_create_payment_order_failed", "创建订单失败");
        strings.put("gss_res_danmuku_close", "关闭弹幕");
        strings.put("gss_res_danmuku_open", "开启弹幕");
        strings.put("gss_res_data_is_null", "暂无数据");
        // Chinese does not inflect for number, so the singular and plural keys hold the same text:
        // 1 plus "天前" gives "1天前", and 3 plus "天前" gives "3天前"; the hour and minute pairs below
        // repeat this.
        strings.put("gss_res_day_ago", "天前");
        strings.put("gss_res_days_ago", "天前");
        strings.put("gss_res_deal_history", "交易记录");
        strings.put("gss_res_error", "出错了");
        strings.put("gss_res_every_day_task_string", "每日任务");
        strings.put("gss_res_exchange_tab", "兑换");
        strings.put("gss_res_exit_dialog_not_available", "直播暂不可用");
        strings.put("gss_res_float_live_error_text", "暂时无法小窗播放");
        strings.put("gss_res_float_live_offline_text", "直播已结束");
        strings.put("gss_res_float_video_warning_string", "继续观看");
        // gss_res_follow_num and gss_res_follow_tv share this text here, though the other classes
        // give them different words; they remain separate keys.
        strings.put("gss_res_follow_num", "关注");
        strings.put("gss_res_follow_tv", "关注");
        strings.put("gss_res_followed_streamer", "关注了主播");
        strings.put("gss_res_get_channel_error", "获取频道失败");
        strings.put("gss_res_get_live_error", "获取直播失败");
        strings.put("gss_res_gift_beyond_max_alert", "超出单次赠送上限");
        strings.put("gss_res_gift_hide_all_visual_string", "屏蔽所有礼物特效");
        // Full-width parentheses surround the second argument; ("X", "Y") yields "屏蔽X礼物特效（不含Y）".
        strings.put("gss_res_gift_hide_silver_msg_string", "屏蔽%1$s礼物特效（不含%2$s）");
        strings.put("gss_res_gift_list_req_error_label", "礼物加载失败");
        strings.put("gss_res_gift_list_tab", "礼物");
        strings.put("gss_res_gift_setting_string", "礼物特效");
        strings.put("gss_res_guide_followed_string", "已关注");
        strings.put("gss_res_guide_short_video_button", "看视频");
        strings.put("gss_res_guide_short_video_content", "主播不在线，先看看TA的视频吧");
        strings.put("gss_res_guide_warning_text", "关注主播，开播早知道");
        strings.put("gss_res_highlights_string", "精彩集锦");
        strings.put("gss_res_hour_ago", "小时前");
        strings.put("gss_res_hours_ago", "小时前");
        // Same text as gss_res_un_follow_string further down; the two keys stay independent.
        strings.put("gss_res_is_un_foloow_string", "取消关注");
        strings.put("gss_res_join_channel_error", "无法加入频道");
        strings.put("gss_res_live_paused", "已暂停");
        strings.put("gss_res_live_setting_barrage_alpha_label", "不透明度");
        strings.put("gss_res_live_setting_barrage_font_label", "字号");
        strings.put("gss_res_live_setting_barrage_position_label", "位置");
        strings.put("gss_res_live_setting_barrage_showed", "显示弹幕");
        strings.put("gss_res_live_setting_barrage_speed_label", "速度");
        strings.put("gss_res_live_setting_title", "设置");
        strings.put("gss_res_live_tab", "直播");
        strings.put("gss_res_load_balance_failed", "余额加载失败");
        strings.put("gss_res_lottery_begin_string", "抽奖开始了");
        strings.put("gss_res_lottery_coming_string", "抽奖即将开始");
        strings.put("gss_res_lottery_coming_toast_string", "抽奖马上开始");
        strings.put("gss_res_lottery_join_string", "参与");
        strings.put("gss_res_lottery_waiting_result_string", "等待开奖");
        strings.put("gss_res_lottery_waiting_string", "已参与");
        strings.put("gss_res_lottery_winners_string", "中奖名单");
        strings.put("gss_res_minute_ago", "分钟前");
        strings.put("gss_res_minutes_ago", "分钟前");
        strings.put("gss_res_more_string", "更多");
        strings.put("gss_res_network_error", "网络错误，请稍后重试");
        strings.put("gss_res_no_string", "否");
        strings.put("gss_res_not_float_live_warn_text", "仅直播中可小窗播放");
        strings.put("gss_res_not_live_net_string", "无网络连接");
        strings.put("gss_res_not_live_warning_string", "当前暂无直播");
        strings.put("gss_res_perk_settings_string", "特权设置");
        strings.put("gss_res_player_refresh_button", "刷新");
        strings.put("gss_res_product_list_empty", "暂无商品");
        strings.put("gss_res_profile", "个人中心");
        strings.put("gss_res_prop_list_req_empty_label", "背包空空如也");
        strings.put("gss_res_property_not_enough_string", "道具数量不足");
        strings.put("gss_res_recharge_tab", "充值%s");
        strings.put("gss_res_report_label", "举报");
        strings.put("gss_res_rtm_login_error", "聊天连接失败");
        // No spaces around the integer: ("A", 3) yields "A升级到了VIP3"; %2$d needs an integral
        // argument under String.format.
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s升级到了VIP%2$d");
        strings.put("gss_res_send", "发送");
        strings.put("gss_res_send_chat_message_very_frequently", "发送太频繁了");
        // Differs from gss_res_send_out_string only by the trailing 了, unlike the other classes,
        // where the two keys share one text.
        strings.put("gss_res_send_gift_module", "送出");
        strings.put("gss_res_send_out_string", "送出了");
        strings.put("gss_res_tag_live", "直播");
        strings.put("gss_res_tag_ranking", "排行榜");
        strings.put("gss_res_tag_schedule", "赛程");
        strings.put("gss_res_toast_schedule_fail", "关注失败");
        strings.put("gss_res_toast_schedule_success", "关注成功");
        strings.put("gss_res_toast_un_schedule_fail", "取消关注失败");
        strings.put("gss_res_toast_un_schedule_success", "已取消关注");
        strings.put("gss_res_un_follow_string", "取消关注");
        strings.put("gss_res_unable_to_give_gifts", "暂时无法送礼");
        strings.put("gss_res_unfollowed_streamer", "取消关注了主播");
        strings.put("gss_res_video_tab", "视频");
        strings.put("gss_res_watch_all_live_string", "全部直播");
        strings.put("gss_res_watch_home_live_string", "观看直播");
        strings.put("gss_res_watch_rec_live_string", "推荐直播");
        // Unlike most entries here, a space follows the placeholder; %1s is width 1 on the next
        // argument, not an index, so "A" yields "A 进入了直播间".
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s 进入了直播间");
        strings.put("gss_res_write_a_comment", "写评论");
        strings.put("gss_res_yes_string", "是");
    }

    @Override
    public int getType() {
        // The only one of these four classes to return 1; the German, Russian and Spanish classes
        // return 0.
        return 1;
    }

    @Override
    public String getLanguage() {
        // Language code plus region subtag, the only tag among these four classes with a region
        // part.
        return "zh-CN";
    }
}
