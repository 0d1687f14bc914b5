package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class GermanyLanguage extends BaseLanguage {

    public GermanyLanguage() {
        strings.put("gss_res_network_error", "Netzwerkfehler, bitte später erneut versuchen");
        strings.put("gss_res_data_is_null", "Keine Daten");
        strings.put("gss_res_authentication_error", "Authentifizierung fehlgeschlagen");
        strings.put("gss_res_join_channel_error", "Kanalbeitritt fehlgeschlagen");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getLanguage() {
        return "de";
    }
}
