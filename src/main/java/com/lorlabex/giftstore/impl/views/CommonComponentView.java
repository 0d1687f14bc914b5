/*
 * Static helpers that show KGHintView prompts. One says diamonds are short and offers to open the
 * payment flow. The other shows a package's diamond amount and runs a callback once it is
 * confirmed.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.UIUtil;

public class CommonComponentView {

    /**
     * 显示钻石不足提示，去钻石充值界面
     */
    public static void showDiamondRecharge(Activity activity, Runnable callback) {

        new KGHintView()
                .setTitleText(UIUtil.getString(activity, kg.sdk.giftstore.R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, "kg_gift_store__not_enough_diamonds"))
                .setFirstBtnText(UIUtil.getString(activity, "kg_gift_store__taskcard_go"))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_gift_store__taskcard_cancel"))
                .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .setOnFirstBtnClickListener((view, btn) -> {
                    view.closeCurrentWindow();
                    // The prompt is closed first, then KGGiftStore is asked to open the payment
                    // screen through callbackOpenObterexPay.
                    KGGiftStore.get().callbackOpenObterexPay();
                })
                .setOnSecondBtnClickListener((view, btn) -> {
                    view.closeCurrentWindow();
                })
                .show();
    }

    /**
     * 显示礼包钻石提示，确认后执行回调；显示了提示返回 true
     */
    public static boolean showDiamondWarning(Activity activity, PayParams params, Runnable callback) {

        long diamond = params.giftPkgInfo().diamond(false);

        // No prompt is shown when the request is marked "again_popup" or the package carries no
        // diamonds; for example, diamond 0 returns false without showing anything.
        if (TextUtils.equals("again_popup", params.extendData) || diamond <= 0) {
            return false;
        }

        // Replaces the {0} placeholder in the localized text with the diamond count, so a count of
        // 120 puts that number into the message.
        String message = SpanUtil.format(
                UIUtil.getString(activity, "kg_gift_store__iap_ly_buy_pack_description_pc"),
                new String[]{"{0}"}, String.valueOf(diamond)
        );

        new KGHintView()
                .setTitleText(UIUtil.getString(activity, kg.sdk.giftstore.R.string.kg_gift_store__note))
                .setMessage(message)
                .setOnlyOneButton()
                .setFirstBtnText(UIUtil.getString(activity, "kg_gift_store__confirm"))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener((view, btn) -> {
                    view.closeCurrentWindow();
                    // A null callback is allowed; the button then only closes the prompt.
                    if (callback != null) {
                        callback.run();
                    }
                })
                .show();
        // true tells the caller that the prompt is up and that the callback runs only after
        // confirmation.
        return true;
    }
}
