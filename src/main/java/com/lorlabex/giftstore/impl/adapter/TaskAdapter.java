/*
 * Shows a list of TaskInfo rows, each built in code with a title, a progress count, a divider and,
 * at the right, either a status text or an image button with a hammer. Each bind picks the
 * right-hand content from taskInfo.status and the adapter's payStatus. Status 2 shows a percentage
 * bonus. Status 1 shows a critical-hit button that plays the hammer animation and reports the
 * click after a delay. Status 0 with a goTo target shows a go button. Any other case shows
 * completed or incomplete text. A guide image animates on the first row while the config's
 * click_task_package guide flag is set, and the buttons clear that flag through TaskClickListener
 * clicks.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.impl.views.MagicTextView;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public class TaskAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, no row shows a button or the guide, and every row except those with status 2
     * shows the completed text.
     */
    private boolean payStatus = false;
    private final List<TaskInfo> mData;
    private TaskClickListener taskClickListener;

    public TaskAdapter() {
        mData = new ArrayList<>();
    }

    @Override
    public List<TaskInfo> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Rows are fixed at 415 scaled units wide, the same width as the divider drawn at each
        // row's bottom.
        int t_width = KGGiftStore.realSize(415);
        RelativeLayout item = new RelativeLayout( context );
        item.setLayoutParams(new RecyclerView.LayoutParams(t_width, KGGiftStore.realSize(94)));
        return new TaskGiftHolder(item).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TaskGiftHolder) holder).bindHolder(mData.get(position), position);
    }

    /**
     * Only stores the flag; rows already on screen keep their state until they are bound again.
     */
    public void setPayStatus(boolean payStatus) {
        this.payStatus = payStatus;
    }

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    /**
     * The holder is an inner class, so its binds and clicks read the adapter's payStatus and
     * taskClickListener directly.
     */
    private class TaskGiftHolder extends KGHolder<TaskGiftHolder> {

        private RelativeLayout item;
        private TextView tvTitle;
        private TextView tvTimes;
        private TextView tvStatus;
        private MagicTextView tvButton;
        private ImageView ivHammer;
        private ImageView ivGuide;

        TaskGiftHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView;
            Context context = itemView.getContext();

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
            tvTitle = new TextView(context);
            tvTitle.setTextColor(Color.parseColor("#563E27"));
            tvTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(19));
            item.addView(tvTitle, new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(60)));

            tvTimes = new TextView(context);
            tvTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17));
            RelativeLayout.LayoutParams lp_times = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(23));
            lp_times.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp_times.bottomMargin = KGGiftStore.realSize(8);
            item.addView(tvTimes, lp_times);

            tvStatus = new TextView(context);
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(21));
            tvStatus.setTextColor(Color.parseColor("#7F6034"));
            tvStatus.setGravity(Gravity.CENTER);
            tvStatus.setTypeface(tf);
            RelativeLayout.LayoutParams lp_status = new RelativeLayout.LayoutParams(KGGiftStore.realSize(114), KGGiftStore.realSize(42));
            lp_status.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp_status.addRule(RelativeLayout.CENTER_VERTICAL);
            lp_status.setMarginEnd(KGGiftStore.realSize(28));
            item.addView(tvStatus, lp_status);

            tvButton = new MagicTextView(context);
            tvButton.setTextSize(KGGiftStore.realSize(23));
            tvButton.setTextColor(Color.WHITE);
            tvButton.setShadow(KGGiftStore.realSize(2), Color.BLACK);
            // Reuses lp_status, so the button sits in the same box as the status text; every
            // branch of bindHolder makes exactly one of the two visible.
            item.addView(tvButton, lp_status);

            ivHammer = new ImageView(context);
            RelativeLayout.LayoutParams lp_hammer = new RelativeLayout.LayoutParams(KGGiftStore.realSize(90), KGGiftStore.realSize(92));
            lp_hammer.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp_hammer.addRule(RelativeLayout.CENTER_VERTICAL);
            // The negative end margin lets the hammer extend past the row's right edge.
            lp_hammer.setMarginEnd(-KGGiftStore.realSize(6));
            item.addView(ivHammer, lp_hammer);
            ImgLoader.load("android_asset://kg-gift-store/sdk__hammer.png").asDrawable().into(ivHammer);

            ivGuide = new ImageView(context);
            RelativeLayout.LayoutParams lp_guide = new RelativeLayout.LayoutParams(KGGiftStore.realSize(99), KGGiftStore.realSize(56));
            lp_guide.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp_guide.topMargin = KGGiftStore.realSize(20);
            lp_guide.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp_guide.setMarginEnd(KGGiftStore.realSize(180));
            item.addView(ivGuide, lp_guide);
            ImgLoader.load("android_asset://kg-gift-store/sdk__task_guide.png").asDrawable().into(ivGuide);

            ImageView ivDivider = new ImageView(context);
            RelativeLayout.LayoutParams lp_divider = new RelativeLayout.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(3));
            lp_divider.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp_divider.addRule(RelativeLayout.CENTER_HORIZONTAL);
            item.addView(ivDivider, lp_divider);
            ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_divider.png").asDrawable().into(ivDivider);
        }

        public void bindHolder(TaskInfo taskInfo, int position) {
            // The config is read on each bind and captured by the click listeners below, which
            // clear the guide flag on it.
            KGConfig config = KGGiftStore.get().getConfig();
            // Because && binds tighter than || and !payStatus is already required at the start,
            // the guide shows only on the first row, only while unpaid with the guide flag set,
            // and only when the row will show a button: status 1, or status 0 with a non-empty
            // goTo.
            if (!payStatus && position == 0 && config.isShowGuideByType("click_task_package") &&
                    (taskInfo.status == 1 || (taskInfo.status == 0 && !TextUtils.isEmpty(taskInfo.goTo))
                            && !payStatus)) {
                ivGuide.setVisibility(View.VISIBLE);
                AnimationSet guideAnim = (AnimationSet) android.view.animation.AnimationUtils.loadAnimation(
                        KGTools.getActivity().getApplicationContext(),
                        R.anim.kg_sdk_giftstore__guide);
                ivGuide.startAnimation(guideAnim);
            } else {
                // Clearing here stops a recycled first-row view from carrying the guide animation
                // to another position.
                ivGuide.clearAnimation();
                ivGuide.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams lp_title = tvTitle.getLayoutParams();
            // Resets the size on every bind, so fitting starts from the same base size for each
            // recycled row.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(19));
            TvUtil.autoFitMoreLine(tvTitle, taskInfo.desc, lp_title.width, lp_title.height);

            // For example, process 3 and param_x 5 give (3/5).
            tvTimes.setText("(" + taskInfo.process + "/" + taskInfo.param_x + ")");

            // Status 2 shows the bonus whatever payStatus is. For example, a probability_val of
            // 0.05 is multiplied to 5.00 before formatting and is shown with a leading plus and a
            // percent sign.
            if (taskInfo.status == 2) {

                tvButton.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                String probability = BigDecimalUtil.toUpLongString(taskInfo.probability_val.multiply(new BigDecimal(100)));
                tvStatus.setText("+" + probability + "%");
                ivHammer.setVisibility(View.GONE);

            } else if (taskInfo.status == 1 && !payStatus) {

                tvStatus.setVisibility(View.GONE);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_critical_hit"));
                ImgLoader.load("android_asset://kg-gift-store/sdk__button_yellow.png").asDrawable().into(tvButton);
                ivHammer.setVisibility(View.VISIBLE);
                // A new listener is set on each bind, so a recycled button acts on the current
                // row's taskInfo and config.
                tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(
                                KGTools.getActivity().getApplicationContext(),
                                R.anim.kg_sdk_giftstore__hammer);
                        ivHammer.startAnimation(animation);
                        // The listener field is read at click time, so a listener set after
                        // binding is still used. With none set, the animation plays but the guide
                        // flag stays.
                        if(taskClickListener != null) {
                            // delay the callback until the hammer animation has played
                            ThreadUtil.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    taskClickListener.onCriticalClick(taskInfo);
                                    // Clears the guide flag whether or not this row showed the
                                    // guide, so later binds hide it.
                                    config.setNoShowGuideByType("click_task_package");

                                }
                            }, 490);
                        }
                    }
                });


            } else if (taskInfo.status == 0 && !TextUtils.isEmpty(taskInfo.goTo) && !payStatus) {

                tvStatus.setVisibility(View.GONE);
                ivHammer.setVisibility(View.GONE);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_go"));
                tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the guide on this row at once, without waiting for a rebind. The
                        // flag is cleared here only when the guide was visible, which bindHolder
                        // allows only on the first row.
                        if(ivGuide.getVisibility() == View.VISIBLE) {
                            ivGuide.clearAnimation();
                            ivGuide.setVisibility(View.GONE);
                            config.setNoShowGuideByType("click_task_package");
                        };

                        if(taskClickListener != null) taskClickListener.onGotoClick(taskInfo.goTo);
                    }
                });
                // Loads the blue button image, in place of the yellow one the critical-hit button
                // uses.
                ImgLoader.load("android_asset://kg-gift-store/sdk__button_blue.png").asDrawable().into(tvButton);

            } else {

                // Covers status 0 without a goTo, any other status value, and any status other
                // than 2 while paid.
                ivHammer.setVisibility(View.GONE);
                tvButton.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                String incomplete = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_incomplete");
                String completed = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_completed");
                tvStatus.setText(payStatus ? completed : incomplete);

            }
        }
    }

    /**
     * Callbacks for the two buttons. onGotoClick gets the task's goTo string right away.
     * onCriticalClick gets the whole task 490 ms after the hammer animation starts.
     */
    public interface TaskClickListener {

        void onGotoClick(String goTo);

        void onCriticalClick(TaskInfo info);

    }

}
