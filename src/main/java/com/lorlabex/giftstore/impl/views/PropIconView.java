/*
 * Stacks four children in a RelativeLayout of side size: the quality frame, the item image inset
 * by a tenth of size, the chip overlay and the count line along the bottom edge. Children added
 * later draw above earlier ones, so the count is drawn over everything. setIconImage loads all
 * three images through GiftImgLoader at size x size. setCountText and setCountViewParams change
 * only the count line and can be called at any time after construction.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.utils.GiftImgLoader;

/**
 * An item's icon, size x size: its quality frame (the bundled frame of its quality while the
 * server's loads or where it fails), the item image, the chip mark of a fragment, and its count in
 * the bottom-right corner.
 */
public class PropIconView extends RelativeLayout {
    /**
     * Side of the view and of each image layer, and the decode size asked of GiftImgLoader.
     */
    private final int size;
    private final ImageView iv_quality;
    private final ImageView iv_icon;
    private final ImageView iv_chip;
    private final TextView tv_count;

    public PropIconView(Context context, int size) {
        super(context);
        this.size = size;
        iv_quality = new ImageView(context);
        iv_quality.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_quality, new LayoutParams(size, size));

        iv_icon = new ImageView(context);
        iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // A tenth of the side, integer division: size 70 gives 7 px on each side, leaving a 56 x
        // 56 image inside the frame; it is reused as the count's right margin.
        int padding = size / 10;
        iv_icon.setPadding(padding, padding, padding, padding);
        addView(iv_icon, new LayoutParams(size, size));

        iv_chip = new ImageView(context);
        iv_chip.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden until setIconImage receives a non-empty chip.
        iv_chip.setVisibility(GONE);
        addView(iv_chip, new LayoutParams(size, size));

        tv_count = new TextView(context);
        tv_count.setTextColor(Color.WHITE);
        tv_count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_count.setSingleLine();
        tv_count.setIncludeFontPadding(false);
        tv_count.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        // The count line is a quarter of the side high, e.g. 70 / 4 = 17 px.
        LayoutParams countParams = new LayoutParams(LayoutParams.MATCH_PARENT, size / 4);
        countParams.addRule(ALIGN_PARENT_BOTTOM);
        countParams.rightMargin = padding;
        addView(tv_count, countParams);
    }

    public void setIconImage(String quality, String img, String chip, String defQualityAsset) {
        // defQualityAsset is shown while the frame loads and stays if the load fails.
        GiftImgLoader.load(quality).size(size, size).placeholder(defQualityAsset).error(defQualityAsset).into(iv_quality);
        GiftImgLoader.load(img).size(size, size).into(iv_icon);
        // Null or "" hides the chip layer; a non-empty chip is made visible before its load
        // starts.
        if (TextUtils.isEmpty(chip)) {
            iv_chip.setVisibility(GONE);
        } else {
            iv_chip.setVisibility(VISIBLE);
            GiftImgLoader.load(chip).size(size, size).into(iv_chip);
        }
    }

    public void setCountText(String count) {
        tv_count.setText(count);
        // Null or "" hides the line, as PropBoxView does with null.
        tv_count.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
    }

    /** The count's line height and text size, in px. */
    public void setCountViewParams(int height, float textSize) {
        // The existing layout params are changed in place; the requestLayout below applies the new
        // height.
        tv_count.getLayoutParams().height = height;
        tv_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_count.requestLayout();
    }
}
