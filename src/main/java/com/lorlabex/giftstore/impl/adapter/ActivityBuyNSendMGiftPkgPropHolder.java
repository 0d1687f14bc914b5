/*
 * Builds one row of a gift-package prop list in code, inside a RelativeLayout item view. The row
 * has a square prop icon at the left, a count text pinned to the right edge, and a name text that
 * fills the space between them. The constructor reads the item view's layout width and height, so
 * the caller must give the item view concrete pixel sizes before creating the holder. bindHolder
 * fills the views and fits the text into those same sizes. The holder registers itself as the
 * icon's click listener.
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

public final class ActivityBuyNSendMGiftPkgPropHolder extends KGHolder<ActivityBuyNSendMGiftPkgPropHolder> implements View.OnClickListener {

    private PropIconView v_prop_icon;
    private TextView tv_count;
    private TextView tv_name;

    /**
     * Runs once per created row. Later binds reuse these views and only change their content and
     * text size.
     */
    ActivityBuyNSendMGiftPkgPropHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();

        // The cast and the reads of getLayoutParams require the item view to be a RelativeLayout
        // that already has layout params.
        RelativeLayout item = (RelativeLayout) itemView;
        int width = item.getLayoutParams().width;
        int height = item.getLayoutParams().height;

        int iconSize = KGGiftStore.realSize(52);

        v_prop_icon = new PropIconView(context, iconSize);
        v_prop_icon.setId(VTools.getId());
        // The icon gets no position rule, so it sits at the row's top-left.
        item.addView(v_prop_icon, new RelativeLayout.LayoutParams(iconSize, iconSize));
        v_prop_icon.setOnClickListener(this);

        // The typeface is loaded from assets each time a holder is created, and only the count
        // text uses it.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        int countWidth = KGGiftStore.realSize(80);

        tv_count = new TextView(context);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.rgb(181, 144, 96));
        tv_count.setTypeface(tf);

        // The count spans the full row height, so vertical centring happens inside its own box.
        RelativeLayout.LayoutParams lp_count = new RelativeLayout.LayoutParams(countWidth, height);
        lp_count.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(tv_count, lp_count);

        int propVPaddingSize = KGGiftStore.realSize(2);
        int propHPaddingSize = KGGiftStore.realSize(5);

        tv_name = new TextView(context);
        tv_name.setPadding(propHPaddingSize, propVPaddingSize, propHPaddingSize, propVPaddingSize);
        tv_name.setMaxLines(2);
        tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The name reuses the count's colour state list, so the two texts always share a colour.
        tv_name.setTextColor(tv_count.getTextColors());

        // The name gets whatever width the icon and count leave. For example, a 400 px row with a
        // 52 px icon and an 80 px count leaves 268 px.
        RelativeLayout.LayoutParams lp_name = new RelativeLayout.LayoutParams(width - iconSize - countWidth, height);
        // RIGHT_OF only works because the icon was given an id from VTools.getId above.
        lp_name.addRule(RelativeLayout.RIGHT_OF, v_prop_icon.getId());

        item.addView(tv_name, lp_name);
    }

    public void bindHolder(GiftPkgItemInfo item) {
        v_prop_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());

        // Each bind resets the name to the base size of 22 before fitting. This makes every item
        // fit from the same starting size, whichever item this row showed before.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        // The fit box is the name's layout params, the same width and height computed in the
        // constructor.
        TvUtil.autoFitMoreLine(tv_name, item.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(22));

        ViewGroup.LayoutParams lp = tv_count.getLayoutParams();
        // The count is formatted by Util.formatPropsCount and then fitted into the 80-unit-wide,
        // row-high box set in the constructor.
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(item.nums), lp.width, lp.height);
    }
}
