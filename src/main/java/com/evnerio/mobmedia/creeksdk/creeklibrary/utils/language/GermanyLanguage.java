/*
 * Builds the German text set: the constructor puts one German string for each shared key into the
 * strings table inherited from BaseLanguage, so a new instance holds all its text before any
 * caller reads it. getLanguage tags the set "de", and getType returns 0, the same value as the
 * Russian and Spanish classes. The Russian, Chinese and Spanish classes put the same keys in the
 * same order. Adding, removing or renaming a key therefore means editing all four constructors
 * alike, or one language falls out of step with the others.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class GermanyLanguage extends BaseLanguage {

    /**
     * Java runs the BaseLanguage constructor and its field initializers before this body, so
     * strings has to be created there for these puts to succeed; every value is a literal, fixed
     * at construction.
     */
    public GermanyLanguage() {
        // Keys run in ascending ASCII order: the gss_gift_ and gss_maintenance_ keys precede the
        // gss_res_ group, and gss_res_Mini_streamer sorts ahead of the lowercase keys because
        // capital M comes before every lowercase letter; keeping this order lets the four
        // constructors be compared line by line.
        strings.put("gss_gift_exchange_silver_failure", "Umtausch fehlgeschlagen");
        strings.put("gss_gift_exchange_silver_success", "Umtausch erfolgreich");
        strings.put("gss_gift_input_dlg_confirm", "Bestätigen");
        strings.put("gss_gift_input_dlg_hint", "Menge eingeben");
        strings.put("gss_maintenance_dlg_title", "Wartung");
        strings.put("gss_res_Mini_streamer", "Mini-Streamer");
        strings.put("gss_res_anchor_offline_hint", "Der Streamer ist offline");
        strings.put("gss_res_anchor_shift_hint", "Der Streamer hat gewechselt");
        strings.put("gss_res_authentication_error", "Authentifizierung fehlgeschlagen");
        strings.put("gss_res_back_to_the_latest", "Zu den neuesten");
        strings.put("gss_res_bag_list_tab", "Tasche");
        strings.put("gss_res_ban_consist_message", "dauerhaft");
        // The placeholders are java.util.Formatter indexed arguments, so each language can place
        // the three values where its grammar needs them while callers pass them in one fixed
        // order; arguments ("A", "B", "C") yield "A wurde wegen B stummgeschaltet: C".
        strings.put("gss_res_ban_other_message", "%1$s wurde wegen %2$s stummgeschaltet: %3$s");
        // Same sentence shape as the previous key without the leading subject slot, so its two
        // arguments fill the places that %2$s and %3$s fill there; ("B", "C") yields "Du wurdest
        // wegen B stummgeschaltet: C".
        strings.put("gss_res_ban_owner_message", "Du wurdest wegen %1$s stummgeschaltet: %2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "irreführende Inhalte oder Spam");
        strings.put("gss_res_ban_reason_inappropriate_content", "unangemessene Inhalte");
        strings.put("gss_res_ban_reason_political_content", "politische Inhalte");
        strings.put("gss_res_ban_reason_sexual_content", "sexuelle Inhalte");
        // The three unit strings begin with a space so that text appended directly after a number
        // reads correctly: 10 followed by " Min." gives "10 Min.", whereas without the space it
        // would read "10Min.".
        strings.put("gss_res_ban_time_hour", " Std.");
        strings.put("gss_res_ban_time_minute", " Min.");
        strings.put("gss_res_ban_time_second", " Sek.");
        strings.put("gss_res_barrageswitch", "Laufkommentare");
        strings.put("gss_res_barrageswitch_off", "Aus");
        strings.put("gss_res_barrageswitch_on", "An");
        strings.put("gss_res_can_not_send_blank_message", "Leere Nachrichten können nicht gesendet werden");
        strings.put("gss_res_can_not_send_danmu_tip", "Chat ist gerade nicht verfügbar");
        strings.put("gss_res_channel_no_content", "Gerade läuft nichts");
        strings.put("gss_res_channel_off_hint", "Dieser Kanal ist offline");
        strings.put("gss_res_chat_i_want_too", "Ich auch");
        strings.put("gss_res_chat_interaction_common_string", "Sag etwas...");
        strings.put("gss_res_chat_interaction_default_string", "Chatte mit allen");
        strings.put("gss_res_coming_soon", "Demnächst");
        strings.put("gss_res_continue_text_btn", "Weiter");
        strings.put("gss_res_create_payment_order_failed", "Die Bestellung konnte nicht erstellt werden");
        strings.put("gss_res_danmuku_close", "Laufkommentare aus");
        strings.put("gss_res_danmuku_open", "Laufkommentare an");
        strings.put("gss_res_data_is_null", "Keine Daten");
        // Singular and plural get separate keys, each with a leading space for the same reason as
        // the units above: 1 plus " Tag her" reads "1 Tag her", and 3 plus " Tage her" reads "3
        // Tage her"; the hour and minute pairs further down follow the same pattern.
        strings.put("gss_res_day_ago", " Tag her");
        strings.put("gss_res_days_ago", " Tage her");
        strings.put("gss_res_deal_history", "Transaktionsverlauf");
        strings.put("gss_res_error", "Etwas ist schiefgelaufen");
        strings.put("gss_res_every_day_task_string", "Tägliche Aufgaben");
        strings.put("gss_res_exchange_tab", "Umtauschen");
        strings.put("gss_res_exit_dialog_not_available", "Livestreaming ist gerade nicht verfügbar");
        strings.put("gss_res_float_live_error_text", "Der Mini-Player ist gerade nicht verfügbar");
        strings.put("gss_res_float_live_offline_text", "Der Stream ist beendet");
        strings.put("gss_res_float_video_warning_string", "Weiter ansehen");
        strings.put("gss_res_follow_num", "Follower");
        strings.put("gss_res_follow_tv", "Folgen");
        strings.put("gss_res_followed_streamer", "folgt jetzt dem Streamer");
        strings.put("gss_res_get_channel_error", "Kanal konnte nicht geladen werden");
        strings.put("gss_res_get_live_error", "Livestreams konnten nicht geladen werden");
        strings.put("gss_res_gift_beyond_max_alert", "Mehr als auf einmal gesendet werden kann");
        strings.put("gss_res_gift_hide_all_visual_string", "Alle Geschenkeffekte ausblenden");
        // Both placeholders are string conversions; ("X", "Y") yields "Effekte von X-Geschenken
        // ausblenden (nicht Y)", where the hyphen joins the first argument to the noun as a German
        // compound.
        strings.put("gss_res_gift_hide_silver_msg_string", "Effekte von %1$s-Geschenken ausblenden (nicht %2$s)");
        strings.put("gss_res_gift_list_req_error_label", "Geschenke konnten nicht geladen werden");
        strings.put("gss_res_gift_list_tab", "Geschenke");
        strings.put("gss_res_gift_setting_string", "Geschenkeffekte");
        strings.put("gss_res_guide_followed_string", "Gefolgt");
        strings.put("gss_res_guide_short_video_button", "Videos ansehen");
        strings.put("gss_res_guide_short_video_content", "Der Streamer ist offline. Sieh dir solange seine Videos an.");
        strings.put("gss_res_guide_warning_text", "Folge, um zu wissen, wann der Streamer live geht");
        strings.put("gss_res_highlights_string", "Highlights");
        strings.put("gss_res_hour_ago", " Stunde her");
        strings.put("gss_res_hours_ago", " Stunden her");
        strings.put("gss_res_is_un_foloow_string", "Nicht mehr folgen:");
        strings.put("gss_res_join_channel_error", "Kanalbeitritt fehlgeschlagen");
        strings.put("gss_res_live_paused", "Pausiert");
        strings.put("gss_res_live_setting_barrage_alpha_label", "Deckkraft");
        strings.put("gss_res_live_setting_barrage_font_label", "Schriftgröße");
        strings.put("gss_res_live_setting_barrage_position_label", "Position");
        strings.put("gss_res_live_setting_barrage_showed", "Laufkommentare zeigen");
        strings.put("gss_res_live_setting_barrage_speed_label", "Geschwindigkeit");
        strings.put("gss_res_live_setting_title", "Einstellungen");
        strings.put("gss_res_live_tab", "Live");
        strings.put("gss_res_load_balance_failed", "Guthaben konnte nicht geladen werden");
        strings.put("gss_res_lottery_begin_string", "Die Verlosung hat begonnen");
        strings.put("gss_res_lottery_coming_string", "Verlosung folgt");
        strings.put("gss_res_lottery_coming_toast_string", "Die Verlosung beginnt bald");
        strings.put("gss_res_lottery_join_string", "Mitmachen");
        strings.put("gss_res_lottery_waiting_result_string", "Warten auf das Ergebnis");
        strings.put("gss_res_lottery_waiting_string", "Dabei");
        strings.put("gss_res_lottery_winners_string", "Gewinner");
        strings.put("gss_res_minute_ago", " Minute her");
        strings.put("gss_res_minutes_ago", " Minuten her");
        strings.put("gss_res_more_string", "Mehr");
        strings.put("gss_res_network_error", "Netzwerkfehler, bitte später erneut versuchen");
        strings.put("gss_res_no_string", "Nein");
        strings.put("gss_res_not_float_live_warn_text", "Nur ein Livestream kann im Mini-Player laufen");
        strings.put("gss_res_not_live_net_string", "Kein Netzwerk");
        strings.put("gss_res_not_live_warning_string", "Gerade ist niemand live");
        strings.put("gss_res_perk_settings_string", "Vorteil-Einstellungen");
        strings.put("gss_res_player_refresh_button", "Aktualisieren");
        strings.put("gss_res_product_list_empty", "Keine Produkte");
        strings.put("gss_res_profile", "Profil");
        strings.put("gss_res_prop_list_req_empty_label", "Deine Tasche ist leer");
        strings.put("gss_res_property_not_enough_string", "Nicht genug Gegenstände");
        // A plain %s takes the next argument, which in a single-argument call is the first; "Y"
        // yields "Y kaufen". The Russian and Chinese texts put the placeholder last, which works
        // because each language's string alone decides where the value goes.
        strings.put("gss_res_recharge_tab", "%s kaufen");
        strings.put("gss_res_report_label", "Melden");
        strings.put("gss_res_rtm_login_error", "Verbindung zum Chat fehlgeschlagen");
        // %2$d is an integer conversion, so under String.format the second argument must be an
        // integral type such as Integer or Long, and a String there throws
        // IllegalFormatConversionException; ("A", 3) yields "A hat VIP 3 erreicht".
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s hat VIP %2$d erreicht");
        strings.put("gss_res_send", "Senden");
        strings.put("gss_res_send_chat_message_very_frequently", "Du sendest zu schnell");
        // This key and gss_res_send_out_string carry identical German text but stay separate
        // entries, so editing one leaves the other unchanged; the Chinese class gives them
        // different text.
        strings.put("gss_res_send_gift_module", "hat gesendet");
        strings.put("gss_res_send_out_string", "hat gesendet");
        strings.put("gss_res_tag_live", "Live");
        strings.put("gss_res_tag_ranking", "Rangliste");
        strings.put("gss_res_tag_schedule", "Zeitplan");
        strings.put("gss_res_toast_schedule_fail", "Folgen fehlgeschlagen");
        strings.put("gss_res_toast_schedule_success", "Du folgst jetzt");
        strings.put("gss_res_toast_un_schedule_fail", "Entfolgen fehlgeschlagen");
        strings.put("gss_res_toast_un_schedule_success", "Du folgst nicht mehr");
        strings.put("gss_res_un_follow_string", "Entfolgen");
        strings.put("gss_res_unable_to_give_gifts", "Geschenke können gerade nicht gesendet werden");
        strings.put("gss_res_unfollowed_streamer", "folgt dem Streamer nicht mehr");
        strings.put("gss_res_video_tab", "Videos");
        strings.put("gss_res_watch_all_live_string", "Alle Livestreams");
        strings.put("gss_res_watch_home_live_string", "Live ansehen");
        strings.put("gss_res_watch_rec_live_string", "Empfohlen");
        // %1s has no $, so java.util.Formatter reads it as width 1 on the next argument, not as
        // argument index 1; argument "A" yields "A ist dem Stream beigetreten", and an empty
        // argument is padded to one space.
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s ist dem Stream beigetreten");
        strings.put("gss_res_write_a_comment", "Kommentar schreiben");
        strings.put("gss_res_yes_string", "Ja");
    }

    @Override
    public int getType() {
        // Returns 0, as the Russian and Spanish classes do; among these four classes only
        // SimplifiedChinese returns 1.
        return 0;
    }

    @Override
    public String getLanguage() {
        // A bare two-letter language code with no region part, in contrast to the "zh-CN" tag
        // returned by SimplifiedChinese.
        return "de";
    }
}
