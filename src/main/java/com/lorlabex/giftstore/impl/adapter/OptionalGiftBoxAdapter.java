/*
 * Shows a row of selectable gift boxes. Each cell is a fixed-size RelativeLayout holding a box
 * image, a selection bar, a rotated discount label over its background, and a caption over a text
 * background. Callers fill mData with OptionGiftData built through chained setters, and
 * updateAllData stores the selected index along with the list. onBindViewHolder marks the cell
 * whose position equals mSelected. The wrapped click listener moves the selection, asks for the
 * old and new cells to be redrawn, and then forwards the click.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OptionalGiftBoxAdapter extends KGAdapter<OptionalGiftBoxAdapter.OptionalGiftHolder> {

    /**
     * Index of the selected cell, compared with each bound position; if it matches none, no cell
     * is marked.
     */
    private int mSelected;
    private int mWidth, mHeight;
    List<OptionGiftData> mData;

    public OptionalGiftBoxAdapter(int width, int height) {
        mWidth = width;
        mHeight = height;
        mData = new ArrayList<>();
    }

    public static class OptionGiftData {
        /**
         * Index 0 is the key used when the cell is selected and index 1 the key used otherwise, so
         * the array needs at least two entries.
         */
        private String[] boxBg;
        private String textBg;
        private String text;
        private String discountBg;
        private String discount;
        private String boxSelectBg;

        public OptionGiftData setBoxBg(String[] res) {
            this.boxBg = res;
            return this;
        }

        public OptionGiftData setTextBg(String res) {
            this.textBg = res;
            return this;
        }

        public OptionGiftData setText(String text) {
            this.text = text;
            return this;
        }

        public OptionGiftData setDiscountBg(String res) {
            this.discountBg = res;
            return this;
        }

        public OptionGiftData setDiscount(String text) {
            this.discount = text;
            return this;
        }

        public OptionGiftData setBoxSelectBg(String res) {
            this.boxSelectBg = res;
            return this;
        }
    }

    @Override
    public List<OptionGiftData> getData() {
        return mData;
    }

    /**
     * mSelected is assigned before the base update, so any binding that the update causes already
     * sees the new selection.
     */
    public void updateAllData(List<?> allData, int selected) {
        mSelected = selected;
        super.updateAllData(allData);
    }

    @Override
    public OptionalGiftHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RelativeLayout root = new RelativeLayout(viewGroup.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        return new OptionalGiftHolder(root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(OptionalGiftHolder holder, int position) {
        holder.bindHolder(mData.get(position), position == mSelected);
    }

    class OptionalGiftHolder extends KGHolder<OptionalGiftHolder> implements View.OnClickListener {

        private ImageView mBg, iv_select_bg, iv_text_bg, iv_discount_bg;
        private KGTextView tv_text, tv_discount;

        public OptionalGiftHolder(View itemView) {
            super(itemView);

            // The cast relies on onCreateViewHolder always passing a RelativeLayout, and the
            // relative rules below need one.
            RelativeLayout view = (RelativeLayout) itemView;

            Typeface CALISTB = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/CALISTB.TTF");

            mBg = new ImageView(view.getContext());
            mBg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(181), KGGiftStore.realSize(144));
            mBg.setLayoutParams(params1);
            // A rule added after setLayoutParams still applies, because it changes the same params
            // object that addView then attaches.
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            view.addView(mBg, params1);

            iv_select_bg = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(144), KGGiftStore.realSize(16));
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            view.addView(iv_select_bg, params2);
            iv_select_bg.setLayoutParams(params2);

            iv_discount_bg = new ImageView(view.getContext());
            // Generated ids let the discount text align to this view through ALIGN_LEFT and
            // ALIGN_TOP.
            iv_discount_bg.setId(VTools.getId());
            iv_discount_bg.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(85), KGGiftStore.realSize(58));
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params3.topMargin = KGGiftStore.realSize(20);
            view.addView(iv_discount_bg, params3);
            iv_discount_bg.setLayoutParams(params3);

            int offset = KGGiftStore.realSize(10);

            tv_discount = new KGTextView(view.getContext());
            tv_discount.setId(VTools.getId());
            /*
             * 右上方折扣标签
             */
            tv_discount.setPadding(KGGiftStore.realSize(4), 0, KGGiftStore.realSize(25), offset);

            // The bottom padding of offset lifts the text off the lower edge, and the rotation
            // below turns the label 20 degrees counterclockwise about its centre.
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setRotation(-20);
            tv_discount.setTypeface(CALISTB);
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

            // The text box is the same size as the discount background; topMargin is not copied,
            // but ALIGN_TOP puts it at the background's top edge, which already includes that
            // margin.
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(params3.width, params3.height);
            // 与折扣背景对齐
            params4.addRule(RelativeLayout.ALIGN_LEFT, iv_discount_bg.getId());
            params4.addRule(RelativeLayout.ALIGN_TOP, iv_discount_bg.getId());
            view.addView(tv_discount, params4);

            int[] colors = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] position = {0.0F, 0.3F};
            // The gradient spans from y 0 to the height minus the bottom padding, the part that
            // holds text. The pale colour blends into orange by 30 percent of that span, and CLAMP
            // keeps orange below it. If realSize gives 58 and 10, the span is 48, so the blend
            // ends near 14.
            Shader shader = new LinearGradient(0, 0, 0, params4.height - offset, colors, position, Shader.TileMode.CLAMP);

            tv_discount.setKgShader(shader);
            tv_discount.setLayoutParams(params4);

            /*
             * 底部文字背景
             */
            iv_text_bg = new ImageView(view.getContext());
            iv_text_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158),  KGGiftStore.realSize(42));
            params5.bottomMargin = KGGiftStore.realSize(10);
            params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_text_bg.setLayoutParams(params5);
            // addView without params uses the params set just above.
            view.addView(iv_text_bg);

            // 底部文字
            tv_text = new KGTextView(view.getContext());
            int paddingH = KGGiftStore.realSize(24);
            // The caption box is paddingH narrower than its background and shares its left edge,
            // so the text is centred within the left part of the background.
            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158) - paddingH,  KGGiftStore.realSize(42));
            /*
                bottomMargin 与文字背景一致
             */
            params6.bottomMargin = KGGiftStore.realSize(10);
            params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_text.setLayoutParams(params6);

            tv_text.setGravity(Gravity.CENTER);
            tv_text.setTypeface(CALISTB);
            tv_text.setTextColor(Color.parseColor("#e1b421"));
            tv_text.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // This vertical gradient covers the full caption height, from the lighter yellow at
            // the top down to the colour also set as the text colour.
            Shader shader2 = new LinearGradient(0, 0, 0, params6.height, Color.parseColor("#ffff3a"), Color.parseColor("#e1b421"), Shader.TileMode.CLAMP);
            tv_text.setKgShader(shader2);

            view.addView(tv_text);
            // Clicks anywhere on the cell reach this holder's inherited click handling.
            view.setOnClickListener(this);
        }

        /**
         * Selection switches the box image between boxBg[0] and boxBg[1] and toggles the selection
         * bar. INVISIBLE keeps the bar's space, so the layout does not shift. Each image loads
         * from the URL that ImgToUrl makes from its key, with that key passed as the custom key
         * and the view's params as the target size.
         */
        protected void bindHolder(OptionGiftData data, boolean selected) {
            String key;
            if (selected) {
                key = data.boxBg[0];
                iv_select_bg.setVisibility(View.VISIBLE);
            } else {
                key = data.boxBg[1];
                iv_select_bg.setVisibility(View.INVISIBLE);
            }

            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(mBg.getLayoutParams().width, mBg.getLayoutParams().height).into(mBg);

            ImgLoader.load(ImgToUrl.keyToUrl(data.discountBg)).setCustomKey(data.discountBg).asDrawable()
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height).into(iv_discount_bg);
            ImgLoader.load(ImgToUrl.keyToUrl(data.boxSelectBg)).setCustomKey(data.boxSelectBg).asDrawable()
                    .size(iv_select_bg.getLayoutParams().width, iv_select_bg.getLayoutParams().height).into(iv_select_bg);
            ImgLoader.load(ImgToUrl.keyToUrl(data.textBg)).setCustomKey(data.textBg).asDrawable()
                    .size(iv_text_bg.getLayoutParams().width, iv_text_bg.getLayoutParams().height).into(iv_text_bg);

            ViewGroup.LayoutParams p1 = tv_text.getLayoutParams();
            // Both labels restart at size 20 before autoFitText fits them into their params box,
            // in case an earlier item on this reused holder left another size.
            tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_text, data.text, p1.width, p1.height);

            ViewGroup.LayoutParams p2 = tv_discount.getLayoutParams();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_discount, data.discount, p2.width, p2.height);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The caller's listener is wrapped rather than stored, so the adapter can track the
        // selection on every click.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                if (holder instanceof OptionalGiftHolder) {
                    // Clicking the selected cell again requests no redraw; otherwise the old and
                    // new cells are both rebound, each checking its position against mSelected.
                    if (mSelected != position) {
                        notifyItemChanged(mSelected);
                        notifyItemChanged(position);
                    }
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, view, position);
                }
                // mSelected is updated after the caller's listener runs and for every holder type,
                // so the listener never sees the new index through this field.
                mSelected = position;
            }
        });
    }
}
