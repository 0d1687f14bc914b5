/*
 * Builds a list dialog of localized report reasons. When the user picks one, it logs the report
 * and posts channel, type name and reason as a map to AuthApi's report call through RequestClient.
 * The reply becomes a short toast: the success string when the body reports success, the server's
 * message when it does not, and the network-error string when the body is missing or the call
 * fails. The last built dialog is kept so isShowing and dismiss can act on it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a live channel: the viewer picks a reason (inappropriate, sexual, political, deceptive
 * content); the report (channel, type, reason) goes to the live server (v1/report), and the
 * viewer is thanked on its answer, or shown the server's message or the network error.
 */
public class ReportDialog {
    public enum ReportType {
        LIVE
    }

    /**
     * Each entry is used twice: appended to the key for its localized label and sent as the reason
     * value. This keeps the shown items and the sent values in the same order.
     */
    private static final String[] REASONS = {
            "inappropriate_content", "sexual_content", "political_content", "deceptive_and_spam_content"};

    private final Context context;
    private AlertDialog dialog;

    public ReportDialog(GSSLiveView liveView, Context context) {
        this.context = context;
    }

    public void show(String channelId, ReportType type) {
        String[] items = new String[REASONS.length];
        for (int i = 0; i < REASONS.length; i++) {
            items[i] = getString("gss_res_ban_reason_" + REASONS[i]);
        }
        // Every show builds a new dialog and replaces the stored one. The picked index maps
        // straight back into REASONS, so index 1 sends sexual_content.
        dialog = new AlertDialog.Builder(context)
                .setTitle(getString("gss_res_report_label"))
                .setItems(items, (d, which) -> report(channelId, type, REASONS[which]))
                .create();
        dialog.show();
    }

    private void report(String channelId, ReportType type, String reason) {
        LoganHelper.ixReportLoganMessage("Report", type + " " + channelId + " " + reason);
        HashMap<String, Object> report = new HashMap<>();
        report.put("channelID", channelId);
        report.put("type", type.name());
        report.put("reason", reason);
        RequestClient.getApi(AuthApi.class, context).report(report).enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                // Retrofit gives a null body for non-2xx replies, which falls through to the
                // network-error text just as a failed call does.
                BaseModel<Object> answer = response.body();
                ToastUtils.toastShort(context, answer == null ? getString("gss_res_network_error")
                        : answer.isSuccess() ? getString("gss_res_report_success") : answer.getMessage());
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                ToastUtils.toastShort(context, getString("gss_res_network_error"));
            }
        });
    }

    private static String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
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
