/*
 * Bridges an H5/JS page and GSSLib in both directions. onResponse parses a JSON message holding
 * "method" and "parameters" strings, dispatches on the method name, and the handlers turn the
 * parameters into beans with GsonUtils and call GSSLib. Every status callback and listener event
 * from GSSLib is wrapped in a BaseListenerBean with a type string, serialized to JSON and handed
 * to the GSSLiveListener registered through initSDKListener. All state is static and shared: the
 * listener, the bean from the last "init" message, and a flag that keeps default product prices
 * from replacing updated ones. Call initSDKListener before sending "init", and send "init" before
 * "open".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSBillingRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSReddotListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStreamingStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.BaseListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.BillListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.InitListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.IsLiveListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.NavigationListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.RedotListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.StreamListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.InitBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenVideoMethod;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.ProductInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : Main JS API for message deal.
 */
public class GSSDK {
    private static final String TAG = GSSDK.class.getSimpleName();

    /**
     * Set by every "init" message, even when init then stops early for lack of a listener; open
     * reads its game token, so an "open" needs an earlier "init" that parsed.
     */
    private static InitBean sInitEnty;

    /**
     * Reset to false by each "init" and set to true by a successful "productUpdate"; while true,
     * "productDefault" messages are ignored.
     */
    private static boolean sPricceUpdated = false;

    /**
     * The only outlet for messages back to the page; when it is null, sendMessage drops every
     * event.
     */
    private static GSSLiveListener sGssListener;

    /**
     * Must run before the "init" message, because init returns without starting GSSLib when no
     * listener is set.
     */
    public static void initSDKListener(GSSLiveListener liveListener){
        LogHelper.i(TAG, "GSSDK::initSDKListener");
        sGssListener = liveListener;
    }

    //=================================================================================================================
    /**
     * 消息处理
     */
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * H5消息处理
     */
    public static void onResponse(Activity activity, String res){
        // Runs on every message, but initLogan only initializes once, so later calls cost just the
        // isLogaInited check.
        initLogan(activity.getApplicationContext());

        LogHelper.i(TAG, "GSSDK::onResponse::" + res);

        try {
            JSONObject jsObj = new JSONObject(res);
            // optString yields an empty string for a missing key, so a message without "method"
            // reaches the default branch instead of failing the switch with a null.
            String method = jsObj.optString("method");
            String parameters = jsObj.optString("parameters");
            // Handlers that need a Context get the application context; open, playVideo and
            // closeVideoPlay get the Activity itself.
            switch (method) {
                case "init": {
                    init(activity.getApplicationContext(), parameters);
                    break;
                }
                case "open": {
                    open(activity, parameters);
                    break;
                }
                case "close": {
                    close(parameters);
                    break;
                }
                case "productDefault": {
                    setDefaultProduct(parameters);
                    break;
                }
                case "productUpdate": {
                    setUpdateProduct(parameters);
                    break;
                }
                case "bill": {
                    bill(activity.getApplicationContext(), parameters);
                    break;
                }
                case "willReboot": {
                    gameReboot();
                    break;
                }
                case "warning": {
                    gameWarning(parameters);
                    break;
                }
                case "playVideo": {
                    openVideo(activity, parameters);
                    break;
                }
                case "closeVideoPlay": {
                    closeVideo(activity, parameters);
                    break;
                }
                default:
                    // Unknown method names are thrown as JSONException so they are logged by the
                    // same catch as malformed JSON; for example {"method":"foo"} logs "Unexpected
                    // value: foo" with the raw message.
                    throw new JSONException("Unexpected value: " + method);
            }
        } catch (JSONException e) {
            LogHelper.i(TAG, "onResponse exception: " + e.getMessage());
            LoganHelper.w("onResponse Exception::" + e.getMessage() + " [" + res + "]");
        }
    }

    private static void gameReboot(){
        LoganHelper.w("method_game_reboot!");
        // A "willReboot" message takes no parameters and only switches GSSLib into audio mode.
        GSSLib.enterAudioMode();
    }

    private static void gameWarning(String parameters){
        LoganHelper.w("method_game_warning: " + parameters);
        // The bean is passed on even if parsing returned null; unlike openVideo, no null check
        // happens here.
        WarningBean bean = GsonUtils.json2Bean(parameters, WarningBean.class);
        GSSLib.showGameWarningStatus(bean);
    }

