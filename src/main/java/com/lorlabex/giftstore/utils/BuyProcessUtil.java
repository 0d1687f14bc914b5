/*
 * Drives a gift-package purchase or claim from the buy click to its result. clickBuy checks the
 * diamond balance and warnings, startBuy stops if the offer has expired against the synced server
 * time, and buy routes free packages to one of four claim requests and paid ones through an
 * optional pay-channel picker and a server change check. Requests run asynchronously through KGApi
 * callbacks, and each result becomes either a hint dialog or, for a paid package, a JSON pay
 * event. That event goes to the store callback, is logged in shared preferences and is reported to
 * BiUtil. The IBuyProcessView given at construction receives showLoading before requests and
 * hideLoading before each result dialog, and most dialogs re-request store init when closed.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.impl.views.CommonComponentView;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;
import com.lorlabex.giftstore.impl.views.ToastView;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * Keeps no state beyond the view; each request builds a new KGApi and the rest of the flow
 * continues inside its callbacks.
 */
public final class BuyProcessUtil {

    /**
     * Receives the loading toggles and the data-changed notice; every result dialog below calls
     * hideLoading before it appears.
     */
    private IBuyProcessView buyProcessView;

    public BuyProcessUtil(IBuyProcessView buyProcessView) {
        this.buyProcessView = buyProcessView;
    }

