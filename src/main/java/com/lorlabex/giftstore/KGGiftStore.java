/*
 * Receives JSON messages from the host game, turns them into config updates, window opens and
 * closes and server refreshes, and reports icon and entrance data back through the registered
 * callback. initWithConfig must run first. It builds a fresh KGConfigImpl and parses the base URL
 * and switches, and only after a successful parse does it mark the SDK initialized and replay
 * queued messages. Until then sendMessageToSdk buffers every message. Most messages are posted to
 * the UI handler and dispatched in runOnUIThread, which often calls requestInit. requestInit's
 * success callback copies the server config into mConfig, starts a WorkFlow of callback nodes,
 * refreshes any open store or pop window, and then posts a pending pay-success handler.
 */
package com.lorlabex.giftstore;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.impl.KGPopViewUtils;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.WorkNodeFactory;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.workflow.WorkFlow;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;
import kg.sdk.giftstore.Version;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton facade. All mutable state lives on the one instance returned by get(), and the views
 * and helpers reach it through get().getConfig() and get().getCallback().
 */
public final class KGGiftStore {
    /**
     * Created on the first call to get() and reused for every later call.
     */
    private static KGGiftStore INSTANCE;
    private OnGiftStoreCallback mCallback;
    private KGConfig mConfig;
    /**
     * Set to true when requestInit starts, and back to false in either its success or its error
     * callback.
     */
    public boolean isLoading;

    /**
     * Ratio of the activity content view to a 1136x640 design size, set by calculateScale just
     * before a window is built. It is static and stays 0 until the first calculation, so realSize
     * returns 0 before then.
     */
    public static float SCALE;
    public static final String _TAG = "[sdk-log-gift-store]";
    public static final String ZIP_DIR_TMP = "kg_sdk_gift_tmp";
    public static final String KEY_RESOURCE_VERSION = "kg_gift_resource_version_v1";
    public static final String KEY_RESOURCE_PACKAGE_ID = "kg_gift_resource_package_id";
    public static final String KEY_TASK_CLICK_PACKAGE = "click_task_package";
    public static final String KEY_BUY_TASK_PACKAGE = "buy_task_package";
    public static final String KEY_BUY_GIFT_PKG_LOG = "buy_gift_pkg_log";
    /**
     * Equals KGGiftStore.class.getName(), the same group key that the hideGIftStore and
     * showGIftStore messages pass to KGWindowManager.
     */
    public static final String GROUP_VIEW_ID = KGGiftStore.class.getName(); //给所有view 设置一个组标识

    /**
     * Reset to false at the start of every initWithConfig and set to true only after the config
     * string parses without an exception. sendMessageToSdk reads it to decide whether to queue.
     */
    private boolean initialized;
    /**
     * Messages received while uninitialized. They are replayed in arrival order once a parse
     * succeeds, then the list is dropped. If parsing fails they stay queued for the next
     * initWithConfig.
     */
    private List<JSONObject> delayedHandleMessages;
    /**
     * Pay-success handler built by the cms_iap_center_success push. The next requestInit success
     * or error callback posts it once and clears it, and initWithConfig clears it too.
     */
    private Runnable delayedHandlePayResult;

    public static KGGiftStore get() {
        if (INSTANCE == null) {
            INSTANCE = new KGGiftStore();
        }
        return INSTANCE;
    }

    /**
     * Version.print() runs once, when get() first creates the instance.
     */
    private KGGiftStore() {
        Version.print();
    }

