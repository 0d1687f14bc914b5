/*
 * Wraps the Google Play Billing client in a singleton payment helper that loads product details,
 * launches purchases, has each purchase checked by a payment server, and then consumes or
 * acknowledges it. The required call order is initialize, then setDelegate, then startHelper.
 * startHelper queries in-app products and then subscriptions into mSkuDetailMap, sets
 * helperStarted, checks owned purchases and reports to the Delegate. Purchases from
 * onPurchasesUpdated or checkOwnedPurchases go through handlePurchase to sendRequest2, which posts
 * an encrypted request to the server. A verified in-app item is consumed by consumePurchase, and a
 * subscription is acknowledged and cached locally. Every billing call goes through execute, which
 * connects first when the client is not yet bound.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.eagle.PayEagle;
import com.obterex.sdk.payment.googleiab.utils.BiUtil;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ObjectSerializer;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGJsonBody;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import dw.sdk.payment.google_iab.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton helper that registers itself as the PurchasesUpdatedListener of its own BillingClient,
 * so every launchBillingFlow result comes back through onPurchasesUpdated.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper
implements PurchasesUpdatedListener {
    public static final String LOG_TAG = "sdk-log-gp-pay";

    /**
     * Maps product id to the latest subscription Purchase seen by handlePurchase in this session;
     * getSubsForProductId reads it and setInitialized(false) clears it.
     */
    private final HashMap<String, Purchase> mSubPurchaseMap = new HashMap<>();
    /**
     * Storage key under which the serialized SubPurchase list is kept; isInPurchaseListSP uses it
     * to tell whether a subscription purchase was already sent to the server.
     */
    private static final String KEY_GOOGLE_SUBS_LIST = "google_purchase_subscription_list";

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile ObterexGoogleiabHelper INSTANCE;
    /**
     * Callbacks for the host. checkSkuDetailsAndCallback posts its initialize callbacks to the UI
     * thread; every other path calls the delegate directly on the billing or HTTP callback thread.
     * No call site checks for null, so the delegate must be set before startHelper or buy.
     */
    public interface Delegate {
        void onInitializeSuccess(JSONArray productInfo);
        void onInitializeError(ObterexError error);
        void onPurchaseSuccess(String productId, String orderId);
        void onPurchaseError(ObterexError error);
    }
    private String paymentAppId;
    /**
     * Endpoint that sendRequest2 posts verification requests to; a non-null
     * ObterexSdk.paymentServerEndpointV2 takes precedence over the config value.
     */
    private String paymentServerUrl;
    /**
     * Configured product ids from the "products" key; getProductsInfo treats any id containing
     * "subscription" as a subscription.
     */
    private JSONArray productIds;
    /**
     * Set only by the three-argument buy and sent as "appservid"; it persists, so a later
     * two-argument buy reuses the last value until setInitialized(false) clears it.
     */
    private String requestServerId;
    /**
     * Product id to ProductInfo for both product types; getProductsInfo replaces it with a new map
     * and the query callbacks fill it.
     */
    private HashMap<String, ProductInfo> mSkuDetailMap;
    private Delegate delegate;

    /**
     * True only after at least one product's details loaded in checkSkuDetailsAndCallback; it
     * gates buy and canMakePurchases, and setInitialized(false) and onDestroy clear it.
     */
    private boolean helperStarted;
    /**
     * Built only in the constructor; onDestroy sets it to null, and nothing in this class builds
     * it again for the singleton.
     */
    private BillingClient mBillingClient;
    /**
     * Whether a billing connection is up; execute runs work directly when true and calls connect
     * first when false.
     */
    private boolean isBindSuccess;

    /**
     * 判断订阅状态
     */
    private boolean canCheckSubsStatus;


    /**
     * Builds the client with the current activity as context and enables pending purchases for
     * one-time products; no connection is opened here, because the first execute call opens it.
     */
    private ObterexGoogleiabHelper() {
        Version.print();
        this.isBindSuccess = false;
        Activity context = ContextUtils.getCurrentActivity();
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
    }

    /**
     * Double-checked lazy creation. The first call must happen while ContextUtils has a current
     * activity, since the constructor builds the client from it.
     */
    public static ObterexGoogleiabHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ObterexGoogleiabHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ObterexGoogleiabHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing once initialized. A missing "payment_app_id" or "products" key makes getString
     * or getJSONArray throw before the initialized flag is set, so a failed call leaves the helper
     * uninitialized and it can be retried.
     */
    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (this.isHelperInitialized()) {
            return;
        }

        this.paymentAppId = helperConfig.getString("payment_app_id");
        // When the global endpoint is set, "payment_server_url" is never read, so the config may
        // omit it.
        if (ObterexSdk.paymentServerEndpointV2 != null) {
            paymentServerUrl = ObterexSdk.paymentServerEndpointV2;
        } else {
            this.paymentServerUrl = helperConfig.getString("payment_server_url");
        }
        this.productIds = helperConfig.getJSONArray("products");

        // The flags are set only after every required key has parsed.
        this.helperConfig = helperConfig;
        this.helperInitialized = true;

        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> ", helperConfig);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> paymentServerUrl: ", this.paymentServerUrl);
    }

    /**
     * true only forwards to the superclass; false also clears per-session state. The BillingClient
     * and its connection are kept, so a later initialize and startHelper reuse them. Exceptions
     * are logged, not rethrown.
     */
    @Override
    public void setInitialized(boolean initialized) {
        try {
            super.setInitialized(initialized);
            if (initialized) return;

            this.helperStarted = false;
            this.canCheckSubsStatus = false;
            this.paymentAppId = null;
            this.paymentServerUrl = null;
            this.productIds = null;
            this.requestServerId = null;
            this.mSubPurchaseMap.clear();
            if (mSkuDetailMap != null) {
                mSkuDetailMap.clear();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.setInitialized error", e);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Creates a new trace id, then starts the product query chain; productIds comes from
     * initialize and is read directly by getProductsInfo.
     */
    public void startHelper() {
        PayEagle.createTraceId();
        getProductsInfo();
    }

    @Override
    public boolean canMakePurchases() {
        return this.helperStarted;
    }

    /**
     * Stores the server id that later verification requests send as "appservid", then delegates to
     * the two-argument buy.
     */
    public void buy(final String productId, final String requestServerId, final String payload) {
        KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.buy] pid:{0} sid:{1} payload: {2}", productId, requestServerId, payload);
        this.requestServerId = requestServerId;
        this.buy(productId, payload);
    }

    public void buy(final String productId, final String payload) {
        PayEagle.createTraceId();
        PayEagle.payStart(PayEagle.buildPayInfo("google", productId, payload, null, null));

        // Buying before checkSkuDetailsAndCallback has succeeded fails at once with an error
        // callback.
        if (!this.helperStarted) {
            int no = ObterexError.GoogleIabFailedToBuy.getIntValue();
            String msg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & not started";
            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null),
                    false, no, msg);
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, ERR_PAYMENT_NOT_START, msg,
                    productId, payload, 0, null, null);
            return;
        }

        // Only ids returned by the Play query are in the map; a configured id that Play did not
        // return fails here.
        final ProductInfo skuDetails = this.mSkuDetailMap.get(productId);
        if (skuDetails == null) {
            int sno = ObterexError.GoogleIabFailedToBuy.getIntValue();
            String smsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & sku is null";
            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null),
                    false, sno, smsg);
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, ERR_PAYMENT_NOT_SKU, smsg,
                    productId, payload, 0, null, null);
            return;
        }

        // The step and ids let handleConnectPlayFail record a connection failure as a payment
        // failure for this product and payload.
        final RunData data = new RunData(STEP_BUY, productId, payload);
        execute(data, () -> skuDetails.buy(this.mBillingClient, payload));
    }

    /**
     * 是否能检测订阅自动续订
     *
     * @return true: 可以，false: 不可以
     */
    public boolean CanCheckSubsStatus() {
        return this.canCheckSubsStatus;
    }


    /**
     * Returns true only if a subscription purchase for this id was recorded during this session
     * and Play marks it auto-renewing; it returns false for an empty id or an id with no recorded
     * purchase.
     */
    public boolean getSubsForProductId(String productId) {
        if (TextUtils.isEmpty(productId) || mSubPurchaseMap.isEmpty()) {
            return false;
        }

        Purchase purchase = mSubPurchaseMap.get(productId);
        if (purchase == null) {
            return false;
        }

        return purchase.isAutoRenewing();
    }

    /**
     * called by the billing library when purchases are updated.
     *
     * @param result play基础库返回结果
     * @param list   商品列表
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Maps the billing response code to an ObterexError. OK with a list sends each purchase to
        // handlePurchase, and OK with a null list counts as a failed buy. A code that matches no
        // case leaves failedError null, so no callback is made.
        try {
            int rc = result.getResponseCode();
            String rm = result.getDebugMessage();
            KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.onPurchasesUpdated] code:{0}, msg:{1}", rc, rm);
            ObterexError failedError = null;

            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK: {
                    if (null == list) {
                        failedError = ObterexError.GoogleIabFailedToBuy;
                    } else {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    }
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    // Handle an error caused by a user cancelling the purchase flow.
                    failedError = ObterexError.GoogleIabUserCanceled;
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                case BillingClient.BillingResponseCode.NETWORK_ERROR: {
                    failedError = ObterexError.GoogleIabFailedToBuy;
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                    failedError = ObterexError.GoogleIabItemUnavailable;
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                    failedError = ObterexError.GoogleIabAlreadyOwned;
                    break;
                }
            }

            // Failures are reported without a product id or payload, because this callback is not
            // tied to the RunData that started the buy.
            if (null != failedError) {
                int eno = failedError.getIntValue();
                String errMsg = failedError.getErrorMsg() + " & " + rc + " & " + rm;
                PayEagle.purchase(PayEagle.buildPayInfo("google", null, null, null, null), false, eno, errMsg);
                PayEagle.payEnd(PayEagle.buildPayInfo("google", null, null, null, null), false, eno, errMsg);
                delegate.onPurchaseError(failedError);
                BiUtil.payment(false, eno, errMsg, null, null, rc, rm, null);
            }

        } catch (Exception e) {
            // Any exception, including one thrown by the delegate, is logged and not passed back
            // to the billing library.
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.onPurchasesUpdated exception", e);
        }
    }

    /**
     * Tells handleConnectPlayFail which operation a failed connection interrupted.
     */
    private static final int STEP_INIT       = 1;
    private static final int STEP_BUY        = 2;
    private static final int STEP_CONSUME    = 3;
    private static final int STEP_CHECK_OWNED = 4;

    /**
     * Result codes passed to BiUtil. The payment, verify and consume groups reuse the same values,
     * so a code's meaning depends on which BiUtil method receives it. ERR_VERIFY_OK also equals
     * the server's success status.
     */
    private static final int ERR_PAYMENT_DISCONN = -1;
    private static final int ERR_PAYMENT_NOT_START = -2;
    private static final int ERR_PAYMENT_NOT_SKU = -3;
    private static final int ERR_VERIFY_NOT_PURCHASED = -1;
    private static final int ERR_VERIFY_NOT_SKU = -2;
    private static final int ERR_VERIFY_NET = -3;
    private static final int ERR_VERIFY_DATA_PARSE_ERROR = -4;
    private static final int ERR_VERIFY_OK = 1;
    private static final int ERR_CONSUME_DISCONN = -1;

    /**
     * Fixed context for one execute call. iapOrderId is the Google order id and is set only by
     * consumePurchase.
     */
    private static class RunData {
        final int step;
        final String productId;
        final String orderId;
        final String iapOrderId;

        RunData(int step) {
            this.step = step;
            this.productId = null;
            this.orderId = null;
            this.iapOrderId = null;
        }

        RunData(int step, String productId, String orderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = null;
        }

        RunData(int step, String productId, String orderId, String iapOrderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = iapOrderId;
        }
    }

    /**
     * Continuation that chains the two product-detail queries. It is called when a query finishes
     * or its id list is empty, and not called when the connection fails.
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * On OK it marks the client bound, runs the pending work, then asks Play to show in-app
     * messages; any other result goes to handleConnectPlayFail. A later disconnect clears
     * isBindSuccess, so the next execute reconnects, and it is also reported with this call's
     * RunData.
     */
    private void connect(final Runnable runnable, final RunData data) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int rt = result.getResponseCode();
                if (rt == BillingClient.BillingResponseCode.OK) {
                    ObterexGoogleiabHelper.this.isBindSuccess = true;
                    if (runnable != null) runnable.run();
                    showInAppMessages(ContextUtils.getCurrentActivity());
                } else {
                    handleConnectPlayFail(data);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ObterexGoogleiabHelper.this.isBindSuccess = false;
                handleConnectPlayFail(data);
            }
        });
    }

    /**
     * Only the init step reaches the delegate, directly and not on the UI thread. Buy and consume
     * steps are only recorded by BiUtil, and the owned-purchase check is only logged.
     */
    private void handleConnectPlayFail(RunData data) {
        // 连接失败
        if (data.step == STEP_INIT) {
            int no = ObterexError.InitGoogleIabFailed.getIntValue();
            String msg = ObterexError.InitGoogleIabFailed.getErrorMsg() + " & Conn play failed";
            PayEagle.init("google", null, false, no, msg);
            delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
            BiUtil.initProducts(false, null);
        } else if (data.step == STEP_BUY) {
            BiUtil.payment(false, ERR_PAYMENT_DISCONN, "disConn", data.productId, data.orderId, 0, null, data.iapOrderId);
        }
        else if (data.step == STEP_CONSUME) {
            BiUtil.consume(false, ERR_CONSUME_DISCONN, "disConn", data.productId, data.orderId, data.iapOrderId);
        }
		else if (data.step == STEP_CHECK_OWNED) {
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.handleConnectPlayFail: check owned failed");
        }
    }

    /**
     * If bound, the work runs synchronously on the caller's thread; otherwise it runs later on the
     * connection callback, and only if setup returns OK.
     */
    private void execute(RunData data, Runnable runnable) {
        if (isBindSuccess) {
            runnable.run();
        } else {
            connect(runnable, data);
        }
    }

    /**
     * 从服务端获取商品的信息
     */
    private void getProductsInfo() {
        // For example, a products array of ["gem_1","vip_subscription"] becomes the string
        // "gem_1","vip_subscription", with the quotes kept and the brackets removed.
        String ids = (this.productIds == null ? "" : this.productIds.toString()).replace("[", "").replace("]", "");
        BiUtil.productList(ids);

        final List<String> inApps = new ArrayList<>();
        final List<String> subs = new ArrayList<>();
        // Classification is by substring only: "gem_100" is treated as in-app and
        // "vip_subscription_month" as a subscription.
        for (int i = 0; i < this.productIds.length(); i++) {
            String productId = this.productIds.optString(i);
            if (productId.contains("subscription"))
                subs.add(productId);
            else
                inApps.add(productId);
        }

        // A fresh map drops entries from an earlier start; the query callbacks below fill it.
        mSkuDetailMap = new HashMap<>();
        // In-app details load first, then subscriptions on a worker thread, then
        // checkSkuDetailsAndCallback, so the final check sees both product types.
        getSkuDetails(BillingClient.ProductType.INAPP, inApps, () -> getSkuInfosOnThread(subs));
    }

    /**
     * 获取商品详细信息
     *
     * @param subs 订阅单品id列表
     */
    private void getSkuInfosOnThread(final List<String> subs) {
        // Runs the subscription query on a thread started by ThreadUtil; when it completes,
        // checkSkuDetailsAndCallback runs.
        ThreadUtil.start(() -> getSkuDetails(BillingClient.ProductType.SUBS, subs, this::checkSkuDetailsAndCallback));
    }

    /**
     * @param skuType  单品类型
     * @param skuIds   单品id列表
     * @param listener 查询结果监听
     */
    private void getSkuDetails(final String skuType, final List<String> skuIds, FinishListener listener) {
        // An empty id list skips the query but still continues the chain, so a config with only
        // one product type still finishes startup.
        if (skuIds == null || skuIds.isEmpty()) {
            listener.onFinish();
            return;
        }

        // STEP_INIT makes a connection failure report onInitializeError; the chain then stops,
        // because the listener is never called.
        RunData data = new RunData(STEP_INIT);
        execute(data, () -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String skuId : skuIds) {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType(skuType)
                        .build();
                products.add(product);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                KGLog.i(LOG_TAG,
                        "[ObterexGoogleiabHelper.getSkuDetails new] skuDetailList: " + productDetailsList);
                // An empty ProductDetails result, whatever its response code, falls back to the
                // legacy SkuDetails query with the same ids and type; those results are wrapped as
                // legacy-backed ProductInfo.
                if (productDetailsList.isEmpty()) {
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
                            .setSkusList(skuIds)
                            .setType(skuType);
                    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResult1, skuDetailList) -> {
                        KGLog.i(LOG_TAG,
                                "[ObterexGoogleiabHelper.getSkuDetails old] skuDetailList: " + skuDetailList);
                        if (skuDetailList != null && !skuDetailList.isEmpty()) {
                            for (SkuDetails skuDetail : skuDetailList) {
                                this.mSkuDetailMap.put(skuDetail.getSku(), new ProductInfo(skuDetail));
                            }
                        }
                        listener.onFinish();
                    });
                } else {
                    // A non-empty ProductDetails list is stored only when the response is OK, but
                    // the chain continues either way.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails productDetails : productDetailsList) {
                            this.mSkuDetailMap.put(productDetails.getProductId(), new ProductInfo(productDetails));
                        }
                    }
                    listener.onFinish();
                }
            });
        });
    }

    /**
     * 检测用户已拥有的单品(非消耗品与未关闭的订阅商品)
     */
    private void checkOwnedPurchases() {
        // Queries owned in-app and subscription purchases from a worker thread and sends each one
        // through handlePurchase. The two queries are issued back to back without waiting for each
        // other. This runs at startup, from onStart, and when Play reports a subscription status
        // update.
        execute(new RunData(STEP_CHECK_OWNED), () -> ThreadUtil.start(() -> {
            // 检测非消耗品
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult1, list1) -> {
                // 购买成功
                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!list1.isEmpty()) {
                        for (Purchase purchase : list1) {
                            handlePurchase(purchase);
                        }
                    }
                }
            });
            // 检测订阅品
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult2, list2) -> {
                // 购买成功
                if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!list2.isEmpty()) {
                        for (Purchase purchase : list2) {
                            handlePurchase(purchase);
                        }
                    }
                }
                /**
                 * 将标志位设为true
                 */
                this.canCheckSubsStatus = true;
            });
        }));
    }

    /**
     * 处理回调中的purchase list或主动查询的purchase list
     *
     * @param purchase 单品
     */
    private void handlePurchase(Purchase purchase) {
        // Handles each product id of the purchase. The first id with no loaded details ends the
        // whole method, so later ids are skipped. In-app purchases are verified when PURCHASED and
        // reported as failures otherwise. Subscriptions are recorded, and sent to the server only
        // when not already cached.
        for (String purchaseItemId : purchase.getProducts()) {
            ProductInfo skuDetails = this.mSkuDetailMap.get(purchaseItemId);
            if (skuDetails == null) {
                return;
            }

            if (ProductInfo.PRODUCT_TYPE_INAPP.equals(skuDetails.getProductType())) {
                // Any state other than PURCHASED, such as PENDING, is reported to the delegate as
                // a failed buy and is not sent to the server.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    sendRequest(purchase);
                } else {
                    int eno = ObterexError.GoogleIabFailedToBuy.getIntValue();
                    String emsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & " + purchase.getPurchaseState();
                    String productId = skuDetails.getProductId();
                    String currencyCode = skuDetails.getPriceCurrencyCode();
                    String currencyValue = skuDetails.getPrice();
                    String orderId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    PayEagle.purchase(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode), false, eno, emsg);
                    PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode), false, eno, emsg);
                    delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
                    BiUtil.verify(false, ERR_VERIFY_NOT_PURCHASED, emsg, productId, orderId, purchase.getOrderId());
                }
                continue;
            }

            // 告诉后台，App 具有该权利
            this.mSubPurchaseMap.put(skuDetails.getProductId(), purchase);
            // 先确认问题重复的订阅信息是否推送过服务器
            boolean result = isInPurchaseListSP(purchase);
            // isInPurchaseListSP returns true only when the cache holds this product with the same
            // order id and purchase time; when it returns false, it has already saved the new
            // record.
            if (!result) {
                // 数据存入缓存成功后依旧想服务器同步
                sendRequest(purchase);
            }
        }
    }

    /**
     * Last step of the startup chain. With no product details at all it reports an init error;
     * otherwise it marks the helper started, checks owned purchases and reports the product list.
     */
    private void checkSkuDetailsAndCallback() {
        if (this.mSkuDetailMap == null || this.mSkuDetailMap.isEmpty()) {
            int no = ObterexError.InitGoogleIabFailed.getIntValue();
            String msg = ObterexError.InitGoogleIabFailed.getErrorMsg();
            PayEagle.init("google", null, false, no, msg);
            ThreadUtil.runOnUI(() -> delegate.onInitializeError(ObterexError.InitGoogleIabFailed));
            BiUtil.initProducts(false, null);
            return;
        }

        this.helperStarted = true;
        // Called right after helperStarted is set, so purchases left unfinished from earlier
        // sessions are verified once products are known.
        checkOwnedPurchases();

        // noPrices ends up holding configured ids that Play did not return, and noPrices2 holds
        // the ids it did return. For example, with config a, b and c and details for a and c,
        // noPrices is "b" and noPrices2 is "a,c", in HashSet order.
        HashSet<String> noPrices = new HashSet<>();
        HashSet<String> noPrices2 = new HashSet<>();
        for (int i = 0; i < this.productIds.length(); i++) {
            noPrices.add(this.productIds.optString(i, ""));
        }

        Collection<ProductInfo> productValues = this.mSkuDetailMap.values();
        JSONArray sdyProductsArray = new JSONArray();
        for (ProductInfo productInfo : productValues) {
            sdyProductsArray.put(toProductInfo(productInfo));
            String productId = productInfo.getProductId();
            noPrices.remove(productId);
            noPrices2.add(productId);
        }
        PayEagle.init("google", TextUtils.join(",", noPrices), true, 0, "ok");
        // The products are delivered on the UI thread in map iteration order, which is unordered.
        ThreadUtil.runOnUI(() -> delegate.onInitializeSuccess(sdyProductsArray));
        BiUtil.initProducts(true, TextUtils.join(",", noPrices2));
    }

    /**
     * Builds the JSON for one product as given to onInitializeSuccess: price is the formatted
     * local string and price_amount_micros is a long. A getter that returns null leaves its key
     * out, because org.json removes the key on a null value.
     */
    private JSONObject toProductInfo(ProductInfo productInfo) {
        JSONObject productInfoJson = new JSONObject();
        try {
            productInfoJson.put("productId", productInfo.getProductId());
            productInfoJson.put("title", productInfo.getTitle());
            productInfoJson.put("description", productInfo.getDescription());
            productInfoJson.put("price_currency_code", productInfo.getPriceCurrencyCode());
            productInfoJson.put("price", productInfo.getPrice());
            productInfoJson.put("price_amount_micros", productInfo.getPriceAmountMicros());
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.toProductInfo error", e);
        }
        return productInfoJson;
    }

    /**
     * When the app comes back to the foreground, checks for purchases finished outside the app,
     * but only after startup has loaded products.
     */
    @Override
    public void onStart() {
        super.onStart();
        KGLog.i(LOG_TAG, "ObterexGoogleiabHelper.onStart");
        /**
         * 检测上次未完成的订单(前提条件为已经成功连接过google play并完成了对商品信息的获取)
         */
        if (this.mBillingClient != null && this.helperStarted && this.mSkuDetailMap != null) {
            this.checkOwnedPurchases();
        }
    }

    /**
     * Single entry point for server verification; it forwards to sendRequest2.
     */
    private void sendRequest(final Purchase purchase) {
        sendRequest2(purchase);
    }

    /**
     * 向服务器发送订阅信息请求
     *
     * @param purchase 购买信息
     */
    private void sendRequest2(final Purchase purchase) {
        // Only the first product id of the purchase is verified, and it must have loaded details.
        String productId =  purchase.getProducts().get(0);
        ProductInfo skuDetails = this.mSkuDetailMap.get(productId);
        if (skuDetails == null) {
            int eno = ObterexError.GoogleIabFailedToBuy.getIntValue();
            String emsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & skuDetails is null";
            String orderId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId();
            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, null, null),
                    false, eno, emsg);
            this.delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.verify(false, ERR_VERIFY_NOT_SKU, emsg, productId, orderId, purchase.getOrderId());
            return;
        }

        // The Play signature and the purchase's original JSON are sent unchanged for the server to
        // check.
        String mSignatureData = purchase.getSignature();
        String mRealPurchaseData = purchase.getOriginalJson();
        String orderId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String currencyCode = skuDetails.getPriceCurrencyCode();
        // Converts micros to a decimal string: 4990000 becomes "4.99" and 1000000 becomes "1.0"; a
        // product with no pricing gives "0.0".
        String currencyValue = Double.toString(skuDetails.getPriceAmountMicros() / 1000000.0);
        // The purchase is recorded as successful before the server has answered; the final success
        // or failure comes from the callbacks below.
        PayEagle.purchase(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode), true, 0, null);
        BiUtil.payment(true, 0, "ok", productId, orderId, 0, null, purchase.getOrderId());

        JSONObject body = new JSONObject();
        JsonUtil.put(body, "appid", this.paymentAppId);
        JsonUtil.put(body, "uid", ContextUtils.getCurrentUser().getUid());
        JsonUtil.put(body, "product_id", productId);
        JsonUtil.put(body, "signature", mSignatureData);
        JsonUtil.put(body, "signed_data", mRealPurchaseData);
        JsonUtil.put(body, "through_cargo", orderId);
        JsonUtil.put(body, "appservid", this.requestServerId);
        JsonUtil.put(body, "amount", currencyValue);
        JsonUtil.put(body, "currency_code", currencyCode);
        JSONObject extension = new JSONObject();
        JsonUtil.put(extension, "package_channel", ObterexSdk.getPackageChannel());
        JsonUtil.put(body, "extension", extension.toString());
        JsonUtil.put(body, "device_id", DeviceUtils.getDeviceUUID(KGTools.getActivity()));

        // The request id and start time feed ObterexRum; the duration runs from just before the
        // request is queued to the callback.
        String rumUrl = this.paymentServerUrl;
        String rumReqId = UUID.randomUUID().toString();
        long rumReqTs = System.currentTimeMillis();
        KGHttp.add(buildAesRequest(this.paymentServerUrl, body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        try {
                            // The response body is Base64-decoded, then decrypted with the same
                            // resource key and IV used to encrypt the request.
                            byte[] responseData = Base64.decode(response.toByteArray(), Base64.NO_WRAP);
                            String responseJsonStr =
                                    dec_AES_CBC(findApiAesSecretKey(),
                                            findApiAesIvBytes(), responseData);
                            KGLog.i(LOG_TAG, "ObterexGoogleiabHelper|sendRequest|onResponse|bodyJson:", responseJsonStr);

                            JSONObject jsonObject = JsonUtil.buildJSONObject(responseJsonStr);
                            // Status 1 means the server accepted the purchase. A missing status or
                            // "data" field throws, which lands in the catch block below.
                            int status = jsonObject.getInt("status");
                            if (status == ERR_VERIFY_OK) {
                                KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse]==> order verify failed: ", status);
                                JSONObject purchaseData = jsonObject.getJSONObject("data");
                                // 仅验证订阅类商品
                                if (ProductInfo.PRODUCT_TYPE_SUBS.equals(skuDetails.getProductType())) {
                                    isInPurchaseListSP(purchase);
                                    String productId = purchase.getSkus().get(0);
                                    String payload = orderId;
                                    ObterexSdk.logPayment(productId, purchase.getOrderId(), payload, purchaseData);
                                    PayEagle.verify(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                            paymentServerUrl, true, 200, status, "ok-subs");
                                    PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                            true, 0, "ok-subs");
                                    delegate.onPurchaseSuccess(productId, payload);
                                    KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse]==> Subs Purchase consumed");
                                    BiUtil.verify(true, ERR_VERIFY_OK, "ok-subs", productId, orderId, purchase.getOrderId());
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                                    });
                                    return;
                                }

                                // For in-app products, the success callback comes only after
                                // consumption, from consumePurchase.
                                String emsg = "status: " + status;
                                PayEagle.verify(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                        paymentServerUrl, true, 200, status, emsg);
                                BiUtil.verify(true, ERR_VERIFY_OK, emsg, productId, orderId, purchase.getOrderId());
                                consumePurchase(purchase, purchaseData);
                            } else {
                                // Any other status still consumes the purchase, passing null data,
                                // so consumePurchase reports UnsuccessfulPaymentResponsedata and
                                // the user can buy the item again.
                                KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse] order verify failed: " + responseJsonStr);
                                PayEagle.verify(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                        paymentServerUrl, true, 200, status, responseJsonStr);
                                BiUtil.verify(true, status, "status error",productId, orderId, purchase.getOrderId());
                                consumePurchase(purchase, null);

                                String errorMsg = "[ObterexGoogleIabHelper] payment sendRequest response error: " + response;
                                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorMsg);
                            }

                        } catch (Exception e) {
                            KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse|catch]==> Send request failed", e);
                            // Decode and parse failures are recorded with the HTTP code and also
                            // consume the purchase, as the comment below explains.
                            JSONObject payinfo = PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode);
                            // 解析失败，消耗一下按逻辑算是有风险的，但为了不影响用户使用，也进行消耗，方便用户重新购买。
                            String emsg = "parse failed, try-catch | " + e + " | " + response;
                            PayEagle.verify(payinfo, paymentServerUrl, false, 200, response.code(), emsg);
                            BiUtil.verify(true, ERR_VERIFY_DATA_PARSE_ERROR, emsg, productId, orderId, purchase.getOrderId());
                            consumePurchase(purchase, null);

                            String errorMsg = "[ObterexGoogleIabHelper] payment sendRequest exception: " + e;
                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorMsg);
                        } finally {
                            // Every response that reaches onResponse is traced as "success",
                            // including rejected or unparseable ones.
                            long rumRespTs = System.currentTimeMillis();
                            int rumRespDurationMs = (int) (rumRespTs - rumReqTs);
                            ObterexRum.getInstance().traceServiceMonitoring(
                                    "google-iab-request", rumUrl, "success",
                                    rumRespDurationMs, 0, 0, "", rumReqId, "sdk", rumReqTs, rumRespTs);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.e(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onError]==> Send request failed: " + response);
                        String errmsg = response.toString();
                        PayEagle.verify(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                paymentServerUrl, false,
                                response.code(), response.code(), errmsg);
                        PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode),
                                false, response.code(), errmsg);
                        delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
                        BiUtil.verify(false, ERR_VERIFY_NET, errmsg, productId, orderId, purchase.getOrderId());

                        String errorMsg = "[ObterexGoogleIabHelper] payment sendRequest: " + response;
                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorMsg);

                        long rumRespTs = System.currentTimeMillis();
                        int rumRespDurationMs = (int) (rumRespTs - rumReqTs);
                        ObterexRum.getInstance().traceServiceMonitoring(
                                "google-iab-request", rumUrl, "failure",
                                rumRespDurationMs, 0, 0, "", rumReqId, "sdk", rumReqTs, rumRespTs);
                    }
                })
                .retryCount(3)
                .retryInterval(500L));
    }

    /**
     * Encrypts the plaintext JSON with enc_AES_CBC using the resource key and IV. The auth header
     * is enc_Hmac_SHA256 over the plaintext, keyed with the MD5 of paymentAppId, and sec-tag is
     * paymentAppId followed by "-v1". The POST times out after 20 s.
     */
    private KGRequest buildAesRequest(String url, JSONObject jsonBody) {
        String bodyJson = jsonBody.toString();
        String aesBodyJsonStr = enc_AES_CBC(findApiAesSecretKey(), findApiAesIvBytes(), bodyJson);

        KGRequestBody requestBody = new KGJsonBody().json(aesBodyJsonStr);
        return new KGRequest()
                .url(url)
                .body(requestBody)
                .addHeader("auth", enc_Hmac_SHA256(DeviceUtils.md5(this.paymentAppId), bodyJson))
                .addHeader("sec-tag", this.paymentAppId + "-v1")
                .addHeader("fp-device-token", ObterexSdk.fp_device_token)
                .timeout(20000)
                .post();
    }

    /**
     * The key is read from an Android string resource by name on every call, through the activity
     * that KGTools returns.
     */
    private static String findApiAesSecretKey() {
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_secret_key");
    }
    private static byte[] findApiAesIvBytes() {
        // getBytes() uses the platform default charset to turn the IV resource string into bytes.
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_iv").getBytes();
    }

    /**
     * 消耗掉内购
     *
     * @param purchase 购买数据
     */
    private void consumePurchase(final Purchase purchase, JSONObject purchaseData) {
        String productId = purchase.getProducts().get(0);
        String orderId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // The Google order id goes into RunData, so a connection failure during consume is
        // recorded with it.
        RunData data = new RunData(STEP_CONSUME, productId, orderId, purchase.getOrderId());
        execute(data, () -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] success: productId: {0} payload: {1}", productId, orderId);
                    // 消耗成功后发送官方的购买回调
                    ProductInfo skuDetails = mSkuDetailMap.get(productId);
                    String currencyCode = null;
                    String currencyValue = null;
                    if (skuDetails != null) {
                        currencyCode = skuDetails.getPriceCurrencyCode();
                        // The price is read again from the map, because consumePurchase gets only
                        // the Purchase; the price values are used only for PayEagle.consume.
                        currencyValue = Double.toString(skuDetails.getPriceAmountMicros() / 1000000.0);
                    }

                    PayEagle.consume(PayEagle.buildPayInfo("google", productId, orderId, currencyValue, currencyCode), true, 0, null);
                    if (purchaseData != null) {
                        ObterexSdk.logPayment(productId, purchase.getOrderId(), orderId, purchaseData);
                        PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, null, null), true, 0, null);
                        delegate.onPurchaseSuccess(productId, orderId);
                        BiUtil.consume(true, 0, "ok", productId, orderId, purchase.getOrderId());
                    } else {
                        int no = ObterexError.UnsuccessfulPaymentResponsedata.getIntValue();
                        PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, null, null),
                                false, no, "purchaseData is null");
                        delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                        BiUtil.consume(true, no, "purchaseData is null", productId, orderId, purchase.getOrderId());
                    }
                } else {
                    KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] Failed to consume purchase: " + billingResult.getDebugMessage());
                    int no = ObterexError.GoogleIabFailedToConsume.getIntValue();
                    String msg = "consume response code not ok: " + billingResult.getResponseCode() + "&" + billingResult.getDebugMessage();
                    PayEagle.consume(PayEagle.buildPayInfo("google", productId, orderId, null, null), false, no, msg);
                    PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, orderId, null, null), false, no, msg);
                    delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
                    BiUtil.consume(false, billingResult.getResponseCode(), msg, productId, orderId, purchase.getOrderId());
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleIabHelper] consumePurchase onConsumeFinished failed");
                }
            });
        });
    }

    /**
     * 获取缓存的订阅购买信息
     */
    private ArrayList<SubPurchase> getCachePurchaseFromSP() {
        // Returns a copy of the stored SubPurchase list, or null when nothing is stored or
        // deserialization fails; isInPurchaseListSP treats null like an empty list.
        String subsJson =
                LocalStorageUtils.getSubscriptionLocalSave(KEY_GOOGLE_SUBS_LIST);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getCachePurchaseFromSP]==> subsJson: ", subsJson);
        if (subsJson != null) {
            try {
                return new ArrayList<>((ArrayList<SubPurchase>) ObjectSerializer.deserialize(subsJson));
            } catch (IOException | ClassNotFoundException e) {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.getCachePurchaseFromSP error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 将订阅购买信息缓存到本地
     */
    private void savePurchaseToSP(ArrayList<SubPurchase> info) {
        // Overwrites the whole stored list; serialization or storage errors are only logged.
        try {
            LocalStorageUtils.saveSubscriptionToLocal(KEY_GOOGLE_SUBS_LIST,
                    ObjectSerializer.serialize(info));
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.savePurchaseToSP error", e);
        }
    }

    /**
     * 判定购买的订阅单品是否在缓存内
     *
     * @param purchase 购买数据
     * @return true: 在本地缓存内 false: 缓存内没有
     */
    private boolean isInPurchaseListSP(Purchase purchase) {
        // The cache holds one entry per product id, matched on order id plus purchase time.
        // Example: with {sub_a, GPA.1, 1000} cached, the same purchase returns true. A renewal of
        // sub_a with a different order id or time replaces the entry and returns false. A purchase
        // of sub_b is appended and returns false.
        ArrayList<SubPurchase> subsList = getCachePurchaseFromSP();
        String productId = purchase.getProducts().get(0);
        // A missing or empty cache starts a new list holding this purchase, and the method returns
        // false so the purchase is sent to the server.
        if (subsList == null || subsList.isEmpty()) {
            subsList = new ArrayList<>();
            SubPurchase info = new SubPurchase();
            info.setOrderId(purchase.getOrderId());
            info.setProductId(productId);
            info.setPurchaseDate(purchase.getPurchaseTime());
            subsList.add(info);
            savePurchaseToSP(subsList);
            return false;
        }

        // 先比对产品的id，如果没在列表内，新建缓存订阅信息并加入到列表里，如在列表内，比对订单号，相同则该订阅信息成功，不同则删除原有缓存订阅信息并将新的订阅信息加入缓存列表
        for (SubPurchase info : subsList) {
            // The match key is the plain concatenation of order id and time, such as "GPA.1" and
            // 1000 giving "GPA.11000".
            String tempInfoPid = info.getOrderId() + info.getPurchaseDate();
            String tempPurchasePid = purchase.getOrderId() + purchase.getPurchaseTime();
            if (info.getProductId().equals(productId)) {
                if (tempInfoPid.equals(tempPurchasePid)) {
                    return true;
                } else {
                    // 删除并添加最新的缓存信息
                    subsList.remove(info);
                    SubPurchase infoAdd = new SubPurchase();
                    infoAdd.setOrderId(purchase.getOrderId());
                    infoAdd.setProductId(productId);
                    infoAdd.setPurchaseDate(purchase.getPurchaseTime());
                    subsList.add(infoAdd);
                    savePurchaseToSP(subsList);
                    return false;
                }
            }
        }

        SubPurchase info = new SubPurchase();
        info.setOrderId(purchase.getOrderId());
        info.setProductId(productId);
        info.setPurchaseDate(purchase.getPurchaseTime());
        subsList.add(info);
        savePurchaseToSP(subsList);
        return false;
    }

    /**
     * called onDestroy
     */
    @Override
    public void onDestroy() {
        // Ends the connection and drops the client; the configuration, helperInitialized and
        // mSkuDetailMap are kept.
        if (this.mBillingClient != null) {
            this.mBillingClient.endConnection();
            this.helperStarted = false;
            this.isBindSuccess = false;
            this.mBillingClient = null;
        }
    }

    /**
     * Called after each successful connection; asks Play to show transactional in-app messages
     * over the current activity.
     */
    private void showInAppMessages(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(() -> {
            // Checked again on the UI thread, because the activity may have started finishing
            // after the work was posted.
            if (activity.isFinishing()) return;
            if (mBillingClient != null && mBillingClient.isReady()) {
                InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                        .build();
                mBillingClient.showInAppMessages(activity, inAppMessageParams,
                        inAppMessageResult -> {
                            if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                                Log.d(LOG_TAG, "ObterexGoogleiabHelper.showInAppMessages: NO_ACTION_NEEDED");
                            } else if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                                // A subscription status change, such as a fixed payment method,
                                // triggers a new owned-purchase check.
                                checkOwnedPurchases();
                            }
                        }
                );
            }
        });
    }

    /**
     * Wraps either the newer ProductDetails or the legacy SkuDetails. Each constructor sets
     * exactly one of them, and every getter reads whichever one is set.
     */
    static class ProductInfo {
        // 商品类型。`INAPP` 对应消耗品和非消耗品，`SUBS` 对应自动续期订阅
        public final static String PRODUCT_TYPE_INAPP = "inapp";
        public final static String PRODUCT_TYPE_SUBS = "subs";

        private ProductDetails _new;
        private SkuDetails _old;

        public ProductInfo(ProductDetails productDetails){
            this._new = productDetails;
        }

        public ProductInfo(SkuDetails skuDetails){
            this._old = skuDetails;
        }

        /**
         * The type strings returned by both APIs are compared with PRODUCT_TYPE_INAPP and
         * PRODUCT_TYPE_SUBS.
         */
        public String getProductType(){
            return _new != null ? _new.getProductType() : _old.getType();
        }

        public String getProductId(){
            return _new != null ? _new.getProductId() : _old.getSku();
        }

        public String getTitle() {
            return _new != null ? _new.getTitle() : _old.getTitle();
        }

        public String getDescription() {
            return _new != null ? _new.getDescription() : _old.getDescription();
        }

        /**
         * For a new-API product it uses the one-time offer when present, otherwise the first
         * pricing phase of the first subscription offer; it returns null when neither exists.
         */
        public String getPriceCurrencyCode() {
            if(_old != null){
                return _old.getPriceCurrencyCode();
            } else if(_new != null){
                if(_new.getOneTimePurchaseOfferDetails() != null){
                    return _new.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                } else {
                    ProductDetails.PricingPhase subInfo = getSubInfo();
                    if(subInfo != null){
                        return subInfo.getPriceCurrencyCode();
                    }
                }
            }
            return null;
        }

        /**
         *
         * @return 价格带本地化标识text（"$1"）
         */
        public String getPrice() {
            // The sources are the same as for the currency code: legacy price, one-time offer,
            // then the first subscription pricing phase.
            if(_old != null){
                return _old.getPrice();
            } else if(_new != null){
                if(_new.getOneTimePurchaseOfferDetails() != null){
                    return _new.getOneTimePurchaseOfferDetails().getFormattedPrice();
                } else {
                    ProductDetails.PricingPhase subInfo = getSubInfo();
                    if(subInfo != null){
                        return subInfo.getFormattedPrice();
                    }
                }
            }
            return null;
        }

        /**
         *
         * @return 本地币价格乘以1000000的值 (这里是long不是double)
         */
        public long getPriceAmountMicros() {
            // Returns 0 when no pricing is available, so sendRequest2 then sends an amount of
            // "0.0".
            if(_old != null){
                return _old.getPriceAmountMicros();
            } else if(_new != null){
                if(_new.getOneTimePurchaseOfferDetails() != null){
                    return _new.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                } else {
                    ProductDetails.PricingPhase subInfo = getSubInfo();
                    if(subInfo != null){
                        return subInfo.getPriceAmountMicros();
                    }
                }
            }
            return 0;
        }

        public void buy(BillingClient client, String payload){
            if(client == null){
                return;
            }
            Activity activity = KGTools.getActivity();
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(payload);
            if(_new != null){
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(_new);
                // Only set the offerToken for subscriptions.
                if (PRODUCT_TYPE_SUBS.equals(_new.getProductType())) {
                    // A subscription with no offer details is launched without an offer token.
                    if(!isEmptyList(_new.getSubscriptionOfferDetails())){
                        productDetailsParamsBuilder.setOfferToken(_new.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                }
                productDetailsParamsList.add(productDetailsParamsBuilder.build());
                builder.setProductDetailsParamsList(productDetailsParamsList);
            } else if(_old != null){
                builder.setSkuDetails(_old);
            }
            // Launch the billing flow
            client.launchBillingFlow(activity, builder.build());
        }

        /**
         * First pricing phase of the first subscription offer, or null when either list is empty.
         * It reads _new directly, so callers only use it when _new is set.
         */
        private ProductDetails.PricingPhase getSubInfo() {
            if(!isEmptyList(_new.getSubscriptionOfferDetails())){
                ProductDetails.PricingPhases pricingPhases = _new.getSubscriptionOfferDetails().get(0).getPricingPhases();
                if(!isEmptyList(pricingPhases.getPricingPhaseList())){
                    return pricingPhases.getPricingPhaseList().get(0);
                }
            }
            return null;
        }
    }

    /**
     * Treats both null and empty as empty, so callers need only one check for lists returned by
     * the billing library.
     */
    public static <T> boolean isEmptyList(List<T> list) {
        return list == null || list.isEmpty();
    }
}
