/*
 * Holds the module's English UI texts in a map keyed by resource-like names. Lookup by key falls
 * back to the key itself. A subclass fills the same map in its own constructor after this one, so
 * its entries overwrite the English ones and any key it skips stays English. getType and
 * getLanguage report which language an instance stands for.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's texts in English; each other language replaces the texts it has.
 */
public class BaseLanguage {
    /**
     * Protected so subclasses can put their own texts. HashMap.put on an existing key replaces the
     * value, which is how a translation takes over from the English text.
     */
    protected final Map<String, String> strings = new HashMap<>();

    /**
     * Runs before any subclass constructor, so the English texts are always present as the base
     * layer.
     */
    public BaseLanguage() {
        strings.put("gss_gift_exchange_silver_failure", "Exchange failed");
        strings.put("gss_gift_exchange_silver_success", "Exchange successful");
        strings.put("gss_gift_input_dlg_confirm", "Confirm");
        strings.put("gss_gift_input_dlg_hint", "Enter a quantity");
        strings.put("gss_maintenance_dlg_title", "Maintenance");
        strings.put("gss_res_Mini_streamer", "Mini streamer");
        strings.put("gss_res_anchor_offline_hint", "The streamer is offline");
        strings.put("gss_res_anchor_shift_hint", "The streamer has changed");
        strings.put("gss_res_authentication_error", "Authentication failed");
        strings.put("gss_res_back_to_the_latest", "Back to the latest");
        strings.put("gss_res_bag_list_tab", "Bag");
        strings.put("gss_res_ban_consist_message", "permanently");
        // Positional arguments: first the muted name, second the duration, third the reason, in
        // that order when formatted.
        strings.put("gss_res_ban_other_message", "%1$s was muted for %2$s: %3$s");
        strings.put("gss_res_ban_owner_message", "You were muted for %1$s: %2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "deceptive or spam content");
        strings.put("gss_res_ban_reason_inappropriate_content", "inappropriate content");
        strings.put("gss_res_ban_reason_political_content", "political content");
        strings.put("gss_res_ban_reason_sexual_content", "sexual content");
        // The time units start with a space, so a number written directly before them stays
        // separated, e.g. 5 and " min" give "5 min".
        strings.put("gss_res_ban_time_hour", " h");
        strings.put("gss_res_ban_time_minute", " min");
        strings.put("gss_res_ban_time_second", " s");
        strings.put("gss_res_barrageswitch", "Bullet comments");
        strings.put("gss_res_barrageswitch_off", "Off");
        strings.put("gss_res_barrageswitch_on", "On");
        strings.put("gss_res_can_not_send_blank_message", "You can't send an empty message");
        strings.put("gss_res_can_not_send_danmu_tip", "Chat is not available now");
        strings.put("gss_res_channel_no_content", "Nothing is on now");
        strings.put("gss_res_channel_off_hint", "This channel is offline");
        strings.put("gss_res_chat_i_want_too", "I want it too");
        strings.put("gss_res_chat_interaction_common_string", "Say something...");
        strings.put("gss_res_chat_interaction_default_string", "Chat with everyone");
        strings.put("gss_res_coming_soon", "Coming soon");
        strings.put("gss_res_continue_text_btn", "Continue");
        strings.put("gss_res_create_payment_order_failed", "The order could not be created");
        strings.put("gss_res_danmuku_close", "Bullet comments off");
        strings.put("gss_res_danmuku_open", "Bullet comments on");
        strings.put("gss_res_data_is_null", "No data");
        // Singular and plural are separate keys, so the caller picks one by the count: 1 gives "
        // day ago", 3 gives " days ago".
        strings.put("gss_res_day_ago", " day ago");
        strings.put("gss_res_days_ago", " days ago");
        strings.put("gss_res_deal_history", "Transaction history");
        strings.put("gss_res_error", "Something went wrong");
        strings.put("gss_res_every_day_task_string", "Daily tasks");
        strings.put("gss_res_exchange_tab", "Exchange");
        strings.put("gss_res_exit_dialog_not_available", "Live streaming is not available now");
        strings.put("gss_res_float_live_error_text", "The small player is not available now");
        strings.put("gss_res_float_live_offline_text", "The stream has ended");
        strings.put("gss_res_float_video_warning_string", "Continue watching");
        strings.put("gss_res_follow_num", "followers");
        strings.put("gss_res_follow_tv", "Follow");
        strings.put("gss_res_followed_streamer", "followed the streamer");
        strings.put("gss_res_get_channel_error", "Could not load the channel");
        strings.put("gss_res_get_live_error", "Could not load the live streams");
        strings.put("gss_res_gift_beyond_max_alert", "That is more than the most you can send at once");
        strings.put("gss_res_gift_hide_all_visual_string", "Hide all gift effects");
        // Two string arguments, first and second in that order.
        strings.put("gss_res_gift_hide_silver_msg_string", "Hide %1$s gift effects (not %2$s)");
        strings.put("gss_res_gift_list_req_error_label", "Gifts could not be loaded");
        strings.put("gss_res_gift_list_tab", "Gifts");
        strings.put("gss_res_gift_setting_string", "Gift effects");
        strings.put("gss_res_guide_followed_string", "Followed");
        strings.put("gss_res_guide_short_video_button", "Watch videos");
        strings.put("gss_res_guide_short_video_content", "The streamer is offline. Watch their videos meanwhile.");
        strings.put("gss_res_guide_warning_text", "Follow to know when the streamer goes live");
        strings.put("gss_res_highlights_string", "Highlights");
        strings.put("gss_res_hour_ago", " hour ago");
        strings.put("gss_res_hours_ago", " hours ago");
        // This key and gss_res_un_follow_string both hold "Unfollow"; the keys are used as they
        // are spelled.
        strings.put("gss_res_is_un_foloow_string", "Unfollow");
        strings.put("gss_res_join_channel_error", "Could not join the channel");
        strings.put("gss_res_live_paused", "Paused");
        strings.put("gss_res_live_setting_barrage_alpha_label", "Opacity");
        strings.put("gss_res_live_setting_barrage_font_label", "Font size");
        strings.put("gss_res_live_setting_barrage_position_label", "Position");
        strings.put("gss_res_live_setting_barrage_showed", "Show bullet comments");
        strings.put("gss_res_live_setting_barrage_speed_label", "Speed");
        strings.put("gss_res_live_setting_title", "Settings");
        strings.put("gss_res_live_tab", "Live");
        strings.put("gss_res_load_balance_failed", "The balance could not be loaded");
        strings.put("gss_res_lottery_begin_string", "The draw has begun");
        strings.put("gss_res_lottery_coming_string", "Draw coming");
        strings.put("gss_res_lottery_coming_toast_string", "The draw starts soon");
        strings.put("gss_res_lottery_join_string", "Join");
        strings.put("gss_res_lottery_waiting_result_string", "Waiting for the result");
        // The join state reads "Joined", while the action before it reads "Join".
        strings.put("gss_res_lottery_waiting_string", "Joined");
        strings.put("gss_res_lottery_winners_string", "Winners");
        strings.put("gss_res_minute_ago", " minute ago");
        strings.put("gss_res_minutes_ago", " minutes ago");
        strings.put("gss_res_more_string", "More");
        strings.put("gss_res_network_error", "Network error, please try again later");
        strings.put("gss_res_no_string", "No");
        strings.put("gss_res_not_float_live_warn_text", "Only a live stream can play in the small player");
        strings.put("gss_res_not_live_net_string", "No network");
        strings.put("gss_res_not_live_warning_string", "Nobody is live now");
        strings.put("gss_res_perk_settings_string", "Perk settings");
        strings.put("gss_res_player_refresh_button", "Refresh");
        strings.put("gss_res_product_list_empty", "No products");
        strings.put("gss_res_profile", "Profile");
        strings.put("gss_res_prop_list_req_empty_label", "Your bag is empty");
        strings.put("gss_res_property_not_enough_string", "Not enough items");
        // One string argument fills the tab title.
        strings.put("gss_res_recharge_tab", "Get %s");
        strings.put("gss_res_report_label", "Report");
        strings.put("gss_res_rtm_login_error", "Could not connect to the chat");
        // The second argument is %d, so it must be an integer type when formatted with
        // java.util.Formatter; a String there throws IllegalFormatConversionException.
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s reached VIP %2$d");
        strings.put("gss_res_send", "Send");
        strings.put("gss_res_send_chat_message_very_frequently", "You are sending too fast");
        strings.put("gss_res_send_gift_module", "sent");
        strings.put("gss_res_send_out_string", "sent");
        strings.put("gss_res_tag_live", "Live");
        strings.put("gss_res_tag_ranking", "Ranking");
        strings.put("gss_res_tag_schedule", "Schedule");
        strings.put("gss_res_toast_schedule_fail", "Could not follow");
        strings.put("gss_res_toast_schedule_success", "Followed");
        strings.put("gss_res_toast_un_schedule_fail", "Could not unfollow");
        strings.put("gss_res_toast_un_schedule_success", "Unfollowed");
        strings.put("gss_res_un_follow_string", "Unfollow");
        strings.put("gss_res_unable_to_give_gifts", "Gifts can't be sent now");
        strings.put("gss_res_unfollowed_streamer", "unfollowed the streamer");
        strings.put("gss_res_video_tab", "Videos");
        strings.put("gss_res_watch_all_live_string", "All live streams");
        strings.put("gss_res_watch_home_live_string", "Watch live");
        strings.put("gss_res_watch_rec_live_string", "Recommended");
        // Without a $, %1s is a string of minimum width 1, so it takes the next argument in order,
        // here the first.
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s joined the stream");
        strings.put("gss_res_write_a_comment", "Write a comment");
        strings.put("gss_res_yes_string", "Yes");
        // This entry and those after it fall outside the alphabetical order of the rest; lookup is
        // by key, so order has no effect.
        strings.put("gss_res_report_success", "Thanks, the channel was reported");
        strings.put("gss_res_pay_error_title", "Payment failed");
        strings.put("gss_res_treasure_box_not_ready", "The treasure box is not ready yet");
        strings.put("gss_gift_not_enough_balance", "Not enough balance");
    }

    /** 0 English (and the languages without a Chinese script), 1 simplified Chinese, 2 traditional Chinese. */
    public int getType() {
        // Fixed at 0 here; only a subclass returning something else changes the type.
        return 0;
    }

    public String getLanguage() {
        // The language code for this base set; a subclass stands for another language only by
        // returning its own code.
        return "en";
    }

    /** The text of the key; a key without one gives the key itself. */
    public String getString(String key) {
        // Only the map is consulted; there is no second fallback language beyond what the
        // constructors put in.
        String text = strings.get(key);
        // A missing key shows the key itself, e.g. getString("gss_res_unknown") returns
        // "gss_res_unknown", so gaps show on screen instead of crashing.
        return text != null ? text : key;
    }
}
