package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The package cards of the week/month card, growth fund, daily package and first charge pages and
 * of the pack and trigger popups: a card holds a title, a hint line, the package's items (a tap
 * shows the item's details at its place) and a button that buys or claims.
 */
final class PkgCards {
    static final int CARD_W = 250;
    static final int ICON = 66;

    private PkgCards() {
    }

    /** A horizontal row of cards that scrolls, inside a scroll view added to parent. */
    static LinearLayout row(ViewGroup parent, ViewGroup.LayoutParams params) {
        HorizontalScrollView scroll = new HorizontalScrollView(parent.getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        parent.addView(scroll, params);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return row;
    }

    static TextView text(Context context, float size, int color) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(size));
        tv.setTypeface(TypefaceManager.getCalistBFont());
        tv.setIncludeFontPadding(false);
        return tv;
    }

    /**
     * A card: title, hint, the items of pkg, and a button with buttonText that runs onButton when
     * it is enabled. Returns the button.
     */
    static TextView card(LinearLayout row, String title, CharSequence hint, GiftPkgInfo pkg,
                         CharSequence buttonText, boolean enabled, View.OnClickListener onButton) {
        Context context = row.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = KGGiftStore.realSize(10);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(CARD_W), ViewGroup.LayoutParams.MATCH_PARENT);
        cardParams.rightMargin = KGGiftStore.realSize(12);
        row.addView(card, cardParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png").asDrawable().into(card);

        TextView tv_title = text(context, 24, Color.parseColor("#FFFFE3"));
        tv_title.setSingleLine();
        tv_title.setText(title);
        card.addView(tv_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(40)));

        TextView tv_hint = text(context, 18, Color.parseColor("#DECDA6"));
        tv_hint.setText(hint);
        card.addView(tv_hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(48)));

        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        card.addView(items, itemsParams);
        if (pkg != null) {
            addItems(items, pkg);
        }

        TextView tv_button = text(context, 22, Color.WHITE);
        tv_button.setSingleLine();
        tv_button.setText(buttonText);
        tv_button.setEnabled(enabled);
        tv_button.setAlpha(enabled ? 1f : 0.5f);
        card.addView(tv_button, new LinearLayout.LayoutParams(KGGiftStore.realSize(190), KGGiftStore.realSize(60)));
        ImgLoader.load(enabled ? "android_asset://kg-gift-store/sdk__small_btn.png"
                : "android_asset://kg-gift-store/sdk__small_btn_blue.png").asDrawable().into(tv_button);
        if (enabled) {
            tv_button.setOnClickListener(onButton);
        }
        return tv_button;
    }

    /** The items of pkg, three to a line, each a tap away from its details. */
    static void addItems(LinearLayout items, GiftPkgInfo pkg) {
        Context context = items.getContext();
        LinearLayout line = null;
        int size = KGGiftStore.realSize(ICON);
        for (int i = 0; i < pkg.giftPkgItemInfos.size(); i++) {
            if (i % 3 == 0) {
                line = new LinearLayout(context);
                line.setGravity(Gravity.CENTER_HORIZONTAL);
                items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + KGGiftStore.realSize(8)));
            }
            GiftPkgItemInfo item = pkg.giftPkgItemInfos.get(i);
            PropIconView icon = new PropIconView(context, size);
            icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg(true));
            icon.setCountText(Util.formatPropsCount(item.nums));
            icon.setCountViewParams(size / 4, KGGiftStore.realSizeF(16));
            icon.setContentDescription(item.name);
            icon.setOnClickListener(v -> showItemDetails(v, item));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = KGGiftStore.realSize(4);
            line.addView(icon, params);
        }
    }

    /** The item's details at its right edge, over the game's content (as the other pages do). */
    static void showItemDetails(View view, GiftPkgItemInfo item) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        location[0] += view.getWidth();
        Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), location, item);
    }

    /** The price of a paid package, "Free" for a free one. */
    static CharSequence price(GiftPkgInfo pkg) {
        return pkg.isFree() ? pkg.free() : pkg.priceSpanned();
    }

    static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /** Hands the purchase to the store window or popup that shows view. */
    static void startBuy(View view, PayParams payParams) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof IStartBuy)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((IStartBuy) parent).startBuy(payParams);
        }
    }
}
