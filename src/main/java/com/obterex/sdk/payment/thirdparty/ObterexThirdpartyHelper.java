package com.obterex.sdk.payment.thirdparty;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton payment helper. Call initialize first, then setDelegate, then show.
 */
public class ObterexThirdpartyHelper extends BasePaymentHelper {
    private static final ObterexThirdpartyHelper instance = new ObterexThirdpartyHelper();
    // Delegate
    public interface Delegate {
        void onPurchaseFinished(final String callbackData);
        void onPendingPurchaseFound(final String callbackData);
    }
    private Delegate delegate = null;

    // App info
    private String paymentAppId = "";
    private String paymentServerUrl = "";

    private ObterexThirdpartyHelper() {
        // no allocation allowed
    }

    public static ObterexThirdpartyHelper getInstance() {
        return instance;
    }

    /**
     * A delegate is accepted only once, only when non-null, and only after initialize. Rejected
     * calls just log and still return this for chaining. On success, any stored pending order is
     * delivered.
     */
    public ObterexThirdpartyHelper setDelegate(final Delegate delegate) {
        if (delegate == null) {
            PLog.e(PLog.nullDelegateNotAllowed);
        } else if (!helperInitialized) {
            PLog.e(PLog.notInitializedNoSetDelegate);
        } else if (this.delegate != null) {
            PLog.e(PLog.delegateAlreadySet);
        } else {
            this.delegate = delegate;
            checkPendingDelegate();
            PLog.v(PLog.delegateDone);
        }
        return this;
    }

    public String getApiVersion() {
        return "1.0";
    }

    public String getPaymentAppId() {
        return paymentAppId;
    }

    public String getPaymentServerUrl() {
        return paymentServerUrl;
    }

    @Override
    public boolean canMakePurchases() {
        return true;
    }

