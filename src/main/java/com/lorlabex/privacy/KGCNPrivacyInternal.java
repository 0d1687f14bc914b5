/*
 * Reports each outcome to PrivacyCallback as {"code","type":"action","message"}: 1 already agreed,
 * 0 agreed, -1 refused. The dialog is shown only when the stored agreed version is below the
 * configured one.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

/**
 * The Chinese consent flow. updatePrivacy keeps the game's privacy config, whose "version" is the
 * version of the Chinese terms (DEFAULT_PRIVACY_VERSION where it names none). openLocalPrivacy
 * asks for consent while the player hasn't agreed to that version: a dialog whose four agreement
 * titles open their pages (Constant's URLs); agreeing keeps the version and the time.
 */
final class KGCNPrivacyInternal {

    /**
     * The config is stored as given and is parsed only when openLocalPrivacy runs.
     */
    static void updatePrivacy(String json) {
        SPUtil.putStr(KGTools.getActivity(), Constant.PRIVACY_CONFIG_SP, json);
    }

    static void openLocalPrivacy(PrivacyCallback callback) {
        Activity activity = KGTools.getActivity();
        JSONObject config = JsonUtil.buildJSONObject(SPUtil.getStr(activity, Constant.PRIVACY_CONFIG_SP));
        long version = config.optLong("version", Constant.DEFAULT_PRIVACY_VERSION);
        // The stored version defaults to 0, so a player who never agreed is asked for any positive
        // version. For example, with 3 stored, a config version of 3 returns code 1 at once, while
        // version 4 opens the dialog.
        if (SPUtil.getLong(activity, Constant.LAST_PRIVACY_VERSION_SP, 0) >= version) {
            callback.onPrivacyCallback(result(1, "already allowed!"));
            return;
        }
        // Each of the four titles in this localized message is given a link to its page and a blue
        // colour.
        SpannableString message = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_flow_message"));
        link(message, Constant.USER_AGREEMENT, Constant.getUserAgreementUrl());
        link(message, Constant.PRIVACY_POLICY, Constant.getPrivacyPolicyUrl());
        link(message, Constant.CHILD_PROTECTION, Constant.getChildProtectionUrl());
        link(message, Constant.THIRD_CONTENT, Constant.getThirdSdkUrl());
        // The dialog sits in KGPrivacy's window group with this class's name as its id, and the
        // back key does not close it.
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGCNPrivacyInternal.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                .setMessage(message)
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        // The window is closed before the result is sent, so the game can open its
                        // next window at once.
                        window.closeCurrentWindow();
                        callback.onPrivacyCallback(result(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // The version kept is the one read when the dialog opened. A config
                        // updated while the dialog is showing does not change what is recorded.
                        SPUtil.putLong(activity, Constant.LAST_PRIVACY_VERSION_SP, version);
                        // The agreement time is stored as milliseconds since the epoch.
                        SPUtil.putLong(activity, Constant.LAST_AGREE_TIMESTAMP_SP, System.currentTimeMillis());
                        callback.onPrivacyCallback(result(0, "allowed!"));
                    }
                })
                .show();
    }

    private static void link(SpannableString message, String title, String url) {
        SpanUtil.appendSpan(message, title, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url);
            }
        });
        // The colour comes from a separate span placed on the same title as the click span.
        SpanUtil.appendSpan(message, title, new ForegroundColorSpan(Color.parseColor("#4081cc")));
    }

    /**
     * The type is always "action", unlike the account results, which use "delete" or "restore".
     */
    private static String result(int code, String msg) {
        JSONObject json = JsonUtil.put("code", code);
        JsonUtil.put(json, "type", "action");
        JsonUtil.put(json, "message", msg);
        return json.toString();
    }
}
