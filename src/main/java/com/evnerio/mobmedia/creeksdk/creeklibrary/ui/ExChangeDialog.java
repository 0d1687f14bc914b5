/*
 * Builds a slide-in panel that converts an in-game currency into silver: a seek bar picks a step
 * count, and each step adds mGold game-currency units and mSilver silver units to the two amount
 * labels. The host must call setConfiguation before the bar is used, and may call setGameBalace to
 * refresh the displayed balances and the cap. The exchange button opens DoubleCheckDlg, and its
 * confirm callback posts the request through exchange. The server reply restores the button and,
 * on success, updates the balances, notifies OnExchangeListener and dismisses the panel. The two
 * amount labels act as shared state: every later step parses them back into numbers.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A view rather than a Dialog: show and dismiss only toggle visibility and play a slide animation,
 * so the host adds it to its own layout.
 */
public class ExChangeDialog extends ConstraintLayout {
    private static final String TAG = ExChangeDialog.class.getSimpleName();

    private Context mContext;

    private TextView bioCapsTv, silverTv;

    /**
     * mMax is the seek bar's maximum step count, and mGold and mSilver are the per-step rates.
     * mBalanceLeft caps the game-currency total, so mGold * progress may never exceed it.
     */
    private int mMax, mGold, mSilver;
    private int mBalanceLeft;

    private FrameLayout mExchangeBtn;

    /**
     * Stepper position driven by the minus and plus buttons. It is set from the silver label when
     * a drag ends and reset to 0 by dismiss.
     */
    private Long mCount = 0L;

    private OnExchangeListener mExchangeListener;

    private DoubleCheckDlg mDoubleCheckDlg;

    public ExChangeDialog(Context context) {
        this(context, null);
    }