    /**
     * Claims a free package that has no activity task id. Result code 0 shows the success dialog
     * with giftPkgItemInfos, 6 the finished dialog and 20 the already-collected dialog; any other
     * code, or a request error, shows the retry dialog.
     */
    private void receiveFreeGiftPackage(PayParams payParams) {
        buyProcessView.showLoading();
        new KGApi().receiveFreePackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {

                    case 0:
                        showReceiveFreePackageSuccess(payParams);
                        break;

                    case 6:
                        showFreeGiftPkgFinish();
                        break;

                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;

                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    /**
     * Uses the same code-to-dialog mapping as receiveFreeGiftPackage but a different request; buy
     * takes this path only when activity_task_id is non-empty.
     */
    private void receiveActivityPackage(PayParams payParams) {
        buyProcessView.showLoading();
        new KGApi().receiveActivityPackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {

                    case 0:
                        showReceiveFreePackageSuccess(payParams);
                        break;

                    case 6:
                        showFreeGiftPkgFinish();
                        break;

                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;

                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    /**
     * Unlike the two claims above, this one shows the finished dialog for code 1 instead of 6, and
     * its success dialog lists receivePkgItemInfos instead of giftPkgItemInfos.
     */
    private void receiveSupply(PayParams payParams) {
        buyProcessView.showLoading();
        new KGApi().receiveSupply(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {

                    case 0:
                        showReceiveFreePackageSuccess(payParams, true);
                        break;

                    case 1:
                        showFreeGiftPkgFinish();
                        break;

                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;

                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    /**
     * Uses the same codes as receiveSupply (1 gives the finished dialog), but success passes
     * false, so giftPkgItemInfos and any gold count are shown.
     */
    private void receiveFund(PayParams payParams) {
        buyProcessView.showLoading();
        // The click is reported before the request, so it is counted whatever the server answers.
        BiUtil.get().clickGet(payParams);
        new KGApi().receiveFund(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {

                    case 0:
                        showReceiveFreePackageSuccess(payParams, false);
                        break;

                    case 1:
                        showFreeGiftPkgFinish();
                        break;

                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;

                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    /**
     * Public entry for a buy click; toast is only shown if startBuy finds the offer expired. When
     * diamond payment is on, a package whose diamond price exceeds config.diamond opens the
     * recharge view with a runnable that calls startBuy. For example, price 120 with a balance of
     * 100 goes to recharge, while 80 goes on to the warning check. Without diamond payment
     * startBuy runs directly.
     */
    public void clickBuy(PayParams payParams, String toast) {
        KGConfig config = KGGiftStore.get().getConfig();
        Activity activity = KGTools.getActivity();

        if (config.isUseDiamond()) {
            if (payParams.giftPkgInfo().diamond(false) > config.diamond) {

                CommonComponentView.showDiamondRecharge(activity, new Runnable() {
                    @Override
                    public void run() {
                        startBuy(payParams, toast);
                    }
                });

            } else {

                // When showDiamondWarning returns true, the lambda is left to start the buy, so
                // returning here avoids calling startBuy twice.
                if (CommonComponentView.showDiamondWarning(activity, payParams, () -> startBuy(payParams, toast))) {
                    return;
                }

                startBuy(payParams, toast);
            }

        } else {
            startBuy(payParams, toast);
        }
    }

    /**
     * Stops when checkRequestInitIfNeed found the offer expired and has already started a refresh;
     * otherwise it hands over to buy.
     */
    private void startBuy(PayParams payParams, String toast) {
        if (checkRequestInitIfNeed(payParams, toast)) {
            return;
        }

        buy(payParams);
    }

    /**
     * Returns true only when payParams has an end time above 0 that is at or before the synced
     * server time. For example, endTime 1000 against a server time of 1000 counts as expired,
     * while an endTime of 0 or below always returns false. On expiry it shows loading and the
     * caller's toast, requests a fresh init and reports "end" to BiUtil.
     */
    private boolean checkRequestInitIfNeed(PayParams payParams, String toast) {

        if (payParams.endTime() > 0 && payParams.endTime() - KGGiftStore.get().getConfig().syncServerTime() <= 0) {

            buyProcessView.showLoading();

            Activity activity = KGTools.getActivity();
            ToastView.show(activity, toast, UIUtil.getDrawableId(activity, "sdk__toast_bg"));

            // For trigger purchases the KGTriggerView window is closed first and trigger init is
            // requested; all other purchases request the regular init with source "event".
            if (payParams.isTrigger()) {
                KGWindowManager.closeWindow(KGTriggerView.class);
                KGGiftStore.get().requestInitTrigger(null, false);

            } else {
                KGGiftStore.get().requestInit(false, "event");
            }

            BiUtil.get().checkGiftPkgStatus(payParams, "end");
            return true;
        }

        return false;
    }

    /**
     * Free packages pick a claim request by activityType ("supply_package", "growth_fund") or, for
     * all other types, by whether activity_task_id is empty. Paid packages continue to channel
     * selection, and only paid non-fund packages go through the remaining-times check first.
     */
    public void buy(PayParams payParams) {
        if (payParams.giftPkgInfo().isFree()) {
            if ("supply_package".equals(payParams.activityType())) {
                receiveSupply(payParams);

            } else if ("growth_fund".equals(payParams.activityType())) {
                receiveFund(payParams);

            } else {
                // TextUtils.isEmpty treats both null and "" as no task id, which routes to the
                // plain free claim.
                if (TextUtils.isEmpty(payParams.activity_task_id())) {
                    receiveFreeGiftPackage(payParams);

                } else {
                    receiveActivityPackage(payParams);
                }
            }

        } else {

            // Paid growth funds skip the times check below, so a times of 0 does not block them.
            if ("growth_fund".equals(payParams.activityType())) {
                checkIsShowPayChannelSelectView(payParams);
                return;
            }

            // A times of 0 only shows a toast and a BI status; nothing is requested and loading is
            // never shown.
            if (payParams.giftPkgInfo().times == 0) {

                Activity activity = KGTools.getActivity();
                ToastView.show(activity
                        , UIUtil.getString(activity, R.string.kg_gift_store__not_more)
                        , UIUtil.getDrawableId(activity, "sdk__toast_bg"));

                // Reports a "none" status for a package with no buys left.
                BiUtil.get().checkGiftPkgStatus(payParams, "none");

            } else if (payParams.giftPkgInfo().times > 0 || payParams.giftPkgInfo().times == -1) {
                checkIsShowPayChannelSelectView(payParams);
            }
        }
    }

    /**
     * The picker is skipped when the config lists no pay channels (null or empty) or when diamonds
     * are used; the change check then runs at once with channel "default".
     */
    private void checkIsShowPayChannelSelectView(PayParams payParams) {
        KGConfig config = KGGiftStore.get().getConfig();

        if (config.supportPayChannel == null || config.supportPayChannel.isEmpty() || config.isUseDiamond()) {
            buyProcessView.showLoading();
            checkGiftPkgChange(payParams, "default");

        } else {
            showPayChannelSelectView(payParams);
        }
    }

    /**
     * Asks the server whether the package changed before paying. Code 0, any unlisted code and a
     * request error go straight to callbackPayEvent. Code 3 refreshes the UI and then shows the
     * adjusted-package notice, 4 and 6 show blocking dialogs, 7 asks about a coupon first, and 20
     * to 23 show the growth-fund message. Callers must show loading first, because every branch
     * hides it.
     */
    private void checkGiftPkgChange(PayParams payParams, final String payChannel) {
        new KGApi().checkGiftPackageChange(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                if (code == 0) {
                    callbackPayEvent(payParams, payChannel);

                } else if (code == 3) {
                    buyProcessView.notifyUIDataChanged();
                    showGiftPkgChangedView(payParams, payChannel);

                } else if (code == 4) {
                    showGiftPkgNotAvailableView();

                } else if (code == 6) {
                    showActivityFinishView();

                } else if (code == 7) {
                    buyProcessView.hideLoading();

                    // The popup's answer is written into payParams as use_coupon (1 used, 0 not)
                    // before the pay event, so isUseCoupon in the event and the stored log reflect
                    // the choice.
                    PopViewCouponView view = new PopViewCouponView(KGTools.getActivity());
                    view.updateData(payParams.couponInfoJson);
                    view.setUseCouponCallback(isUse -> {
                        payParams.setUse_coupon(isUse ? 1 : 0);
                        callbackPayEvent(payParams, payChannel);
                    });
                    KGTools.showKGView(view);

                } else if (code == 21 || code == 22 || code == 23 || code == 20) {
                    showGrowthFundErrorView(code);

                } else {
                    callbackPayEvent(payParams, payChannel);
                }
            }

            // A failed check does not block payment; the pay event is sent as if the package were
            // unchanged.
            @Override
            public void onError(String message) {
                callbackPayEvent(payParams, payChannel);
            }
        });
    }

    /**
     * The chosen channel arrives as the listener's object and is cast to String. The picker window
     * is closed before loading is shown and the change check starts.
     */
    private void showPayChannelSelectView(PayParams payParams) {
        new KGPayChannelView(KGGiftStore.SCALE).setPayChannel(KGGiftStore.get().getConfig().supportPayChannel).setOnClickItemListener(new OnKGViewClosedListener() {
            @Override
            public void onClosed(Object obj) {
                KGWindowManager.closeWindow(KGPayChannelView.class);
                buyProcessView.showLoading();
                checkGiftPkgChange(payParams, (String) obj);
            }
        }).show();
    }

    /**
     * Final step of a paid purchase. It hides loading and shows a non-cancelable mask set to
     * auto-close with 60. It then builds {code:0, message:"ok", data:{type:"pay", ...}} and passes
     * it to the store callback. Afterwards payParams is saved under its packageId in the
     * "buy_gift_pkg_log" preference and the pay click is reported to BiUtil. When no callback is
     * registered it returns after the mask, so nothing is sent, logged or reported.
     */
    private void callbackPayEvent(PayParams payParams, String payChannel) {
        buyProcessView.hideLoading();
        // Checking for an existing mask means a second pay event while one mask is up does not
        // open another.
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView kgMaskView = new KGMaskView(KGTools.getActivity());
            kgMaskView.setCancelable(false);
            kgMaskView.showAndAutoClose(60);
        }

        GiftPkgInfo giftPkgInfo = payParams.giftPkgInfo();
        OnGiftStoreCallback onGiftStoreCallback = KGGiftStore.get().getCallback();

        if (onGiftStoreCallback == null) {
            return;
        }

        // A null channel is sent as "default", the same value used when no picker is shown.
        String newPayChannel = payChannel == null ? "default" : payChannel;

        JSONObject jsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", 0);
        JsonUtil.put(jsonObject, "message", "ok");
        JsonUtil.put(dataJsonObject, "type", "pay");
        JsonUtil.put(dataJsonObject, "mall_action", payParams.getMallAction());
        JsonUtil.put(dataJsonObject, "iapId", giftPkgInfo.packageId);
        JsonUtil.put(dataJsonObject, "trigger_id", payParams.triggerId());
        JsonUtil.put(dataJsonObject, "productId", giftPkgInfo.productId);
        JsonUtil.put(dataJsonObject, "mallGroup", giftPkgInfo.mallGroup);
        JsonUtil.put(dataJsonObject, "activityTaskId", payParams.activity_task_id());
        JsonUtil.put(dataJsonObject, "packageGroupId", giftPkgInfo.pkgGroupId);
        JsonUtil.put(dataJsonObject, "payChannel", newPayChannel);
        JsonUtil.put(dataJsonObject, "windowId", payParams.windowId());
        JsonUtil.put(dataJsonObject, "windowKey", payParams.windowKey());
        JsonUtil.put(dataJsonObject, "windowType", payParams.windowType());
        JsonUtil.put(dataJsonObject, "activityId", payParams.activityId());
        JsonUtil.put(dataJsonObject, "activityType", payParams.activityType());
        JsonUtil.put(dataJsonObject, "isUseDiamond", KGGiftStore.get().getConfig().getIsUseDiamond());
        JsonUtil.put(dataJsonObject, "isUseCoupon", payParams.getUse_coupon());
        JsonUtil.put(jsonObject, "data", dataJsonObject);

        onGiftStoreCallback.onGiftStoreCallback(jsonObject);

        // The log is read, updated and written back whole, keyed by packageId, so a later buy of
        // the same package writes to the same key.
        JSONObject giftLog = JsonUtil.buildJSONObject(SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log"));
        JsonUtil.put(giftLog, giftPkgInfo.packageId, payParams.toJsonObject());
        SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", giftLog.toString());

        BiUtil.get().clickPay(payParams);
    }

    /**
     * A single-button notice listing the package's giftPkgItemInfos. Its button closes the window
     * and calls callbackPayEvent with the same channel, so the purchase continues once the change
     * is acknowledged.
     */
    private void showGiftPkgChangedView(final PayParams payParams, final String payChannel) {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();

        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__gift_pkg_adjusted_hint))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__continue))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPropsData(payParams.giftPkgInfo().giftPkgItemInfos)
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                        callbackPayEvent(payParams, payChannel);
                    }
                })
                .show();
    }

    /**
     * The button only closes the dialog; the close listener then shows loading and re-requests
     * init with source "pay", so the store reloads instead of continuing the purchase.
     */
    private void showGiftPkgNotAvailableView() {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();

        new KGHintView()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__optional_shelves))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnlyOneButton()
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
            @Override
            public void onClosed(Object o) {
                buyProcessView.showLoading();
                KGGiftStore.get().requestInit(false, "pay");
            }
        }).show();
    }

    /**
     * Closes and reloads the same way as the not-available dialog, but shows the activity-finished
     * message.
     */
    private void showActivityFinishView() {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();
        new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    /**
     * Maps codes 21, 22, 23 and 20 to fixed message strings; any other code leaves the message
     * empty. Closing reloads with source "event" rather than "pay".
     */
    private void showGrowthFundErrorView(int code) {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();
        String message = "";

        switch (code) {
            case 21:
                message = "已经购买";
                break;
            case 22:
                message = "玩家VIP等级不够";
                break;
            case 23:
                message = "玩家城堡等级不够";
                break;
            case 20:
                message = "已经领取";
                break;
        }

        new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(message)
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "event");
                    }
                })
                .show();
    }

    /**
     * Overload used by the free and activity claims: it shows giftPkgItemInfos and, when set, the
     * gold count.
     */
    private void showReceiveFreePackageSuccess(PayParams payParams) {
        showReceiveFreePackageSuccess(payParams, false);
    }

    /**
     * A success dialog with an empty message. Closing it shows loading, reports "submit" to BiUtil
     * and re-requests init for payParams.windowId() with source "pay". When
     * isShowReceivePkgItemInfos is true it lists receivePkgItemInfos and skips gold; otherwise it
     * lists giftPkgItemInfos.
     */
    private void showReceiveFreePackageSuccess(final PayParams payParams, boolean isShowReceivePkgItemInfos) {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();

        KGHintView hv = new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__optional_get_success))
                .setMessage("")
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        buyProcessView.showLoading();
                        BiUtil.get().payResultClick(payParams, "submit");
                        KGGiftStore.get().requestInit(false, payParams.windowId(), "pay");
                    }
                });


        GiftPkgInfo giftPkgInfo = payParams.giftPkgInfo();
        KGHintView receiveItem = hv.setPropsData(
                isShowReceivePkgItemInfos ? giftPkgInfo.receivePkgItemInfos : giftPkgInfo.giftPkgItemInfos
        );

        // Gold is compared as a string: null, "" and "0" hide it, while "00" or "0.0" would still
        // be shown.
        if (!isShowReceivePkgItemInfos && !TextUtils.isEmpty(payParams.giftPkgInfo().gold) && !"0".equals(payParams.giftPkgInfo().gold)) {
            receiveItem.setGoldCount(payParams.giftPkgInfo().gold);
        }

        receiveItem.show();
    }

    /**
     * Shown for code 20 from any of the four claims; closing reloads with source "pay".
     */
    private void showHasBeenCollectedFreeGiftPackage() {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();

        new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__accumulated_only_claim_once))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    /**
     * Shown for code 6 from the free and activity claims and for code 1 from the supply and fund
     * claims; closing reloads with source "pay".
     */
    private void showFreeGiftPkgFinish() {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();
        new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__get_failure_and_activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    /**
     * Retry dialog for unmatched codes and request errors. Unlike most dialogs here it sets no
     * close listener, so closing it neither shows loading nor requests init.
     */
    private void showReceiveFreeGiftPackageFailed() {
        buyProcessView.hideLoading();

        Activity activity = KGTools.getActivity();
        new KGHintView().setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__data_error_please_try_again))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .show();
    }

}
