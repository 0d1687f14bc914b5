/*
 * Shows one lottery banner for a live channel and runs its lifecycle: setLotteryData decides
 * whether to show it, updateInfo renders icon, label and countdown, and taps on the banner open
 * details, show a wait toast or send a join request. Lottery type 1 branches on the three-state
 * value from getCurrentStatus, while every other type branches on the joined flag and delay
 * directly. A CountDownTimer, a delayed close runnable and the pending Retrofit join call are the
 * shared state, and every re-render or close cancels all three first so none outlives the lottery
 * it was made for. Closing with the close button is remembered per channel, so the same lottery id
 * is not shown there again.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinLotteryBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotteryView extends FrameLayout implements View.OnClickListener {

    private TextView lotteryTextInfo;
    private StrokeTextView timerView;
    private ImageView lotteryImageView;
    private RTMLotteryBean lotteryBean;
    private static final String TAG = LotteryView.class.getName();
    private CountDownTimer mTimer;
    /**
     * Maps a channel id, as a string, to the id of the lottery the user closed on that channel; it
     * is loaded once in init and saved back through BehaviorControllerConfig.
     */
    private Map<String, String> lotteryCloseStatus;
    private LotteryListener lotteryListener;
    /**
     * Remaining countdown in ms as last reported by onTick; 0 means no tick has been seen or the
     * countdown finished, and updateInfo resets it to 0.
     */
    private long millisUntilFinished;
    /**
     * The join request in flight, kept so closeView and updateInfo can cancel it.
     */
    private Call<BaseModel<Object>> baseModelCall;
    private Long channelID;
    /**
     * True while a join request is pending, so startLotteryModule ignores further taps until a
     * callback or cancelNetWork clears it.
     */
    private boolean isLoading = false;
    /**
     * Held as one instance so the object posted by startOverTime is the same one cancelMessage
     * removes.
     */
    private final Runnable runnable = this::closeView;

    public LotteryView(Context context) {
        super(context);
        init();
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout, loads the saved close map, and wires the close button to onClick and
     * the whole banner to startLotteryModule.
     */
    private void init() {
        inflate(getContext(), R.layout.gss_res_lottery_layout, this);
        lotteryCloseStatus = BehaviorControllerConfig.getInstance(getContext()).getLotteryCloseStatus();
        lotteryImageView = findViewById(R.id.iv_lottery_image);
        timerView = findViewById(R.id.tv_timer_view);
        lotteryTextInfo = findViewById(R.id.tv_lottery_context);
        findViewById(R.id.gift_bag_close_btn).setOnClickListener(this);
        findViewById(R.id.fl_lottery_layout).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View vid) {
                startLotteryModule();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gift_bag_close_btn) {
            if (channelID != null) {
                // Records this lottery id for the channel so setLotteryData hides it if the same
                // lottery arrives again; without a channel id nothing is saved and the banner is
                // only closed now.
                lotteryCloseStatus.put(String.valueOf(channelID), lotteryBean.getId());
                BehaviorControllerConfig.getInstance(getContext()).saveLotteryCloseStatus(lotteryCloseStatus);
            }
            closeView();
        }
    }

    private void startLotteryModule() {
        // Taps do nothing until both a listener and data are set, or while a join is pending.
        if (lotteryListener == null || lotteryBean == null || isLoading) {
            return;
        }
        if (lotteryBean.getType().intValue() == 1) {
            luckFunction(getCurrentStatus(lotteryBean));
        } else {
            randomFunction();
        }
    }

    private void randomFunction() {
        Long delay = lotteryBean.getDelay();
        // No positive delay means the result can be shown; with a delay the user joins first, and
        // once joined only waits for the countdown.
        if (delay == null || delay == 0 || delay < 0) {
            lotteryListener.openLotteryDetails(lotteryBean);
        } else if (!lotteryBean.isJoined()) {
            joinLotteryView();
        } else {
            lotteryListener.showToast(getKey("gss_res_lottery_coming_toast_string"));
        }
    }

    /**
     * Status 0 (joined) opens details, 1 (not joined, no delay) joins at once, and 2 (delay still
     * set) waits or joins depending on the timer.
     */
    private void luckFunction(int status) {
        if (status == 0) {// 跳转结果页
            lotteryListener.openLotteryDetails(lotteryBean);
        } else if (status == 1) {// 直接参加
            joinLotteryView();
        } else {//time
            // Status 2 stays until onFinish sets the delay to 0, so this checks the live timer:
            // with delay 30 the ticks report up to about 30000 ms left and taps only toast; if no
            // tick has reported time yet, the tap joins.
            if (millisUntilFinished > 0) {
                lotteryListener.showToast(getKey("gss_res_lottery_coming_toast_string"));
            } else {
                joinLotteryView();
            }
        }
    }


    public void setLotteryData(Object lottery, Long channelID) {
        // Shown only for an RTMLotteryBean with a channel id whose id differs from the one saved
        // as closed for that channel; a null, another type or a closed id hides the banner
        // instead.
        if (lottery instanceof RTMLotteryBean && channelID != null && !TextUtils.equals(lotteryCloseStatus.get(String.valueOf(channelID)), ((RTMLotteryBean) lottery).getId())) {
            this.channelID = channelID;
            setVisibility(VISIBLE);
            updateInfo((RTMLotteryBean) lottery);
        } else {
            closeView();
        }
    }


    /**
     * Stops the countdown, drops the pending auto close and cancels the join call before hiding,
     * so neither timer nor delayed close keeps acting on a hidden banner.
     */
    private void closeView() {
        cancelTimer();
        cancelMessage();
        cancelNetWork();
        setVisibility(GONE);
    }

    private void cancelNetWork() {
        // Only a call that was already enqueued is cancelled; isLoading is cleared either way so a
        // later join can start.
        if (baseModelCall != null && baseModelCall.isExecuted()) {
            baseModelCall.cancel();
        }
        isLoading = false;
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void cancelMessage() {
        Handler handler = this.getHandler();
        if (handler != null) {
            // Handler.hasCallbacks exists only from API 29, the first level above P; older levels
            // call removeCallbacks directly, which does nothing when the runnable is not posted.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                if (handler.hasCallbacks(runnable)) {
                    handler.removeCallbacks(runnable);
                }
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Re-renders for a new or updated bean: the timer, the pending close and the join call are
     * cleared first, and millisUntilFinished is reset so initRandom starts a fresh countdown.
     */
    private void updateInfo(RTMLotteryBean lottery) {
        this.lotteryBean = lottery;
        cancelTimer();
        cancelMessage();
        cancelNetWork();
        millisUntilFinished = 0L;
        String imageString = lottery.getIcon();
        // With no icon URL the image view keeps whatever it already showed.
        if (!TextUtils.isEmpty(imageString)) {
            Glide.with(this)
                    .load(imageString)
                    .fitCenter()
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .into(lotteryImageView);
        }

        if (lottery.getType().intValue() == 1) {
            initLuckView(lottery);
        } else {
            initRandom(lottery);
        }
        Long delay = lottery.getDelay();
        // A joined lottery with no delay left is already decided, so the auto close is scheduled
        // now; lotteries still counting down schedule it from the timer's onFinish.
        if (lottery.isJoined() && (delay == null || delay == 0 || delay < 0)) {
            startOverTime();
        }
    }


    /**
     * Four cases from joined and delay: joined with no delay shows the winners text, joined with a
     * delay shows waiting, not joined with no delay shows winners, and not joined with a delay
     * shows the join text and starts the countdown.
     */
    private void initRandom(RTMLotteryBean lottery) {
        timerView.setStrokeText("");
        if (lottery.isJoined()) {

            Long delay = lottery.getDelay();
            if (delay == null || delay == 0 || delay < 0) {
                lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
                lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
            } else {
                lotteryTextInfo.setText(getKey("gss_res_lottery_waiting_string"));
                lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_DFE0E1));
                // After a successful join this runs while the countdown is still going, so
                // millisUntilFinished is above 0 and no second timer starts; coming from
                // updateInfo it is 0 and a fresh timer starts.
                if (millisUntilFinished == 0) {
                    startTimer(delay);
                }
            }
        } else {
            Long delay = lottery.getDelay();
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
            if (delay == null || delay == 0 || delay < 0) {
                lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
            } else {
                lotteryTextInfo.setText(getKey("gss_res_lottery_join_string"));
                startTimer(delay);
            }
        }
    }

    /**
     * Only status 2 runs a countdown; the other two clear the timer text and show a fixed label in
     * their own color.
     */
    private void initLuckView(RTMLotteryBean lottery) {
        int status = getCurrentStatus(lottery);
        if (status == 0) {
            timerView.setStrokeText("");
            lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
        } else if (status == 1) {
            timerView.setStrokeText("");
            lotteryTextInfo.setText(getKey("gss_res_lottery_begin_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFE449));
        } else {
            startTimer(lottery.getDelay());
            lotteryTextInfo.setText(getKey("gss_res_lottery_coming_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_DFE0E1));
        }
    }

    private void startTimer(Long delay) {
        // The delay is in seconds: delay 90 counts 90000 ms down in 1000 ms steps, each tick
        // storing the remainder and showing it through TimeUtils.formatDuration.
        mTimer = new CountDownTimer(delay * 1000, 1000) {
            @Override
            public void onTick(long l) {
                millisUntilFinished = l;
                timerView.setStrokeText(TimeUtils.formatDuration(l));
            }

            @Override
            public void onFinish() {
                millisUntilFinished = 0;
                timerView.setStrokeText("");
                // Setting the delay to 0 makes getCurrentStatus and the delay checks treat the
                // lottery as ready, so the re-render below takes the no-delay branch and later
                // taps join or open details instead of toasting.
                lotteryBean.setDelay(0L);
                if (lotteryBean.getType().intValue() == 1) {
                    initLuckView(lotteryBean);
                } else {
                    initRandom(lotteryBean);
                }
                startOverTime();
            }
        };
        mTimer.start();
    }

    /**
     * over is in seconds: over 10 posts closeView to run after 10000 ms; null or a non-positive
     * value leaves the banner until it is closed another way.
     */
    private void startOverTime() {
        if (lotteryBean != null) {
            Long over = lotteryBean.getOver();
            LogHelper.e(TAG, "onFinish over = " + over);
            if (over != null && over > 0) {
                this.postDelayed(runnable, over * 1000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown, drops this view's pending close and cancels the join call so none
        // of them acts after the view leaves the window.
        cancelTimer();
        cancelMessage();
        cancelNetWork();
    }

    /**
     * 0 means joined, 1 means not joined with no positive delay, 2 means not joined with a delay
     * still set; luckFunction and initLuckView branch on these values.
     */
    private int getCurrentStatus(RTMLotteryBean lottery) {
        if (lottery.isJoined()) {
            return 0;
        }
        Long delay = lottery.getDelay();
        if (delay == null || delay < 0 || delay == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Implemented by the host to open the lottery detail page and show toasts; it must be set
     * through setLotteryListener before taps do anything.
     */
    public interface LotteryListener {
        void openLotteryDetails(RTMLotteryBean lotteryBean);

        void showToast(String message);
    }


    /**
     * Returns the localized text for a key through LanguageUtils.
     */
    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }


    public void setLotteryListener(LotteryListener lotteryListener) {
        this.lotteryListener = lotteryListener;
    }

    /**
     * Needs a bean, a network and a logged-in GssRTMClient; each failed check toasts and returns
     * without setting isLoading.
     */
    private void joinLotteryView() {
        if (lotteryBean == null){
            return;
        }
        if (!NetworkUtils.isNetworkAvaialble(getContext(), false)) {
            ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            return;
        }

        if (!GssRTMClient.getInstance().isLogin()){
            ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_can_not_send_gift_tip));
            return;
        }

        isLoading = true;
        JoinLotteryBody joinLotteryBody = new JoinLotteryBody(lotteryBean.getEventID(), lotteryBean.getFlowID(),lotteryBean.getId(), channelID);
        // Sends the event, flow and lottery ids plus the channel id with the current access token;
        // the call is stored so closeView can cancel it.
        baseModelCall = RequestClient.getApi(AuthApi.class, getContext()).joinLottery(GSSLib.getAccessToken(), joinLotteryBody);
        baseModelCall.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                isLoading = false;
                BaseModel<Object> joinLotteryResult = response.body();
                if (response.isSuccessful() && joinLotteryResult != null) {
                    LoganHelper.w("FE_Lottery_JoinSuccessful->response: " + new Gson().toJson(joinLotteryResult));
                    // Code 31003 is handled exactly like success, marking the bean as joined.
                    if (joinLotteryResult.isSuccess() || joinLotteryResult.getCode() == 31003) {
                        if (lotteryBean != null) {
                            lotteryBean.setJoined(true);
                            // Type 1 re-renders as joined and opens details right away; other
                            // types show a waiting toast and re-render while the running countdown
                            // continues.
                            if (lotteryBean.getType().intValue() == 1){
                                initLuckView(lotteryBean);
                                if (lotteryListener != null){
                                    lotteryListener.openLotteryDetails(lotteryBean);
                                }
                            } else {
                                ToastUtils.toastShort(getContext(), getKey("gss_res_lottery_waiting_result_string"));
                                initRandom(lotteryBean);
                            }
                        } else {
                            ToastUtils.toastShort(getContext(), joinLotteryResult.getMessage());
                        }
                    } else {
                        ToastUtils.toastShort(getContext(), joinLotteryResult.getMessage());
                    }
                } else {
                    // An HTTP error or an empty body ends here with the generic network error
                    // toast.
                    LoganHelper.w("FE_Lottery_JoinFailure->response.message(): " + response.message());
                    ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                isLoading = false;
                LoganHelper.w("FE_Lottery_JoinFailure->net error: " + t.getMessage());
                ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            }
        });
    }
}
