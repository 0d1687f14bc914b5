/*
 * Builds and runs the gift store window: a title bar with the title, close button, gold and
 * diamond counters, a store-type switch and a coupon entry, a left list of tabs, and a right
 * content area whose child depends on the current tab's windowType. Shared state lives in the
 * KGConfig from KGGiftStore.get().getConfig(): the tab list, currentTabIndex and each tab's
 * isCurrent flag, which this view reads and writes. The create and init overrides build the view
 * tree and must run in order, since the tab and content parents are added into ll_content and
 * sized from leftTabHeight. layoutViewAndUpdateData then resolves the current tab and fills the
 * right side, and tab clicks or switchTabInfo swap it later. Clicks from holders and activity
 * views return through three debounced callbacks, and most of them end by passing a PayParams to
 * startBuy.
 */
package com.lorlabex.giftstore.impl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.GroupGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.LeftTabAdapter;
import com.lorlabex.giftstore.impl.adapter.LeftTabHolder;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.impl.views.homepage.KGHomePageActivityView;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * Concrete store window that fills the KGGiftStoreView hooks and serves as the single click and
 * visibility listener for the tab list, the gift package list and every activity view it creates.
 */
public final class KGGiftStoreViewImpl extends KGGiftStoreView
        implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener,
        KGActivityView.OnActivityViewClickListener {
    /**
     * Black at alpha 127 of 255, so about half transparent; public and static, so it is one value
     * shared by every instance.
     */
    public static int SHADOW_COLOR = Color.argb(127, 0, 0, 0);
    /**
     * Horizontal list of gift package chains for tabs with windowType 1. It stays null until the
     * first such tab is shown, is then built once and reused on later switches, and is detached
     * from rl_right_parent when another tab type takes over.
     */
    public  RecyclerView           rv_gift_pkg_chain;
    /**
     * Store-type switch button. It starts INVISIBLE and updataTitleUiStatus later shows it or sets
     * it GONE; its id is the anchor diamondRl is placed left of.
     */
    private RelativeLayout         switchStoreRl;
    private TextView               tv_title;
    private TextView               tv_gold_count;
    private TextView               tv_diamond_count;
    /**
     * Diamond counter box holding tv_diamond_count, a diamond icon and an add icon; hidden until
     * updataTitleUiStatus decides from the mall type.
     */
    private RelativeLayout         diamondRl;
    private ImageView              iv_icon_gold;
    private ImageView              switchIconView;
    private TextView               switchTextView;
    /**
     * Loading overlay covering the whole window, toggled by showLoading, hideLoading and
     * showErrorView.
     */
    private KGLoadingView          kg_loading;
    /**
     * Left column inside ll_content that holds the Space and rv_tabs.
     */
    private RelativeLayout         rl_left_parent;
    /**
     * Right column inside ll_content that holds exactly one child at a time: rv_gift_pkg_chain, a
     * KGActivityView or a KGCommonActivityView.
     */
    private RelativeLayout         rl_right_parent;
    /**
     * Full-window container for the sold-out hint, filled lazily by showEmptyViewIfNeed.
     */
    private RelativeLayout         rl_empty;
    /**
     * Built on the first empty state and reused afterwards; null means the empty UI was never
     * needed.
     */
    private TextView               tv_empty_hint;
    /**
     * Built on the first error and reused afterwards; its null check guards the one-time build of
     * the whole error UI.
     */
    private TextView               tv_error_text;
    private RelativeLayout         rl_error;
    private RecyclerView           rv_tabs;
    private LinearLayout           ll_content;
    /**
     * windowId of the tab to reselect when data is laid out again. The constructors seed it,
     * setLastWindowId updates it after each selection, and findCurrentTabIndex reads it; null or
     * empty means fall back to the default tab.
     */
    private String                 mLastWindowId;
    /**
     * Height of the content row, that is the window height minus the title bar, set in
     * createContentAreaParent; the tab list, the gift list and the tab item height are all derived
     * from it.
     */
    private int                    leftTabHeight;
    private LeftTabAdapter         leftAdapter;
    private RightGiftPkgAdapter    rightGiftPkgAdapter;
    private LinearLayoutManager    llm_gift_pkg_chain;
    /**
     * Two-element array {windowId, groupId} that names the chain whose card currently shows its
     * description side; null when no card is flipped.
     */
    private String[]               showGiftPkgChainDescInfo;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime. All three click callbacks
     * share it, so a click in any of them blocks the others for 400 ms.
     */
    private long                   lastClickTime;
    private TextView               giftTipTv;
    /**
     * Full-window background for some activity types, hidden on each left-tab click and shown
     * again by createActivityTypeViewAndShow.
     */
    private ImageView              ivCriticalBg;
    private CouponAcqView          couponAcqView;
    /**
     * Highest item index seen on screen in the current tab. It only grows, is handed to BiUtil
     * when the tab is left or the window detaches, and is reset to 0 on tab switch and on attach.
     */
    private int                    maxVisibleItemPosition = 0;

    /**
     * Opens without a preferred tab: mLastWindowId stays null, so findCurrentTabIndex uses the
     * config's default tab.
     */
    public KGGiftStoreViewImpl(float width) {
        super(width);
    }

    /**
     * actionFrom is stored as the windowId to reopen at, so layoutViewAndUpdateData selects that
     * tab if it exists.
     */
    public KGGiftStoreViewImpl(float height, String actionFrom) {
        super(height);
        mLastWindowId = actionFrom; // the window_id to open at
    }

    public KGGiftStoreViewImpl(float height, String actionFrom, String tabData) {
        super(height);
        // Maps the window key in tabData to its windowId by scanning every tab; the loop does not
        // break, so with duplicate keys the last match wins, and with no match or an empty tabData
        // mLastWindowId stays null.
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) { // the window_key to open at
            if (!TextUtils.isEmpty(tabData) && tabData.equals(tabInfo.windowKey)) {
                mLastWindowId = tabInfo.windowId;
            }
        }
    }

    /**
     * Builds the title bar. Views are chained with LEFT_OF rules from the right edge: the close
     * button, the gold counter, the gold icon overlapping the counter's left end, the switch
     * button, the diamond box, then the coupon entry. Each anchor is added before the view that
     * refers to its id. ivCriticalBg is added first so every later child draws above it. The
     * method ends by filling the coupon text and the gold and diamond counts.
     */
    @Override
    protected void createTitleBarFirst(int top, int left) {
        Activity activity = KGTools.getActivity();

        int tvGoldHeight = KGGiftStore.realSize(37);
        int ivIconGoldSize = KGGiftStore.realSize(52);

        // The counter's left padding is half the icon size so its text starts clear of the
        // overlapping icon; taking realSize as identity, 52 / 2 = 26 and the counter width is 150
        // + 26 = 176.
        int tvGoldCountLeftMargin = ivIconGoldSize / 2;
        int tvGoldCountRightMargin = KGGiftStore.realSize(5);
        int tvGoldCountWidth = KGGiftStore.realSize(150) + tvGoldCountLeftMargin;

        // Added before every other title view and stretched over the whole window, so it acts as a
        // back layer that later children cover.
        ivCriticalBg = new ImageView(KGTools.getActivity());
        ivCriticalBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivCriticalBg, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ivCriticalBg.setVisibility(View.GONE);

        KGConfig config = KGGiftStore.get().getConfig();
        String urlTitleBg;
        int tvTitleWidth;
        // Only the returned status is used here, so a throwaway builder receives the text.
        // Statuses 0 and 1 are the ones where updateCouponTime hides the coupon entry, so the
        // title can take the long 478-wide background; any other status uses the short 323-wide
        // one to leave room for the coupon view.
        int couponStatus = config.gameCouponManage.getCouponText(new StringBuilder());
        if (couponStatus == 0 || couponStatus == 1) {
            urlTitleBg = "android_asset://kg-gift-store/sdk__window_title_bg.png";
            tvTitleWidth = KGGiftStore.realSize(478);
        } else {
            urlTitleBg = "android_asset://kg-gift-store/sdk__window_title_bg_short.png";
            tvTitleWidth = KGGiftStore.realSize(323);
        }
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        tv_title.setTextColor(Color.parseColor("#FFCAD7E3"));
        tv_title.setIncludeFontPadding(false);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        // The 110 left padding keeps the title text off the left part of the title background
        // image.
        tv_title.setPadding(KGGiftStore.realSize(110), KGGiftStore.realSize(6), KGGiftStore.realSize(36), 0);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                tvTitleWidth,
                KGGiftStore.realSize(51)
        );
        addView(tv_title, params2);
        // setWindowTitle reads tv_title's layout params for its fit box, so it can only run after
        // addView has attached them.
        setWindowTitle();

        ImgLoader.load(urlTitleBg).skipMemoryCache().asDrawable().into(tv_title);

        ImageView close_iv = new ImageView(activity);
        close_iv.setId(VTools.getId());
        close_iv.setBackground(null);
        close_iv.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams layoutParams;
        // When the display cutout is wider than 12 units the close button grows by the excess.
        // Taking realSize as identity with mCutout 40, the width is 88 + 40 - 12 = 116; with
        // mCutout 10 it stays at the fixed 142.
        int r = KGGiftStore.realSize(12);
        if (mCutout > r) {
            layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(88) + mCutout - r, KGGiftStore.realSize(66));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(142), KGGiftStore.realSize(66));
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(close_iv, layoutParams);
        // In the widened case the image goes through a nine-patch transform whose X division is
        // the single rightmost pixel column and whose Y division is the full height, so the added
        // width is taken from that last column.
        if (mCutout > r) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                    .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                        @Override
                        public int[] getDivX(int imgWidth) {
                            return new int[]{imgWidth - 1, imgWidth};
                        }

                        @Override
                        public int[] getDivY(int imgHeight) {
                            return new int[]{0, imgHeight};
                        }
                    })
                    .skipMemoryCache()
                    .asDrawable().into(close_iv);
        } else {
            ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                    .skipMemoryCache().into(close_iv);
        }

        // Closing goes through closeCurrentWindow of the base view rather than removing this view
        // directly.
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentWindow();
            }
        });

        tv_gold_count = new TextView(activity);
        tv_gold_count.setId(VTools.getId());
        tv_gold_count.setTextColor(Color.rgb(0xE0, 0xD6, 0xB5));
        // Size is given in raw pixels so it follows realSizeF scaling instead of the system font
        // scale.
        tv_gold_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        tv_gold_count.setGravity(Gravity.CENTER);
        tv_gold_count.setSingleLine();
        int paddingLeft = tvGoldCountLeftMargin;
        int paddingRight = tvGoldCountRightMargin;
        tv_gold_count.setPadding(paddingLeft, 0, paddingRight, 0);
        tv_gold_count.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                tvGoldCountWidth,
                tvGoldHeight
        );
        params3.rightMargin = KGGiftStore.realSize(5);
        params3.addRule(RelativeLayout.LEFT_OF, close_iv.getId());
        params3.topMargin = KGGiftStore.realSize(7);
        addView(tv_gold_count, params3);
        // The X and Y divisions are the single center pixel of the background image, so the
        // counter background is split at its middle row and column when sized to the view.
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int imgWidth) {
                        return new int[]{imgWidth / 2, imgWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int imgHeight) {
                        return new int[]{imgHeight / 2, imgHeight / 2 + 1};
                    }
                })
                .asDrawable().skipMemoryCache().into(tv_gold_count);

        iv_icon_gold = new ImageView(activity);
        iv_icon_gold.setId(VTools.getId());
        iv_icon_gold.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_icon_gold.setBackground(null);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                ivIconGoldSize,
                ivIconGoldSize
        );
        // Places the icon's right edge at the counter width minus its left padding away from the
        // close button. With realSize as identity, 176 - 26 = 150, while the counter spans 5 to
        // 181 from the close button, so the 52-wide icon covers the counter's left end.
        params4.rightMargin = tvGoldCountWidth - tvGoldCountLeftMargin;
        params4.addRule(RelativeLayout.LEFT_OF, close_iv.getId());
        addView(iv_icon_gold, params4);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(ivIconGoldSize).skipMemoryCache()
                .into(iv_icon_gold);

        switchStoreRl = new RelativeLayout(activity);
        switchStoreRl.setId(VTools.getId());
        RelativeLayout.LayoutParams paramsSstbtn = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(120f),
                KGGiftStore.realSize(30f)
        );
        paramsSstbtn.rightMargin = KGGiftStore.realSize(11f);
        paramsSstbtn.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
        paramsSstbtn.topMargin = KGGiftStore.realSize(10f);
        addView(switchStoreRl, paramsSstbtn);
        // INVISIBLE keeps the button's layout slot, so diamondRl, placed LEFT_OF it, stays
        // positioned until updataTitleUiStatus decides on GONE or VISIBLE.
        switchStoreRl.setVisibility(View.INVISIBLE);

        //创建diamond-UI
        diamondRl = new RelativeLayout(activity);
        diamondRl.setId(VTools.getId());
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(162f),
                KGGiftStore.realSize(33f)
        );
        params6.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
        params6.rightMargin = KGGiftStore.realSize(11f);
        params6.topMargin = KGGiftStore.realSize(7f);
        addView(diamondRl, params6);
        // Hidden until updataTitleUiStatus knows the mall type and the isPCDiamond flag.
        diamondRl.setVisibility(View.GONE);
        tv_diamond_count = new TextView(activity);
        tv_diamond_count.setId(VTools.getId());
        tv_diamond_count.setTextColor(Color.rgb(0xE0, 0xD6, 0xB5));
        tv_diamond_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        tv_diamond_count.setGravity(Gravity.CENTER);
        tv_diamond_count.setSingleLine();
        tv_diamond_count.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(130f),
                KGGiftStore.realSize(28f)
        );
        params7.bottomMargin = KGGiftStore.realSize(2f);
        params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(tv_diamond_count, params7);
        // Uses the same center-pixel stretch as the gold counter so both counters share one look.
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int imgWidth) {
                        return new int[]{imgWidth / 2, imgWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int imgHeight) {
                        return new int[]{imgHeight / 2, imgHeight / 2 + 1};
                    }
                })
                .asDrawable().into(tv_diamond_count);
        ImageView diamondIconView = new ImageView(activity);
        diamondIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams diamondParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(33f),
                KGGiftStore.realSize(33f)
        );
        diamondParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        diamondRl.addView(diamondIconView, diamondParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gift_diamond.png")
                .into(diamondIconView);

        ImageView ivAdd = new ImageView(activity);
        ivAdd.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(30f),
                KGGiftStore.realSize(30f)
        );
        addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(ivAdd, addParams);
        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__add_icon.png")
                .into(ivAdd);

        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_type_bg.png")
                .asDrawable().into(switchStoreRl);
        switchIconView = new ImageView(activity);
        switchIconView.setId(VTools.getId());
        switchIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams paramsSwitchIcon = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(30f),
                KGGiftStore.realSize(30f)
        );
        paramsSwitchIcon.leftMargin = KGGiftStore.realSize(2f);
        paramsSwitchIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        switchStoreRl.addView(switchIconView, paramsSwitchIcon);

        switchTextView = new TextView(activity);
        switchTextView.setTextColor(Color.parseColor("#FFFFFFCF"));
        switchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        switchTextView.setSingleLine();
        switchTextView.setGravity(Gravity.CENTER);
        switchTextView.setPadding(0, 0, KGGiftStore.realSize(4f), 0);
        // The text fills what the icon and its margin leave of the button: with realSize as
        // identity, 120 - 30 - 2 = 88 wide and the full 30 high.
        RelativeLayout.LayoutParams paramsSwitchText = new RelativeLayout.LayoutParams(
                paramsSstbtn.width - paramsSwitchIcon.width - KGGiftStore.realSize(2f),
                paramsSstbtn.height);
        paramsSwitchText.addRule(RelativeLayout.RIGHT_OF, switchIconView.getId());
        switchStoreRl.addView(switchTextView, paramsSwitchText);

        // Toggles isUseDiamond between 1 and 0, and if a store window is open, shows its loading
        // overlay and reloads data with source "web". The host callback then gets {code 0, message
        // ok, data {type changeMallType, mall_type}}; mall_type is read after the toggle, so it
        // reports the new value.
        switchStoreRl.setOnClickListener((view) -> {
            config.setIsUseDiamond(config.getIsUseDiamond() == 1 ? 0 : 1);
            KGGiftStoreView kgGiftStoreView = KGWindowManager
                    .getNativeWindow(KGGiftStoreView.class);
            if (kgGiftStoreView != null) {
                kgGiftStoreView.showLoading();
                KGGiftStore.get().requestInit(false, "web");
            }
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                JSONObject successObj = new JSONObject();
                JsonUtil.put(successObj, "code", 0);
                JsonUtil.put(successObj, "message", "ok");
                JSONObject dataObj = new JSONObject();
                JsonUtil.put(dataObj, "type", "changeMallType");
                JsonUtil.put(dataObj, "mall_type", config.getIsUseDiamond());
                JsonUtil.put(successObj, "data", dataObj);
                callback.onGiftStoreCallback(successObj);
            }
        });
        // The add icon only forwards an event with code 0 to the host callback and does nothing
        // else in this view; with no callback the tap has no effect.
        ivAdd.setOnClickListener((view) -> {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                JSONObject successObj = new JSONObject();
                JsonUtil.put(successObj, "code", 0);
                JsonUtil.put(successObj, "message", "ok");
                JSONObject dataObj = new JSONObject();
                JsonUtil.put(dataObj, "type", "openObterexPay");
                JsonUtil.put(successObj, "data", dataObj);
                callback.onGiftStoreCallback(successObj);
            }
        });

        //优惠码界面
        couponAcqView = new CouponAcqView(activity, KGGiftStore.realSize(161), KGGiftStore.realSize(47));
        // Sits left of diamondRl at the top edge with the same 161 by 47 size that was passed to
        // its constructor.
        couponAcqView.setId(VTools.getId());
        RelativeLayout.LayoutParams couponParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(161),
                KGGiftStore.realSize(47)
        );
        couponParams.addRule(RelativeLayout.LEFT_OF, diamondRl.getId());
        couponParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        couponParams.rightMargin = KGGiftStore.realSize(4);
        couponParams.topMargin = KGGiftStore.realSize(2);
        addView(couponAcqView, couponParams);
        // Acts only when the coupon status at tap time is 3. It then sends a recieve_coupon event
        // to the host and closes every window in the KGGiftStore group; both steps are skipped
        // when no callback is registered.
        couponAcqView.setOnClickListener((view)->{
            if(config.gameCouponManage.getCouponText(new StringBuilder()) == 3) {
                OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
                if (callback != null) {
                    JSONObject successObj = new JSONObject();
                    JsonUtil.put(successObj, "code", 0);
                    JsonUtil.put(successObj, "message", "ok");
                    JSONObject dataObj = new JSONObject();
                    JsonUtil.put(dataObj, "type", "recieve_coupon");
                    JsonUtil.put(successObj, "data", dataObj);
                    callback.onGiftStoreCallback(successObj);
                    //自动关闭商城
                    KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
                }
            }
        });
        // Initial fill; updateGoldCount posts its work, so the counter text is set after this pass
        // has attached the layout params.
        updateCouponTime();
        updateGoldCount();
    }

    /**
     * Maps the coupon status to the entry's look: 0 and 1 hide it, 2 shows the builder's text in a
     * distinct color, and 3, 4 and 5 show it in white. Any other status leaves the view as it was.
     * delayUpdateTask calls this every second, so the text is refreshed while the window stays
     * attached.
     */
    private void updateCouponTime(){
        KGConfig config = KGGiftStore.get().getConfig();
        StringBuilder builder = new StringBuilder();
        int status = config.gameCouponManage.getCouponText(builder);
        if(status == 0) {
            couponAcqView.setVisibility(GONE);
        }else if(status == 1) {
            couponAcqView.setVisibility(GONE);
        }else if(status == 2) {
            couponAcqView.setVisibility(VISIBLE);
            couponAcqView.setText(builder.toString(), Color.rgb(160,236,116));
        }
        else if(status == 3 || status == 4) {
            couponAcqView.setVisibility(VISIBLE);
            couponAcqView.setText(builder.toString(), Color.WHITE);
        }else if(status == 5){
            couponAcqView.setVisibility(VISIBLE);
            couponAcqView.setText(builder.toString(), Color.WHITE);
        }
    }

    @Override
    protected void createTitleBarLast(int top, int left) {
        // The tip is added after the title bar and content views, so it draws above them at the
        // bottom edge.
        addGiftTip();
    }

    @Override
    protected void onAttached() {
        // 更新时间
        delayUpdateTask.run();
        // delayUpdateTask.run() above has already started the one-second loop; the visibility
        // tracking restarts at 0 for this showing.
        maxVisibleItemPosition = 0;

        super.onAttached();
        // A reload is requested only when the config flags changed data or some chain or activity
        // has passed its end time, so a simple reopen reuses the loaded data.
        if (checkIsNeedRequestInit()) {
            showLoading();
            KGGiftStore.get().requestInit(false, "event");
        }
    }

    @Override
    protected void onDetached() {
        // Before detaching, the current tab's seen range and visible chain positions are reported.
        // This reads currentTabIndex as an index into the list, so it relies on that index being
        // in range whenever tabs exist.
        List<TabInfo> tabInfoList = KGGiftStore.get().getConfig().tabInfos();
        if (tabInfoList.size() > 0) {
            TabInfo tabInfo = tabInfoList.get(KGGiftStore.get().getConfig().currentTabIndex);
            BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfo, maxVisibleItemPosition, actionFrom);
            biCurrentShowGiftPkgChain(tabInfo);
        }
        // Removes the pending one-second task; the task also stops rescheduling itself once the
        // view is detached.
        removeCallbacks(delayUpdateTask);
        super.onDetached();
        // Flips any open description card back without rebinding items, since the list is leaving
        // the screen.
        cancelShowGiftPkgChainDesc(false);
    }

    @Override
    protected void createEmptyAndErrorViewParent(int top, int left) {
        // Both containers start empty and full-size; showEmptyViewIfNeed and showErrorView build
        // their contents on first use.
        rl_empty = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rl_empty, layoutParams);

        rl_error = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rl_error, layoutParams2);
    }

    @Override
    protected void createContentAreaParent(int width, int height) {
        // Horizontal row that holds the left tab column and the right content column.
        ll_content = new LinearLayout(KGTools.getActivity());
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setGravity(Gravity.CENTER);

        // Content starts below the 51-unit title bar and is as wide as the screen minus the
        // cutout. With realSize as identity and a 720 window height, leftTabHeight becomes 720 -
        // 51 = 669. It has to run before the left and right parent hooks, which add into
        // ll_content, and before initMainView, which reads leftTabHeight.
        int tbh = KGGiftStore.realSize(51);
        int contentWidth = UIUtil.scWidth() - mCutout;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentWidth,
                height - tbh
        );
        params.topMargin = tbh;
        addView(ll_content, params);

        leftTabHeight = params.height;
    }

    @Override
    protected void createLeftTabViewParent(int top, int left) {
        rl_left_parent = new RelativeLayout(getContext());

        // WRAP_CONTENT width makes the left column exactly as wide as its tab list, and the right
        // column takes the rest.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ll_content.addView(rl_left_parent, layoutParams);
    }

    @Override
    protected void createRightContentParent(int top, int left) {
        rl_right_parent = new RelativeLayout(getContext());

        // The right column is given full width and height inside the row.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        ll_content.addView(rl_right_parent, layoutParams2);
    }

    @Override
    protected void initMainView(int top, int left) {
        // A Space as wide as the cutout and as tall as the content row is added to the left column
        // before the tab list.
        Space space = new Space(getContext());
        RelativeLayout.LayoutParams spaceLayout = new RelativeLayout.LayoutParams(mCutout, leftTabHeight);
        rl_left_parent.addView(space, spaceLayout);

        Activity activity = KGTools.getActivity();

        // Tab list width includes the cutout, and items are 7 units narrower (162 - 155); that
        // difference becomes the list's right padding so items stop short of the background's
        // right edge.
        int tabWidth = KGGiftStore.realSize(162) + mCutout;
        int padding = KGGiftStore.realSize(30);
        int adapterWidth = KGGiftStore.realSize(155) + mCutout;

        rv_tabs = new RecyclerView(activity);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(activity));
        rv_tabs.setPadding(0, padding, tabWidth - adapterWidth, padding);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabWidth, leftTabHeight);
        rl_left_parent.addView(rv_tabs, layoutParams);

        // The nine-patch divisions are fixed at columns 0 to 70 of the image width, regardless of
        // the image's actual size.
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int imgWidth) {
                        return new int[]{0, 70};
                    }

                    @Override
                    public int[] getDivY(int imgHeight) {
                        return new int[]{0, imgHeight};
                    }
                })
                .asDrawable().into(rv_tabs);

        // Item height is the usable list height divided by 6.5, so six and a half tabs fill the
        // list. With leftTabHeight 669 and padding 30: (669 - 60) / 6.5 = 93.69, truncated to 93.
        int height = (int) (((leftTabHeight - padding * 2) / 6.5f));
        leftAdapter = new LeftTabAdapter(adapterWidth, height, mCutout);
        // This view receives tab clicks through onItemClick, where they are debounced and routed
        // to handleLeftTabItemClickEvent.
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    @Override
    protected void initLoading() {
        // Built as a plain child instead of a window-manager overlay, with a transparent
        // background so the store stays visible behind the spinner.
        kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
        kg_loading.setIsAddToWindowManager(false);
        kg_loading.setBackgroundColor(Color.TRANSPARENT);
        addView(kg_loading, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showLoading() {
        kg_loading.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        kg_loading.setVisibility(View.GONE);
    }

    /**
     * 更新金币和钻石数量
     */
    @Override
    public void updateGoldCount() {
        // Posted to the view's queue so it runs on the UI thread after layout params exist. The
        // paint size is reset to 20 before each fit, so the starting size does not depend on
        // earlier calls; the diamond count is turned into text with String.valueOf.
        post(new Runnable() {
            @Override
            public void run() {
                KGConfig config = KGGiftStore.get().getConfig();
                ViewGroup.LayoutParams params = tv_gold_count.getLayoutParams();
                tv_gold_count.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(tv_gold_count, config.gold(), params.width, params.height);

                ViewGroup.LayoutParams diamondParams = tv_diamond_count.getLayoutParams();
                tv_diamond_count.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(tv_diamond_count, String.valueOf(config.diamond), diamondParams.width, diamondParams.height);
            }
        });
    }

    @Override
    public void notifyLeftTabUI() {
        // Skipped before initMainView has built the adapter and after the window detaches.
        if (leftAdapter == null || isDetached()) {
            return;
        }
        leftAdapter.notifyDataSetChanged();
    }

    @Override
    public void layoutViewAndUpdateData(boolean resetCurTabIndex, String tagData) {
        // Order matters: the title and error state are reset first, then the tab index is
        // resolved, marked current and remembered in mLastWindowId before the right side is built
        // from it. With no tabs both columns are hidden and only the empty view shows; with one
        // tab the tab list is hidden and only content shows; with two or more the list is refilled
        // and shown.
        setWindowTitle();
        showErrorView(false);

        showEmptyViewIfNeed();
        List<TabInfo> list = KGGiftStore.get().getConfig().tabInfos();

        switch (list.size()) {
            case 0:
                setLastWindowId();
                rl_left_parent.setVisibility(GONE);
                rl_right_parent.setVisibility(GONE);
                break;
            case 1:
                findCurrentTabIndex();
                setCurrentTabSelected();
                setLastWindowId();
                rv_tabs.setVisibility(View.GONE);
                rl_left_parent.setVisibility(VISIBLE);
                rl_right_parent.setVisibility(VISIBLE);
                handleSwitchLayout(true);
                break;
            default:
                findCurrentTabIndex();
                setCurrentTabSelected();
                setLastWindowId();
                createLeftTabs();
                rv_tabs.setVisibility(VISIBLE);
                leftAdapter.updateAllData(list);
                leftAdapter.notifyDataSetChanged();
                rl_left_parent.setVisibility(VISIBLE);
                rl_right_parent.setVisibility(VISIBLE);
                handleSwitchLayout(false);
                break;
        }

        // The tab list scrolls to the config's default tab index, not currentTabIndex, and the
        // opening of the tab is reported.
        if (resetCurTabIndex) {
            scrollTabPosition(rv_tabs.getLayoutManager(), KGGiftStore.get().getConfig().getDefTabIndex());
            initOpenTabWindowBI();
        }
        // The switch button and diamond box depend on the mall type, which may have changed with
        // the reload.
        updataTitleUiStatus();
    }

    /**
     * 根据商城类型更新标题栏的切换按钮和钻石显示
     */
    private void updataTitleUiStatus() {
        // When the type switch is enabled, the icon and label show the other mall type. The
        // diamond box shows in diamond mode or when isPCDiamond is set. It is anchored left of the
        // switch button when that button is visible, otherwise left of the gold icon, because the
        // switch is GONE in that branch.
        boolean isUseDiamond = KGGiftStore.get().getConfig().isUseDiamond();
        if (KGGiftStore.get().getConfig().mallTypeSwitchOpen) {
            ImgLoader.load(isUseDiamond ? "android_asset://kg-gift-store/kg_gift_store__switch_store_cash_icon.png" : "android_asset://kg-gift-store/kg_gift_store__switch_store_diamond_icon.png")
                    .asDrawable().into(switchIconView);
            switchStoreRl.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) switchTextView.getLayoutParams();
            switchTextView.getPaint().setTextSize(KGGiftStore.realSizeF(18));
            TvUtil.autoFitTextWithNoPadding(switchTextView,
                    UIUtil.getString(getContext(),
                            isUseDiamond ? "kg_gift_store__iap_store_switch_cash_button" : "kg_gift_store__iap_store_switch_diamond_button"
                    ), params2.width, params2.height);
            if (!isUseDiamond && !KGGiftStore.get().getConfig().isPCDiamond) {
                diamondRl.setVisibility(GONE);
            } else {
                RelativeLayout.LayoutParams diamondParams = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                diamondParams.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
                diamondRl.setLayoutParams(diamondParams);
                diamondRl.setVisibility(VISIBLE);
            }
        } else {
            switchStoreRl.setVisibility(GONE);

            if (!isUseDiamond && !KGGiftStore.get().getConfig().isPCDiamond) {
                diamondRl.setVisibility(GONE);
            } else {
                RelativeLayout.LayoutParams diamondParams = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                diamondParams.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
                diamondRl.setLayoutParams(diamondParams);
                diamondRl.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The cast to LinearLayoutManager sits inside the try, so a null or different manager is
     * logged instead of thrown.
     */
    private void scrollTabPosition(RecyclerView.LayoutManager manager, int index) {
        try {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(index, 0);
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[scrollTabPosition]", e);
        }
    }

    /**
     * Sets currentTabIndex from mLastWindowId. The search runs from the end, so with duplicate
     * windowIds the last one is chosen. If the remembered tab no longer exists, the default index
     * is used and a toast says the activity was refreshed; with no remembered id the default is
     * used silently.
     */
    private void findCurrentTabIndex() {
        KGConfig config = KGGiftStore.get().getConfig();

        List<TabInfo> list = config.tabInfos();
        if (!TextUtils.isEmpty(mLastWindowId)) {
            TabInfo info = null;
            TabInfo temp;
            for (int i = list.size() - 1; i >= 0; i--) {
                temp = list.get(i);
                if (temp.windowId.equals(mLastWindowId)) {
                    config.currentTabIndex = i;
                    info = temp;
                    break;
                }
            }
            if (info == null) {
                config.initDefaultTabIndex();
                showToastIfCurrentWindowChanged();
            }
        } else {
            config.initDefaultTabIndex();
        }
    }

    /**
     * Sets only the current tab's flag; other tabs' flags are cleared by the click and switch
     * handlers. The index must be in range, which holds because it is only called when at least
     * one tab exists.
     */
    private void setCurrentTabSelected() {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo info = config.tabInfos().get(config.currentTabIndex);
        info.isCurrent = true;
    }

    /**
     * Builds the right side for the current tab. Its chains are first marked read through the base
     * class. Type -1 gets a common view, type 1 the chain list, type 2 an activity view; other
     * types leave the right side unchanged.
     */
    private void handleSwitchLayout(boolean creatAll) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo info = config.tabInfos().get(config.currentTabIndex);
        super.requestSetGiftPkgChainRead(info);
        switch (info.windowType) {
            case -1:
                createCommonViewAndShow(info);
                break;
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rightGiftPkgAdapter.updateAllData(info.giftPkgChainInfos);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // Posted so the list has laid out before the last visible position is read; that
                // position seeds maxVisibleItemPosition for the tab's first screen.
                rv_gift_pkg_chain.post(new Runnable() {
                    @Override
                    public void run() {
                        int last = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (last > maxVisibleItemPosition) {
                            maxVisibleItemPosition = last;
                        }
                    }
                });
                //设置右边大背景
                updateBg(ImgToUrl.keyToUrl(big_background(info.giftPkgChainInfos)));
                break;
            case 2:
                createActivityTypeViewAndShow((ActivityTabInfo) info);
                break;
        }
    }

    /**
     * Reports opening the current tab with false as its second argument, while tab clicks pass
     * true; nothing is sent when there are no tabs.
     */
    private void initOpenTabWindowBI() {
        List<TabInfo> infoList = KGGiftStore.get().getConfig().tabInfos();
        if (!infoList.isEmpty()) {
            BiUtil.get().switchTabWindow(
                    infoList.get(KGGiftStore.get().getConfig().currentTabIndex),
                    false);
        }
    }

    @Override
    public void loadErrorView() {
        // Shows the error view, which also hides the loading overlay and the content row.
        showErrorView(true);
    }

    @Override
    public void notifyUIDataChanged() {
        // The index is resolved again because the tab list may have changed. If it is out of range
        // the window closes: with an empty list the default index is not below size 0, so the
        // window closes. Type 1 rebinds the chain list, type 2 pushes the new data into the
        // activity view already on screen, and type -1 is left as it is.
        List<TabInfo> tabInfoList = KGGiftStore.get().getConfig().tabInfos();
        findCurrentTabIndex();

        if (KGGiftStore.get().getConfig().currentTabIndex < tabInfoList.size()) {
            TabInfo tabInfo = tabInfoList.get(KGGiftStore.get().getConfig().currentTabIndex);
            switch (tabInfo.windowType) {
                case 1:
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    View child = rl_right_parent.getChildAt(0);
                    if (child instanceof KGActivityView) {
                        KGActivityView ActivityView = (KGActivityView) child;
                        ActivityView.updateData((ActivityTabInfo) tabInfo);
                        ActivityView.updateUI();
                    }
                    break;
            }
        } else {
            closeCurrentWindow();
        }
    }

    // 点击防抖
    @Override
    public void onClick(View view, View view2, int pos) {
        // elapsedRealtime is monotonic, so wall-clock changes do not break the 400 ms debounce.
        // The view is matched against each activity type in turn and the first match wins; an
        // unmatched view still resets lastClickTime.
        long nowClickTime = SystemClock.elapsedRealtime();
        if ((nowClickTime - lastClickTime) < 400) return;
        lastClickTime = nowClickTime;
        if (view instanceof ActivitySingleGiftPkgViewImpl) {
            handleSingleGiftPkgActivity((ActivitySingleGiftPkgViewImpl)view, view2, pos);
        } else if (view instanceof ActivityOptionalGiftViewImpl) {
            handleOptionalGiftFreePkgEvent((ActivityOptionalGiftViewImpl) view, view2, pos);
        } else if (view instanceof ActivityAccumulatedSpendNViewImpl) {
            // 累计消费礼包免费版
            handleAccumulatedGiftFreePkgEvent((ActivityAccumulatedSpendNViewImpl) view, view2, pos);
        } else if (view instanceof ActivityTaskCardViewImpl) {
            handleTaskCardPkgActivity((ActivityTaskCardViewImpl) view, view2, pos);
        } else if (view instanceof ActivityMysteryStoreViewImpl) {
            handleMysteryStoreViewImpl((ActivityMysteryStoreViewImpl) view, view2, pos);
        } else if (view instanceof ActivityBlackMysteryStoreViewImpl) {
            handleBlackMysteryStoreViewImpl((ActivityBlackMysteryStoreViewImpl)view, view2, pos);
        }
    }

    /*
    处理神秘商店点击事件
     */
    private void handleMysteryStoreViewImpl(ActivityMysteryStoreViewImpl view, View view2, int pos){
        // Buys the first package of the chain at pos, so each chain here is treated as a
        // single-package item.
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(pos);
        PayParams payParams = new PayParams();
        payParams
                .windowInfo(tabInfo)
                .chainInfo(chainInfo)
                .chainIndex(pos)
                .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                .giftPkgIndex(0)
                .actionFrom(actionFrom);
        super.startBuy(payParams);
    }

    /*
     处理黑礼盒点击事件
     */
    private void handleBlackMysteryStoreViewImpl(ActivityBlackMysteryStoreViewImpl view, View view2, int pos){
        // Same flow as the mystery store: the chain at pos and its first package go to startBuy.
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(pos);
        PayParams payParams = new PayParams();
        payParams
                .windowInfo(tabInfo)
                .chainInfo(chainInfo)
                .chainIndex(pos)
                .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                .giftPkgIndex(0)
                .actionFrom(actionFrom);
        super.startBuy(payParams);
    }


    /**
     * Click callback for nested lists that pass an owner tag plus a chain index and a package
     * index. The checks are separate ifs, not else-ifs, but each tests a different class; an
     * unmatched tag still resets the debounce time.
     */
    @Override
    public void onClick(Object tag, View view, int ppos, int gpos) {
        long nowClickTime = SystemClock.elapsedRealtime();
        if ((nowClickTime - lastClickTime) < 400) return;
        lastClickTime = nowClickTime;
        if (tag instanceof OptionalGiftPkgAdapter.OptionalGiftPkgHolder) {
            handleOptionalGiftItemEvent((OptionalGiftPkgAdapter.OptionalGiftPkgHolder) tag, view, ppos, gpos);
        }
        if (tag instanceof ActivityAccumulatedSpendNViewImpl) {
            // 累计消费礼包付费版
            handleAccumulatedGiftPkgEvent((ActivityAccumulatedSpendNViewImpl) tag, view, ppos, gpos);
        }
        if (tag instanceof ActivityCumulativePurchaseViewImpl) {
            handleCumulativePurchaseViewImpl((ActivityCumulativePurchaseViewImpl) tag, view, ppos, gpos);
        }
        if(tag instanceof KGHomePageActivityView){
            handleHomePageViewImpl((KGHomePageActivityView) tag, view, ppos, gpos);
        }
    }

    /*
    处理推荐页购买事件
     */
    private void handleHomePageViewImpl(KGHomePageActivityView view, View view2, int ppos, int gpos){
        // Only taps on the view's price text buy; ppos selects the chain and gpos the package
        // inside it.
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(ppos);
        if(view2 == view.priceTv) {
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(ppos)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(gpos))
                    .giftPkgIndex(gpos)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /*
     处理累计购买
     */
    private void handleCumulativePurchaseViewImpl(ActivityCumulativePurchaseViewImpl view, View view2, int ppos, int gpos) {
        // A tap on a CumulativeBoxView buys the task at ppos, converted to a chain, and also
        // passes the task list and index. A tap from a RecyclerView buys a regular chain from the
        // tab. Any other view does nothing.
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (view2 instanceof CumulativeBoxView) {
            GiftPkgChainInfo chainInfo = activityTasks.get(ppos).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(ppos)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(gpos))
                    .giftPkgIndex(gpos)
                    .activityTask(activityTasks)
                    .activityTaskIndex(ppos)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        } else if (view2 instanceof RecyclerView) {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(ppos);
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(ppos)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(gpos))
                    .giftPkgIndex(gpos)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    // 点击防抖
    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // Same 400 ms debounce as the other click callbacks. Left-tab switching is wrapped so any
        // Throwable during the switch is logged instead of ending the app; the holder clicks are
        // not wrapped.
        long nowClickTime = SystemClock.elapsedRealtime();
        if ((nowClickTime - lastClickTime) < 400) return;
        lastClickTime = nowClickTime;
        if (holder instanceof LeftTabHolder) {
            try {
                handleLeftTabItemClickEvent((LeftTabHolder) holder, view, position);
            } catch (Throwable e) {
                KGLog.e("[sdk-log-gift-store]", "Exception when switching gift pack mall tabs!!!", e);
            }
        } else if (holder instanceof BigGiftPkgHolder) {
            handleBigGiftPkgItemClickEvent((BigGiftPkgHolder) holder, view, position);
        } else if (holder instanceof SmallGiftPkgHolder) {
            handleSmallGiftPkgItemClickEvent((SmallGiftPkgHolder) holder, view, position);
        } else if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) holder, view, position);
        } else if (holder instanceof GroupGiftPkgHolder) {
            handleGroupGiftPkgItemEvent((GroupGiftPkgHolder) holder, view, position);
        }

    }

    /**
     * Activity views report their furthest visible item here; only larger values are kept, so
     * scrolling back does not lower the reported reach.
     */
    @Override
    public void onMaxItemPositionChanged(int maxVisiblePosition) {
        if (maxVisiblePosition > maxVisibleItemPosition) {
            maxVisibleItemPosition = maxVisiblePosition;
        }
    }

    private void setWindowTitle() {
        // Text size is reset to 24 before each fit so the result depends only on the current
        // title.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24f));
        String title = KGGiftStore.get().getConfig().pageTitle;
        TvUtil.autoFitText(tv_title, title, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
    }

    /**
     * A negative index clears the remembered id, so the next findCurrentTabIndex falls back to the
     * default tab.
     */
    private void setLastWindowId() {
        KGConfig config = KGGiftStore.get().getConfig();
        if (config.currentTabIndex < 0) {
            mLastWindowId = null;
        } else {
            mLastWindowId = config.tabInfos().get(config.currentTabIndex).windowId;
            KGLog.i("[sdk-log]", "[KGGiftStoreViewImpl|setLastWindowId]==> currentTabIndex: ", config.currentTabIndex);
        }
    }

    /**
     * The hasDataChanged flag is consumed here, so a single change causes one reload. Otherwise a
     * reload is needed when any type 1 chain, or any type 2 tab itself, has an endTime above 0
     * that is not after the synced server time. For example, endTime 1000 with server time 1000
     * triggers it, while endTime 0 never does.
     */
    private boolean checkIsNeedRequestInit() {
        if (KGGiftStore.get().getConfig().hasDataChanged) {
            KGGiftStore.get().getConfig().hasDataChanged = false;
            return true;
        }

        long serverTime = KGGiftStore.get().getConfig().syncServerTime();
        List<TabInfo> tabList = KGGiftStore.get().getConfig().tabInfos();
        for (int i = 0; i < tabList.size(); i++) {
            TabInfo tabInfo = tabList.get(i);
            switch (tabInfo.windowType) {
                case 1:
                    List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
                    GiftPkgChainInfo chainInfo;
                    for (int j = 0; j < giftPkgChainInfos.size(); j++) {
                        chainInfo = giftPkgChainInfos.get(j);
                        if (chainInfo.endTime > 0 && chainInfo.endTime <= serverTime) {
                            return true;
                        }
                    }
                    break;
                case 2:
                    ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                    if (activityTabInfo.endTime > 0 && activityTabInfo.endTime <= serverTime) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * The new index is stored before the comparison, so tapping the current tab only rewrites the
     * same value. On a change, both tab rows are rebound, any open description is closed, and the
     * old tab's reach is reported before maxVisibleItemPosition is reset. Then the right side is
     * rebuilt for the new tab and the new windowId is remembered.
     */
    private void handleLeftTabItemClickEvent(LeftTabHolder holder, View view, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        int oldIndex = config.currentTabIndex;
        config.currentTabIndex = position;
        if (oldIndex != position) {
            // Hidden on every switch; createActivityTypeViewAndShow shows it again for the
            // activity types that use it.
            ivCriticalBg.setVisibility(View.GONE);
            //更新数据存储器：旧标签中礼包当前显示的索引、新标签的索引
            List<TabInfo> list = config.tabInfos();
            list.get(oldIndex).isCurrent = false;
            TabInfo info = list.get(position);
            info.isCurrent = true;
            super.requestSetGiftPkgChainRead(info);
            holder.getAdapter().notifyItemChanged(oldIndex);
            holder.getAdapter().notifyItemChanged(position);
            // 取消展示介绍rv
            cancelShowGiftPkgChainDesc(false);
            // BI上报
            BiUtil.get().beforeSeenGiftPkgChainNoOptional(list.get(oldIndex), maxVisibleItemPosition, actionFrom);
            maxVisibleItemPosition = 0;
            BiUtil.get().switchTabWindow(info, true);

            switch (info.windowType) {
                case -1:
                    rl_right_parent.removeAllViews();
                    createCommonViewAndShow(info);
                    break;
                // For type 1 the right column is not cleared here, since
                // createGiftPkgChainRecyclerViewAndShow swaps its own list in and keeps it if it
                // is already there.
                case 1:
                    createGiftPkgChainRecyclerViewAndShow();
                    rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                    // The adapter ends this block empty whenever the new tab has chains, and is
                    // refilled in the posted runnable right after startLayoutAnimation, so the
                    // slide-in runs over the new items on the next frame.
                    rightGiftPkgAdapter.updateAllData(info.giftPkgChainInfos);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    if (rightGiftPkgAdapter.getData().size() > 0) {
                        rightGiftPkgAdapter.updateAllData(null);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                    rv_gift_pkg_chain.post(new Runnable() {
                        @Override
                        public void run() {
                            rv_gift_pkg_chain.startLayoutAnimation();
                            rightGiftPkgAdapter.updateAllData(info.giftPkgChainInfos);
                            rightGiftPkgAdapter.notifyDataSetChanged();
                        }
                    });
                    //设置右边大背景
                    updateBg(ImgToUrl.keyToUrl(big_background(info.giftPkgChainInfos)));
                    break;
                case 2:
                    rl_right_parent.removeAllViews();
                    createActivityTypeViewAndShow((ActivityTabInfo) info);
                    break;
            }

            setLastWindowId();
            showEmptyViewIfNeed();
        }
    }

    /**
     * Returns the big_bg entry of the first chain's image map; a null or empty list, or a null
     * map, gives null. The result is a key that callers pass through ImgToUrl.keyToUrl before
     * updateBg.
     */
    public String big_background(List<GiftPkgChainInfo> giftPkgChainInfos) {
        if (giftPkgChainInfos == null) {
            return null;
        }

        if (giftPkgChainInfos.size() > 0) {
            GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(0);
            return chainInfo.imgSrc != null ? chainInfo.imgSrc.get("big_bg") : null;
        }

        return null;
    }

    /**
     * Tells buttons apart by view identity. The back button flips the card to its front; the
     * question mark first closes any other open description, rebinding that row, then records and
     * flips this one. The arrows step curGiftPkgIndex only inside 0 to size - 1: with 3 packages
     * at index 2 the right arrow does nothing. The price button buys the package now shown.
     */
    private void handleBigGiftPkgItemClickEvent(BigGiftPkgHolder holder, View view, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo info = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = info.giftPkgChainInfos.get(position);
        if (view == holder.iv_desc_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(position, "desc");
        } else if (view == holder.v_question_mark) {
            // 取消之前展示的展示介绍rv
            cancelShowGiftPkgChainDesc(true);

            showGiftPkgChainDescInfo = new String[]{info.windowId, chainInfo.groupId};
            chainInfo.isFront = false;
            // The left edge is read before the rebind; a negative value means the card is partly
            // scrolled off the left, so the list scrolls it back into view.
            int curTransX = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(position, "desc");
            if (curTransX < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }
        } else if (view == holder.iv_left_arrow) {
            if (chainInfo.curGiftPkgIndex - 1 >= 0) {
                chainInfo.curGiftPkgIndex--;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.iv_right_arrow) {
            if (chainInfo.curGiftPkgIndex + 1 < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex++;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.rl_price_btn) {
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(info)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * Same handling as the big card, with this holder's own view names for the question mark, back
     * and price buttons.
     */
    private void handleSmallGiftPkgItemClickEvent(SmallGiftPkgHolder holder, View view, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo info = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = info.giftPkgChainInfos.get(position);
        if (view == holder.v_question_mark) {
            cancelShowGiftPkgChainDesc(true);
            showGiftPkgChainDescInfo = new String[]{info.windowId, chainInfo.groupId};
            chainInfo.isFront = false;

            int curTransX = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(position, "desc");
            if (curTransX < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }
        } else if (view == holder.iv_reverse_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(position, "desc");
        } else if (view == holder.iv_left_arrow) {
            if (chainInfo.curGiftPkgIndex - 1 >= 0) {
                chainInfo.curGiftPkgIndex--;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.iv_right_arrow) {
            if (chainInfo.curGiftPkgIndex + 1 < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex++;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.tv_price) {
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(info)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder holder, View view, int position) {
        // Only the price text buys; the package is the one at the chain's curGiftPkgIndex.
        if (view == holder.tv_price) {
            // 价格按钮点击事件
            ActivityTabInfo info = (ActivityTabInfo) KGGiftStore.get().getConfig().tabInfos().get(KGGiftStore.get().getConfig().currentTabIndex);
            GiftPkgChainInfo chainInfo = info.giftPkgChainInfos.get(position);
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(info)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);

        }
    }

    /**
     * These views hold one chain at index 0, so pos chooses the package inside it, and only the
     * price area triggers a purchase.
     */
    private void handleSingleGiftPkgActivity(ActivitySingleGiftPkgViewImpl view, View view2, int pos){
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);
        if(view2 == view.rl_price_parent){
            GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(pos);

            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(pkgInfo)
                    .giftPkgIndex(pos)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * pgIdx picks the chain and gpIdx the package; only the price text buys.
     */
    private void handleOptionalGiftItemEvent(OptionalGiftPkgAdapter.OptionalGiftPkgHolder holder, View view, int pgIdx, int gpIdx) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(pgIdx);
        if (view == holder.tv_price) {
            GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(gpIdx);

            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(pgIdx)
                    .giftPkgInfo(pkgInfo)
                    .giftPkgIndex(gpIdx)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * The free package is not part of the tab's chain list, so a one-package chain is built from
     * freeGroupData with index 0. Without freeGroupData the tap is logged and ignored; only the
     * free icon reacts.
     */
    private void handleOptionalGiftFreePkgEvent(ActivityOptionalGiftViewImpl view, View view2, int pos) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        if (view2 == view.ivFree) {
            FreeGroupData freeGroupData = tabInfo.freeGroupData;
            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = freeGroupData.getGroupId();
            chainInfo.name = freeGroupData.getName();
            chainInfo.desc = freeGroupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * Same free-package path as the optional view, triggered by the free gift box.
     */
    private void handleAccumulatedGiftFreePkgEvent(ActivityAccumulatedSpendNViewImpl view, View view2, int pos) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        if (view2 == view.freeGiftBoxView) {
            FreeGroupData freeGroupData = tabInfo.freeGroupData;
            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = freeGroupData.getGroupId();
            chainInfo.name = freeGroupData.getName();
            chainInfo.desc = freeGroupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /*
    处理任务卡礼包购买事件
     */
    private void handleTaskCardPkgActivity(ActivityTaskCardViewImpl view, View view2, int pos) {
        // Only the buy text reacts; pos picks a package within the tab's first chain.
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        if (view2 == view.tvBuy) {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(pos))
                    .giftPkgIndex(pos)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * Without a task list nothing happens. The prop icon, or the buy button with pos2 1, buys task
     * pos converted to a chain and passes the task list and index. The buy button with pos2 0
     * reports the event and opens the payment page through KGHelper instead of buying.
     */
    private void handleAccumulatedGiftPkgEvent(ActivityAccumulatedSpendNViewImpl view, View view2, int pos, int pos2) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (activityTasks == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }
        if (view.mPropIconView == view2 || (view.tv_buy == view2 && pos2 == 1)) {
            GiftPkgChainInfo chainInfo = activityTasks.get(pos).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(pos)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                    .giftPkgIndex(0)
                    .activityTaskIndex(pos)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        } else if (view.tv_buy == view2 && pos2 == 0) {
            BiUtil.get().gotoToPay(tabInfo, actionFrom);
            new KGHelper().gotoPay();
        }
    }

    /**
     * Only the nested single-package view's price area buys; the package is the chain's current
     * one.
     */
    private void handleGroupGiftPkgItemEvent(GroupGiftPkgHolder holder, View view, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);
        if (view == holder.activitySingleGiftPkgView.rl_price_parent) {
            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * Reuses the tab list when it exists, only making it visible. Otherwise it builds one with the
     * same sizing and background as initMainView, but inserts it as the first child of ll_content
     * instead of into the left column.
     */
    private void createLeftTabs() {
        if (rv_tabs != null) {
            rv_tabs.setVisibility(VISIBLE);
            return;
        }

        Activity activity = KGTools.getActivity();

        int tabWidth = KGGiftStore.realSize(162) + mCutout;
        int padding = KGGiftStore.realSize(30);
        int adapterWidth = KGGiftStore.realSize(155) + mCutout;

        rv_tabs = new RecyclerView(activity);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(activity));
        rv_tabs.setPadding(0, padding, tabWidth - adapterWidth, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, leftTabHeight);
        ll_content.addView(rv_tabs, 0, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int imgWidth) {
                        return new int[]{0, 70};
                    }

                    @Override
                    public int[] getDivY(int imgHeight) {
                        return new int[]{0, imgHeight};
                    }
                })
                .asDrawable().into(rv_tabs);

        int height = (int) (((leftTabHeight - padding * 2) / 6.5f));
        leftAdapter = new LeftTabAdapter(adapterWidth, height, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    /**
     * 创建礼包链列表的RecyclerView，并设置显示
     */
    private void createGiftPkgChainRecyclerViewAndShow() {
        // Built once on the first type 1 tab and reused afterwards. Items are leftTabHeight - 30
        // high. Right padding of 10 plus the cutout, with clipToPadding off, lets the last card
        // scroll clear of the cutout while cards still draw across the padding. An idle-scroll
        // listener keeps maxVisibleItemPosition current.
        if (rv_gift_pkg_chain == null) {
            Activity activity = KGTools.getActivity();

            rv_gift_pkg_chain = new RecyclerView(activity);
            rv_gift_pkg_chain.setClipToPadding(false);
            rv_gift_pkg_chain.setHasFixedSize(true);
            rv_gift_pkg_chain.setItemAnimator(null);
            rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(10) + mCutout, 0);
            llm_gift_pkg_chain = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rv_gift_pkg_chain.setLayoutManager(llm_gift_pkg_chain);

            int padding = KGGiftStore.realSize(30);

            rightGiftPkgAdapter = new RightGiftPkgAdapter(leftTabHeight - padding);
            rightGiftPkgAdapter.setOnItemClickListener(this);
            rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);

            // set item animation
            setLayoutAnimation(rv_gift_pkg_chain);

            rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int last = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (last > maxVisibleItemPosition) {
                            maxVisibleItemPosition = last;
                        }
                    }
                }
            });
        }

        // Three cases: an empty column gets the list, a column holding another view is cleared
        // first, and a column already holding the list is left alone so its scroll position is
        // kept.
        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() == 0) {
            int h = leftTabHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_right_parent.addView(rv_gift_pkg_chain, layoutParams);
        } else {
            if (rl_right_parent.getChildAt(0) != rv_gift_pkg_chain) {
                rl_right_parent.removeAllViews();
                int h = leftTabHeight;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rl_right_parent.addView(rv_gift_pkg_chain, layoutParams);
            }
        }
    }

    /**
     * Bottom tip built from the compliance text. When a privacy URL is configured, a space and the
     * policy text are appended with a clickable span that opens the URL and a color span.
     * LinkMovementMethod is what lets the ClickableSpan receive taps. Any Throwable leaves the tip
     * out rather than breaking window setup.
     */
    private void addGiftTip() {
        try {
            giftTipTv = new TextView(getContext());
            giftTipTv.setGravity(Gravity.CENTER);
            giftTipTv.setMovementMethod(LinkMovementMethod.getInstance());
            giftTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(14f));
            giftTipTv.setTextColor(Color.parseColor("#FFFFFF"));

            {
                String complianceTips = UIUtil.getString(getContext(), "kg_gift_store__compliance_tips");
                String mallPrivacyUrl = KGGiftStore.get().getConfig().getMallPrivacyUrl();
                String privacyPolicy;
                SpannableString spannableString;
                if (!TextUtils.isEmpty(mallPrivacyUrl)) {
                    privacyPolicy = UIUtil.getString(getContext(), "kg_gift_store__refund_policy");
                    String string = complianceTips + " " + privacyPolicy;
                    spannableString = new SpannableString(string);
                    SpanUtil.appendSpan(spannableString, privacyPolicy, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Util.openUrl(KGTools.getActivity(), mallPrivacyUrl);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#BAAD82"));
                            ds.setUnderlineText(true);
                        }
                    });
                    SpanUtil.appendSpan(spannableString, privacyPolicy, new ForegroundColorSpan(Color.parseColor("#BAAD82")));
                } else {
                    spannableString = new SpannableString(complianceTips);
                }
                giftTipTv.setText(spannableString);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = KGGiftStore.realSize(1);
            layoutParams.height = KGGiftStore.realSize(20);
            addView(giftTipTv, layoutParams);
        } catch (Throwable tr) {
        }

    }

    /**
     * Three activity types show the full-window background, loading the tab's own image with a
     * local fallback for both loading and failure. An existing activity view is updated in place
     * only when both its activity type and windowId match; otherwise it is replaced and the
     * slide-in animation is set on the column.
     */
    private void createActivityTypeViewAndShow(ActivityTabInfo tabInfo) {
        //关键礼包使用本地默认背景
        if (tabInfo.activityType.equals("pay_progress")
                || tabInfo.activityType.equals("task_card")
        || tabInfo.activityType.equals("mystery_store")) {
            ivCriticalBg.setVisibility(View.VISIBLE);
            GiftImgLoader.load(tabInfo.big_background())
                    .placeholder("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .error("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .into(ivCriticalBg);
        }
        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() == 0) {
            KGActivityView ActivityView = createActivityView(tabInfo);
            updateBg(ActivityView.getBgImagePath());
            rl_right_parent.addView(ActivityView);
            setLayoutAnimation(rl_right_parent);
        } else {
            View child = rl_right_parent.getChildAt(0);
            if (child instanceof KGActivityView) {
                KGActivityView ActivityView = (KGActivityView) child;
                if (ActivityView.getActivityType().equals(tabInfo.activityType) && ActivityView.getTabWindowId().equals(tabInfo.windowId)) {
                    ActivityView.updateData(tabInfo);
                    ActivityView.updateUI();
                } else {
                    rl_right_parent.removeAllViews();
                    ActivityView = createActivityView(tabInfo);
                    //设置右边大背景
                    updateBg(ActivityView.getBgImagePath());
                    rl_right_parent.addView(ActivityView);
                    setLayoutAnimation(rl_right_parent);
                }
            } else {
                rl_right_parent.removeAllViews();
                KGActivityView ActivityView = createActivityView(tabInfo);
                updateBg(ActivityView.getBgImagePath());
                rl_right_parent.addView(ActivityView);
                setLayoutAnimation(rl_right_parent);
            }
        }
    }

    /**
     * Registers this window as item, reach and view click listener. The factory's layout params
     * are replaced with RelativeLayout params centered in the column; width and height are kept
     * but margins are not, unlike createCommonView.
     */
    private KGActivityView createActivityView(ActivityTabInfo tabInfo) {
        KGActivityView view = KGActivityView.create(tabInfo, actionFrom, 0);
        view.setOnItemClickListener(this);
        view.setOnMaxItemPositionChangedListener(this);
        view.setOnActivityViewClickListener(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(layoutParams2);

        return view;
    }

    /**
     * Always builds a fresh view, clearing whatever the column held. clipChildren is turned off so
     * the child may draw outside the column's bounds.
     */
    private void createCommonViewAndShow(TabInfo tabInfo) {
        rl_right_parent.setClipChildren(false);
        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() != 0) {
            rl_right_parent.removeAllViews();
        }

        KGCommonActivityView View = createCommonView(tabInfo);
        //设置右边大背景
        updateBg(View.getBgImagePath());
        rl_right_parent.addView(View);
        setLayoutAnimation(rl_right_parent);
    }

    /**
     * Same as createActivityView, except the four margins from the factory's params are copied
     * over as well.
     */
    private KGCommonActivityView createCommonView(TabInfo tabInfo) {
        KGCommonActivityView view = KGCommonActivityView.create(tabInfo, actionFrom, 0);
        view.setOnItemClickListener(this);
        view.setOnMaxItemPositionChangedListener(this);
        view.setOnActivityViewClickListener(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.leftMargin = layoutParams.leftMargin;
        layoutParams2.topMargin = layoutParams.topMargin;
        layoutParams2.rightMargin = layoutParams.rightMargin;
        layoutParams2.bottomMargin = layoutParams.bottomMargin;
        view.setLayoutParams(layoutParams2);

        return view;
    }

    /**
     * Each child slides in from 15% of its own width to the right while fading from 0 to 1 over
     * 200 ms. The 0.2 delay starts each following child 0.2 × 200 = 40 ms after the previous one.
     */
    private void setLayoutAnimation(ViewGroup parent) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, +0.15f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);
        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        layoutAnimationController.setDelay(0.2F);
        parent.setLayoutAnimation(layoutAnimationController);
    }

    /**
     * 取消展示礼包列表的介绍
     *
     * @param changeBg 是否刷新对应的列表条目
     */
    private void cancelShowGiftPkgChainDesc(boolean changeBg) {
        // Finds the chain named by {windowId, groupId} and turns it back to its front side. With
        // changeBg it rebinds that row of rightGiftPkgAdapter with the desc payload. The field is
        // cleared in every case, including when the tab or chain no longer exists.
        if (showGiftPkgChainDescInfo == null) return;

        List<TabInfo> tabInfoList = KGGiftStore.get().getConfig().tabInfos();
        TabInfo data;
        for (int j = tabInfoList.size() - 1; j >= 0; j--) {
            data = tabInfoList.get(j);
            if (data.windowId.equals(showGiftPkgChainDescInfo[0])) {
                List<GiftPkgChainInfo> list = data.giftPkgChainInfos;
                for (int k = 0; k < list.size(); k++) {
                    GiftPkgChainInfo tmpData = list.get(k);
                    if (tmpData.groupId.equals(showGiftPkgChainDescInfo[1])) {
                        tmpData.isFront = true;
                        if (changeBg && rightGiftPkgAdapter != null) {
                            rightGiftPkgAdapter.notifyItemChanged(k, "desc");
                        }
                        showGiftPkgChainDescInfo = null;
                        return;
                    }
                }
            }
        }

        showGiftPkgChainDescInfo = null;
    }

    /**
     * Runs once a second while attached: resyncs server time, rebinds every chain row with the
     * update_time payload for countdowns, and refreshes the coupon text. It stops rescheduling
     * once the view is detached.
     */
    private Runnable delayUpdateTask = new Runnable() {
        @Override
        public void run() {
            KGGiftStore.get().getConfig().syncServerTime();
            if (rightGiftPkgAdapter != null && KGGiftStore.get().getConfig().currentTabIndex >= 0) {
                rightGiftPkgAdapter.notifyItemRangeChanged(0, rightGiftPkgAdapter.getItemCount(), "update_time");
            }
            //update coupun
            updateCouponTime();
            if (!isDetached()) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Always hides the loading overlay first. The error UI is built on the first error and reused;
     * its retry button shows loading again and requests data with source "retry". Showing the
     * error hides the content row, and hiding it shows the row again.
     */
    private void showErrorView(boolean isShow) {
        hideLoading();

        if (isShow) {
            if (tv_error_text == null) {
                Activity activity = KGTools.getActivity();

                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/CALISTB.TTF");

                tv_error_text = new TextView(activity);
                tv_error_text.setId(VTools.getId());
                tv_error_text.setIncludeFontPadding(false);
                tv_error_text.setTextColor(Color.rgb(0xD4, 0x2A, 0x2A));
                tv_error_text.setTextSize(KGGiftStore.realSize(11));
                tv_error_text.setSingleLine();
                tv_error_text.setGravity(Gravity.CENTER);
                tv_error_text.setTypeface(typeface);

                RelativeLayout.LayoutParams sidebarTextParams = new RelativeLayout.LayoutParams(
                        KGGiftStore.realSize(480),
                        KGGiftStore.realSize(60)
                );
                sidebarTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_error.addView(tv_error_text, sidebarTextParams);
                String text = UIUtil.getString(activity, R.string.kg_gift_store__conn_failed_please_try_again);
                TvUtil.autoFitText(tv_error_text, text, sidebarTextParams.width, sidebarTextParams.height);

                ImageView imv_cloud = new ImageView(activity);
                imv_cloud.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams cloudParams = new RelativeLayout.LayoutParams(
                        KGGiftStore.realSize(101),
                        KGGiftStore.realSize(84)
                );
                cloudParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cloudParams.addRule(RelativeLayout.ABOVE, tv_error_text.getId());
                rl_error.addView(imv_cloud, cloudParams);
                ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                        .skipMemoryCache().asDrawable().into(imv_cloud);

                TextView reloadBtn = new TextView(activity);
                reloadBtn.setSingleLine();
                reloadBtn.setIncludeFontPadding(false);
                reloadBtn.setTextColor(Color.rgb(0xF4, 0xEC, 0xD5));
                reloadBtn.setTextSize(KGGiftStore.realSize(10));
                reloadBtn.setGravity(Gravity.CENTER);
                reloadBtn.setTypeface(typeface);
                int reloadBtnPadding = KGGiftStore.realSize(10);
                reloadBtn.setPadding(reloadBtnPadding, reloadBtnPadding, reloadBtnPadding, reloadBtnPadding);
                RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(
                        KGGiftStore.realSize(176),
                        KGGiftStore.realSize(54)
                );
                reloadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                reloadParams.addRule(RelativeLayout.BELOW, tv_error_text.getId());
                reloadParams.topMargin = KGGiftStore.realSize(50);
                rl_error.addView(reloadBtn, reloadParams);
                TvUtil.autoFitText(reloadBtn, UIUtil.getString(activity, R.string.kg_gift_store__retry), reloadParams.width, reloadParams.height);
                ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                        .skipMemoryCache().asDrawable().into(reloadBtn);
                reloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        KGGiftStore.get().requestInit(false, "retry");
                    }
                });
            }

            rl_error.setVisibility(VISIBLE);
            ll_content.setVisibility(GONE);
        } else {
            rl_error.setVisibility(GONE);
            ll_content.setVisibility(VISIBLE);
        }
    }

    /**
     * Content is shown only when tabs exist and currentTabIndex is below their count; for example,
     * 3 tabs with index 3 shows the sold-out view instead. That view is built once on first need
     * and only toggled afterwards.
     */
    public void showEmptyViewIfNeed() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfoList = config.tabInfos();
        if (!tabInfoList.isEmpty()
                && tabInfoList.size() > config.currentTabIndex) {
            rl_empty.setVisibility(GONE);
            ll_content.setVisibility(VISIBLE);
        } else {
            if (tv_empty_hint == null) {
                Activity activity = KGTools.getActivity();

                tv_empty_hint = new TextView(activity);
                tv_empty_hint.setSingleLine();
                tv_empty_hint.setIncludeFontPadding(false);
                tv_empty_hint.setTextSize(KGGiftStore.realSize(8.5f));
                tv_empty_hint.setGravity(Gravity.CENTER);
                tv_empty_hint.setTextColor(Color.rgb(0x87, 0x82, 0x70));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        KGGiftStore.realSize(343),
                        KGGiftStore.realSize(176.75f)
                );
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_empty.addView(tv_empty_hint, layoutParams);
                ImgLoader.load("android_asset://kg-gift-store/sdk__empty.png")
                        .skipMemoryCache()
                        .asDrawable().into(tv_empty_hint);
                String text = UIUtil.getString(activity, R.string.kg_gift_store__sold_out);
                TvUtil.autoFitText(tv_empty_hint, text, layoutParams.width, layoutParams.height);
            }

            rl_empty.setVisibility(VISIBLE);
            ll_content.setVisibility(View.GONE);
        }
    }

    /**
     * Reports which chains of the tab are on screen. Positions stay -1 for type -1 tabs, or when
     * the right child is not a KGActivityView; a tab with no chains is not reported.
     */
    private void biCurrentShowGiftPkgChain(TabInfo tabInfo) {
        if (tabInfo.giftPkgChainInfos.isEmpty()) return;
        int firstPosition = -1;
        int lastPosition = -1;
        switch (tabInfo.windowType) {
            case 1:
                firstPosition = llm_gift_pkg_chain.findFirstVisibleItemPosition();
                lastPosition = llm_gift_pkg_chain.findLastVisibleItemPosition();
                break;
            case 2:
                View child = rl_right_parent.getChildAt(0);
                if (child instanceof KGActivityView) {
                    KGActivityView activityView = (KGActivityView) child;
                    firstPosition = activityView.findFirstVisibleItemPosition();
                    lastPosition = activityView.findLastVisibleItemPosition();
                }
                break;
            case -1:
                break;
        }
        BiUtil.get().currentShowGiftPkgChain(tabInfo, firstPosition, lastPosition, actionFrom);
    }

    /**
     * 显示当前活动已更新
     */
    private void showToastIfCurrentWindowChanged() {
        // Shown when the remembered tab has disappeared from the refreshed list, so the user sees
        // that a different tab was selected.
        int drawableId = UIUtil.getDrawableId(getContext(), "sdk__toast_bg");
        IToast.show(getContext(), UIUtil.getString(getContext(), R.string.kg_gift_store__optional_refresh_data), drawableId);
    }

    /**
     * 切换到指定标签页
     */
    @Override
    public void switchTabInfo(int position) {
        // Programmatic switch with the same effects as a left-tab click, except there is no
        // debounce, ivCriticalBg is not hidden here, and leftAdapter is notified directly. It does
        // nothing before the tab adapter exists.
        if (leftAdapter == null) return;

        KGConfig config = KGGiftStore.get().getConfig();
        int oldIndex = config.currentTabIndex;
        config.currentTabIndex = position;
        if (oldIndex != position) {
            //更新数据存储器：旧标签中礼包当前显示的索引、新标签的索引
            List<TabInfo> list = config.tabInfos();
            list.get(oldIndex).isCurrent = false;
            leftAdapter.notifyItemChanged(oldIndex);
            TabInfo info = list.get(position);
            info.isCurrent = true;
            super.requestSetGiftPkgChainRead(info);
            leftAdapter.notifyItemChanged(position);
            // 取消展示介绍rv
            cancelShowGiftPkgChainDesc(false);
            // BI上报
            BiUtil.get().beforeSeenGiftPkgChainNoOptional(list.get(oldIndex), maxVisibleItemPosition, actionFrom);
            maxVisibleItemPosition = 0;
            BiUtil.get().switchTabWindow(info, true);

            switch (info.windowType) {
                case -1:
                    rl_right_parent.removeAllViews();
                    createCommonViewAndShow(info);
                    break;
                case 1:
                    createGiftPkgChainRecyclerViewAndShow();
                    rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                    rightGiftPkgAdapter.updateAllData(info.giftPkgChainInfos);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    if (rightGiftPkgAdapter.getData().size() > 0) {
                        rightGiftPkgAdapter.updateAllData(null);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                    rv_gift_pkg_chain.post(new Runnable() {
                        @Override
                        public void run() {
                            rv_gift_pkg_chain.startLayoutAnimation();
                            rightGiftPkgAdapter.updateAllData(info.giftPkgChainInfos);
                            rightGiftPkgAdapter.notifyDataSetChanged();
                        }
                    });
                    //设置右边大背景
                    updateBg(ImgToUrl.keyToUrl(big_background(info.giftPkgChainInfos)));
                    break;
                case 2:
                    rl_right_parent.removeAllViews();
                    createActivityTypeViewAndShow((ActivityTabInfo) info);
                    break;
            }

            setLastWindowId();
            showEmptyViewIfNeed();
        }
    }
}
