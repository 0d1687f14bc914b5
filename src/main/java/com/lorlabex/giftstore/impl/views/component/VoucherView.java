/*
 * Shows a voucher image centred on a coupon background, with 156 by 168 as the base size, scaled
 * to the given width and height. setVoucher sets the background and loads the voucher image, using
 * a default asset while loading or if loading fails.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class VoucherView extends PercentComponentView {

    private ImageView voucherIv;

    public VoucherView(Context context, int width, int height) {
        super(context, width, height);

        this.setBase(156, 168);

        voucherIv = new ImageView(getContext());

        voucherIv.setId(VTools.getId());
        voucherIv.setScaleType(ImageView.ScaleType.FIT_XY);

        // The image is 120 base units square, so with width 312 and height 336 it becomes 240 by
        // 240 px.
        LayoutParams lpBg = new LayoutParams(getRelateWidth(120), getRelateHeight(120));
        lpBg.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(voucherIv, lpBg);
    }

    public void setVoucher(String url) {
        ImgLoader.load("android_asset://kg-gift-store/sdk__giftpackage_coupon_bg.png").asDrawable().into(this);
        GiftImgLoader.load(url)
                .placeholder("android_asset://kg-gift-store/sdk__def_prop.png")
                .error("android_asset://kg-gift-store/sdk__def_prop.png")
                .into(voucherIv);
    }
}
