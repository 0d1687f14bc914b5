/*
 * Turns a server-pushed game-box message into a row or free layout of clickable game buttons, and
 * into in-app web pages for those buttons. setContent filters each message by channel and by
 * buttons already on screen, then either opens or preloads a web page or rebuilds the buttons
 * through buttons(). Buttons are drawn into whichever of the two host containers isLinearLayout
 * selects. A click can start countdown timers, call the server through gamePostData, open a
 * comment dialog or show a cached web page. The countdown timers, shake timers, preloaded web
 * views and open web views are kept in shared lists, and clearViews or clearViews2 tears them
 * down. The host must set the containers, the web root layout and the callback before content
 * arrives, and must construct this object on a thread that has a Looper, since mHandler is bound
 * to it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameBoxH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.MyTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameButton {
    private Context mContext;
    private InputBoxDialog mInputBoxDialog;
    /**
     * Web views shown through showH5; nativeToH5 sends messages to every entry, and closeWebView
     * and clearViews2 remove entries.
     */
    private final List<SmallGameWebView> webs = new ArrayList<>();
    /**
     * Running button countdowns, cancelled by clearViews and clearViews2, and force-finished when
     * a group click resynchronises all buttons.
     */
    private final List<CountDownTimer> mTimers = new ArrayList<>();
    /**
     * Preloaded web views matched by their urlName; cacheH5 adds to it and showH5 reuses entries
     * instead of loading again.
     */
    private final List<SmallGameWebView> cacheWeb = new ArrayList<>();
    /**
     * Repeating shake timers started after slide-in animations; they run on their own threads
     * until clearViews or clearViews2 cancels them.
     */
    private final List<Timer> mTimers2 = new ArrayList<>();
    private boolean isLinearLayout = true;  //高度自适应
    private GameBoxH5Dialog mCommonH5Dialog = null;

    private LinearGameBoxView mLinearGameBoxView;//高度自适应的view
    private FrameGameBoxView mFrameGameBoxView;//定位的view
    /**
     * Holds the most recently inflated button item; buttons() overwrites it on each pass of its
     * loop.
     */
    private View item = null;
    private FrameLayout webLayout;
    private GameMSCallBack mGameMSCallBack;
    /**
     * Event name that web pages receive with the merged button parameters when a game page is
     * shown.
     */
    private final static String h5FunctionName = "Event_addEventListener_minigame_show";

    public List<SmallGameWebView> getCacheWeb() {
        return cacheWeb;
    }

    public boolean isLinearLayout() {
        return isLinearLayout;
    }

    public LinearGameBoxView getLinearGameBoxView() {
        return mLinearGameBoxView;
    }

    public void setLinearGameBoxView(LinearGameBoxView linearGameBoxView) {
        this.mLinearGameBoxView = linearGameBoxView;
    }

    public FrameGameBoxView getFrameGameBoxView() {
        return mFrameGameBoxView;
    }

    public void setFrameGameBoxView(FrameGameBoxView frameGameBoxView) {
        this.mFrameGameBoxView = frameGameBoxView;
    }

    public void setLinearLayout(boolean linearLayout) {
        isLinearLayout = linearLayout;
    }
    public GameButton(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * Drops messages for other channels, where a channel id of 0 means every channel. If any
     * incoming button shares a flowId with a button already displayed and still has a countdown,
     * the whole message is ignored and the current buttons and timers stay as they are. A message
     * with an openUrl opens or preloads that page. Otherwise the buttons are rebuilt, but RTM
     * messages are only rebuilt when isLoadBackground is false. Any object that is not an
     * RTMGameBoxBean clears the box.
     */
    public void setContent(Object object,long rId,boolean isLoadBackground) {
        if (object instanceof RTMGameBoxBean) {
            final RTMGameBoxBean mGifts = (RTMGameBoxBean) object;
            if(mGifts.getChannelId()==0 || mGifts.getChannelId() == rId){

                if (mGifts.getButtons() != null && mGifts.getButtons().size() > 0) {
                    for (RTMGameBoxBean.Button button : mGifts.getButtons()) {
                        if (button != null) {
                            String flowId = "";
                            // An empty flowId is used when the button has no flowId param, so it
                            // can only match children whose flowId param is also empty.
                            if (button.getParams() != null && button.getParams().has("flowId")) {
                                flowId = button.getParams().get("flowId").getAsString();
                            }
                            int length = this.getChildCount();
                            boolean isHasSelf = false;
                            // Each displayed item carries its Button as a tag (set in buttons()),
                            // which makes this scan by flowId possible.
                            for (int i = 0; i < length; i++) {
                                View view = this.getChildAt(i);
                                if (view != null) {
                                    Object tag = view.getTag();
                                    if (tag instanceof RTMGameBoxBean.Button) {
                                        RTMGameBoxBean.Button buttons = (RTMGameBoxBean.Button) tag;
                                        if (flowId != null && buttons.getParams() != null && buttons.getParams().has("flowId")) {
                                            if (flowId.equals(buttons.getParams().get("flowId").getAsString())) {
                                                isHasSelf = true;
                                                // A button that is already on screen is redrawn
                                                // without its slide-in and shake animations.
                                                button.setAppearAnimation(0);
                                                button.setAppearedAnimation(0);
                                            }
                                        }
                                    }
                                }
                            }
                            // countDown2 wins when non-zero; for example countDown2=0 and
                            // countDown=5000 gives 5000 ms.
                            int countDown = button.getCountDown2();
                            if (countDown == 0) {
                                countDown = button.getCountDown();
                            }
                            if (isHasSelf && countDown > 0) {  //已经存在此按钮的操作,且时间未结束不处理
                                // Returns from setContent as a whole, not just this loop, so a
                                // single still-counting button stops the openUrl and rebuild steps
                                // for the entire message.
                                return;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(mGifts.getOpenUrl())) {
                    if (!mGifts.isLoadBackground()) {
                        showH5(mGifts.getOpenUrl(), mGifts.getParams(), false);
                    } else {
                        // Background loads only preload the page, matching on the full URL
                        // including its query, and show nothing.
                        cacheH5(new SmallGameWebView(mContext), mGifts.getOpenUrl(), true);
                    }
                } else if (mGifts.isRTM()) {
                    if (!isLoadBackground)
                        buttons(mGifts);
                } else
                    buttons(mGifts);
            }

        } else
            clearViews();
    }
    public void cacheH5(SmallGameWebView mWeb, String url, boolean isMatchQuery) {
        String tempUrl = getSubUrl(url, isMatchQuery);
        boolean isContain = false;
        for (SmallGameWebView webView : cacheWeb) {
            if (webView != null && tempUrl.equals(webView.getUrlName())) {
                isContain = true;
                break;
            }
        }
        if (isContain) return;

        mWeb.setUrlName(tempUrl);
        mWeb.loadPage(tempUrl);
        cacheWeb.add(mWeb);
    }

    /**
     * Removes everything from the first "?" onward only when isMatchQuery is false; "p?x=1"
     * becomes "p", and a URL without "?" is returned unchanged.
     */
    private String getSubUrl(String url, boolean isMatchQuery) {
        String tempUrl = url;
        if (!isMatchQuery && url.contains("?")) {
            int index = url.indexOf("?");
            tempUrl = url.substring(0, index);
        }
        return tempUrl;
    }

    /**
     * Opposite condition to getSubUrl: the query is removed only when isMatchQuery is true. showH5
     * uses this on cached names before comparing them.
     */
    private String getUrlFromCache(String url, boolean isMatchQuery) {
        String tempUrl = url;
        if (isMatchQuery && url.contains("?")) {
            int index = url.indexOf("?");
            tempUrl = url.substring(0, index);
        }
        return tempUrl;
    }
    /**
     * Shows url in a GameBoxH5Dialog, reusing a cached web view whose name matches the request and
     * otherwise creating a new one with a new dialog. A cached view is shown at once and receives
     * the merged parameters right away. A new view loads the page and gets the parameters later,
     * when the page calls gameH5. Every call rebinds mCommonH5Dialog and installs a fresh callback
     * interface on it.
     */
    public void showH5(String url, JsonObject params, boolean isMatchQuery) {
        boolean isInCache = false;
        SmallGameWebView mWeb = null;
        // Merged parameters: the button params, plus query pairs from url, which override params
        // with the same key.
        JsonObject targetParams = contractParams(url,params);
        // Comparison key: the path before "?" when url has a query; for a URL with no query it is
        // the full url when isMatchQuery is true and an empty string otherwise.
        String tempUrl = isMatchQuery ? url : "";
        if (url.contains("?")) {
            int index = url.indexOf("?");
            tempUrl = url.substring(0, index);
        }
        for (SmallGameWebView webView : cacheWeb) {
            String cacheUrl = getUrlFromCache(webView.getUrlName(), isMatchQuery);
            if (webView != null && tempUrl.equals(cacheUrl)) {
                mWeb = webView;
                isInCache = true;
                break;
            }
        }
        // A web view with no dialog gets a new one on webLayout; a view that already has one keeps
        // it, so one dialog stays tied to one web view.
        if (mWeb == null) {
            mCommonH5Dialog = new GameBoxH5Dialog(webLayout);
            mWeb = new SmallGameWebView(mContext);
            mWeb.setParentDialog(mCommonH5Dialog);
        } else {
            if (mWeb.getGameBoxH5Dialog() == null) {
                mCommonH5Dialog = new GameBoxH5Dialog(webLayout);
                mWeb.setParentDialog(mCommonH5Dialog);
            } else {
                mCommonH5Dialog = mWeb.getGameBoxH5Dialog();
            }
        }

        // Only attaches the web view when it has no parent yet, which avoids adding it to a second
        // parent when a cached view is already in its dialog.
        if (mWeb.getParent() == null) {
            mCommonH5Dialog.addWeb(mWeb);
        }
        // The close button is shown until the page reports loading finished through closeLoading,
        // which hides it again.
        final GameBoxH5Dialog closeDialog = mCommonH5Dialog;
        if (mCommonH5Dialog.getWebView() != null && mCommonH5Dialog.getWebView().getClose_web() != null) {
            mCommonH5Dialog.getWebView().getClose_web().setVisibility(View.VISIBLE);
            mCommonH5Dialog.getWebView().getClose_web().setOnClickListener(v -> {
                if (closeDialog.isShowing())
                    closeDialog.dismiss();
            });
        }
        if (!webs.contains(mCommonH5Dialog.getWebView()))
            webs.add(mCommonH5Dialog.getWebView());
        mCommonH5Dialog.setWebViewId(R.id.web_view_game_box_dialog);
        // The callbacks are captured by mCommonH5Dialog as it is at this moment and act on that
        // dialog, not on whichever dialog showH5 bound most recently.
        mCommonH5Dialog.setWebViewInfoInterface(new GameWebViewInterface() {
            @Override
            public void showToast(SmallGameWebView webView, String str) {
                ToastUtils.toastShort(mContext, str);
            }

            @Override
            public void closeLoading(SmallGameWebView webView, String str) {
                if (closeDialog.getWebView() != null) {
                    closeDialog.getWebView().getClose_web().setVisibility(View.GONE);
                }
                if(webView!=null)
                webView.getClose_web().setVisibility(View.GONE);
            }

            @Override
            public void rtm(SmallGameWebView webView, String needCompression, String rtmOpenId) {
                if (mGameMSCallBack != null)
                    mGameMSCallBack.receiveRTM(needCompression, rtmOpenId);
            }

            @Override
            public void gameH5(SmallGameWebView webView, String arg1, String str) {
                // Sends the merged parameters only while the dialog is showing, so a page that
                // signals before it is visible receives nothing.
                if (targetParams != null) {
                    try {
                        String params = GsonUtils.bean2Json(targetParams);
                        if (closeDialog.isShowing() && webView != null) {
                            webView.nativeToJsParams(new JSONObject(params), h5FunctionName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public JSONObject getParameterJson(SmallGameWebView webView, String str) {
                return getGameBoxParameterJson();
            }

            @Override
            public void closeWebView(SmallGameWebView webView, String str1, String str2) {
                // Closing dismisses the dialog and forgets the view in both lists, so the next
                // showH5 for this URL loads it again.
                if (webView != null && webView.getGameBoxH5Dialog() != null) {
                    webView.getGameBoxH5Dialog().dismiss();
                }
                if (webView != null) {
                    webs.remove(webView);
                    cacheWeb.remove(webView);
                }
            }
            @Override
            public void webHide(SmallGameWebView webView, String str1, String str2) {
                // Hiding only calls dismiss2 and leaves the view in both lists, so it can be shown
                // again from the cache.
                if (webView != null && webView.getGameBoxH5Dialog() != null) {
                    webView.getGameBoxH5Dialog().dismiss2();
                }
            }

            @Override
            public void openGiftListModule(String str1, String str2) {
                if (mGameMSCallBack != null)
                    mGameMSCallBack.openGiftListModule(str1);
            }

            @Override
            public void gameOverCallback(String str1, String str2) {
                if (mGameMSCallBack != null)
                    mGameMSCallBack.gameOverCallback(str1);
            }

        });
        // Cached pages are already loaded and only need showing; new pages must load url, query
        // included.
        if (isInCache) {
            mCommonH5Dialog.show();
        } else {
            mCommonH5Dialog.loadPage(url);
        }
        if (isInCache) {
            try {
                String result = GsonUtils.bean2Json(targetParams);
                if (mCommonH5Dialog.getWebView() != null)
                    mCommonH5Dialog.getWebView().nativeToJsParams(new JSONObject(result), h5FunctionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the session data pages ask for: access token, language and user id as a string. If a
     * put throws, the partly filled object is returned.
     */
    private JSONObject getGameBoxParameterJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", GSSLib.getAccessToken());
            jsonObject.put("language", GSSLib.geLanguage());
            jsonObject.put("suid", GSSLib.getsSUid() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public void setGameMSCallBack(GameMSCallBack mMSCallBack) {
        this.mGameMSCallBack = mMSCallBack;
    }
    private JsonObject contractParams(String url,JsonObject params){
        JsonObject jsonObject = new JsonObject();
        if(!TextUtils.isEmpty(url)){
            if(params!=null){
                Set<Map.Entry<String,JsonElement>> entries = params.entrySet();
                for (Map.Entry<String,JsonElement> entry : entries) {
                    jsonObject.add(entry.getKey(),entry.getValue());
                }
            }
            if(url.contains("?")){
                String tempUrl = url.substring(url.indexOf("?")+1);
                String[] arrays = tempUrl.split("&");
                if(arrays!=null){
                    for (String str : arrays) {
                        String[] temp = str.split("=");
                        if(temp!=null&&temp.length>1){
                            jsonObject.addProperty(temp[0],temp[1]);
                        }
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Rebuilds every button item from scratch: it clears old items and timers, inflates one layout
     * per non-null button, binds its title, icon, close button, countdown and click action,
     * preloads any html5 pages, adds the item to the active container and schedules delayed
     * appearance and animations. An empty or null button list just clears and hides the box.
     */
    private void buttons(final RTMGameBoxBean mGifts) {
        if (mGifts.getButtons() == null || mGifts.getButtons().size() < 1) {
            clearViews();
            return;
        }
        clearViews();
        setVisibility(View.VISIBLE);

        // a random delay, once drawn, is shared by the following buttons
        int delayTemp = 0;
        for (final RTMGameBoxBean.Button button : mGifts.getButtons()) {
            if (button != null) {
                if (isLinearLayout) {
                    item = LayoutInflater.from(mContext).inflate(R.layout.gss_res_gamebox_layout, null);
                } else {
                    item = LayoutInflater.from(mContext).inflate(R.layout.gss_res_gamebox_layout2, null);
                }

                final ImageView lotteryImageView = (ImageView) item.findViewById(R.id.iv_lottery_image);
                final ImageView closeBtn = (ImageView) item.findViewById(R.id.gift_bag_close_btn);
                final StrokeTextView tv_timer_view = (StrokeTextView) item.findViewById(R.id.tv_timer_view);
                // The tag lets setContent and checkAllButtonClickStatus find this item's Button
                // again later.
                item.setTag(button);
                if (button.getClose() == 1) {
                    closeBtn.setVisibility(View.VISIBLE);
                    final View itemView = item;
                    // Closing only hides the item; it stays a child, so counts and group updates
                    // still include it.
                    closeBtn.setOnClickListener(v -> itemView.setVisibility(View.GONE));
                } else {
                    closeBtn.setVisibility(View.GONE);
                }
                final MyTextView lotteryTextInfo = (MyTextView) item.findViewById(R.id.tv_lottery_context);
                if (button.getLocal_title() != null) {
                    lotteryTextInfo.setClickable(true);
                    lotteryTextInfo.setEnabled(true);
                    String local_title = button.getLocal_title().getEn();
                    // Language types 0, 1 and 2 select English, simplified Chinese and traditional
                    // Chinese; any other type keeps English.
                    switch (LanguageUtils.getInstance().getType()) {
                        case 0:
                            local_title = button.getLocal_title().getEn();
                            break;
                        case 1:
                            local_title = button.getLocal_title().getZh_CN();
                            break;
                        case 2:
                            local_title = button.getLocal_title().getZh_TW();
                            break;
                    }
                    if (local_title == null || "".equals(local_title)) {
                        lotteryTextInfo.setVisibility(View.GONE);
                    } else {
                        lotteryTextInfo.setVisibility(View.VISIBLE);
                        lotteryTextInfo.setText(local_title);
                    }
                } else {
                    if (button.getTitle() == null || "".equals(button.getTitle())) {
                        lotteryTextInfo.setVisibility(View.GONE);
                    } else {
                        lotteryTextInfo.setVisibility(View.VISIBLE);
                        lotteryTextInfo.setText(button.getTitle());
                    }
                }
                if (!TextUtils.isEmpty(button.getIcon())) {
                    Glide.with(mContext)
                            .load(button.getIcon())
                            .error(R.drawable.gss_resicon_gift_lift_item_default)
                            .fitCenter()
                            .into(lotteryImageView);
                }
                // Only the exact string "off" disables clicks; null or any other value leaves the
                // icon clickable.
                if (button.getOnclick() != null && "off".equals(button.getOnclick())) {
                    lotteryImageView.setClickable(false);
                    lotteryImageView.setEnabled(false);
                } else {
                    lotteryImageView.setClickable(true);
                    lotteryImageView.setEnabled(true);
                }
                int countDown = button.getCountDown2();
                if (countDown == 0) {
                    countDown = button.getCountDown();
                }

                // The countdown in milliseconds is stored on the timer view, so the click handler
                // and group resync read each item's own value from its view.
                tv_timer_view.setTag(countDown);

//                此处开始下载H5资源
                if ("html5".equals(button.getAction()) && button.isNeedH5Cache()) {
                    cacheH5(new SmallGameWebView(mContext), button.getHtmlUrl(), false);
                }
                if (button.getSubButtons() != null) {
                    for (RTMGameBoxBean.Button button1 : button.getSubButtons()) {
                        if ("html5".equals(button1.getAction()) && button1.isNeedH5Cache()) {
                            cacheH5(new SmallGameWebView(mContext), button1.getHtmlUrl(), false);
                        }

                    }
                }

                lotteryImageView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        final int countTime = (int) tv_timer_view.getTag();
                        // A positive countdown locks the icon and starts a timer; zero skips the
                        // timer but the action below still runs.
                        if (countTime > 0) {
                            lotteryImageView.setClickable(false);
                            lotteryImageView.setEnabled(false);
                            if (mGifts.isCountDownGroup() || mGifts.getGroupActionType() == 1) {  //所有按钮信息同步
                                // Group mode calls onFinish by hand to reset each running timer's
                                // view, cancels it, and then restarts a timer on every item from
                                // its stored countdown, so all buttons count down together.
                                for (CountDownTimer timer : mTimers) {
                                    if (timer != null) {
                                        timer.onFinish();
                                        timer.cancel();
                                    }
                                }
                                for (int i = 0; i < getChildCount(); i++) {
                                    View view = getChildAt(i);
                                    if (view != null) {
                                        ImageView lotteryImageView = (ImageView) view.findViewById(R.id.iv_lottery_image);
                                        StrokeTextView tv_timer_view = (StrokeTextView) view.findViewById(R.id.tv_timer_view);
                                        if (lotteryImageView != null && tv_timer_view != null) {
                                            buttonTimer(lotteryImageView, tv_timer_view, (int) tv_timer_view.getTag(), button);
                                        }
                                    }
                                }

                            } else {
                                buttonTimer(lotteryImageView, tv_timer_view, countTime, button);

                            }
                        }
                        // Group action type 2 switches every displayed button to its post-click
                        // icon and title.
                        if (mGifts.getGroupActionType() == 2) {
                            checkAllButtonClickStatus();
                        }
                        // Sub-buttons run their actions against the parent's views, so their
                        // results update the same icon and title.
                        handleButtonClick(button, lotteryImageView, lotteryTextInfo, tv_timer_view);
                        if (button.getSubButtons() != null) {
                            for (RTMGameBoxBean.Button button1 : button.getSubButtons()) {
                                handleButtonClick(button1, lotteryImageView, lotteryTextInfo, tv_timer_view);
                            }
                        }
                    }
                });
                // Without a container for the active mode the item is built but never added, and
                // getChildCount then reports 0.
                if (isLinearLayout) {
                    if (getLinearGameBoxView() != null) {
                        getLinearGameBoxView().addView(item);
                    }
                } else {
                    if (getFrameGameBoxView() != null) {
                        // Frame mode places the item at the button's own position and size; linear
                        // mode just appends it.
                        getFrameGameBoxView().layoutButton(item, button.getPosition().getX(), button.getPosition().getY(),
                                button.getSize().getW(), button.getSize().getH(), button.getSize().getScale(), true);
                    }
                }
                // delay2 wins when non-zero, the same rule as for the countdown.
                int delay = button.getDelay2();
                if (delay == 0) {
                    delay = button.getDelay();
                }
                int currentDelay = delayTemp;
                // Without random delay delayTemp stays 0, so each button uses its own delay. With
                // it, the first button draws (int)(random*(delay-1)+1); for delay=1000 that is 1
                // to 999 ms.
                if (delayTemp <= 0) {
                    if (!mGifts.isRandDelay()) {
                        currentDelay = delay;
                    } else {
                        delayTemp = (int) (Math.random() * (delay - 1) + 1);
                        currentDelay = delayTemp;
                    }
                }
                // A delayed item is hidden now and made visible by mHandler's what=1 message after
                // currentDelay milliseconds.
                if (currentDelay > 0) {
                    item.setVisibility(View.GONE);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = item;
                    mHandler.sendMessageDelayed(message, currentDelay);
                }

                if (button.getAppearAnimation() == 1) {
                    moveAnimation(item, button.getAppearedAnimation() == 1);
                }

            }
        }

    }

    /**
     * Bound to the Looper of the thread that constructs GameButton; requireNonNull throws there if
     * that thread has none. Message 1 shows a delayed item and message 0 shakes a view, and both
     * are posted from timers or delays set up in this class.
     */
    private final Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                View view = (View) msg.obj;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            if (msg.what == 0) {
                View view = (View) msg.obj;
                shake(view);
            }
        }
    };

    /**
     * A short horizontal wiggle: the 6 px offset is cycled twice per 200 ms by
     * CycleInterpolator(2) and played twice because of one repeat.
     */
    private void shake(View view) {
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(view, "translationX",
                6.0f, 0.0f, 0.0f);
        shakeAnimator.setInterpolator(new CycleInterpolator(2));
        shakeAnimator.setRepeatCount(1);
        shakeAnimator.setDuration(200);
        shakeAnimator.start();
    }


    /**
     * Slides the view in from 100 dp to the right back to its current translation over 600 ms,
     * slowing down at the end. If isShake is true and the view is still attached, it then starts a
     * Timer that shakes it every 2 s after a 1 s wait.
     */
    private void moveAnimation(final View mView, final boolean isShake) {
        float mViewX = mView.getTranslationX();
        ObjectAnimator anim = ObjectAnimator.ofFloat(mView, "translationX",
                Utils.dp2px(mContext, 100), mViewX, mViewX);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(600);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShake && mView.getParent() != null) {
                    Timer timer = new Timer();
                    mTimers2.add(timer);
                    // TimerTask runs on the Timer's own thread, so it posts to mHandler rather
                    // than touching the view directly.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = mView;
                            mHandler.sendMessage(message);
                        }
                    }, 1000, 2000);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }


    /**
     * Sends the same JSON event to every tracked web view, including hidden ones that are still in
     * webs.
     */
    public void nativeToH5(JSONObject jsonObject, String functionName) {
        for (SmallGameWebView webView : webs) {
            if (webView != null) {
                webView.nativeToJsParams(jsonObject, functionName);
            }
        }
    }

    /**
     * Swaps each tagged item to its post-click state: it loads the switch icon and shows the
     * switch title in the current language. Icons are only made unclickable here, not disabled,
     * and an empty switch title leaves the old text.
     */
    private void checkAllButtonClickStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof RTMGameBoxBean.Button) {
                RTMGameBoxBean.Button button = (RTMGameBoxBean.Button) tag;
                if (view != null) {
                    ImageView lotteryImageView = (ImageView) view.findViewById(R.id.iv_lottery_image);
                    TextView lotteryTextInfo = (TextView) view.findViewById(R.id.tv_lottery_context);
                    if (!TextUtils.isEmpty(button.getFlow_switch_icon()) && lotteryImageView != null) {
                        lotteryImageView.setClickable(false);
                        Glide.with(mContext)
                                .load(button.getFlow_switch_icon())
                                .error(R.drawable.gss_resicon_gift_lift_item_default)
                                .fitCenter()
                                .into(lotteryImageView);
                    }
                    if (button.getSwitch_local_title() != null) {
                        if (lotteryImageView != null) {
                            lotteryImageView.setClickable(false);
                        }
                        if (lotteryTextInfo != null) {
                            String title = convertTitle(button.getSwitch_local_title());
                            if (!TextUtils.isEmpty(title)) {
                                lotteryTextInfo.setVisibility(View.VISIBLE);
                                lotteryTextInfo.setText(title);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Same language mapping as in buttons(): 0, 1 and 2 pick en, zh_CN and zh_TW, and other types
     * fall back to en. It may return null or empty when that language's text is missing.
     */
    private String convertTitle(RTMGameBoxBean.Button.SwitchParams switchParams) {
        String title = switchParams.getEn();
        switch (LanguageUtils.getInstance().getType()) {
            case 0:
                title = switchParams.getEn();
                break;
            case 1:
                title = switchParams.getZh_CN();
                break;
            case 2:
                title = switchParams.getZh_TW();
                break;
        }
        return title;
    }

    /**
     * Locks the icon and shows a countdown that ticks every 100 ms using countDown in
     * milliseconds. When it finishes the icon is unlocked, unless the button has a non-empty
     * switch title in the current language, which keeps it locked as already used. Each timer is
     * added to mTimers so that it can be cancelled.
     */
    private void buttonTimer(final ImageView lotteryImageView,
                             final StrokeTextView tv_timer_view, int countDown, final RTMGameBoxBean.Button mButton) {
        lotteryImageView.setClickable(false);
        lotteryImageView.setEnabled(false);
        tv_timer_view.setVisibility(View.VISIBLE);
        tv_timer_view.setStrokeText(TimeUtils.formatDuration(countDown));
        final CountDownTimer mTimer = new CountDownTimer(countDown, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_timer_view.setStrokeText(TimeUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tv_timer_view.setStrokeText("");
                tv_timer_view.setVisibility(View.GONE);
                lotteryImageView.setClickable(true);
                lotteryImageView.setEnabled(true);
                if (mButton.getSwitch_local_title() != null) {
                    String title = convertTitle(mButton.getSwitch_local_title());
                    if (title != null && !"".equals(convertTitle(mButton.getSwitch_local_title()))) {
                        lotteryImageView.setClickable(false);
                        lotteryImageView.setEnabled(false);
                    }
                }
                cancel();
            }
        };
        mTimer.start();
        mTimers.add(mTimer);
    }

    /**
     * Posts the button's params with the access token to the game-box endpoint and updates the
     * views from the reply. Either way the icon is unlocked only when the timer text is empty, so
     * a running countdown keeps it locked. Error codes go to the callback or a toast, and a
     * success applies the switch title and icon and echoes any comment text.
     */
    public void gamePostData(final RTMGameBoxBean.Button mButton, final TextView lotteryTextInfo,
                             final ImageView lotteryImageView, final StrokeTextView tv_timer_view
    ) {
        AuthApi tApi = RequestClient.getApi(AuthApi.class, mContext);
        Call<BaseModel<Object>> gamePostData = tApi.gameBoxPost(GSSLib.getAccessToken(), mButton.getParams());
        gamePostData.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (mInputBoxDialog != null) mInputBoxDialog.dismiss();
                if (tv_timer_view != null && "".contentEquals(tv_timer_view.getText())) {
                    lotteryImageView.setEnabled(true);
                    lotteryImageView.setClickable(true);
                }
                BaseModel<Object> s = response.body();

                // An HTTP error or empty body ends here silently, after the dialog is dismissed
                // and the icon possibly unlocked.
                if (!response.isSuccessful() || s == null) {
                    return;
                }
                if (!s.isSuccess()) {
                    if (s.getCode() == 1000000) {
                        // This code is forwarded only for comment posts, which are recognised by
                        // the "input" param that showInputBoxDialog adds.
                        if (mGameMSCallBack != null && mButton.getParams().get("input") != null) {
                            mGameMSCallBack.sendMs(s.getMessage());
                        }
                    } else if (s.getCode() == 41004) {
                        // This code removes all buttons and stops their timers before showing the
                        // server message.
                        clearViews();
                        ToastUtils.toastShort(mContext, s.getMessage());
                    } else if (s.getCode() == 20000) {  //钱不足
                        if (mGameMSCallBack != null) {
                            mGameMSCallBack.postCoinError(s.getMessage());
                        }
                    } else if (s.getCode() == 1000001) {  //需要充值
                        if (mGameMSCallBack != null) {
                            String result = s.getMessage();
                            try {
                                // For this code the message is itself JSON carrying "desc" and
                                // "costNum"; if it does not parse, the error is only printed and
                                // the callback is skipped.
                                JSONObject jsonObject = new JSONObject(result);
                                String desc = jsonObject.optString("desc");
                                int costNum = jsonObject.optInt("costNum");
                                mGameMSCallBack.postCoin(desc, costNum);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        ToastUtils.toastShort(mContext, s.getMessage());
                    return;
                }

                // On success a non-empty switch title replaces the text, locks the icon and is
                // reported in all three languages.
                if (mButton.getSwitch_local_title() != null) {
                    String title = convertTitle(mButton.getSwitch_local_title());
                    if (lotteryTextInfo != null && title != null && !"".equals(title)) {
                        lotteryTextInfo.setVisibility(View.VISIBLE);
                        lotteryTextInfo.setText(title);
                        if (lotteryImageView != null) {
                            lotteryImageView.setClickable(false);
                            lotteryImageView.setEnabled(false);
                        }
                        if (mGameMSCallBack != null) {
                            mGameMSCallBack.sendMs2(mButton.getSwitch_local_title().getEn(), mButton.getSwitch_local_title().getZh_CN(),
                                    mButton.getSwitch_local_title().getZh_TW()
                            );
                        }
                    }
                }
                if (mButton.getFlow_switch_icon() != null && !"".equals(mButton.getFlow_switch_icon()) && lotteryImageView != null) {
                    Glide.with(mContext)
                            .load(mButton.getFlow_switch_icon())
                            .error(R.drawable.gss_resicon_gift_lift_item_default)
                            .fitCenter()
                            .into(lotteryImageView);
                }

                // inputStr is present only after a comment was sent, so a successful comment
                // echoes the raw typed text.
                if (mGameMSCallBack != null && mButton.getParams().get("inputStr") != null) {
                    String inputStr = mButton.getParams().get("inputStr").getAsString();
                    mGameMSCallBack.sendMs(inputStr);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                // Same rule as in onResponse: unlock only when a timer view exists and its text is
                // empty.
                if (!(tv_timer_view == null || !"".contentEquals(tv_timer_view.getText()))) {
                    lotteryImageView.setEnabled(true);
                    lotteryImageView.setClickable(true);
                }
                if (mInputBoxDialog != null) {
                    mInputBoxDialog.dismiss();
                }
                ToastUtils.toastShort(mContext, mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            }
        });
    }

    /**
     * Opens a new comment dialog for button, replacing the field, so later callbacks act on the
     * newest dialog. Sending rejects blank text and an offline network. Otherwise it stores the
     * trimmed text raw as inputStr and URL-encoded as input in the button's params, then posts
     * them. Those keys stay in the params, so later posts of the same button carry them too.
     */
    private void showInputBoxDialog(final RTMGameBoxBean.Button button, final TextView lotteryTextInfo, final ImageView lotteryImageView, final StrokeTextView tv_timer_view) {
        mInputBoxDialog = new InputBoxDialog(mContext);
        mInputBoxDialog.setButton(button);
        mInputBoxDialog.setOnCancelListener(dialog -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });
        mInputBoxDialog.setOnDismissListener(dialog -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });
        mInputBoxDialog.setOnSendClickListener(v -> {
            if (TextUtils.isEmpty(mInputBoxDialog.getInputText().trim())) {
                String messageOnIncommentPrompt = LanguageUtils.getInstance().getString("gss_res_can_not_send_blank_message");
                ToastUtils.toastShort(mContext, messageOnIncommentPrompt);
                return;

            } else if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_network_error"));
                if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                    mInputBoxDialog.dismiss();
                }
                return;
            } else {

                if (button.getParams() != null) {
                    String inputStr = mInputBoxDialog.getInputText().trim();
                    String input = urlEncodeURL(inputStr);
                    button.getParams().addProperty("inputStr", inputStr);
                    button.getParams().addProperty("input", input);
                    lotteryImageView.setEnabled(false);
                    lotteryImageView.setClickable(false);
                    gamePostData(button, lotteryTextInfo, lotteryImageView, tv_timer_view);
                }
            }
        });
        // Back is handled on key release only, and is consumed only when it actually dismissed a
        // showing dialog.
        mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                    mInputBoxDialog.dismiss();
                    return true;
                }

            }
            return false;
        });
        mInputBoxDialog.show();
    }

    /**
     * URL-encodes as UTF-8, then restores ":" and "/" and turns "+" into "%20"; "a b/c:d" becomes
     * "a%20b/c:d". Returns null only if UTF-8 encoding is unavailable.
     */
    private static String urlEncodeURL(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs one button's action: html5 opens its page, httpRequest posts its params, comment opens
     * the input dialog. Any other action does nothing, and neither does a null action.
     */
    private void handleButtonClick(RTMGameBoxBean.Button button,
                                   ImageView lotteryImageView, TextView lotteryTextInfo, StrokeTextView tv_timer_view) {
        if (button.getAction() == null) {
            return;
        }
        switch (button.getAction()) {
            case "html5":
                if (!TextUtils.isEmpty(button.getHtmlUrl())) {
                    showH5(button.getHtmlUrl(), button.getParams(), false);
                }
                break;
            case "httpRequest":
                if (button.getParams() != null) {
                    // The icon is locked before the request and unlocked by gamePostData's
                    // handlers when no countdown is running.
                    lotteryImageView.setEnabled(false);
                    lotteryImageView.setClickable(false);
                    gamePostData(button, lotteryTextInfo, lotteryImageView, tv_timer_view);
                }
                break;
            case "comment":
                if (button.getParams() != null) {
                    showInputBoxDialog(button, lotteryTextInfo, lotteryImageView, tv_timer_view);
                }
                break;
        }
    }

    /**
     * Counts children of whichever container isLinearLayout selects, or 0 when that container is
     * not set.
     */
    public int getChildCount() {
        if (isLinearLayout) {
            return getLinearGameBoxView() != null ? getLinearGameBoxView().getChildCount() : 0;
        }  else {
            return getFrameGameBoxView() != null ? getFrameGameBoxView().getChildCount() : 0;
        }
    }

    /**
     * Reads from the same container as getChildCount, so index loops over the two stay consistent;
     * null when it is not set.
     */
    public View getChildAt(int index) {
        if (isLinearLayout) {
            return getLinearGameBoxView() != null ? getLinearGameBoxView().getChildAt(index) : null;
        } else {
            return getFrameGameBoxView() != null ? getFrameGameBoxView().getChildAt(index) : null;
        }
    }

    /**
     * Acts on both containers whatever the mode, so switching modes leaves no stale items behind.
     */
    public void removeAllViews() {
        if (getLinearGameBoxView() != null) getLinearGameBoxView().removeAllViews();
        if (getFrameGameBoxView() != null) getFrameGameBoxView().removeAllViews();
    }
    public void setVisibility(int visibility) {
        if (getLinearGameBoxView() != null) getLinearGameBoxView().setVisibility(visibility);
        if (getFrameGameBoxView() != null) getFrameGameBoxView().setVisibility(visibility);
    }
    /**
     * Stops all countdown and shake timers and empties the button containers, but keeps the web
     * view lists, so preloaded pages survive a rebuild.
     */
    public void clearViews() {
        for (CountDownTimer timer : mTimers) {
            if (timer != null) {
                timer.cancel();
            }
        }
        for (Timer timer : mTimers2) {
            if (timer != null) {
                timer.cancel();
            }
        }
        mTimers.clear();
        mTimers2.clear();
        removeAllViews();
        setVisibility(View.GONE);
    }
    /**
     * Full reset: like clearViews but it also drops the references to cached and open web views,
     * so later shows load pages again.
     */
    public void clearViews2() {
        for (CountDownTimer timer : mTimers) {
            if (timer != null) {
                timer.cancel();
            }
        }
        for (Timer timer : mTimers2) {
            if (timer != null) {
                timer.cancel();
            }
        }
        cacheWeb.clear();
        mTimers.clear();
        mTimers2.clear();
        webs.clear();
        removeAllViews();
        setVisibility(View.GONE);

    }

    /**
     * showH5 passes this layout to every GameBoxH5Dialog it creates, so it must be set before
     * pages are shown.
     */
    public void setWebRootLayout(FrameLayout webRootLayout) {
        this.webLayout = webRootLayout;
    }
}
