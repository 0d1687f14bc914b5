/*
 * Runs a live player's control overlay: a bottom control bar that hides itself, a chat input row,
 * a danmaku (barrage) layer, and two settings panels for barrage and gift effects that slide in.
 * Construction inflates the layout and routes clicks to onClick. It binds the barrage settings
 * controls only when three chat switches from AuthCheckConfig are all on, but it always prepares
 * the danmaku view with an empty parser and one shared DanmakuContext. Settings stored through
 * SettingsResultHelper (font size, speed index, alpha, location) drive the panel widgets, each new
 * danmaku in addDanmaku, and the context in setDanmakuViewLayoutParams. The host controls it
 * through PlayerControlListener callbacks and calls such as zoomPlayer, startDanmakus,
 * updateDanmakusStatus and release.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.CacheStufferAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BackgroundCacheStuffer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BiliDanmukuParser;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.SettingsResultHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Also serves as the click listener for every child wired in initView; onClick picks the action by
 * view id.
 */
public class GSSPlayerControlLayout extends FrameLayout implements View.OnClickListener {

    /**
     * The alpha slider spans 0..70 and is offset by 30, so the stored alpha covers 30..100
     * percent; for example, progress 40 means 70%.
     */
    private static final int ALPHA_SEEK_BAR_PROGRESS_MAX = 70;
    /**
     * The font slider spans 0..10 and this same value is its offset, so text sizes run 10..20; for
     * example, a stored 14 sets progress 4.
     */
    private static final int FONT_SEEK_BAR_PROGRESS_MAX = 10;
    /**
     * Speed slider progress 0..2 is used directly as an index into mSupportedSpeed, so this max
     * must stay below that array's length.
     */
    private static final int SPEED_SEEK_BAR_PROGRESS_MAX = 2;

    private View mBarrageSettingPanel;
    private PlayerControlListener playerControlListener;
    /**
     * Set by zoomPlayer; while true, any show or hide of the bottom bar must first be approved by
     * playerControlListener.
     */
    private boolean isFullScreen;

    private ImageView mFullScrBtn;
    private ImageView mGiftShowBtn;
    private ImageView mDanmakuBtn;
    private TextView mSwitchLabel;

    /**
     * edit section
     **/
    private TextView mEditBox;
    private FrameLayout mSendBtn;

    /**
     * danmaku section
     **/
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private DanmakuContext mDanmakuContext;

    private Switch mBarrageSwitch;

    private BehaviorControllerConfig mGlobalConfig;
    private View giftSettingLayout;
    private CheckBox closeAllAnimationCheckBox;
    private CheckBox closeSilverAnimationCheckBox;
    private final String TAG = "GSSPlayerControlLayout";

    private ViewGroup mControllerPanelBottomHalf;
    /**
     * Both settings panels share these two Animation instances, and every show or dismiss replaces
     * their listener. They are loaded in field initializers, which run after the super
     * constructor, so getContext() already works.
     */
    Animation outAnime =
            AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
    Animation inAnime = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
    /**
     * Bottom-bar animations are loaded lazily on first use and set back to null by
     * clearControllerPanelBottomHalfAnimation during release.
     */
    private Animation mControllerPanelBottomHalfAnimationIn;
    private Animation mControllerPanelBottomHalfAnimationOut;
    /**
     * True when both the chat effect switch and the saved show flag are on; set at the end of
     * initView and again by updateDanmakusStatus.
     */
    private boolean mIsShowingDanmu;

    /**
     * Asks for the opposite of the bottom bar's current visibility.
     */
    public void onSingleClick() {
        onSinglePlayerClick(!(mControllerPanelBottomHalf.getVisibility() == VISIBLE));
    }

    /**
     * A single instance, so sendHideControllerMsg can cancel a pending hide with removeCallbacks
     * before posting a new one.
     */
    private final Runnable showOrHideControl = () -> onSinglePlayerClick(false);

