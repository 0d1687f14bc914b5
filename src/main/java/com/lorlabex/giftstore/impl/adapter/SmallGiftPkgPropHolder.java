/*
 * Builds one row of the small gift package list in code and fills it from a GiftPkgItemInfo. The
 * constructor places a square icon at the left, a fixed-width count column against the right edge
 * and a name between them. It sizes these from the width and height already set on the row view's
 * layout params, so those params must exist before the holder is built; SmallGiftPkgPropsAdapter
 * sets them. bindHolder then loads the icon and fits the name and the formatted count into the
 * boxes created here.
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
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class SmallGiftPkgPropHolder extends KGHolder<SmallGiftPkgPropHolder> implements View.OnClickListener {

    public PropIconView v_res_icon;

    private TextView tv_name, tv_count;

    /**
     *
     * 初始化每一个item
     */
    SmallGiftPkgPropHolder(View itemView) {
        super(itemView);

        final RelativeLayout item = (RelativeLayout) itemView;
        // These come from the layout params rather than the measured size, because the view has
        // not been laid out yet; a row without layout params would throw here.
        final int item_width      = itemView.getLayoutParams().width;
        final int item_height     = itemView.getLayoutParams().height;
        final Context context     = itemView.getContext();
        final int s_50            = KGGiftStore.realSize(50);
        final int s_90            = KGGiftStore.realSize(90);
        final int s_10            = KGGiftStore.realSize(10);
        final int s_20            = KGGiftStore.realSize(20);
        final int s_7             = KGGiftStore.realSize(7);

        v_res_icon = new PropIconView(context, s_50);
        // A generated id is needed because the name is positioned RIGHT_OF the icon.
        v_res_icon.setId( VTools.getId() );
        final RelativeLayout.LayoutParams lp_asset_a = new RelativeLayout.LayoutParams(s_50, s_50);
        item.addView( v_res_icon, lp_asset_a );

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        final RelativeLayout.LayoutParams lp_total = new RelativeLayout.LayoutParams(s_90, item_height);
        lp_total.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_count = new TextView(context);
        tv_count.setIncludeFontPadding(false);
        tv_count.setPadding(0, s_10, s_20, s_10);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.rgb(181, 144, 96));
        tv_count.setTypeface(tf);
        item.addView( tv_count, lp_total );

        // The name takes whatever width the icon and count column leave. For example, a 300-pixel
        // row with sizes scaled to 50 and 90 leaves 160 for the name.
        int name_width = item_width - s_50 - s_90;
        RelativeLayout.LayoutParams lp_title_2 = new RelativeLayout.LayoutParams(name_width, item_height);
        lp_title_2.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
        tv_name = new TextView(context);
        tv_name.setPadding(s_7, 0, s_7, 0);
        tv_name.setMaxLines(2);
        tv_name.setTypeface(tf);
        tv_name.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        // Shares the count's color list, so both texts show the same color.
        tv_name.setTextColor(tv_count.getTextColors());
        item.addView( tv_name, lp_title_2 );

        v_res_icon.setOnClickListener(this);
    }

    void bindHolder(GiftPkgItemInfo item) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());

        // Sets the base size on every bind, before fitting, so each recycled row starts from the
        // same size and not from the size the previous item left.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16));
        ViewGroup.LayoutParams lp_name = tv_name.getLayoutParams();
        // Fits the name into the box laid out in the constructor, which allows at most two lines.
        TvUtil.autoFitMoreLine(tv_name, item.name, lp_name.width, lp_name.height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19));
        ViewGroup.LayoutParams lp_count = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(item.nums), lp_count.width, lp_count.height);
    }

}
