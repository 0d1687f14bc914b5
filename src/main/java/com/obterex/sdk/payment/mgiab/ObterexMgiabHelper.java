/*
 * Binds the StorePaymentHelper flow to an MgBillingClient under the channel "mg", so its log lines
 * use "sdk-log-pay-mg". There is one instance per process, and its Delegate must be set through
 * setDelegate before startHelper.
 */
package com.obterex.sdk.payment.mgiab;

import com.obterex.sdk.payment.StorePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;

import com.mg.billing.MgBillingClient;

/** Payments through the Mg store's billing (adapter "mgiab"), in the manner of StorePaymentHelper. */
public class ObterexMgiabHelper extends StorePaymentHelper {
    /**
     * Declares nothing beyond StoreDelegate.
     */
    public interface Delegate extends StoreDelegate {
    }

    private static volatile ObterexMgiabHelper instance;

    /**
     * Double-checked locking on the class with a volatile field: one helper is built, and every
     * later call returns it.
     */
    public static ObterexMgiabHelper getInstance() {
        if (instance == null) {
            synchronized (ObterexMgiabHelper.class) {
                if (instance == null) {
                    instance = new ObterexMgiabHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The client keeps the activity ContextUtils reports at the first getInstance call.
     */
    private ObterexMgiabHelper() {
        super("mg", new MgBillingClient(ContextUtils.getCurrentActivity()));
    }

    public void setDelegate(Delegate delegate) {
        setStoreDelegate(delegate);
    }
}
