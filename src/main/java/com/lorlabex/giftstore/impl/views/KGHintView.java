/*
 * Builds a full-screen pop-up in code: a centered panel with a background, close button, title,
 * message, gold label, banner image and two stacked prop lists. The constructor creates the fixed
 * layout; callers then chain the setters to supply text, button labels, backgrounds, listeners,
 * banner key, prop data and amount multiple. Those setters only store state or fill views, and
 * show() reads that state (isOnlyOneButton, btnText, amountMultiple, big_banner) to attach the
 * buttons, size the lists and load the banner before passing the view to KGTools.showKGView. The
 * first button must exist before show(), and so must the second in two-button mode. Buttons are
 * created lazily by whichever of their setters runs first. Detaching clears the image memory cache
 * and notifies the closed listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PayPropAdapter;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder-style pop-up: every setter returns this, so calls can be chained and finished with
 * show().
 */
public class KGHintView extends KGViewGroup {

    private final TextView tv_title;
    private final TextView tv_des;
    private final KGTextView tv_gold;
    /**
     * Null until a first-button setter runs; show() adds it to mMainLayout.
     */
    private TextView tv_first_btn;
    /**
     * Null until a second-button setter runs; show() adds it only in two-button mode.
     */
    private TextView tv_two_btn;
    private final ImageView iv_big_banner;
    private final RelativeLayout mMainLayout;
    private final RecyclerView rv_props;
    private OnKGViewClosedListener mClosedListener;
    /**
     * Index 0 holds the first button's label and index 1 the second's; both stay unapplied until
     * show() fits them into the buttons.
     */
    private final String[] btnText = new String[2];
    /**
     * Banner key kept until show(), where it is turned into a URL and also used as the image cache
     * key.
     */
    private String big_banner;
    private boolean isOnlyOneButton;
    private final RecyclerView amountMultipleListView;
    private final TextView amountMultipleTextView;
    /**
     * Defaults to 0.0, so the coupon rows stay hidden unless setAmountMultiple passes a value
     * above 1.
     */
    private double amountMultiple;

