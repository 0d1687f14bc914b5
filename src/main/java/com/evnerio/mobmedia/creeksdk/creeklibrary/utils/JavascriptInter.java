/*
 * Routes calls from web page JavaScript to native handlers. The page calls callNativeWithCallback
 * with a module name, a function name, a parameter string and the name of a JS callback; the call
 * is logged, moved onto the UI via ThreadPool.runOnUi, matched first by module and then by
 * function, and passed on to the one registered JavascriptCallback. Short-video calls that no
 * built-in case handles go to a BusinessFunctionBridge looked up in a static map, so bridges
 * registered through any instance are visible to all instances. If no callback is set, every call
 * is dropped except the Common loganSend call, which writes to the log directly.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RankIntroBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInter {
    /**
     * Null until setJavascriptCallback is called. Every handler checks for null, so calls that
     * arrive before registration do nothing and are never queued.
     */
    private JavascriptCallback mJavascriptCallback;
    private Context mContext;

    /**
     * Function names the page sends with the minigame module; each one maps to one game callback
     * in miniGameMoudeleFunction.
     */
    private static final String GSS_GAME_OVER_FUNCTION = "gameOver";

    private static final String GSS_GAME_START_FUNCTION = "gameStart";

    public static final String EVENT_MINIGAME_TYPE = "minigame_show";

    private static final String GSS_SEND_GIFT_FUNCTION = "sendGift";

    private static final String GSS_OPEN_GIFT_LIST_FUNCTION = "openGiftList";

    private static final String GSS_MINI_GAME_MODULE_NAME = "minigame";

    private static final String TAP_TO_CONTINUE_FUNCTION_NAME = "tapToContinue";

    private static final String GET_PARAMETER_FUNCTION_NAME = "getParameter";

    /**
     * Holds the same text as GET_PARAMETER_FUNCTION_NAME, so a getParameter call on the
     * Gss_schedule module reaches scheduleParameterCallback instead of getParameter.
     */
    private static final String SCHEDULE_PARAMETER_FUNCTION_NAME = "getParameter";

    private static final String GSS_SCHEDULE_MODULE_NAME = "Gss_schedule";

    private static final String GSS_RANK_INFO_MODULE_NAME = "Gss_rank_info";

    private static final String GSS_INTRODUCTION_DLG_SHOW = "explanation";

    //Event 模块的接口
    private static final String ADD_EVENT_LISTENER_FUNCTION_NAME = "addEventListener";

    private static final String REMOVE_EVENT_LISTENER_FUNCTION_NAME = "removeEventListener";

    private static final String EVENT_MODULE_NAME = "Event";

    private static final String GSS_BOX_GRAB_MODULE_NAME = "Gss_box_grab";

    /**
     * Public event-type names, kept here beside the bridge's own protocol names.
     */
    public static final String EVENT_SUBSCRIBE_STATUS_CHANGE_TYPE = "Subscribe_Status_Change";


    /**
     * 关闭webview的回调接口
     */
    private static final String GSS_WEB_CLOSE_FUNCTION = "webClose";

    /**
     * 隐藏webview的回调接口
     */
    private static final String GSS_WEB_HIDE_FUNCTION = "webHide";

    /**
     * 跳转webview
     */
    private static final String GSS_WEB_OPEN_FUNCTION = "webOpen";

    /**
     * 显示输入框
     */
    private static final String GSS_VIDEO_INPUT_FUNCTION = "showInput";

    /**
     * 写入 logan 日志
     */
    private static final String GSS_LOGAN_FUNCTION = "loganSend";

    /**
     * 关闭 webview 加载动画
     */
    private static final String GSS_WEB_CLOSE_LOADING_FUNCTION = "CloseLoading";

    /**
     * Common-module function that ends up in JavascriptCallback.alert.
     */
    private static final String GSS_SHOE_FUNCTION = "modalShow";

    private static final String GSS_TOAST_SHOW_FUNCTION = "toastShow";

    private static final String GSS_COMMON_MODULE = "Common";

    private static final String GSS_LOTTERY_MODULE = "Lottery";

    /**
     * Module name handled by sliverTaskModuleFunction, which accepts only getParameter.
     */
    private static final String GSS_SLIVER_TASK_MODULE = "Gss_task_info";

    private static final String GSS_SUBSCRIBE_MODULE_NAME = "Subscribe";

    private static final String GSS_SUBSCRIBE_GET_LIVE_STATUS = "GetStatus";

    private static final String GSS_SUBSCRIBE_STATE_CHANGE_STATUS = "StateChange";

    private static final String GSS_GAME_RTM_MODULE = "RTM";

    private static final String GSS_USER_CENTER_MODULE_NAME = "userCenter";

    private static final String GSS_USER_CENTRE_OPEN_URL_FUNCTION = "openUrl";

    private static final String GSS_GAME_BOX_MODULE = "GameBox";

    //流水回调模块
    private static final String GSS_FLOW_INFO = "Gss_flow_info";

    /**
     * Module key used both to dispatch and to look up the business bridge in moduleFunctions.
     */
    private static final String GSS_VIDEO_MODULE_NAME = "ShortVideo";


    public JavascriptInter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Exposed to page script by the WebView. The module branch is chosen inside the posted lambda,
     * so an unknown module is logged and then dropped without error.
     */
    @JavascriptInterface
    public void callNativeWithCallback(final String moduleName, final String functionName, final String parameters,  String callback) {
        // Copies the non-final parameter into a final local for the lambda to capture; this is the
        // JS function name that handlers use to call the page back.
        final String function = callback;
        ThreadPool.runOnUi(() -> {
            // Logs every call before dispatch, including calls to modules that match no branch
            // below.
            LoganHelper.DataStoreModuleReport("WebView_JavascriptInter" , "moduleName =" + moduleName+ ", functionName =" + functionName +", parameters= "+parameters + ", function=" + function);
            // TextUtils.equals treats null as a value, so a null module name matches no branch and
            // nothing is dispatched.
            if (TextUtils.equals(GSS_BOX_GRAB_MODULE_NAME, moduleName)) {
                functionName(functionName, parameters, function);
            } else if (TextUtils.equals(EVENT_MODULE_NAME, moduleName)) {
                eventFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_RANK_INFO_MODULE_NAME, moduleName)) {
                rankfunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_SCHEDULE_MODULE_NAME, moduleName)) {
                scheduleFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_COMMON_MODULE, moduleName)) {
                commonModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_VIDEO_MODULE_NAME, moduleName)) {
                shortVideoModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_LOTTERY_MODULE, moduleName)) {
                lotteryModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_GAME_BOX_MODULE, moduleName)) {
                    // GameBox is handled exactly like Lottery, so it answers getParameter and
                    // sendRTMMessage.
                    lotteryModuleFunction(functionName, parameters, function);
            }else if (TextUtils.equals(GSS_SLIVER_TASK_MODULE, moduleName)) {
                sliverTaskModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_FLOW_INFO, moduleName)) {
                flowInfoModule(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_SUBSCRIBE_MODULE_NAME, moduleName)) {
                subscribeFunctionName(functionName, parameters, function);
            }  else if (TextUtils.equals(GSS_GAME_RTM_MODULE, moduleName)) {
                    // RTM also goes through the lottery handler, which is the only place
                    // sendRTMMessage is routed to JavascriptCallback.rtm.
                    lotteryModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_USER_CENTER_MODULE_NAME, moduleName)) {
                userProfileFunctionName(functionName, parameters, function);
            }  else if (TextUtils.equals(GSS_MINI_GAME_MODULE_NAME,moduleName)){
                miniGameMoudeleFunction(functionName,parameters,function);
            }
        });
    }

    /**
     * Handles the four minigame functions; any other function name, or a missing callback, is
     * ignored.
     */
    private void miniGameMoudeleFunction(String functionName, String parameters, String function) {
        if (mJavascriptCallback != null) {
            if (TextUtils.equals(functionName, GSS_OPEN_GIFT_LIST_FUNCTION)) {
                mJavascriptCallback.openGiftListModule (parameters, function);
            } else if (TextUtils.equals(functionName, GSS_SEND_GIFT_FUNCTION)){
                mJavascriptCallback.sendGiftModule(parameters,function);
            } else if (TextUtils.equals(functionName, GSS_GAME_START_FUNCTION)){
                mJavascriptCallback.gameStartCallback(parameters,function);
            } else if (TextUtils.equals(functionName, GSS_GAME_OVER_FUNCTION)){
                mJavascriptCallback.gameOverCallback(parameters,function);
            }
        }
    }

    /**
     * 跳转用户中心
     * @param functionName
     * @param parameters
     * @param function
     */
    private void userProfileFunctionName(String functionName, String parameters, String function) {
        // Only openUrl is handled, and the JS callback name is not passed on, so the page gets no
        // direct reply through this route.
        if (mJavascriptCallback != null && TextUtils.equals(functionName, GSS_USER_CENTRE_OPEN_URL_FUNCTION)) {
            mJavascriptCallback.userProfileOpenModule(parameters);
        }
    }

    private void subscribeFunctionName(String functionName, String parameters, String function) {
        if (mJavascriptCallback != null) {
            if (TextUtils.equals(functionName, GSS_SUBSCRIBE_GET_LIVE_STATUS)) {
                // GetStatus reuses the general getParameter callback, while StateChange goes to
                // scheduleEventCallback.
                mJavascriptCallback.getParameter(parameters, function);
            } else if (TextUtils.equals(functionName, GSS_SUBSCRIBE_STATE_CHANGE_STATUS)) {
                mJavascriptCallback.scheduleEventCallback(parameters, function);
            }
        }
    }

    private void flowInfoModule(String functionName, String parameters, String function) {
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    /**
     * 银币任务模块接口
     * @param functionName
     * @param parameters
     * @param function
     */
    private void sliverTaskModuleFunction(String functionName, String parameters, String function) {
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    /**
     * 抽奖活动模块接口
     *
     * @param functionName
     * @param parameters
     * @param function
     */
    private void lotteryModuleFunction(String functionName, String parameters, String function) {
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }

        // Not chained with else, but a function name cannot equal both strings, so at most one
        // callback runs per call.
        if ("sendRTMMessage".equals(functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.rtm(parameters, function);
            }
        }
    }

    /**
     * 短视频模块接口
     *
     * @param functionName
     * @param parameters
     * @param function
     */
    private void shortVideoModuleFunction(String functionName, String parameters, String function) {
        if (TextUtils.equals(GSS_VIDEO_INPUT_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.showInputDialog(parameters, function);
            }
        } else if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        } else {
            // Functions other than showInput and getParameter go to whichever bridge was last
            // registered under the ShortVideo key, with the function name unchanged; if none is
            // registered, the call is dropped.
            if(moduleFunctions.get(GSS_VIDEO_MODULE_NAME) != null){
                moduleFunctions.get(GSS_VIDEO_MODULE_NAME).callNativeWithCallback(functionName,parameters,function);
            }
        }
    }

    /**
     * 共同模块的接口
     *
     * @param functionName
     * @param parameters
     * @param function
     */
    private void commonModuleFunction(String functionName, String parameters, String function) {
        // Needs no callback. For example, the parameters {"logan":"x"} write "x" to the log, while
        // an empty string is skipped and invalid JSON or a missing "logan" key only prints a stack
        // trace.
        if (TextUtils.equals(GSS_LOGAN_FUNCTION, functionName)) {
            if (!TextUtils.isEmpty(parameters)) {
                try {
                    JSONObject jsonObject = new JSONObject(parameters);
                    String loganString = jsonObject.getString("logan");
                    LoganHelper.w(loganString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(GSS_SHOE_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                // Same null-checked pass-through as the other Common functions: parameters and the
                // JS callback name go to the callback unchanged.
                mJavascriptCallback.alert(parameters, function);
            }
        } else if (TextUtils.equals(GSS_TOAST_SHOW_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.toast(parameters, function);
            }
        } else if (TextUtils.equals(GSS_WEB_CLOSE_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.closeWebView(parameters, function);
            }
        } else if (TextUtils.equals(GSS_WEB_HIDE_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.webHide(parameters, function);
            }
        } else if (TextUtils.equals(GSS_WEB_OPEN_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.openModule(parameters, function);
            }
        } else if (TextUtils.equals(GSS_WEB_CLOSE_LOADING_FUNCTION, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.closeLoading(parameters, function);
            }
        }
    }

    /**
     * 宝箱模块接口
     *
     * @param functionName
     * @param parameters
     * @param function
     */
    private void functionName(final String functionName, final String parameters, final String function) {
        // Box-grab module; tapToContinue and getParameter are the only functions it accepts.
        if (TextUtils.equals(TAP_TO_CONTINUE_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.tapToContinue(parameters, function);
            }
        } else if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    /**
     * 排行榜模块接口
     *
     * @param functionName
     * @param parameters
     * @param function
     */
    private void rankfunctionName(String functionName, String parameters, String function) {
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        } else if (TextUtils.equals(GSS_INTRODUCTION_DLG_SHOW, functionName)) {
            if (mJavascriptCallback != null) {
                // The parameters are parsed here rather than by the callback, and only the title
                // and text fields are passed on, so the JS callback name is not used on this
                // route.
                RankIntroBean rankIntroBean = GsonUtils.json2Bean(parameters, RankIntroBean.class);
                mJavascriptCallback.showIntroDlg(rankIntroBean.getTitle(), rankIntroBean.getText());
            }
        }
    }


    /**
     * Event 模块接口
     *
     * @param functionName
     * @param eventTypeJson
     * @param function
     */
    private void eventFunctionName(String functionName, String eventTypeJson, String function) {
        // The parameter string is passed on as the event-type payload; the callback decides how
        // listeners are kept and when they fire.
        if (TextUtils.equals(ADD_EVENT_LISTENER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.addEventListener(eventTypeJson, function);
            }
        } else if (TextUtils.equals(REMOVE_EVENT_LISTENER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.removeEventListener(eventTypeJson, function);
            }
        }
    }

    private void scheduleFunctionName(final String functionName, final String parameters, final String function) {
        // Only the getParameter function name is accepted for this module.
        if (mJavascriptCallback != null && TextUtils.equals(SCHEDULE_PARAMETER_FUNCTION_NAME, functionName)) {
            mJavascriptCallback.scheduleParameterCallback(parameters, function);
        }
    }


    /**
     * Every method has an empty default, so an implementation overrides only what its page uses,
     * and any route it leaves alone does nothing.
     */
    public interface JavascriptCallback {
        /**
         * 获取参数
         *
         * @param parameters
         * @param function   native 回调web的js 方法
         */

        default void getParameter(String parameters, String function) {
        }

        /**
         * Reached only from the Gss_schedule module's getParameter call.
         */
        default void scheduleParameterCallback(String parameters, String function) {
        }

        /**
         * 注册需要回调的事件
         *
         * @param parameters
         * @param addLiteners
         */
        default void addEventListener(String parameters, String addLiteners) {
        }

        /**
         * Takes no arguments and is not one of the routes dispatched by callNativeWithCallback.
         */
        default void addEventListenerCallback() {
        }

        /**
         * Receives the same kind of payload and callback name as addEventListener, for
         * removeEventListener calls on the Event module.
         */
        default void removeEventListener(String parameters, String addLiteners) {
        }

        /**
         * 宝箱模块的继续点击事件
         */
        default void tapToContinue(String parameters, String function) {
        }

        /**
         * native 关闭webview
         */
        default void closeWebView(String parameters, String function) {
        }

        /**
         * Reached from the Common module's webHide function.
         */
        default void webHide(String parameters, String function) {
        }

        /**
         * 跳转短别的模块
         *
         * @param parameters
         * @param function
         */
        default void openModule(String parameters, String function) {
        }

        /**
         * Receives only the parameters; the open-URL route drops the JS callback name.
         */
        default void userProfileOpenModule(String parameters) {
        }

        /**
         * 显示输入框
         *
         * @param parameters
         * @param function
         */
        default void showInputDialog(String parameters, String function) {
        }

        /**
         * 显示弹窗
         *
         * @param parameters
         * @param function
         */
        default void alert(String parameters, String function) {
        }

        /**
         * 关闭加载动画
         *
         * @param parameters
         * @param function
         */
        default void closeLoading(String parameters, String function) {
        }

        /**
         * 显示toast
         *
         * @param parameters
         * @param function
         */
        default void toast(String parameters, String function) {
        }

        /**
         * Reached from the Subscribe module's StateChange function.
         */
        default void scheduleEventCallback(String parameters, String function) {
        }

        /**
         * rtm 消息
         *
         * @param parameters
         * @param function
         */
        default void rtm(String parameters, String function) {
        }

        /**
         * 显示排行榜说明文案弹窗
         *
         * @param title
         * @param content
         */
        default void showIntroDlg(String title, String content) {
        }

        /**
         * 打开送礼的列表
         * @param parameters
         * @param function
         */
        default void openGiftListModule(String parameters, String function) {
        }

        /**
         * 发送送礼
         * @param parameters
         * @param function
         */
        default void sendGiftModule(String parameters, String function) {
        }

        /**
         * 游戏开始回调
         * @param parameters
         * @param function
         */
        default void gameStartCallback(String parameters, String function) {
        }

        /**
         * 游戏结束回调
         * @param parameters
         * @param function
         */
        default void gameOverCallback(String parameters, String function) {
        }
    }

    /**
     * Replaces any earlier callback; only one is held at a time, and passing null turns off every
     * route that needs a callback.
     */
    public void setJavascriptCallback(JavascriptCallback javascriptCallback) {
        this.mJavascriptCallback = javascriptCallback;
    }

    /**
     * 短视频
     */
    private static final HashMap<String, BusinessFunctionBridge> moduleFunctions = new HashMap<>();

    /**
     * 业务层关于短视频的函数注册接口
     * @param moduleName 业务层短视频自己的模块名称
     * @param businessFunctionBridge 业务的函数
     */
    public void addModuleFunction(String moduleName, BusinessFunctionBridge  businessFunctionBridge) {
        // The map is static, so a bridge added through one instance also serves every other
        // instance, and a second put under the same name replaces the first.
        moduleFunctions.put(moduleName, businessFunctionBridge);
    }

    /**
     * 短视频模块的函数接口的移除
     */
    public void removeModuleFunction(String moduleName) {
        // Removing a name that was never added leaves the map unchanged.
        moduleFunctions.remove(moduleName);
    }

    /**
     * 短视频业务函数的回调处理
     */
    public interface BusinessFunctionBridge {
        /**
         * Gets the original function name, the raw parameter string and the JS callback name,
         * exactly as the page sent them.
         */
        void callNativeWithCallback(String functionName, String parameter, String function);
    }
}
