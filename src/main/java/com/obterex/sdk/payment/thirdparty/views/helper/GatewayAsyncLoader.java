/*
 * Fetches the gateway list for the current payment app and user from the payment server through
 * Volley, showing a non-cancelable themed loading dialog while the request runs. load builds the
 * GET URL from helper settings, adds the country code only when one was given, and queues the
 * request. Either listener then dismisses the dialog and calls the matching Delegate method. On a
 * bad status, missing fields, unparsable JSON or a network failure, a generic alert is shown
 * before onError. Construction reads the current activity and builds a Dialog, so it must run on
 * the UI thread with an activity in front.
 */
package com.obterex.sdk.payment.thirdparty.views.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayAsyncLoader {
    /**
     * Captured at construction; both the loading dialog and the error alert attach to this
     * activity.
     */
    private Context context;
    private Dialog loadingDialog;
    private Delegate delegate;
    private String countryCode;

    /**
     * Both callbacks run after the loading dialog is dismissed; onFinished receives the
     * data.channels array.
     */
    public interface Delegate {
        public void onFinished(JSONArray gateways);
        public void onError(ObterexError error);
    }

    /**
     * A null country code leaves the country_code query parameter out.
     */
    public GatewayAsyncLoader(Delegate delegate) {
        this(delegate, null);
    }

    public GatewayAsyncLoader(Delegate delegate, String countryCode) {
        this.context = ContextUtils.getCurrentActivity();
        this.countryCode = countryCode;
        this.delegate = delegate;
        // Built once here and reused by showLoading and dismissLoading.
        this.loadingDialog = createThemeDialog();
    }

    private Dialog createThemeDialog() {
        Dialog loadingWindow = new Dialog(this.context, R.style.StyleLoadingWindow);
        loadingWindow.setContentView(ThemeContext.getInstance().getLoadingWindowLayout());
        loadingWindow.getWindow().setBackgroundDrawableResource(
                ThemeContext.getInstance().getLoadingWindowBackgroundResource());
        // Not cancelable, so the user can't close the loader while the request is still running.
        loadingWindow.setCancelable(false);

        return loadingWindow;
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Every failure kind shows the same message; the specific cause goes only to the log and to
     * the error code.
     */
    private void showError() {
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.fp__payment_thirdparty_oppps)
                .setMessage(R.string.fp__payment_thirdparty_unavailable_at_this_moment)
                .setPositiveButton(R.string.fp__payment_thirdparty_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLoading() {
        loadingDialog.show();
    }

    public void load() {
        // Example: base URL plus appid=A, uid=U, api_version=V, and country_code=C only when set,
        // gives base?appid=A&uid=U&api_version=V&country_code=C.
        Uri.Builder builder = Uri.parse(ObterexThirdpartyHelper.getInstance().getPaymentServerUrl()).buildUpon();
        builder.appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId());
        builder.appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid());
        builder.appendQueryParameter("api_version", ObterexThirdpartyHelper.getInstance().getApiVersion());

        if (countryCode != null) {
            builder.appendQueryParameter("country_code", countryCode);
        }

        showLoading();

        PLog.v("Loading gateways from " + builder.toString());

        // Rum stuff.
        final String rumServiceUrl = builder.toString();
        // Captured before queueing so the error listener can report latency measured from
        // rumRequestTs; only the failure path sends a trace.
        final String rumTargetUserId = ContextUtils.getCurrentUser().getUid();
        final String rumRequestId = UUID.randomUUID().toString();
        final long rumRequestTs = System.currentTimeMillis();
        ObterexJsonRequest jsonObjectRequest = new ObterexJsonRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissLoading();

                        try {
                            // Success needs status 1 and a data object holding channels; otherwise
                            // the non-success code is sent. A missing status key or a non-object
                            // data throws JSONException and is reported as a parse error instead.
                            if (response.getInt("status") == 1 &&
                                    response.has("data") &&
                                    response.getJSONObject("data").has("channels")) {
                                // Loading successful
                                delegate.onFinished(response.getJSONObject("data").getJSONArray("channels"));
                            } else {
                                PLog.e("Non-successful get_local_package response: " + response.toString());
                                showError();
                                delegate.onError(ObterexError.NonSuccessGetLocalPackagesResponse);
                            }
                        } catch (JSONException e) {
                            PLog.e("Illegal get_local_package response: " + response.toString());
                            showError();
                            delegate.onError(ObterexError.ErrorParsingGetLocalPackagesResponse);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        long rumRequestCompleteTs = System.currentTimeMillis();
                        // Example: sent at 1000 ms and failed at 3500 ms gives 2500 ms, cast to
                        // int for the trace.
                        long rumLatencyMs = rumRequestCompleteTs - rumRequestTs;
                        ObterexRum.getInstance().traceServiceMonitoring("load_gateways",
                                rumServiceUrl, "error", (int) rumLatencyMs,
                                0, 0,
                                rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumRequestCompleteTs);

                        dismissLoading();

                        PLog.e("Failed to send get_local_package request: " + error.toString());
                        showError();
                        delegate.onError(ObterexError.ErrorSendingGetLocalPackagesRequest);
                    }
                });

        // Volley retry policy: 2500 ms initial timeout, at most 2 retries and backoff multiplier
        // 1.0, so up to three attempts before onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                2,
                1.0f));

        // Only queues the request; the listeners fire later, so load returns before any Delegate
        // call.
        NetworkUtils.add(jsonObjectRequest);
    }
}
