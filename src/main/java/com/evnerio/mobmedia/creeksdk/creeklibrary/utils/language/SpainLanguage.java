package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class SpainLanguage extends BaseLanguage {

    public SpainLanguage() {
        strings.put("gss_res_network_error", "Error de red, inténtalo más tarde");
        strings.put("gss_res_data_is_null", "Sin datos");
        strings.put("gss_res_authentication_error", "Error de autenticación");
        strings.put("gss_res_join_channel_error", "No se pudo entrar al canal");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getLanguage() {
        return "es";
    }
}