    @Override
    public void initialize(JSONObject pHelperConfig) throws Exception {
        if (!isHelperInitialized()) {
            PLog.i(PLog.onInitializing);

            // This flag is set before the config is parsed. A JSONException below clears it again,
            // so a later initialize call with a complete config can succeed.
            helperInitialized = true;

            ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(ContextUtils.getCurrentActivity());
            ImageLoader.getInstance().init(imageLoaderConfiguration);

            try {
                paymentAppId = pHelperConfig.getString("payment_app_id");

                // An SDK-wide endpoint takes precedence, and then payment_server_url is not read
                // from the config.
                if (ObterexSdk.thirdPartyPaymentServerEndpoint != null) {
                    paymentServerUrl = ObterexSdk.thirdPartyPaymentServerEndpoint;
                } else {
                    paymentServerUrl = pHelperConfig.getString("payment_server_url");
                }

                // The config is stored only when all required values were read.
                helperConfig = pHelperConfig;
                PLog.i(PLog.onInitialized);
            } catch(JSONException e) {
                helperInitialized = false;
                PLog.e(PLog.initialError);
            }
        }
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    /**
     * Set the loading window background layout
     * @param backgroundLayoutId the layout id
     * @return this helper
     */
    public ObterexThirdpartyHelper setLoadingLayout(int backgroundLayoutId) {
        ThemeContext.getInstance().setLoadingWindowLayout(backgroundLayoutId);
        return this;
    }

    /**
     * Set the loading window background
     * @param backgroundHeadResId the background image resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setLoadingBackground(int backgroundHeadResId) {
        ThemeContext.getInstance().setLoadingWindowBackgroundResource(backgroundHeadResId);
        return this;
    }

    /**
     * Set the payment window title color
     * @param titleColor the title color
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentTitleColor(int titleColor) {
        ThemeContext.getInstance().setPaymentWindowTitleColor(titleColor);
        return this;
    }

    /**
     * Set the payment window title size
     * @param titleSize the title font size
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentTitleFontSize(int titleSize) {
        ThemeContext.getInstance().setPaymentWindowTitleFontSize(titleSize);
        return this;
    }

    /**
     * Set the payment window title typeface
     * @param titleTypeface the title typeface
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentTitleFontTypeface(Typeface titleTypeface) {
        ThemeContext.getInstance().setPaymentWindowTitleFontTypeface(titleTypeface);
        return this;
    }

    /**
     * Set the payment window subtitle color
     * @param subtitleColor the subtitle color
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSubtitleColor(int subtitleColor) {
        ThemeContext.getInstance().setPaymentWindowSubtitleColor(subtitleColor);
        return this;
    }

    /**
     * Set the payment window subtitle size
     * @param subtitleSize the subtitle font size
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSubtitleFontSize(int subtitleSize) {
        ThemeContext.getInstance().setPaymentWindowSubtitleFontSize(subtitleSize);
        return this;
    }

    /**
     * Set the payment window subtitle typeface
     * @param subtitleTypeface the subtitle typeface
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSubtitleFontTypeface(Typeface subtitleTypeface) {
        ThemeContext.getInstance().setPaymentWindowSubtitleFontTypeface(subtitleTypeface);
        return this;
    }

    /**
     * Set the payment window special color
     * @param specialColor the special color
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSpecialColor(int specialColor) {
        ThemeContext.getInstance().setPaymentWindowSpecialColor(specialColor);
        return this;
    }

    /**
     * Set the payment window special size
     * @param specialSize the special font size
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSpecialFontSize(int specialSize) {
        ThemeContext.getInstance().setPaymentWindowSpecialFontSize(specialSize);
        return this;
    }

    /**
     * Set the payment window special typeface
     * @param specialTypeface the special typeface
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentSpecialFontTypeface(Typeface specialTypeface) {
        ThemeContext.getInstance().setPaymentWindowSpecialFontTypeface(specialTypeface);
        return this;
    }

    /**
     * Set the payment window background
     * @param paymentBackgroundResId the background image Resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentBackground(int paymentBackgroundResId) {
        ThemeContext.getInstance().setPaymentWindowBackgroundResource(paymentBackgroundResId);
        return this;
    }

    /**
     * Set the payment window back button
     * @param paymentBackBtnResId the back button drawable resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentBackBtn(int paymentBackBtnResId) {
        ThemeContext.getInstance().setPaymentWindowBackBtnResource(paymentBackBtnResId);
        return this;
    }

    /**
     * Set the payment window close button
     * @param paymentCloseBtnResId the close button drawable resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setPaymentCloseBtn(int paymentCloseBtnResId) {
        ThemeContext.getInstance().setPaymentWindowCloseBtnResource(paymentCloseBtnResId);
        return this;
    }

    /**
     * Set default payment gateway icon
     * @param defaultGatewayIconResId icon drawable resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setDefaultPaymentGatewayIcon(int defaultGatewayIconResId) {
        ThemeContext.getInstance().setPaymentWindowDefaultGatewayIcon(defaultGatewayIconResId);
        return this;
    }

    /**
     * Set default payment product icon
     * @param defaultPackageIconResId icon drawable resource
     * @return this helper
     */
    public ObterexThirdpartyHelper setDefaultPaymentProductIcon(int defaultPackageIconResId) {
        ThemeContext.getInstance().setPaymentWindowDefaultPackageIcon(defaultPackageIconResId);
        return this;
    }

    /**
     * Show payment window
     * @param throughCargo the order data passed through the payment flow
     */
    public void show(final String throughCargo) {
        // Checks run in this order: initialized, app id and URL present, cargo non-null.
        if (!helperInitialized) {
            PLog.e(PLog.notInitialized);
        } else if (paymentAppId.equals("") || paymentServerUrl.equals("")) {
            PLog.e(PLog.initialError);
        } else if (throughCargo == null) {
            PLog.e(PLog.nullThroughCargoNotAllowed);
        } else {
            // A missing delegate only warns. The purchase still proceeds, but its callbacks are
            // dropped.
            if (delegate == null) {
                PLog.w(PLog.delegateNotSet);
            }

            // Reset before storing the cargo so that no state from a previous order carries into
            // this one.
            OrderContext.getInstance().reset();
            OrderContext.getInstance().setThroughCargo(throughCargo);

            // The window is shown on the UI thread, so show may be called from any thread that has
            // a current activity.
            ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().showGateway();
                }
            });
        }
    }

    /*
        Internal functions
     */

    // Check pending purchase after set delegate
    private void checkPendingDelegate() {
        // The stored cargo is wiped as soon as it is read, so a pending order is reported at most
        // once.
        String pendingThroughCargo = LocalStorageUtils.retrieve("fp__payment_thirdparty_through_cargo_tmp", null);
        LocalStorageUtils.wipe("fp__payment_thirdparty_through_cargo_tmp");
        if (pendingThroughCargo != null) {
            PLog.w(PLog.foundPendingOrder);
            final String finalPendingThroughCargo = pendingThroughCargo;
            // The main thread's Handler: setDelegate may come from Unity's thread, which has no
            // Looper. The 1 ms delay makes the callback run after setDelegate has returned
            // rather than inside it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPendingPurchaseFound(finalPendingThroughCargo);
                }
            }, 1);
        }
    }

    // Do onPurchaseFinished
    public void doPurchaseFinished(final String callbackData) {
        // Does nothing when no delegate is set.
        if (delegate != null) {
            delegate.onPurchaseFinished(callbackData);
        }
    }

    // Do onPendingPurchaseFound
    public void doPendingPurchaseFound(final String callbackData) {
        if (delegate != null) {
            delegate.onPendingPurchaseFound(callbackData);
        }
    }
}
