/*
 * Shows the props of a package as fixed-size rows, each with a prop icon, its name, and a count
 * that can be scaled by a multiple. Each holder builds its views once in the constructor;
 * bindHolder fills them from a GiftPkgItemInfo. The count goes through multiply, which returns the
 * raw count when the multiple is 1.0 and otherwise computes a scaled amount with BigDecimal,
 * falling back to the raw string when parsing or arithmetic fails. The multiple is shared by all
 * holders and is read only when a row is bound.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayPropAdapter extends KGAdapter<PayPropAdapter.PayPropHolder> {

    /**
     * Default 1.0 leaves every count as given; any other value switches multiply to the scaled
     * calculation.
     */
    private double amountMultiple = 1.0D;
    private List<GiftPkgItemInfo> mData;
    private int mItemWidth, mItemHeight;

    public PayPropAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    @Override
    public PayPropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        // Rows get RecyclerView layout params with the fixed item size from the constructor.
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new PayPropHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PayPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    /**
     * Only affects rows bound afterwards; rows already on screen keep their text until they are
     * rebound.
     */
    public void setAmountMultiple(double amountMultiple) {
        this.amountMultiple = amountMultiple;
    }

    class PayPropHolder extends KGHolder<PayPropHolder> implements View.OnClickListener {
        private final PropIconView mPropView;
        private final TextView mDes;
        private final TextView mCount;

        public PayPropHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            // Size shared by the prop icon and as the height of both text views, so they line up
            // vertically.
            int h_10 = KGGiftStore.realSize(54f);
            RelativeLayout itemView1 = (RelativeLayout) itemView;

            RelativeLayout contentView = new RelativeLayout(context);
            contentView.setBackgroundColor(Color.parseColor("#4B000000"));
            // -1 is MATCH_PARENT; the 4-unit top margin leaves a gap above each row's
            // semi-transparent dark panel.
            RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(-1, -1);
            contentViewParams.topMargin = KGGiftStore.realSize(4f);
            itemView1.addView(contentView, contentViewParams);

            {
                mPropView = new PropIconView(context, h_10);
                mPropView.setId(VTools.getId());
                RelativeLayout.LayoutParams propViewLayoutParams = new RelativeLayout.LayoutParams(h_10, h_10);
                propViewLayoutParams.leftMargin = KGGiftStore.realSize(16f);
                propViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                contentView.addView(mPropView, propViewLayoutParams);
                // The holder itself receives taps on the icon.
                mPropView.setOnClickListener(this);
            }

            {
                mDes = new TextView(context);
                mDes.setId(VTools.getId());
                mDes.setTextColor(Color.parseColor("#a9a291"));
                mDes.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams mDesLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(250f), h_10);
                mDesLayoutParams.addRule(RelativeLayout.RIGHT_OF, mPropView.getId());
                mDesLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mDesLayoutParams.leftMargin = KGGiftStore.realSize(10f);
                contentView.addView(mDes, mDesLayoutParams);
            }

            {
                mCount = new TextView(context);
                mCount.setId(VTools.getId());
                mCount.setSingleLine(true);
                mCount.setGravity(Gravity.CENTER);
                mCount.setTypeface(TypefaceManager.getCalistBFont());
                mCount.setTextColor(Color.parseColor("#a9a291"));
                RelativeLayout.LayoutParams mCountLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100f), h_10);
                mCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mCountLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                contentView.addView(mCount, mCountLayoutParams);
            }
        }

        public void bindHolder(final GiftPkgItemInfo giftPkgItemInfo) {

            mPropView.setIconImage(giftPkgItemInfo.imgQuality(), giftPkgItemInfo.img(), giftPkgItemInfo.imgChip(), giftPkgItemInfo.defQualityImg());

            {
                // Both texts are reset to the 20-unit base before fitting so a recycled row starts
                // from the same size each bind.
                mDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
                ViewGroup.LayoutParams layoutParams = mDes.getLayoutParams();
                TvUtil.autoFitText(mDes, giftPkgItemInfo.name, layoutParams.width, layoutParams.height);
            }

            {
                mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
                ViewGroup.LayoutParams layoutParams = mCount.getLayoutParams();
                // The shown count is the (possibly scaled) amount formatted by
                // Util.formatPropsCount.
                TvUtil.autoFitText(mCount, Util.formatPropsCount(multiply(giftPkgItemInfo.nums, giftPkgItemInfo.sendNums)), layoutParams.width, layoutParams.height);
            }
        }

        /**
         * With a multiple other than 1.0, the count minus send is scaled by (multiple - 1) when
         * the count exceeds send; otherwise the whole count is scaled. E.g. num "10", send 2,
         * multiple 3 gives factor 2 and (10 - 2) * 2 = 16.
         */
        private String multiply(String num, int send) {
            // Exact comparison with 1.0, so the raw string, whatever its format, is returned
            // untouched in the default case.
            if (amountMultiple == 1.0D) {
                return num;
            } else {
                try {
                    BigDecimal amount = new BigDecimal(num);
                    BigDecimal sendAmount = BigDecimal.valueOf(send);
                    BigDecimal factor = BigDecimal.valueOf(amountMultiple - 1.0D);
                    if (amount.compareTo(sendAmount) > 0) {
                        amount = amount.subtract(sendAmount).multiply(factor);
                    } else {
                        amount = amount.multiply(factor);
                    }

                    // Rounds to a whole number with rounding mode 2 (ceiling), e.g. multiple 1.5,
                    // num "5", send 0 gives 5 * 0.5 = 2.5, shown as 3.
                    return amount.setScale(0, 2).toString();
                } catch (ArithmeticException | NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                    return num;
                }
            }
        }
    }
}