    /**
     * s is the wanted visibility. A change applies only when s differs from the current state and
     * one of these holds: no listener is set, the layout is not full screen, or the listener
     * returns true. Whenever the bar ends up visible, the 5 s auto-hide restarts, so each tap
     * while it shows extends the delay.
     */
    private void onSinglePlayerClick(boolean s) {
        if (s != (mControllerPanelBottomHalf.getVisibility() == VISIBLE)) {
            if (playerControlListener == null || !isFullScreen || playerControlListener.onSinglePlayerClick(s)) {
                mControllerPanelBottomHalf.setVisibility(s ? VISIBLE : GONE);
                if (s) {
                    startControllerPanelBottomHalfAnimationIn();
                } else {
                    startControllerPanelBottomHalfAnimationOut();
                }
            }
        }
        if (mControllerPanelBottomHalf.getVisibility() == VISIBLE) {
            sendHideControllerMsg();
        }
    }

    public void setPlayerControlListener(PlayerControlListener playerControlListener) {
        this.playerControlListener = playerControlListener;
    }

    /**
     * Multipliers indexed by the saved speed setting 0..2; getDanmuSpeed divides its 3800 ms base
     * by the chosen entry.
     */
    private final float[] mSupportedSpeed = new float[]{1.0f, 2.0f, 3.0f};
    /**
     * A null stream gives a parser over an empty Danmakus. initView uses this path, so on-screen
     * danmaku only come from addDanmaku. Any other stream is read by the library's Bili loader. A
     * load failure is only printed, and the parser is still built over whatever data source the
     * loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;

    }

    /**
     * Localized text comes from LanguageUtils by string key, not from Android resources.
     */
    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * A field initializer, so it is ready before initView runs from any constructor.
     */
    SettingsResultHelper mSettingsResultHelper = SettingsResultHelper.getInstance(getContext());


    public GSSPlayerControlLayout(Context context) {
        super(context);
        initView(context);
    }

    public GSSPlayerControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GSSPlayerControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Order matters here: mDanmakuView must be found before CacheStufferAdapter is built with it,
     * and the context must be fully configured before prepare is called.
     */
    private void initView(Context context) {
        inflate(context, R.layout.gss_res_live_player_control_layout, this);
        mGlobalConfig = BehaviorControllerConfig.getInstance(context);

        mDanmakuView = findViewById(R.id.video_danmaku);
        mDanmakuBtn = findViewById(R.id.chat_close_btn);
        mDanmakuBtn.setOnClickListener(this);
        mGiftShowBtn = findViewById(R.id.gift_close_btn);
        mGiftShowBtn.setOnClickListener(this);
        mFullScrBtn = findViewById(R.id.zoom_in_btn);
        mFullScrBtn.setOnClickListener(this);

        mSendBtn = findViewById(R.id.send_btn);
        // Send stays disabled until updateEditBoxText supplies real text; resetEditBoxText
        // disables it again.
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(this);
        mEditBox = findViewById(R.id.edit_box);
        mEditBox.setOnClickListener(this);
        StrokeTextView sendTvForegroundTv = findViewById(R.id.sendTv);
        sendTvForegroundTv.setStrokeText(getString("gss_res_send"));
        // controller panel
        mControllerPanelBottomHalf = findViewById(R.id.controller_panel_container_bottom_half);
        mBarrageSettingPanel = findViewById(R.id.operation_pannel);
        mBarrageSettingPanel.setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);
        mBarrageSwitch = findViewById(R.id.anchor_go_live_notify_switch_btn);
        giftSettingLayout = findViewById(R.id.view_gift_setting_layout);
        findViewById(R.id.cl_gift_root_layout).setOnClickListener(this);
        TextView tvGiftSettingTitle = findViewById(R.id.tv_gift_setting_title);
        tvGiftSettingTitle.setText(getString("gss_res_gift_setting_string"));
        TextView closeAllAnimationTv = findViewById(R.id.tv_gift_close_all_animation_title);
        closeAllAnimationTv.setText(getString("gss_res_gift_hide_all_visual_string"));
        TextView closeSliverAnimationTv = findViewById(R.id.tv_gift_close_sliver_animation_title);
        String textSilverMessage = LanguageUtils.getInstance().getReplaceString(getContext(), "gss_res_gift_hide_silver_msg_string");
        closeSliverAnimationTv.setText(textSilverMessage);
        closeAllAnimationCheckBox = findViewById(R.id.cb_gift_close_all_animation_check);
        closeSilverAnimationCheckBox = findViewById(R.id.cb_gift_close_sliver_animation_check);

