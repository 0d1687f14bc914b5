/*
 * Feeds a RecyclerView of cumulative-purchase gift packages and builds each row's views in code.
 * Every size goes through realSizeSelf, which multiplies the store's realSize by this adapter's
 * scale. getItemViewType chooses the taller random layout for any package holding an item with a
 * non-empty ItemPropInfo list. onCreateViewHolder and onBindViewHolder pair that type with
 * CumulativeGiftRandomHolder and every other type with CumulativeGiftHolder. Each holder builds
 * its views once in its constructor and refills them in bindHolder from a GiftPkgInfo and the
 * giftName shared by the adapter; tapping a prop opens a popup anchored at the tapped view's right
 * edge.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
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
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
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

public class CumulativeGiftAdapter extends KGAdapter<RecyclerView.ViewHolder> {
    /**
     * View type for packages with random rewards; onCreateViewHolder compares against it, and any
     * other type from the superclass gets the plain holder.
     */
    private static final int GIFT_RANDOM_TYPE = 4096;

    /**
     * Extra factor applied on top of KGGiftStore sizing by realSizeSelf and realSizeFSelf; it is
     * final, so every row of this adapter uses the same factor.
     */
    private final float scale;
    /**
     * Read when each holder is built, to load the discount badge image by key.
     */
    private ActivityTabInfo tabInfo;
    /**
     * Backing list for every position; getData returns this same list object, not a copy, and the
     * bind and click code index it directly by position.
     */
    private List<GiftPkgInfo> mData = new ArrayList<>();
    /**
     * Tick icon drawn in front of the purchased label on rows that can no longer be bought; built
     * once in the constructor and shared by every holder.
     */
    private Bitmap bitmap;
    /**
     * Title prefix used on every row; before updateGiftName is called it is null, and string
     * concatenation then puts the text null at the start of the title.
     */
    private String giftName;

    public CumulativeGiftAdapter(ActivityTabInfo tabInfo, float scale) {
        this.tabInfo = tabInfo;
        this.scale = scale;
        // Decodes the asset with 24-unit size arguments, then resizes it to 22 units square; both
        // sizes go through realSizeFSelf, so the icon follows the adapter's scale.
        Bitmap bm = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__taskcard_left_completed.png", null, realSizeFSelf(24), realSizeFSelf(24));
        bitmap = AnimationUtil.changeBitmapSize(bm, realSizeFSelf(22), realSizeFSelf(22));
    }

    @Override
    public List<GiftPkgInfo> getData() {
        return mData;
    }

    public void updateGiftName(String giftName) {
        // Only stores the name; rows already bound keep the old title until they are bound again,
        // so a notify call is needed for the change to show.
        this.giftName = giftName;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of the list falls through to the superclass type instead of
        // throwing.
        if (mData.size() > position) {
            GiftPkgInfo giftPkgInfo = mData.get(position);
            if (giftPkgInfo.giftPkgItemInfos != null && giftPkgInfo.giftPkgItemInfos.size() > 0) {
                // Stops at the first item with a non-empty prop list: in a package of three items
                // where only the second has props, the result is still GIFT_RANDOM_TYPE.
                for (GiftPkgItemInfo itemInfo : giftPkgInfo.giftPkgItemInfos) {
                    List<ItemPropInfo> infos = itemInfo.getItemPropInfos();
                    if (infos != null && infos.size() > 0) {
                        return GIFT_RANDOM_TYPE;
                    }
                }
            }
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root gets its LayoutParams before the holder is built because each holder
        // constructor reads that width and height to size its inner box.
        RelativeLayout cl = new RelativeLayout(parent.getContext());
        if (viewType == GIFT_RANDOM_TYPE) {
            // Random rows are 809 by 273 scaled units, tall enough for two reward panels.
            cl.setLayoutParams(new RecyclerView.LayoutParams(realSizeSelf(809), realSizeSelf(273)));
            return new CumulativeGiftRandomHolder(cl).setAdapter(this);
        }
        // Plain rows are 807 by 159 scaled units, with one list of items.
        cl.setLayoutParams(new RecyclerView.LayoutParams(realSizeSelf(807), realSizeSelf(159)));
        return new CumulativeGiftHolder(cl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; both get the adapter-wide
        // giftName, and mData.get throws when the position is beyond the list.
        if (holder instanceof CumulativeGiftHolder) {
            ((CumulativeGiftHolder) holder).bindHolder(mData.get(position), giftName);
        } else if (holder instanceof CumulativeGiftRandomHolder) {
            ((CumulativeGiftRandomHolder) holder).bindHolder(mData.get(position), giftName);
        }
    }


    /**
     * Plain layout: a title strip, a horizontal list of the package's items on the left, a price
     * column on the right with gold amount, buy button and purchase limit, and a discount badge
     * over the top right corner.
     */
    public class CumulativeGiftHolder extends KGHolder<CumulativeGiftHolder> implements View.OnClickListener {

        private final TextView giftPkgNameTv;
        private final RecyclerView propsRv;
        /**
         * Its data is the package's own giftPkgItemInfos list, which the item click listener
         * relies on when it indexes that list by the clicked position.
         */
        private final PropsAdapter adapter;

        private final KGTextView priceTv, goldTv;

        private final TextView limitTv;

        private final KGTextView tv_discount;
        /**
         * Kept so bindHolder can fit the discount text to the badge's exact box.
         */
        private final RelativeLayout.LayoutParams lp_discount;

        public CumulativeGiftHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout cl = (RelativeLayout) itemView;
            // Holds the size set in onCreateViewHolder; this constructor needs a root view that
            // already has LayoutParams.
            ViewGroup.LayoutParams cl_layoutParams = cl.getLayoutParams();

            RelativeLayout boxCl = new RelativeLayout(itemView.getContext());
            // The box is realSize(7) shorter than the row and pinned to the bottom, leaving a
            // strip at the top into which the badge added later can rise; this offset is not
            // multiplied by scale, unlike the other sizes.
            RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(cl_layoutParams.width, cl_layoutParams.height - KGGiftStore.realSize(7));
            clParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cl.addView(boxCl, clParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_bg.png")
                    .asDrawable()
                    .into(boxCl);


            //region discount ------

            ImageView iv_icon = new ImageView(itemView.getContext());
            // The RelativeLayout rules below refer to views by these ids; the discount text is
            // aligned to this one.
            iv_icon.setId(VTools.getId());
            iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_iconParams = new RelativeLayout.LayoutParams(realSizeSelf(84), realSizeSelf(53));
            iv_iconParams.topMargin = realSizeFSelf(2);
            iv_iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Added to the outer row after the box, so it draws over the box.
            cl.addView(iv_icon, iv_iconParams);
            // Image comes from the tab's discount_new entry, with the bundled badge used as
            // placeholder and again when loading fails.
            GiftImgLoader.load(tabInfo.getImgSourceByKey("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(iv_icon);

            // Used only to shorten the gradient below.
            int paddingY = realSizeSelf(10);

            // discount ------
            tv_discount = new KGTextView(itemView.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            tv_discount.setTypeface(TypefaceManager.getCalistBFont());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Same width and height as the badge and aligned to its left and top, so the centred
            // text sits over the badge image.
            lp_discount = new RelativeLayout.LayoutParams(iv_iconParams.width, iv_iconParams.height);
            lp_discount.addRule(RelativeLayout.ALIGN_LEFT, iv_icon.getId());
            lp_discount.addRule(RelativeLayout.ALIGN_TOP, iv_icon.getId());
            cl.addView(tv_discount, lp_discount);
            // Vertical gradient from 0 to the box height minus paddingY; the second colour is
            // reached at 30% of that length and CLAMP holds it below. With a 53-pixel box and
            // paddingY of 10 the blend ends near y 12.9 and the rest is flat orange.
            tv_discount.setKgShader(new LinearGradient(0, 0, 0, lp_discount.height - paddingY, new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)}, new float[]{0, 0.3f}, Shader.TileMode.CLAMP));

            //endregion -------


            //region Title ---------

            RelativeLayout headerCl = new RelativeLayout(itemView.getContext());
            // Header strip 50 units tall at the top of the box; it needs no id because nothing
            // here is placed relative to it.
            RelativeLayout.LayoutParams headerClParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSizeSelf(50));
            headerClParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            boxCl.addView(headerCl, headerClParams);
            giftPkgNameTv = new TextView(itemView.getContext());
            giftPkgNameTv.setId(VTools.getId());
            giftPkgNameTv.setSingleLine();
            giftPkgNameTv.setTextColor(Color.parseColor("#F0E7C9"));
            giftPkgNameTv.setGravity(Gravity.LEFT);
            giftPkgNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            // The fixed 620 by 26 box is the exact bound bindHolder fits the title into.
            RelativeLayout.LayoutParams giftPkgNameTvParams = new RelativeLayout.LayoutParams(realSizeSelf(620), realSizeSelf(26));
            giftPkgNameTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            giftPkgNameTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            giftPkgNameTvParams.leftMargin = realSizeSelf(20);
            headerCl.addView(giftPkgNameTv, giftPkgNameTvParams);

            //endregion -------

            //region Props ---------------
            propsRv = new RecyclerView(itemView.getContext());
            propsRv.setId(VTools.getId());
            // Fixed size and no item animator, so refreshing with notifyDataSetChanged neither
            // resizes the list nor animates the change.
            propsRv.setHasFixedSize(true);
            propsRv.setItemAnimator(null);
            propsRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            propsRv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(109));
            rvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rvParams.leftMargin = realSizeSelf(15);
            boxCl.addView(propsRv, rvParams);
            // Scaled 61 by 109 sizes go to the props adapter, the second matching the list's own
            // height.
            adapter = new PropsAdapter(realSizeSelf(61), realSizeSelf(109));
            propsRv.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {
                    // getLayoutPosition finds which package this row shows now, and position
                    // indexes that package's item list directly; this holds only because
                    // bindHolder gives the props adapter that same list unfiltered.
                    GiftPkgInfo itemData = mData.get(getLayoutPosition());
                    int[] loc = new int[2];
                    view.getLocationInWindow(loc);
                    // Moves the anchor to the view's right edge, so loc is its top-right corner in
                    // window coordinates.
                    loc[0] += view.getWidth();
                    Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), loc, itemData.giftPkgItemInfos.get(position));
                }
            });

            //endregion -------

            //region Price Cl ------

            int width = ((CumulativeGiftAdapter.this.realSizeSelf(807)) - CumulativeGiftAdapter.this.realSizeSelf(595));
            RelativeLayout priceCl = new RelativeLayout(itemView.getContext());
            // Same height as the props list, and both are bottom-aligned, so the column lines up
            // with the list.
            RelativeLayout.LayoutParams priceClParams = new RelativeLayout.LayoutParams(width, realSizeFSelf(109));
            priceClParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            priceClParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            boxCl.addView(priceCl, priceClParams);

            priceTv = new KGTextView(itemView.getContext());
            priceTv.setTypeface(TypefaceManager.getCalistBFont());
            priceTv.setId(VTools.getId());
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setSingleLine();
            // The buy button reports clicks to this holder, which implements View.OnClickListener.
            priceTv.setOnClickListener(this);
            RelativeLayout.LayoutParams priceTvParams = new RelativeLayout.LayoutParams(realSizeSelf(160), realSizeSelf(49));
            // Centred in the column; the gold line is hung above it and the limit line below it by
            // id.
            priceTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            priceCl.addView(priceTv, priceTvParams);

            goldTv = new KGTextView(itemView.getContext());
            goldTv.setId(VTools.getId());
            goldTv.setGravity(Gravity.CENTER);
            goldTv.setSingleLine();
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextColor(Color.parseColor("#FBEDBB"));
            goldTv.setKgShadowLayer(0.5f, 0.5f, CumulativeGiftAdapter.this.realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(18));
            // Wraps its text and centres horizontally, so the gold icon placed LEFT_OF it moves
            // with the length of the amount.
            RelativeLayout.LayoutParams goldTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeFSelf(31));
            goldTvParams.addRule(RelativeLayout.ABOVE, priceTv.getId());
            goldTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            priceCl.addView(goldTv, goldTvParams);
            ImageView iv_gold = new ImageView(itemView.getContext());
            iv_gold.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_gold.setBackground(null);
            RelativeLayout.LayoutParams iv_goldParams = new RelativeLayout.LayoutParams(realSizeSelf(31), realSizeSelf(31));
            // Left of the amount and bottom-aligned to it, so icon and number share a baseline
            // box.
            iv_goldParams.addRule(RelativeLayout.LEFT_OF, goldTv.getId());
            iv_goldParams.addRule(RelativeLayout.ALIGN_BOTTOM, goldTv.getId());
            priceCl.addView(iv_gold, iv_goldParams);
            // Loaded at the icon's exact box size and kept out of the memory cache.
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                    .size(iv_goldParams.width, iv_goldParams.height)
                    .skipMemoryCache()
                    .into(iv_gold);


            limitTv = new TextView(itemView.getContext());
            limitTv.setId(VTools.getId());
            limitTv.setTextColor(Color.parseColor("#FFF69D33"));
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            limitTv.setGravity(Gravity.CENTER);
            // Full column width under the button, so the limit text centres across the whole
            // column.
            RelativeLayout.LayoutParams limitTvParams = new RelativeLayout.LayoutParams(width, realSizeSelf(31));
            limitTvParams.addRule(RelativeLayout.BELOW, priceTv.getId());
            priceCl.addView(limitTv, limitTvParams);

            //endregion -------

        }

        /**
         * Refills every view from one package; each path sets every view because the holder is
         * recycled and would otherwise keep the previous package's text, colours and enabled
         * state.
         */
        public void bindHolder(GiftPkgInfo itemData, String giftName) {
            Activity activity = KGTools.getActivity();

            //props
            adapter.updateAllData(itemData.giftPkgItemInfos);
            adapter.notifyDataSetChanged();

            //title name

            String kgMay = "（";
            kgMay += UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress");
            kgMay += "+";
            kgMay += itemData.score;
            kgMay += "）";

            SpannableString mName = new SpannableString(giftName + kgMay);
            // The whole suffix is drawn at 80% size in a muted colour, and the +score part inside
            // it green.
            SpanUtil.appendSpan(mName, kgMay, new RelativeSizeSpan(0.8f));
            SpanUtil.appendSpan(mName, kgMay, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            SpanUtil.appendSpan(mName, "+" + itemData.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));

            ViewGroup.LayoutParams lp = giftPkgNameTv.getLayoutParams();
            // Sets the base size of 22 before fitting, so each bind starts from the same size
            // whatever a previous bind left on this recycled view.
            giftPkgNameTv.getPaint().setTextSize(CumulativeGiftAdapter.this.realSizeSelf(22));
            TvUtil.autoFitHtml(giftPkgNameTv, mName, lp.width, lp.height);


            //gold
            goldTv.setText(Util.formatGold(itemData.gold, "+"));

            Spannable priceSt;
            String limitStr = "";
            // A positive times gives an enabled buy button with the price and a limit line built
            // from times; zero or less gives a disabled button reading purchased with the tick
            // icon and an empty limit line.
            if (itemData.times > 0) {
                priceTv.setTextColor(Color.parseColor("#FF653808"));
                priceTv.setEnabled(true);
                priceSt = itemData.priceSpanned();
                limitStr = StrUtil.formatStr(UIUtil.getString(activity, "kg_gift_store__cumulative_limit_pay"), itemData.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(priceTv);
            } else {
                priceTv.setTextColor(Color.parseColor("#FFD3CFBF"));
                priceTv.setEnabled(false);
                // The tick span covers only the first of the two leading spaces; the second keeps
                // a gap between icon and label.
                ImageSpan imageSpan = new ImageSpan(activity, bitmap, ImageSpan.ALIGN_BASELINE);
                priceSt = new SpannableString("  " + UIUtil.getString(activity, "kg_gift_store__optional_purchased"));
                priceSt.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(priceTv);
            }
            // lp is reused to read each view's own bounds; the price is fitted 3 scaled units
            // narrower than its box.
            lp = priceTv.getLayoutParams();
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(25));
            TvUtil.autoFitHtml((TextView) priceTv, priceSt, lp.width - CumulativeGiftAdapter.this.realSizeSelf(3), lp.height);
            lp = limitTv.getLayoutParams();
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(16));
            // An empty limitStr clears the limit line on rows that can no longer be bought.
            TvUtil.autoFitHtml(limitTv, limitStr, lp.width, lp.height);

            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(20));
            // Shown as the raw number followed by a percent sign, so a discount of 25 reads 25%.
            TvUtil.autoFitText(tv_discount, itemData.discount + "%", lp_discount.width, lp_discount.height);
        }
    }

    /**
     * Random layout: a fixed-rewards panel listing the package's other items, a random-rewards
     * panel listing the random item's props with an info icon, and a price column 220 units tall
     * on the right; the badge and title are built as in the plain holder.
     */
    public class CumulativeGiftRandomHolder extends KGHolder<CumulativeGiftRandomHolder> implements View.OnClickListener {

        private final TextView giftPkgNameTv;
        private final RecyclerView propsRv;
        private final PropsAdapter adapter;

        private final RecyclerView randomPropsRv;
        /**
         * Lists the props of showGiftPkgItemInfo, as set in bindHolder.
         */
        private final RandomPropsAdapter randomPropsAdapter;

        private final KGTextView priceTv, goldTv;

        private final TextView limitTv;

        private final KGTextView tv_discount;
        private final RelativeLayout.LayoutParams lp_discount;

        public CumulativeGiftRandomHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout cl = (RelativeLayout) itemView;
            ViewGroup.LayoutParams cl_layoutParams = cl.getLayoutParams();

            RelativeLayout boxCl = new RelativeLayout(itemView.getContext());
            // Same top strip as the plain holder, so the badge can rise above the box.
            RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(cl_layoutParams.width, cl_layoutParams.height - KGGiftStore.realSize(7));
            clParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cl.addView(boxCl, clParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_bg.png")
                    .asDrawable()
                    .into(boxCl);


            //region discount ------

            ImageView iv_icon = new ImageView(itemView.getContext());
            iv_icon.setId(VTools.getId());
            iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_iconParams = new RelativeLayout.LayoutParams(realSizeSelf(84), realSizeSelf(53));
            iv_iconParams.topMargin = realSizeFSelf(2);
            iv_iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            cl.addView(iv_icon, iv_iconParams);
            GiftImgLoader.load(tabInfo.getImgSourceByKey("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(iv_icon);

            int paddingY = realSizeSelf(10);

            // discount ------
            tv_discount = new KGTextView(itemView.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            tv_discount.setTypeface(TypefaceManager.getCalistBFont());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            lp_discount = new RelativeLayout.LayoutParams(iv_iconParams.width, iv_iconParams.height);
            lp_discount.addRule(RelativeLayout.ALIGN_LEFT, iv_icon.getId());
            lp_discount.addRule(RelativeLayout.ALIGN_TOP, iv_icon.getId());
            cl.addView(tv_discount, lp_discount);
            // Same badge text and gradient as the plain holder.
            tv_discount.setKgShader(new LinearGradient(0, 0, 0, lp_discount.height - paddingY, new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)}, new float[]{0, 0.3f}, Shader.TileMode.CLAMP));

            //endregion -------


            //region Title ---------

            RelativeLayout headerCl = new RelativeLayout(itemView.getContext());
            // Needs an id here because the fixed panel is placed BELOW it.
            headerCl.setId(VTools.getId());
            RelativeLayout.LayoutParams headerClParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSizeSelf(50));
            headerClParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            boxCl.addView(headerCl, headerClParams);
            giftPkgNameTv = new TextView(itemView.getContext());
            giftPkgNameTv.setId(VTools.getId());
            giftPkgNameTv.setSingleLine();
            giftPkgNameTv.setTextColor(Color.parseColor("#F0E7C9"));
            giftPkgNameTv.setGravity(Gravity.LEFT);
            giftPkgNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            RelativeLayout.LayoutParams giftPkgNameTvParams = new RelativeLayout.LayoutParams(realSizeSelf(620), realSizeSelf(26));
            giftPkgNameTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            giftPkgNameTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            giftPkgNameTvParams.leftMargin = realSizeSelf(20);
            headerCl.addView(giftPkgNameTv, giftPkgNameTvParams);

            //endregion -------

            //region Props ---------------
            int width = CumulativeGiftAdapter.this.realSizeSelf(595);

            //region fixed
            RelativeLayout fixedCl = new RelativeLayout(itemView.getContext());
            fixedCl.setId(VTools.getId());
            // Fixed panel sits under the header, 104 units tall.
            RelativeLayout.LayoutParams fixedClParams = new RelativeLayout.LayoutParams(width, realSizeSelf(104));
            fixedClParams.addRule(RelativeLayout.BELOW, headerCl.getId());
            fixedClParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fixedClParams.leftMargin = realSizeSelf(6);
            boxCl.addView(fixedCl, fixedClParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_prop_bg.png")
                    .asDrawable()
                    .into(fixedCl);

            TextView tv_title = new TextView(itemView.getContext());
            tv_title.setId(VTools.getId());
            tv_title.setGravity(Gravity.CENTER_VERTICAL);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            // Panel titles come from string resources looked up by name.
            tv_title.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_fixed_rewards_string"));
            tv_title.setTextColor(Color.parseColor("#FFC4D2DF"));
            tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams tv_titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(35));
            tv_titleParams.leftMargin = realSizeSelf(20);
            fixedCl.addView(tv_title, tv_titleParams);


            // Lists the package's items other than the random one.
            propsRv = new RecyclerView(itemView.getContext());
            propsRv.setId(VTools.getId());
            propsRv.setHasFixedSize(true);
            propsRv.setItemAnimator(null);
            propsRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            propsRv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(width, realSizeSelf(63));
            rvParams.leftMargin = realSizeSelf(10);
            rvParams.addRule(RelativeLayout.BELOW, tv_title.getId());
            fixedCl.addView(propsRv, rvParams);
            // Square 63-unit cells, the same size as the random list uses.
            adapter = new PropsAdapter(realSizeSelf(63), realSizeSelf(63));
            propsRv.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {
                    // Reads the clicked item from the adapter's own data, not from the package,
                    // because this list is a filtered copy whose positions differ from
                    // giftPkgItemInfos.
                    KGAdapter adapter = holder.getAdapter();
                    if (adapter instanceof PropsAdapter) {
                        Object object = adapter.getData().get(position);
                        if (object instanceof GiftPkgItemInfo) {
                            GiftPkgItemInfo itemData = (GiftPkgItemInfo) object;
                            int[] loc = new int[2];
                            view.getLocationInWindow(loc);
                            loc[0] += view.getWidth();
                            Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), loc, itemData, false, true);
                        }
                    }
                }
            });
            // endregion


            //region random

            RelativeLayout randomCl = new RelativeLayout(itemView.getContext());
            randomCl.setId(VTools.getId());
            RelativeLayout.LayoutParams randomClParams = new RelativeLayout.LayoutParams(width, realSizeSelf(104));
            // Random panel stacks directly under the fixed panel.
            randomClParams.addRule(RelativeLayout.BELOW, fixedCl.getId());
            randomClParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            randomClParams.leftMargin = realSizeSelf(6);
            boxCl.addView(randomCl, randomClParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_item_bg.png")
                    .asDrawable()
                    .into(randomCl);

            TextView tv_title_random = new TextView(itemView.getContext());
            tv_title_random.setId(VTools.getId());
            tv_title_random.setGravity(Gravity.CENTER_VERTICAL);
            tv_title_random.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            tv_title_random.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_random_rewards_string"));
            tv_title_random.setTextColor(Color.parseColor("#FFFFF4C9"));
            tv_title_random.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams tv_title_randomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(35));
            tv_title_randomParams.leftMargin = realSizeSelf(20);
            randomCl.addView(tv_title_random, tv_title_randomParams);


            randomPropsRv = new RecyclerView(itemView.getContext());
            randomPropsRv.setId(VTools.getId());
            randomPropsRv.setHasFixedSize(true);
            randomPropsRv.setItemAnimator(null);
            randomPropsRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            randomPropsRv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams random_pRvParams = new RelativeLayout.LayoutParams(width, realSizeSelf(63));
            random_pRvParams.addRule(RelativeLayout.BELOW, tv_title_random.getId());
            random_pRvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            random_pRvParams.leftMargin = realSizeSelf(10);
            randomCl.addView(randomPropsRv, random_pRvParams);
            randomPropsAdapter = new RandomPropsAdapter(realSizeSelf(63), realSizeSelf(63), true);
            randomPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {
                    KGAdapter adapter = holder.getAdapter();
                    if (adapter instanceof RandomPropsAdapter) {
                        // Entries here are ItemPropInfo, so a separate tip view is shown instead
                        // of the package item details.
                        Object object = adapter.getData().get(position);
                        if (object instanceof ItemPropInfo) {
                            ItemPropInfo itemData = (ItemPropInfo) object;
                            int[] loc = new int[2];
                            view.getLocationInWindow(loc);
                            loc[0] += view.getWidth();
                            Util.showPropInfoItemTipView(KGTools.getActivityContentView(KGTools.getActivity()), loc, itemData);
                        }
                    }
                }
            });
            randomPropsRv.setAdapter(randomPropsAdapter);

            //endregion


            //region icon
            ImageView iv_random_icon = new ImageView(itemView.getContext());
            iv_random_icon.setId(VTools.getId());
            iv_random_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_random_iconParams = new RelativeLayout.LayoutParams(CumulativeGiftAdapter.this.realSizeSelf(52), CumulativeGiftAdapter.this.realSizeSelf(52));
            // Aligned to the random panel's top right, then the negative margins push it 11 units
            // up and 6 right so it overhangs the panel corner.
            iv_random_iconParams.addRule(RelativeLayout.ALIGN_TOP, randomCl.getId());
            iv_random_iconParams.addRule(RelativeLayout.ALIGN_RIGHT, randomCl.getId());
            iv_random_iconParams.topMargin = -CumulativeGiftAdapter.this.realSizeSelf(11);
            iv_random_iconParams.rightMargin = -CumulativeGiftAdapter.this.realSizeSelf(6);
            boxCl.addView(iv_random_icon, iv_random_iconParams);
            iv_random_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showGiftPkgItemInfo is set in bindHolder; until a bind finds a random item
                    // it is null and the tap does nothing.
                    if (showGiftPkgItemInfo != null) {
                        int[] loc = new int[2];
                        v.getLocationInWindow(loc);
                        loc[0] += v.getWidth();
                        Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), loc, showGiftPkgItemInfo, false, true);
                    }
                }
            });
            ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_square_mark.png").into(iv_random_icon);

            // endregion

            //endregion


            //region Price Cl ------

            int width_fp = cl_layoutParams.width - rvParams.width;
            RelativeLayout priceCl = new RelativeLayout(itemView.getContext());
            // 220 units tall and bottom-aligned, so the column spans both reward panels.
            RelativeLayout.LayoutParams priceClParams = new RelativeLayout.LayoutParams(width_fp, realSizeFSelf(220));
            priceClParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            priceClParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            boxCl.addView(priceCl, priceClParams);

            priceTv = new KGTextView(itemView.getContext());
            priceTv.setTypeface(TypefaceManager.getCalistBFont());
            priceTv.setId(VTools.getId());
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setSingleLine();
            priceTv.setOnClickListener(this);
            RelativeLayout.LayoutParams priceTvParams = new RelativeLayout.LayoutParams(realSizeSelf(160), realSizeSelf(49));
            priceTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            priceCl.addView(priceTv, priceTvParams);

            goldTv = new KGTextView(itemView.getContext());
            goldTv.setId(VTools.getId());
            goldTv.setGravity(Gravity.CENTER);
            goldTv.setSingleLine();
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextColor(Color.parseColor("#FBEDBB"));
            goldTv.setKgShadowLayer(0.5f, 0.5f, CumulativeGiftAdapter.this.realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(18));
            RelativeLayout.LayoutParams goldTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeFSelf(31));
            goldTvParams.addRule(RelativeLayout.ABOVE, priceTv.getId());
            goldTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            priceCl.addView(goldTv, goldTvParams);
            ImageView iv_gold = new ImageView(itemView.getContext());
            iv_gold.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_gold.setBackground(null);
            RelativeLayout.LayoutParams iv_goldParams = new RelativeLayout.LayoutParams(realSizeSelf(31), realSizeSelf(31));
            iv_goldParams.addRule(RelativeLayout.LEFT_OF, goldTv.getId());
            iv_goldParams.addRule(RelativeLayout.ALIGN_BOTTOM, goldTv.getId());
            priceCl.addView(iv_gold, iv_goldParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                    .size(iv_goldParams.width, iv_goldParams.height)
                    .into(iv_gold);


            limitTv = new TextView(itemView.getContext());
            limitTv.setId(VTools.getId());
            limitTv.setTextColor(Color.parseColor("#FFF69D33"));
            // bindHolder resets this size to 16 before fitting.
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15));
            limitTv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams limitTvParams = new RelativeLayout.LayoutParams(width_fp, realSizeSelf(31));
            limitTvParams.addRule(RelativeLayout.BELOW, priceTv.getId());
            priceCl.addView(limitTv, limitTvParams);

            //endregion -------

        }

        /**
         * Package item whose props fill the random list; also what the info icon shows and the
         * item left out of the fixed list. It is assigned only when bindHolder finds such an item.
         */
        private GiftPkgItemInfo showGiftPkgItemInfo;

        public void bindHolder(GiftPkgInfo itemData, String giftName) {
            Activity activity = KGTools.getActivity();

            //randomProps
            if (itemData.giftPkgItemInfos != null && itemData.giftPkgItemInfos.size() > 0) {
                for (GiftPkgItemInfo item : itemData.giftPkgItemInfos) {
                    List<ItemPropInfo> itemPropInfos = item.getItemPropInfos();
                    if (itemPropInfos != null && itemPropInfos.size() > 0) {
                        showGiftPkgItemInfo = item;
                        randomPropsAdapter.updateAllData(item.getItemPropInfos());
                        randomPropsAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            List<GiftPkgItemInfo> giftPkgItemInfos;
            if (showGiftPkgItemInfo != null && itemData.giftPkgItemInfos != null) {
                // Copies before removing so the package's own list is left intact; remove drops
                // the first element equal to the random item. For items A, B and C where B has
                // props, the fixed list shows A and C and the random list shows B's props.
                giftPkgItemInfos = new ArrayList<>(itemData.giftPkgItemInfos);
                giftPkgItemInfos.remove(showGiftPkgItemInfo);
            } else {
                // Without a random item or item list, the package list goes to the adapter as it
                // is, possibly null.
                giftPkgItemInfos = itemData.giftPkgItemInfos;
            }
            //props
            adapter.updateAllData(giftPkgItemInfos);
            adapter.notifyDataSetChanged();

            //title name

            String kgMay = "（";
            kgMay += UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress");
            kgMay += "+";
            kgMay += itemData.score;
            kgMay += "）";

            SpannableString mName = new SpannableString(giftName + kgMay);
            SpanUtil.appendSpan(mName, kgMay, new RelativeSizeSpan(0.8f));
            SpanUtil.appendSpan(mName, kgMay, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            SpanUtil.appendSpan(mName, "+" + itemData.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));

            ViewGroup.LayoutParams lp = giftPkgNameTv.getLayoutParams();
            giftPkgNameTv.getPaint().setTextSize(CumulativeGiftAdapter.this.realSizeSelf(22));
            // Title is built and fitted in the same way as in the plain holder, from the same base
            // size.
            TvUtil.autoFitHtml(giftPkgNameTv, mName, lp.width, lp.height);


            //gold
            goldTv.setText(Util.formatGold(itemData.gold, "+"));

            Spannable priceSt;
            String limitStr = "";
            // Same price rule as the plain holder: a positive times makes the row buyable,
            // anything else shows it as purchased.
            if (itemData.times > 0) {
                priceTv.setTextColor(Color.parseColor("#FF653808"));
                priceTv.setEnabled(true);
                priceSt = itemData.priceSpanned();
                limitStr = StrUtil.formatStr(UIUtil.getString(activity, "kg_gift_store__cumulative_limit_pay"), itemData.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(priceTv);
            } else {
                priceTv.setTextColor(Color.parseColor("#FFD3CFBF"));
                priceTv.setEnabled(false);
                ImageSpan imageSpan = new ImageSpan(activity, bitmap, ImageSpan.ALIGN_BASELINE);
                priceSt = new SpannableString("  " + UIUtil.getString(activity, "kg_gift_store__optional_purchased"));
                priceSt.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(priceTv);
            }
            lp = priceTv.getLayoutParams();
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(25));
            // Price, limit and discount are fitted to their own boxes on every bind, as in the
            // plain holder.
            TvUtil.autoFitHtml((TextView) priceTv, priceSt, lp.width - CumulativeGiftAdapter.this.realSizeSelf(3), lp.height);
            lp = limitTv.getLayoutParams();
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(16));
            TvUtil.autoFitHtml(limitTv, limitStr, lp.width, lp.height);

            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, CumulativeGiftAdapter.this.realSizeSelf(20));
            TvUtil.autoFitText(tv_discount, itemData.discount + "%", lp_discount.width, lp_discount.height);
        }
    }

    protected int realSizeSelf(float px) {
        // Scales the store size for px by this adapter's factor and truncates toward zero: a store
        // size of 100 at scale 0.85 gives 85, and 101 gives 85.85, also 85.
        return (int) (KGGiftStore.realSize(px) * scale);
    }

    protected int realSizeFSelf(float px) {
        // Uses the float store size so rounding happens only once, after scaling, yet still
        // returns an int: 24.6 at scale 0.5 gives 12.3, truncated to 12.
        return (int) (KGGiftStore.realSizeF(px) * scale);
    }
}
