/*
 * Shows a gift box made of a background image, the clickable box image centred on it, an animated
 * sparkle overlay and a text label on its own background, all loaded from keys in FreeGiftBoxData
 * when the view is built. showOrUpdateUI switches among three looks for status 0, status 2 and any
 * other status. It swaps the image and the label and starts or stops a shake animation on the box.
 * Only clicks on the box image reach the listener set through setOnClickListener.
 */
package com.lorlabex.giftstore.impl.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class FreeGiftBoxView extends RelativeLayout implements View.OnClickListener {

    /**
     * Box image; its layout params size the image request, and it is the child that shakes and
     * forwards clicks.
     */
    private final ImageView ivFree;
    /**
     * Animated sparkle, visible only for nonzero statuses other than 2.
     */
    private final ImageView ivFreeSpe;
    private final TextView tv_receive;
    private FreeGiftBoxData mBoxData;

    private OnClickListener listener;

    /**
     * Last status passed to showOrUpdateUI; 0 until the first call.
     */
    private int freeStatus = 0;


    public FreeGiftBoxView(Context context, FreeGiftBoxData boxData) {
        super(context);

        int boxImgLength = KGGiftStore.realSize(67);
        int boxBgImgLength = KGGiftStore.realSize(85);
        int receiveTextWidth = KGGiftStore.realSize(120);
        this.mBoxData = boxData;

        Typeface mainTypeFace = TypefaceManager.getCalistBFont();

        ImageView ivFreeBg = new ImageView(getContext());
        ivFreeBg.setId(VTools.getId());
        ivFreeBg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams ivBgParam = new LayoutParams(boxBgImgLength, boxBgImgLength);
        ivBgParam.addRule(ALIGN_PARENT_TOP);
        ivBgParam.addRule(CENTER_HORIZONTAL);
        addView(ivFreeBg, ivBgParam);
        ImgLoader.load(ImgToUrl.keyToUrl(mBoxData.mBg))
                .setCustomKey(mBoxData.mBg)
                .size(ivBgParam.width, ivBgParam.height)
                .into(ivFreeBg);

        // Centres the box in its background: (85 - 67) / 2 = 9 design units at scale 1.
        int marginTop = (boxBgImgLength - boxImgLength) / 2;
        ivFree = new ImageView(getContext());
        ivFree.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams ivFreeParam = new LayoutParams(boxImgLength, boxImgLength);
        ivFreeParam.topMargin = marginTop;
        ivFreeParam.addRule(ALIGN_TOP, ivFreeBg.getId());
        ivFreeParam.addRule(CENTER_HORIZONTAL);
        ivFree.setLayoutParams(ivFreeParam);
        addView(ivFree, ivFreeParam);
        ivFree.setOnClickListener(this);

        ivFreeSpe = new ImageView(getContext());
        ivFreeSpe.setScaleType(ImageView.ScaleType.FIT_XY);
        // 10 units wider than the background and right-aligned with it, so the sparkle spills 10
        // units past the background's left edge.
        LayoutParams ivFreeSperam = new LayoutParams(KGGiftStore.realSize(10) + boxBgImgLength, boxBgImgLength);
        ivFreeSperam.addRule(ALIGN_TOP, ivFreeBg.getId());
        ivFreeSperam.addRule(ALIGN_RIGHT, ivFreeBg.getId());
        addView(ivFreeSpe, ivFreeSperam);
        // The drawable must be an AnimationDrawable, or the cast that follows throws
        // ClassCastException; the animation starts at construction, before any status is set.
        ivFreeSpe.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        ((AnimationDrawable) ivFreeSpe.getDrawable()).start();

        ImageView tv_receive_bg = new ImageView(getContext());
        tv_receive_bg.setId(VTools.getId());
        tv_receive_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The label background sits on the bottom edge of the box background and is aligned to the
        // right of this layout.
        LayoutParams tvReceiveTextBgParam = new LayoutParams(receiveTextWidth, KGGiftStore.realSize(28));
        tvReceiveTextBgParam.addRule(ALIGN_BOTTOM, ivFreeBg.getId());
        tvReceiveTextBgParam.addRule(ALIGN_PARENT_RIGHT);
        addView(tv_receive_bg, tvReceiveTextBgParam);
        ImgLoader.load(ImgToUrl.keyToUrl(mBoxData.mFreeTxtBg))
                .setCustomKey(mBoxData.mFreeTxtBg)
                .size(tvReceiveTextBgParam.width, tvReceiveTextBgParam.height)
                .into(tv_receive_bg);


        tv_receive = new TextView(getContext());
        tv_receive.setTypeface(mainTypeFace);
        tv_receive.setSingleLine();
        tv_receive.setIncludeFontPadding(false);
        tv_receive.setGravity(Gravity.CENTER);
        tv_receive.setTextColor(mBoxData.mFreeTexColor);
        LayoutParams tvReceiveTexParam = new LayoutParams(receiveTextWidth, KGGiftStore.realSize(28));
        tvReceiveTexParam.addRule(ALIGN_TOP, tv_receive_bg.getId());
        tvReceiveTexParam.addRule(ALIGN_RIGHT, tv_receive_bg.getId());
        tv_receive.setLayoutParams(tvReceiveTexParam);
        addView(tv_receive, tvReceiveTexParam);
    }

    public void showOrUpdateUI(int receiveStatus) {
        freeStatus = receiveStatus;
        // Status 0 hides the box with INVISIBLE, so it still takes up its layout space.
        if (receiveStatus == 0) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            String imgUrl;
            String text;
            // Status 2 uses entry 0 of the image and text arrays and stops the sparkle and the
            // shake. Any other nonzero status uses entry 1 and starts them, so both arrays need at
            // least two entries.
            if (receiveStatus == 2) {
                imgUrl = mBoxData.mFreeImgs[0];
                text = mBoxData.mFreeTexs[0];
                ivFreeSpe.setVisibility(View.INVISIBLE);
                if (objectAnimator != null) {
                    objectAnimator.end();
                }
            } else {
                imgUrl = mBoxData.mFreeImgs[1];
                text = mBoxData.mFreeTexs[1];
                ivFreeSpe.setVisibility(View.VISIBLE);
                // A new shake starts only when none is running, so repeated updates do not stack
                // animations on the box.
                if (objectAnimator == null || !objectAnimator.isRunning()) {
                    objectAnimator = AnimationUtil.startShakeByPropertyAnim(ivFree, 1, 1, 5, 3000);
                }
            }
            // The image key also serves as the cache key; the bundled default box is shown while
            // loading and on failure.
            ImgLoader.load(ImgToUrl.keyToUrl(imgUrl))
                    .setCustomKey(imgUrl)
                    .placeholder("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .size(ivFree.getLayoutParams().width, ivFree.getLayoutParams().height)
                    .into(ivFree);

            // Resets the text to 20 design units before fitting, so each update fits from the same
            // base size.
            tv_receive.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_receive, text,
                    tv_receive.getLayoutParams().width,
                    tv_receive.getLayoutParams().height);
        }
    }

    /**
     * Shake animation on the box image; null until the first update with a status other than 0 and
     * 2.
     */
    private ObjectAnimator objectAnimator;


    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Overridden to store the listener instead of making this layout clickable; onClick forwards
     * taps from ivFree only.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    /**
     * Fluent setters return the same instance for chaining and keep the references they are given.
     * mBg, mFreeTxtBg and mFreeTexColor are read once in the view's constructor, while the arrays
     * are read on every showOrUpdateUI call.
     */
    public static class FreeGiftBoxData {

        private String mBg;

        /**
         * Image keys indexed by status: entry 0 for status 2, entry 1 for the other visible
         * statuses.
         */
        private String[] mFreeImgs;

        private String[] mFreeTexs;

        private int mFreeTexColor;

        private String mFreeTxtBg;

        public FreeGiftBoxData setmFreeTxtBg(String mFreeTxtBg) {
            this.mFreeTxtBg = mFreeTxtBg;
            return this;
        }

        public FreeGiftBoxData setmBg(String mBg) {
            this.mBg = mBg;
            return this;
        }

        public FreeGiftBoxData setmFreeImgs(String[] mFreeImgs) {
            this.mFreeImgs = mFreeImgs;
            return this;
        }

        public FreeGiftBoxData setmFreeTexs(String[] mFreeTexs) {
            this.mFreeTexs = mFreeTexs;
            return this;
        }

        public FreeGiftBoxData setmFreeTexColor(int mFreeTexColor) {
            this.mFreeTexColor = mFreeTexColor;
            return this;
        }
    }
}
