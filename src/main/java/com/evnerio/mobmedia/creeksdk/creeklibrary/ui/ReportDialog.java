package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

/**
 * Reports a live channel: the viewer picks a reason (inappropriate, sexual, political, deceptive
 * content); the report is logged with the channel and the viewer is thanked.
 */
public class ReportDialog {
    public enum ReportType {
        LIVE
    }

    private static final String[] REASONS = {
            "gss_res_ban_reason_inappropriate_content", "gss_res_ban_reason_sexual_content",
            "gss_res_ban_reason_political_content", "gss_res_ban_reason_deceptive_and_spam_content"};

    private final Context context;
    private AlertDialog dialog;

    public ReportDialog(GSSLiveView liveView, Context context) {
        this.context = context;
    }

    public void show(String channelId, ReportType type) {
        String[] items = new String[REASONS.length];
        for (int i = 0; i < REASONS.length; i++) {
            items[i] = LanguageUtils.getInstance().getString(REASONS[i]);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(LanguageUtils.getInstance().getString("gss_res_report_label"))
                .setItems(items, (d, which) -> {
                    LoganHelper.ixReportLoganMessage("Report", type + " " + channelId + " " + REASONS[which]);
                    ToastUtils.toastShort(context, LanguageUtils.getInstance().getString("gss_res_report_success"));
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
