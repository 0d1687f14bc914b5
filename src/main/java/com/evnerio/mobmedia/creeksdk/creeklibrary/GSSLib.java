/*
 * The module's core: the session that init starts (its settings, the auth answer and the game's
 * price table; the viewer's login comes later, from the home page), the state of the streaming
 * screen that open starts, and the listeners that carry events back to the game. The screen is a
 * container of pages (ui.page.PageManager) over the game's activity; openPage moves between its
 * pages. The game calls on its own thread, so the screen's work goes to the UI thread (at once
 * when the call comes on it).
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelStore;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameAuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSBillingRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSReddotListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStreamingStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenVideoMethod;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.PageManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GSSLib {
    private static final String TAG = "GSSLib";

    /** The asset that holds the live servers' URLs (base_url, h5_base_url, data_url). */
    private static final String CONFIG_ASSET = "GSSConfig.json";

    /** Page ids of the streaming screen. */
    public static final int PAGE_HOME = 256;
    public static final int PAGE_LIVE = 257;
    public static final int PAGE_VIDEO = 258;

    /**
     * Success: auth answered; Inited: the module is set up but the auth request got no usable
     * answer; Failed: the server refused the auth.
     */
    public enum InitStatus {
        GSS_InitStatus_Success,
        GSS_InitStatus_Inited,
        GSS_InitStatus_Failed
    }

    public enum StreamingStatus {
        GSS_StreamingStatus_Authed,
        GSS_StreamingStatus_Auth_Fail,
        GSS_StreamingStatus_Video,
        GSS_StreamingStatus_Audio,
        GSS_StreamingStatus_Closed,
        GSS_StreamingStatus_Float
    }

    /** The live API server, its H5 pages and its data server: settings, read from the asset when unset. */
    public static String BASE_URL;
    public static String H5_BASE_URL;
    public static String DATA_URL;

    /** Holds the view models the pages share for the life of the process. */
    public static final ViewModelStore globalViewModelStore = new ViewModelStore();

    public static StreamingStatus sCurrentStreamingStatus = StreamingStatus.GSS_StreamingStatus_Closed;

    private static String sRegionId;
    private static String sLanguage;
    private static Locale sLocale = Locale.getDefault();
    private static GameAuthBean sGameAuth;
    private static String sGameAccessToken;
    private static String sStreamId = "";
    private static HashMap<String, String> sProductMap = new HashMap<>();

    private static GSSIsLivingListener sIsLivingListener;
    private static GSSReddotListener sReddotListener;
    private static GSSBillingRequestListener sBillingListener;
    private static GSSGameStoreRequestListener sGamestoreListener;
    private static GSSStreamingStatusListener sStreamingStatusListener;
    private static WarningDialog sWarningDialog;
    private static Activity sWarningActivity;

    /**
     * Starts the session: keeps the game's parameters, then asks the live server to authorise the
     * app key and game token. The answer sets the access token, the viewer and the live state, and
     * is told to the game as the init status, then as isLiving and showReddot.
     */
    public static void initWithKey(Context context, String appKey, String gameToken, String gameEnv,
                                   String pkgChannel, String regionID, String abFactor, String language,
                                   GSSStatusListener listener) {
        LogHelper.i(TAG, "initWithKey: env=" + gameEnv + ", region=" + regionID + ", language=" + language);
        sRegionId = regionID;
        sLanguage = language;
        sLocale = toLocale(language);
        sGameAuth = null;
        // a new session's viewer logs in again on the home page
        ThreadPool.runOnUi(() -> RequestUtils.getHomeViewModel().getLoginAuthLiveData().setValue(null));
        sProductMap = new HashMap<>();
        if (BASE_URL == null) {
            loadSettings(context);
        }

        AuthBody body = new AuthBody();
        body.appKey = appKey;
        body.gameToken = gameToken;
        body.gameEnv = gameEnv;
        body.pkgChannel = pkgChannel;
        body.regionID = regionID;
        body.abFactor = abFactor;
        body.language = language;
        RequestClient.getApi(AuthApi.class, context).auth(body).enqueue(new Callback<BaseModel<GameAuthBean>>() {
            @Override
            public void onResponse(Call<BaseModel<GameAuthBean>> call, Response<BaseModel<GameAuthBean>> response) {
                BaseModel<GameAuthBean> model = response.body();
                if (model == null || (model.isSuccess() && model.getData() == null)) {
                    LoganHelper.GssModuleReport("auth", "no answer: http " + response.code());
                    listener.statusListener(InitStatus.GSS_InitStatus_Inited);
                } else if (!model.isSuccess()) {
                    LoganHelper.GssModuleReport("auth", "refused: " + model.getCode() + " " + model.getMessage());
                    listener.statusListener(InitStatus.GSS_InitStatus_Failed);
                } else {
                    sGameAuth = model.getData();
                    if (!TextUtils.isEmpty(sGameAuth.getRegionID())) {
                        sRegionId = sGameAuth.getRegionID();
                    }
                    listener.statusListener(InitStatus.GSS_InitStatus_Success);
                    if (sIsLivingListener != null) {
                        sIsLivingListener.isLiving(getRegionId(), getAvatarUrl(), getIsLive(), getLatestStreamId());
                    }
                    if (sReddotListener != null) {
                        sReddotListener.showReddot(sGameAuth.isRedDot());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<GameAuthBean>> call, Throwable t) {
                LoganHelper.GssModuleReport("auth", "failed: " + t);
                listener.statusListener(InitStatus.GSS_InitStatus_Inited);
            }
        });
    }

    /** Reads the servers' URLs from the asset. */
    private static void loadSettings(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            BASE_URL = config.getString("base_url");
            H5_BASE_URL = config.optString("h5_base_url", BASE_URL);
            DATA_URL = config.optString("data_url", BASE_URL);
        } catch (java.io.IOException | JSONException e) {
            LogHelper.e(TAG, "no server settings: " + e);
        }
    }

    /** "zh_TW", "zh-CN", "en" and the like. */
    private static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        String[] parts = language.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Opens the streaming screen over the game's activity, on the home page with the path as its
     * extra; the status listener hears the screen's states from then on. While the open screen
     * goes on with sound only, opening it again takes its page on top back to video.
     */
    public static void openGameStreamingWithGameToken(Activity activity, String token, Rect entry, String path,
                                                      GSSStreamingStatusListener listener) {
        LogHelper.i(TAG, "openGameStreaming: " + entry + ", path=" + path);
        sGameAccessToken = token;
        sStreamingStatusListener = listener;
        ThreadPool.runOnUi(() -> {
            if (sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Audio && PageManager.getInstance().isShowing()) {
                // the live room reads the status before it leaves sound only
                setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Video);
                PageManager.getInstance().audioMode(false);
                return;
            }
            PageManager.getInstance().show(activity, entry);
            openPage(PAGE_HOME, path);
        });
    }

    public static void closeGameStreaming() {
        LogHelper.i(TAG, "closeGameStreaming");
        ThreadPool.runOnUi(() -> {
            PageManager.getInstance().close();
            setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Closed);
        });
    }

    public static void openPage(int pageId, Object extra) {
        PageManager.getInstance().openPage(pageId, extra);
    }

    /** Replaces the whole price table (product id to the game's price text). */
    public static void setProductMap(HashMap<String, String> productMap) {
        sProductMap = productMap != null ? productMap : new HashMap<>();
        LogHelper.i(TAG, "setProductMap: " + sProductMap);
    }

    public static HashMap<String, String> getProductMap() {
        return sProductMap;
    }

    /** While the screen is open, the page on top goes on with sound only. */
    public static void enterAudioMode() {
        ThreadPool.runOnUi(() -> {
            if (!PageManager.getInstance().isShowing()) {
                LogHelper.i(TAG, "enterAudioMode: no streaming screen");
                return;
            }
            PageManager.getInstance().audioMode(true);
            setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Audio);
        });
    }

    /**
     * Shows the game's warning over the streaming screen; confirming it closes the screen. A
     * warning while one is showing is dropped.
     */
    public static void showGameWarningStatus(WarningBean bean) {
        ThreadPool.runOnUi(() -> showWarning(bean));
    }

    private static void showWarning(WarningBean bean) {
        Activity activity = PageManager.getInstance().getActivity();
        if (bean == null || activity == null) {
            LogHelper.i(TAG, "showGameWarningStatus: nothing to show it over");
            return;
        }
        if (sWarningDialog == null || sWarningActivity != activity) {
            sWarningActivity = activity;
            sWarningDialog = new WarningDialog(activity);
            sWarningDialog.setWarningListener(GSSLib::closeGameStreaming);
        }
        if (!sWarningDialog.isShowing()) {
            sWarningDialog.showDialog(bean.getContent(), bean.getButton());
        }
    }

    /** Opens the short-video page (258) for the game's request, over the streaming screen or alone. */
    public static void playVideoInfo(Activity activity, OpenVideoMethod bean, GSSLiveListener listener) {
        OpenVideoDetails details = new OpenVideoDetails();
        details.setStreamerId(bean.getStreamerId());
        details.setStreamerName(bean.getStreamerName());
        ThreadPool.runOnUi(() -> {
            if (!PageManager.getInstance().isShowing()) {
                PageManager.getInstance().show(activity, null);
            }
            openPage(PAGE_VIDEO, details);
        });
    }

    /** Closes the short-video page where it shows. */
    public static void closeVideoInfo(Activity activity, String parameters) {
        ThreadPool.runOnUi(() -> PageManager.getInstance().closePage(PAGE_VIDEO));
    }

    public static void setStreamingStatus(StreamingStatus status) {
        sCurrentStreamingStatus = status;
        if (sStreamingStatusListener != null) {
            sStreamingStatusListener.statusListener(status);
        }
    }

    public static StreamingStatus getCurrentStreamingStatus() {
        return sCurrentStreamingStatus;
    }

    public static void setIsLivingListener(GSSIsLivingListener listener) {
        sIsLivingListener = listener;
    }

    public static GSSIsLivingListener getIsLiveListener() {
        return sIsLivingListener;
    }

    public static void setReddotListener(GSSReddotListener listener) {
        sReddotListener = listener;
    }

    public static void setBillingListener(GSSBillingRequestListener listener) {
        sBillingListener = listener;
    }

    public static GSSBillingRequestListener getBillingListener() {
        return sBillingListener;
    }

    public static void setGamestoreListener(GSSGameStoreRequestListener listener) {
        sGamestoreListener = listener;
    }

    public static GSSGameStoreRequestListener getGamestoreListener() {
        return sGamestoreListener;
    }

    /** The viewer's login (made by the home page), or null before it. */
    public static AuthBean getAuthBean() {
        BaseModel<AuthBean> login = RequestUtils.getHomeViewModel().getLoginAuthLiveData().getValue();
        return login != null ? login.getData() : null;
    }

    public static String getAccessToken() {
        return sGameAuth != null ? sGameAuth.getAccessToken() : null;
    }

    public static String getGameAccessToken() {
        return sGameAccessToken;
    }

    public static UserInfoBean getUserInfo() {
        AuthBean auth = getAuthBean();
        return auth != null ? auth.getUserInfo() : null;
    }

    public static String getsSUid() {
        UserInfoBean user = getUserInfo();
        return user != null ? user.getSuid() : null;
    }

    public static String geLanguage() {
        return sLanguage;
    }

    public static Locale getLocale() {
        return sLocale;
    }

    public static long getGameId() {
        return sGameAuth != null ? sGameAuth.getGameID() : 0;
    }

    public static String getRegionId() {
        return sRegionId;
    }

    public static String getAvatarUrl() {
        return sGameAuth != null ? sGameAuth.getAvatarUrl() : null;
    }

    public static boolean getIsLive() {
        return sGameAuth != null && sGameAuth.isLive();
    }

    public static String getLatestStreamId() {
        return sGameAuth != null ? sGameAuth.getLatestStreamId() : null;
    }

    public static String getStreamId() {
        return sStreamId;
    }

    public static void setStreamId(String streamId) {
        sStreamId = streamId;
    }

    /**
     * Tells the live server which channel the viewer watches and how (Preview, Layer, Audio or
     * Video); a null channel ends the previous one's scene.
     */
    public static void sendTickChannel(Long channelId, String scene) {
        Activity activity = PageManager.getInstance().getActivity();
        if (activity == null || getAccessToken() == null) {
            return;
        }
        TickBody body = new TickBody();
        body.channelID = channelId;
        body.scene = scene;
        RequestClient.getApi(AuthApi.class, activity).tickChannel(getAccessToken(), body).enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                LoganHelper.GssModuleReport("tick", scene + " " + channelId + ": " + response.code());
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LoganHelper.GssModuleReport("tick", scene + " " + channelId + " failed: " + t);
            }
        });
    }

    public static ChannelInfo getCurrentChannelInfo() {
        return RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
    }
}
