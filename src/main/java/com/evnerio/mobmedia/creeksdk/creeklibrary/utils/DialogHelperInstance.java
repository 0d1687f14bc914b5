package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ScheduleInfoDialog;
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

    public interface WebDialogCallback {
        void onResult(boolean sure);
    }

    /** A page's question: the callback hears true for ok, false for cancel. */
    public void showWebDialog(Context context, String title, String message, String cancelText, String okText,
                              WebDialogCallback callback) {
        showOnly(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancelText, (d, w) -> callback.onResult(false))
                .setPositiveButton(okText, (d, w) -> callback.onResult(true))
                .create());
    }

    /** The viewer's perks in the live room can be set in the profile page; this tells where. */
    public void showPerkSettingDialog(Context context) {
        showOnly(new AlertDialog.Builder(context)
                .setTitle(text("gss_res_perk_settings_string"))
                .setMessage(text("gss_res_profile"))
                .setPositiveButton(text("gss_gift_input_dlg_confirm"), (d, w) -> d.dismiss())
                .create());
    }

    /** After the first follow: the viewer will be told when the streamer goes live. */
    public void showScheduleInfoDialog(Context context) {
        ScheduleInfoDialog dialog = new ScheduleInfoDialog(context);
        showOnly(dialog);
    }

    /** Not enough gold: the game's guide picture of how to get more; cancelable says whether back closes it. */
    public void showGuideRechargeDialog(Context context, String guideImg, boolean cancelable) {
        ImageView image = new ImageView(context);
        Glide.with(context).load(guideImg).into(image);
        showOnly(new AlertDialog.Builder(context)
                .setView(image)
                .setCancelable(cancelable)
                .setPositiveButton(text("gss_gift_input_dlg_confirm"), (d, w) -> d.dismiss())
                .create());
    }
}
