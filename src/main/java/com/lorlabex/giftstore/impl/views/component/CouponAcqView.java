/*
 * Shows a centred, single-line coupon label drawn on a bundled image, sized in proportion to the
 * width passed in, with 272 by 80 as the base. The constructor builds the label once, and setText
 * later changes its colour and fits new text into the same box.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CouponAcqView extends PercentComponentView {

    private final TextView topCouponBgIv;

    public CouponAcqView(Context context, int width, int height) {
        super(context, width, height);

        // Must run before any getRelateWidth call, since that divides by the base width; with
        // width 544, each base unit becomes 2 px.
        setBase(272, 80);

        topCouponBgIv = new TextView(getContext());

        topCouponBgIv.setId(VTools.getId());
        topCouponBgIv.setTextColor(Color.WHITE);
        topCouponBgIv.setGravity(Gravity.CENTER);
        // Vertical sizes also scale by width here, so the 272 by 80 box keeps its shape; for
        // example, width 544 gives a 52 px text size.
        topCouponBgIv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRelateWidth(26));
        topCouponBgIv.setSingleLine();
        // The wide left padding of 82 of 272 units moves the text toward the right part of the
        // box.
        topCouponBgIv.setPadding(getRelateWidth(82), getRelateWidth(10), getRelateWidth(4), getRelateWidth(10));

        RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(getRelateWidth(272), getRelateWidth(80));
        addView(topCouponBgIv, lpBg);
        ImgLoader.load("android_asset://kg-gift-store/sdk__top_coupon_bg.png").asDrawable().into(topCouponBgIv);
    }

    public void setText(String text, int textColor) {
        if (topCouponBgIv.getCurrentTextColor() != textColor) {
            topCouponBgIv.setTextColor(textColor);
        }
        // Fits against the box set in the constructor rather than a measured size, so the result
        // does not depend on layout having run.
        ViewGroup.LayoutParams lpBg = topCouponBgIv.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(topCouponBgIv, text, lpBg.width, lpBg.height);
    }
}
