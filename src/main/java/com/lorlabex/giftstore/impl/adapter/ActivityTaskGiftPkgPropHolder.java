/*
 * Task-style prop row. It shows a prop icon at the top and, centred beneath it, a TextSwitcher
 * that animates in an extra amount. bindHolder fills in the icon and count first. If the adapter's
 * percent is positive, it multiplies the percent by the item's count, turns the product into a
 * string with BigDecimalUtil, and shows it as "+" followed by the formatted value. Otherwise it
 * clears the switcher without animation.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;

import kg.sdk.giftstore.R;

/**
 * 任务形式的活动礼包道具列表项
 */
final class ActivityTaskGiftPkgPropHolder extends KGHolder<ActivityTaskGiftPkgPropHolder> implements View.OnClickListener {

    public PropIconView v_res_icon;
    public TextSwitcher tsPropPlus;

    ActivityTaskGiftPkgPropHolder(View itemView) {
        super(itemView);
        RelativeLayout item = (RelativeLayout) itemView;
        int iconSize = KGGiftStore.realSize(78);
        v_res_icon = new PropIconView(item.getContext(), iconSize);
        // The id is needed for the BELOW rule that places the switcher under the icon.
        v_res_icon.setId(VTools.getId());
        v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));

        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lpIcon.leftMargin = 0;
        lpIcon.topMargin = 0;
        item.addView(v_res_icon, lpIcon);
        v_res_icon.setOnClickListener(this);

        // 带切换动画的道具增量文字控件
        tsPropPlus = new TextSwitcher(itemView.getContext());
        // A TextSwitcher alternates between the views made here, so these styles apply to both the
        // outgoing and incoming text.
        tsPropPlus.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView txView = new TextView(itemView.getContext());
                txView.setTextColor(Color.parseColor("#FF6E22"));
                // The size is given in pixels because realSize already returns a scaled pixel
                // value.
                txView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17));
                Typeface typeFace = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/CALIST.TTF");
                txView.setTypeface(typeFace, Typeface.BOLD);
                return txView;
            }
        });

        Animation in = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation out = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.kg_sdk_giftstore__slide_out_top);
        // setText plays these two animations. setCurrentText, used in the else branch, plays
        // neither.
        tsPropPlus.setInAnimation(in);
        tsPropPlus.setOutAnimation(out);

        RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTv.addRule(RelativeLayout.BELOW, v_res_icon.getId());
        lpTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTv.topMargin = KGGiftStore.realSize(6);
        item.addView(tsPropPlus, lpTv);
    }

    void bindHolder(GiftPkgItemInfo item, BigDecimal mPercent) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        v_res_icon.setCountText(Util.formatPropsCount(item.nums));

        // A percent of zero or less means no bonus. For example, a percent of 0.5 with a count of
        // 3 gives a product of 1.5 in the first branch, and that product becomes the displayed
        // string.
        if (mPercent.compareTo(new BigDecimal(0)) > 0) {
            BigDecimal decimal = mPercent.multiply(new BigDecimal(item.nums));
            String propNums = BigDecimalUtil.toUpLongString(decimal);
            KGLog.i("[sdk-log-gift-store]", "ItemProps: " + propNums);
            // setText animates, so the old text slides out as the new amount slides in.
            tsPropPlus.setText("+" + Util.formatPropsCount(propNums));
        } else {
            // Clearing with setCurrentText removes a previous item's amount from a recycled row at
            // once, with no animation.
            tsPropPlus.setCurrentText("");
        }
    }
}
