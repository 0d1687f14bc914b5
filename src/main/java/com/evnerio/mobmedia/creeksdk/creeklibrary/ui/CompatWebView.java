/*
 * Hosts a GSSWebView in a frame with a loading view, an error view and a close button, and serves
 * as the JavaScript bridge callback for it. WebViewClient events switch which of the three views
 * is visible. Two error flags are reset when each page starts and are read when it finishes, and
 * the result is reported as start, finish or error to an optional WebViewCallback. Bridge calls
 * from the page are parsed from JSON and mostly forwarded to a WebViewInfoInterface. Replies go
 * back through jsCallback as a function name, a code of 0 or 1 and a JSON string, and function
 * names the page registers are kept so native code can push data to the page later.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面
 */
public class CompatWebView extends FrameLayout implements JavascriptInter.JavascriptCallback {
    private static final String TAG = CompatWebView.class.getSimpleName();
    private final GSSWebView mGSSWebView;
    private JavascriptInter javascriptInter;

    //页面加载提示
    private CommonLoadingView loading_page;
    private ImageView close_web;
    private PlayerErrorView mErrorView;

    private static final int PAGE_CONTEXT_FLAG = 0;
    private static final int PAGE_ERROR_FLAG = 1;
    private static final int PAGE_LOADING_FLAG = 2;

    /**
     * Set when the main frame fails to load; cleared in onPageStarted and checked in
     * onPageFinished.
     */
    private boolean load_error;
    /**
     * Set only for an HTTP error on the URL the web view records as loaded, so errors from
     * subresources never show the error view; cleared on page start and in loadPage.
     */
    private boolean http_error;
    private InputBoxDialog mInputBoxDialog;
    /**
     * Maps an event type to a JS function name; only Subscribe_Status_Change is stored, and
     * registering it again replaces the earlier function.
     */
    private final HashMap<String, String> eventMap = new HashMap<>();

    /**
     * Function the page gave to addEventListener for any other event, or when the content was null
     * or unparsable; openShortVideo and getParameterCallback send data to it.
     */
    private String mGetParameterFunction;

    public ImageView getClose_web() {
        return close_web;
    }

    public CompatWebView(Context context) {
        this(context, null);
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_rescompat_rank_view_layout, this);
        mGSSWebView = findViewById(R.id.rank_page);
        loading_page = (CommonLoadingView) findViewById(R.id.loading_page);
        close_web = findViewById(R.id.close_web);
        mErrorView = findViewById(R.id.error_page);
        mErrorView.setOfflineLayout(false);
        mErrorView.setLabelLayoutParamsInRankView();
        // Retrying reloads the current page, which runs onPageStarted again and resets both error
        // flags.
        mErrorView.setRefreshListener(view -> mGSSWebView.reload());
        initWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        // The bridge is exposed to page scripts under the name javascriptInter, and calls made
        // there come back into this class's callback methods.
        javascriptInter = new JavascriptInter(context);
        javascriptInter.setJavascriptCallback(this);