        // The gift button shows only when the tip feature switch is on.
        boolean tipFuncSwitch = AuthCheckConfig.getInstance(getContext()).getTipFuncSwitch();
        refreshGiftShowBtn(tipFuncSwitch);

        // When any of the three switches is off, the barrage button is hidden, the sliders and the
        // switch listener are never attached, and mSwitchLabel stays null.
        if (AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch()
                && AuthCheckConfig.getInstance(getContext()).getChatSwitch()
                && AuthCheckConfig.getInstance(getContext()).getChatFuncSwitch()) { // 总开关
            mSwitchLabel = findViewById(R.id.danmu_switch_lable);

            mDanmakuBtn.setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.barrage_label)).setText(getString("gss_res_live_setting_barrage_showed"));
            ((TextView) findViewById(R.id.position_label)).setText(getString("gss_res_live_setting_barrage_position_label"));
            ((TextView) findViewById(R.id.font_size_label)).setText(getString("gss_res_live_setting_barrage_font_label"));
            ((TextView) findViewById(R.id.speed_label)).setText(getString("gss_res_live_setting_barrage_speed_label"));
            ((TextView) findViewById(R.id.transition_label)).setText(getString("gss_res_live_setting_barrage_alpha_label"));
            ((TextView) findViewById(R.id.danmu_switch_tv)).setText(getString("gss_res_barrageswitch"));
            initFontSetting();
            initSpeedSetting();
            initAlphaSetting();

            // This fires for user taps and also for setChecked calls from danmakusShow,
            // danmakusHide and onClick, when the checked state actually changes. isPressed limits
            // the configuration report to real taps. Saving the flag, showing or hiding the layer,
            // the toast and the label update happen in every case.
            mBarrageSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mGlobalConfig.setShowDanmu(isChecked);
                if (buttonView.isPressed()) {
                    LoganHelper.UserConfigureModuleReport("Barrage", isChecked ? "ON" : "OFF");
                }
                if (!isChecked) {
                    mDanmakuView.hide();
                    ToastUtils.toastVideoCenter(getContext(), this, getString("gss_res_danmuku_close"));
                    LoganHelper.IXPlayerModuleReport("BarrageBtnClick","off");
                } else {
                    mDanmakuView.show();
                    ToastUtils.toastVideoCenter(getContext(), this, getString("gss_res_danmuku_open"));
                    LoganHelper.IXPlayerModuleReport("BarrageBtnClick","on");
                }
                mSwitchLabel.setText(isChecked ? getString("gss_res_barrageswitch_on") : getString("gss_res_barrageswitch_off"));
            });
        } else {
            mDanmakuBtn.setVisibility(GONE);
        }

        // Per-type line limits and overlap prevention for the first setup;
        // setDanmakuViewLayoutParams later replaces the line limits based on the saved location.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 15); // 滚动弹幕最大显示15
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 8); // 顶部弹幕最多显示8
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1); // 底部弹幕最多显示 1

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // 设置解析器
        mParser = createParser(null);
        // 初始化弹幕显示
        mDanmakuContext = DanmakuContext.create();
        // These style, speed, scale, margin and on-screen-count values go to the danmaku library
        // unchanged; duplicate merging is off.
        mDanmakuContext.setDanmakuStyle(-1, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(3.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(getContext()), new CacheStufferAdapter(mDanmakuView))
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setMaximumVisibleSizeInScreen(-1)
                .setDanmakuMargin(0);

        // prepare must come after the context setup; startDanmakus does nothing until isPrepared
        // reports true.
        mDanmakuView.prepare(mParser, mDanmakuContext);
        mDanmakuView.enableDanmakuDrawingCache(true);
        // Initial value only; the view itself is shown or hidden later through
        // updateDanmakusStatus.
        mIsShowingDanmu = AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch() && mGlobalConfig.getShowDanmu();
    }

    /**
     * Binds the font-size slider and the three location radio buttons.
     */
    private void initFontSetting() {
        SeekBar option = findViewById(R.id.font_size_seek);
        final TextView fontSizeTv = findViewById(R.id.font_size);
        int textSize = mSettingsResultHelper.getDanmuTextSize();
        fontSizeTv.setText(String.valueOf(textSize));
        option.setMax(FONT_SEEK_BAR_PROGRESS_MAX);
        // A stored size of 10..20 maps to progress 0..10; for example, 15 gives 5.
        option.setProgress(textSize - FONT_SEEK_BAR_PROGRESS_MAX);//正常 10-20 现在0~10
        option.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label updates. The size is saved on release, and
                // addDanmaku reads it for each danmaku it adds afterwards.
                int textSize = FONT_SEEK_BAR_PROGRESS_MAX + progress;
                fontSizeTv.setText(String.valueOf(textSize));
                LoganHelper.IXPlayerModuleReport("BarrageFontSizeSlider","AdjustFontSize ="+textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSettingsResultHelper.setDanmuTextSize(seekBar.getProgress() + FONT_SEEK_BAR_PROGRESS_MAX);
            }
        });

        RadioButton barrageTop = findViewById(R.id.barrage_top);
        RadioButton barrageBottom = findViewById(R.id.barrage_bottom);
        RadioButton barrageFull = findViewById(R.id.barrage_full);
        // Location codes are 1 top, 2 bottom and 3 full; any other saved value falls back to top.
        int danmuLocation = mSettingsResultHelper.getDanmuLocation();
        switch (danmuLocation) {
            case 1:
            default:
                barrageTop.setChecked(true);
                break;
            case 2:
                barrageBottom.setChecked(true);
                break;
            case 3:
                barrageFull.setChecked(true);
                break;
        }


        // Each listener acts only when its button becomes checked, ignoring the uncheck callback.
        // It saves the code and applies the new alignment and line limits at once.
        barrageTop.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect","ChangeBarragePosition - Top");
                mSettingsResultHelper.setDanmuLocation(1);
                setDanmakuViewLayoutParams();
            }
        });

        barrageBottom.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect","ChangeBarragePosition - Bottom");
                mSettingsResultHelper.setDanmuLocation(2);
                setDanmakuViewLayoutParams();
            }
        });

        barrageFull.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect","ChangeBarragePosition - Full");
                mSettingsResultHelper.setDanmuLocation(3);
                setDanmakuViewLayoutParams();
            }
        });


    }

    /**
     * Display duration in ms is 3800 divided by the chosen multiplier. For example, index 1 gives
     * 2.0x and 1900 ms; index 2 gives 3.0x and 1266 ms after the cast truncates. This relies on
     * the saved index being 0..2, which the slider checks before saving.
     */
    private long getDanmuSpeed() {
        return (long)(3800L/mSupportedSpeed[mSettingsResultHelper.getDanmuTextSpeed()]);
    }

    private void initSpeedSetting() {
        SeekBar speed = findViewById(R.id.speed_seek);
        final TextView fontSizeTv = findViewById(R.id.speed_tv);
        View dot1 = findViewById(R.id.speed_seek_bar_1);
        int progress = mSettingsResultHelper.getDanmuTextSpeed();
        // dot1 is hidden when progress is 1 and shown at 0 or 2.
        dot1.setVisibility(progress==1?View.INVISIBLE:View.VISIBLE);
        // The label uses Java's float-to-string formatting, so index 0 reads "1.0x".
        fontSizeTv.setText(String.format("%sx",mSupportedSpeed[mSettingsResultHelper.getDanmuTextSpeed()]));
        speed.setMax(SPEED_SEEK_BAR_PROGRESS_MAX);
        speed.setProgress(progress);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress above the max is ignored, which keeps mSupportedSpeed[progress] in
                // range.
                if (progress > SPEED_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                dot1.setVisibility(progress == 1 ? View.INVISIBLE : View.VISIBLE);
                fontSizeTv.setText(String.format("%sx", mSupportedSpeed[progress]));
                LoganHelper.IXPlayerModuleReport("BarrageSpeedSlider","AdjustSpeed ="+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only indexes 0..2 are saved, which keeps getDanmuSpeed's array access in range;
                // the new speed applies to danmaku added later.
                int progress1 = seekBar.getProgress();
                if (progress1 < 0 || progress1 > SPEED_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                mSettingsResultHelper.setDanmuSpeed(progress1);
            }
        });
    }

    private void initAlphaSetting() {
        SeekBar alpha = findViewById(R.id.transition_seek);
        final TextView fontSizeTv = findViewById(R.id.transition_tv);
        fontSizeTv.setText(MessageFormat.format("{0}%", mSettingsResultHelper.getDanmuAlpha()));
        alpha.setMax(ALPHA_SEEK_BAR_PROGRESS_MAX);
        // A stored 30..100 percent maps to progress 0..70; for example, 80 gives 50.
        alpha.setProgress(mSettingsResultHelper.getDanmuAlpha() - 30);
        alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > ALPHA_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                fontSizeTv.setText(MessageFormat.format("{0}%", 30 + progress));
                // Unlike font size and speed, alpha is applied to the context while dragging; it
                // is saved only on release.
                setDanmakuViewAlpha(30 + progress);
                LoganHelper.IXPlayerModuleReport("BarrageAlphaSlider","AdjustAlpha ="+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress < 0 || progress > ALPHA_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                // Saved as a percentage, so releasing at progress 70 stores 100.
                mSettingsResultHelper.setDanmuAlpha(progress + 30);
            }
        });
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        mDanmakuView.removeAllDanmakus(isClearDanmakusOnScreen);
    }

    /**
     * Also unchecks the switch. When the switch was checked and its listener is attached, this
     * saves false, shows a toast and logs.
     */
    public void danmakusHide() {
        mDanmakuView.hide();
        mBarrageSwitch.setChecked(false);
    }

    /**
     * Checks the switch, which, when its listener is attached and the state changes, saves true
     * and shows the open toast.
     */
    public void danmakusShow() {
        mDanmakuView.show();
        mBarrageSwitch.setChecked(true);
    }

    /**
     * Clears anything on screen and starts drawing, then applies the saved location and alpha to
     * the context and view.
     */
    public void startDanmakus() {
        if (!mDanmakuView.isPrepared()) {
            return;
        }
        mDanmakuView.removeAllDanmakus(true);
        mDanmakuView.start();
        setDanmakuViewLayoutParams();
        setDanmakuViewAlpha(mSettingsResultHelper.getDanmuAlpha());
    }

    /**
     * Recomputes visibility from the chat effect switch and the saved flag, then goes through
     * danmakusShow or danmakusHide so the switch widget matches.
     */
    public void updateDanmakusStatus() {
        //判断是否显示弹幕
        boolean chatEnable = AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch() && mGlobalConfig.getShowDanmu();
        this.mIsShowingDanmu = chatEnable;
        if (chatEnable) {
            danmakusShow();
            LoganHelper.w("IX_Danmaku_WillAppear");
        } else {
            danmakusHide();
        }
    }

    /**
     * Returns without effect on empty text or before the view, the context and its factory exist.
     * With no style, the danmaku scrolls in white; otherwise its type and color come from the
     * style.
     */
    public void addDanmaku(boolean isGoodDanmu, String comment, RTMChatAttrBean.StyleBean styleBean) {
        if (TextUtils.isEmpty(comment) || mDanmakuView == null || mDanmakuContext == null || mDanmakuContext.mDanmakuFactory == null) {
            return;
        }

        int type = styleBean == null ? BaseDanmaku.TYPE_SCROLL_RL : getDanmakuType(styleBean.getBarragePosition());
        // The factory may return null for a type it cannot create, and the method then adds
        // nothing.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(type);
        if (danmaku == null) {
            return;
        }

        if (styleBean == null) {
            danmaku.textColor = getResources().getColor(android.R.color.white);
        } else {
            danmaku.textColor = ColorUtils.parseColor(styleBean.getColor());
            // For a good danmu with a style, the parsed color is also stored in tag.
            if (isGoodDanmu) {
                danmaku.tag = danmaku.textColor;
            }
        }
        // A 60-character comment becomes its first 50 characters plus "...", 53 in total.
        if (comment.length() > 50) {
            comment = comment.substring(0, 50) + "...";
        }
        danmaku.text = comment;
        danmaku.padding = 5;
        // Good danmu get priority 1 and are marked live.
        if (isGoodDanmu) {
            danmaku.priority = 1;
            danmaku.isLive = true;
        }
        // Scheduled 3000 ms after the view's current time.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 3000);
        // The saved size is scaled by display density minus 0.6; for example, size 14 at density
        // 3.0 gives 14 × 2.4 = 33.6.
        danmaku.textSize = mSettingsResultHelper.getDanmuTextSize() * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.visibility = 1;
        danmaku.textShadowColor = Color.BLACK;
        Duration duration = new Duration(getDanmuSpeed());
        // The factor is computed from the text after truncation.
        duration.setFactor(Utils.getDanmuFactor(comment));
        danmaku.duration = duration;
        mDanmakuView.addDanmaku(danmaku);
        LoganHelper.w("IX_Danmaku_AddDanmaku");

    }

    /**
     * Matches exactly; anything other than "TOP" or "BOTTOM", including lower case, gives a
     * right-to-left scrolling danmaku.
     */
    private int getDanmakuType(String position) {
        if (TextUtils.isEmpty(position)) {
            return BaseDanmaku.TYPE_SCROLL_RL;
        }
        if (TextUtils.equals(position, "TOP")) {
            return BaseDanmaku.TYPE_FIX_TOP;
        }
        if (TextUtils.equals(position, "BOTTOM")) {
            return BaseDanmaku.TYPE_FIX_BOTTOM;
        }
        return BaseDanmaku.TYPE_SCROLL_RL;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Syncs the switch to the saved flag before opening the barrage panel; that setChecked can
        // itself fire the switch listener.
        if (i == R.id.chat_close_btn) {
            boolean showDanmu = mGlobalConfig.getShowDanmu();
            mBarrageSwitch.setChecked(showDanmu);
            showViewWithAnime(mBarrageSettingPanel);
            sendHideControllerMsg();
        } else if (i == R.id.gift_close_btn) {
            LoganHelper.w("IX_GiftCloseBtn_Click");
            showViewWithAnime(giftSettingLayout);
            AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(getContext());
            boolean giftEffectSwitch = authCheckConfig.getGiftEffectSwitch();
            closeAllAnimationCheckBox.setOnCheckedChangeListener(null);
            closeAllAnimationCheckBox.setChecked(!giftEffectSwitch);
            closeAllAnimationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
            boolean giftSliverEffect = authCheckConfig.getGiftSliverEffect();
            closeSilverAnimationCheckBox.setOnCheckedChangeListener(null);
            closeSilverAnimationCheckBox.setChecked(giftSliverEffect);
            closeSilverAnimationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
            sendHideControllerMsg();
        } else if (i == R.id.cl_gift_root_layout) {
            dismissViewWithAnime(giftSettingLayout);
        } else if (i == R.id.zoom_in_btn) {
            if (playerControlListener != null) {
                playerControlListener.switchScreenStatus();
            }
        } else if (i == R.id.send_btn) {
            // Without a network it shows a toast and hides the keyboard instead of sending;
            // otherwise it sends the edit box text with two empty extra arguments.
            if (!NetworkUtils.isNetworkAvaialble(getContext(), false)) {
                ToastUtils.toastVideoCenter(getContext(), this, getString("gss_res_network_error"));
                this.playerControlListener.hideKeyboard();
                return;
            }
            // send message
            playerControlListener.sendChatMessage(mEditBox.getText().toString(), "", "");
        } else if (i == R.id.edit_box) {
            LoganHelper.IXPlayerModuleReport("BottomBarInputTap","PopUpKeyboard");
            playerControlListener.popupKeyboard();
        } else if (i == R.id.operation_pannel) {
            dismissViewWithAnime(mBarrageSettingPanel);
        }
    }

    /**
     * Shared by both gift check boxes and attached only after onClick sets their state. The
     * all-animation box is inverted, since checked means effects off, so it stores and reports !b;
     * the silver box stores b as it is.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int id = compoundButton.getId();
            AuthCheckConfig orCreate = AuthCheckConfig.getInstance(getContext());
            if (id == R.id.cb_gift_close_all_animation_check) {
                // 关闭动画: false 关闭, true 显示
                orCreate.setGiftEffectSwitch(!b);
                playerControlListener.giftEffectSwitch(!b);
                LoganHelper.UserConfigureModuleReport("GiftAnimation", b ? "OFF" : "ON");
            } else if (id == R.id.cb_gift_close_sliver_animation_check) {
                orCreate.setGiftSliverEffect(b);
                LoganHelper.UserConfigureModuleReport("SilverGiftMessage", !b ? "OFF" : "ON");
            }
        }
    };

    /**
     * Shows the panel above its siblings and slides it in. It is not clickable while the animation
     * runs, so taps during the slide do not reach its click listener.
     */
    private void showViewWithAnime(View view) {
        view.setVisibility(VISIBLE);
        view.bringToFront();
        inAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(inAnime);
    }

    /**
     * Sets the view to GONE before the out animation starts, and toggles clickability the same way
     * as showViewWithAnime.
     */
    private void dismissViewWithAnime(View view) {
        view.setVisibility(GONE);
        outAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(outAnime);
    }


    /**
     * Puts back the grey placeholder prompt and disables sending.
     */
    public void resetEditBoxText() {
        mEditBox.setText(getString("gss_res_write_a_comment"));
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_ff7b7b7b));
        mEditBox.setEnabled(true);
        mSendBtn.setEnabled(false);
    }

    /**
     * Shows the given text in the dark color and enables sending.
     */
    public void updateEditBoxText(String strUserByName) {
        mEditBox.setText(strUserByName);
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_FF060227));
        mEditBox.setEnabled(true);
        mSendBtn.setEnabled(true);
    }

    /**
     * Shows the text in grey and disables the box; the send button's enabled state is left
     * unchanged.
     */
    public void updateEditBoxTextWhenNotAvailable(String strUserByName) {
        mEditBox.setText(strUserByName);
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_ff7b7b7b));
        mEditBox.setEnabled(false);
    }

    /**
     * Stops and releases the danmaku view first, then drops the bottom-bar animations.
     */
    public void release() {
        danmaRelease();
        clearControllerPanelBottomHalfAnimation();
    }

    public void danmaRelease() {
        mDanmakuView.hideAndPauseDrawTask();
        mDanmakuView.release();
    }

    /**
     * Builds fresh layout params on each call: full size with 33 dp top and bottom margins. Top
     * and bottom locations allow 5 scrolling lines, aligned to the top or the bottom; full
     * location allows 15. The fixed top and bottom limits stay 8 and 1, and unknown codes act like
     * top.
     */
    private void setDanmakuViewLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int marginPadding33 = Utils.dp2px(getContext(), 33.f);
        lp.setMargins(0, marginPadding33, 0, marginPadding33);

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 15); // 滚动弹幕最大显示15
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 8); // 顶部弹幕最多显示8
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1); // 底部弹幕最多显示 1

        HashMap<Integer, Integer> maxLinesPair1 = new HashMap<>();
        maxLinesPair1.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5
        maxLinesPair1.put(BaseDanmaku.TYPE_FIX_TOP, 8); // 顶部弹幕最多显示8
        maxLinesPair1.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1); // 底部弹幕最多显示 1

        switch (mSettingsResultHelper.getDanmuLocation()) {
            case 1: // 顶部显示
            default:
                mDanmakuContext.alignBottom(false)
                        .setMaximumLines(maxLinesPair1);
                break;
            case 2: // 底部显示
                mDanmakuContext.alignBottom(true)
                        .setMaximumLines(maxLinesPair1);
                break;
            case 3: // 全屏显示
                mDanmakuContext.alignBottom(false)
                        .setMaximumLines(maxLinesPair);
                break;
        }
        ((DanmakuView) mDanmakuView).setLayoutParams(lp);
    }

    /**
     * Turns a percentage into a 0..1 fraction; for example, 70 becomes 0.7.
     */
    private void setDanmakuViewAlpha(int alpha) {
        mDanmakuContext.setDanmakuTransparency(alpha * 1.0f / 100);
    }

    /**
     * Removing the pending runnable first means only one hide is ever queued, 5 s after the latest
     * call.
     */
    private void sendHideControllerMsg() {
        this.removeCallbacks(showOrHideControl);
        this.postDelayed(showOrHideControl, 5000);
    }

    /**
     * The input row shows only in full screen, and the icon switches between the two modes. The
     * bottom bar is always hidden here without animation, so a pending auto-hide later finds it
     * already gone and does nothing.
     */
    public void zoomPlayer(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            mSendBtn.setVisibility(VISIBLE);
            mEditBox.setVisibility(VISIBLE);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.gss_resicon_windowscreen, null);
            mFullScrBtn.setImageDrawable(drawable);
        } else {
            mSendBtn.setVisibility(GONE);
            mEditBox.setVisibility(GONE);
            mFullScrBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.gss_resicon_fullscreen, null));
        }
        mControllerPanelBottomHalf.setVisibility(GONE);
    }

    private void refreshGiftShowBtn(boolean visible) {
        if (visible) {
            mGiftShowBtn.setVisibility(VISIBLE);
        } else {
            mGiftShowBtn.setVisibility(GONE);
        }
    }

    /**
     * The null check lets release run safely before the layout has been inflated.
     */
    private void clearControllerPanelBottomHalfAnimation() {
        if (mControllerPanelBottomHalf != null) {
            mControllerPanelBottomHalf.clearAnimation();
            mControllerPanelBottomHalfAnimationIn = null;
            mControllerPanelBottomHalfAnimationOut = null;
        }
    }

    /**
     * Loaded once and reused on later shows until release clears it.
     */
    private void startControllerPanelBottomHalfAnimationIn() {
        if (mControllerPanelBottomHalfAnimationIn == null) {
            mControllerPanelBottomHalfAnimationIn =
                    AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
        }
        mControllerPanelBottomHalf.startAnimation(mControllerPanelBottomHalfAnimationIn);
    }

    private void startControllerPanelBottomHalfAnimationOut() {
        if (mControllerPanelBottomHalfAnimationOut == null) {
            mControllerPanelBottomHalfAnimationOut =
                    AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
        }
        mControllerPanelBottomHalf.startAnimation(mControllerPanelBottomHalfAnimationOut);
    }

    /**
     * 收起各个功能大设置模块
     */
    public void functionalDismiss() {
        // Only panels that are visible get dismissed, so the out animation never plays on a panel
        // that is already hidden.
        if (mBarrageSettingPanel.getVisibility() == VISIBLE) {
            dismissViewWithAnime(mBarrageSettingPanel);
        }
        if (giftSettingLayout.getVisibility() == VISIBLE) {
            dismissViewWithAnime(giftSettingLayout);
        }
    }
}
