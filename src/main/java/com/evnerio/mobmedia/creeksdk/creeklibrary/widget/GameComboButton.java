/*
 * Shows a timed combo button for sending a gift. showGameComboBtn makes it visible, starts the
 * TimerDiscView countdown and loads the gift image. The button hides itself and reports
 * gameComboAnimatorEnd when the disc finishes or when a delay set with start runs out. A quick tap
 * fires one combo through the click listener, and holding the press repeats the combo every 150 ms
 * through a runnable that posts itself again. showGiftCount pops in the count, and any touch that
 * reaches this view's own handler cancels the whole button.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftCountTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class GameComboButton extends FrameLayout implements TimerDiscView.TimerDiscAnimatorListener {


    /**
     * gameComboAnimatorEnd fires when the button times out and hides itself. gameComboOnclick
     * fires on every combo, whether from a tap or from each 150 ms repeat during a hold.
     */
    public interface GameComboListener{
        void gameComboAnimatorEnd();

        void gameComboOnclick();
    }

    private TimerDiscView timerDiscView;

    private GiftCountTextView giftCountTextView;

    private ImageView giftBtnView;

    private ImageView guideImageView;

    private GameComboListener gameComboListener;

    private String imageUrl;

    /**
     * True while a delayed mTickRunnable is pending from start. start uses it to drop the earlier
     * tick before posting a new one, and stop clears it.
     */
    private boolean mStarted;

    private Animation numAnim;

    public GameComboButton(Context context) {
        super(context);
        initView(context);
    }

    public GameComboButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameComboButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = inflate(context, R.layout.gss_res_game_combo_btn_layout, this);
        ((TextView)inflate.findViewById(R.id.tv_btn_message)).setText(LanguageUtils.getInstance().getString("gss_res_continue_text_btn"));
        timerDiscView = inflate.findViewById(R.id.tdv_timer);
        giftCountTextView = inflate.findViewById(R.id.gctv_gift_count_text);
        giftBtnView = findViewById(R.id.view_gift);
        guideImageView = findViewById(R.id.view_guide_text_image);
        View csl_game_combo_layout = findViewById(R.id.csl_game_combo_layout);
        csl_game_combo_layout.setOnClickListener(v -> comboClick());
        csl_game_combo_layout.setOnTouchListener(onTouchListener);
        timerDiscView.setTimerDiscAnimatorListener(this);
        setVisibility(GONE);
    }

    /**
     * Splits taps from holds on the combo layout. ACTION_DOWN notes the time and schedules the
     * repeat runnable for 150 ms later. Releasing or cancelling before then removes it, so a short
     * tap never repeats.
     */
    private final View.OnTouchListener onTouchListener =  new View.OnTouchListener() {
        private long clickTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                clickTime = System.currentTimeMillis();
                postDelayed(OnClickRunnable, 150);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                removeCallbacks(OnClickRunnable);
            }
            // Returns false until 150 ms have passed since ACTION_DOWN, so a quick up still
            // reaches the click listener and gives one combo. After a hold the up is consumed, so
            // no extra click combo follows the repeats. Example: a down at t and an up at t+100
            // give one click. An up at t+400 gives true, after repeats at t+150 and t+300.
            return System.currentTimeMillis() - clickTime >= 150;
        }
    };

    /**
     * Touches that no child takes close the button without calling the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancelGameComboBtn();
        return super.onTouchEvent(event);
    }

    /**
     * croppedUrl is kept for getUrl and also loads as the Glide thumbnail, so it shows until url
     * arrives. Both static and animated WebP results are fit-centred.
     */
    public void showGameComboBtn(String croppedUrl, String url){
        imageUrl = croppedUrl;
        setVisibility(VISIBLE);
        if (timerDiscView != null){
            timerDiscView.startProgressAnimation();
        }

        // Clearing the flag right after showing the guide means later calls skip it until the flag
        // is true again.
        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(getContext());
        if (authCheckConfig.getGssGiftSendFlag()){
            guideImageView.setVisibility(VISIBLE);
            guideImageView.setBackgroundResource(getGuideImage());
            authCheckConfig.setGssGiftSendFlag(false);
        }

        if (giftBtnView != null){
            FitCenter fitCenter = new FitCenter();
            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .thumbnail(Glide.with(this).load(croppedUrl).fitCenter())
                    .into(giftBtnView);
        }
    }


    /**
     * Hides everything and stops the countdown without notifying the listener. Removing
     * OnClickRunnable first stops a held press from firing more combos.
     */
    public void cancelGameComboBtn(){
        removeCallbacks(OnClickRunnable);
        stop();
        if (guideImageView.getVisibility() == VISIBLE){
            guideImageView.setVisibility(GONE);
        }

        if (giftCountTextView.getVisibility() == VISIBLE){
            giftCountTextView.setVisibility(GONE);
        }

        setVisibility(GONE);
        if (timerDiscView != null){
            timerDiscView.stopProgressAnimation();
        }
    }

    public void setAnimationDuration(long duration){
        if (timerDiscView != null){
            timerDiscView.setAnimationLength(duration);
        }
    }

    public boolean isRunning(){
        if (timerDiscView != null){
            return timerDiscView.isRunning();
        }

        return false;
    }

    /**
     * Arms a separate timeout: after time ms, mTickRunnable ends the button the same way the
     * disc's end callback does. Calling it again replaces the pending timeout instead of adding a
     * second one.
     */
    public void start(long time){
        if (mStarted) {
            removeCallbacks(mTickRunnable);
        }
        postDelayed(mTickRunnable, time);
        mStarted = true;
    }

    private void stop(){
        if (mStarted) {
            removeCallbacks(mTickRunnable);
        }
        mStarted = false;
    }

    /**
     * The count view stays hidden until the pop animation starts; the animation's listener then
     * makes it visible and removes the guide image.
     */
    public void showGiftCount(int giftNum){
        giftCountTextView.setText(String.valueOf(giftNum));
        if (numAnim == null){
            initNumAnim();
        }
        giftCountTextView.startAnimation(numAnim);
    }

    public void setGameComboListener(GameComboListener gameComboListener) {
        this.gameComboListener = gameComboListener;
    }

    private final Runnable mTickRunnable = this::onTimerDiscAnimatorEnd;

    /**
     * Reached from the TimerDiscView listener or from mTickRunnable. Going GONE here also ends a
     * held press, because OnClickRunnable reposts only while the view is visible.
     */
    @Override
    public void onTimerDiscAnimatorEnd() {
        stop();
        setVisibility(GONE);
        if (gameComboListener != null){
            gameComboListener.gameComboAnimatorEnd();
        }
    }

    private void comboClick(){
        // FLAG_IGNORE_GLOBAL_SETTING asks for the vibration even when the system haptic setting is
        // off.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        timerDiscView.startProgressAnimation();
        if (gameComboListener != null){
            gameComboListener.gameComboOnclick();
        }
    }


    /**
     * Runs while the press is held. It fires a combo, then schedules itself 150 ms later as long
     * as the button is still shown.
     */
    private final Runnable OnClickRunnable = new Runnable() {
        @Override
        public void run() {
            comboClick();
            if (getVisibility() == VISIBLE){
                postDelayed(OnClickRunnable, 150);
            }
        }
    };

    private void initNumAnim(){
        // Grows from 80% to 100% on both axes around a pivot at 80% of the width and the full
        // height, so the count swells up from near its lower right. The animation lasts 250 ms.
        numAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 1f);
        numAnim.setDuration(250);
        numAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (guideImageView.getVisibility() == VISIBLE){
                    guideImageView.setVisibility(GONE);
                }

                if (giftCountTextView.getVisibility() != VISIBLE){
                    giftCountTextView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public String getUrl(){
        return imageUrl;
    }

    public int getGuideImage(){
        int type = LanguageUtils.getInstance().getType();
        // 1: 简体中文，2: 繁体中文，其他: 英文
        if (type == 1){
            return R.drawable.gss_res_pic_pressandhold_cn;
        }else if (type == 2){
            return R.drawable.gss_res_pic_pressandhold_tw;
        }else {
            return R.drawable.gss_res_pic_pressandhold_en;
        }
    }

}
