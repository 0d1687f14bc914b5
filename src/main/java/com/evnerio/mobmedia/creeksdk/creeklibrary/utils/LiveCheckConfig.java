package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;

/**
 * The live room's feature switches (perk settings, mini streamer, unlock tips, picture in picture;
 * on until the server turns them off) and the danmaku style the viewer picked for own messages.
 */
public class LiveCheckConfig {
    private static LiveCheckConfig sInstance;
    private boolean privilegeSettingsFunctionOnoff = true;
    private boolean miniStreamerFunctionOnoff = true;
    private boolean privilegeUnlockTipsFunctionOnoff = true;
    private boolean pipLiveFunctionOnoff = true;

    public static synchronized LiveCheckConfig getInstance() {
        if (sInstance == null) {
            sInstance = new LiveCheckConfig();
        }
        return sInstance;
    }

    public boolean isPrivilegeSettingsFunctionOnoff() {
        return privilegeSettingsFunctionOnoff;
    }

    public boolean isMiniStreamerFunctionOnoff() {
        return miniStreamerFunctionOnoff;
    }

    public boolean isPrivilegeUnlockTipsFunctionOnoff() {
        return privilegeUnlockTipsFunctionOnoff;
    }

    public boolean isPipLiveFunctionOnoff() {
        return pipLiveFunctionOnoff;
    }

    /** The style the viewer picked ("danmuStyle", a StyleBean as JSON); null for the plain one. */
    public RTMChatAttrBean.StyleBean geSelectDanmuStyle(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("gss_danmu_settings", Context.MODE_PRIVATE);
        String style = prefs.getString("danmuStyle", null);
        return style != null ? GsonUtils.json2Bean(style, RTMChatAttrBean.StyleBean.class) : null;
    }
}
