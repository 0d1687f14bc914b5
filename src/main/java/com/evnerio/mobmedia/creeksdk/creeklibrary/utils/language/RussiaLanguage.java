/*
 * Builds the Russian text set by putting one Russian string per shared key into the inherited
 * strings table during construction, in the same key order as the German, Chinese and Spanish
 * classes. getLanguage identifies it as "ru", and getType returns 0, matching the German and
 * Spanish classes. Format placeholders use java.util.Formatter syntax. The Russian wording may
 * therefore move them anywhere in the sentence, as long as each keeps its index and conversion
 * type.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class RussiaLanguage extends BaseLanguage {

    /**
     * Each put pairs a key with a literal, so the whole table is complete once the constructor
     * returns; the 122 keys are the same as in the sibling constructors, and a key left out here
     * would have no Russian entry.
     */
    public RussiaLanguage() {
        strings.put("gss_gift_exchange_silver_failure", "Обмен не удался");
        strings.put("gss_gift_exchange_silver_success", "Обмен выполнен");
        strings.put("gss_gift_input_dlg_confirm", "Подтвердить");
        strings.put("gss_gift_input_dlg_hint", "Введите количество");
        strings.put("gss_maintenance_dlg_title", "Техническое обслуживание");
        strings.put("gss_res_Mini_streamer", "Мини-стример");
        strings.put("gss_res_anchor_offline_hint", "Стример не в эфире");
        strings.put("gss_res_anchor_shift_hint", "Стример сменился");
        strings.put("gss_res_authentication_error", "Ошибка аутентификации");
        strings.put("gss_res_back_to_the_latest", "К последним");
        strings.put("gss_res_bag_list_tab", "Сумка");
        strings.put("gss_res_ban_consist_message", "навсегда");
        // Keeps the three indexed arguments in the same order as the German text, so ("A", "B",
        // "C") yields "A заблокирован в чате за B: C".
        strings.put("gss_res_ban_other_message", "%1$s заблокирован в чате за %2$s: %3$s");
        // Two-argument form of the key above; ("B", "C") yields "Ваш чат заблокирован за B: C",
        // with the arguments in the places %2$s and %3$s hold in the three-argument form.
        strings.put("gss_res_ban_owner_message", "Ваш чат заблокирован за %1$s: %2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "обман или спам");
        strings.put("gss_res_ban_reason_inappropriate_content", "неуместный контент");
        strings.put("gss_res_ban_reason_political_content", "политический контент");
        strings.put("gss_res_ban_reason_sexual_content", "сексуальный контент");
        // Units keep a leading space and use short abbreviations, so 2 followed by " ч" reads "2
        // ч"; the abbreviated forms read the same after any count, which spares choosing among
        // Russian plural endings.
        strings.put("gss_res_ban_time_hour", " ч");
        strings.put("gss_res_ban_time_minute", " мин");
        strings.put("gss_res_ban_time_second", " с");
        strings.put("gss_res_barrageswitch", "Бегущие комментарии");
        // Off and on labels are abbreviated with a trailing period; the danmuku keys further down
        // reuse the same abbreviations after the feature name, but they are separate entries and
        // must be edited separately.
        strings.put("gss_res_barrageswitch_off", "Выкл.");
        strings.put("gss_res_barrageswitch_on", "Вкл.");
        strings.put("gss_res_can_not_send_blank_message", "Нельзя отправить пустое сообщение");
        strings.put("gss_res_can_not_send_danmu_tip", "Чат сейчас недоступен");
        strings.put("gss_res_channel_no_content", "Сейчас ничего нет в эфире");
        strings.put("gss_res_channel_off_hint", "Канал не в эфире");
        strings.put("gss_res_chat_i_want_too", "Я тоже хочу");
        strings.put("gss_res_chat_interaction_common_string", "Скажите что-нибудь...");
        strings.put("gss_res_chat_interaction_default_string", "Общайтесь со всеми");
        strings.put("gss_res_coming_soon", "Скоро");
        strings.put("gss_res_continue_text_btn", "Продолжить");
        strings.put("gss_res_create_payment_order_failed", "Не удалось создать заказ");
        strings.put("gss_res_danmuku_close", "Бегущие комментарии выкл.");
        strings.put("gss_res_danmuku_open", "Бегущие комментарии вкл.");
        strings.put("gss_res_data_is_null", "Нет данных");
        // The singular key spells out "день", while the plural key uses the abbreviation "дн.",
        // which reads correctly after 2, 5 or 21 alike: 3 plus " дн. назад" gives "3 дн. назад";
        // the hour and minute pairs below follow the same pattern.
        strings.put("gss_res_day_ago", " день назад");
        strings.put("gss_res_days_ago", " дн. назад");
        strings.put("gss_res_deal_history", "История операций");
        strings.put("gss_res_error", "Что-то пошло не так");
        strings.put("gss_res_every_day_task_string", "Ежедневные задания");
        strings.put("gss_res_exchange_tab", "Обмен");
        strings.put("gss_res_exit_dialog_not_available", "Трансляция сейчас недоступна");
        strings.put("gss_res_float_live_error_text", "Мини-плеер сейчас недоступен");
        strings.put("gss_res_float_live_offline_text", "Трансляция завершена");
        strings.put("gss_res_float_video_warning_string", "Продолжить просмотр");
        strings.put("gss_res_follow_num", "подписчиков");
        strings.put("gss_res_follow_tv", "Подписаться");
        strings.put("gss_res_followed_streamer", "подписался на стримера");
        strings.put("gss_res_get_channel_error", "Не удалось загрузить канал");
        strings.put("gss_res_get_live_error", "Не удалось загрузить трансляции");
        strings.put("gss_res_gift_beyond_max_alert", "Больше, чем можно отправить за раз");
        strings.put("gss_res_gift_hide_all_visual_string", "Скрыть все эффекты подарков");
        // Both placeholders are strings; ("X", "Y") yields "Скрыть эффекты подарков за X (не за
        // Y)".
        strings.put("gss_res_gift_hide_silver_msg_string", "Скрыть эффекты подарков за %1$s (не за %2$s)");
        strings.put("gss_res_gift_list_req_error_label", "Не удалось загрузить подарки");
        strings.put("gss_res_gift_list_tab", "Подарки");
        strings.put("gss_res_gift_setting_string", "Эффекты подарков");
        strings.put("gss_res_guide_followed_string", "Вы подписаны");
        strings.put("gss_res_guide_short_video_button", "Смотреть видео");
        strings.put("gss_res_guide_short_video_content", "Стример не в эфире. Посмотрите пока его видео.");
        strings.put("gss_res_guide_warning_text", "Подпишитесь, чтобы узнать о начале эфира");
        strings.put("gss_res_highlights_string", "Лучшие моменты");
        strings.put("gss_res_hour_ago", " час назад");
        strings.put("gss_res_hours_ago", " ч. назад");
        strings.put("gss_res_is_un_foloow_string", "Отписаться от");
        strings.put("gss_res_join_channel_error", "Не удалось войти в канал");
        strings.put("gss_res_live_paused", "Пауза");
        strings.put("gss_res_live_setting_barrage_alpha_label", "Непрозрачность");
        strings.put("gss_res_live_setting_barrage_font_label", "Размер шрифта");
        strings.put("gss_res_live_setting_barrage_position_label", "Положение");
        strings.put("gss_res_live_setting_barrage_showed", "Показывать бегущие комментарии");
        strings.put("gss_res_live_setting_barrage_speed_label", "Скорость");
        strings.put("gss_res_live_setting_title", "Настройки");
        strings.put("gss_res_live_tab", "Эфир");
        strings.put("gss_res_load_balance_failed", "Не удалось загрузить баланс");
        strings.put("gss_res_lottery_begin_string", "Розыгрыш начался");
        strings.put("gss_res_lottery_coming_string", "Скоро розыгрыш");
        strings.put("gss_res_lottery_coming_toast_string", "Розыгрыш скоро начнётся");
        strings.put("gss_res_lottery_join_string", "Участвовать");
        strings.put("gss_res_lottery_waiting_result_string", "Ожидание результата");
        strings.put("gss_res_lottery_waiting_string", "Вы участвуете");
        strings.put("gss_res_lottery_winners_string", "Победители");
        strings.put("gss_res_minute_ago", " минуту назад");
        strings.put("gss_res_minutes_ago", " мин. назад");
        strings.put("gss_res_more_string", "Ещё");
        strings.put("gss_res_network_error", "Ошибка сети, попробуйте позже");
        strings.put("gss_res_no_string", "Нет");
        strings.put("gss_res_not_float_live_warn_text", "В мини-плеере можно смотреть только прямой эфир");
        strings.put("gss_res_not_live_net_string", "Нет сети");
        strings.put("gss_res_not_live_warning_string", "Сейчас никто не в эфире");
        strings.put("gss_res_perk_settings_string", "Настройки привилегий");
        strings.put("gss_res_player_refresh_button", "Обновить");
        strings.put("gss_res_product_list_empty", "Нет товаров");
        strings.put("gss_res_profile", "Профиль");
        strings.put("gss_res_prop_list_req_empty_label", "Сумка пуста");
        strings.put("gss_res_property_not_enough_string", "Недостаточно предметов");
        // Unlike the German text, the placeholder comes last; a plain %s takes the first argument,
        // so "Y" yields "Пополнить Y".
        strings.put("gss_res_recharge_tab", "Пополнить %s");
        strings.put("gss_res_report_label", "Пожаловаться");
        strings.put("gss_res_rtm_login_error", "Не удалось подключиться к чату");
        // %2$d needs an integral second argument under String.format, or it throws
        // IllegalFormatConversionException; ("A", 3) yields "A достиг VIP 3".
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s достиг VIP %2$d");
        strings.put("gss_res_send", "Отправить");
        strings.put("gss_res_send_chat_message_very_frequently", "Вы отправляете слишком часто");
        // Same text as gss_res_send_out_string below it, yet kept as its own key, so either can
        // change without touching the other.
        strings.put("gss_res_send_gift_module", "отправил");
        strings.put("gss_res_send_out_string", "отправил");
        strings.put("gss_res_tag_live", "Эфир");
        strings.put("gss_res_tag_ranking", "Рейтинг");
        strings.put("gss_res_tag_schedule", "Расписание");
        strings.put("gss_res_toast_schedule_fail", "Не удалось подписаться");
        strings.put("gss_res_toast_schedule_success", "Вы подписались");
        strings.put("gss_res_toast_un_schedule_fail", "Не удалось отписаться");
        strings.put("gss_res_toast_un_schedule_success", "Вы отписались");
        strings.put("gss_res_un_follow_string", "Отписаться");
        strings.put("gss_res_unable_to_give_gifts", "Подарки сейчас нельзя отправить");
        strings.put("gss_res_unfollowed_streamer", "отписался от стримера");
        strings.put("gss_res_video_tab", "Видео");
        strings.put("gss_res_watch_all_live_string", "Все трансляции");
        strings.put("gss_res_watch_home_live_string", "Смотреть эфир");
        strings.put("gss_res_watch_rec_live_string", "Рекомендуемые");
        // %1s is width 1 on the next argument rather than an index, so it behaves like %s for any
        // non-empty name; "A" yields "A присоединился к эфиру".
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s присоединился к эфиру");
        strings.put("gss_res_write_a_comment", "Написать комментарий");
        strings.put("gss_res_yes_string", "Да");
    }

    @Override
    public int getType() {
        // Returns 0, like the German and Spanish classes.
        return 0;
    }

    @Override
    public String getLanguage() {
        // Two-letter language code with no region subtag.
        return "ru";
    }
}
