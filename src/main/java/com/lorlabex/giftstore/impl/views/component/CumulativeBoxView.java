/*
 * Builds a clickable reward box for one gift package tier. It stacks a full-size background image,
 * a box image at the bottom left and a target-score label at the bottom centre, all sized by the
 * store's realSize helpers times a per-instance scale. The package's rec_status chooses the art: 1
 * gives a shaking closed box over an animated background, 2 gives an open box, and any other value
 * gives a still closed box. Clicking the box calls the listener from setOnClicker when the status
 * is 1; otherwise it shows a props view. The shake animator is ended when the view is detached.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativePropsView;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CumulativeBoxView extends RelativeLayout implements View.OnClickListener {

    private final float scale;
    private int boxLevel;
    private TextView tv_progress;
    private ObjectAnimator objectAnimator;
    private ImageView iv_box_bg;
    private ImageView iv_box;
    private ActivityTask activityTask;
    private GiftPkgInfo giftPkgInfo;
    /**
     * Receives box clicks only while rec_status is 1; it may stay null, and such clicks then do
     * nothing.
     */
    private OnClickListener onClicker;

    public void setOnClicker(OnClickListener onClicker) {
        this.onClicker = onClicker;
    }

    /**
     * initView reads giftPkgInfo at once, so it must be non-null here, while activityTask is only
     * read later, on clicks with a status other than 1.
     */
    public CumulativeBoxView(Context context, int level, GiftPkgInfo giftPkgInfo, ActivityTask activityTask, float scale) {
        super(context);
        // Levels above 9 are clamped, so level 12 loads the level 9 images; lower values are not
        // limited.
        this.boxLevel = Math.min(level, 9);
        this.giftPkgInfo = giftPkgInfo;
        this.activityTask = activityTask;
        this.scale = scale;
        this.initView();
    }

    private void initView() {

        iv_box_bg = new ImageView(getContext());
        iv_box_bg.setId(VTools.getId());
        iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpBoxBg = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpBoxBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(iv_box_bg, lpBoxBg);

        iv_box = new ImageView(getContext());
        iv_box.setId(VTools.getId());
        iv_box.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpBox = new LayoutParams(realSizeSelf(110f), realSizeSelf(88f));
        lpBox.leftMargin = realSizeSelf(30f);
        lpBox.bottomMargin = realSizeSelf(15f);
        lpBox.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpBox.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(iv_box, lpBox);
        // Only the box image takes clicks, not the whole view.
        iv_box.setOnClickListener(this);

        tv_progress = new TextView(getContext());
        tv_progress.setSingleLine();
        tv_progress.setTextColor(Color.parseColor("#FFFFDB6D"));
        tv_progress.setPadding(realSizeFSelf(4f), 0, realSizeFSelf(4f), 0);
        tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18f));
        tv_progress.setShadowLayer(realSizeSelf(1f), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_progress.setGravity(Gravity.CENTER);
        tv_progress.setTypeface(TypefaceManager.getCalistBFont());
        LayoutParams lpProgress = new LayoutParams(realSizeSelf(86f), realSizeSelf(32f));
        lpProgress.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpProgress.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(tv_progress, lpProgress);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_level.png").asDrawable().into(tv_progress);
        // The score is fitted to the label's own box, 86 by 32 base units after scaling.
        TvUtil.autoFitText(tv_progress, "" + giftPkgInfo.target_score, lpProgress.width, lpProgress.height);

        if (giftPkgInfo.rec_status == 1) {
            // The returned animator is kept so that onDetachedFromWindow can end it; it stays null
            // for every other status.
            objectAnimator = AnimationUtil.startShakeByPropertyAnim(iv_box, 1f, 1f, 10, 3000);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
            // The cast below needs this drawable resource to be an AnimationDrawable; start() runs
            // its frames.
            iv_box_bg.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
            ((AnimationDrawable) iv_box_bg.getDrawable()).start();
        } else if (giftPkgInfo.rec_status == 2) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_open_" + boxLevel + ".png").into(iv_box);
        } else {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.giftPkgInfo.rec_status == 1) {
            if (this.onClicker != null) {
                onClicker.onClick(v);
            }
        } else {
            // For any status other than 1, a props view built from the package and the task's name
            // is shown for the clicked view.
            new CumulativePropsView(giftPkgInfo, activityTask.getName()).show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRunning check skips ending an animator that has already stopped.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.end();
        }
    }

    /**
     * Converts with KGGiftStore.realSize, multiplies by scale and truncates; for example, if
     * realSize gives 44 and scale is 0.5, the result is 22.
     */
    protected int realSizeSelf(float baseSize) {
        baseSize = KGGiftStore.realSize(baseSize) * scale;
        return (int) baseSize;
    }

    /**
     * Same steps as realSizeSelf, but starting from realSizeF; the result is still truncated to an
     * int.
     */
    protected int realSizeFSelf(float baseSize) {
        baseSize = KGGiftStore.realSizeF(baseSize) * scale;
        return (int) baseSize;
    }
}
