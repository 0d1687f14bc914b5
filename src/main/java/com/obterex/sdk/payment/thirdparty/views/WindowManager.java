package com.obterex.sdk.payment.thirdparty.views;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.Gateway;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

/**
 * Shows the payment window (GatewayWindow) and then the web frame, a full-screen web view of the
 * picked gateway's payment page for the order. The order's through cargo is kept in local storage
 * while the web frame is open: closing the frame ends the order (onPurchaseFinished); an order
 * whose frame never closed (the app ended meanwhile) is reported at the next setDelegate as a
 * pending purchase.
 */
public class WindowManager {
    static final String PENDING_CARGO_KEY = "fp__payment_thirdparty_through_cargo_tmp";
    private static final WindowManager instance = new WindowManager();

    private WebView webView;

    public static WindowManager getInstance() {
        return instance;
    }

    public void showGateway() {
        Activity activity = ContextUtils.getCurrentActivity();
        new GatewayWindow().showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /** The page gets the app, the user, the gateway, the package where one was picked and the cargo. */
    public void showWebframe() {
        Activity activity = ContextUtils.getCurrentActivity();
        OrderContext order = OrderContext.getInstance();
        Gateway gateway = order.getGateway();
        Uri.Builder url = Uri.parse(gateway.getUrl()).buildUpon()
                .appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId())
                .appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid())
                .appendQueryParameter("gateway_id", gateway.getId());
        if (order.getaPackage() != null) {
            url.appendQueryParameter("package_id", order.getaPackage().getId());
        }
        final String throughCargo = order.getThroughCargo();
        url.appendQueryParameter("through_cargo", throughCargo);
        LocalStorageUtils.save(PENDING_CARGO_KEY, throughCargo);

        final WebView frameView = new WebView(activity);
        frameView.getSettings().setJavaScriptEnabled(true);
        frameView.setWebViewClient(new WebViewClient());
        webView = frameView;
        final Dialog frame = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        ImageButton closeButton = new ImageButton(activity);
        closeButton.setId(R.id.fp__payment_close_button);
        closeButton.setImageResource(ThemeContext.getInstance().getPaymentWindowCloseBtnResource());
        closeButton.setOnClickListener(v -> frame.dismiss());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.END);
        layout.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(frameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        frame.setContentView(layout);
        frame.setOnDismissListener(dialog -> {
            LocalStorageUtils.wipe(PENDING_CARGO_KEY);
            frameView.destroy();
            if (webView == frameView) {
                webView = null;
            }
            ObterexThirdpartyHelper.getInstance().doPurchaseFinished(throughCargo);
        });
        PLog.v("Loading the web frame " + url);
        frameView.loadUrl(url.toString());
        frame.show();
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
