package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class SimplifiedChinese extends BaseLanguage {

    public SimplifiedChinese() {
        strings.put("gss_res_network_error", "网络错误，请稍后重试");
        strings.put("gss_res_data_is_null", "暂无数据");
        strings.put("gss_res_authentication_error", "认证失败");
        strings.put("gss_res_join_channel_error", "无法加入频道");
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getLanguage() {
        return "zh-CN";
    }
}
