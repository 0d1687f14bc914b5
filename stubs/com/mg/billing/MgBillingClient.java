/*
 * Stand-in for the client of the Mg store's billing, an SDK that is not in a public registry and needs its
 * store's app: the plain store of store.AppStore, which pays nothing unless a test says so.
 */
package com.mg.billing;

import android.content.Context;

import store.AppStore;

public class MgBillingClient extends AppStore {
    public MgBillingClient(Context context) {
        super(context, "mg");
    }
}