        mGSSWebView.setBackgroundColor(Color.TRANSPARENT);
        mGSSWebView.addJavascriptInterface(javascriptInter, "javascriptInter");
        final WebSettings settings = mGSSWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes, an 8 MiB application cache limit.
        settings.setAppCacheMaxSize(8 * 1024 * 1024L);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mGSSWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Only a main-frame failure marks the page as failed; failed images or scripts are
                // just logged and reported.
                if (request.isForMainFrame()) {
                    load_error = true;
                }
                LogHelper.e(TAG, "onReceivedError");
                Log.e("aaa", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() + ", error desc = " + error.getDescription());
                LoganHelper.DataStoreModuleReport("WebView_onReceivedError", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() + ", error desc = " + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.e(TAG, "onPageStarted: URL = " + url);
                // Each new page hides the content and the error view and shows loading until
                // onPageFinished picks which view to show.
                loading_page.setVisibility(View.VISIBLE);
                mGSSWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                load_error = false;
                http_error = false;
                if (mCallback != null) {
                    mCallback.onStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.e(TAG, "onPageFinished: URL = " + url);
                // The HTTP error is checked first, so when both flags are set only this branch
                // runs and no WebView_loadError report is sent.
                if (http_error) {
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    return;
                }
                if (load_error) {
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    LoganHelper.DataStoreModuleReport("WebView_loadError", "url = " + url);
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                    return;
                }
                loading_page.setVisibility(View.GONE);
                mGSSWebView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                if (mCallback != null) {
                    mCallback.onFinish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogHelper.e(TAG, "onReceivedHttpError: URL = " + request.getUrl().toString() + ", statuscode = " + errorResponse.getStatusCode());
                LoganHelper.DataStoreModuleReport("WebView_onReceivedHttpError", "req = " + request.getUrl() + " - error code = " + errorResponse.getStatusCode() + ", error data = " + errorResponse.getData());
                // Compares the failing request with GSSWebView's url field as exact strings, so
                // any textual difference in the URL means the error is not flagged.
                if (request.getUrl().toString().equals(mGSSWebView.url)) {
                    http_error = true;
                    LogHelper.e(TAG, "onReceivedHttpError: http_error = " + http_error);
                }
            }
        });
    }

    public GSSWebView getWebView() {
        return mGSSWebView;
    }

    public void loadPage(String url) {
        http_error = false;
        mGSSWebView.loadWebUrl(url);
    }

    @Override
    public void userProfileOpenModule(String args) {
        if (webViewInfoInterface != null) webViewInfoInterface.openModuleView(args);
    }

    /**
     * Expects JSON with an integer id and a params string. On a parse error, or an id of 0 or
     * less, nothing opens. If the id parses but params is missing, the module opens with an empty
     * string.
     */
    @Override
    public void openModule(String parameters, String function) {
        int id = 0;
        String model = null;
        try {
            JSONObject jsonObject = new JSONObject(parameters);
            id = jsonObject.getInt("id");
            model = jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webViewInfoInterface != null && id > 0) {
            webViewInfoInterface.openModuleView(id, model == null ? "" : model.toString());
        }
    }

    @Override
    public void rtm(String content, String function) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.rtm(this, content, function);
        }
    }

    /**
     * The incoming JSON is ignored; the reply is built from getParameterJson and sent to the given
     * function.
     */
    @Override
    public void getParameter(String json, String function) {
        updateParameterToJs(function);
    }

    /**
     * The callback sees every event whose JSON has a type, before the type is checked.
     * Subscribe_Status_Change stores fun in eventMap and returns. Any other type, a null content,
     * a missing type or bad JSON falls through and makes fun the function used by openShortVideo
     * and getParameterCallback.
     */
    @Override
    public void addEventListener(String content, String fun) {
        if (content != null) {
            try {
                JSONObject object = new JSONObject(content);
                String type = object.getString("type");
                if (mCallback != null) {
                    mCallback.handleEvent(content, fun);
                }
                if (TextUtils.equals("Subscribe_Status_Change", type)) {
                    eventMap.put(type, fun);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mGetParameterFunction = fun;
    }

    @Override
    public void removeEventListener(String content, String fun) {
    }

    /**
     * Needs status, isFirst and streamerId in the JSON. If any is missing, the exception is caught
     * before the dialog or the subscription change. The dialog appears only when both flags are
     * true, while the subscription state is updated on every valid call.
     */
    @Override
    public void scheduleEventCallback(String content, String fun) {
        try {
            JSONObject obj = new JSONObject(content);
            boolean status = obj.getBoolean("status");
            boolean isFirst = obj.getBoolean("isFirst");
            long streamerId = obj.getLong("streamerId");
            if (isFirst && status) {
                DialogHelperInstance.getInstance().showScheduleInfoDialog(getContext());
            }

            RequestUtils.getLiveViewModel().changeSubscribeData(streamerId, status);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scheduleParameterCallback(String parameters, String function) {
        updateParameterToJs(function);
    }

    private void showToast(String text) {
        if (webViewInfoInterface != null) webViewInfoInterface.showToast(this, text);
    }

    @Override
    public void closeLoading(String parameters, String function) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.closeLoading(this, function);
        }
    }

    /**
     * A missing text key or bad JSON is caught, and an empty text shows nothing.
     */
    @Override
    public void toast(String jsonParam, String function) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String text = jsonObject.getString("text");
            if (!TextUtils.isEmpty(text)) {
                showToast(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four keys must exist or no dialog is shown; the function name is passed on so the
     * dialog's result can be sent back to the page.
     */
    @Override
    public void alert(String jsonParam, String function) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("text");
            String cancelText = jsonObject.getString("cancelText");
            String okText = jsonObject.getString("okText");
            if (webViewInfoInterface != null) webViewInfoInterface.showDialog(this, title, message, cancelText, okText, function);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeWebView(String title, String content) {
        if (webViewInfoInterface != null) webViewInfoInterface.closeWebView(this, title, content);
    }

    /**
     * A missing key leaves that value null. The dialog is posted to this view's message queue, so
     * it is built on the UI thread.
     */
    @Override
    public void showInputDialog(String jsonParam, String f) {
        String confirmText = null;
        String text = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            confirmText = jsonObject.getString("confirmText");
            text = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String finalConfirmText = confirmText;
        String finalText = text;
        post(() -> showInputBoxDialog(f, finalConfirmText, finalText));
    }

    /**
     * Does nothing until the page has registered a function through addEventListener. The first
     * argument is sent as the type field, and the second, when not empty, as streamerId.
     */
    public void openShortVideo(String streamer, String type) {
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", streamer);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("streamerId", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeToJsParams(mGetParameterFunction, jsonObject);
    }

    public void getParameterCallback() {
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        LogHelper.i(TAG, "getParameterCallback() -->" + mGetParameterFunction);
        updateParameterToJs(mGetParameterFunction);
    }

    /**
     * Sends data only to a function the page registered for this event type; an empty or unknown
     * key does nothing.
     */
    public void eventExecute(String key, JSONObject data) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        String function = eventMap.get(key);
        if (TextUtils.isEmpty(function)) {
            return;
        }
        nativeToJsParams(function, data);
    }

    /**
     * Without an info interface the JSON stays null, which nativeToJsParams turns into code 1 with
     * an empty object.
     */
    private void updateParameterToJs(String function) {
        JSONObject jsonObject = null;
        if (webViewInfoInterface != null) {
            jsonObject = webViewInfoInterface.getParameterJson(this, function);
        }

        nativeToJsParams(function, jsonObject);
    }

    /**
     * Public overload with the arguments in reverse order; it drops an empty function name before
     * delegating.
     */
    public void nativeToJsParams(JSONObject data, String functionName) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        nativeToJsParams(functionName, data);
    }

    /**
     * Code 0 means data is present; for example, a null object sends code 1 with the string {}.
     */
    private void nativeToJsParams(String function, JSONObject jsonObject) {
        int code = 0;
        String dataContent = "";
        if (jsonObject != null) {
            dataContent = jsonObject.toString();
        } else {
            code = 1;
            dataContent = new JSONObject().toString();
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(function, code, dataContent);
        }
    }

    /**
     * Same rule for raw JSON text: null or empty sends code 1 and {}, and any other string is
     * passed on unchecked.
     */
    public void nativeToJsParams(String function, String json) {
        int code = 0;
        if (TextUtils.isEmpty(json)) {
            code = 1;
            json = "{}";
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(function, code, json);
        }
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Child views are removed before destroy; the WebView cannot be used after this call.
     */
    public void release() {
        mGSSWebView.removeAllViews();
        mGSSWebView.destroy();
    }

    /**
     * true maps to code 0 and false to code 1, both with an empty object as data.
     */
    public void dialogCallback(boolean enable, String callback) {
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(callback, enable ? 0 : 1, "{}");
        }
    }

    public interface WebViewCallback {
        void onStart();

        void onFinish();

        void onError();

        void handleEvent(String params, String fun);
    }

    /**
     * Returns early while the dialog is showing, so a second request is dropped and the first
     * function keeps receiving results. The dialog is created once and reused, and its listeners
     * are set again on each call so they carry the latest fun.
     */
    private void showInputBoxDialog(String fun, String confirmText, String text) {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }
        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(getContext());
        }
            // Cancelling still reports any non-null text with confirm false. Sending needs
            // non-empty text, reports confirm true and then dismisses. The back key is consumed on
            // release and only dismisses, which does not fire the cancel listener, so nothing is
            // sent.
            mInputBoxDialog.setOnCancelListener(dialog -> {
                String text1 = mInputBoxDialog.getInputText();
                if (text1 != null) {
                    inputWebEditView(fun, text1, false);
                }
            });
            mInputBoxDialog.setOnSendClickListener(v -> {
                String text1 = mInputBoxDialog.getInputText();
                if (!TextUtils.isEmpty(text1)) {
                    inputWebEditView(fun, text1, true);
                    mInputBoxDialog.dismiss();
                }
            });
            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && (mInputBoxDialog != null && mInputBoxDialog.isShowing())) {
                    mInputBoxDialog.dismiss();
                    return true;
                }
                return false;
            });
        mInputBoxDialog.initEditText(confirmText, text);
        mInputBoxDialog.show();
    }

    /**
     * The reply JSON holds confirm and text; if building it throws, code 1 is sent with whatever
     * was added.
     */
    private void inputWebEditView(String fun, String text, boolean isSend) {
        JSONObject obj = new JSONObject();
        int code;
        try {
            obj.put("confirm", isSend);
            obj.put("text", text);
            code = 0;
        } catch (JSONException e) {
            code = 1;
            e.printStackTrace();
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(fun, code, obj.toString());
        }
    }

    private WebViewInfoInterface webViewInfoInterface;

    public void setWebViewInfoInterface(final WebViewInfoInterface webViewInfoInterface) {
        this.webViewInfoInterface = webViewInfoInterface;
    }

    @Override
    public void showIntroDlg(String title, String content) {
        new IntroductionDialog(getContext()).show(title, content);
    }

    private WebViewCallback mCallback;

    public void setCallback(WebViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Registers a bridge for a named module on the JavascriptInter created in initWebView, so
     * calls from the page for that module reach functionBridge.
     */
    public void setModuleFunctionBridge(String moduleName, JavascriptInter.BusinessFunctionBridge functionBridge) {
        javascriptInter.addModuleFunction(moduleName, functionBridge);
    }

    public void setErrorTipText(String text) {
        mErrorView.setLabel(text);
    }
}
