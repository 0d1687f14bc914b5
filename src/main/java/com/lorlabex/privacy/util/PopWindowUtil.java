package com.lorlabex.privacy.util;

import android.view.Gravity;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;

/**
 * Shows the global flow's popups, all in KGPrivacy's window group. The listeners are taken by
 * position: each method says which control each one answers.
 */
public final class PopWindowUtil {
    private static final String GROUP = KGPrivacy.class.getName();

    /** first: disagree button, second: agree button, third: close button, link: a terms link. */
    public static void showJpView(Data data, OnKGClickListener<JP_PrivacyPopView> first, OnKGClickListener<JP_PrivacyPopView> second,
                                  OnKGClickListener<JP_PrivacyPopView> third, JP_PrivacyPopView.OnClickLinkListener link) {
        JP_PrivacyPopView view = new JP_PrivacyPopViewImpl();
        view.setWindowGroupAndId(GROUP, JP_PrivacyPopView.class.getName());
        view.setCancelable(false);
        view.setTitleText(data.title).setContent(data.jpTipMessage).setTerms(data.jpUseTerms, data.jpPrivacyPolicy)
                .setListeners(first, second, third, link).show();
    }

    /** first: agree button (the items checked), second: agree-all button, third: refuse link and close button. */
    public static void showKrView(Data data, OnKGClickListener<KGHintView> first, OnKGClickListener<KGHintView> second,
                                  OnKGClickListener<KGHintView> third) {
        new KR_PrivacyPopView(data.agreeArray, data.btnDisagreeText, third)
                .setWindowGroupId(GROUP).setWindowId(KR_PrivacyPopView.class.getName())
                .setTitleText(data.title).setMessage(data.contentSpan).setMessageGravity(gravity(data))
                .setFirstBtnText(data.btnAgreeText).setFirstBtnClickListener(first)
                .setSecondBtnText(data.btnAllAgreeText).setSecondBtnClickListener(second)
                .setCloseBtnClickListener(third)
                .show();
    }

    /** first: disagree button and close button, second: agree button. */
    public static void showGlobalView(Data data, OnKGClickListener<KGHintView> first, OnKGClickListener<KGHintView> second) {
        hint(data, "GlobalPrivacyView", data.contentSpan)
                .setFirstBtnText(data.btnDisagreeText).setFirstBtnClickListener(first)
                .setSecondBtnText(data.btnAgreeText).setSecondBtnClickListener(second)
                .setCloseBtnClickListener(first)
                .show();
    }

    /** first: exit button (confirm_cancel), second: back-to-agree button (confirm_do), third: close button. */
    public static void showKrExitAppView(Data data, OnKGClickListener<KGHintView> first, OnKGClickListener<KGHintView> second,
                                         OnKGClickListener<KGHintView> third) {
        hint(data, "KrExitAppView", data.confirmContent)
                .setFirstBtnText(data.confirmCancel).setFirstBtnClickListener(first)
                .setSecondBtnText(data.confirmDo).setSecondBtnClickListener(second)
                .setCloseBtnClickListener(third)
                .show();
    }

    /** first: back-to-agree button (confirm_do), second: exit button (confirm_cancel), third: close button (null: it closes). */
    public static void showGlobalExitAppView(Data data, OnKGClickListener<KGHintView> first, OnKGClickListener<KGHintView> second,
                                             OnKGClickListener<KGHintView> third) {
        hint(data, "GlobalExitAppView", data.confirmContent)
                .setFirstBtnText(data.confirmDo).setFirstBtnClickListener(first)
                .setSecondBtnText(data.confirmCancel).setSecondBtnClickListener(second)
                .setCloseBtnClickListener(third)
                .show();
    }

    private static KGHintView hint(Data data, String id, CharSequence message) {
        KGHintView view = KGHintView.create().setWindowGroupId(GROUP).setWindowId(id)
                .setTitleText(data.title).setMessage(message).setMessageGravity(gravity(data));
        view.setCancelable(false);
        return view;
    }

    private static int gravity(Data data) {
        return data.isCenter ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }
}
