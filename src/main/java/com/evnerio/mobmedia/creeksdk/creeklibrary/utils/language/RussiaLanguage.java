package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class RussiaLanguage extends BaseLanguage {

    public RussiaLanguage() {
        strings.put("gss_res_network_error", "Ошибка сети, попробуйте позже");
        strings.put("gss_res_data_is_null", "Нет данных");
        strings.put("gss_res_authentication_error", "Ошибка аутентификации");
        strings.put("gss_res_join_channel_error", "Не удалось войти в канал");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getLanguage() {
        return "ru";
    }
}
