/*
 * Binds the StorePaymentHelper flow to a RuStoreBillingClient under the channel "rustore", with
 * one instance per process. Unlike the other store helpers, it takes its delegate through
 * startHelper(RuStoreCallback), which sets it right before the start so the results have a
 * receiver.
 */
package com.obterex.sdk.payment.rustoreiab;

import com.obterex.sdk.payment.StorePaymentHelper;
import com.obterex.sdk.payment.rustoreiab.callback.RuStoreCallback;
import com.obterex.sdk.utils.ContextUtils;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;

/** Payments through RuStore's billing (adapter "rustoreiab"), in the manner of StorePaymentHelper. */
public class ObterexRustoreiabHelper extends StorePaymentHelper {
    private static volatile ObterexRustoreiabHelper instance;

    /**
     * Double-checked locking on the class with a volatile field: the first caller builds the
     * helper and later callers share it.
     */
    public static ObterexRustoreiabHelper getInstance() {
        if (instance == null) {
            synchronized (ObterexRustoreiabHelper.class) {
                if (instance == null) {
                    instance = new ObterexRustoreiabHelper();
                }
            }
        }
        return instance;
    }

    private ObterexRustoreiabHelper() {
        super("rustore", new RuStoreBillingClient(ContextUtils.getCurrentActivity()));
    }

    /**
     * The given callback replaces any delegate set earlier, and also receives later purchase
     * results.
     */
    public void startHelper(RuStoreCallback callback) {
        setStoreDelegate(callback);
        startHelper();
    }

    /**
     * Lower-case alias of CanCheckSubsStatus: true once the first owned-purchase query has
     * answered.
     */
    public boolean canCheckSubsStatus() {
        return CanCheckSubsStatus();
    }
}
