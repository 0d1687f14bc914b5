/*
 * Builds a floating detail panel for a cumulative-recharge package: a title, the gold amount and a
 * vertical list of the package's items, drawn over a full-screen transparent overlay. show(anchor)
 * refuses to open a second copy, converts the anchor's window position into the content
 * container's coordinates and passes them to setLocationInWindow. That method sizes the panel,
 * places it left of the anchor and adds a pointer arrow. The instance then adds itself to the
 * activity content view, where a tap on the overlay closes it and tapping a list row opens that
 * item's detail view further left.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Rect;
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

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.CumulativePropAdapter;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * 累充礼包道具展示的Dialog
 */
public class CumulativePropsView extends KGViewGroup {

    /**
     * Panel width, 370 design units after scaling; the title, the list and the horizontal
     * placement all derive from it.
     */
    private int mWidth;
    /**
     * Panel that holds all the content; it is built in the constructor but only attached to this
     * overlay inside setLocationInWindow.
     */
    private RelativeLayout rl_view_bg;


    public CumulativePropsView(GiftPkgInfo giftPkgInfo, String giftPkgName) {
        super(KGTools.getActivity());
        // show() looks up this class-name identifier to avoid opening a second panel.
        setWindowIdentifier(getClass().getName());

        mWidth = KGGiftStore.realSize(370);
        List<GiftPkgItemInfo> itemInfos = giftPkgInfo.giftPkgItemInfos;

        rl_view_bg = new RelativeLayout(getContext());
        rl_view_bg.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_view_bg.setLayoutParams(layoutParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int patchMeasuredWidth) {
                        // Both stretch ranges sit at the middle of the image, so a 100 px wide
                        // patch gives {49, 50}; only the centre column and row stretch, and the
                        // corners keep their size.
                        return new int[]{patchMeasuredWidth / 2 - 1, patchMeasuredWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int patchMeasuredHeight) {
                        return new int[]{patchMeasuredHeight / 2 - 1, patchMeasuredHeight / 2};
                    }
                })
                .asDrawable()
                .into(rl_view_bg);


