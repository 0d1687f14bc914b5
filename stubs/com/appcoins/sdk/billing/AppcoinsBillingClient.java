/*
 * Stand-in for the client of Aptoide's in-app billing (AppCoins), an SDK that is not in a public registry and needs its
 * store's app: the plain store of store.AppStore, which pays nothing unless a test says so.
 */
package com.appcoins.sdk.billing;

import android.content.Context;

import store.AppStore;

public class AppcoinsBillingClient extends AppStore {
    public AppcoinsBillingClient(Context context) {
        super(context, "aptoide");
    }
}
