/*
 * Builds one row of a pop-up prop list inside the RelativeLayout it is given: a background, a
 * square prop icon on the left, a name beside it and a count pinned to the right. The constructor
 * lays the views out once from that layout's own width and height, so the caller must set fixed
 * pixel LayoutParams before creating the holder. bindHolder then only fills the views for each
 * GiftPkgItemInfo. Name and count share one asset typeface and one text color.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class PopPropHolder extends KGHolder<PopPropHolder> implements View.OnClickListener{

    private TextView tv_name;
    private TextView tv_count;
    private PropIconView v_res_icon;

    public PopPropHolder(View view) {
        super(view);

        RelativeLayout rv = (RelativeLayout) view;
        // These come from the parent's LayoutParams, so they are the sizes the adapter set, and
        // every child size below is derived from them.
        int itemWidth = rv.getLayoutParams().width;
        int itemHeight = rv.getLayoutParams().height;

        int iconPadding = KGGiftStore.realSize(5);

        rv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        Context context = view.getContext();

        // 设置背景图
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_prop_list_item_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        return new int[]{(width / 2), (width / 2) + 1};
                    }
                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{(height / 2), (height / 2) + 1};
                    }
                })
                .skipMemoryCache()
                .asDrawable()
                .into(rv);

        // 图标颜色、框、背景
        int iconSize = itemHeight - (iconPadding * 2);
        v_res_icon = new PropIconView(context, iconSize);
        v_res_icon.setId(VTools.getId());
        rv.addView(v_res_icon, new RelativeLayout.LayoutParams(
               iconSize,
               iconSize
        ));

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        int countWidth = KGGiftStore.realSize(100);

        tv_count = new TextView(context);
        tv_count.setPadding(iconPadding, iconPadding, iconPadding * 2, iconPadding);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.rgb(181, 144, 96));
        tv_count.setTypeface(tf);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                countWidth,
                itemHeight
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rv.addView(tv_count, lp);

        tv_name = new TextView(context);
        tv_name.setPadding(iconPadding, 0, iconPadding, 0);
        tv_name.setMaxLines(2);
        tv_name.setTypeface(tf);
        tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // This copies the count's colors, so the count color must be set first for both texts to
        // match.
        tv_name.setTextColor(tv_count.getTextColors());

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                itemWidth - (iconPadding * 2) - iconSize - countWidth,
                iconSize
        );
        lp2.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
        rv.addView(tv_name, lp2);

        v_res_icon.setOnClickListener(this);
    }

    public void bindHolder(GiftPkgItemInfo resData) {
        v_res_icon.setIconImage(resData.imgQuality(), resData.img(), resData.imgChip(),resData.defQualityImg());
        // The paint size is reset on each bind before fitting, so every item starts from the same
        // size whatever a recycled holder showed before.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitMoreLine(tv_name, resData.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        ViewGroup.LayoutParams lp = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(resData.nums), lp.width, lp.height);
    }

}