    private static void closeVideo(Activity activity, String parameters){
        LoganHelper.w("method_close_video: " + parameters);
        // The raw parameters string goes to GSSLib unparsed.
        GSSLib.closeVideoInfo(activity, parameters);
    }

    private static void openVideo(Activity activity, String parameters){
        LoganHelper.w("method_open_video: " + parameters);
        OpenVideoMethod bean = GsonUtils.json2Bean(parameters, OpenVideoMethod.class);
        if(bean == null){
            LoganHelper.w("method_open_video error bean is null: " + parameters);
        }else{
            // The listener is passed as it stands at this moment, so one registered later does not
            // reach this playback.
            GSSLib.playVideoInfo(activity, bean, sGssListener);
        }

    }

    /**
     * JS method: init
     */
    private static void init(Context context, String parameters){
        LogHelper.i(TAG, "GSSDK::init:" + parameters);
        LoganHelper.w("method_init: " + parameters);
        // Cleared before parsing, so even an "init" whose parameters fail to parse lets
        // "productDefault" apply again.
        sPricceUpdated = false;

        sInitEnty = GsonUtils.json2Bean(parameters, InitBean.class);
        // On a parse failure the previous init bean is replaced by null, which leaves a later
        // "open" without a game token.
        if(sInitEnty == null){
            LogHelper.e(TAG, "init error: message issue");
            LoganHelper.w("method_init error bean is null: " + parameters);
            return;
        }
        if(sGssListener == null){
            LogHelper.e(TAG, "init Listener first!");
            return;
        }

        // Registers the page-facing GSSLib listeners again on every successful init, before
        // initWithKey starts.
        initListeners();

        GSSLib.initWithKey(context,
                sInitEnty.getAppKey(),
                sInitEnty.getGameToken(),
                sInitEnty.getGameEnv(),
                sInitEnty.getPkgChannel(),
                sInitEnty.getRegionID(),
                sInitEnty.getAbFactor(),
                sInitEnty.getLanguage(),
                new GSSStatusListener() {
                    @Override
                    public void statusListener(GSSLib.InitStatus status) {
                        BaseListenerBean bean = new BaseListenerBean();
                        bean.setType("initStatus");
                        InitListenerBean listenerBean = new InitListenerBean();
                        listenerBean.setStatus(initStatusToStrCode(status));
                        bean.setParameters(listenerBean);

                        LogHelper.i(TAG, "initStatus::" + status.name());
                        sendMessage(bean);
                    }
                });
    }

    /**
     * JS method: open
     */
    private static void open(Activity activity, String parameters) {
        LogHelper.i(TAG, "GSSDK::open:" + parameters);
        LoganHelper.w("method_open: " + parameters);
        OpenBean bean = GsonUtils.json2Bean(parameters, OpenBean.class);
        if(bean == null){
            LogHelper.e(TAG, "open error: message issue");
            LoganHelper.w("method_open error bean is null: " + parameters);
        }else if(sInitEnty == null){
            LogHelper.e(TAG, "open error: init first");
            LoganHelper.w("method_open error init bean is null: " + parameters);
        }else {
            // The entry rectangle arrives as origin plus size and is unboxed from number wrappers
            // to ints, dropping any fractional part.
            int x = bean.getEntryX().intValue();
            int y = bean.getEntryY().intValue();
            int width = bean.getEntryWidth().intValue();
            int height = bean.getEntryHeight().intValue();
            String path = bean.getPath();

            // Rect takes right and bottom edges, not sizes: x=10, y=20, width=300, height=200
            // gives Rect(10, 20, 310, 220).
            Rect rect = new Rect(x, y, width + x, height + y);

            GSSLib.openGameStreamingWithGameToken(activity,
                    sInitEnty.getGameToken(),
                    rect,
                    path,
                    new GSSStreamingStatusListener() {
                        @Override
                        public void statusListener(GSSLib.StreamingStatus status) {
                            BaseListenerBean bean = new BaseListenerBean();
                            bean.setType("streamStatus");
                            StreamListenerBean listenerBean = new StreamListenerBean();
                            listenerBean.setStatus(streamStatusToStrCode(status));
                            bean.setParameters(listenerBean);

                            LogHelper.i(TAG, "StreamingStatus::" + status.name());
                            sendMessage(bean);
                        }
                    });
        }
    }