    public ExChangeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.gss_res_exchange_dlg_layout, this);
        // An empty click listener makes the panel clickable, so taps on it are consumed and never
        // reach views underneath.
        setOnClickListener(view -> {
        });
        // 绑定退出事件
        findViewById(R.id.back_btn).setOnClickListener(view -> dismiss());

        bioCapsTv = findViewById(R.id.main_unit_count);
        silverTv = findViewById(R.id.second_unit_count);
        mDoubleCheckDlg = findViewById(R.id.double_check_dlg);

        StrokeTextView exchangeTv = findViewById(R.id.exchange_tv);
        exchangeTv.setText(getKey("gss_res_exchange_tab"));

        TextView everyDayTask = findViewById(R.id.tv_every_day_task);
        everyDayTask.setText(LanguageUtils.getInstance().getString("gss_res_every_day_task_string"));


        // 设置银币小的icon
        String silversIcon = AuthCheckConfig.getInstance(context).getSilversIcon();
        // Each icon and name below is overridden only when the config value is non-empty;
        // otherwise the layout's default stays.
        if (!TextUtils.isEmpty(silversIcon)) {
            ImageView silverSubIcon = findViewById(R.id.seconde_sub_unit);
            Glide.with(this).load(silversIcon).centerInside().into(silverSubIcon);
        }

        // 设置用户币的 icon
        String gameCurrenciesIconUrl = AuthCheckConfig.getInstance(context).getGameCurrenciesIconUrl();
        if (!TextUtils.isEmpty(gameCurrenciesIconUrl)) {
            ImageView bioCubsSubIcon = findViewById(R.id.main_sub_unit);
            Glide.with(this).load(gameCurrenciesIconUrl).centerInside().into(bioCubsSubIcon);
        }

        // 设置银币icon
        String silverIcon = AuthCheckConfig.getInstance(context).getSilverIcon();
        if (!TextUtils.isEmpty(silverIcon)) {
            ImageView silverMarkIcon = findViewById(R.id.silver_makr);
            Glide.with(this).load(silverIcon).centerInside().into(silverMarkIcon);
        }

        // 设置用户币icon
        String gameCurrencyIconUrl = AuthCheckConfig.getInstance(context).getGameCurrencyIconUrl();
        if (!TextUtils.isEmpty(gameCurrencyIconUrl)) {
            ImageView comSomeNimeIcon = findViewById(R.id.come_some_nime);
            Glide.with(this).load(gameCurrencyIconUrl).centerInside().into(comSomeNimeIcon);
        }
        TextView gameCurrencyTv = findViewById(R.id.main_unit_name);
        String GameCurrencyName = AuthCheckConfig.getInstance(context).getGameCurrencyName();
        if (!TextUtils.isEmpty(GameCurrencyName)) {
            gameCurrencyTv.setText(GameCurrencyName);
        }
        TextView silverTvName = findViewById(R.id.second_unit_name);
        String siverName = AuthCheckConfig.getInstance(context).getSiverName();
        if (!TextUtils.isEmpty(siverName)) {
            silverTvName.setText(siverName);
        }
        TextView silverTaskTvName = findViewById(R.id.dlg_title);
        silverTaskTvName.setText(LanguageUtils.getInstance().getString("gss_res_exchange_tab"));
        // Must run after the views are looked up; it also assigns mExchangeBtn, which the seek bar
        // callback relies on.
        initListener();
    }

    /**
     * Runs the exit animation and hides when it ends; where the page can't be seen (the gift panel
     * around it already hidden) the animation would never run, so it hides at once. Resetting the
     * bar to 0 triggers onProgressChanged, which zeroes both labels and disables the exchange
     * button, so a reopened panel starts empty.
     */
    public void dismiss() {
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (isShown()) {
            startAnimation(out);
        } else {
            setVisibility(GONE);
        }
        LoganHelper.DataStoreModuleReport("ExChange", " dismiss");
        ((SeekBar) findViewById(R.id.amount_seek_bar)).setProgress(0);
        mCount = 0L;
    }

    public void show() {
        LoganHelper.DataStoreModuleReport("ExChange", " show");
        setVisibility(VISIBLE);
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(in);
    }

    private void initListener() {
        findViewById(R.id.ll_sliver_task_layout).setOnClickListener(v -> {
            if (mExchangeListener != null) {
                LoganHelper.DataStoreModuleReport("ExChange", " silver task page show.");
                mExchangeListener.onShowSliverDialog();
            }
        });
        SeekBar bar = findViewById(R.id.amount_seek_bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Caps the total at the balance by moving the bar to the largest affordable step
                // and returning. That setProgress fires this callback again with the capped value,
                // which then updates the labels. Example: mGold 10, mBalanceLeft 35, progress 5
                // gives 50 > 35, so the bar moves to 35/10 = 3 and the labels show 30 and 3 *
                // mSilver.
                if (mGold * progress > mBalanceLeft) {
                    bar.setProgress((int) (mBalanceLeft / mGold));
                    return;
                }
                bioCapsTv.setText(String.valueOf(mGold * progress));
                silverTv.setText(String.valueOf(mSilver * progress));
                mExchangeBtn.setEnabled(progress > 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The step the bar stopped at, which the +/- buttons go on from.
                mCount = (long) seekBar.getProgress();
                LogHelper.e(TAG, mCount.toString());
            }
        });

        ImageView substractBtn = findViewById(R.id.substract_btn);
        substractBtn.setOnClickListener(view -> {
            // Steps down by one but never below 0; the bar change then refreshes the labels
            // through onProgressChanged.
            if (mCount - 1 >= 0) {
                mCount -= 1;
                bar.setProgress(mCount.intValue());
            } else {
                mCount = 0L;
                bar.setProgress((int) mCount.intValue());
            }
        });
        ImageView addBtn = findViewById(R.id.plus_btn);
        addBtn.setOnClickListener(view -> {
            // Steps up by one, clamped to mMax. The balance cap in onProgressChanged can still
            // pull the bar lower.
            if (mCount + 1 <= mMax) {
                mCount += 1;
                bar.setProgress(mCount.intValue());
            } else {
                bar.setProgress(mMax);
            }
            mCount = (long) bar.getProgress();
        });
        mExchangeBtn = findViewById(R.id.operate_btn);
        mExchangeBtn.setOnClickListener(view -> {
            // The confirmation dialog is fed the amounts currently shown, not recomputed from
            // progress.
            Long gold = Long.parseLong(bioCapsTv.getText().toString());
            Long silver = Long.parseLong(silverTv.getText().toString());
            mDoubleCheckDlg.show(gold, silver);
        });
        // On confirm, the spinner replaces the button text and the button is disabled, so a second
        // request cannot start until the reply restores them.
        mDoubleCheckDlg.setDoubleCheckDialogListener(() -> {
            ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.exchange_tv)).setVisibility(GONE);
            mExchangeBtn.setEnabled(false);
            ThreadPool.runOnUi(() -> {
                Long gold = Long.parseLong(bioCapsTv.getText().toString());
                Long silver = Long.parseLong(silverTv.getText().toString());
                LoganHelper.DataStoreModuleReport(
                        "ExChange",
                        " click exchange for expense: " + silver + " and expect: " + gold
                );
                // Argument order matters: silver goes in as the requested amount and the
                // game-currency total as the expected consumption.
                exchange(silver, gold);
            });
        });
    }

    /**
     * count seeds the balance cap, but a later setGameBalace overwrites it with the remaining
     * balance.
     */
    public void setConfiguation(int max, Long count, int gold, int silver) {
        mGold = gold;
        mSilver = silver;
        mBalanceLeft = count.intValue();

        final SeekBar bar = findViewById(R.id.amount_seek_bar);
        bar.setMax(max);
        mMax = max;
    }

    public void setGameBalace(Long remain, Long available) {
        ((TextView) findViewById(R.id.come_some_nime_count)).setText(String.valueOf(remain));
        ((TextView) findViewById(R.id.silver_makr_count)).setText(String.valueOf(available));
        // The remaining game balance becomes the new cap for the seek bar.
        mBalanceLeft = remain.intValue();
    }

    /**
     * Sends the exchange request asynchronously with the current access token. Both callbacks undo
     * the in-progress state (spinner hidden, text shown, button enabled) before anything else, so
     * every outcome leaves the panel usable.
     */
    private void exchange(Long amount, Long expectConsume) {
        ForExBody body = new ForExBody();
        body.setAmount(amount);
        body.setExpectConsume(expectConsume);
        RequestClient.getApi(AuthApi.class, mContext)
                .forEx(GSSLib.getAccessToken(), body)
                .enqueue(new Callback<ExchangeBean>() {
                    @Override
                    public void onResponse(Call<ExchangeBean> call, Response<ExchangeBean> response) {
                        // Logs the round-trip time taken from the raw response, plus the x-cost
                        // and x-logid headers, defaulting to "0" and an empty string when absent.
                        LoganHelper.DataStoreModuleReport(
                                "ExChange",
                                " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) +
                                        ", x-cost = " + response.raw().header("x-cost", "0") +
                                        ", x-logid = " + response.raw().header("x-logid", "")
                        );
                        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(GONE);
                        ((TextView) findViewById(R.id.exchange_tv)).setVisibility(VISIBLE);
                        mExchangeBtn.setEnabled(true);
                        // A missing body is handled first as a generic failure, so the later
                        // branches can read the body without a null check.
                        if (response.body() == null) {
                            LogHelper.e(TAG, response.message());
                            ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                            LoganHelper.w("FE_ExChange_Failure->response.message(): " + response.message());
                            return;
                        }
                        if (response.isSuccessful()) {
                            ExchangeBean re = response.body();
                            if (re.getCode() == 0) {
                                // A success code without data returns silently: balances stay as
                                // they were and the panel stays open.
                                if (re.getData() == null) {
                                    return;
                                }
                                // The server's figures, not a local subtraction, become the new
                                // displayed balances and cap before the listener hears of them.
                                setGameBalace(re.getData().getGameBalance(), re.getData().getSilver());
                                if (mExchangeListener != null) {
                                    mExchangeListener.onExchange(re.getData().getGameBalance(), re.getData().getSilver());
                                }
                                ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_success"));
                                LoganHelper.DataStoreModuleReport("ExChange", "succeed!");
                                dismiss();
                            } else {
                                // Code 10000 shows the server's own message; any other non-zero
                                // code shows the generic localized failure text.
                                if (re.getCode() == 10000) {
                                    LoganHelper.DataStoreModuleReport("ExChange", " failed for " + re.getMessage());
                                    ToastUtils.toastShort(mContext, re.getMessage());
                                } else {
                                    LoganHelper.DataStoreModuleReport("ExChange", " failed for " + re.getMessage());
                                    ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                                }
                            }
                        } else {
                            LoganHelper.DataStoreModuleReport("ExChange", " failed for " + response.message());
                            ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                        }
                    }

                    @Override
                    public void onFailure(Call<ExchangeBean> call, Throwable t) {
                        // Transport errors get the same generic failure toast as bad responses.
                        LogHelper.e(TAG, t.getMessage());
                        LoganHelper.w("FE_Exchange_Failure->Throwable.getMessage(): " + t.getMessage());
                        ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(GONE);
                        ((TextView) findViewById(R.id.exchange_tv)).setVisibility(VISIBLE);
                        mExchangeBtn.setEnabled(true);
                    }
                });
    }

    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void setExchangeListener(OnExchangeListener listener) {
        mExchangeListener = listener;
    }

    /**
     * Callbacks to the host: onExchange receives the post-exchange game balance and silver, and
     * onShowSliverDialog fires when the silver-task row is tapped.
     */
    public interface OnExchangeListener {
        void onExchange(Long bioCaps, Long silver);

        void onShowSliverDialog();
    }
}
