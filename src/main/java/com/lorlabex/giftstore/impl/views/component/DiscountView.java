/*
 * Draws a rotated discount label over a background image, using two stacked text views that fill
 * the view. The lower view carries a drop shadow and the upper one the visible light text.
 * setBackground picks a given image or a bundled fallback. setDiscount fits the text to this
 * view's size and copies the resulting size to the shadow, so both layers line up. The
 * three-argument form first sets the same rotation on both layers.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class DiscountView extends RelativeLayout {

    private final ImageView iv_discount_bg;
    private final TextView tv_discount_shadow;
    private final TextView tv_discount;

    public DiscountView(Context context) {
        super(context);

        iv_discount_bg = new ImageView(context);
        LayoutParams lpBg = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(iv_discount_bg, lpBg);

        // Horizontal padding of 4 base units, which the upper label copies from the shadow label.
        int pd4 = KGGiftStore.realSize(4f);

        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(pd4, 0, pd4, 0);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        // Both layers tilt by -18 degrees unless setDiscount is given a rotate value.
        tv_discount_shadow.setRotation(-18f);
        tv_discount_shadow.setTypeface(TypefaceManager.getCalistBFont());
        // The shadow is pushed 2 base units down, so it shows beneath the upper text.
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // lpBg holds MATCH_PARENT values, so both labels fill the view as well.
        LayoutParams lpDiscountShadow = new LayoutParams(lpBg.width, lpBg.height);
        addView(tv_discount_shadow, lpDiscountShadow);

        tv_discount = new TextView(context);
        // Padding, rotation and typeface are copied from the shadow label so the two texts overlap
        // exactly.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.parseColor("#fff7de"));
        LayoutParams lpDiscount = new LayoutParams(lpDiscountShadow.width, lpDiscountShadow.height);
        addView(tv_discount, lpDiscount);

        int[] discount_tv_text_color = {
                Color.parseColor("#fff7de"),
                Color.parseColor("#fff7de")
        };

        float[] discount_tv_text_color_loc = {0f, 0.3f};
        // Both gradient stops use the same colour, so the text fill is uniform.
        LinearGradient discount_tv_text_color_lg = new LinearGradient(0f, 0f, 0f, lpDiscount.height, discount_tv_text_color, discount_tv_text_color_loc, Shader.TileMode.CLAMP);
        tv_discount.getPaint().setShader(discount_tv_text_color_lg);

    }

    public void setBackground(String url) {
        // A null or empty url falls back to the bundled image, and both branches request the
        // background's layout size.
        if (TextUtils.isEmpty(url)) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);
        } else {
            ImgLoader.load(url)
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);
        }
    }

    public void setDiscount(String text, int textSize) {
        // The requested size is only a starting point, because autoFitText may change it to make
        // the text fit. The labels fill this view, so they are fitted to its size.
        tv_discount.getPaint().setTextSize(textSize);
        // This view must already have layout parameters, since their width and height are read
        // here.
        TvUtil.autoFitText(tv_discount, text, getLayoutParams().width, getLayoutParams().height);

        // The shadow takes the size autoFitText settled on, not the requested size, so both layers
        // match; it gets plain setText because it needs no second fitting.
        tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
        tv_discount_shadow.setText(text);
    }

    public void setDiscount(String text, int textSize, int rotate) {
        // Both layers get the rotation before fitting, so they stay aligned.
        tv_discount.setRotation(rotate);
        tv_discount_shadow.setRotation(rotate);

        setDiscount(text, textSize);
    }

}
