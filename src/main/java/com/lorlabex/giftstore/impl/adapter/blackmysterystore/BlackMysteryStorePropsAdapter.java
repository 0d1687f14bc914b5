/*
 * Lists the props of one gift package as fixed-size rows. Each row has an icon, a name of up to
 * two lines and a count on the right. The row width and height are passed in once by the owning
 * card and are used both for the row's layout params and, through them, for the widths of its
 * children. updateAllData on the owning card replaces mData, and onBindViewHolder binds each
 * GiftPkgItemInfo by position.
 */
package com.lorlabex.giftstore.impl.adapter.blackmysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class BlackMysteryStorePropsAdapter extends KGAdapter<BlackMysteryStorePropsAdapter.MysteryStorePropHolder> {
    /**
     * Props of the currently bound package, indexed by adapter position in onBindViewHolder.
     */
    private List<GiftPkgItemInfo> mData;
    private int                   mItemWidth;
    private int                   mItemHeight;

    /**
     * mw and mh are pixel sizes; the owning card passes its computed row width and a 49-unit
     * height.
     */
    public BlackMysteryStorePropsAdapter(int mw, int mh) {
        this.mItemWidth = mw;
        this.mItemHeight = mh;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public MysteryStorePropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rl = new RelativeLayout(parent.getContext());
        // The row's layout params must be set before the holder is built, because the holder
        // constructor reads their width and height to size the children.
        RecyclerView.LayoutParams rlLp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        rlLp.leftMargin = KGGiftStore.realSize(10);
        rlLp.topMargin = KGGiftStore.realSize(7);
        rl.setLayoutParams(rlLp);
        return new MysteryStorePropHolder(rl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(MysteryStorePropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class MysteryStorePropHolder extends KGHolder<MysteryStorePropHolder> implements View.OnClickListener {
        public  PropIconView v_res_icon;
        private TextView     tv_name;
        private TextView     tv_count;

        MysteryStorePropHolder(View view) {
            super(view);
            RelativeLayout rl = (RelativeLayout) view;

            // The row's fixed width and height from onCreateViewHolder, used below to share the
            // row out between the icon, the name and the count.
            int fw = view.getLayoutParams().width;
            int fh = view.getLayoutParams().height;

            Context context = view.getContext();

            int leftWidth = KGGiftStore.realSize(50);

            v_res_icon = new PropIconView(context, leftWidth);
            v_res_icon.setId(VTools.getId());
            RelativeLayout.LayoutParams v_res_iconLp = new RelativeLayout.LayoutParams(leftWidth, leftWidth);
            rl.addView(v_res_icon, v_res_iconLp);

            // The font is loaded from the asset file once per holder, and the same instance is
            // reused for name and count.
            Typeface calistBFont = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

            int iv_numberRightWidth = KGGiftStore.realSize(90);

            this.tv_count = new TextView(context);
            this.tv_count.setIncludeFontPadding(false);
            int py = KGGiftStore.realSize(10);
            int pr = KGGiftStore.realSize(20);
            this.tv_count.setPadding(0, py, pr, py);
            this.tv_count.setSingleLine();
            this.tv_count.setGravity(Gravity.END | Gravity.CENTER);
            this.tv_count.setTextColor(Color.parseColor("#5A4720"));
            this.tv_count.setTypeface(calistBFont);
            // The count takes a fixed 90-unit column at the right edge at full row height, with 20
            // units of right padding.
            RelativeLayout.LayoutParams tv_countLp = new RelativeLayout.LayoutParams(iv_numberRightWidth, fh);
            tv_countLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addView(this.tv_count, tv_countLp);

            this.tv_name = new TextView(context);
            int tvPaddingWLeft = KGGiftStore.realSize(7);
            this.tv_name.setPadding(tvPaddingWLeft, 0, tvPaddingWLeft, 0);
            this.tv_name.setMaxLines(2);
            this.tv_name.setTypeface(calistBFont);
            this.tv_name.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            // The name reuses the count's colour list, so both texts share one colour.
            this.tv_name.setTextColor(this.tv_count.getTextColors());
            // The name takes what remains between the 50-unit icon and the 90-unit count. With
            // realSize as identity and a 244-wide row this is 244 - 50 - 90 = 104.
            RelativeLayout.LayoutParams tv_nameLp = new RelativeLayout.LayoutParams(fw - leftWidth - iv_numberRightWidth, fh);
            tv_nameLp.addRule(RelativeLayout.RIGHT_OF, this.v_res_icon.getId());
            rl.addView(this.tv_name, tv_nameLp);

            // Only the icon is registered as this row's click source.
            this.v_res_icon.setOnClickListener(this);
        }

        void bindHolder(GiftPkgItemInfo itemInfo) {
            this.v_res_icon.setIconImage(itemInfo.imgQuality(), itemInfo.img(), itemInfo.imgChip(), itemInfo.defQualityImg());

            this.tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16));
            // Resets the size to 16 units, then fits the name over at most two lines within the
            // name column.
            TvUtil.autoFitMoreLine(this.tv_name, itemInfo.name, this.tv_name.getLayoutParams().width, this.tv_name.getLayoutParams().height);
            this.tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19));
            ViewGroup.LayoutParams lp = this.tv_count.getLayoutParams();
            // Shows the count as "x" followed by the formatted number of items, fitted into the
            // count column.
            TvUtil.autoFitText(this.tv_count, "x" + Util.formatPropsCount(itemInfo.nums),
                    lp.width,
                    lp.height);
        }

    }
}
