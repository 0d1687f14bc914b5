/*
 * Binds the StorePaymentHelper flow to an AppcoinsBillingClient under the channel "aptoide", so
 * its log lines use "sdk-log-pay-aptoide". There is one instance per process, and its Delegate
 * must be set through setDelegate before startHelper.
 */
package com.obterex.sdk.payment.aptoide;

import com.obterex.sdk.payment.StorePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;

import com.appcoins.sdk.billing.AppcoinsBillingClient;

/** Payments through Aptoide's in-app billing (adapter "aptoide"), in the manner of StorePaymentHelper. */
public class ObterexAptoideHelper extends StorePaymentHelper {
    /**
     * Declares nothing beyond StoreDelegate.
     */
    public interface Delegate extends StoreDelegate {
    }

    private static volatile ObterexAptoideHelper instance;

    /**
     * Double-checked locking on the class with a volatile field: the first caller builds the
     * helper and later callers get the same one.
     */
    public static ObterexAptoideHelper getInstance() {
        if (instance == null) {
            synchronized (ObterexAptoideHelper.class) {
                if (instance == null) {
                    instance = new ObterexAptoideHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The client gets whatever activity ContextUtils reports at the first getInstance call and
     * keeps it.
     */
    private ObterexAptoideHelper() {
        super("aptoide", new AppcoinsBillingClient(ContextUtils.getCurrentActivity()));
    }

    public void setDelegate(Delegate delegate) {
        setStoreDelegate(delegate);
    }
}
