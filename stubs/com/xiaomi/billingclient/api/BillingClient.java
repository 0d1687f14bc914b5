/*
 * Stand-in for the client of Xiaomi's store billing, an SDK that is not in a public registry and needs its
 * store's app: the plain store of store.AppStore, which pays nothing unless a test says so.
 */
package com.xiaomi.billingclient.api;

import android.content.Context;

import store.AppStore;

public class BillingClient extends AppStore {
    public BillingClient(Context context) {
        super(context, "xiaomi");
    }
}
