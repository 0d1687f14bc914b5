/*
 * A live-stream screen built on a FrameLayout that switches among a live chat tab, a ranking web
 * page and a schedule web page, drives the chat input button through normal, draft and error
 * states, and owns lazily created settings, gift-list and input-box dialogs. Tab changes go
 * through setTabViewPagerCurrentItem, and the update*TabContainer methods then set the selected
 * button and hide or restore the chat side panel. mIsChatScrollBtnLastShow records the scroll
 * button's state so the live tab can restore it. Gift animations wait in mAnimFiles and are driven
 * by handler message 6005, which giftEffectSwitch schedules and cleanAnime cancels. Dialog
 * dismissals and edit-box updates are posted to the view's message queue rather than run inline.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.tencent.qgame.animplayer.AnimView;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the player-control, web-view, lottery, barrage-click and player-view callback
 * interfaces, so child views and dialogs report back into this one object.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener,
        WebViewInfoInterface, LotteryView.LotteryListener,
        BarrageAdapter.BarrageOnclickListener,
        AgoraVideoView.PlayerViewInterface {
	
	
    /**
     * Gates popupKeyboard: until this is true, a keyboard request is dropped without any toast.
     */
    private boolean mIsReceivedWelcomeInfo;


    private final Context mContext;

    private final Resources mResources;

    /**
     * Final, yet clearGreetMessage still null-checks it before use.
     */
    private final LiveViewHelper liveViewHelper;

    private TextView mLiveTabBtn;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;

    private TextView mRightInputBtn;

    private ViewPager mTabViewPager;
    /**
     * Pager pages; the schedule and rank web views are appended only when their switches are on,
     * so the order of the init calls sets each page's index.
     */
    private List<View> mTabViews;

    private CompatWebView mRankView;

    private ViewGroup mControllerPanel;

    private GSSPlayerControlLayout mPlayerControlLayout;

    private GiftBoxAnimationView giftBoxAnimationView;

    private CompatChatView mChatView;

    private RecyclerView mBarrageRecycler;

    private TextView mChatScrollBtn;
    /**
     * Remembers whether the scroll button was showing, because the ranking and schedule tabs force
     * it invisible and the live tab has to put it back.
     */
    private boolean mIsChatScrollBtnLastShow;

    /**
     * Loaded on first use and then reused for every later show or hide of the controller panel.
     */
    private Animation mControllerPanelAnimationIn;
    private Animation mControllerPanelAnimationOut;

    /**
     * onSinglePlayerClick animates the controller panel only while this is true.
     */
    private boolean mIsFullScreen;

    /**
     * Null-checked before each use; it carries the delayed scroll-button hide and message 6005 for
     * the animation queue.
     */
    private Handler mHandler;

    private SettingsDialog mSettingsDialog;

    private GiftListDialog mGiftListDialog;

    private InputBoxDialog mInputBoxDialog;

    // Livesession data
    private final ChannelInfo mDefautlChannel;

    private FrameLayout mTopWebLayout;


    private RelativeLayout mRightPartContainer;

    private GiftRootLayout giftRootLayout;
    /**
     * Pending gift animations; cleanAnime empties it, and giftEffectSwitch resumes it when it
     * still holds items.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;
    /**
     * Package-private and used without a null check in cleanAnime and popupGiftListDialog, so it
     * must be set before either runs.
     */
    AnimView mAnimView;

    /**
     * Set once the chat panel has been put into its error state.
     */
    private boolean mIsChatError;

    /**
     * Set by both the ranking and the schedule tab, so it means a web tab was opened, not the
     * ranking tab alone.
     */
    private boolean mIsRankingTabBtnClicked;

    

    /**
     * Each target is null-checked, so this can run before the chat view, helper or gift box exist.
     */
    private void clearGreetMessage() {
        if (mChatView != null) {
            mChatView.clearLabelAnimation();
        }
        if (null != liveViewHelper) {
            liveViewHelper.clearGreetView();
        }
        if (null != giftBoxAnimationView) {
            giftBoxAnimationView.clearViewData();
        }
    }

    /**
     * 初始化赛程View
     */
    private void initScheduleView() {
        // With the switch off, no page is added and the tab button is hidden, so the pager holds
        // one page fewer.
        if (AuthCheckConfig.getInstance(mContext).getSchedulePageSwitch()) {
            CompatWebView mScheduleView = new CompatWebView(this.getContext());
            mScheduleView.setId(R.id.web_view_schedule_id);
            mScheduleView.setTag("aaaa");

            mScheduleView.setWebViewInfoInterface(this);
            mScheduleView.loadPage(GSSLib.H5_BASE_URL + "/gameLive/schedule");


            // Appended last, so its pager index depends on which pages were added before it.
            mTabViews.add(mScheduleView);
            mScheduleTabBtn.setVisibility(View.VISIBLE);
        } else {
            mScheduleTabBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the schedule page to refresh its data.
     */
    private void refreshScheduleView() {
        // The loop is skipped when there is at most one page; otherwise the schedule page is found
        // by view id rather than by position, because the rank page may or may not be present.
        if (mTabViews.size() > 1) {
            for (View view : mTabViews) {
                if (view.getId() == R.id.web_view_schedule_id) {
                    ((CompatWebView) view).getParameterCallback();
                }
            }
        }
    }

    /**
     * 初始化排行榜View
     */
    private void initRankView() {
        // Called from refreshRankList as well, so a rank view missing at startup is created on a
        // later ranking-tab visit if the tip switch has since turned on.
        if (AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            mRankView = new CompatWebView(mContext);
            mRankView.setId(R.id.web_view_rank_id);
            mRankView.setWebViewInfoInterface(this);

            String rankUrl = GSSLib.H5_BASE_URL + "/gameLive/ranklist";
            mRankView.loadPage(rankUrl);

            // Inserting at index size() is the same as appending to the end.
            mTabViews.add(mTabViews.size(), mRankView);
            mRankingTabBtn.setVisibility(View.VISIBLE);
        } else {
            mRankingTabBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Update the live tab button.
     */
    private void refreshTabBtn(boolean clickable) {
        // True gives a centered, selected, bold, clickable label with no icon; false gives an
        // unselected, unclickable label with the chat icon on the left and left-aligned text.
        if (clickable) {
            updateLiveTabBtn(true);
            mLiveTabBtn.setClickable(true);

            // Clearing the drawables and padding undoes what the false branch sets.
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            mLiveTabBtn.setCompoundDrawablePadding(0);
            mLiveTabBtn.setGravity(Gravity.CENTER);
        } else {
            mLiveTabBtn.setSelected(false);
            mLiveTabBtn.setClickable(false);

            Drawable leftDrawable = ResourcesCompat.getDrawable(mResources,
                    R.drawable.gss_resicon_live_chat, null);
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
                    null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(Utils.dp2px(getContext(), 2.0F));
            mLiveTabBtn.setPadding(Utils.dp2px(getContext(), 7.0F), 0, 0, 0);
            mLiveTabBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Mutual transformation of three TABS.
     * <p>
     * 三个tab的互相切换
     */
    private void setTabViewPagerCurrentItem(int currentItem) {
        // Open control popups are dismissed before paging; the true argument makes the page change
        // scroll smoothly.
        mPlayerControlLayout.functionalDismiss();
        if (mTabViewPager != null) {
            mTabViewPager.setCurrentItem(currentItem, true);
        }
    }

    /**
     * Update the state of the live tab button.
     * 对于直播流tab的UI操作
     */
    private void updateLiveTabBtn(boolean isLiveTabBtnSelected) {
        if (mLiveTabBtn != null) {
            mLiveTabBtn.setSelected(isLiveTabBtnSelected);
            mLiveTabBtn.setTypeface(isLiveTabBtnSelected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * Update the state of the charts tab button.
     */
    private void updateRankingTabBtn(boolean isRankingTabBtnElected) {
        if (mRankingTabBtn != null) {
            mRankingTabBtn.setSelected(isRankingTabBtnElected);
            mRankingTabBtn.setTypeface(isRankingTabBtnElected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * Update the state of the schedule tab button.
     */
    private void updateScheduleTabBtn(boolean isScheduleTabBtnSelected) {
        if (mScheduleTabBtn != null) {
            mScheduleTabBtn.setSelected(isScheduleTabBtnSelected);
            mScheduleTabBtn.setTypeface(isScheduleTabBtnSelected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * LiveTab
     */
    private void updateLiveTabContainer() {
        // INVISIBLE rather than GONE keeps the scroll button's layout space while it is hidden on
        // the live tab.
        LoganHelper.w("IX_LiveTagBtn_Click");
        mRightPartContainer.setVisibility(View.VISIBLE);
        if (mIsChatScrollBtnLastShow) {
            mChatScrollBtn.setVisibility(View.VISIBLE);
        } else {
            mChatScrollBtn.setVisibility(View.INVISIBLE);
        }
        // The chat list is refreshed each time the live tab comes back, since its container was
        // GONE while another tab was active.
        mChatView.refreshView();
        updateLiveTabBtn(true); //更新直播流tab按钮
        updateRankingTabBtn(false);
        updateScheduleTabBtn(false);
    }

    /**
     * RankingTab
     */
    private void updateRankingTabContainer() {
        // Runs first so the rank page exists, or is created, and is asked for fresh data before
        // the buttons change.
        refreshRankList();
        LoganHelper.w("IX_RankingTagBtn_Click");
        updateLiveTabBtn(false);
        updateRankingTabBtn(true);//点击了排行榜
        updateScheduleTabBtn(false);

        // The side panel is removed from layout, and the scroll button is hidden without touching
        // mIsChatScrollBtnLastShow, so the live tab can restore it later.
        mRightPartContainer.setVisibility(View.GONE);
        mChatScrollBtn.setVisibility(View.INVISIBLE);

        mIsRankingTabBtnClicked = true;
    }

    /**
     * ScheduleTab
     */
    private void updateScheduleTabContainer() {
        LoganHelper.w("IX_ScheduleTagBtn_Click");
        updateLiveTabBtn(false);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(true);//点击了排程
        mRightPartContainer.setVisibility(View.GONE);
        mChatScrollBtn.setVisibility(View.INVISIBLE);
        mIsRankingTabBtnClicked = true;
        // Same as the ranking container, except the schedule page is refreshed last, after the
        // buttons and panels are set.
        refreshScheduleView();
    }



    /**
     * General failure: the same error string fills both the chat list and the input button.
     */
    private void setChatPanelError() {
        setChatPanelError(getString("gss_res_error"), getString("gss_res_error"));
        mPlayerControlLayout.danmakusHide();
    }

    /**
     * Empty list text with the comment hint in the input: the chat shows no error line, but input
     * is still disabled.
     */
    private void setChatPanelNullError() {
        String error = getString("gss_res_write_a_comment");
        setChatPanelError("", error);
    }


    /**
     * Marks the chat as failed, shows listError in the list, hides danmakus, then shows the right
     * input button disabled and grey with rightInputText, and puts the same text in the control
     * layout's edit box.
     */
    private void setChatPanelError(String listError, String rightInputText) {
        mIsChatError = true;
        mChatView.setError(listError);
        mPlayerControlLayout.danmakusHide();

        mRightInputBtn.setVisibility(VISIBLE);
        updateRightInputBtnTextWhenNotAvailable(rightInputText);
        mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(rightInputText);
    }

    /**
     * Creates the rank view if needed and asks it to refresh its data.
     */
    private void refreshRankList() {
        // The second null check is needed because initRankView leaves mRankView null when the tip
        // switch is off.
        if (mRankView == null) {
            this.initRankView();
        }
        if (mRankView != null) {
            mRankView.getParameterCallback();
        }
    }

    private void initChatScrollBtn() {
        // The button is obtained from the chat view instead of being built here.
        mChatScrollBtn = mChatView.getSmoothBar();
        mChatScrollBtn.setText(getString("gss_res_back_to_the_latest"));
        // The click closes popups, scrolls the barrage list to its last item, for example position
        // 19 when there are 20 items, and hides the button 100 ms later so the hide follows the
        // start of the scroll.
        mChatScrollBtn.setOnClickListener(view -> {
            mPlayerControlLayout.functionalDismiss();
            // With no handler the click only dismisses popups, and neither the scroll nor the hide
            // happens.
            if (mHandler == null) {
                return;
            }
            mBarrageRecycler.smoothScrollToPosition(mLinearLayoutManager.getItemCount() - 1);
            mHandler.postDelayed(this::hideChatScrollBtn, 100);
        });
    }

    /**
     * Read by the scroll button for the item count, so it must be set before that button is
     * clicked.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * 显示回到最新消息按钮
     */
    private void showChatScrollBtn() {
        // Lazy init lets the show and hide methods run before the button is wired up; both also
        // record the state for later tab switches.
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }
        mChatScrollBtn.setVisibility(VISIBLE);
        mIsChatScrollBtnLastShow = true;
    }

    /**
     * 隐藏回到最新消息按钮
     */
    private void hideChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }
        mChatScrollBtn.setVisibility(GONE);
        mIsChatScrollBtnLastShow = false;
    }




    private void popupSettingsDialog() {
        // A call while the dialog is showing does nothing, and listeners are attached only when
        // the dialog is first built, so repeated calls never stack them.
        if ((mSettingsDialog != null) && mSettingsDialog.isShowing()) {
            return;
        }
        if (mSettingsDialog == null) {
            mSettingsDialog = new SettingsDialog(mContext);
            mSettingsDialog.setOnCancelListener(dialog -> hideSettingsDialog());
            mSettingsDialog.setOnDismissListener(dialog -> hideSettingsDialog());
            mSettingsDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Acting only on ACTION_UP means one back press closes the dialog once; returning
                // true consumes the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSettingsDialog();
                    return true;
                }
                return false;
            });
            mSettingsDialog.setOnContainerClickListener(view -> hideSettingsDialog());
        }
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "ShowSettingsMenu");
        mSettingsDialog.show();
    }

    /**
     * The dismiss is posted, and the dismiss listener calls back into this method; the isShowing
     * check then makes that second pass a no-op, although the report is logged again.
     */
    private void hideSettingsDialog() {
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "HideSettingsMenu");
        post(() -> {
            if ((mSettingsDialog != null) && mSettingsDialog.isShowing()) {
                mSettingsDialog.dismiss();
            }
        });
    }


    private void popupGiftListDialog() {
        // Default: not full screen, gifts only, with top-fans info shown.
        this.popupGiftListDialog(false, true, true);
    }

    private void popupGiftListDialog(boolean isFullScreen, boolean onlyGift, boolean showTopFansInfo) {
        // If the dialog was never created, nothing is shown and no Z order is changed.
        if (mGiftListDialog == null) return;

        // In full screen the gift dialog gets Z 1 so it draws above the animation view and the top
        // web layout at 0; otherwise all three share Z 0 and child order decides.
        if (isFullScreen) {
            mAnimView.setZ(0);
            mTopWebLayout.setZ(0);
            mGiftListDialog.setZ(1); // gift dialog above the other layers
        } else {
            mAnimView.setZ(0);
            mTopWebLayout.setZ(0);
            mGiftListDialog.setZ(0);
        }

        mGiftListDialog.show(isFullScreen, onlyGift, showTopFansInfo);
    }

    private void showInputBoxDialog() {
        if ((mInputBoxDialog != null) && mInputBoxDialog.isShowing()) {
            return;
        }
        // Cancel and dismiss share one rule: empty text resets the edit box and right button to
        // the hint, and a non-empty draft is copied into both.
        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(mContext);
            mInputBoxDialog.setOnCancelListener(dialog -> {
                if (mInputBoxDialog != null) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }

                }
            });
            mInputBoxDialog.setOnDismissListener(dialog -> {
                if (mInputBoxDialog != null) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }

                }
            });
            mInputBoxDialog.setOnSendClickListener(v -> {
                // Without a network connection the message is not sent; a toast appears, the
                // dialog is dismissed and the draft text is kept.
                if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    toastShort(getString("gss_res_network_error"));
                    hideKeyboard();
                    return;
                }
                LoganHelper.IXPlayerModuleReport("BottomSendBtnClick",
                        "SendMessageSuccessfully");
                // The typed text is passed along with two empty strings.
                sendChatMessage(mInputBoxDialog.getInputText(), "", "");
            });
            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }

                return false;
            });
        }

        // Runs on every call, including the first one that just created the dialog.
        mInputBoxDialog.showBarrageSetting();
    }


    @Override
    public void popupKeyboard() {
        // Both the chat switch and the chat function switch must be on; the dialog is opened
        // through post so it runs on the view's queue after the current event.
        if (mIsReceivedWelcomeInfo) {
            if (AuthCheckConfig.getInstance(mContext).getChatSwitch() &&
                    AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
                post(this::showInputBoxDialog);
            } else {
                toastShort(getString("gss_res_coming_soon"));
            }
        }
    }

    @Override
    public void giftEffectSwitch(boolean isEnable) {
        // Enabling replays what is left in the queue after 50 ms; disabling goes through
        // cleanAnime and drops everything.
        if (isEnable) {
            //开关：true
            if (!mAnimFiles.isEmpty()) {
                //播放队列中剩余的动画
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(6005, 50); // play next animation
                }
            }
        } else {
            //开关：false
            cleanAnime();
        }

    }

    /**
     * The pending 6005 message is removed before stopping the player, so a queued message cannot
     * start the next animation after the stop.
     */
    private void cleanAnime() {
        giftRootLayout.clearDate();
        //清动画队列
        mAnimFiles.clear();
        if (mHandler != null) {
            mHandler.removeMessages(6005);
        }
        if (mAnimView.isRunning()) {
            //关闭
            mAnimView.stopPlay();
        }
        mAnimView.setVisibility(GONE);
    }

    @Override
    public boolean onSinglePlayerClick(boolean showController) {
        // While the popup menu is showing, this returns false and does nothing; outside full
        // screen it returns true without animating.
        if (isPopupMenuShow()) {
            return false;
        }

        if (!mIsFullScreen) {
            return true;
        }

        if (showController) {
            startControllerPanelAnimationIn();
        } else {
            startControllerPanelAnimationOut();
        }

        return true;
    }

    private void startControllerPanelAnimationIn() {
        // The in-animation makes the panel visible as it starts, so the slide-in can be seen even
        // if the panel was GONE.
        if (mControllerPanelAnimationIn == null) {
            mControllerPanelAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_top);
            mControllerPanelAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationIn);
    }

    private void startControllerPanelAnimationOut() {
        if (mControllerPanelAnimationOut == null) {
            mControllerPanelAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_top);
            mControllerPanelAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The panel is made visible at the start so the slide-out can be seen, and it
                    // is set to GONE only when the animation ends.
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControllerPanel.setVisibility(GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationOut);
    }

    @Override
    public void hideKeyboard() {
        // Posted, like the other dismiss paths, so it runs after the current callback returns.
        post(() -> {
            if ((mInputBoxDialog != null) && mInputBoxDialog.isShowing()) {
                mInputBoxDialog.dismiss();
            }
        });
    }

    /**
     * Posted so the edit box and right button change together after the dialog callbacks.
     */
    private void resetEditContainer() {
        post(() -> {
            mPlayerControlLayout.resetEditBoxText();
            resetRightInputBtnText();
        });
    }

    private void updateEditContainer(String text) {
        post(() -> {
            mPlayerControlLayout.updateEditBoxText(text);
            updateRightInputBtnText(text);
        });
    }

    private void resetRightInputBtnText() {
        // Tip choice: with no channel, the write-a-comment hint; when live and streaming, the
        // default interaction string if chatRecordMap holds true for the stream ID, otherwise the
        // channel's own comment tips; when not live, the common interaction string.
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(true);
        String tip = getString("gss_res_write_a_comment");
        if (mDefautlChannel != null) {
            if (mDefautlChannel.isLive() && mDefautlChannel.getStreamStatus()) {
                Boolean commentTipShowed = chatRecordMap.get(mDefautlChannel.getStreamID());
                tip = (commentTipShowed != null && commentTipShowed) ? getString("gss_res_chat_interaction_default_string") : mDefautlChannel.getCommentTips();
            } else {
                tip = getString("gss_res_chat_interaction_common_string");
            }
        }
        mRightInputBtn.setText(tip);
    }

    /**
     * Same live test as the one resetRightInputBtnText uses to choose its tip.
     */
    private boolean isLiveOn() {
        return mDefautlChannel != null && mDefautlChannel.isLive() && mDefautlChannel.getStreamStatus();
    }

    /**
     * Shows a draft in white and keeps the button enabled, unlike the grey, disabled not-available
     * state.
     */
    private void updateRightInputBtnText(String text) {
        mRightInputBtn.setText(text);
        mRightInputBtn.setTextColor(mResources.getColor(android.R.color.white));

        mRightInputBtn.setEnabled(true);
    }

    private void updateRightInputBtnTextWhenNotAvailable(String text) {
        mRightInputBtn.setText(text);
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));

        mRightInputBtn.setEnabled(false);
    }

    /**
     * Live clears the edit box back to its hint; otherwise it shows the error text in the
     * not-available state.
     */
    private void refreshEditBoxText(boolean isLive) {
        if (isLive) {
            mPlayerControlLayout.resetEditBoxText();
        } else {
            mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(getString("gss_res_error"));
        }
    }

    /**
     * The right-button counterpart of refreshEditBoxText, so both switch on the same live flag.
     */
    private void refreshRightInputBtnText(boolean isLive) {
        if (isLive) {
            resetRightInputBtnText();
        } else {
            updateRightInputBtnTextWhenNotAvailable(getString("gss_res_error"));
        }
    }

    /**
     * Maps a stream ID to whether its comment tip has been shown; a missing key or false makes
     * resetRightInputBtnText show the channel's comment tips.
     */
    private final HashMap<String, Boolean> chatRecordMap;
}