    /**
     * JS method: close
     */
    private static void close(String parameters) {
        LogHelper.i(TAG, "GSSDK::close:" + parameters);
        LoganHelper.w("method_close: " + parameters);
        // The parameters are only logged; closing does not depend on them.
        GSSLib.closeGameStreaming();
    }

    /**
     * JS method: productDefault
     */
    private static void setDefaultProduct(String parameters) {
        LogHelper.i(TAG, "GSSDK::setDefaultProduct:" + parameters);
        LoganHelper.w("method_setDefaultProduct: " + parameters);
        // Once an update has been applied, defaults are skipped. For example: init, productUpdate,
        // productDefault keeps the updated prices, and a new init lets defaults in again.
        if(sPricceUpdated){
            return;
        }

        ProductInfoBean bean = GsonUtils.json2Bean(parameters, ProductInfoBean.class);
        if(bean != null){
            // Both product handlers replace the whole map in GSSLib; they do not merge with it.
            GSSLib.setProductMap(bean.getProductInfo());
        }else{
            LoganHelper.w("method_setDefaultProduct error bean is null: " + parameters);
        }

    }

    /**
     * JS method: productUpdate
     */
    private static void setUpdateProduct(String parameters) {
        LogHelper.i(TAG, "GSSDK::setUpdateProduct:" + parameters);
        LoganHelper.w("method_setUpdateProduct: " + parameters);
        ProductInfoBean bean = GsonUtils.json2Bean(parameters, ProductInfoBean.class);
        if(bean != null){
            GSSLib.setProductMap(bean.getProductInfo());
            // The flag is set only after a parsed update has been applied, so an unparsable update
            // does not block later defaults.
            sPricceUpdated = true;
        }else{
            LoganHelper.w("method_setUpdateProduct error bean is null: " + parameters);
        }
    }

    /**
     * JS method: bill
     */
    private static void bill(Context context, String parameters) {
        LogHelper.i(TAG, "GSSDK::bill:" + parameters);
        LoganHelper.w("method_bill: " + parameters);
        BillBean bean =  GsonUtils.json2Bean(parameters, BillBean.class);
        if(bean != null){
            // The code is compared as a string; only exactly "0" counts as success, and any other
            // value, including null, takes the failure branch.
            if("0".equals(bean.getCode())){
                ToastUtils.debugToastShort(context, "Successful payment of " + bean.getProductId());
            }else{
                ToastUtils.debugToastShort(context, "Payment of " + bean.getProductId() + " failed, for code: " + bean.getCode() + ", msg = " + bean.getMsg());
            }
            // LiveData.setValue must run on the main thread, so bill must be called from it;
            // observers of the view model get the bean whatever the code is.
            RequestUtils.getLiveViewModel().getBillBeanMutableLiveData().setValue(bean);
        }else{
            LoganHelper.w("method_bill error bean is null: " + parameters);
        }

    }

    //=================================================================================================================
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Status 转换
     */
    //-----------------------------------------------------------------------------------------------------------------
    private static String initStatusToStrCode(GSSLib.InitStatus status){
        String code;
        switch (status)
        {
            case GSS_InitStatus_Inited:
                code = "1001";
                break;
            case GSS_InitStatus_Failed:
                code = "1002";
                break;
            default:
                code = "1000";
                break;
        }
        return code;
    }

    /**
     * Streaming states map to "2001" through "2006"; any other state, including constants added to
     * the enum later, reports "2000".
     */
    private static String streamStatusToStrCode(GSSLib.StreamingStatus status){
        String code;
        switch (status)
        {
            case GSS_StreamingStatus_Authed:
                code = "2001";
                break;
            case GSS_StreamingStatus_Auth_Fail:
                code = "2002";
                break;
            case GSS_StreamingStatus_Video:
                code = "2003";
                break;
            case GSS_StreamingStatus_Audio:
                code = "2004";
                break;
            case GSS_StreamingStatus_Closed:
                code = "2005";
                break;
            case GSS_StreamingStatus_Float:
                code = "2006";
                break;
            default:
                code = "2000";
                break;
        }
        return code;
    }
    //----------------------------------------------------------------------------------------------------------------

