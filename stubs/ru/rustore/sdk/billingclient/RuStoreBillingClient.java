/*
 * Stand-in for the client of RuStore's billing, an SDK that is not in a public registry and needs its
 * store's app: the plain store of store.AppStore, which pays nothing unless a test says so.
 */
package ru.rustore.sdk.billingclient;

import android.content.Context;

import store.AppStore;

public class RuStoreBillingClient extends AppStore {
    public RuStoreBillingClient(Context context) {
        super(context, "rustore");
    }
}
