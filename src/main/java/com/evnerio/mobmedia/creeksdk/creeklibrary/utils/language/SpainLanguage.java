/*
 * Builds the Spanish text set: the constructor puts one Spanish string per shared key into the
 * inherited strings table, in the same key order as the German, Russian and Chinese classes, so
 * the instance is complete once built. getLanguage tags it "es", and getType returns 0, as the
 * German and Russian classes do. Placeholders follow java.util.Formatter syntax. The indices, not
 * their position in the sentence, decide which caller argument fills each one, which lets Spanish
 * word order differ from the other languages.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class SpainLanguage extends BaseLanguage {

    /**
     * Runs after the BaseLanguage constructor, which is where strings must already exist; each of
     * the 122 puts uses a key that also appears in the three sibling constructors.
     */
    public SpainLanguage() {
        strings.put("gss_gift_exchange_silver_failure", "El canje falló");
        strings.put("gss_gift_exchange_silver_success", "Canje realizado");
        strings.put("gss_gift_input_dlg_confirm", "Confirmar");
        strings.put("gss_gift_input_dlg_hint", "Introduce una cantidad");
        strings.put("gss_maintenance_dlg_title", "Mantenimiento");
        strings.put("gss_res_Mini_streamer", "Mini streamer");
        strings.put("gss_res_anchor_offline_hint", "El streamer no está en directo");
        strings.put("gss_res_anchor_shift_hint", "El streamer ha cambiado");
        strings.put("gss_res_authentication_error", "Error de autenticación");
        strings.put("gss_res_back_to_the_latest", "Volver a lo último");
        strings.put("gss_res_bag_list_tab", "Mochila");
        strings.put("gss_res_ban_consist_message", "permanentemente");
        // ("A", "B", "C") yields "A fue silenciado por B: C"; the indices match the German,
        // Russian and Chinese texts, so callers pass the same three arguments for every language.
        strings.put("gss_res_ban_other_message", "%1$s fue silenciado por %2$s: %3$s");
        // ("B", "C") yields "Has sido silenciado por B: C".
        strings.put("gss_res_ban_owner_message", "Has sido silenciado por %1$s: %2$s");
        strings.put("gss_res_ban_reason_deceptive_and_spam_content", "contenido engañoso o spam");
        strings.put("gss_res_ban_reason_inappropriate_content", "contenido inapropiado");
        strings.put("gss_res_ban_reason_political_content", "contenido político");
        strings.put("gss_res_ban_reason_sexual_content", "contenido sexual");
        // Leading spaces separate the number from the unit abbreviation: 30 followed by " s" gives
        // "30 s".
        strings.put("gss_res_ban_time_hour", " h");
        strings.put("gss_res_ban_time_minute", " min");
        strings.put("gss_res_ban_time_second", " s");
        strings.put("gss_res_barrageswitch", "Comentarios flotantes");
        // The switch labels reuse the words of gss_res_no_string and gss_res_yes_string, but each
        // key is its own entry, so changing one leaves the others unchanged.
        strings.put("gss_res_barrageswitch_off", "No");
        strings.put("gss_res_barrageswitch_on", "Sí");
        strings.put("gss_res_can_not_send_blank_message", "No puedes enviar un mensaje vacío");
        strings.put("gss_res_can_not_send_danmu_tip", "El chat no está disponible ahora");
        strings.put("gss_res_channel_no_content", "No hay nada en directo");
        strings.put("gss_res_channel_off_hint", "Este canal no está en directo");
        strings.put("gss_res_chat_i_want_too", "Yo también");
        strings.put("gss_res_chat_interaction_common_string", "Di algo...");
        strings.put("gss_res_chat_interaction_default_string", "Chatea con todos");
        strings.put("gss_res_coming_soon", "Próximamente");
        strings.put("gss_res_continue_text_btn", "Continuar");
        strings.put("gss_res_create_payment_order_failed", "No se pudo crear el pedido");
        strings.put("gss_res_danmuku_close", "Comentarios flotantes desactivados");
        strings.put("gss_res_danmuku_open", "Comentarios flotantes activados");
        strings.put("gss_res_data_is_null", "Sin datos");
        // Singular and plural keys differ in noun form and keep a leading space: 1 plus " día
        // atrás" gives "1 día atrás", and 4 plus " días atrás" gives "4 días atrás"; hours and
        // minutes follow the same pattern.
        strings.put("gss_res_day_ago", " día atrás");
        strings.put("gss_res_days_ago", " días atrás");
        strings.put("gss_res_deal_history", "Historial de transacciones");
        strings.put("gss_res_error", "Algo salió mal");
        strings.put("gss_res_every_day_task_string", "Tareas diarias");
        strings.put("gss_res_exchange_tab", "Canjear");
        strings.put("gss_res_exit_dialog_not_available", "La emisión no está disponible ahora");
        strings.put("gss_res_float_live_error_text", "El reproductor flotante no está disponible");
        strings.put("gss_res_float_live_offline_text", "La emisión ha terminado");
        strings.put("gss_res_float_video_warning_string", "Seguir viendo");
        strings.put("gss_res_follow_num", "seguidores");
        strings.put("gss_res_follow_tv", "Seguir");
        strings.put("gss_res_followed_streamer", "siguió al streamer");
        strings.put("gss_res_get_channel_error", "No se pudo cargar el canal");
        strings.put("gss_res_get_live_error", "No se pudieron cargar las emisiones");
        strings.put("gss_res_gift_beyond_max_alert", "Supera el máximo que puedes enviar de una vez");
        strings.put("gss_res_gift_hide_all_visual_string", "Ocultar todos los efectos de regalos");
        // ("X", "Y") yields "Ocultar efectos de regalos de X (no de Y)".
        strings.put("gss_res_gift_hide_silver_msg_string", "Ocultar efectos de regalos de %1$s (no de %2$s)");
        strings.put("gss_res_gift_list_req_error_label", "No se pudieron cargar los regalos");
        strings.put("gss_res_gift_list_tab", "Regalos");
        strings.put("gss_res_gift_setting_string", "Efectos de regalos");
        // Same text as gss_res_toast_schedule_success further down; the keys remain separate.
        strings.put("gss_res_guide_followed_string", "Siguiendo");
        strings.put("gss_res_guide_short_video_button", "Ver vídeos");
        strings.put("gss_res_guide_short_video_content", "El streamer no está en directo. Mira sus vídeos mientras tanto.");
        strings.put("gss_res_guide_warning_text", "Sigue para saber cuándo emite");
        strings.put("gss_res_highlights_string", "Destacados");
        strings.put("gss_res_hour_ago", " hora atrás");
        strings.put("gss_res_hours_ago", " horas atrás");
        strings.put("gss_res_is_un_foloow_string", "Dejar de seguir a");
        strings.put("gss_res_join_channel_error", "No se pudo entrar al canal");
        strings.put("gss_res_live_paused", "En pausa");
        strings.put("gss_res_live_setting_barrage_alpha_label", "Opacidad");
        strings.put("gss_res_live_setting_barrage_font_label", "Tamaño de letra");
        strings.put("gss_res_live_setting_barrage_position_label", "Posición");
        strings.put("gss_res_live_setting_barrage_showed", "Mostrar comentarios flotantes");
        strings.put("gss_res_live_setting_barrage_speed_label", "Velocidad");
        strings.put("gss_res_live_setting_title", "Ajustes");
        strings.put("gss_res_live_tab", "En directo");
        strings.put("gss_res_load_balance_failed", "No se pudo cargar el saldo");
        strings.put("gss_res_lottery_begin_string", "El sorteo ha comenzado");
        strings.put("gss_res_lottery_coming_string", "Sorteo en camino");
        strings.put("gss_res_lottery_coming_toast_string", "El sorteo empieza pronto");
        strings.put("gss_res_lottery_join_string", "Participar");
        strings.put("gss_res_lottery_waiting_result_string", "Esperando el resultado");
        strings.put("gss_res_lottery_waiting_string", "Participando");
        strings.put("gss_res_lottery_winners_string", "Ganadores");
        strings.put("gss_res_minute_ago", " minuto atrás");
        strings.put("gss_res_minutes_ago", " minutos atrás");
        strings.put("gss_res_more_string", "Más");
        strings.put("gss_res_network_error", "Error de red, inténtalo más tarde");
        strings.put("gss_res_no_string", "No");
        strings.put("gss_res_not_float_live_warn_text", "Solo una emisión en directo puede ir en el reproductor flotante");
        strings.put("gss_res_not_live_net_string", "Sin conexión");
        strings.put("gss_res_not_live_warning_string", "No hay nadie en directo");
        strings.put("gss_res_perk_settings_string", "Ajustes de ventajas");
        strings.put("gss_res_player_refresh_button", "Actualizar");
        strings.put("gss_res_product_list_empty", "No hay productos");
        strings.put("gss_res_profile", "Perfil");
        strings.put("gss_res_prop_list_req_empty_label", "Tu mochila está vacía");
        strings.put("gss_res_property_not_enough_string", "No tienes suficientes objetos");
        // A plain %s takes the first argument, placed last here, unlike the German text: "Y"
        // yields "Conseguir Y".
        strings.put("gss_res_recharge_tab", "Conseguir %s");
        strings.put("gss_res_report_label", "Denunciar");
        strings.put("gss_res_rtm_login_error", "No se pudo conectar al chat");
        // ("A", 3) yields "A alcanzó VIP 3"; the second argument must be an integral type, or
        // String.format throws IllegalFormatConversionException.
        strings.put("gss_res_rtm_system_user_upgrade_string", "%1$s alcanzó VIP %2$d");
        strings.put("gss_res_send", "Enviar");
        strings.put("gss_res_send_chat_message_very_frequently", "Estás enviando demasiado rápido");
        // Same text as gss_res_send_out_string; they are separate keys and are edited separately.
        strings.put("gss_res_send_gift_module", "envió");
        strings.put("gss_res_send_out_string", "envió");
        strings.put("gss_res_tag_live", "En directo");
        strings.put("gss_res_tag_ranking", "Clasificación");
        strings.put("gss_res_tag_schedule", "Calendario");
        strings.put("gss_res_toast_schedule_fail", "No se pudo seguir");
        strings.put("gss_res_toast_schedule_success", "Siguiendo");
        strings.put("gss_res_toast_un_schedule_fail", "No se pudo dejar de seguir");
        strings.put("gss_res_toast_un_schedule_success", "Has dejado de seguir");
        strings.put("gss_res_un_follow_string", "Dejar de seguir");
        strings.put("gss_res_unable_to_give_gifts", "No se pueden enviar regalos ahora");
        strings.put("gss_res_unfollowed_streamer", "dejó de seguir al streamer");
        strings.put("gss_res_video_tab", "Vídeos");
        strings.put("gss_res_watch_all_live_string", "Todas las emisiones");
        strings.put("gss_res_watch_home_live_string", "Ver en directo");
        strings.put("gss_res_watch_rec_live_string", "Recomendados");
        // %1s is a width-1 conversion of the next argument, not argument index 1; "A" yields "A se
        // unió a la emisión", and an empty argument becomes a single space.
        strings.put("gss_res_welcome_other_user_enter_channel", "%1s se unió a la emisión");
        strings.put("gss_res_write_a_comment", "Escribe un comentario");
        strings.put("gss_res_yes_string", "Sí");
    }

    @Override
    public int getType() {
        // Returns 0, the value shared with the German and Russian classes; SimplifiedChinese alone
        // returns 1.
        return 0;
    }

    @Override
    public String getLanguage() {
        // Two-letter language code without a region subtag.
        return "es";
    }
}