    /**
     * 初始化回调
     */
    private static void initListeners(){
        // The page gets 1 or 0 for the live flag, and the streamStatus argument is sent under the
        // name latestStreamId.
        GSSLib.setIsLivingListener(new GSSIsLivingListener() {
            @Override
            public void isLiving(String regionId, String avatarUrl, boolean isLiving, String streamStatus) {
                BaseListenerBean bean = new BaseListenerBean();
                bean.setType("isLiving");
                IsLiveListenerBean listenerBean = new IsLiveListenerBean();
                listenerBean.setRegionId(regionId);
                listenerBean.setAvatarUrl(avatarUrl);
                listenerBean.setLatestStreamId(streamStatus);
                listenerBean.setIsLive(booleanValToInt(isLiving));
                bean.setParameters(listenerBean);
                LoganHelper.w("isLiving listener: regionId = " + regionId + " ,avatar = " + avatarUrl + " ,islive = " + isLiving + " ,streamId = " + streamStatus);
                sendMessage(bean);
            }
        });

        // Sent as type "showReddot" with needShow as 1 or 0.
        GSSLib.setReddotListener(new GSSReddotListener() {
            @Override
            public void showReddot(boolean hasReddot) {
                BaseListenerBean bean = new BaseListenerBean();
                bean.setType("showReddot");
                RedotListenerBean listenerBean = new RedotListenerBean();
                listenerBean.setNeedShow(booleanValToInt(hasReddot));
                bean.setParameters(listenerBean);
                LoganHelper.w("showReddot listener: needShow = " + hasReddot);
                sendMessage(bean);
            }
        });

        // Relays a purchase request from GSSLib to the page as type "onBilling" with the product
        // id; the page reports the result with a "bill" message.
        GSSLib.setBillingListener(new GSSBillingRequestListener() {
            @Override
            public void OnBilling(String productId) {
                BaseListenerBean bean = new BaseListenerBean();
                bean.setType("onBilling");
                BillListenerBean listenerBean = new BillListenerBean();
                listenerBean.setProductId(productId);
                bean.setParameters(listenerBean);
                LoganHelper.w("OnBilling listener: productId = " + productId);
                sendMessage(bean);
            }
        });

        // Registers one listener for two kinds of event: navigation requests and BI events.
        GSSLib.setGamestoreListener(new GSSGameStoreRequestListener() {
            @Override
            public void OnNavigateTo(String parameter) {
                BaseListenerBean bean = new BaseListenerBean();
                bean.setType("onNavigate");
                NavigationListenerBean listenerBean = new NavigationListenerBean();
                listenerBean.setPath(parameter);
                bean.setParameters(listenerBean);
                LoganHelper.w("OnNavigateTo listener: path = " + parameter);
                sendMessage(bean);
            }

            @Override
            public void onBIEvent(String action, JsonObject jsonObject) {
                BaseListenerBean bean = new BaseListenerBean();
                bean.setType("BIEvent");
                JsonObject obj1 = new JsonObject();
                obj1.addProperty("action", action);
                obj1.add("info", jsonObject);
                bean.setParameters(obj1);
                LoganHelper.w("onBIEvent listener: action = " + action + ",jsonObject=" + jsonObject.toString());
                sendMessage(bean);
            }
        });

    }

    //===============================================================================================================
    /**
     * Utils
     */
    //---------------------------------------------------------------------------------------------------------------
    private static void sendMessage(Serializable bean){
        // Every outgoing event has the shape {"type": ..., "parameters": ...} after serialization.
        String json = GsonUtils.bean2Json(bean);
        // Reads the static field once into a local, so the null check and the call use the same
        // listener even if initSDKListener replaces it in between.
        GSSLiveListener listener = sGssListener;
        if(listener != null){
            listener.sendMessage(json);
        }
    }

    private static void initLogan(Context context){
        // Guards the one-time Logan setup; the application context is passed, so no Activity is
        // held by the logger.
        if(!LoganHelper.isLogaInited()){
            LoganHelper.init(context);
        }
    }

    /**
     * The page receives flags as 1 or 0 rather than JSON booleans; true gives 1.
     */
    private static int booleanValToInt(boolean flag){
        return  flag ? 1 : 0;
    }
    //===============================================================================================================
}
