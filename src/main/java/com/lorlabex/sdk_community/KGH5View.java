/*
 * Hosts a full-screen community web page in a WebView and turns the page's special navigation
 * paths into native actions: close, share, photo pick and upload, image download to the gallery,
 * opening the system browser, orientation changes and request blocking. The constructor builds the
 * layers in order, then starts loading and arms a 45-second timeout. The WebViewClient callbacks
 * report page-load failures through BiUtil, close the window and show a failure hint, while a
 * finished page removes the loading spinner and close button. Results of native actions are passed
 * back to the page through callJsApi on the UI thread, and host-level events go out through the
 * KGCommunity callback.
 */
package com.lorlabex.sdk_community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGCompressUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KGH5View extends KGViewGroup implements ICalRealScale, KeyBoardListener.OnKeyBoardChangeListener {
    /**
     * Shared-preferences key written by callbackSetOrientation: false when the page asks to
     * restore orientation (value 1), true for any other value.
     */
    public static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";

    /**
     * One-shot result for checkPermissions; true only when every requested permission was granted.
     */
    private interface BoolCallback {
        void onResult(boolean allow);
    }

    protected KGWebView        webView;
    protected final    float       SCALE;

    private static final int              REQUEST_CODE = 99998;
    private final        KeyBoardListener keyBoardListener;
    private              String           openUrl;
    private              KGLoading        loading;

    private boolean                isWebHttpError   = false;
    /**
     * Replaced as a whole list by setUrlBlockRule, never changed in place; volatile because
     * shouldInterceptRequest reads it on WebView's background thread while the UI thread writes
     * it.
     */
    private volatile List<UrlBlockRule> urlBlockRuleList = null;

    /**
     * Set true by startTimeout and false by onPageFinished; the timeout runnable acts only if it
     * is still true after 45 seconds.
     */
    private volatile boolean isTimeOut;
    /**
     * Posted 45000 ms after loading starts; if the page has not finished by then it closes the
     * window, reports "timeOut" with code -1 and shows the failure hint.
     */
    private           Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            if (isTimeOut) {
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -1, "timeOut");
                loadFailedHintView();
            }
        }
    };

    public KGH5View(Activity activity, String url) {
        super(activity);
        keyBoardListener = new KeyBoardListener(activity);
        openUrl = url;
        keyBoardListener.registerKeyBoardChangeListener(this);
        setWindowGroup(KGCommunity.GROUP_VIEW_ID);
        setWindowIdentifier(KGH5View.class.getName());
        // SCALE has to be set before initCloseView further down, because the subclass sizes the
        // close button with realSize.
        SCALE = calculateScale();
        // Added first, so the background sits below the spinner, the WebView and the close button
        // added later; the transparent WebView lets it show through.
        setParentContainerBackground();

        loading = KGLoading.create(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        KGConfig config = KGCommunity.Instance().getConfig();

        addView(loading, params);
        webView = new KGWebView(activity);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        addView(webView, wvParams);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (isUrlInBlockList(url)) {
                    KGLog.w("[sdk-log-community]", url + " in Block list.");
                    // An empty response with a null body stops the request without going to the
                    // network.
                    return new WebResourceResponse("text/html", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageStarted]==> url: ", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageFinished]");
                // Turns automatic image loading back on if it was off by the time the page
                // finishes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                isTimeOut = false;
                // Clearing isTimeOut here makes the pending timeout runnable do nothing when it
                // fires.
                removeLoadingViewAndCloseView();
                // isWebHttpError is set by onReceivedHttpError only for main-frame responses, so
                // failed sub-resources such as images do not close the page.
                if (isWebHttpError) {
                    closeCurrentWindow();
                    BiUtil.loadWebView(url, -1, "WebHttpError");
                    loadFailedHintView();
                    return;
                }
                BiUtil.loadWebView("webview_end");
            }

            @Override
            public void onReceivedError(WebView view, final int errCode, String description, final String failingUrl) {
                KGLog.w_F("[sdk-log-community]", "[KGH5View|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", errCode, description, failingUrl);
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, errCode, description);
                loadFailedHintView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The default WebViewClient implementation does nothing here; only the main-frame
                // check below has effect.
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        isWebHttpError = true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the load, so the page never
                // continues past a certificate error; the window is closed and reported with code
                // -2.
                super.onReceivedSslError(view, handler, error);
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -2, error.toString());
                loadFailedHintView();
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-community]", "[KGH5View|onRenderProcessGone]");
                closeCurrentWindow();
                // Returning true tells WebView the app handled the dead renderer, so the app
                // process is not killed with it.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Older callback that only has the URL string; passes a null Uri so
                // overrideUrlLoading parses it.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.loadUrl(openUrl);
        startTimeout();
        BiUtil.loadWebView("webview_start");
        initCloseView(activity, config.cutoutWidth);
    }

    /**
     * Linear scan over the current rule snapshot; true as soon as any rule matches, false when no
     * rules were set or the list is empty.
     */
    protected boolean isUrlInBlockList(String url) {
        // Copies the volatile reference once so a concurrent setUrlBlockRule cannot swap the list
        // mid-loop.
        List<UrlBlockRule> rules = urlBlockRuleList;
        if (rules != null && !rules.isEmpty()) {
            for (UrlBlockRule rule : rules) {
                if (rule.isMatch(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nulling loading makes this run only on the first onPageFinished; later navigations find it
     * null and return at once, so the close button is also removed only once.
     */
    private void removeLoadingViewAndCloseView() {
        if (loading == null) {
            return;
        }
        loading.setVisibility(INVISIBLE);
        removeView(loading);
        loading = null;
        hideCloseView();
    }

    private void startTimeout() {
        // The flag is raised before the runnable is posted so the runnable always sees it set
        // unless the page has already finished.
        isTimeOut = true;
        ThreadUtil.runOnUI(webViewTimeout, 45000);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and only closes the window when there is none
        // left.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float px) {
        // Truncates toward zero: with SCALE 1.5, realSize(80) is 120; with SCALE 0.75,
        // realSize(10) gives 7.5, cast to 7.
        return (int) (SCALE * px);
    }

    @Override
    protected void onDetached() {
        keyBoardListener.unRegisterKeyBoardChangeListener();
        webView = KGTools.destroyWebView(this, webView);
        KGApi.initApi();
        ThreadUtil.UIHandler().removeCallbacks(webViewTimeout);
        JSONObject sdkEvent = new JSONObject();
        JsonUtil.put(sdkEvent, "sdkEvent", "close_community_view");
        KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "action", "ok", sdkEvent));
    }

    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {

        KGLog.i("[sdk-log-community]", "[KGH5View|overrideUrlLoading]==> url: ", url);
        if (null == uri) {
            uri = Uri.parse(url);
        }
        // A URI with no path becomes an empty string, which matches no case and goes to the
        // subclass hook.
        String path = uri.getPath() == null ? "" : uri.getPath();
        switch (path) {
            case "/close":
                closeCurrentWindow();
                return true;
            case "/share":
                clickShare(uri);
                return true;
            case "/openFile":
                clickOpenPhotoAlbum(uri);
                return true;
            case "/downFile":
                clickSavePictureToDcim(uri);
                return true;
            case "/fp_systemBrowser":
                String openUrl = uri.getQueryParameter("fp_url");
                openBrowser(openUrl);
                return true;
            case "/fp_setOrientation":
                String screenOrientation = uri.getQueryParameter("screenOrientation");
                setScreenOrientation(screenOrientation);
                return true;
            case "/changeCloseMode":
                final String type = uri.getQueryParameter("mode");
                changeCloseMode(type);
                return true;
            case "/fp_setUrlBlockRule":
                final String urlBlockRule = uri.getQueryParameter("urlBlockRule");
                setUrlBlockRule(urlBlockRule);
                return true;
        }
        return overrideUrlLoading(view, uri, url, path);
    }

    protected abstract boolean overrideUrlLoading(WebView view, Uri uri, String url, String path);

    /**
     * Builds a new rule list from a JSON array of rule objects and publishes it in one assignment,
     * replacing any earlier rules rather than adding to them.
     */
    private void setUrlBlockRule(String urlBlockRule) {
        KGLog.w("[sdk-log-community]", "setUrlBlockRule " + urlBlockRule);
        List<UrlBlockRule> rules = new ArrayList<>();
        JSONArray urlBlockArray = JsonUtil.buildJSONArray(urlBlockRule);
        for (int i = 0; i < urlBlockArray.length(); i++) {
            JSONObject jsonObject = urlBlockArray.optJSONObject(i);
            UrlBlockRule rule = new UrlBlockRule(jsonObject);
            rules.add(rule);
        }
        urlBlockRuleList = rules;
    }

    /**
     * Value 1 restores the screen orientation and 2 forces portrait; other values change nothing
     * on screen but are still passed to callbackSetOrientation.
     */
    private void setScreenOrientation(String screenOrientation) {
        int ori = NumberUtil.toInt(screenOrientation);
        if (ori == 1) {
            Util.restoreScreenOrientation();
        } else if (ori == 2) {
            Util.forceVerticalScreen();
        }
        callbackSetOrientation(ori);
        // Keyboard callbacks stay off for 500 ms, so layout changes during the rotation are not
        // reported as keyboard show or hide events.
        keyBoardListener.unRegisterKeyBoardChangeListener();
        postDelayed(() -> {
            keyBoardListener.registerKeyBoardChangeListener(KGH5View.this);
        }, 500);
    }

    /**
     * Default does nothing with the "mode" query value; subclasses may override it.
     */
    protected void changeCloseMode(String type) {
    }

    private void openBrowser(String openUrl) {
        try {
            Uri uri = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser start as its own task; any failure, including a null or
            // unparsable URL, is caught and only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Forwards the page's "url" and "loginfo" query values to the host callback as a share_url
     * event; sharing itself is done by the host.
     */
    private void clickShare(Uri uri) {
        String url = uri.getQueryParameter("url");
        String logInfo = uri.getQueryParameter("loginfo");
        JSONObject sdkEvent = new JSONObject();
        JsonUtil.put(sdkEvent, "sdkEvent", "share_url");
        JsonUtil.put(sdkEvent, "linkAddress", url);
        JsonUtil.put(sdkEvent, "logInfo", logInfo);
        KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "action", "ok", sdkEvent));
    }

    /**
     * Opens an image-only gallery picker with the maximum count taken from the "count" query
     * value; picked images are processed on a worker thread so compression and upload stay off the
     * UI thread.
     */
    private void clickOpenPhotoAlbum(Uri uri) {
        checkPermissions(allow -> {
            final String count = uri.getQueryParameter("count"),
                    actionId = uri.getQueryParameter("actionId"),
                    picCode = uri.getQueryParameter("apiKey"),
                    pidSign = uri.getQueryParameter("apiSecret");

            PictureSelector.create(KGTools.getActivity())
                           .openGallery(SelectMimeType.ofImage())
                           .setImageEngine(buildImageEngine())
                           .setMaxSelectNum(NumberUtil.toInt(count))
                           .forResult(new OnResultCallbackListener<LocalMedia>() {
                               @Override
                               public void onResult(ArrayList<LocalMedia> result) {
                                   ThreadUtil.start(() -> handlePictureOnThread(actionId, picCode, pidSign, result));
                               }

                               @Override
                               public void onCancel() {
                                   KGLog.d("[sdk-log-community]", "[KGH5View|clickOpenPhotoAlbum] user cancel");
                               }
                           });
        });
    }

    private void handlePictureOnThread(String actionId, String apiKey, String apiSecret, List<LocalMedia> result) {
        // The count sent to the page is the number picked, even if compressImageIfNeed later skips
        // entries with empty paths.
        callJsStartUploadPicture(actionId, result.size());
        List<Object> files = compressImageIfNeed(result);
        KGApi.uploadImage(apiKey, apiSecret, files, responseJson -> {
            callJsUploadPictureEnd(actionId, responseJson);
            String packageName = getContext().getPackageName();
            // After upload, File entries whose absolute path contains the app's package name, such
            // as files in the app's own storage, are deleted; picked Uri entries and files
            // elsewhere are kept.
            for (Object obj : files) {
                if (obj instanceof File) {
                    File file = (File) obj;
                    if (file.getAbsolutePath().contains(packageName)) {
                        FileUtil.delete(file);
                    }
                }
            }
        });
    }

    private List<Object> compressImageIfNeed(List<LocalMedia> result) {
        ContentResolver contentResolver = KGTools.getAppContext().getContentResolver();
        List<Object> files = new ArrayList<>(result.size());
        try {
            for (LocalMedia panicture : result) {
                String path = panicture.getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ParcelFileDescriptor pfd;
                if (path.startsWith("content://")) {
                    Uri contentUri = Uri.parse(path);
                    if (panicture.getSize() <= 1024 * 1024) {
                        files.add(contentUri);
                        continue;
                    }
                    pfd = contentResolver.openFileDescriptor(contentUri, "r");
                } else {
                    File newOne = new File(path);
                    if (panicture.getSize() <= 1024 * 1024) {
                        files.add(newOne);
                        continue;
                    }
                    pfd = ParcelFileDescriptor.open(newOne, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                // The stream and descriptor are closed in finally even when compression throws.
                FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                try {
                    files.add(KGCompressUtil.compressQuality(fis, 1024 * 1024));
                } finally {
                    KGTools.closeIO(fis, pfd);
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "[KGH5View|compressImageIfNeed] fail: ", e);
        }
        return files;
    }

    /**
     * Image engine for the picker that loads every thumbnail, cover and grid image through
     * ImgLoader; pause and resume are no-ops.
     */
    private ImageEngine buildImageEngine() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String s, ImageView imageView) {
                ImgLoader.load(s).into(imageView);
            }

            @Override
            public void loadImage(Context context, ImageView imageView, String s, int i, int i1) {
                ImgLoader.load(s).into(imageView);
            }

            @Override
            public void loadAlbumCover(Context context, String s, ImageView imageView) {
                ImgLoader.load(s).into(imageView);
            }

            @Override
            public void loadGridImage(Context context, String s, ImageView imageView) {
                ImgLoader.load(s).into(imageView);
            }

            @Override
            public void pauseRequests(Context context) {

            }

            @Override
            public void resumeRequests(Context context) {

            }
        };
    }

    /**
     * Downloads the "url" query image to a file with ImgLoader and saves it to the system album; a
     * refused permission reports failure to the page as "0".
     */
    private void clickSavePictureToDcim(Uri uri) {
        checkPermissions(allow -> {
            if (allow) {
                String picUrl = uri.getQueryParameter("url");
                KGLog.d("[sdk-log-community]", "[KGH5View|clickSavePictureToDcim] picUrl: " + picUrl);
                ImgLoader.load(picUrl).asFile().into((file, throwable) -> saveToSystemAlbum(file));
            } else {
                callJsDownPictureFailed();
            }
        });
    }

    private void checkPermissions(BoolCallback callback) {
        PermissionUtil.requestPermissions(KGTools.getActivity(), new PermissionParam(PermissionType.PERMISSION_STORAGE), new PermissionCallback() {
            @Override
            public void onPermission(Map<PermissionType, Integer> map) {
                // Granted only if every returned status equals 1; an empty map leaves allow true.
                boolean allow = true;
                for (Integer stautus : map.values()) {
                    if (stautus.intValue() != 1) {
                        allow = false;
                        break;
                    }
                }
                callback.onResult(allow);
            }
        });
    }

    private void saveToSystemAlbum(File file) {
        // A failed download gives a null or missing file, which is reported to the page as
        // failure.
        if (null == file || !file.exists()) {
            callJsDownPictureFailed();
            return;
        }
        FileUtil.saveImageToSystemAlbum(file, new FileUtil.FileWriteCallback() {
            @Override
            public void onSuccess() {
                callJsDownPictureSuccess();
            }

            @Override
            public void onFail(String msg) {
                callJsDownPictureFailed();
            }
        });
    }

    /**
     * WebView calls must run on the UI thread, and these results can arrive from loader or save
     * callbacks on other threads, so each callJs helper posts to the UI.
     */
    private void callJsDownPictureSuccess() {
        ThreadUtil.runOnUI(() -> {
            callJsApi("downPicture", "1");
        });
    }

    private void callJsDownPictureFailed() {
        ThreadUtil.runOnUI(() -> {
            callJsApi("downPicture", "0");
        });
    }

    private void callJsStartUploadPicture(String actionId, int count) {
        JSONObject startUpload = new JSONObject();
        JsonUtil.put(startUpload, "actionId", actionId);
        JsonUtil.put(startUpload, "count", Integer.valueOf(count));
        ThreadUtil.runOnUI(() -> {
            callJsApi("chooseFinish", startUpload.toString());
        });
    }

    private void callJsUploadPictureEnd(String actionId, JSONArray responseJson) {
        JSONObject uploadEnd = new JSONObject();
        JsonUtil.put(uploadEnd, "actionId", actionId);
        // result is 1 when the upload returned a JSON array and 0 when it returned null.
        JsonUtil.put(uploadEnd, "result", Integer.valueOf(responseJson != null ? 1 : 0));
        JsonUtil.put(uploadEnd, "data", responseJson);
        ThreadUtil.runOnUI(() -> {
            callJsApi("backImgUrl", uploadEnd.toString());
        });
    }

    @Override
    public void keyBoardShow(int keyboardHeight) {
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = keyboardHeight;
            webView.setLayoutParams(params);
        }
    }

    protected void callbackSetOrientation(int ori) {
        if (ori == 1) {
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, false);
        } else {
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, true);
        }
        JSONObject opt = new JSONObject();
        JsonUtil.put(opt, "screenOrientation", Integer.valueOf(ori));
        JSONObject result = KGCommunity.buildCallbackJson(0, "setOrientation", "", opt);
        KGCommunity.Instance().getCallback().onCallback(result);
    }

    @Override
    public void keyBoardHide(int keyboardHeight) {
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = 0;
            webView.setLayoutParams(params);
        }
    }

    /**
     * Does nothing once onDetached has destroyed and replaced the WebView, so late upload or
     * download results are dropped.
     */
    protected void callJsApi(String actionName, String param) {
        if (webView == null) {
            return;
        }
        webView.callJSApi(actionName, param);
    }

    protected abstract void initCloseView(Context context, int cutOutWidth);

    protected abstract void hideCloseView();

    protected abstract void setParentContainerBackground();

    protected abstract void loadFailedHintView();
}
