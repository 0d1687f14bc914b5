package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;

/**
 * The live screens' notice dialogs, one at a time: a new one replaces the one showing.
 */
public class DialogHelperInstance {
    private static DialogHelperInstance sInstance;
    private Dialog mDialog;

    public static synchronized DialogHelperInstance getInstance() {
        if (sInstance == null) {
            sInstance = new DialogHelperInstance();
        }
        return sInstance;
    }

    private static String text(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    private void showOnly(Dialog dialog) {
        dialogDismiss();
        mDialog = dialog;
        dialog.show();
    }

    public void dialogDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /** The live service is under maintenance: the server's text, and a button that closes the notice. */
    public void showMaintenanceDialog(Context context, String message) {
        showOnly(new AlertDialog.Builder(context)
                .setTitle(text("gss_maintenance_dlg_title"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text("gss_gift_input_dlg_confirm"), (d, w) -> d.dismiss())
                .create());
    }

    /** The server's warning with its own button text. */
    public void showWarningDialog(Context context, String content, String button) {
        WarningDialog dialog = new WarningDialog(context);
        dialog.showDialog(content, button);
        dialogDismiss();
        mDialog = dialog;
    }

    /** An error the screen can't go on from: its one button closes the streaming screen. */
    public void showExitNoticeDialog(Context context, String message) {
        showOnly(new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text("gss_gift_input_dlg_confirm"), (d, w) -> {
                    d.dismiss();
                    GSSLib.closeGameStreaming();
                })
                .create());
    }
}
