/*
 * Builds the rows of a list of gift packages, each row laid out in code as a RelativeLayout
 * holding a combo title, a gold icon and amount, a plus sign, a nested horizontal list of the
 * package's props, and either a price button or a purchased stamp. updateAllData scans the
 * incoming packages before handing them on and records whether any one of them is bought. Every
 * row reads that flag when bound, so once a single package is bought the price buttons of all rows
 * are greyed and stop responding to taps. Holders create all their views once in the constructor,
 * and bindHolder only changes visibility, text, images and listeners on those views. Row
 * backgrounds cycle through three images by position, and tapping a prop opens a detail view
 * placed beside it.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OptionalGiftPkgAdapter extends KGAdapter<OptionalGiftPkgAdapter.OptionalGiftPkgHolder> {

    /**
     * Size of each row; onCreateViewHolder applies it to the row layout, and the title uses
     * mHeight as its own height.
     */
    private int mWidth, mHeight;
    private List<GiftPkgInfo> mData;
    /**
     * Image key source read once from the global store config; every image key below comes from
     * it.
     */
    private BaseImgSource baseImgSource;
    /**
     * True when at least one package in the last list given to updateAllData is bought; shared by
     * all holders and read in bindHolder.
     */
    private boolean isPurchased;

    public OptionalGiftPkgAdapter(int width, int height) {
        mWidth = width;
        mHeight = height;
        mData = new ArrayList<>();
        baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
    }

    @Override
    public void updateAllData(List<?> data) {

        // Reset before the scan so a new list without bought packages clears a flag left by an
        // earlier list; an empty list leaves it false.
        isPurchased = false;
        for (int i = 0; i < data.size(); i++) {

            // Each element is cast to GiftPkgInfo, so a list holding another type throws
            // ClassCastException here; the loop stops at the first bought package.
            if (((GiftPkgInfo) data.get(i)).buyStatus()) {

                isPurchased = true;
                break;
            }
        }

        // Called only after the flag is set, so any rebinding the superclass triggers already sees
        // the new value.
        super.updateAllData(data);
    }

    @Override
    public List<GiftPkgInfo> getData() {
        return this.mData;
    }

    @Override
    public OptionalGiftPkgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RelativeLayout view = new RelativeLayout(parent.getContext());
        // The holder constructor reads these params back (for the gold text and prop list
        // heights), so they must be set before the holder is built.
        view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        return new OptionalGiftPkgHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalGiftPkgHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    /**
     * Holds the views of one package row; the constructor builds the whole layout, and bindHolder
     * fills it for the package at a given position.
     */
    public class OptionalGiftPkgHolder extends KGHolder<OptionalGiftPkgHolder> implements View.OnClickListener {

        private RelativeLayout lyBg;
        private TextView optionTitle;
        private TextView tvGold;
        private PropsAdapter propAdapter;

        public ImageView iv_price;
        public TextView tv_price;

        /**
         * Greyscale filter built lazily on the first bind and then kept for the holder's lifetime.
         */
        private ColorMatrixColorFilter colorFilter;
        private ImageView iv_Purchased;
        private TextView tv_purchased;

        /**
         * Expects itemView to be a RelativeLayout that already has layout params; otherwise the
         * casts or layoutParams.height below throw.
         */
        public OptionalGiftPkgHolder(@NonNull View itemView) {
            super(itemView);

            lyBg = (RelativeLayout) itemView;
            RelativeLayout itemView1 = (RelativeLayout) itemView;
            Context context = itemView1.getContext();
            ViewGroup.LayoutParams layoutParams = itemView1.getLayoutParams();
            int textColor = Color.parseColor("#f9f3a4");
            // The font is loaded from the app assets once per holder and shared by the title, gold
            // amount and price texts.
            Typeface typeface = Typeface.createFromAsset(lyBg.getContext().getAssets(), "fonts/CALISTB.TTF");
            {//标题
                optionTitle = new TextView(lyBg.getContext());
                optionTitle.setSingleLine(true);
                optionTitle.setTextColor(textColor);
                optionTitle.setTypeface(typeface);
                optionTitle.setGravity(Gravity.CENTER);
                // The title spans the first 140 design units at the left edge and the full row
                // height; all sizes here pass through KGGiftStore.realSize.
                RelativeLayout.LayoutParams optionTitleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(140f), mHeight);
                optionTitle.setLayoutParams(optionTitleParams);
                lyBg.addView(optionTitle, optionTitleParams);
            }

            ImageView iv_gold;//金币图标
            {//金币图标
                iv_gold = new ImageView(lyBg.getContext());
                // Views that others position against with RIGHT_OF or ALIGN rules get generated
                // ids, since RelativeLayout rules refer to ids.
                iv_gold.setId(VTools.getId());
                iv_gold.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams ivGoldLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(71f), KGGiftStore.realSize(71f));
                ivGoldLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // A 168-unit left margin places the icon just past the 140-unit title area.
                ivGoldLayoutParams.leftMargin = KGGiftStore.realSize(168f);
                lyBg.addView(iv_gold, ivGoldLayoutParams);
                String keyToUrl = baseImgSource.optional_package_glod();
                ImgLoader.load(ImgToUrl.keyToUrl(keyToUrl)).setCustomKey(keyToUrl).size(ivGoldLayoutParams.width, ivGoldLayoutParams.height).into(iv_gold);
            }

            {//金币数量
                tvGold = new TextView(lyBg.getContext());
                tvGold.setId(VTools.getId());
                tvGold.setIncludeFontPadding(false);
                tvGold.setGravity(Gravity.CENTER);
                tvGold.setTextColor(textColor);
                tvGold.setTypeface(typeface);
                RelativeLayout.LayoutParams tvGoldLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(93f), layoutParams.height);
                tvGold.setLayoutParams(tvGoldLayoutParams);
                // The horizontal chain runs gold icon, gold amount, plus sign, prop list, price
                // button, each placed RIGHT_OF the one before.
                tvGoldLayoutParams.addRule(RelativeLayout.RIGHT_OF, iv_gold.getId());
                lyBg.addView(tvGold, tvGoldLayoutParams);
            }

            ImageView iv_jia;//加号
            {//加号
                iv_jia = new ImageView(lyBg.getContext());
                iv_jia.setId(VTools.getId());
                iv_jia.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams jiaLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(34f), KGGiftStore.realSize(34f));
                jiaLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                jiaLayoutParams.addRule(RelativeLayout.RIGHT_OF, tvGold.getId());
                lyBg.addView(iv_jia, jiaLayoutParams);
                String keyToUrl = baseImgSource.optional_package_plus();
                ImgLoader.load(ImgToUrl.keyToUrl(keyToUrl)).setCustomKey(keyToUrl).size(jiaLayoutParams.width, jiaLayoutParams.height).into(iv_jia);
            }

            RecyclerView rv_prop;//道具列表
            int padding9 = KGGiftStore.realSize(9f);
            {//道具列表
                rv_prop = new RecyclerView(lyBg.getContext());
                rv_prop.setId(VTools.getId());
                rv_prop.setPadding(0, padding9, 0, padding9);
                rv_prop.setNestedScrollingEnabled(false);
                // Animations and overscroll are off and nested scrolling is disabled, so the inner
                // prop strip doesn't animate or glow when rows are rebound.
                rv_prop.setItemAnimator(null);
                rv_prop.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                LinearLayoutManager layoutManager = new LinearLayoutManager(lyBg.getContext(), RecyclerView.HORIZONTAL, false);
                rv_prop.setLayoutManager(layoutManager);

                RelativeLayout.LayoutParams rvPicLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(270f), layoutParams.height);
                rv_prop.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Only a 3-unit right gap is added after each prop; top, left and bottom
                        // offsets stay zero.
                        outRect.set(0, 0, KGGiftStore.realSize(3f), 0);
                    }
                });
                rvPicLayoutParams.leftMargin = KGGiftStore.realSize(20f);
                rvPicLayoutParams.addRule(RelativeLayout.RIGHT_OF, iv_jia.getId());
                // One props adapter per row, created here and refilled on every bind.
                propAdapter = new PropsAdapter(KGGiftStore.realSize(70f), KGGiftStore.realSize(70f));
                rv_prop.setAdapter(propAdapter);
                lyBg.addView(rv_prop, rvPicLayoutParams);
            }

            {//货币
                int rl_margin = KGGiftStore.realSize(25f);
                iv_price = new ImageView(context);
                iv_price.setId(VTools.getId());
                iv_price.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams price_Params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(172f), KGGiftStore.realSize(45f));
                price_Params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Pinned to the right edge, and also held right of the prop list, so the price
                // button sits at the row's end past the props.
                price_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                price_Params.addRule(RelativeLayout.RIGHT_OF, rv_prop.getId());
                price_Params.rightMargin = rl_margin;
                price_Params.leftMargin = rl_margin + KGGiftStore.realSize(10f);
                lyBg.addView(iv_price, price_Params);
                String keyToUrl = baseImgSource.optional_package_button_bg();
                // Sized to the button params; the error call names a bundled asset image for when
                // the keyed image can't be loaded.
                ImgLoader.load(ImgToUrl.keyToUrl(keyToUrl)).setCustomKey(keyToUrl).size(price_Params.width, price_Params.height).error("android_asset://kg-gift-store/sdk__small_btn_yellow.png").into(iv_price);

                tv_price = new TextView(context);
                tv_price.setId(VTools.getId());
                tv_price.setSingleLine(true);
                tv_price.setGravity(Gravity.CENTER);
                tv_price.setTextColor(Color.rgb(253, 246, 229));
                tv_price.setTypeface(typeface);
                tv_price.setShadowLayer(KGGiftStore.realSize(1f), KGGiftStore.realSize(1.5f), KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
                int h = KGGiftStore.realSize(15f);
                int v = KGGiftStore.realSize(8f);
                tv_price.setPadding(h, v, h, v);
                // The price text has the same size and top-left corner as iv_price, so it lies on
                // top of the button image and receives its taps.
                RelativeLayout.LayoutParams tvContentLayoutParams = new RelativeLayout.LayoutParams(price_Params.width, price_Params.height);
                tvContentLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_price.getId());
                tvContentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_price.getId());
                lyBg.addView(tv_price, tvContentLayoutParams);
                tv_price.setLayoutParams(tvContentLayoutParams);
                // The holder itself is the click listener; bindHolder later sets or removes this
                // listener depending on isPurchased.
                tv_price.setOnClickListener(this);

                {//已购买：图片
                    iv_Purchased = new ImageView(lyBg.getContext());
                    iv_Purchased.setId(VTools.getId());
                    iv_Purchased.setScaleType(ImageView.ScaleType.FIT_XY);
                    RelativeLayout.LayoutParams ivPurchasedLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(140f), KGGiftStore.realSize(78f));
                    ivPurchasedLayoutParams.leftMargin = KGGiftStore.realSize(45f);
                    ivPurchasedLayoutParams.rightMargin = KGGiftStore.realSize(45f);
                    // The purchased stamp takes the same right-end slot as the price button;
                    // bindHolder shows exactly one of the two.
                    ivPurchasedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ivPurchasedLayoutParams.addRule(RelativeLayout.RIGHT_OF, rv_prop.getId());
                    ivPurchasedLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    lyBg.addView(iv_Purchased, ivPurchasedLayoutParams);
                    String purchasedKey = baseImgSource.optional_package_purchased_bg();
                    ImgLoader.load(ImgToUrl.keyToUrl(purchasedKey)).setCustomKey(purchasedKey).size(ivPurchasedLayoutParams.width, ivPurchasedLayoutParams.height).into(iv_Purchased);

                    {//已购买：文本
                        tv_purchased = new TextView(lyBg.getContext());
                        tv_purchased.setGravity(Gravity.CENTER);
                        tv_purchased.setSingleLine(true);
                        // The label is tilted 20 degrees counter-clockwise and overlaid on the
                        // stamp image at the same size.
                        tv_purchased.setRotation(-20);
                        tv_purchased.setTextColor(Color.parseColor("#878270"));

                        RelativeLayout.LayoutParams tvPurchasedLayoutParams = new RelativeLayout.LayoutParams(ivPurchasedLayoutParams.width, ivPurchasedLayoutParams.height);
                        tvPurchasedLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_Purchased.getId());
                        tvPurchasedLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_Purchased.getId());
                        lyBg.addView(tv_purchased, tvPurchasedLayoutParams);

                        // The paint size is set before fitting, so the label is fitted from a
                        // 12-unit base once at construction and is not refitted on bind.
                        tv_purchased.getPaint().setTextSize(KGGiftStore.realSizeF(12f));
                        TvUtil.autoFitText(tv_purchased, UIUtil.getString(context, "kg_gift_store__optional_purchased"), tvPurchasedLayoutParams.width, tvPurchasedLayoutParams.height);
                    }
                }
            }


        }


        public void bindHolder(final GiftPkgInfo giftPkgInfo, int position) {

            // INVISIBLE rather than GONE keeps each view's space, so the RIGHT_OF chain and row
            // layout don't shift between bought and unbought rows.
            if (giftPkgInfo.buyStatus()) {
                iv_Purchased.setVisibility(View.VISIBLE);
                tv_purchased.setVisibility(View.VISIBLE);
                iv_price.setVisibility(View.INVISIBLE);
                tv_price.setVisibility(View.INVISIBLE);
            } else {
                iv_Purchased.setVisibility(View.INVISIBLE);
                tv_purchased.setVisibility(View.INVISIBLE);
                iv_price.setVisibility(View.VISIBLE);
                tv_price.setVisibility(View.VISIBLE);
            }

            //设置是否可点击
            if (!isPurchased) {
                if (colorFilter == null) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0f);
                    cm.setSaturation(0f);
                    colorFilter = new ColorMatrixColorFilter(cm);
                }
                // Both branches run on recycled holders, so the filter and listener must be set
                // explicitly each time to undo whatever the previous package left.
                iv_price.clearColorFilter();
                tv_price.setOnClickListener(this);
            } else {
                if (colorFilter == null) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0f);
                    cm.setSaturation(0f);
                    colorFilter = new ColorMatrixColorFilter(cm);
                }
                iv_price.setColorFilter(colorFilter);
                tv_price.setOnClickListener(null);
            }

            {//bg
                String keyToUrl = option_bg(position);
                // The background is loaded into the row itself as a drawable, sized to the row
                // params set in onCreateViewHolder.
                ImgLoader.load(ImgToUrl.keyToUrl(keyToUrl)).setCustomKey(keyToUrl).asDrawable().size(lyBg.getLayoutParams().width, lyBg.getLayoutParams().height).into(lyBg);
            }

            {//金币数量
                String glod = Util.formatGold(giftPkgInfo.gold, "");
                // Text sizes are reset to the 20-unit base on every bind so fitting starts from
                // the same size whatever the recycled view held before.
                tvGold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
                TvUtil.autoFitText(tvGold, glod, tvGold.getLayoutParams().width, tvGold.getLayoutParams().height);
            }

            {//标题
                optionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
                // Replaces "{0}" in the string resource with the 1-based row number, e.g. position
                // 0 shows combo 1 and position 2 shows combo 3.
                String comboN = StrUtil.format(UIUtil.getString(optionTitle.getContext(), "kg_gift_store__optional_combo"), "{0}", Integer.toString(position + 1));
                TvUtil.autoFitText(optionTitle, comboN, optionTitle.getLayoutParams().width, optionTitle.getLayoutParams().height);
            }

            {//道具
                propAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
                propAdapter.notifyDataSetChanged();
                // A new listener is set on every bind because it captures this row's giftPkgInfo;
                // the inner position indexes that package's props and shadows the row position.
                propAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull KGHolder viewHolder, View view, int position) {
                        ViewGroup activityContentView = KGTools.getActivityContentView(KGTools.getActivity());
                        int[] outLet = new int[2];
                        view.getLocationInWindow(outLet);
                        // Shifts the anchor to the prop's right edge, e.g. a prop at window x 100
                        // and 70 wide gives x 170, so the detail view opens beside it.
                        outLet[0] += view.getWidth();
                        Util.showPropDetailsView(activityContentView, outLet, giftPkgInfo.giftPkgItemInfos.get(position));
                    }
                });
            }

            {//价格
                tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
                // The price comes as Spanned text and is fitted as HTML into the button-sized text
                // view.
                TvUtil.autoFitHtml(tv_price, giftPkgInfo.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
            }
        }

        private String option_bg(int position) {

            // Backgrounds cycle red, blue, orange: position 0 gives red, 1 blue, 2 orange, 4 gives
            // 4 % 3 = 1 and so blue; any other remainder falls to red.
            switch (position % 3) {
                case 1:
                    return baseImgSource.optional_package_option_blue_bg();

                case 2:
                    return baseImgSource.optional_package_option_orange_bg();

                case 0:
                default:
                    return baseImgSource.optional_package_option_red_bg();
            }
        }

    }


}