    public KGHintView() {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));


        // All sizes are design units scaled by KGGiftStore.realSize. The panel is 844 wide (820 +
        // 24) while its background is 820 wide and aligned right, so a 24-unit strip is left
        // uncovered on the left.
        final int mainWidth = KGGiftStore.realSize(820f);
        final int mainMargin = KGGiftStore.realSize(24f);
        final int mainHeight = KGGiftStore.realSize(492f);
        mMainLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lpMain = new RelativeLayout.LayoutParams(
                mainWidth + mainMargin, mainHeight);
        lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mMainLayout, lpMain);


        ImageView mImgBg = new ImageView(activity);
        RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
        lpBg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mImgBg, lpBg);

        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png")
                .size(mainWidth, mainHeight).into(mImgBg);


        // Close button, 53 units square, in the panel's top-right corner; tapping it calls
        // closeCurrentWindow.
        ImageView mCloseView = new ImageView(activity);
        mCloseView.setId(VTools.getId());
        mCloseView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(KGGiftStore.realSize(53f), KGGiftStore.realSize(53f));
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMainLayout.addView(mCloseView, lpClose);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(lpClose.width, lpClose.height).into(mCloseView);

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // Title bar spans the panel width at the top, with the same 53-unit height as the close
        // button.
        tv_title = new TextView(activity);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#FFFFFFE3"));
        tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(53f));
        lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(tv_title, lpTitle);


        final int marginEnd = KGGiftStore.realSize(20f);

        tv_des = new TextView(activity);
        tv_des.setId(VTools.getId());
        tv_des.setSingleLine();
        tv_des.setGravity(Gravity.CENTER);
        tv_des.setTypeface(TypefaceManager.getCalistBFont());
        tv_des.setTextColor(Color.parseColor("#fd8900"));

        final RelativeLayout.LayoutParams lpDes = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(38f));
        // Starts just under the title: 53 units for the title plus an 8-unit gap, so 61 units from
        // the top.
        lpDes.topMargin = KGGiftStore.realSize(53f) + KGGiftStore.realSize(8f);
        // The left margin is 24 + 20 = 44, which skips the uncovered strip and keeps a 20-unit
        // inset inside the background; the right margin is 20.
        lpDes.leftMargin = mainMargin + marginEnd;
        lpDes.rightMargin = marginEnd;
        mMainLayout.addView(tv_des, lpDes);

        ImgLoader.load("android_asset://kg-gift-store/sdk__reward_txt_bg.png").asDrawable().into(tv_des);


        // Translucent dark band, 299 tall, under the message. The gold label, banner and prop
        // background all position themselves against its id, so it must keep an id and stay in the
        // layout.
        View mDecotation = new View(activity);
        mDecotation.setId(VTools.getId());
        mDecotation.setBackgroundColor(Color.parseColor("#4D000000"));
        RelativeLayout.LayoutParams lpDeco = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(299f));
        lpDeco.addRule(RelativeLayout.BELOW, tv_des.getId());
        lpDeco.topMargin = KGGiftStore.realSize(2f);
        lpDeco.leftMargin = lpDes.leftMargin;
        lpDeco.rightMargin = marginEnd;
        mMainLayout.addView(mDecotation, lpDeco);


        //加金币
        tv_gold = new KGTextView(activity);

        tv_gold.setSingleLine();
        tv_gold.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        tv_gold.setPadding(0, 0, 0, KGGiftStore.realSize(5f));

        // The 274 x 40 gold label sits on the band's bottom-left corner, inset 24 from the left
        // and 5 from the bottom.
        RelativeLayout.LayoutParams lpgold = new RelativeLayout.LayoutParams(KGGiftStore.realSize(274f), KGGiftStore.realSize(40f));
        lpgold.leftMargin = KGGiftStore.realSize(24f);
        lpgold.bottomMargin = KGGiftStore.realSize(5f);
        lpgold.addRule(RelativeLayout.ALIGN_BOTTOM, mDecotation.getId());
        lpgold.addRule(RelativeLayout.ALIGN_LEFT, mDecotation.getId());


        tv_gold.setTextColor(Color.parseColor("#ffffb1"));
        // Vertical gradient from y = 0 to the label height (40 units scaled), shading the text
        // from the top colour to the bottom colour; it clamps beyond those bounds.
        tv_gold.setKgShader(new LinearGradient(0, 0, 0, lpgold.height,
                Color.parseColor("#ffffb1"), Color.parseColor("#ffd475"),
                Shader.TileMode.CLAMP));
        tv_gold.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2f),
                KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        mMainLayout.addView(tv_gold, lpgold);
        ImgLoader.load("android_asset://kg-gift-store/sdk_giftstore_buy_alert_gold_bg.png")
                .asDrawable().into(tv_gold);


        // 259-unit square banner near the band's top-left corner, offset 34 right and 3 down; its
        // image is loaded only in show().
        iv_big_banner = new ImageView(activity);
        iv_big_banner.setId(VTools.getId());
        iv_big_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpBigBanner = new RelativeLayout.LayoutParams(KGGiftStore.realSize(259f),
                KGGiftStore.realSize(259f));
        lpBigBanner.leftMargin = KGGiftStore.realSize(34f);
        lpBigBanner.topMargin = KGGiftStore.realSize(3f);
        lpBigBanner.addRule(RelativeLayout.ALIGN_LEFT, mDecotation.getId());
        lpBigBanner.addRule(RelativeLayout.ALIGN_TOP, mDecotation.getId());
        mMainLayout.addView(iv_big_banner, lpBigBanner);


        // 456 x 291 frame aligned to the band's top-right corner. Both lists take their width and
        // left edge from it.
        ImageView propsBgImageView = new ImageView(getContext());
        propsBgImageView.setId(VTools.getId());
        propsBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams propsBgParam = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(456f), KGGiftStore.realSize(291f));
        propsBgParam.addRule(RelativeLayout.ALIGN_RIGHT, mDecotation.getId());
        propsBgParam.addRule(RelativeLayout.ALIGN_TOP, mDecotation.getId());
        mMainLayout.addView(propsBgImageView, propsBgParam);


        // Starts 118 tall; show() sets the height to 118 or 291 depending on amountMultiple.
        rv_props = getRecyclerView(activity);
        rv_props.setId(VTools.getId());
        RelativeLayout.LayoutParams lpProps = new RelativeLayout.LayoutParams(
                propsBgParam.width,
                KGGiftStore.realSize(118f));
        lpProps.addRule(RelativeLayout.ALIGN_TOP, propsBgImageView.getId());
        lpProps.addRule(RelativeLayout.ALIGN_LEFT, propsBgImageView.getId());
        lpProps.topMargin = KGGiftStore.realSize(4f);

        mMainLayout.addView(rv_props, lpProps);


        // coupon-text
        amountMultipleTextView = new TextView(getContext());
        amountMultipleTextView.setId(VTools.getId());
        amountMultipleTextView.setTextColor(Color.parseColor("#FFDB6E"));
        amountMultipleTextView.setGravity(Gravity.CENTER);
        amountMultipleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(22f));
        amountMultipleTextView.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__coupon_additional_item"));

        RelativeLayout.LayoutParams multipleTextParam = new RelativeLayout.LayoutParams(
                propsBgParam.width,
                KGGiftStore.realSize(36f));
        multipleTextParam.leftMargin = KGGiftStore.realSize(5f);
        multipleTextParam.addRule(RelativeLayout.BELOW, rv_props.getId());
        multipleTextParam.addRule(RelativeLayout.ALIGN_LEFT, propsBgImageView.getId());
        multipleTextParam.addRule(RelativeLayout.ALIGN_RIGHT, propsBgImageView.getId());
        mMainLayout.addView(amountMultipleTextView, multipleTextParam);


        // best value
        amountMultipleListView = getRecyclerView(activity);
        amountMultipleListView.setId(VTools.getId());
        RelativeLayout.LayoutParams bestValueParam = new RelativeLayout.LayoutParams(
                propsBgParam.width,
                KGGiftStore.realSize(141f));
        bestValueParam.addRule(RelativeLayout.BELOW, amountMultipleTextView.getId());
        bestValueParam.addRule(RelativeLayout.ALIGN_LEFT, propsBgImageView.getId());
        mMainLayout.addView(amountMultipleListView, bestValueParam);


        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__coupon_text_bg.png")
                .asDrawable().into(amountMultipleTextView);

    }


    //make RecyclerView
    private RecyclerView getRecyclerView(Activity activity) {
        RecyclerView recyclerView = new RecyclerView(activity);
        // With clipToPadding off, items can scroll through the 5-unit side padding instead of
        // being cut at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        // No item animator, so updateAllData swaps contents without change animations.
        recyclerView.setItemAnimator(null);
        int dp_11 = KGGiftStore.realSize(5f);
        recyclerView.setPadding(dp_11, 0, dp_11, 0);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        // Each list's adapter is built with the scaled values 445 and 60.
        PayPropAdapter payPropAdapter = new PayPropAdapter(KGGiftStore.realSize(445f), KGGiftStore.realSize(60f));
        payPropAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, final int position) {
                // The item is read from this list's own adapter data at the clicked position. Its
                // window position is then moved to its right edge, so the details view is anchored
                // beside the item; for example, an item at x = 100 with width 445 gives x = 545.
                GiftPkgItemInfo item = (GiftPkgItemInfo) payPropAdapter.getData().get(position);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                location[0] = location[0] + view.getWidth();
                Util.showPropDetailsView(KGHintView.this, location, item);
            }
        });

        recyclerView.setAdapter(payPropAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 3-unit gap under every item except the last; with 4 items, positions 0 to
                // 2 get the gap and position 3 gets none.
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, KGGiftStore.realSize(3f));
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });

        return recyclerView;
    }


    /**
     * 设置标题
     */
    public KGHintView setTitleText(final String title) {
        // The base size of 30 is set before fitting. The title's layout params carry MATCH_PARENT
        // as the width rather than a pixel size, plus the 53-unit height.
        ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();

        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30f));
        TvUtil.autoFitText(tv_title, title,
                layoutParams.width,
                layoutParams.height);
        return this;
    }

    public KGHintView setMessage(String text) {
        // Same approach as the title: base size 22, then the text is fitted to the message's
        // layout width (MATCH_PARENT) and its 38-unit height.
        tv_des.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        TvUtil.autoFitText(tv_des, text, tv_des.getLayoutParams().width,
                tv_des.getLayoutParams().height);
        return this;
    }

    public KGHintView setGoldCount(String goldCount) {
        // Null, empty or "0" leaves the label untouched, showing only its background. Any other
        // value is formatted by Util.formatGold with the localized gold word plus " +", then
        // fitted from a base size of 24.
        if (!TextUtils.isEmpty(goldCount) && !"0".equals(goldCount)) {
            goldCount = Util.formatGold(goldCount, UIUtil.getString(getContext(), "kg_gift_store__gold") + " +");
            tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24f));
            TvUtil.autoFitText(tv_gold, goldCount, tv_gold.getLayoutParams().width,
                    tv_gold.getLayoutParams().height);
        }
        return this;
    }

    /**
     * Only records the label; show() fits it into the button once its final size is known.
     */
    public KGHintView setFirstBtnText(String btnText) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        this.btnText[0] = btnText;
        return this;
    }

    /**
     * The image is loaded as a drawable into the button, replacing its background; the button is
     * created first if needed.
     */
    public KGHintView setFirstBtnBackground(String imgUrl) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        ImgLoader.load(imgUrl).asDrawable().into(tv_first_btn);
        return this;
    }

    /**
     * The listener receives this pop-up as well as the tapped view, so it can close or update the
     * dialog.
     */
    public KGHintView setOnFirstBtnClickListener(final OnKGClickListener<KGHintView> listener) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        tv_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onClick(KGHintView.this, view);
            }
        });
        return this;
    }

    public KGHintView setSecondBtnText(String btnText) {
        if (tv_two_btn == null)
            tv_two_btn = createBtnView();
        this.btnText[1] = btnText;
        return this;
    }

    public KGHintView setSecondBtnBackground(String imgUrl) {
        if (tv_two_btn == null)
            tv_two_btn = createBtnView();
        ImgLoader.load(imgUrl).asDrawable().into(tv_two_btn);
        return this;
    }

    public KGHintView setOnSecondBtnClickListener(final OnKGClickListener<KGHintView> listener) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }
        tv_two_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onClick(KGHintView.this, view);
            }
        });
        return this;
    }

    /**
     * Only stores the key; nothing loads until show().
     */
    public KGHintView setBigBanner(String iconKey) {
        big_banner = iconKey;
        return this;
    }

    /**
     * There is no setter to undo this. Once set, show() places only the first button and never
     * touches the second.
     */
    public KGHintView setOnlyOneButton() {
        isOnlyOneButton = true;
        return this;
    }


    /**
     * 设置数据
     */
    public KGHintView setPropsData(List<GiftPkgItemInfo> list) {
        if (list == null || list.isEmpty()) {
            KGLog.w("[sdk-log-gift-store]", "[KGHintView|setPropsData]==> props is empty");
            return this;
        }
        ((KGAdapter) rv_props.getAdapter()).updateAllData(list);

        // set coupon data
        ArrayList<GiftPkgItemInfo> couponData = new ArrayList<>();
        for (GiftPkgItemInfo tmp : list) {
            if (tmp.isShowSend()) {
                couponData.add(tmp);
            }
        }
        ((KGAdapter) amountMultipleListView.getAdapter()).updateAllData(couponData);

        return this;
    }

    /**
     * Called from onDetached with a null argument.
     */
    public KGHintView setOnClosedListener(final OnKGViewClosedListener listener) {
        mClosedListener = listener;
        return this;
    }

    @Override
    protected void onDetached() {
        ImgLoader.getCache().clearAllMemoryCache();
        if (null != mClosedListener) {
            mClosedListener.onClosed(null);
        }
    }

    /**
     * Creates a button that is not yet attached; show() adds it with its final layout params. The
     * font comes straight from fonts/CALIST.TTF in assets rather than from TypefaceManager.
     */
    private TextView createBtnView() {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#FFFFFFE3"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25f));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int dp10 = KGGiftStore.realSize(10f);
        textView.setPadding(dp10, dp10, dp10, dp10);
        return textView;
    }

    /**
     * Applies all the stored setter state, then displays the view. tv_first_btn must already
     * exist, and tv_two_btn too unless setOnlyOneButton was called.
     */
    public void show() {

        final int size422 = KGGiftStore.realSize(358f);
        final int size66 = KGGiftStore.realSize(64f);
        final int marginEnd = KGGiftStore.realSize(20f);
        if (isOnlyOneButton) {

            // A single 358 x 64 button at the bottom, centered horizontally, with a 20-unit bottom
            // margin and a 320-unit right margin.
            RelativeLayout.LayoutParams lpFirstBtn = new RelativeLayout.LayoutParams(size422, size66);
            lpFirstBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpFirstBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpFirstBtn.bottomMargin = marginEnd;
            lpFirstBtn.rightMargin = KGGiftStore.realSize(320f);
            mMainLayout.addView(tv_first_btn, lpFirstBtn);

            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25f));
            TvUtil.autoFitText(tv_first_btn, btnText[0],
                    lpFirstBtn.width,
                    lpFirstBtn.height);
        } else {
            // The second button sits in the bottom-right corner with 20-unit margins. The first is
            // placed LEFT_OF it through the id createBtnView assigned, with a 64-unit gap.
            RelativeLayout.LayoutParams lpTwoBtn = new RelativeLayout.LayoutParams(size422, size66);
            lpTwoBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpTwoBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpTwoBtn.bottomMargin = marginEnd;
            lpTwoBtn.rightMargin = marginEnd;
            mMainLayout.addView(tv_two_btn, lpTwoBtn);

            RelativeLayout.LayoutParams lpFirstBtn = new RelativeLayout.LayoutParams(size422, size66);
            lpFirstBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpFirstBtn.addRule(RelativeLayout.LEFT_OF, tv_two_btn.getId());
            lpFirstBtn.bottomMargin = marginEnd;
            lpFirstBtn.rightMargin = KGGiftStore.realSize(64f);
            mMainLayout.addView(tv_first_btn, lpFirstBtn);

            // Each label is fitted to its button's final 358 x 64 size from a base size of 25.
            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25f));
            TvUtil.autoFitText(tv_first_btn, btnText[0],
                    lpFirstBtn.width,
                    lpFirstBtn.height);

            tv_two_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25f));
            TvUtil.autoFitText(tv_two_btn, btnText[1],
                    lpTwoBtn.width,
                    lpTwoBtn.height);
        }


        // if amountMultiple > 1
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_props.getLayoutParams();
        // Above 1, for example 1.5, the props list stays 118 tall, the coupon adapter gets the
        // multiple, and the caption and coupon list are shown. At 1, or at the default 0, the
        // props list grows to 291, the full frame height, and both coupon views are GONE.
        if (amountMultiple > 1) {
            layoutParams.height = KGGiftStore.realSize(118f);
            ((PayPropAdapter) amountMultipleListView.getAdapter()).setAmountMultiple(amountMultiple);
            amountMultipleListView.setVisibility(VISIBLE);
            amountMultipleTextView.setVisibility(VISIBLE);
        } else {
            layoutParams.height = KGGiftStore.realSize(291f);
            amountMultipleListView.setVisibility(GONE);
            amountMultipleTextView.setVisibility(GONE);
        }
        // Reassigning the params makes the height change take effect in layout.
        rv_props.setLayoutParams(layoutParams);


        // The default banner asset is shown while loading and again on failure. The key is turned
        // into a URL and also used as the cache key.
        ImgLoader.load(ImgToUrl.keyToUrl(big_banner))
                .setCustomKey(big_banner)
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(iv_big_banner);


        // Runs last, so the pop-up is displayed only after its buttons, list sizes and banner
        // request are set up.
        KGTools.showKGView(KGHintView.this);
    }

    /**
     * Only stores the value; show() reads it to decide whether the coupon rows appear.
     */
    public KGHintView setAmountMultiple(double amountMultiple) {
        this.amountMultiple = amountMultiple;
        return this;
    }
}
