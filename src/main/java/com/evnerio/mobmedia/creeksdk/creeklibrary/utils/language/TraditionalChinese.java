package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class TraditionalChinese extends BaseLanguage {

    public TraditionalChinese() {
        strings.put("gss_res_network_error", "網路錯誤，請稍後重試");
        strings.put("gss_res_data_is_null", "暫無資料");
        strings.put("gss_res_authentication_error", "認證失敗");
        strings.put("gss_res_join_channel_error", "無法加入頻道");
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getLanguage() {
        return "zh-TW";
    }
}
