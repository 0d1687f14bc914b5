/*
 * Hosts a web page that shows short-video lists inside a view inflated from a ViewStub, and
 * bridges data between that page and native code. The page announces event types through
 * handleEvent together with the name of a JS function, and the presenter remembers that name per
 * type. A status event is answered at once with pageStatusParams, while list events start a
 * ViewModel request whose LiveData result is later pushed to the remembered function. The page
 * calls back through the "ShortVideo" bridge to reload a list, play a video, follow or unfollow a
 * streamer, or close itself. The host is told about these actions through ActionListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListWebPresenter {

    private static final String FUN_RELOAD_LIST = "reloadList";
    private static final String FUN_PLAY_VIDEO = "playVideo";
    private static final String FUN_SUBSCRIBE = "subscribe";
    private static final String FUN_HIDDEN = "hidden";

    private static final String H5_VIDEO_MODULE = "/gameLive/videoList";
    /**
     * Maps an event type the page sent (e.g. "shortvideo_latest") to the JS function name it gave
     * for that type; a later event of the same type replaces the name, and a type the page never
     * sent looks up as null.
     */
    private Map<String ,String> eventObserver = new HashMap<>();
    private LifecycleOwner owner;
    private ViewStub videoViewStub;
    private WebVideoListView videoListView;
    private ActionListener listener;
    private CompatWebView videoWebLayout;
    /**
     * Remembered from openVideoList so hidePage closes the list the same way it was opened.
     */
    private boolean withAnimation;
    private String pageType;
    /**
     * Built on each open and sent whenever the page asks for status; hidePage clears it, so a
     * status request after closing gets a fresh object holding only the type.
     */
    private JSONObject pageStatusParams;
    private VideoFeedViewModel viewModel;



    /**
     * Receives load progress and page events from the web layout; the native back button is shown
     * only while the page has failed, so the user can still reach hidePage.
     */
    private CompatWebView.WebViewCallback webViewCallback = new CompatWebView.WebViewCallback() {
        @Override
        public void onStart() {
            if (videoListView.getImgBack().getVisibility() == View.VISIBLE){
                videoListView.getImgBack().setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            videoListView.getImgBack().setVisibility(View.VISIBLE);
        }

        @Override
        public void handleEvent(String eventData, String functionName) {
            try {
                // {"type": "shortvideo_featured"}
                JSONObject eventDataObj = new JSONObject(eventData);
                String eventType = eventDataObj.getString("type");
                eventObserver.put(eventType,functionName);
                LogHelper.e("web", "handleEvent " + eventData + " : function " + functionName);
                if (EventItem.EVENT_STATUS.type.equals(eventType)) {
                    if (pageStatusParams == null){
                        pageStatusParams = new JSONObject();
                    }
                    // The type is always reset from pageType, because pageStatusParams may have
                    // just been created empty.
                    pageStatusParams.put("type", pageType);
                    videoWebLayout.nativeToJsParams(pageStatusParams,functionName);
                }else {
                    getListData(eventType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Inflation happens here, once; openVideoList inflates again only if videoListView is null.
     */
    public VideoListWebPresenter(LifecycleOwner owner, VideoFeedViewModel viewModel, ViewStub videoViewStub, ActionListener listener) {
        this.owner = owner;
        this.videoViewStub = videoViewStub;
        this.viewModel = viewModel;
        this.listener = listener;
        initVideoListView();
        initDataObserver();
    }

    /**
     * Each list LiveData forwards its result to the function the page registered for the matching
     * event type. A result that arrives before the page has registered that type is dropped. The
     * observers are bound to owner's lifecycle.
     */
    private void initDataObserver() {
        viewModel.newListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean listBean) {
                String method = eventObserver.get(EventItem.EVENT_LATEST.type);
                LogHelper.e("webList", " newListResponseLiveData method is " + method);
                if (method != null){
                    setCallbackData(listBean,method);
                }
            }
        });
        viewModel.recommendListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean listBean) {
                String method = eventObserver.get(EventItem.EVENT_FEATURED.type);
                LogHelper.e("webList", " recommendListResponseLiveData method is " + method);
                if (method != null){
                    setCallbackData(listBean,method);
                }
            }
        });
        viewModel.followListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean listBean) {
                String method = eventObserver.get(EventItem.EVENT_FOLLOWED.type);
                LogHelper.e("webList", " followListResponseLiveData method is " + method);
                if (method != null){
                    setCallbackData(listBean,method);
                }
            }
        });
    }

    /**
     * Gson serialises the wrapper as {"list":[...],"streamers":{...}}, and that string is passed
     * to the named JS function.
     */
    private void setCallbackData(VideoListBean listBean,String method){
        VideoParams data = new VideoParams(listBean.videos, listBean.streamers);
        String listSting = GsonUtils.bean2Json(data);
        LogHelper.e("webList", " setCallbackData method &listSting is " + method + " & " + listSting);
        videoWebLayout.nativeToJsParams(method,listSting);
    }


    public void openVideoList(PageType pageType, String streamerId, boolean withAnimation) {
        openVideoList(pageType, streamerId, null, withAnimation, null);
    }

    /**
     * streamerId must be a decimal integer string: Integer.valueOf throws NumberFormatException,
     * which the JSONException catch does not handle. Empty or null streamerName and initialList
     * are left out of the status.
     */
    public void openVideoList(PageType pageType, String streamerId, String streamerName, boolean withAnimation, String initialList) {
        // e.g. PageType.STREAMER becomes "streamer", the value the page receives as "type".
        this.pageType = pageType.name().toLowerCase(Locale.ROOT);
        try {
            pageStatusParams = new JSONObject();
            pageStatusParams.put("type", this.pageType);
            if (!TextUtils.isEmpty(streamerId)){
                pageStatusParams.put("streamerId", Integer.valueOf(streamerId));
            }
            if (!TextUtils.isEmpty(streamerName)){
                pageStatusParams.put("streamerName", streamerName);
            }
            if (!TextUtils.isEmpty(initialList)){
                pageStatusParams.put("list", initialList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoListView == null) {
            initVideoListView();
            initDataObserver();
        }
        // An empty URL means the page has not been loaded yet; once loaded it sends a status event
        // and receives pageStatusParams through handleEvent. Later opens push the new status
        // straight to the function the page already registered.
        if (TextUtils.isEmpty(videoWebLayout.getWebView().getUrl())) {
            String pageUrl = GSSLib.H5_BASE_URL + H5_VIDEO_MODULE;
            videoWebLayout.loadPage(pageUrl);
        } else {
            videoWebLayout.nativeToJsParams(pageStatusParams,eventObserver.get(EventItem.EVENT_STATUS.type));
        }
        this.withAnimation = withAnimation;
        if (withAnimation) {
            showPage();
        } else {
            // The translation is reset because a non-animated hide moves the view off screen by
            // the screen width.
            videoListView.setTranslationX(0);
            videoListView.setVisibility(View.VISIBLE);
        }
        VideoLogUtil.uploadEvent(videoListView.getContext(), VideoLogUtil.EVENT_TYPE_CLICK, VideoLogUtil.EVENT_VIDEO_LIST_OPEN);
    }

    private void initVideoListView() {
        videoListView = (WebVideoListView) videoViewStub.inflate();
        videoWebLayout = videoListView.getWebView();
        videoListView.getSubTitleView().setOnClickListener(v -> hidePage());
        videoListView.getImgBack().setOnClickListener(v -> hidePage());
        videoWebLayout.setWebViewInfoInterface(new WebInterfaceImpl());
        videoWebLayout.setCallback(webViewCallback);
        // JS calls made on the "ShortVideo" module arrive here; function names not matched in
        // handleNativeFunction are ignored.
        videoWebLayout.setModuleFunctionBridge("ShortVideo", new JavascriptInter.BusinessFunctionBridge() {
            @Override
            public void callNativeWithCallback(String function, String params, String callback) {
                handleNativeFunction(function,params,callback);
            }
        });
        videoListView.setVisibility(View.GONE);
    }

    private void handleNativeFunction(String function, String params, String callback){
        if (FUN_RELOAD_LIST.equals(function)) {
            reloadData(params, callback);
        } else if (FUN_PLAY_VIDEO.equals(function)) {
            selectVideo(params);
        } else if (FUN_SUBSCRIBE.equals(function)) {
            // The followed list is requested again so the page's followed tab reflects the change;
            // the toast and the listener call then come from subscribeChange.
            getListData(EventItem.EVENT_FOLLOWED.type);
            subscribeChange(params);
        }else if (FUN_HIDDEN.equals(function)){
            hidePage();
        }
    }

    private void showPage() {
        videoListView.showList();
    }

    /**
     * With no animation, the listener is told before the view is hidden and slid off by the screen
     * width; with animation, WebVideoListView.hide receives the listener.
     */
    private void hidePage() {
        pageStatusParams = null;
        if (withAnimation){
            videoListView.hide(listener);
        }else {
            if (listener != null){
                listener.onDismiss();
            }
            videoListView.setVisibility(View.GONE);
            videoListView.setTranslationX(DeviceUtils.getScreenWidthPixels(videoListView.getContext()));
        }
        VideoLogUtil.uploadEvent(videoListView.getContext(), VideoLogUtil.EVENT_TYPE_CLICK, VideoLogUtil.EVENT_VIDEO_LIST_CLOSE);

    }

    /**
     * Sends {"streamerInfo":{...}} to the function registered for "shortvideo_stramerInfo"; if the
     * page never sent that event, method is null.
     */
    public void updateFollowStatus(VideoInfoBean bean) {
        String method = eventObserver.get(EventItem.EVENT_STREAMER_INFO.type);
        videoWebLayout.nativeToJsParams(method, GsonUtils.bean2Json(new StreamerInfoParams(bean)));
    }

    private void subscribeChange(String params) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            String streamerId = jsonParams.getString("streamerId");
            // "status" true means the streamer is now followed and false means unfollowed; the
            // same flag is passed to the listener.
            boolean followStatus = jsonParams.getBoolean("status");
            if (followStatus) {
                ToastUtils.toastShort(videoWebLayout.getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
            } else {
                ToastUtils.toastShort(videoWebLayout.getContext(), LanguageUtils.getInstance().getString("gss_res_unfollowed_streamer"));
            }
            if (listener != null) {
                listener.subscribeChange(streamerId, followStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example params {"list":"featured","index":3,"streamerId":42} call
     * playVideo("featured",3,42); a missing streamerId becomes 0. The page closes only when a
     * listener is set.
     */
    private void selectVideo(String params) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            String type = jsonParams.getString("list");
            int index = jsonParams.getInt("index");
            int streamerId = jsonParams.optInt("streamerId",0);
            if (listener != null){
                listener.playVideo(type ,index,streamerId);
                hidePage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reloadData(String params, String callback) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            // "list" may be the full event type or a short name such as "latest"; getListData
            // accepts both.
            String type = jsonParams.getString("list");
            LogHelper.e("web", "handleEvent " + params + " : function " + callback);
            getListData(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return videoListView.getVisibility() == View.VISIBLE;
    }

    private void getListData(String type) {
        // Types that match none of the three lists do nothing. A short name only triggers the
        // request: the result still goes to the function registered under the full type, e.g.
        // "shortvideo_featured".
        if (type.equals(EventItem.EVENT_FEATURED.type) || type.equals("featured")) {
            viewModel.getRecommendVideoList(videoWebLayout.getContext());
        } else if (type.equals(EventItem.EVENT_LATEST.type) || type.equals("latest")) {
            viewModel.getLatestList(videoWebLayout.getContext());
        } else if (type.equals(EventItem.EVENT_FOLLOWED.type) || type.equals("followed")) {
            viewModel.getFollowVideoList(videoWebLayout.getContext());
        }
    }

    public enum PageType {
        LIST,
        STREAMER
    }

    /**
     * Supplies the page's start parameters as {"token": access token} and shows native dialogs for
     * the page; getParameterJson and showDialog are the only hooks with behaviour here.
     */
    private static class WebInterfaceImpl implements WebViewInfoInterface {

        @Override
        public JSONObject getParameterJson(CompatWebView compatWebView, String s) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("token", GSSLib.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public void openModuleView(String s) {

        }

        @Override
        public void openModuleView(int i, String s) {

        }

        @Override
        public void showToast(CompatWebView webView, String message) {

        }

        @Override
        public void closeLoading(CompatWebView compatWebView, String s) {

        }

        @Override
        public void closeWebView(CompatWebView compatWebView, String s, String s1) {

        }

        @Override
        public void rtm(CompatWebView compatWebView, String s, String s1) {

        }

        @Override
        public void showDialog(CompatWebView webView, String title, String message, String cancelText, String okText, String result) {
            // The page's result identifier is passed back with the user's choice so the page can
            // match the answer to its request.
            DialogHelperInstance.getInstance().showWebDialog(webView.getContext(), title, message, cancelText, okText, dialogResult -> {
                webView.dialogCallback(dialogResult, result);
            });
        }
    }

    /**
     * Serialised by Gson under the field name streamerInfo, since it has no SerializedName.
     */
    class StreamerInfoParams {
        private VideoInfoBean streamerInfo;

        public StreamerInfoParams(VideoInfoBean streamerInfo) {
            this.streamerInfo = streamerInfo;
        }
    }

    class VideoParams {
        @SerializedName("list")
        private List<VideoListBean.VideoBean> list;

        @SerializedName("streamers")
        private HashMap<String,VideoListBean.StreamerBean> streamers;

        public VideoParams(List<VideoListBean.VideoBean> list,HashMap<String,VideoListBean.StreamerBean> streamers) {
            this.list = list;
            this.streamers = streamers;
        }
    }

    /**
     * The type strings the page sends in handleEvent; they are the keys of eventObserver.
     */
    enum EventItem {
        EVENT_FEATURED("shortvideo_featured"),
        EVENT_FOLLOWED("shortvideo_followed"),
        EVENT_LATEST("shortvideo_latest"),
        EVENT_PROFILE("shortvideo_profile"),
        EVENT_STATUS("shortvideo_status"),
        EVENT_STREAMER_INFO("shortvideo_stramerInfo");

        private final String type;

        EventItem(String type) {
            this.type = type;
        }
    }

    /**
     * Implemented by the host. playVideo gets the page's list name, the index in that list and the
     * streamer id (0 if absent); onDismiss is called when the list closes without animation.
     */
    public interface ActionListener {

        void playVideo(String type,int index,int streamerId);

        void subscribeChange(String streamerId, boolean status);

        void onDismiss();

    }
}