    /**
     * May be called again to re-initialize. Each call cancels the old timers, clears the stored
     * gift-pack purchase log, replaces mConfig and the callback, and parses the config JSON.
     * Network loading starts only when parsing succeeds. A missing baseUrl or invalid JSON leaves
     * the SDK uninitialized, so later messages keep being queued.
     */
    public void initWithConfig(String config, OnGiftStoreCallback callback) {
        KGLog.i(_TAG, "[KGGiftStore|initWithConfig]==> config: ", config);
        // Must run before mConfig is replaced, because the runnables to cancel are read from the
        // old config. Otherwise its resetIconTask and tipsTask would stay posted on the UI
        // handler.
        cancelDelayedTaskIfNeed();
        // 清理购买礼包的记录
        SPUtil.remove(KGTools.getActivity(), KEY_BUY_GIFT_PKG_LOG);
        // A pay handler left over from a previous session must not run after the new init's first
        // refresh.
        delayedHandlePayResult = null;
        ArrayMap iapConfig = null;
        // The IAP list arrives through setAppStoreIapList/setDefaultIapList messages rather than
        // this config string, so a non-empty map from the previous config is copied onto the new
        // one. An empty map is not carried over.
        if(mConfig != null ){//重新初始化时保留之前的 iapConfig
            if(((KGConfigImpl) mConfig).iapConfig != null){
                iapConfig = ((KGConfigImpl) mConfig).iapConfig;
            }
        }
        mConfig = new KGConfigImpl();
        if (iapConfig != null && !iapConfig.isEmpty()) {
            ((KGConfigImpl) mConfig).iapConfig = iapConfig;
        }
        this.mCallback = callback;
        // Cleared before parsing so that a failed parse leaves the SDK uninitialized.
        initialized = false;
        try {
            JSONObject json = new JSONObject(config);
            // baseUrl 去掉末尾的 "/"
            String baseUrl = json.getString("baseUrl").trim();
            // Only one trailing slash is stripped. For example, "host/api/" becomes "host/api",
            // while "host/api//" becomes "host/api/".
            baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            mConfig.baseUrl = baseUrl;
            List<String> supportPayChannel = null;
            // supportPayChannel stays null when the key is absent or the array is empty. It is
            // never set to an empty list.
            JSONArray array = json.optJSONArray("supportPayChannel");
            if(array != null && array.length() > 0){
                supportPayChannel = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    supportPayChannel.add(array.getString(i));
                }
            }
            mConfig.supportPayChannel = supportPayChannel;
            // Only the value 1 turns the diamond mode on. A missing key defaults to 0, which is
            // off.
            int isPCDiamond = json.optInt("isUseDiamond", 0);
            mConfig.isPCDiamond = isPCDiamond == 1;  //云控  1：打开  其他：关闭
            int isShowSpecificProbability = json.optInt("isShowSpecificProbability", 0);
            mConfig.isShowSpecificProbability = isShowSpecificProbability == 1;  //云控  1：打开显示概率  其他：关闭不显示概率
            mConfig.initConfigDiff(json);
            // Set before the replay loop so that sendMessageToSdk processes each queued message
            // instead of queueing it again.
            initialized = true;
            // 处理初始化之前缓存的消息
            if (delayedHandleMessages != null) {
                for (JSONObject message : delayedHandleMessages) {
                    sendMessageToSdk(message);
                }
                delayedHandleMessages = null;
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|initWithConfig]==> KGGiftStore init failed", e);
        }
        // Three requests start only after a successful parse: the resource version check, the
        // first full init (isFirst true, action "init"), and the trigger data for all events
        // (empty event id, not a push).
        if(initialized) {
            queryResourceVersion();
            requestInit(true, "init");
            requestInitTrigger("", false);
        }
    }

    /**
     * Does nothing on the very first init, when there is no previous config to read the runnables
     * from.
     */
    private void cancelDelayedTaskIfNeed() {
        if (mConfig == null) {
            return;
        }
        ThreadUtil.UIHandler().removeCallbacks(mConfig.resetIconTask);
        ThreadUtil.UIHandler().removeCallbacks(mConfig.tipsTask);
        KGLog.i(_TAG, "[KGGiftStore|cancelDelayTaskIfNeed]==> Cancel the previous delayed task");
    }

    /**
     * Entry point for game messages. Before initialization each message is queued and the method
     * returns. Afterwards setGoldCount is applied at once on the calling thread, and every other
     * method is posted to the UI handler.
     */
    public void sendMessageToSdk(final JSONObject message) {
        if (!initialized) {
            if (delayedHandleMessages == null) {
                delayedHandleMessages = new ArrayList<>();
            }
            delayedHandleMessages.add(message);
            return;
        }

        final String method = message.optString("method");
        try {
            if ("setGoldCount".equals(method)) {
                JSONObject parameter = message.getJSONObject("parameters");
                // Both keys are optional. A missing diamond value becomes -1, and goldCount is
                // passed as a string.
                mConfig.setDiamond(parameter.optLong("diamond", -1));
                mConfig.setGold(parameter.optString("goldCount"));
            } else {
                // Posted so that view work runs on the main thread. Exceptions raised inside the
                // runnable are caught in runOnUIThread, not by the catch here.
                ThreadUtil.UIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KGGiftStore.this.runOnUIThread(method,  message);
                    }
                });
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|sendMessageToSdk]==> message parse failed: " + StrUtil.toString(
                    message), e);
        }
    }

    /**
     * Dispatches on the method string, and unknown methods are ignored. Required keys are read
     * with getJSONObject/getString, so a missing key throws, ends that branch part way, and is
     * logged by the catch at the bottom.
     */
    private void runOnUIThread(String method, JSONObject message) {
        try {
            if ("setAppStoreIapList".equals(method) || "setDefaultIapList".equals(method)) {
                mConfig.setIapConfig(message);
            }  else if ("ready".equals(method)) {
                mConfig.setGameFrontEndReady();
            } else if ( "mall".equals(method)
                       ||"showGiftStoreWindow".equals(method)
            ) {
                // When the store or the pop window is already open, the request is ignored and the
                // open window is left unchanged.
                if(KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null
                        || KGWindowManager.getNativeWindow(KGPopView.class) != null) {//已存在
                    return;
                }
                // Computed before any view is built so that realSize reflects the current content
                // view size.
                calculateScale();
                JSONObject parameter = message.getJSONObject("parameters");
                String mallPrivacyUrl = parameter.optString("mall_privacy_url");//商城隐私协议
                mConfig.setMallPrivacyUrl(mallPrivacyUrl);
                // userInfo and bi_track_key are required. Without them the branch throws before
                // the store is shown.
                JSONObject userInfo = parameter.getJSONObject("userInfo");
                mConfig.parseUserInfo(userInfo);
                String biTrackKey = parameter.getString("bi_track_key");
                mConfig.setBiTrackKey(biTrackKey);
                // 安全距离 比例
                mConfig.safeWidthRate = NumberUtil.toFloat(parameter.optString("safe_width_rate"));
                // Cleared so that this path opens the store without the jump target that
                // showGiftStoreWindowExt may have set.
                mConfig.setGotoType("");
                int mall_type = parameter.optInt("mall_type");
                boolean mall_type_switch_open = parameter.optBoolean("mall_type_switch_open");//mall_type_switch_open: 商城切换开关
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mall_type_switch_open;
                //游戏劵 ，记录到mConfig.gameCouponManage
                mConfig.gameCouponManage.updateGameCoupon(parameter.optJSONObject("coupons_info"));
                mConfig.handleTabInfosCoupon();
                // Becomes -1 when the key is absent, which keeps that case distinct from an
                // explicit 0.
                mConfig.is_coupons_open = parameter.optInt("is_coupons_open", -1);
                KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
            } else if ("pushMessage".equals(method)) {
                JSONObject parameter = message.getJSONObject("parameters");
                String cmd = parameter.getString("cmd");
                // Purchase finished. The success handling is deferred until fresh data has loaded,
                // and the refresh path depends on whether the purchase came from a trigger or from
                // the store.
                if ("cms_iap_center_success".equals(cmd)) {
                    JSONObject payload = parameter.getJSONObject("payload");
                    final String iap_type = payload.getString("iap_type");
                    final String iap_id = payload.getString("iap_id");
                    boolean first_pay = payload.optBoolean("first_pay", false);
                    // Defaults to 1 when absent, and is handed to KGHelper.handlePaySucceedPush
                    // together with the product type and id.
                    final double amountMultiple = payload.optDouble("amount_multiple", 1);
                    JSONObject userInfo = payload.optJSONObject("userInfo");
                    if(userInfo != null) {
                        mConfig.parseUserInfo(userInfo);
                    }
                    String mall_action = payload.optString("mall_action", "");
                    // 在 requestInit 结束后执行
                    delayedHandlePayResult = new Runnable() {
                        @Override
                        public void run() {
                            KGHelper kgHelper = new KGHelper();
                            kgHelper.handlePaySucceedPush(iap_type, iap_id, amountMultiple);
                        }
                    };
                    // A trigger purchase closes the trigger window and reloads the trigger data.
                    // The full init is also rerun only for a first payment.
                    if("trigger".equals(mall_action)){//触发点
                        KGWindowManager.closeWindow(KGTriggerView.class.getName());
                        requestInitTrigger("", false);
                        if(first_pay) {
                            requestInit(false, "pay");
                        }
                    }else {//商城购买
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        KGMaskView kgMaskview = KGWindowManager.getNativeWindow(KGMaskView.class);
                        // An open mask window has its close time pushed to Integer.MAX_VALUE so
                        // that it stays up during the refresh. Only when there is no mask does the
                        // store show its loading state.
                        if (kgMaskview != null) {
                            kgMaskview.resetCloseTime(Integer.MAX_VALUE);
                        }else if(giftStoreView != null){
                            giftStoreView.showLoading();
                        }
                        // iap_type "1" reloads everything. Any other type reloads only the tabs
                        // found by getPayRefreshWindowIds, and requestInit honours that list only
                        // when single_window_switch is 1.
                        if ("1".equals(iap_type)) {
                            requestInit(false, "pay");
                        } else {
                            // 刷新对应的页签（通过商品id查询）
                            String tabId = getPayRefreshWindowIds(iap_id);
                            requestInit(false, tabId, "pay");
                        }
                    }
                } else if ("cms_iap_center_notice".equals(cmd)) {
                    JSONObject payload = parameter.getJSONObject("payload");
                    JSONObject userInfo = payload.optJSONObject("userInfo");
                    if(userInfo != null) {
                        mConfig.parseUserInfo(userInfo);
                    }
                    // 显示 loading
                    KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (giftStoreView != null) {
                        giftStoreView.showLoading();
                    }
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if(popView != null){
                        popView.showLoading();
                    }

                    requestInit(false, "event");
                } else if ("cms_backend_push".equals(cmd)) {
                    JSONObject payload = parameter.optJSONObject("payload");
                    JSONObject userInfo = payload.getJSONObject("userInfo");
                    mConfig.parseUserInfo(userInfo);
                    int type = payload.getInt("type");
                    // Only an open window is refreshed, with the store taking precedence over the
                    // pop window. With no window open, no request is made.
                    if(type == 1){//刷新界面
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        if(giftStoreView != null){//商城界面显示时,在商城界面显示loading
                            giftStoreView.showLoading();
                            requestInit(false, "web");
                        }else {
                            KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);//弹窗界面显示时,在弹窗界面显示loading
                            if(popView != null){
                                popView.showLoading();
                                requestInit(false, "web");//刷新数据
                            }else {   //没有界面时，标记数据变化并通知图标红点
                                // Marks the data as changed, so that callbackInitData keeps the
                                // icon dot on even when no tab has a dot.
                                mConfig.hasDataChanged = true;
                                if(mConfig.initIconInfo != null) {
                                    mConfig.initIconInfo.dot = true;
                                }
                                callbackInitData();
                            }
                        }
                    }else if(type == 2){//触发点推送
                        String trigger_id = payload.optString("trigger_id", "");
                        // Reloads the pushed trigger, using the "push" mode of requestInitTrigger.
                        requestInitTrigger(trigger_id, true);
                    }else if(type == 3){
                        String windowId = payload.optString("window_id");
                        String activityId = payload.optString("activity_id");
                        // Fetches the task list for one window and activity. The icon dot is
                        // raised and reported only when the success flag is true, and errors are
                        // ignored.
                        KGApi.getTaskList(windowId, activityId, true, new KGApi.ActivityEventCallback<List<TaskInfo>>() {
                            @Override
                            public void onSucceed(boolean b, List<TaskInfo> list) {
                                if(b) {
                                    if (mConfig.initIconInfo != null) {
                                        mConfig.initIconInfo.dot = true;
                                    }
                                    callbackInitData();
                                }
                            }
                            @Override
                            public void onError(String s) {
                            }
                        });
                    }else {
                        KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> push message type: " + type);
                    }
                } else if ("payment_success".equals(cmd)) {
                    JSONObject payload = parameter.getJSONObject("payload");
                    int is_cms = payload.optInt("is_cms", -1);
                    // Only when is_cms is 0 does this run. A missing key gives -1 and is ignored.
                    // The server is then asked whether a refresh is needed, and the full init
                    // reruns with action "pay" only on true.
                    if(is_cms == 0) {
                        new KGApi().initIsRefresh(new KGApi.LoadCallback<Boolean>() {
                            @Override
                            public void onSucceed(Boolean aBoolean) {
                                if(aBoolean){
                                    requestInit(false, "pay");
                                }
                            }

                            @Override
                            public void onError(String s) {
                            }
                        });
                    }
                }
            } else if ("showPopupWindow".equals(method)) {
                // The pop mall opens only when no native window of any kind is showing.
                if (KGWindowManager.getNativeWindowCount() > 0) { //有其他样式的弹窗弹出
                    return;
                }
                if (KGWindowManager.getNativeWindow(KGPopView.class) != null) {//弹窗已存在
                    return;
                }
                if (KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null) {//商城已经打开
                    return;
                }
                calculateScale();
                JSONObject parameter = message.getJSONObject("parameters");
                String biTrackKey = parameter.getString("bi_track_key");
                mConfig.setBiTrackKey(biTrackKey);
                // 安全距离 比例
                mConfig.safeWidthRate = NumberUtil.toFloat(parameter.optString("safe_width_rate"));
                int mall_type= parameter.optInt("mall_type", 0);
                mConfig.setIsUseDiamond(mall_type);
                // Trigger popups take priority. The pop mall is tried only when no pop trigger
                // matches.
                List<TriggerInfo> list = mConfig.findPopTriggerInfoList();//查找触发点集合
                if(list.size() > 0){
                    KGTools.showKGView(new PopTriggerActivityView(list, true));
                }else{
                    // Passed to showPopMall, which opens the full store when no pop tab has
                    // content and this flag is true.
                    boolean withGiftStore = parameter.optBoolean("with_giftstore", false);
                    showPopMall(withGiftStore);
                }
            } else if ("showGiftStoreWindowExt".equals(method)) {
                JSONObject parameter = message.getJSONObject("parameters");
                String type = parameter.optString("type"); //  type =mall 商店打开 trigger trigger活动触发
                int windowId = parameter.optInt("window_id"); //  窗口ID
                String windowKey = parameter.optString("window_key"); //窗口跳转标识
                String eventId = parameter.optString("event_id");//活动事件ID
                // Defaults to "1" when absent. An explicitly empty value clears the jump target.
                final String gotoType = parameter.optString("go_to_type", "1");
                if(!TextUtils.isEmpty(gotoType)){
                    mConfig.setGotoType(gotoType);
                }else {
                    mConfig.setGotoType("");
                }
                // The tracking key is replaced only when a non-empty one is sent, otherwise the
                // previous key stays in use.
                String biTrackKey = parameter.optString("bi_track_key", "");
                if(!TextUtils.isEmpty(biTrackKey)){
                    biTrackKey = parameter.getString("bi_track_key");
                    mConfig.setBiTrackKey(biTrackKey);
                }
                int mall_type= parameter.optInt("mall_type");
                //mall_type_switch_open: 商城切换开关
                final boolean mall_type_switch_open = parameter.optBoolean("mall_type_switch_open");
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mall_type_switch_open;
                calculateScale();
                if("mall".equals(type)){
                    List<TabInfo> tabEntrance = mConfig.tabInfos();
                    // Tab data must already be loaded by requestInit, otherwise the store is not
                    // opened.
                    if(tabEntrance == null || tabEntrance.isEmpty()){  //防止没有数据的情况
                        return;
                    }
                    if(KGWindowManager.getNativeWindow(KGGiftStoreView.class) != null
                            || KGWindowManager.getNativeWindow(KGPopView.class) != null) {//已存在
                        return;
                    }
                    KGGiftStoreView giftStoreView;
                    // A non-zero window_id wins over window_key. optInt returns 0 when the key is
                    // missing, which selects the window_key path.
                    if (windowId != 0) { // 根据window_id 跳转
                        giftStoreView = KGGiftStoreView.create(0, String.valueOf(windowId));
                    } else {//根据window_key 跳转
                        giftStoreView = KGGiftStoreView.create(0, gotoType, windowKey);
                    }
                    KGTools.showKGView(giftStoreView);
                } else if("trigger".equals(type)){
                    //   根据eventId  显示触发点列表的触发点
                    if (mConfig.triggerInfos != null && !mConfig.triggerInfos.isEmpty() && !TextUtils.isEmpty(eventId)) {
                        List<TriggerInfo> list = new ArrayList<>();
                        for(int i = 0; i < mConfig.triggerInfos.size(); i++){
                            TriggerInfo info = mConfig.triggerInfos.get(i);
                            if(info.event_id.equals(eventId)){
                                list.add(info);
                            }
                        }
                        if(list.size() >0){
                            KGTools.showKGView(new PopTriggerActivityView(list, false));
                        }
                    }
                }
            } else if ("updateUserInfo".equals(method)) {//刷新界面
                JSONObject parameter = message.getJSONObject("parameters");
                JSONObject userInfo = parameter.optJSONObject("userInfo");
                if(userInfo != null) {
                    mConfig.updateUserInfo(userInfo);
                }
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (giftStoreView != null) {
                    giftStoreView.showLoading();
                }
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if(popView != null){
                    popView.showLoading();
                }
                requestInit(false, "event");
            }else if ("closeGiftStore".equals(method)){//关闭界面
                KGWindowManager.closeWindow(KGGiftStoreView.class);
            } else if ("notInstalledWechat".equals(method)) {
                // Closes the payment mask and shows a toast built from a string resource on a
                // drawable background that is looked up by name.
                KGWindowManager.closeWindow(KGMaskView.class);
                CharSequence text = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__toast_not_installed_wechat);
                int resid = UIUtil.getDrawableId(KGTools.getActivity(), "sdk__toast_bg");
                IToast.show(KGTools.getActivity(), text, resid);
            } else if ("payFailed".equals(method)) {
                KGWindowManager.closeWindow(KGMaskView.class);
            } else if ("cancelPay".equals(method)) {
                KGWindowManager.closeWindow(KGMaskView.class);
            }else if ("hideGIftStore".equalsIgnoreCase(method)) {
                KGWindowManager.hideWindowByGroup(KGGiftStore.class.getName());
            }else if ("showGIftStore".equals(method)) {
                KGWindowManager.showWindowByGroup(KGGiftStore.class.getName());
            }else if ("update_mall".equals(method)) { //只刷新优惠券相关信息
                // Refreshes coupons only. When parameters or coupons_info is absent, null is
                // passed on to updateGameCoupon.
                JSONObject parameter = message.optJSONObject("parameters");
                JSONObject couponInfo = null;
                if(parameter != null){
                    couponInfo = parameter.optJSONObject("coupons_info");
                }
                mConfig.gameCouponManage.updateGameCoupon(couponInfo);
                mConfig.handleTabInfosCoupon();
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|runOnUIThread]==> message parse failed", e);
        }
    }

    public OnGiftStoreCallback getCallback() {
        return mCallback;
    }

    /**
     * Null before the first initWithConfig. Afterwards it is replaced on each re-init, so callers
     * should not keep the old instance.
     */
    public KGConfig getConfig() {
        return mConfig;
    }

    /**
     * Scales a design-size value and truncates the result toward zero. For example, with SCALE
     * 0.75, a size of 100 gives 75 and a size of 13 gives 9 (from 9.75).
     */
    public static int realSize(float size) {
        return (int) (SCALE * size);
    }

    public static float realSizeF(float size) {
        return SCALE * size;
    }

    /**
     * Takes the smaller of the width and height ratios so the 1136x640 layout fits in both
     * directions. For example, a 2272x1080 view gives min(2.0, 1.6875) = 1.6875. A view that has
     * not been laid out yet gives 0.
     */
    private void calculateScale() {
        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
        SCALE = Math.min(contentView.getWidth() * 1f / 1136, contentView.getHeight() * 1f / 640);
    }

    /**
     * On error an empty list is passed to downloadResourceZipIfNeed, so the same helper runs
     * whether or not the version query succeeds.
     */
    private void queryResourceVersion() {
        KGApi kgApi = new KGApi();
        kgApi.queryResourceVersionInfo(new KGApi.LoadCallback<List<ResourceVersion>>() {
            @Override
            public void onSucceed(List<ResourceVersion> resourceVersions) {
                KGLog.i(_TAG, "[KGGiftStore|queryResourceVersion|onSucceed]==> get resource list success");
                KGHelper kgHelper = new KGHelper();
                kgHelper.downloadResourceZipIfNeed(resourceVersions);
            }

            @Override
            public void onError(String error) {
                KGLog.w(_TAG, "[KGGiftStore|queryResourceVersion|onError]==> get resource list failed: " + error);
                List<ResourceVersion> data = new ArrayList<>();
                KGHelper kgHelper = new KGHelper();
                kgHelper.downloadResourceZipIfNeed(data);
            }
        });
    }

    //actionType init/pay/event/web
    public void requestInit(final boolean isFirst, final String actionType) {
        requestInit(isFirst, null, actionType);
    }

    //actionType init/pay/event/web
    public void requestInit(final boolean isFirst, final String windowIds, final String actionType){
        this.isLoading = true;
        String biTrackKey = mConfig.getBiTrackKey();
        //single_window_switch 不为 1 时不按 windowIds 请求
        final String finalWindowIds = mConfig.single_window_switch == 1 ? windowIds : "";
        final String trackKey = biTrackKey;
        KGApi kgApi = new KGApi();
        kgApi.init(isFirst, finalWindowIds, trackKey, actionType, new KGApi.LoadCallback<KGConfig>() {
            @Override
            public void onSucceed(KGConfig data) {
                // Reports the result to BI. isFirst maps to "init" and any refresh maps to
                // "click".
                BiUtil.get().requestData(actionType, true);
                BiUtil.get().requestInitResult(isFirst ? "init" : "click");
                BiUtil.get().requestInit(actionType, trackKey, true, "");
                // Cancels the pending icon reset. callbackInitData posts it again whenever the new
                // icon end time is still ahead.
                ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.resetIconTask);

                // tips 未变化时保留已有的 tipsMaxCount
                String oldTipsId  = mConfig.tips == null ? null : mConfig.tips.id;
                String newTipsId  = data.tips == null ? null : data.tips.id;
                if(oldTipsId != null && oldTipsId.equals(newTipsId)){
                    data.tips.tipsMaxCount = mConfig.tips.tipsMaxCount;
                }
                // The new data must be in mConfig before the workflow starts, because its nodes
                // report from mConfig.
                mConfig.copyDataFromConfig(data, finalWindowIds);
                mConfig.initDefaultTabIndex();
                mConfig.couponInfo = data.couponInfo;
                WorkFlow.Builder builder = new WorkFlow.Builder();
                WorkNodeFactory workNodeFactory = new WorkNodeFactory();
                // The first init reports popup data, init data, the ready check and tips. A
                // refresh skips the popup node and reports tips again only when the tips id
                // changed, after first cancelling the pending tipsTask.
                if( isFirst ){
                    builder.addNode(workNodeFactory.buildCallbackPopupDataWorkNode())
                            .addNode(workNodeFactory.buildCallbackInitDataWorkNode())
                            .addNode(workNodeFactory.buildCheckIsReady())
                            .addNode(workNodeFactory.buildCallbackTipsWorkNode());
                }else{
                    builder.addNode(workNodeFactory.buildCallbackInitDataWorkNode())
                            .addNode(workNodeFactory.buildCheckIsReady());
                    //tips 变化时重新回调 tips
                    if(!TextUtils.equals(oldTipsId, newTipsId)) {
                        ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.tipsTask);
                        builder.addNode(workNodeFactory.buildCallbackTipsWorkNode());
                    }
                }
                WorkFlow init = builder.build();
                init.start();

                KGGiftStore.this.isLoading = false;
                // Both detail views are closed on every successful refresh.
                KGWindowManager.closeWindow(PropPkgDetailsView.class.getName());
                KGWindowManager.closeWindow(PropDetailsView.class.getName());
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                // Only one window is refreshed. The store takes precedence, and the pop window is
                // updated only when no store is open.
                if (giftStoreView != null) {
                    giftStoreView.layoutViewAndUpdateData(false, actionType);
                }else{
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if(popView != null){
                        popView.updateData();
                        popView.updateUI();
                    }else{
                        KGLog.i("[sdk-log-gift-store]", "[KGGiftStore|requestInit|onSucceed]==> not found view");
                    }
                }
                // Posted after the views are updated, so the pay-success handling sees the
                // refreshed data.
                if(delayedHandlePayResult != null){
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }

            @Override
            public void onError(String message) {
                KGGiftStore.this.isLoading = false;
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (giftStoreView != null) {
                    giftStoreView.loadErrorView();
                }
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if(popView != null){
                    popView.loadErrorView();
                }
                if(delayedHandlePayResult != null){
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
                BiUtil.get().requestData(actionType, false);
                BiUtil.get().requestInit(actionType, trackKey, false, message);
                if(mConfig.initIconInfo != null) {
                    mConfig.initIconInfo.status = false;
                    callbackInitData();
                }
            }
        });
    }

    //触发点刷新，调用这个接口
    public  void requestInitTrigger(String eventId, boolean isPush){
        new KGApi().initTriggerPopData(isPush ? "push" : "init", eventId, mConfig.getBiTrackKey(), new KGApi.LoadCallback<Boolean>() {
            @Override
            public void onSucceed(Boolean hasData) {
                KGLog.i(_TAG, "[KGGiftStore|requestInitTrigger|onSucceed]==> ", hasData);
            }

            @Override
            public void onError(String error) {
                KGLog.w(_TAG, "[KGGiftStore|requestInitTrigger|onError]==> " + error);
            }
        });
    }


    //根据商品ID 查找 需要调用的 请求接口 windowId
    public  String getPayRefreshWindowIds(String iapId){
        String tabIds = "";

        List<TabInfo> tabEntrance = mConfig.tabInfos();
        StringBuilder builder = new StringBuilder();
        for(TabInfo tabInfo : tabEntrance){
            if(tabInfo.windowType == -1){
                builder.append(tabInfo.windowId);
                builder.append(",");
            }else{
                List<GiftPkgChainInfo> gifts = tabInfo.giftPkgChainInfos;
                if(gifts != null && !gifts.isEmpty()){
                    for(GiftPkgChainInfo gift : gifts){
                        if(gift.giftPkgInfos != null && !gift.giftPkgInfos.isEmpty()){
                            for(GiftPkgInfo info : gift.giftPkgInfos){
                                if(info.packageId.equals(iapId)){ //判定购买的商品ID，是否在页签对应的商品ID里
                                    builder.append(tabInfo.windowId);
                                    builder.append(",");
                                }
                            }
                        }
                    }
                }
                //累计充值活动的 也需要添加到刷新的集合当中
                if (tabInfo instanceof ActivityTabInfo && ((ActivityTabInfo) tabInfo).activityType.equals("accumulated_spend_n")) {
                    builder.append(tabInfo.windowId);
                    builder.append(",");
                }
            }
        }
        tabIds = builder.toString();
        // Removes the trailing comma. With no matches the empty string is returned.
        if(builder.length() > 0){
            tabIds = tabIds.substring(0, tabIds.length() - 1);
        }
        return tabIds;
    }

    /**
     * Opens the pop window for the popup tab when that tab has gift chains, or when it is an
     * activity tab with tasks. Otherwise it opens the full store only if withGiftStore is true,
     * and always logs a warning.
     */
    public void showPopMall(boolean withGiftStore) {
        TabInfo tabInfo = mConfig.findPopupTabInfo();
        if(tabInfo != null && !tabInfo.giftPkgChainInfos.isEmpty()){
            KGTools.showKGView(KGPopViewUtils.create(tabInfo));
        } else if(tabInfo != null && tabInfo instanceof ActivityTabInfo && !((ActivityTabInfo) tabInfo).activityTasks.isEmpty()){
            KGTools.showKGView(KGPopViewUtils.create(tabInfo));
        } else {
            if (withGiftStore){
                KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
            }
            KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> showPopupWindow: giftPkgChain is empty");
        }
    }

    // tips 为 1 时回调 requestGameTips
    public boolean callbackTips(GiftPkgItemInfo info) {
        if (info.tips == 1) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "requestGameTips");
            JsonUtil.put(data, "item_id", info.itemId);
            JsonUtil.put(json, "data", data);
            mCallback.onGiftStoreCallback(json);
        }
        return info.tips == 1;
    }

    //通知cp商城图标信息，以及其他入口数据
    public void callbackInitData() {
        if (mCallback == null || mConfig.initIconInfo == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.initIconInfo is null");
            return;
        }
        InitIconInfo iconInfo = mConfig.initIconInfo;
        long syncServerTime = mConfig.syncServerTime();
        long diff = iconInfo.endTime - syncServerTime;
        // At least one whole second must remain. For example, a diff of 5000 ms reposts the reset
        // to run in 5 seconds, while a diff of 999 ms gives 0 and resets the icon to the default
        // now.
        if (diff / 1000 > 0) {
            ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.resetIconTask);
            ThreadPools.getInstance().getMainHandler().postDelayed(mConfig.resetIconTask, diff);
        } else {
            iconInfo.icon = mConfig.defIcon();
            iconInfo.endTime = 0;
        }

        List<TabInfo> tabEntrance = mConfig.tabInfos();
        int dotNum = 0;
        // dotNum is the number of tabs whose dot flag is set.
        for(TabInfo tabInfo : tabEntrance){
            dotNum += (tabInfo.dot ? 1 : 0);
        }
        // With no tabs the icon status is set to false.
        if(tabEntrance.isEmpty()){
            iconInfo.status = false;
        }
        iconInfo.dotNum = dotNum;

        // hasDataChanged forces the dot on even when dotNum is 0, and it is not cleared here.
        if(mConfig.hasDataChanged){//有数据更新
            iconInfo.dot = true;
        }else{
            iconInfo.dot = dotNum > 0;
        }

        boolean popup = KGGiftStore.get().getConfig().popup != 0;
        BiUtil.get().entry(mConfig.getBiTrackKey(), iconInfo.status, iconInfo.dot, popup);

        // Result shape is
        // {"code":0,"message":"ok","data":{"type":"init","icon_info":{...},"additional_entrance_icon_infos":[...]}}.
        // The array is empty when there are no extra entrances.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "init");
        JsonUtil.put(data, "icon_info", iconInfo.toJsonObj());

        List<InitIconInfo> iconInfos = mConfig.extraEnters;
        JSONArray entranceArray = new JSONArray();
        if (iconInfos != null && !iconInfos.isEmpty()) {
            for (int i = 0; i < iconInfos.size(); i++) {
                entranceArray.put(iconInfos.get(i).toJsonObj());
            }
        }
        JsonUtil.put(data, "additional_entrance_icon_infos", entranceArray);
        JsonUtil.put(json, "data", data);
        mCallback.onGiftStoreCallback(json);

    }

    /**
     * Sends a fixed openObterexPay callback. Without a registered callback it does nothing.
     */
    public void callbackOpenObterexPay() {
        if (mCallback == null) {
            return;
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "openObterexPay");
        JsonUtil.put(json, "data", data);
        mCallback.onGiftStoreCallback(json);
    }

    //回调触发点入口的icon数据
    public void callbackTriggerInfo(){
        List<InitIconInfo> triggerEnters = mConfig.triggerEnters;
        if (mCallback == null || triggerEnters == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.triggerEnters is null");
            return;
        }
        List<InitIconInfo> result = new ArrayList<>();
        for(InitIconInfo info : mConfig.triggerEnters){//按 eventId 去重，保留结束时间最晚的触发点入口
            if(result.size() == 0){
                result.add(info);
            }else{
                boolean isInList = false;
                for(InitIconInfo tempInfo : result){
                    if(info.eventId.equals(tempInfo.eventId)){
                        isInList = true;
                        if(info.endTime > tempInfo.endTime){
                            // The loop breaks right after this remove and add, so iteration never
                            // continues over the modified list.
                            result.remove(tempInfo);
                            result.add(info);
                        }
                        break;
                    }
                }
                if(!isInList){
                    result.add(info);
                }
            }
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "trigger_entrance_info");
        JSONArray entranceArray = new JSONArray();
        // An empty result still sends the callback, with an empty trigger_icon_infos array.
        if(!result.isEmpty()) {
            for (int i = 0; i < result.size(); i++) {
                entranceArray.put(result.get(i).toJsonObj());
            }
        }
        JsonUtil.put(data, "trigger_icon_infos", entranceArray);
        JsonUtil.put(json, "data", data);
        mCallback.onGiftStoreCallback(json);
    }//End callbackTriggerInfo

}//End
