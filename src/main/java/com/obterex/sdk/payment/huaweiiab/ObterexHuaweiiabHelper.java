/*
 * Binds the StorePaymentHelper flow to Huawei's IapClient under the channel "huawei", so its log
 * lines use "sdk-log-pay-huawei". There is one instance per process, and its Delegate must be set
 * through setDelegate before startHelper.
 */
package com.obterex.sdk.payment.huaweiiab;

import com.obterex.sdk.payment.StorePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;

import com.huawei.hms.iap.IapClient;

/** Payments through Huawei's in-app purchases (adapter "huaweiiab"), in the manner of StorePaymentHelper. */
public class ObterexHuaweiiabHelper extends StorePaymentHelper {
    /**
     * Declares nothing beyond StoreDelegate.
     */
    public interface Delegate extends StoreDelegate {
    }

    private static volatile ObterexHuaweiiabHelper instance;

    /**
     * Double-checked locking on the class with a volatile field: the first caller builds the
     * helper and later callers share it.
     */
    public static ObterexHuaweiiabHelper getInstance() {
        if (instance == null) {
            synchronized (ObterexHuaweiiabHelper.class) {
                if (instance == null) {
                    instance = new ObterexHuaweiiabHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The client gets the activity ContextUtils reports at the first getInstance call and keeps
     * it.
     */
    private ObterexHuaweiiabHelper() {
        super("huawei", new IapClient(ContextUtils.getCurrentActivity()));
    }

    public void setDelegate(Delegate delegate) {
        setStoreDelegate(delegate);
    }
}
