/*
 * Full-window result shown after a mystery card is opened. A card back sits centred on a
 * background and flips in 3D, and partway through the image swaps to the discount card. A
 * congratulations banner sits above the card and a go button below it. The discount image path is
 * built from the discount value and the language; for example, discount 30 with Chinese gives
 * card_discount_30_cn.png. The go button closes the window.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.views.animation.Rotate3dAnimation;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class FlipCardView extends KGViewGroup {
    private String discountCardPath;

    public FlipCardView(Activity activity,int discount) {
        super(activity);
        // Must be set before initView, because the rotation callback reads this path.
        discountCardPath = "android_asset://kg-gift-store/mysterystore/card_discount_"+discount+"_"+(Util.isCnLang() ? "cn" : "en")+".png";
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/flip_card_bg.png")
                .asDrawable()
                .into(this);
        initView();
    }

    private void initView() {
        ImageView cardBg = new ImageView(getContext());
        cardBg.setId(VTools.getId());
        LayoutParams cardBgLp = new LayoutParams(KGGiftStore.realSize(255f), KGGiftStore.realSize(350f));
        cardBgLp.addRule(CENTER_IN_PARENT);
        addView(cardBg, cardBgLp);
        // The card back is shown first, and the discount face replaces it during the flip.
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_bg.png").into(cardBg);
        // Flip the card and swap in the discount image once it turns edge-on
        cardBg.post(() -> {
            // Turns from 360 to 270 degrees about the card's centre, then (Rotate3dAnimation's
            // second half) from 90 back to 0, face on. The pivot comes from the layout params, not
            // the measured size.
            Rotate3dAnimation rotation = new Rotate3dAnimation(getContext(), 360f, 270f, cardBgLp.width / 2f, cardBgLp.height / 2f, 0f, false);
            // Runs for 800 ms, accelerating, and keeps its end state after finishing.
            rotation.setDuration(800L);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            cardBg.setAnimation(rotation);
            rotation.setAnimationListener(new Rotate3dAnimation.Rotate3dAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onRotate(Animation animation) {
                    ImgLoader.load(discountCardPath).into(cardBg);
                }
            });
        });


        // Banner above the card, sized to its text plus 20 units of padding on each side.
        TextView congratulationsTv = new TextView(getContext());
        congratulationsTv.setId(VTools.getId());
        congratulationsTv.setGravity(Gravity.CENTER);
        congratulationsTv.setTypeface(TypefaceManager.getCalistBFont());
        congratulationsTv.setPadding(KGGiftStore.realSize(20f), 0, KGGiftStore.realSize(20f), 0);
        congratulationsTv.setTextColor(Color.parseColor("#FFEEAA"));
        congratulationsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(32f));
        LayoutParams congratulationsTvLp = new LayoutParams(WRAP_CONTENT, KGGiftStore.realSize(52f));
        congratulationsTvLp.addRule(CENTER_HORIZONTAL);
        congratulationsTvLp.addRule(ABOVE, cardBg.getId());
        congratulationsTvLp.bottomMargin = KGGiftStore.realSize(20f);
        addView(congratulationsTv, congratulationsTvLp);
        congratulationsTv.setText(UIUtil.getString(getContext(), "kg_gift_store__congratulations"));
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/congratulations_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int targetWidth) {
                        return new int[]{targetWidth / 2, targetWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int targetHeight) {
                        return new int[]{targetHeight / 2, targetHeight / 2 + 1};
                    }
                })
                .asDrawable()
                .into(congratulationsTv);

        // Fixed 170 by 52 button, placed 35 units below the card, with its text fitted into that
        // box.
        TextView goTv = new TextView(getContext());
        goTv.setId(VTools.getId());
        goTv.setSingleLine();
        goTv.setTypeface(TypefaceManager.getCalistBFont());
        goTv.setGravity(Gravity.CENTER);
        goTv.setTextColor(Color.parseColor("#F7F3E6"));
        goTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24f));
        LayoutParams goTvLp = new LayoutParams(KGGiftStore.realSize(170f), KGGiftStore.realSize(52f));
        goTvLp.addRule(CENTER_HORIZONTAL);
        goTvLp.addRule(BELOW, cardBg.getId());
        goTvLp.topMargin = KGGiftStore.realSize(35f);
        addView(goTv, goTvLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .asDrawable()
                .into(goTv);
        goTv.setOnClickListener(v -> {
            // Closes the window this view was shown in.
            closeCurrentWindow();
        });
        TvUtil.autoFitText(goTv, UIUtil.getString(getContext(), "kg_gift_store__taskcard_go"), goTvLp.width, goTvLp.height);
    }
}
