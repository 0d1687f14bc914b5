/*
 * Hosts a game web page inside a FrameLayout and connects its JavaScript bridge calls to native
 * handlers and dialogs. The constructor inflates a layout holding the web view, a loading view, a
 * close button and an error view, then initWebView configures the web view and installs a
 * WebViewClient. That client switches between the loading, content and error states using the
 * main-frame error flags and reports each finished load through WebViewCallback. JavaScript calls
 * arrive through the JavascriptCallback methods; most are forwarded to webViewInfoInterface when
 * it is set, while others parse their JSON and reply through jsCallback. Function names sent by
 * the page are stored in mGetParameterFunction and eventMap so later native events can be pushed
 * back to it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallGameWebView extends FrameLayout implements JavascriptInter.JavascriptCallback {
    private static final int PAGE_CONTEXT_FLAG = 0;
    private static final int PAGE_ERROR_FLAG = 1;
    private static final int PAGE_LOADING_FLAG = 2;
    private static final String TAG = "SmallGameWebView";

    //Error Page
    private GameWebErrorView mErrorView;
    //加载Loading
    private CommonLoadingView loading_page;
    //特殊事件监听
    private final HashMap<String, String> eventMap = new HashMap<>();

    /**
     * Set to null by release(); the jsCallback reply paths check for null first, but loadPage and
     * the refresh button dereference it directly, so release should only be called once the view
     * is no longer used.
     */
    private GSSWebView mGSSWebView;
    //关闭按钮
    private ImageView close_web;
    /**
     * Set by onReceivedError for main-frame failures and cleared in onPageStarted, so it only
     * describes the load currently in progress.
     */
    private boolean load_error;
    /**
     * Set by onReceivedHttpError for main-frame responses. onPageStarted does not clear it; only
     * loadPage and the refresh button do, so the flag carries over redirects until an explicit
     * reload.
     */
    private boolean http_error;

    /**
     * Receives exactly one of onError or onFinish from each onPageFinished call.
     */
    private WebViewCallback mCallback;
    /**
     * JavaScript function name kept by addEventListener for any event type other than the two
     * special ones. openShortVideo and getParameterCallback do nothing while it is empty.
     */
    private String mGetParameterFunction;

    private GameBoxH5Dialog mGameBoxH5Dialog;
    private ScheduleInfoDialog mScheduleInfoDialog;
    private InputBoxDialog mInputBoxDialog;

    /**
     * Stored only for getUrlName; nothing in this class reads it otherwise.
     */
    private String urlName;

    public GameBoxH5Dialog getGameBoxH5Dialog() {
        return mGameBoxH5Dialog;
    }

    public void setParentDialog(GameBoxH5Dialog mGameBoxH5Dialog) {
        this.mGameBoxH5Dialog = mGameBoxH5Dialog;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    /**
     * Inflated layout root; onPageFinished switches its background between a dim color on error
     * and transparent on success.
     */
    View root;


    public SmallGameWebView(Context context) {
        this(context, null);
    }

    public SmallGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With a null parent, the layout's own root layout attributes are not applied, so addView
        // below gives it FrameLayout's default match-parent parameters.
        root = LayoutInflater.from(context).inflate(R.layout.gss_res_small_game_web_layout, null);
        mGSSWebView = root.findViewById(R.id.rank_page);

        loading_page = root.findViewById(R.id.loading_page);
        close_web = root.findViewById(R.id.close_web);
        mErrorView = root.findViewById(R.id.error_page);
        mErrorView.setLabelLayoutParamsInRankView();
        // http_error is cleared here before reloading the web view's current url, because
        // onPageStarted does not reset it and an old HTTP error would otherwise show the error
        // page again.
        mErrorView.mRefreshBtn.setOnClickListener(v -> {
            http_error = false;
            mGSSWebView.loadWebUrl(mGSSWebView.url);
        });

        addView(root);

        // Runs after all child views are looked up, because the client installed here toggles
        // loading_page, mErrorView and root.
        initWebView(context);
    }

    public ImageView getClose_web() {
        return close_web;
    }

    /**
     * Host handler for bridge calls. When it is null, most bridge calls are dropped, and parameter
     * requests fall back to getGameBoxParameterJson.
     */
    private GameWebViewInterface webViewInfoInterface;

    private void initWebView(Context context) {

        // Page scripts reach this object under the name "javascriptInter", and every call it
        // receives is delivered to the callback methods of this class.
        JavascriptInter javascriptInter = new JavascriptInter(context);
        javascriptInter.setJavascriptCallback(this);
        mGSSWebView.setBackgroundColor(Color.TRANSPARENT);
        mGSSWebView.addJavascriptInterface(javascriptInter, "javascriptInter");
        WebSettings settings = mGSSWebView.getSettings();
        settings.setSaveFormData(false);
        // 禁止缩放
        settings.setSupportZoom(false);
        // 启用javascript
        settings.setJavaScriptEnabled(true);
        // 启用DOM Storage
        settings.setDomStorageEnabled(true);
        // Casting to long before multiplying keeps the product in long arithmetic: 8 * 1024 * 1024
        // = 8,388,608 bytes.
        long MAX_CACHE_SIZE = (long) 8 * 1024 * 1024; // 8m
        settings.setAppCacheMaxSize(MAX_CACHE_SIZE);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        //允许媒体自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        mGSSWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures mark the load as failed; errors on images, scripts or
                // other subresources are only logged and reported.
                if (request.isForMainFrame()) {
                    load_error = true;
                }
                LogHelper.e(TAG, "onReceivedError");
                Log.e("aaa", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() +
                        ", error desc = " + error.getDescription());
                //weblog埋点
                LoganHelper.DataStoreModuleReport("WebView_onReceivedError", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() + ", error desc = " + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.e(TAG, "onPageStarted: URL = " + url);
                // Each new load hides both the content and the error view until onPageFinished
                // decides which one to show.
                loading_page.setVisibility(View.VISIBLE);
                mGSSWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                load_error = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.e(TAG, "onPageFinished: URL = " + url);
                // Either flag selects the error state. For example, a 404 on the main document
                // sets http_error in onReceivedHttpError, so this branch shows the error view and
                // calls onError even though the page itself finished.
                if (load_error || http_error) {
                    if (root != null) {
                        root.setBackgroundColor(getResources().getColor(R.color.gss_rescolor_e6000000));
                    }
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    //weblog埋点
                    LoganHelper.DataStoreModuleReport("WebView_loadError", "url = " + url);
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                } else {
                    if (root != null) {
                        // Alpha 00 makes the root fully transparent, so only the page content is
                        // visible on success.
                        root.setBackgroundColor(ColorUtils.parseColor("#00ffffff"));
                    }
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    if (mCallback != null) {
                        mCallback.onFinish();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogHelper.e(TAG, "onReceivedHttpError: URL = " + request.getUrl().toString() + ", statuscode = " + errorResponse.getStatusCode());
                LoganHelper.DataStoreModuleReport("WebView_onReceivedHttpError", "req = " + request.getUrl() + " - error code = " + errorResponse.getStatusCode() + ", error data = " + errorResponse.getData());
                // Same main-frame rule as onReceivedError: an HTTP error on a subresource does not
                // turn the page into the error state.
                if (request.isForMainFrame()) {
                    http_error = true;
                }
            }
        });
    }

    public GSSWebView getWebView() {
        return mGSSWebView;
    }

    /**
     * Clears the HTTP flag here because onPageStarted resets only load_error.
     */
    public void loadPage(String url) {
        http_error = false;
        mGSSWebView.loadWebUrl(url);
    }

    @Override
    public void rtm(String placeHolder, String function) {
        if(this.webViewInfoInterface != null) {
            this.webViewInfoInterface.rtm(this, placeHolder, function);
        }
    }

    /**
     * The params argument is ignored; the page always gets the current parameter JSON sent back to
     * the given function.
     */
    @Override
    public void getParameter(String params, String function) {
        updateParameterToJs(function);
    }

    @Override
    public void scheduleEventCallback(String params, String function) {
        try {
            // Expects "status", "isFirst" and "streamerId". A missing key throws, the exception is
            // caught, and then neither the dialog nor the subscription change happens. The
            // subscription change is sent whether status is true or false, but the info dialog
            // only opens when both flags are true.
            JSONObject jsonObject = new JSONObject(params);
            boolean isSubscribe = jsonObject.getBoolean("status");
            boolean isShowDlg = jsonObject.getBoolean("isFirst");
            long streamerSUid = jsonObject.getLong("streamerId");
            if(isShowDlg && isSubscribe) {
                showScheduleInfoDialog();
            }

            RequestUtils.getLiveViewModel().changeSubscribeData(streamerSUid, isSubscribe);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scheduleParameterCallback(String params, String function) {
        updateParameterToJs(function);
    }

    @Override
    public void addEventListener(String eventParams, String function) {
        // Three outcomes are possible. "Subscribe_Status_Change" stores the function in eventMap,
        // replacing any earlier one, and "minigame_show" is forwarded without storing anything.
        // Any other type, null params or unparsable JSON falls through, so {"type":"foo"} sets
        // mGetParameterFunction to function.
        if(eventParams != null) {
            try {
                JSONObject jsonObject = new JSONObject(eventParams);
                String eventName = jsonObject.getString("type");
                if(TextUtils.equals("Subscribe_Status_Change", eventName)) {
                    eventMap.put(eventName, function);
                    return;
                } else if(TextUtils.equals("minigame_show", eventName)) {
                    if(webViewInfoInterface != null) {
                        Log.e("aaa", "JavascriptInter_minigame_show");
                        webViewInfoInterface.gameH5(this, eventParams, function);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mGetParameterFunction = function;
    }

    private void showToast(String text) {
        if(webViewInfoInterface != null) {
            webViewInfoInterface.showToast(this, text);
        }
    }

    @Override
    public void removeEventListener(String s, String s1) {

    }

    @Override
    public void closeLoading(String placeHolder, String function) {
        // The native close button is hidden before the host is told that loading has ended.
        getClose_web().setVisibility(View.GONE);
        if(this.webViewInfoInterface != null) {
            this.webViewInfoInterface.closeLoading(this, function);
        }
    }

    @Override
    public void toast(String params, String function) {
        // Reads the "text" key; an empty value shows nothing, and malformed JSON is caught and
        // ignored.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String text = jsonObject.getString("text");
            if(!TextUtils.isEmpty(text)) {
                showToast(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gameStartCallback(String placeHolder, String function) {

    }

    @Override
    public void gameOverCallback(String params, String function) {
        if(webViewInfoInterface != null) {
            webViewInfoInterface.gameOverCallback(params, function);
        }
    }

    @Override
    public void alert(String params, String function) {
        // All four keys must be present or no dialog is requested. The host later reports the
        // user's choice through dialogCallback with the same function name.
        try {
            JSONObject paramsJson = new JSONObject(params);
            String title = paramsJson.getString("title");
            String message = paramsJson.getString("text");
            String cancelText = paramsJson.getString("cancelText");
            String okText = paramsJson.getString("okText");

            if(webViewInfoInterface != null) {
                webViewInfoInterface.showDialog(this, title, message, cancelText, okText, function);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeWebView(String params, String function) {
        if(webViewInfoInterface != null) {
            webViewInfoInterface.closeWebView(this, params, function);
        }
    }

    @Override
    public void webHide(String params, String function) {
        if(webViewInfoInterface != null) {
            webViewInfoInterface.webHide(this, params, function);
        }
    }

    @Override
    public void showInputDialog(String params, String function) {
        // If parsing fails, both values stay null and the dialog is still shown. "confirmText"
        // becomes the placeholder and "text" becomes the dialog's second text argument.
        String placeholder = null;
        String cancelText = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            placeholder = jsonObject.getString("confirmText");
            cancelText = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalPlaceholder = placeholder;
        String finalCancelText = cancelText;

        // post queues the dialog work on the view's UI thread message queue instead of running it
        // in the caller's frame.
        post(() -> {
            showInputBoxDialog(function, finalPlaceholder, finalCancelText);
        });

    }

    @Override
    public void openModule(String moduleId, String function) {
        // The id must be positive for anything to happen. If "id" is read but "params" is missing,
        // the id survives the caught exception, so {"id":5} calls openModuleView(5, "").
        int moduleViewId = 0;
        String params = null;
        try {
            JSONObject jsonObject = new JSONObject(moduleId);
            moduleViewId = jsonObject.getInt("id");
            params = jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(webViewInfoInterface != null && moduleViewId > 0) {
            webViewInfoInterface.openModuleView(moduleViewId, params == null ? "" : params.toString());
        }
    }

    @Override
    public void openGiftListModule(String s, String s1) {
        if(webViewInfoInterface != null) {
            webViewInfoInterface.openGiftListModule(s, s1);
        }
    }

    /**
     * Reads "giftID", "count", "channelID" and "streamerID"; any missing key stops the request
     * before it is sent. In both reply branches the jsCallback status argument is 0, and the
     * outcome is carried in the body's code field (0 or 1).
     */
    @Override
    public void sendGiftModule(String giftParams, final String function) {
        String giftId;
        int count;
        long channelId;
        long streamerId;
        try {
            JSONObject jsonObject = new JSONObject(giftParams);
            giftId = jsonObject.getString("giftID");
            count = jsonObject.getInt("count");
            channelId = jsonObject.getLong("channelID");
            streamerId = jsonObject.getLong("streamerID");

            RequestUtils.DataStateInterface stateInterface = new RequestUtils.DataStateInterface() {
                @Override
                public void onSuccess(BaseModel model) {
                    Object dataObj = model.getData();
                    // A reply is sent only when the data is a SendGiftBean; any other success
                    // payload produces no callback to the page.
                    if(dataObj instanceof SendGiftBean) {
                        SendGiftBean sendGiftBean = (SendGiftBean) dataObj;
                        BaseModel baseModel = new BaseModel();
                        baseModel.setCode(0);
                        baseModel.setMessage("");
                        baseModel.setData(sendGiftBean);
                        if(mGSSWebView != null)
                            mGSSWebView.jsCallback(function, 0, GsonUtils.bean2Json(baseModel));
                    }
                }

                @Override
                public void onFailure(String string) {
                    BaseModel baseModel = new BaseModel();
                    baseModel.setCode(1);
                    baseModel.setMessage(string);
                    if(mGSSWebView != null)
                        mGSSWebView.jsCallback(function, 0, GsonUtils.bean2Json(baseModel));
                }
            };

            // The streamer id is converted to its decimal string form for the request, while the
            // channel id stays a long.
            RequestUtils.sendGiftRequest(getContext(), String.valueOf(streamerId), channelId,
                    giftId, count, 1, stateInterface);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes data through the stored parameter function. For example, isPub true, param "share"
     * and function "abc" produce {"open":true,"share":"abc","enter":"share"}; with an empty param
     * the result is {"open":true,"params":"abc"}.
     */
    public void openShortVideo(boolean isPub, String param, String function) {
        if(TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("open", isPub);
            if (!TextUtils.isEmpty(param)) {
                props.put(param, function != null ? function : "");
                props.put("enter", param);
            } else {
                props.put("params", function != null ? function : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeToJsParams(mGetParameterFunction, props);
    }

    /**
     * Re-sends fresh parameters to the function the page registered earlier through
     * addEventListener.
     */
    public void getParameterCallback() {
        if(TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        LogHelper.i(TAG, "getParameterCallback() -->" + mGetParameterFunction);
        updateParameterToJs(mGetParameterFunction);
    }

    /**
     * Looks up the function the page registered for the event. Only "Subscribe_Status_Change" is
     * ever stored by addEventListener, so other names find nothing.
     */
    public void eventExecute(String eventName, JSONObject props) {
        if(!TextUtils.isEmpty(eventName)) {
            String function = eventMap.get(eventName);
            if(!TextUtils.isEmpty(function)) {
                nativeToJsParams(function, props);
            }
        }
    }

    /**
     * The host's parameter JSON takes priority; the built-in token, language and suid set is used
     * only when no host handler is set.
     */
    private void updateParameterToJs(String function) {
        JSONObject parameterJson;
        if(webViewInfoInterface != null) {
            parameterJson = webViewInfoInterface.getParameterJson(this, function);
        } else {
            parameterJson = getGameBoxParameterJson();
        }
        nativeToJsParams(function, parameterJson);
    }

    private JSONObject getGameBoxParameterJson() {
        JSONObject props = null;
        try {
            props = new JSONObject();
            props.put("token", GSSLib.getAccessToken());
            props.put("language", GSSLib.geLanguage());
            // Appending "" turns the numeric id into a string value in the JSON.
            props.put("suid", GSSLib.getsSUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * Public overload with the arguments in reverse order. Unlike the private one, it skips empty
     * function names.
     */
    public void nativeToJsParams(JSONObject props, String function) {
        if (TextUtils.isEmpty(function)) return;
        nativeToJsParams(function, props);
    }

    private void nativeToJsParams(String function, JSONObject props) {
        // A null props object is reported with code 1 and an empty "{}" body instead of failing.
        int code = props != null ? 0 : 1;
        String jsonStr = props != null ? props.toString() : new JSONObject().toString();
        Log.e("aaa", "mGSSWebView::" + mGSSWebView);
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(function, code, jsonStr);
        }
    }

    /**
     * Created once and reused on later calls. Its key listener consumes back-key releases, so the
     * back button does not close it.
     */
    private void showScheduleInfoDialog() {
        if(mScheduleInfoDialog == null) {
            mScheduleInfoDialog = new ScheduleInfoDialog(getContext());
            mScheduleInfoDialog.setOnCancelListener(dialog -> {

            });

            mScheduleInfoDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    //ignore
                    return true;
                }
                return false;
            });
        }

        if(!mScheduleInfoDialog.isShowing()) {
            mScheduleInfoDialog.show();
        }
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void release() {
        mGSSWebView.removeAllViews();
        mGSSWebView.destroy();
        mGSSWebView = null;
    }

    /**
     * Maps true to code 0 and false to code 1, with an empty body.
     */
    public void dialogCallback(boolean resultState, String function) {
        if(mGSSWebView != null) {
            mGSSWebView.jsCallback(function, resultState ? 0 : 1, "");
        }
    }

    /**
     * Returns early while the dialog is already open, so a second request is dropped. The dialog
     * object is reused, but its listeners are attached again on each call so they answer the
     * latest function.
     */
    private void showInputBoxDialog(final String function, String placeholder, String sendText) {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }

        if(mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(getContext());
        }
            // On cancel, any non-null text, even empty, is sent with confirm false.
            mInputBoxDialog.setOnCancelListener(dialog -> {
                String content = mInputBoxDialog.getInputText();
                if (content != null) {
                    inputWebEditView(function, content, false);
                }
            });

            // Send requires non-empty text, replies with confirm true, and then closes the dialog.
            mInputBoxDialog.setOnSendClickListener(v -> {
                String content = mInputBoxDialog.getInputText();
                if (!TextUtils.isEmpty(content)) {
                    inputWebEditView(function, content, true);
                    mInputBoxDialog.dismiss();
                }
            });

            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });

        mInputBoxDialog.initEditText(placeholder, sendText);
        mInputBoxDialog.show();
    }

    /**
     * Replies with {"confirm":isSend,"text":content}. Code becomes 1 only if building the JSON
     * throws.
     */
    private void inputWebEditView(String function, String content, boolean isSend) {
        int code = 0;
        JSONObject props = null;
        try {
            props = new JSONObject();
            props.put("confirm", isSend);
            props.put("text", content);
        } catch (JSONException e) {
            code = 1;
            e.printStackTrace();
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(function, code, props.toString());
        }
    }

    public void setWebViewInfoInterface(GameWebViewInterface webViewInfoInterface) {
        this.webViewInfoInterface = webViewInfoInterface;
    }

    /**
     * A new IntroductionDialog is created on each call.
     */
    @Override
    public void showIntroDlg(String title, String content) {
        new IntroductionDialog(getContext()).show(title, content);
    }

    public void setCallback(WebViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Implemented by the host to learn whether the page finished in the error state or the content
     * state.
     */
    public interface WebViewCallback {
        void onError();
        void onFinish();
    }

}
