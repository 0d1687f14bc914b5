/*
 * Shows a full-screen overlay that hosts a web view loading openUrl over a dimmed backdrop, with a
 * close image pinned to the top corner. The view stays hidden until the page finishes loading. It
 * closes itself on a 10-second timeout, a load error, an SSL error or a main-frame HTTP error.
 * Links whose path or text carries fp_closeH5View, fp_reloadH5View or fp_closeLoading are handled
 * here instead of being loaded. Detaching cancels the timer, destroys the web view and tells the
 * callback the view closed. Subclasses can change the size adapter, the backdrop and the
 * page-finished hook.
 */
package com.obterex.popupuniversal.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;
import com.fun.sdk.base.widget.fun_view.FunViewGroup;
import com.fun.sdk.base.widget.fun_view.FunWebView;
import com.obterex.popupuniversal.PopupUniversalSDK;
import com.obterex.popupuniversal.bean.EventDetails;
import com.obterex.popupuniversal.interfaces.FPNoticeCallback;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class FPH5View extends FunViewGroup<FPH5View> implements View.OnClickListener {
    /**
     * Milliseconds before an unfinished page closes the view, i.e. 10 seconds.
     */
    private static final long TIME_OUT = 10000;
    /**
     * 对外默认逻辑层接口
     */
    protected FPNoticeCallback fpNoticeCmsCallback;

    public static FPH5View create(Context context, String openUrl, EventDetails eventDetails, FPNoticeCallback callback) {
        return new FPH5View(context, openUrl, eventDetails, callback);
    }

    /**
     * Only used for the timeout runnable, so onDetached can clear everything it holds with one
     * call.
     */
    private final Handler mHandler = new Handler();
    private EventDetails eventDetails;
    /**
     * True from startTimeout until onPageFinished; the timeout runnable closes the view only while
     * it is still true.
     */
    private volatile boolean isTimeOut;
    /**
     * Set only by main-frame HTTP errors and checked when the page finishes, turning a finished
     * error page into a close.
     */
    private boolean isWebHttpError = false;
    private final Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            if (isTimeOut) {
                loadErrorPage("TimeOut");
            }
        }
    };

    /**
     * RootView:根视图控件
     */
    protected final View mRootView;

    /**
     * WebView
     */
    protected FunWebView mWebView;

    /**
     * Kept so the reload link can load the same address again.
     */
    private final String openUrl;
    /**
     * 中间变量
     */
    protected Map<String, String> mTmpData = new HashMap<>();

    /**
     * 当前默认逻辑层级配置尺寸
     */
    protected final FunSizeAdapter mSizeAdapter;

    private final ImageView ivClose;

    /**
     * The size adapter is set first because the close button's layout sizes below depend on it.
     */
    protected FPH5View(Context context, String openUrl, EventDetails eventDetails, FPNoticeCallback callback) {
        super(context);
        mSizeAdapter = initRealSize();
        this.fpNoticeCmsCallback = callback;
        this.openUrl = openUrl;
        this.eventDetails = eventDetails;
        // root layer
        mRootView = new View(context);
        mRootView.setId(FunResUtil.generateViewId());
        // -1 is MATCH_PARENT; the backdrop fills the view and closes it on any click it receives.
        addView(mRootView, new RelativeLayout.LayoutParams(-1, -1));
        mRootView.setOnClickListener(view -> closeCurrentView());
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
            mSizeAdapter.realSize(50f),
            mSizeAdapter.realSize(50f)
        );
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        // create webView
        try {
            mWebView = FunH5SDK.getInstance().create();
            // Transparent so the backdrop's dim color shows around the page content.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Clearing the flag turns the still-posted timeout runnable into a no-op.
                    isTimeOut = false;
                    if (isWebHttpError) {
                        loadErrorPage("WebHttpError");
                        return;
                    }
                    if (getVisibility() != VISIBLE) {
                        setVisibility(VISIBLE);
                    }
                    onWebViewPageFinished(webView, url);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    loadErrorPage("onReceivedError");
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                }

                @Override
                public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    // isForMainFrame needs API 21, so on older devices HTTP errors never set the
                    // flag; failing sub-resources are ignored on every level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (webResourceRequest.isForMainFrame()) {
                            isWebHttpError = true;
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                    Uri uri = null;
                    // Below API 21 uri stays null and false is returned, so the web view loads the
                    // URL itself; the string overload below covers those devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uri = webResourceRequest.getUrl();
                    }
                    if (uri != null) {
                        return processOverrideUrlLoading(webView, uri.toString());
                    }
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return processOverrideUrlLoading(webView, url);
                }

                @Override
                public void onJavaScriptCall(String funcName, Map<String, String> data) {
                    // Forwards page script calls to the callback passed into the constructor, not
                    // to the field.
                    FPNoticeCallback jsCallback = callback;
                    if (jsCallback != null) {
                        jsCallback.onJavaScriptCallback(funcName, data);
                    }
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Any SSL error closes the view instead of showing the page.
                    loadErrorPage("onReceivedSslError");
                }
            });
            addView(mWebView, new RelativeLayout.LayoutParams(-1, -1));
            FunLog.d("{0} > FPH5View.openUrl: ", "FPPopupUniversalSDK", openUrl);
            // The load starts before the view is hidden and the timer armed; the view becomes
            // visible only in onPageFinished.
            mWebView.loadUrl(openUrl);
            setVisibility(GONE);
            setRootViewBackground(mRootView);
            startTimeout();
        } catch (Throwable e) {
            // If the web view cannot be built, the view closes at once, but the close button below
            // is still created.
            closeCurrentView();
            FunLog.w("{0} > FPH5View error", "FPPopupUniversalSDK", e);
        }
        // close view
        int text=mSizeAdapter.realSize(72 * 2f);
        ivClose = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(text,text);
        // A null eventDetails or a false isArLang() pins the button right; otherwise it goes left.
        if (eventDetails == null || !eventDetails.isArLang()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        layoutParams.rightMargin = mSizeAdapter.realSize(25 * 2f);
        layoutParams.topMargin = mSizeAdapter.realSize(20 * 2f);
        // Both side margins are set so the inset is the same whichever side the button is on.
        layoutParams.leftMargin = mSizeAdapter.realSize(25 * 2f);
        addView(ivClose, layoutParams);
        ivClose.setOnClickListener(this);
        ImgLoader.load("android_asset://fp-popup/sdk__web_close.png").size(text).asBitmap().into(ivClose);
    }

    @Override
    protected void onDetached() {
        // Cancels a pending timeout before the web view is destroyed; the field takes the value
        // destroyWebView returns.
        mHandler.removeCallbacksAndMessages(null);
        mWebView = FunWebView.destroyWebView(this, mWebView);
        if (fpNoticeCmsCallback != null) {
            fpNoticeCmsCallback.onClosed();
        }
    }

    /**
     * error page
     */
    private void loadErrorPage(String msg) {
        FunLog.d("{0} > FPH5View.loadErrorPage", "FPPopupUniversalSDK", msg);
        // Closes only while attached to a ViewGroup parent; when detached it just logs.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            FunLog.d("{0} > FPH5View.loadErrorPage.close", "FPPopupUniversalSDK", msg);
            closeView();
        }
    }


    /**
     * 启动超时
     */
    private void startTimeout() {
        // The flag is set before posting so the runnable sees it as pending when it fires 10
        // seconds later.
        isTimeOut = true;
        mHandler.postDelayed(webViewTimeout, TIME_OUT);
    }

    /**
     * 初始化默认尺寸
     * 重写该FUN可决定widget尺寸设置策略规则
     *
     * @return 尺寸策略规则
     */
    protected FunSizeAdapter initRealSize() {
        // Reference design size of 750 by 1334 units that realSize scales from.
        return FunSizeAdapter.obtain(750, 1334);
    }

    /**
     * 设置根视图的背景
     *
     * @param rootView 对应视图
     */
    protected void setRootViewBackground(View rootView) {
        // ARGB color with alpha 0x50 (80 of 255, about 31%) over black.
        rootView.setBackgroundColor(Color.parseColor("#50000000"));
    }

    /**
     * web view加载完成后调用
     *
     * @param webView webView
     * @param s       url
     */
    protected void onWebViewPageFinished(WebView webView, String s) {
        setVisibility(VISIBLE);
        requestLayout();
    }

    /**
     * 处理OverrideUrlLoading
     */
    private boolean processOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            switch (path) {
                case "/fp_closeH5View":
                    // The close link reports the same event as the close button before closing.
                    PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
                    return closeView();
                case "/fp_reloadH5View":
                    if (mWebView != null) {
                        mWebView.loadUrl(openUrl);
                        // Reloading rearms the timeout, so the reloaded page also gets 10 seconds
                        // to finish.
                        startTimeout();
                    }
                    return true;
                case "/fp_closeLoading":
                    // Consumed with no action so the web view does not navigate.
                    return true;
            }
        } else {
            if (url.contains("/fp_closeH5View")) {
                PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
                return closeView();
            }
            // Unlike the other two checks, this one has no leading slash.
            if (url.contains("fp_reloadH5View")) {
                if (mWebView != null) {
                    mWebView.loadUrl(openUrl);
                    startTimeout();
                }
                return true;
            }
            if (url.contains("/fp_closeLoading")) {
                return true;
            }
        }
        // Every other URL returns false and the web view loads it normally.
        return false;
    }

    /**
     * 在外部交互需要关闭页面时调用
     */
    protected boolean closeView() {
        // Returns true so URL handlers can report the link as consumed; subclasses override this
        // to react to close requests.
        closeCurrentView();
        return true;
    }

    @Override
    public void onClick(View view) {
        // The close button reports the same event as the close link before closing.
        if (view == ivClose) {
            PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
            closeView();
        }
    }
}
