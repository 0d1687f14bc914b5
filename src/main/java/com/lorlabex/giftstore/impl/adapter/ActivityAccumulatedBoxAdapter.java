/*
 * Shows a row of accumulated-spend boxes, one cell per day. Each holder builds a fixed 142 by 162
 * cell in code: a highlight background at the top, a box image drawn over its lower part, and a
 * day label at the bottom. The background image is loaded once, when the holder is created.
 * bindHolder picks the box image from the item's boxStatus, shows or hides the background with
 * showBg, and numbers the label from the position. Image keys come from the shared config's
 * baseImgSrc and are turned into URLs by ImgToUrl.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityAccumulatedBoxAdapter extends KGAdapter<ActivityAccumulatedBoxAdapter.ActivityAccumulatedBoxHolder> {


    private int                         mItemWidth;
    /**
     * Filled by callers through getData; each entry describes one day's box.
     */
    private List<AccumulatedBoxData>    mData = new ArrayList();


    public ActivityAccumulatedBoxAdapter(int itemWidth) {
        this.mItemWidth = itemWidth;
    }


    @Override
    public List<?> getData() {
        return mData;
    }


    @Override
    public ActivityAccumulatedBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout  rlt_holder = new RelativeLayout(parent.getContext());
        // Cell size is fixed here rather than taken from the adapter's item width.
        rlt_holder.setLayoutParams(new RecyclerView.LayoutParams(KGGiftStore.realSize(142), KGGiftStore.realSize(162)));
        return new ActivityAccumulatedBoxHolder(rlt_holder).setAdapter(this);
    }


    @Override
    public void onBindViewHolder(ActivityAccumulatedBoxHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }


    /**
     * Plain per-cell state; the setters return this, so a cell can be built in one chained
     * expression.
     */
    public static class AccumulatedBoxData {
        /**
         * 0 selects the normal box, 1 the lit box, and any other value the opened box.
         */
        private int     boxStatus;
        /**
         * When false, the highlight background is hidden but keeps its layout space.
         */
        private boolean showBg  ;

        public AccumulatedBoxData setBoxStatus(int boxStatus) {
            this.boxStatus = boxStatus;
            return this;
        }


        public AccumulatedBoxData setShowBg(boolean showBg) {
            this.showBg = showBg;
            return this;
        }

    }



    class ActivityAccumulatedBoxHolder extends KGHolder<ActivityAccumulatedBoxAdapter.ActivityAccumulatedBoxHolder>
    implements View.OnClickListener {

        private final ImageView iv_box_bg;
        private final TextView  tv_day;
        private final ImageView iv_box;

        private BaseImgSource baseImgSrc;

        public ActivityAccumulatedBoxHolder(View view) {
            super(view);

            RelativeLayout  rlt_holder = (RelativeLayout) view;
            Context context     = rlt_holder.getContext();
            // Read once per holder from the shared store config; every image key used below comes
            // from it.
            baseImgSrc          = KGGiftStore.get().getConfig().baseImgSrc;



            ImageView   iv_box_bg = new ImageView(context);
            iv_box_bg.setId(VTools.getId());
            iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp_iv_box_bg = new RelativeLayout.LayoutParams(KGGiftStore.realSize(142), KGGiftStore.realSize(140));
            lp_iv_box_bg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlt_holder.addView(iv_box_bg, lp_iv_box_bg);
            // The same background key serves every cell, so it is loaded here and not again on
            // each bind.
            String asR = baseImgSrc.accumulated_spend_n_selected_box_bg();
            ImgLoader.load(ImgToUrl.keyToUrl(asR))
                    .setCustomKey(asR)
                    .size(lp_iv_box_bg.width, lp_iv_box_bg.height)
                    .into(iv_box_bg);
            this.iv_box_bg = iv_box_bg;


            ImageView   iv_box = new ImageView(context);
            iv_box.setId(VTools.getId());
            iv_box.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp_iv_box = new RelativeLayout.LayoutParams(KGGiftStore.realSize(90), KGGiftStore.realSize(86));
            lp_iv_box.leftMargin   = KGGiftStore.realSize(22);
            lp_iv_box.bottomMargin = KGGiftStore.realSize(16);
            lp_iv_box.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Pins the box's bottom to the background's bottom, 16 up and 22 in from the left, so
            // the box sits inside the background image.
            lp_iv_box.addRule(RelativeLayout.ALIGN_BOTTOM, iv_box_bg.getId());
            rlt_holder.addView(iv_box, lp_iv_box);
            iv_box.setOnClickListener(this);
            this.iv_box = iv_box;



            TextView tv_day = new TextView(context);
            tv_day.setSingleLine();
            tv_day.setTextColor(Color.parseColor("#fff8e7"));
            tv_day.setIncludeFontPadding(false);
            tv_day.setShadowLayer(KGGiftStore.realSize(1), KGGiftStore.realSize(1.5f), KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
            tv_day.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp_tv_day = new RelativeLayout.LayoutParams(KGGiftStore.realSize(142), KGGiftStore.realSize(30));
            // The label sits 10 above the cell bottom, below the 140-high background, within the
            // 162-high cell.
            lp_tv_day.bottomMargin = KGGiftStore.realSize(10);
            lp_tv_day.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlt_holder.addView(tv_day, lp_tv_day);
            this.tv_day = tv_day;
        }


        private void bindHolder(AccumulatedBoxData accumulatedBoxData, int position) {
            String  asR = null;
            if(accumulatedBoxData.boxStatus == 0) {
                asR = baseImgSrc.accumulated_spend_n_selected_box_normal();
            }
            else if(accumulatedBoxData.boxStatus == 1) {
                asR = baseImgSrc.accumulated_spend_n_selected_box_light();
            }
            else {
                asR = baseImgSrc.accumulated_spend_n_box_open();
            }

            // The bundled default box shows while the image loads and if the load fails, so a bad
            // key still draws a box.
            ImgLoader.load(ImgToUrl.keyToUrl(asR))
                    .setCustomKey(asR)
                    .placeholder("android_asset://kg-gift-store/sdk__def_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_box.png")
                    .size(iv_box.getLayoutParams().width, iv_box.getLayoutParams().height)
                    .into(iv_box);



            if(accumulatedBoxData.showBg) {
                iv_box_bg.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE, so the box, which is aligned to the background,
                // keeps its position.
                iv_box_bg.setVisibility(View.INVISIBLE);
            }


            // The size is reset before each fit, so a recycled label does not keep a size shrunk
            // for an earlier text.
            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
            String  day = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__accumulated_recharge_day");
            // The day text comes from a string resource whose "{0}" is replaced by the position
            // plus one. Example: the first cell gets 1 and the third gets 3.
            TvUtil.autoFitText(
                    tv_day,
                    StrUtil.format(day, "{0}", Integer.toString(position+1)),
                    tv_day.getLayoutParams().width,
                    tv_day.getLayoutParams().height
            );
        }


        @Override
        public void onClick(View view) {
        }
    }

}
