/*
 * Stand-in for the client of Huawei's in-app purchases (HMS IAP), an SDK that is not in a public registry and needs its
 * store's app: the plain store of store.AppStore, which pays nothing unless a test says so.
 */
package com.huawei.hms.iap;

import android.content.Context;

import store.AppStore;

public class IapClient extends AppStore {
    public IapClient(Context context) {
        super(context, "huawei");
    }
}
