/*
 * Shows queued greeting banners one at a time inside a host FrameLayout. addGreetView either
 * displays a message at once or appends it to a FIFO queue. The single AnimationGhostView reports
 * through onAnimationEnd when its animation finishes, and that callback pulls the next message, so
 * the queue drains only from that callback. The banner is created once, found later by its id, and
 * placed at the top-end or bottom of the root depending on the position flag. ViewHolder fills the
 * banner's images and name for each message.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.LinkedList;

public class FadingLabelView implements AnimationGhostView.AnimationLister {
    public static final String POSITION_TOP_FLAG = "TOP";
    public static final String POSITION_BOTTOM_FLAG = "BOTTOM";

    private Context context;

    private FrameLayout rootView;

    //进场入场信息
    private final LinkedList<GreetMsgBean> userInfoList = new LinkedList<>();

    /**
     * Holds POSITION_TOP_FLAG or POSITION_BOTTOM_FLAG; any other value is laid out and animated as
     * the bottom case.
     */
    private String position;

    public FadingLabelView(Context context) {
        this.context = context;
    }

    /**
     * Switching roots stops a banner that is still visible in the old root. Queued messages are
     * kept and continue in the new root after the next onAnimationEnd, or at once when this is
     * the first root.
     */
    public void setRootView(FrameLayout rootView, String position) {
        this.position = position;
        FrameLayout oldRootView = this.rootView;

        if (oldRootView != null) {
            AnimationGhostView oldAnimationGhostView = oldRootView.findViewById(R.id.gss_res_greet_view_id);
            if (oldAnimationGhostView != null && oldAnimationGhostView.getVisibility() == View.VISIBLE) {
                oldAnimationGhostView.shopAnimation();
            }
        }

        this.rootView = rootView;

        // Messages queued before any root had no banner to end, so they start here; with an old
        // root, its banner's onAnimationEnd still drains the queue.
        if (oldRootView == null && rootView != null && !userInfoList.isEmpty()) {
            AnimationGhostView newAnimationGhostView = rootView.findViewById(R.id.gss_res_greet_view_id);
            if (newAnimationGhostView == null || newAnimationGhostView.getVisibility() != View.VISIBLE) {
                onAnimationEnd();
            }
        }
    }

    public void addGreetView(GreetMsgBean greetEffectInfoData) {
        // Messages missing user info or effect attributes are dropped silently.
        if (greetEffectInfoData != null && greetEffectInfoData.userInfoBean != null && greetEffectInfoData.greetEffectsAttr != null) {
            // A non-empty queue forces new messages to the back, so they never overtake waiting
            // ones. With no root yet, messages wait until a root is set.
            if (!userInfoList.isEmpty() || rootView == null) {
                userInfoList.add(greetEffectInfoData);
                return;
            }

            AnimationGhostView animationGhostView = rootView.findViewById(R.id.gss_res_greet_view_id);
            // Shown at once only when no banner exists yet or the existing one is not visible.
            if (animationGhostView == null || animationGhostView.getVisibility() != View.VISIBLE) {
                addView(greetEffectInfoData);
            } else {
                userInfoList.add(greetEffectInfoData);
            }
        }
    }

    public void clearViewData() {
        userInfoList.clear();
        if (rootView != null) {
            AnimationGhostView animationGhostView = rootView.findViewById(R.id.gss_res_greet_view_id);
            if (animationGhostView != null) {
                animationGhostView.clearViewAnimation();
            }
        }
    }

    /**
     * The parameter shadows the queue field, so inside this method userInfoList is the single
     * message being shown.
     */
    private void addView(final GreetMsgBean userInfoList) {
        AnimationGhostView animationGhostView = rootView.findViewById(R.id.gss_res_greet_view_id);
        Animation enterAnimation = null;
        // The banner is built lazily on first use. Setting its id lets later lookups reuse the
        // same view instead of adding another.
        if (animationGhostView == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            animationGhostView = (AnimationGhostView) LayoutInflater.from(context).inflate(R.layout.gss_res_greet_view, null);

            // Top banners sit at the end edge 18dp down; bottom banners sit at the bottom 64dp up.
            if (TextUtils.equals(position, FadingLabelView.POSITION_TOP_FLAG)) {
                layoutParams.gravity = Gravity.END;
                layoutParams.topMargin = Utils.dp2px(rootView.getContext(), 18);
            } else {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.bottomMargin = Utils.dp2px(rootView.getContext(), 64);
            }

            animationGhostView.setAnimationLister(this);
            animationGhostView.setId(R.id.gss_res_greet_view_id);
            rootView.addView(animationGhostView, layoutParams);
        }

        // Only animation type 1 gets a slide-in; any other type leaves enterAnimation null and the
        // banner appears without an entry animation.
        if (userInfoList.greetEffectsAttr.getAnimationType() == 1) {
            enterAnimation = getEnterAnimation(TextUtils.equals(position, FadingLabelView.POSITION_BOTTOM_FLAG));
        }

        if (enterAnimation != null) {
            enterAnimation.setDuration(userInfoList.greetEffectsAttr.getAnimationDuration());
        }

        final AnimationGhostView animationGhostViewT = animationGhostView;
        animationGhostViewT.setAnimation(enterAnimation, getLeaveAnimation());
        ViewHolder viewHolder = new ViewHolder(animationGhostViewT);
        viewHolder.bind(userInfoList);
        // The content delay comes from the message's effect attributes.
        animationGhostViewT.show(userInfoList.greetEffectsAttr.getContentDelayDuration());
    }

    @Override
    public void onAnimationEnd() {
        if (userInfoList.size() > 0) {
            // The size check above ensures pollFirst returns the oldest waiting message.
            GreetMsgBean userInfo = userInfoList.pollFirst();
            if (userInfo != null) {
                addView(userInfo);
            }
        }
    }

    private Animation getEnterAnimation(boolean isBottomAnimation) {
        //入场动画
        if (isBottomAnimation) {
            // Bottom banners slide in from one own-width to the left (-1.0), and top banners from
            // one own-width to the right (1.0). Both end at their laid-out position with no
            // vertical movement.
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
    }

    private Animation getLeaveAnimation() {
        //离场动画
        return new AlphaAnimation(1.0f, 0.0f);
    }

    public static class ViewHolder {
        //头像
        private final ImageView heardImageView;
        //等级
        private final ImageView levelImageView;
        //用户昵称
        private final TextView userNameText;
        //背景动画
        private final ImageView shimmerImageView;
        private final AnimationGhostView itemView;

        /**
         * Avatar, level icon, name and greeting text start hidden. The greeting is formatted with
         * an empty name and trimmed, so no stray space is left where the name would go.
         */
        public ViewHolder(AnimationGhostView itemView) {
            heardImageView = itemView.findViewById(R.id.iv_user_heard_image);
            heardImageView.setVisibility(View.GONE);

            levelImageView = itemView.findViewById(R.id.iv_level_image);
            levelImageView.setVisibility(View.GONE);

            userNameText = itemView.findViewById(R.id.tv_user_name_text);
            userNameText.setVisibility(View.GONE);
            shimmerImageView = itemView.findViewById(R.id.sfl_shimmer_layout);
            TextView greetTextView = itemView.findViewById(R.id.tv_user_des_text);

            greetTextView.setText(String.format(LanguageUtils.getInstance().getString("gss_res_welcome_other_user_enter_channel"), "").trim());

            greetTextView.setVisibility(View.GONE);
            this.itemView = itemView;
        }

        /**
         * Images load asynchronously through Glide; the avatar and frame fall back to local
         * drawables on load or error.
         */
        public void bind(GreetMsgBean greetEffectInfoData) {
            //加载等级
            Glide.with(itemView)
                    .load(greetEffectInfoData.greetEffectsAttr.getVipImageUrl())
                    .fitCenter()
                    .into(levelImageView);

            //加载头像
            Glide.with(itemView)
                    .load(greetEffectInfoData.userInfoBean.getAvatar())
                    .circleCrop()
                    .placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(heardImageView);

            String name = greetEffectInfoData.userName;
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            userNameText.setText(name);

            // One FitCenter is applied to both static images and animated WebP frames, so either
            // kind of frame scales the same way.
            FitCenter fitCenterTransformation = new FitCenter();

            //加载背景框
            Glide.with(itemView)
                    .load(greetEffectInfoData.greetEffectsAttr.getBgFrameUrl())
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(fitCenterTransformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenterTransformation))
                    .into(shimmerImageView);
            // The display duration comes from the message, so each banner can stay on screen for a
            // different time.
            itemView.setDuration(greetEffectInfoData.greetEffectsAttr.getDuration());
        }
    }
}