        KGTextView tv_title = new KGTextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setTextColor(Color.parseColor("#FF8FA1B3"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        tv_title.setSingleLine();
        tv_title.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        tv_title.setGravity(Gravity.START);
        RelativeLayout.LayoutParams layoutParams_title = new RelativeLayout.LayoutParams(mWidth, KGGiftStore.realSize(30));
        layoutParams_title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams_title.topMargin = KGGiftStore.realSize(6);
        layoutParams_title.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(tv_title, layoutParams_title);
        // Shrinks the name to fit the title box, leaving 3 design units of slack on the width.
        TvUtil.autoFitText(tv_title, giftPkgName, layoutParams_title.width - KGGiftStore.realSize(3), layoutParams_title.height);


        ImageView iv_gold = new ImageView(getContext());
        iv_gold.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_gold.setBackground(null);
        RelativeLayout.LayoutParams layoutParams_iv_gold = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        layoutParams_iv_gold.addRule(RelativeLayout.BELOW, tv_title.getId());
        layoutParams_iv_gold.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams_iv_gold.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(iv_gold, layoutParams_iv_gold);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(layoutParams_iv_gold.width, layoutParams_iv_gold.height)
                .into(iv_gold);

        KGTextView tv_gold = new KGTextView(getContext());
        tv_gold.setId(VTools.getId());
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        tv_gold.setTextColor(Color.parseColor("#FFFBEDBB"));
        tv_gold.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        // The left margin of 44 equals the icon's 14 margin plus its 30 width, so the amount
        // starts right after the icon and the width fills the rest of the panel.
        RelativeLayout.LayoutParams layoutParams_tv_gold = new RelativeLayout.LayoutParams(mWidth - KGGiftStore.realSize(44), KGGiftStore.realSize(30));
        layoutParams_tv_gold.leftMargin = KGGiftStore.realSize(44);
        layoutParams_tv_gold.addRule(RelativeLayout.BELOW, tv_title.getId());
        rl_view_bg.addView(tv_gold, layoutParams_tv_gold);
        tv_gold.setText(Util.formatGold(giftPkgInfo.gold, "+"));

        int pad = KGGiftStore.realSize(10);
        RecyclerView recyclerView = new RecyclerView(getContext());
        // Nearly transparent white (alpha 0x08) gives the list area a faint tint against the
        // background.
        recyclerView.setBackgroundColor(0x08FFFFFF);
        recyclerView.setPadding(pad, KGGiftStore.realSize(5), pad, KGGiftStore.realSize(5));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Zero offsets keep the rows flush against each other.
                outRect.set(0, 0, 0, 0);
            }
        });
        // Row width is the panel width minus the list's left and right padding, e.g. 370 - 2 * 10
        // = 350 design units.
        CumulativePropAdapter adapter = new CumulativePropAdapter(mWidth - pad * 2);
        adapter.updateAllData(itemInfos);
        recyclerView.setAdapter(adapter);
        RelativeLayout.LayoutParams layoutParams_recyclerView = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_recyclerView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_recyclerView.addRule(RelativeLayout.BELOW, tv_gold.getId());
        rl_view_bg.addView(recyclerView, layoutParams_recyclerView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull KGHolder holder, @NonNull View view, int position) {
                // The adapter was filled from this same list, so the clicked position indexes into
                // it directly.
                GiftPkgItemInfo giftPkgItemInfo = itemInfos.get(position);

                int[] ints = new int[2];
                view.getLocationInWindow(ints);
                int y = ints[1];

                int[] ints_rl = new int[2];
                rl_view_bg.getLocationInWindow(ints_rl);

                // The detail view is anchored at the tapped row's vertical position, 280 design
                // units left of the panel's left edge.
                int x = ints_rl[0] - KGGiftStore.realSize(280);

                Util.showPropDetailsView(
                        KGTools.getActivityContentView(KGTools.getActivity()),
                        new int[]{x, y},
                        giftPkgItemInfo
                );
            }
        });


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that land on the overlay outside the panel dismiss it.
                closeCurrentWindow();
            }
        });
        // Because this listener is registered, taps on the panel stop here and never trigger the
        // overlay's close listener.
        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不做处理 event 会穿透到 上层布局
            }
        });
    }

    /**
     * Must run once, before the overlay is attached, because it adds the panel and the arrow as
     * children. The panel is measured unconstrained to get its natural height, which is capped at
     * 256 design units. If that height would run past the bottom of the screen, the panel is
     * pinned to the bottom edge: a screen height of 1080, y = 900 and height 256 give topMargin
     * 824 instead of 900.
     */
    public void setLocationInWindow(int x, int y) {
        rl_view_bg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        layoutParams.height = Math.min(rl_view_bg.getMeasuredHeight(), KGGiftStore.realSize(256));

        if (layoutParams.height > UIUtil.scHeight() - y) {
            layoutParams.topMargin = UIUtil.scHeight() - layoutParams.height;
        } else {
            layoutParams.topMargin = y;
        }

        // Shifts the panel another 10 design units left of the x it was given.
        layoutParams.leftMargin = x - KGGiftStore.realSize(10);
        addView(rl_view_bg, layoutParams);


        // Arrow image placed just right of the panel, overlapping its edge by 3 units and sitting
        // 21 units below y; it follows y even when the panel itself was pinned upward.
        TextView view = new TextView(getContext());
        view.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(14), KGGiftStore.realSize(24));
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, rl_view_bg.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.topMargin = y + KGGiftStore.realSize(21);
        layoutParams2.leftMargin = -KGGiftStore.realSize(3);
        addView(view, layoutParams2);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_arrow.png")
                .asDrawable()
                .into(view);
    }

    public void show(View anchor) {
        // Only one panel may be open at a time; a second call while one is shown does nothing.
        if (KGWindowManager.getNativeWindow(CumulativePropsView.class.getName()) != null) {
            return;
        }

        ViewGroup container = KGTools.getActivityContentView(KGTools.getActivity());

        int[] anchorLocationInWindow = new int[2];
        anchor.getLocationInWindow(anchorLocationInWindow);

        int[] location = new int[2];
        container.getLocationInWindow(location);

        // Example at scale 1: an anchor at x = 1000 in a container at x = 0 gives x = 620, a panel
        // left margin of 610 and a right edge of 980, which is 20 units left of the anchor; y is
        // the anchor's top relative to the container.
        setLocationInWindow(anchorLocationInWindow[0] - location[0] - mWidth - KGGiftStore.realSize(10), anchorLocationInWindow[1] - location[1]);

        // Filling the whole content view lets the overlay catch taps outside the panel.
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
