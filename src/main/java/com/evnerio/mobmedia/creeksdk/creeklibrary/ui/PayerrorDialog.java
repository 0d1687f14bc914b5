/*
 * A TextDialog whose show always uses the localized pay-error string as the title and the passed
 * message as the text, and opens it immediately.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * A purchase failed: the game's message and code.
 */
public class PayerrorDialog extends TextDialog {
    public PayerrorDialog(Context context) {
        super(context);
    }

    public void show(String message) {
        showText(LanguageUtils.getInstance().getString("gss_res_pay_error_title"), message);
    }
}
