/*
 * Shows a full-screen web page over the current activity's content view and turns certain page
 * navigations into account results. showWindow posts creation of the view to the content view's
 * queue. The constructor stacks a frame holding the web view, a centred loading indicator and a
 * top-right close button, then loads the URL. Navigations to the account server host whose query
 * has type auth, login or verify and method confirm or cancel are reported through the helper
 * singleton's lorlaBexAccountCallback and close the window. The close button, back press and pause
 * also end the window, and detaching destroys the web view and stops keyboard tracking.
 */
package com.obterex.sdk.account.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obterex.sdk.account.ObterexLorlaBexHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGLoading;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import dw.sdk.account.R;

/**
 * A KGViewGroup that also listens for keyboard changes, so the page can be padded above the
 * keyboard; each instance is one open window.
 */
public class ObteRexWebView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    /**
     * Window kind given to showWindow; only "login" and "auth" make a back press report a cancel.
     */
    private String mType;
    private KeyBoardListener mKeyBoardListener;
    /**
     * Holds the web view; its bottom padding is what keeps the page above the keyboard.
     */
    private FrameLayout fl_webview;
    private KGWebView webView;
	/**
	 * Spinner shown from construction until a page finishes loading.
	 */
	private KGLoading kgLoading;

    /**
     * Builds the views in z-order (frame with web view, then spinner, then close button) and loads
     * openUrl last, so page callbacks such as onPageFinished only run once every field they use is
     * set. A null or empty openUrl loads nothing and leaves the spinner showing.
     */
    private ObteRexWebView(Activity activity, String type, String openUrl) {
        super(activity);
        this.setBackgroundColor(Color.WHITE);
        this.mType = type;

        KGLog.i("[sdk-log-account]", "[ObteRexWebView|ObteRexWebView]==>openUrl: ", openUrl);
        this.fl_webview = new FrameLayout(activity);
        this.fl_webview.setBackgroundDrawable(null);
        // -1 is MATCH_PARENT for both sides, so the frame fills this window.
        this.addView(this.fl_webview, new RelativeLayout.LayoutParams(-1, -1));

        this.webView = new KGWebView(activity);
        // Transparent so this view's white background shows until the page paints.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.fl_webview.addView(this.webView, new RelativeLayout.LayoutParams(-1, -1));

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> url = ", url);
                String authority = uri.getHost();
                // Only the host is compared, so scheme, path and port do not matter; a URL with no
                // host, or a different one, goes straight to the default handling.
                if (authority != null && authority.equals(ObterexLorlaBexHelper.getInstance().kgAccountServerUrlHost)) {
                    String eventType = uri.getQueryParameter("type");
                    String eventMethod = uri.getQueryParameter("method");
                    // Example: a navigation to the account host with
                    // ?type=auth&method=confirm&uid=7&token=t reports authCallback(0, "7", "t",
                    // nickname, level), with any absent parameter read as null.
                    if ("auth".equals(eventType)) {
                        if ("confirm".equals(eventMethod)) {
                            // 处理业务
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String nickname = uri.getQueryParameter("nickname");
                            String level = uri.getQueryParameter("level");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> uid: ", uid);
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> token: ", TextUtils.isEmpty(token) ? "" : "***");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> auth nickname: ", nickname);
							KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> auth level: ", level);
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(0, uid, token, nickname, level);
                            }
                            // The window closes even when no callback is registered, so the result
                            // is dropped rather than leaving the page open.
                            closeCurrentWindow();
                        } else if ("cancel".equals(eventMethod)) {
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1, null, null, null, null);
                            }
                            closeCurrentWindow();
                        }
                    }
                    // login
                    if ("login".equals(eventType)) {
                        if ("confirm".equals(eventMethod)) {
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String fpid = uri.getQueryParameter("fpid");
                            String nickname = uri.getQueryParameter("nickname");
                            String level = uri.getQueryParameter("level");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> login uid: ", uid);
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> login token: ", TextUtils.isEmpty(token) ? "" : "***");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> login fpid: ", fpid);
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> login nickname: ", nickname);
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> login level: ", level);
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                // Login is the only result that carries fpid, passed first after
                                // the status code.
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(0, fpid, uid, token, nickname, level);
                            }
                            closeCurrentWindow();
                        } else if ("cancel".equals(eventMethod)) {
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1, null, null, null, null, null);
                            }
                            closeCurrentWindow();
                        }
                    }
                    // verify
                    if ("verify".equals(eventType)) {
                        if ("confirm".equals(eventMethod)) {
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String nickname = uri.getQueryParameter("nickname");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> verify uid: ", uid);
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> verify token: ", TextUtils.isEmpty(token) ? "" : "***");
                            KGLog.i("[sdk-log]", "[ObteRexWebView|shouldOverrideUrlLoading]==> verify nickname: ", nickname);
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                // Verify reports uid, token and nickname and fills the last two
                                // callback slots with null.
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(0, uid, token, nickname, null, null);
                            }
                            closeCurrentWindow();
                        } else if ("cancel".equals(eventMethod)) {
                            if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(-1, null, null, null, null, null);
                            }
                            closeCurrentWindow();
                        }
                    }
                    // Returning true stops the web view from loading these result URLs. Any other
                    // URL, including other type/method pairs on the account host, goes to the
                    // default handling and loads normally.
                    if (("auth".equals(eventType) || "login".equals(eventType) || "verify".equals(eventType))
                            && ("confirm".equals(eventMethod) || "cancel".equals(eventMethod))) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
				// Hides the spinner after every finished page, not only the first.
				kgLoading.setVisibility(View.GONE);
            }
        });
        // The chrome client only logs page titles; nothing shows them on screen.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                KGLog.i("[sdk-log]", "[ObteRexWebView|onReceivedTitle]==> title: ", title);
            }
        });
		this.kgLoading = new KGLoading(activity);
		// -2 is WRAP_CONTENT, so the spinner keeps its own size and sits centred over the page.
		RelativeLayout.LayoutParams kgLoadingLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		kgLoadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(kgLoading, kgLoadingLayoutParams);
		View closeView = new View(activity);
        // A 20 dp square button placed 10 dp from the top and right edges, converted to pixels for
        // this device.
        int wh = UIUtil.dp2px(activity, 20.0f);
        int margg = UIUtil.dp2px(activity, 10.0f);
        RelativeLayout.LayoutParams closeViewLayoutParams = new RelativeLayout.LayoutParams(wh, wh);
        closeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeViewLayoutParams.topMargin = margg;
        closeViewLayoutParams.rightMargin = margg;
        // Added after the frame and the spinner, so it draws above both and stays tappable while a
        // page loads.
        this.addView(closeView, closeViewLayoutParams);
        closeView.setBackgroundResource(R.drawable.kg_close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reports a cancel only for login and auth windows; a verify
                // window, or one with an empty type, just closes with no callback.
                if (!TextUtils.isEmpty(type) && type.equals("login") && ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                    ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1, null, null, null, null,null);
                }
                if (!TextUtils.isEmpty(type) && type.equals("auth") && ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null) {
                    ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1, null, null, null, null);
                }
                closeCurrentWindow();
            }
        });

        mKeyBoardListener = new KeyBoardListener(activity);
        mKeyBoardListener.registerKeyBoardChangeListener(this);
        if (!TextUtils.isEmpty(openUrl)) {
            webView.loadUrl(openUrl);
        }
    }

    /**
     * Opens at most one window of this class at a time: if KGWindowManager already reports one,
     * the call does nothing. Creation is posted to the content view, so it runs on that view's
     * thread after pending work, and the activity is looked up again at that moment.
     */
    public static void showWindow(final String type, final String openUrl) {
        if (KGWindowManager.getNativeWindow(ObteRexWebView.class) == null) {
            final Activity activity = ContextUtils.getCurrentActivity();
            final ViewGroup viewGroup = KGTools.getActivityContentView(activity);
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    ObteRexWebView fpWebWindow = new ObteRexWebView(ContextUtils.getCurrentActivity(), type, openUrl);
                    viewGroup.addView(fpWebWindow, new RelativeLayout.LayoutParams(-1, -1));
                }
            });
        }
    }

    /**
     * Closing on pause stops the window from outliving the activity going to the background; no
     * result is reported on this path.
     */
    @Override
    protected void onPause() {
        closeCurrentWindow();
    }

    /**
     * Runs the base handling first, then reports a cancel for login or auth windows; verify and
     * other types report nothing, and nothing is reported when no callback is registered.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback == null) {
            return;
        }
        if ("login".equals(mType)) {
            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1, null, null, null, null,null);
        } else if ("auth".equals(mType)) {
            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1, null, null, null, null);
        }
    }

    /**
     * Destroys the web view, keeping whatever KGTools returns in the field, then stops keyboard
     * callbacks so the listener no longer calls into this view.
     */
    @Override
    protected void onDetached() {
        this.webView = KGTools.destroyWebView(this.fl_webview, this.webView);
        this.mKeyBoardListener.unRegisterKeyBoardChangeListener();
    }

    /**
     * Pads the frame by the keyboard height so the web view shrinks and focused fields stay
     * visible; an 800 px keyboard, for example, gives 800 px of bottom padding.
     */
    @Override
    public void keyBoardShow(int keyBoardHeight) {
        this.fl_webview.setPadding(0, 0, 0, keyBoardHeight);
    }

    /**
     * Removes the padding so the page fills the window again.
     */
    @Override
    public void keyBoardHide(int keyBoardHeight) {
        this.fl_webview.setPadding(0, 0, 0, 0);
    }
}
