/*
 * Abstract gift-store window. It measures the game's content view, lays a background image behind
 * everything and then runs the subclass's build steps in a fixed order. Attaching sets the default
 * tab, lays out data, shows loading while the store is still loading and logs the opening.
 * Detaching restores each tab's chain indices, clears image caches and can notify the game that
 * the popup closed. startBuy routes a purchase by gift package type to BuyProcessUtil or a status
 * check. requestSetGiftPkgChainRead recomputes a tab's red dot and, once nothing is left to flag,
 * reports the tab's groups as visited through KGApi.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GrowthFund;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public abstract class KGGiftStoreView extends KGViewGroup implements IBuyProcessView, IStartBuy {
    /**
     * Created in the constructor with this view as its target, before any build step runs.
     */
    private BuyProcessUtil buyProcessUtil;

    /**
     * Payload:更新描述
     */
    public static final String PAYLOAD_DESC = "desc";
    /**
     * Payload:更新剩余时间
     */
    public static final String PAYLOAD_UPDATE_TIME = "update_time";
    /**
     * Payload:刷新状态指示
     */
    public static final String PAYLOAD_REVERSE = "reverse";

    protected final String actionFrom;
    /**
     * A horizontal inset in pixels. On API 28 and above it is the larger safe side inset of the
     * display cutout; below that it is half the side margin implied by width_ratio. It stays 0
     * otherwise.
     */
    protected int mCutout;

    protected ImageView iv_bg;

    /**
     * When true, onDetached sends a GiftPopupWindowClose callback to the game; it defaults to
     * false.
     */
    public boolean isSendGameClose = false;

    /**
     * @param width_ratio 宽度比例
     * @return GiftStoreView
     */
    public static KGGiftStoreView create(float width_ratio) {
        KGGiftStoreViewImpl storeView = new KGGiftStoreViewImpl(width_ratio);
        // The window group ties this window to KGGiftStore; the identifier repeats the one the
        // constructor already sets.
        storeView.setWindowGroup(KGGiftStore.class.getName());
        storeView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return storeView;
    }

    public static KGGiftStoreView create(float width_ratio, String actionFrom) {
        // This class has a single constructor that fixes its actionFrom field to "click", so the
        // argument here reaches only the subclass constructor.
        KGGiftStoreViewImpl storeView = new KGGiftStoreViewImpl(width_ratio, actionFrom);
        storeView.setWindowGroup(KGGiftStore.class.getName());
        storeView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return storeView;
    }

    public static KGGiftStoreView create(float width_ratio, String actionFrom, String ignoreAnim) {
        KGGiftStoreViewImpl storeView = new KGGiftStoreViewImpl(width_ratio, actionFrom, ignoreAnim);
        storeView.setWindowGroup(KGGiftStore.class.getName());
        storeView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return storeView;
    }

    public KGGiftStoreView(float width_ratio) {
        super(KGTools.getActivity());
        actionFrom = "click";
        Activity activity = KGTools.getActivity();
        setWindowIdentifier(KGGiftStoreView.class.getName());
        buyProcessUtil = new BuyProcessUtil(this);
        //获取游戏view
        ViewGroup gameContentView = KGTools.getActivityContentView(activity);
        // Sizes are read at construction; before the game view has been laid out they are 0, and
        // every build step below receives those values.
        int gameWidth = gameContentView.getWidth();
        int gameHeight = gameContentView.getHeight();

        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                // Taking the larger of the left and right insets gives both sides the same margin.
                mCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
            }
        } else {
            if (width_ratio > 0F && width_ratio < 1F) {
                // Example: a decor width of 2000 and a ratio of 0.9 give 2000 × 0.05 = 100 pixels;
                // a ratio outside (0, 1) leaves mCutout at 0.
                mCutout = (int) (activity.getWindow().getDecorView().getWidth() * ((1.0f - width_ratio) / 2));
            }
        }

        iv_bg = new ImageView(activity);
        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both -1 values mean MATCH_PARENT, and the image is added before any other child, so it
        // draws behind them.
        addView(iv_bg, new RelativeLayout.LayoutParams(-1, -1));

        String bgUrl = KGGiftStore.get().getConfig().windowBgImg();
        // The raw config key serves as the cache key. The image skips the memory cache and is
        // decoded at half the game size, with a bundled asset as placeholder and error image.
        ImgLoader.load(ImgToUrl.keyToUrl(bgUrl))
                .setCustomKey(bgUrl)
                .skipMemoryCache()
                .size(gameWidth / 2, gameHeight / 2)
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);

        //标题栏的左边
        createTitleBarFirst(gameWidth, gameHeight);
        //创建空空如也界面
        createEmptyAndErrorViewParent(gameWidth, gameHeight);

        createContentAreaParent(gameWidth, gameHeight);

        createLeftTabViewParent(gameWidth, gameHeight);

        createRightContentParent(gameWidth, gameHeight);

        //标题栏的右边
        createTitleBarLast(gameWidth, gameHeight);

        initMainView(gameWidth, gameHeight);


        initLoading();
    }

    protected void updateBg(String pic) {
        // An empty string or the literal text "null" falls back to the configured background. Only
        // that fallback goes through keyToUrl, so callers pass an already resolved URL.
        if (TextUtils.isEmpty(pic) || "null".equals(pic)) {
            pic = ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg());
        }

        // Unlike the constructor, no decode size is set here.
        ImgLoader.load(pic)
                .setCustomKey(pic)
                .skipMemoryCache()
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);
    }

    /**
     * 创建标题栏的左边
     */
    protected abstract void createTitleBarFirst(int gameWidth, int gameHeight);

    protected abstract void createEmptyAndErrorViewParent(int gameWidth, int gameHeight);

    protected abstract void createContentAreaParent(int gameWidth, int gameHeight);

    protected abstract void createLeftTabViewParent(int gameWidth, int gameHeight);

    protected abstract void initMainView(int gameWidth, int gameHeight);

    protected abstract void createRightContentParent(int gameWidth, int gameHeight);

    protected abstract void createTitleBarLast(int gameWidth, int gameHeight);

    protected abstract void initLoading();

    /**
     * 分发数据和UI更新
     */
    public abstract void layoutViewAndUpdateData(boolean isInit, String actionFrom);

    @Override
    protected void onAttached() {
        //保证默认的工作成功
        KGGiftStore.get().getConfig().initDefaultTabIndex();

        // isInit is true with origin "init", for the first layout after attach.
        layoutViewAndUpdateData(true, "init");

        if (KGGiftStore.get().isLoading) {
            showLoading();
        }

        BiUtil.get().openStoreWindow();
    }

    @Override
    protected void onDetached() {
        // The tab and chain state is reset before callbackInitData runs, and both run before the
        // caches are cleared.
        resetDefTabAndGiftPkgIndex();
        KGGiftStore.get().callbackInitData();
        ImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();

        if (isSendGameClose) {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                // The payload sent is
                // {"code":0,"message":"ok","data":{"type":"GiftPopupWindowClose"}}.
                JSONObject json = JsonUtil.put("code", Integer.valueOf(0));
                JsonUtil.put(json, "message", "ok");
                JsonUtil.put(json, "data", JsonUtil.put("type", "GiftPopupWindowClose"));
                callback.onGiftStoreCallback(json);
            }
        }
    }

    @Override
    public abstract void showLoading();

    @Override
    public abstract void hideLoading();

    //初始化空布局，和加载错误View
    public abstract void loadErrorView();

    //切换左边的UI选项
    public abstract void switchTabInfo(int index);

    //更新钻石显示数据,切换页签反馈
    public abstract void updateGoldCount();

    //刷新活动UI的左边标签
    public abstract void notifyLeftTabUI();

    /**
     * 验证条件成功，并检查当前礼包条件,开始购买
     */
    @Override
    public void startBuy(PayParams payParams) {
        String msg;
        GiftPkgInfo giftPkgInfo ;
        // Type 0 passes the overdue message to clickBuy and type 10 passes the activity-finish
        // message. Types 1 to 9, 11 and 12 branch on times. Any other value does nothing.
        switch (payParams.giftPkgType()) {
            case 0:
                msg = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(payParams, msg);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                // giftPkgInfo must be non-null for these types, or reading times throws.
                giftPkgInfo = payParams.giftPkgInfo();
                //修改核对剩余条件
                if (giftPkgInfo.times == 0) {
                    // Only when times is exactly 0 does the flow go to a status check with "none"
                    // instead of clickBuy. For example, type 3 with times 2 goes to clickBuy with
                    // the finish message.
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                } else {
                    msg = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                    buyProcessUtil.clickBuy(payParams, msg);

                }
                break;

            case 10:
                msg = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(payParams, msg);
                break;
        }
    }

    /**
     * 还原之前的默认页签和礼包进度
     */
    private void resetDefTabAndGiftPkgIndex() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();
        // Every tab loses isCurrent, and every chain returns from curGiftPkgIndex to its
        // defGiftPkgIndex.
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            tabInfo.isCurrent = false;
            List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
            for (int j = chainInfos.size() - 1; j >= 0; j--) {
                GiftPkgChainInfo chainInfo = chainInfos.get(j);
                chainInfo.curGiftPkgIndex = chainInfo.defGiftPkgIndex;
            }
        }

        // A value of -1 means no tab is selected until the next onAttached calls
        // initDefaultTabIndex again.
        config.currentTabIndex = -1;
    }

    public void requestSetGiftPkgChainRead(TabInfo oldTabInfo) {
        // Only tabs that currently show a dot are processed, so each dot = true below just keeps
        // it set.
        if (!oldTabInfo.dot) return;
        List<GiftPkgInfo> list;
        List<String> visitList = new ArrayList<>();

        int length = oldTabInfo.giftPkgChainInfos.size();
        boolean isDot = false;
        for (int i = length - 1; i >= 0; i--) {
            GiftPkgChainInfo chainInfo = oldTabInfo.giftPkgChainInfos.get(i);
            // Every chain's groupId is collected, even after a dot is found, because this runs
            // before the isDot check.
            visitList.add(chainInfo.groupId);
            if (!isDot) {
                list = chainInfo.giftPkgInfos;
                for (int j = list.size() - 1; j >= 0; j--) {
                    GiftPkgInfo giftPkgInfo = list.get(j);
                    // The first free package in any chain keeps the dot, and later chains skip the
                    // inner scan.
                    if (giftPkgInfo.isFree()) {
                        oldTabInfo.dot = true;
                        isDot = true;
                        break;
                    }
                }
            }
        }

        FreeGroupData freeGroupData = oldTabInfo.freeGroupData;
        if (freeGroupData != null && freeGroupData.giftPkgInfos != null) {
            for (GiftPkgInfo giftPkgInfo : freeGroupData.giftPkgInfos) {
                // Any package in the free group not yet bought keeps the dot.
                if (!giftPkgInfo.buyStatus()) {
                    oldTabInfo.dot = true;
                    isDot = true;
                    break;
                }
            }
        }

        // 活动页签
        if (oldTabInfo.windowType == 2) {
            // A windowType of 2 is taken to mean an activity tab; the cast throws
            // ClassCastException if the object is not an ActivityTabInfo.
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) oldTabInfo;
            if ("pay_progress".equals(activityTabInfo.activityType)
                    && activityTabInfo.activityTasks != null
                    && activityTabInfo.activityTasks.size() > 0
            ) {
                // For pay_progress, only the first task's packages are checked for rec_status 1.
                ActivityTask activityTask = activityTabInfo.activityTasks.get(0);
                list = activityTask.getGiftPkgInfos();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        GiftPkgInfo storeGiftPkgInfo = list.get(i);
                        if (storeGiftPkgInfo.rec_status == 1) {
                            oldTabInfo.dot = true;
                            isDot = true;
                            break;
                        }
                    }
                }
            }

            if (("mystery_store".equals(activityTabInfo.activityType)
                    || "black_mystery_store".equals(activityTabInfo.activityType))
                    && !((ActivityTabInfo) oldTabInfo).isRead
            ) {
                // Mystery store tabs keep the dot until isRead is set.
                oldTabInfo.dot = true;
                isDot = true;
            }

            if (activityTabInfo.activityTasks != null) {
                List<ActivityTask> activityTasks = activityTabInfo.activityTasks;
                for (int i = 0; i < activityTasks.size(); i++) {
                    // The loop breaks at the first rec_status of 1, so later group ids are
                    // skipped; that partial list is never sent, because it is sent only when isDot
                    // stayed false.
                    visitList.add(activityTasks.get(i).getGroup_id());
                    if (activityTasks.get(i).getRec_status() == 1) {
                        oldTabInfo.dot = true;
                        isDot = true;
                        break;
                    }
                }
            }

            if (activityTabInfo.growthFunds != null) {
                List<GrowthFund> growthFunds = activityTabInfo.growthFunds;
                for (GrowthFund fund : growthFunds) {
                    visitList.add(fund.getGroup_id());
                    // A growth fund with rec_status 1 counts only after the fund was bought
                    // (isBuyFund).
                    if (activityTabInfo.isBuyFund && fund.getRec_status() == 1) {
                        oldTabInfo.dot = true;
                        isDot = true;
                        break;
                    }
                }
            }

        }

        // The local dot, the extra entry dot and the left tabs are updated before the server call.
        // Both callbacks are empty, so a failed call leaves the tab cleared anyway.
        if (!isDot) {
            oldTabInfo.dot = false;
            KGGiftStore.get().getConfig().updateExtraEnterDot(oldTabInfo);
            notifyLeftTabUI();

            KGApi api = new KGApi();
            api.setGiftPkgChainVisited(visitList, new KGApi.LoadCallback<Object>() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onError(String error) {

                }
            });

        }
    }
}
