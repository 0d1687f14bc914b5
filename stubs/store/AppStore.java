/*
 * The app store that the stand-ins of the store SDKs (Huawei, Xiaomi, Mg, RuStore, Aptoide) play,
 * each under its SDK's own class name. It carries each product it is asked about (no prices) and
 * pays nothing: a purchase ends as canceled. Only a test may set paid; a purchase then ends paid
 * and stays owned until it is confirmed: an in-app item is consumed, a subscription acknowledged
 * (and kept, renewing). Answers come on the main thread, as the stores' SDKs give them.
 */
package store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppStore {
    public static final int OK = 0;
    public static final int CANCELED = 1;
    public static final int ALREADY_OWNED = 2;
    public static final int NOT_OWNED = 3;

    public interface Callback {
        /** code: OK, CANCELED, ALREADY_OWNED or NOT_OWNED; items: products or purchases (JSON objects). */
        void onResult(int code, JSONArray items);
    }

    /** Set by a test alone: purchases end paid. */
    public static boolean paid;
    private static final Map<String, List<JSONObject>> OWNED = new ConcurrentHashMap<>();

    /** The purchases a store holds for this user. */
    public static List<JSONObject> owned(String store) {
        return OWNED.computeIfAbsent(store, name -> new CopyOnWriteArrayList<>());
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String name;

    protected AppStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private void answer(Callback callback, int code, JSONArray items) {
        main.post(() -> callback.onResult(code, items));
    }

    /** type: "inapp" or "subs". */
    public void queryProducts(List<String> productIds, String type, Callback callback) {
        JSONArray products = new JSONArray();
        try {
            for (String productId : productIds) {
                products.put(new JSONObject().put("productId", productId).put("type", type).put("title", productId));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(callback, OK, products);
    }

    public void purchase(String productId, String type, String payload, Callback callback) {
        for (JSONObject purchase : owned(name)) {
            if (purchase.optString("productId").equals(productId)) {
                answer(callback, ALREADY_OWNED, null);
                return;
            }
        }
        if (!paid) {
            answer(callback, CANCELED, null);
            return;
        }
        try {
            JSONObject purchase = new JSONObject().put("orderId", name + "." + UUID.randomUUID())
                    .put("packageName", context.getPackageName()).put("productId", productId).put("type", type)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", payload)
                    .put("purchaseTime", System.currentTimeMillis()).put("autoRenewing", "subs".equals(type))
                    .put("acknowledged", false);
            owned(name).add(purchase);
            answer(callback, OK, new JSONArray().put(purchase));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryPurchases(Callback callback) {
        answer(callback, OK, new JSONArray(owned(name)));
    }

    /** Consumes an in-app purchase; acknowledges a subscription, which stays owned. */
    public void confirm(String purchaseToken, Callback callback) {
        for (JSONObject purchase : owned(name)) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                if ("subs".equals(purchase.optString("type"))) {
                    try {
                        purchase.put("acknowledged", true);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    owned(name).remove(purchase);
                }
                answer(callback, OK, null);
                return;
            }
        }
        answer(callback, NOT_OWNED, null);
    }
}
