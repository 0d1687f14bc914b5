/*
 * Sends each account action to one of two backends, chosen by the useUserCenter flag in
 * ObterexSdk.fpUserCenter. Every public action first runs init on that config again, so a change
 * to it takes effect on the next call, and ObterexFpHelper skips repeat setup when the config is
 * unchanged.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * Help class to control between LorlaBex and ObterexUserCenter
 */
public class ObterexLoginHelp {

    private static ObterexLoginHelp helper;

    public static synchronized ObterexLoginHelp getInstance() {
        if (helper == null) {
            helper = new ObterexLoginHelp();
        }
        return helper;
    }

    /**
     * whether userUserCenter, false(default) will use LorlaBex, true will use ObterexUserCenter.
     * defaultValue is false, use LorlaBex
     */
    private boolean useUserCenter;

    public void init(JSONObject userCenter) {
        if (userCenter != null && userCenter.length() > 0) {
            // A missing key reads as false, and only a true flag sets up ObterexFpHelper.
            useUserCenter = userCenter.optBoolean("useUserCenter");
            KGLog.i("sdk-log-account", "ObterexLoginHelp.init: useUserCenter: ", useUserCenter);
            if (useUserCenter) {
                ObterexFpHelper.getInstance().initialize(userCenter);
            }
        } else {
            // A null or empty config object sends every action to ObterexLorlaBexHelper, or to
            // WindowManager for the user center.
            useUserCenter = false;
        }
    }

    /**
     * whether ObterexUserCenter is used
     *
     * @return true: use ObterexUserCenter, false use LorlaBex
     */
    public boolean useOldLorlaBex() {
        return useUserCenter;
    }

    /**
     * bind KG
     */
    public void auth(String userId, ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);
        if (useUserCenter) {
            ObterexFpHelper.getInstance().bind(userId, callback);
        } else {
            ObterexLorlaBexHelper.getInstance().auth(userId, callback);
        }
    }

    public void login(ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);
        if (useUserCenter) {
            ObterexFpHelper.getInstance().login(callback);
        } else {
            ObterexLorlaBexHelper.getInstance().login(callback);
        }
    }

    /**
     * @param showChangeAccount useUserCenter mode, whether show change account modal window
     */
    public void login(boolean showChangeAccount, ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);
        if (useUserCenter) {
            // showChangeAccount only matters for the user-center backend; the other path ignores
            // it and runs its plain login.
            ObterexFpHelper.getInstance().login(showChangeAccount, callback);
        } else {
            ObterexLorlaBexHelper.getInstance().login(callback);
        }
    }

    /**
     * unbind KG
     */
    public void verify(String kgiut, ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);
        if (useUserCenter) {
            ObterexFpHelper.getInstance().unBind(kgiut, callback);
        } else {
            ObterexLorlaBexHelper.getInstance().verify(kgiut, callback);
        }
    }

    public void showUserCenter() {
        init(ObterexSdk.fpUserCenter);
        if (useUserCenter) {
            ObterexFpHelper.getInstance().openUserCenter();
        } else {
            //old King Group
            WindowManager.getInstance().showUserCenter();
        }
    }

    private ObterexLoginHelp() {
    }

}
