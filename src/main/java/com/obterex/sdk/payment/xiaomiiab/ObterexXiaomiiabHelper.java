/*
 * Plugs the imported billing library's BillingClient into the shared store payment flow of
 * StorePaymentHelper, under the store name "xiaomi", as a lazily created singleton. The game
 * registers its delegate here, and setDelegate hands it on as the store delegate.
 */
package com.obterex.sdk.payment.xiaomiiab;

import com.obterex.sdk.payment.StorePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;

import com.xiaomi.billingclient.api.BillingClient;

/** Payments through Xiaomi's store billing (adapter "xiaomiiab"), in the manner of StorePaymentHelper. */
public class ObterexXiaomiiabHelper extends StorePaymentHelper {
    public interface Delegate extends StoreDelegate {
    }

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile ObterexXiaomiiabHelper instance;

    public static ObterexXiaomiiabHelper getInstance() {
        if (instance == null) {
            synchronized (ObterexXiaomiiabHelper.class) {
                if (instance == null) {
                    instance = new ObterexXiaomiiabHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The billing client is built from whatever activity ContextUtils reports at the first
     * getInstance call, and it is kept for the life of the singleton.
     */
    private ObterexXiaomiiabHelper() {
        super("xiaomi", new BillingClient(ContextUtils.getCurrentActivity()));
    }

    public void setDelegate(Delegate delegate) {
        setStoreDelegate(delegate);
    }
}
