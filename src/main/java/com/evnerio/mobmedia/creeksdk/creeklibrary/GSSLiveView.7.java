package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.core.content.res.ResourcesCompat;
import com.google.gson.reflect.TypeToken;
import com.rtmsdk.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ListPopupWindowAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameClearCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveMiniStreamerDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ReportDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    private final String TAG;
    private final Context mContext;
    private final ChannelInfo mDefautlChannel;
    private final Resources mResources;
    private final LiveViewHelper liveViewHelper;
    private InputBoxDialog mInputBoxDialog;

    private AgoraVideoView mPlayerView;

    private SettingsDialog mSettingsDialog;

    private GiftListDialog mGiftListDialog;

    private GSSListPopupWindow mReportMenu;


    private TreasureBoxDialog mTreasureBoxDialog;
    private LiveViewModel liveViewModel;
    private GiftDialogViewModel giftDialogViewModel;
    private FrameLayout mGameButtonGroup;
    private GameBoxManager mGameBoxManager;
    private LiveMiniStreamerDialog miniStreamerDialog;
    private ChannelInfoBean channelInfoBean;
    private List<Integer> mExoPlayerMaxBitrates;
    private List<String> mResolutions;
    private int mResolutionListSelectedPosition;


    private void resetLivePage() {
        if (mReportMenu != null) {
            mReportMenu.dismiss();
        }

        if (mGiftListDialog != null && mGiftListDialog.isShowing()) {
            mGiftListDialog.dismiss();
        }
        if (mInputBoxDialog != null) {
            mInputBoxDialog.dismiss();
        }
        if (mSettingsDialog != null) {
            mSettingsDialog.dismiss();
        }
        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.dismiss();
        }
        if (mExitNoticeDialog != null) {
            mExitNoticeDialog.dismiss();
        }
        if (mReportDialog != null) {
            mReportDialog.dismiss();
        }
        if (mDealHistoryDialog != null) {
            mDealHistoryDialog.dismiss();
        }
        DialogHelperInstance.getInstance().dialogDismiss();
    }

    private void clearResolutionList() {
        mResolutionListSelectedPosition = 0;
        if (mResolutions != null) {
            mResolutions.clear();
        }
        if (mExoPlayerMaxBitrates != null) {
            mExoPlayerMaxBitrates.clear();
        }
    }

    private void stopPlayer() {
        mPlayerView.leaveChannel();
    }

    private void preparePlayerDataSource() {
        String agoraUid = mDefautlChannel.getAgoraUid();
        mPlayerView.preparePlayerDataSource(agoraUid, mDefautlChannel.getAgoraStreamerID(),
                mDefautlChannel.getAgoraToken(), mDefautlChannel.getAgoraChannelName());
    }

    private boolean isPopupMenuShow() {
        return (mReportMenu != null && mReportMenu.isShow())
                || (mSettingsDialog != null && mSettingsDialog.isShowing());
    }

    // Prefers the rich name of the current channel type, then the nickname, then the uid.
    private String getUserNameString(UserInfoBean userInfoBean) {
        String userName;
        if (mDefautlChannel.isWorldChannel()) {
            userName = userInfoBean.getWorldRichName();
        } else {
            userName = userInfoBean.getRichName();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = userInfoBean.getNickname();
        }
        if (userName != null && !userName.isEmpty()) {
            return userName;
        }
        return String.valueOf(userInfoBean.getUid());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoganHelper.f();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoganHelper.w("FE_onDetachedFromWindow");
        LogHelper.w(TAG, "onDetachedFromWindow");
    }


    private void showReportMenu(Context context, View anchor) {
        mReportMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.gss_reslist_pop_window_bg, null));

        List<SettingPopupBean> settingPopupBeans = new ArrayList<>();
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_live_setting_title"), ""));
        if (LiveCheckConfig.getInstance().isPrivilegeSettingsFunctionOnoff()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_perk_settings_string"), "user_privilege_red_dot"));
        }
        if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_Mini_streamer"), "user_mini_streamer_red_dot"));
        } else {
            HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
            if (stringBooleanHashMap != null) {
                Boolean value = stringBooleanHashMap.get("user_mini_streamer_red_dot");
                if (value != null && value) {
                    stringBooleanHashMap.put("user_mini_streamer_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                    liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                }
            }
        }
        if (AuthCheckConfig.getInstance(getContext()).getTagGssSerialsOnStatus()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_deal_history"), ""));
        }
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_profile"), "user_profile_red_dot"));
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_report_label"), ""));

        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(context, settingPopupBeans);
        adapter.updateSelectedPosition(-1);
        adapter.setOnItemClickListener((value, position) -> {
            reportMenuDismiss();
            if (TextUtils.equals(value, getString("gss_res_report_label"))) {
                if (mReportDialog != null && mReportDialog.isShowing()) {
                    reportMenuDismiss();
                    return;
                }
                if (mReportDialog == null) {
                    mReportDialog = new ReportDialog(this, mContext);
                }
                mReportDialog.show(String.valueOf(mDefautlChannel.getChannelID()), ReportDialog.ReportType.LIVE);
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_Report_Dialog_show");
                return;
            } else if (TextUtils.equals(value, getString("gss_res_live_setting_title"))) {
                popupSettingsDialog();
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_setting_show");
                return;
            } else if (TextUtils.equals(value, getString("gss_res_deal_history"))) {
                showDealHistory(GSSLib.H5_BASE_URL + "/gameLive/flowList");
                return;
            } else if (TextUtils.equals(value, "About")) {
                SimpleRtmDialog simpleRtmDialog = new SimpleRtmDialog(mContext);
                simpleRtmDialog.initDialog("CreekLib Code Name is - ", "Close");
                simpleRtmDialog.show();
                return;
            } else {
                if (TextUtils.equals(value, getString("gss_res_profile"))) {
                    openUserCentreWeb("gss://user/profile");
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        Boolean aBoolean = stringBooleanHashMap.get("user_profile_red_dot");
                        if (aBoolean != null && aBoolean) {
                            stringBooleanHashMap.put("user_profile_red_dot", false);
                            getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                            liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                        }
                    }
                } else if (TextUtils.equals(value, getString("gss_res_perk_settings_string"))) {
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        stringBooleanHashMap.put("user_privilege_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                    }
                    DialogHelperInstance.getInstance().showPerkSettingDialog(getContext());
                } else if (TextUtils.equals(value, getString("gss_res_Mini_streamer"))) {
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        Boolean value1 = stringBooleanHashMap.get("user_mini_streamer_red_dot");
                        if (value1 != null && value1) {
                            stringBooleanHashMap.put("user_mini_streamer_red_dot", false);
                            getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                            liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                        }
                    }
                    if (miniStreamerDialog == null) {
                        miniStreamerDialog = new LiveMiniStreamerDialog(getContext());
                        miniStreamerDialog.setWebViewInfoInterface(this);
                        miniStreamerDialog.setFrameLayoutClickListener(view -> {
                            if (miniStreamerDialog != null) {
                                miniStreamerDialog.dismiss();
                            }
                        });
                    }
                    miniStreamerDialog.show(GSSLib.H5_BASE_URL + "/gameLive/ministreamer?token=" + GSSLib.getAccessToken());
                }
            }
        });
        int itemContentWidth = adapter.getMeasureView();
        mReportMenu.setAdapter(adapter);
        if (liveViewModel.getRedDotDataCache().getValue() != null) {
            Set<String> strings = liveViewModel.getRedDotDataCache().getValue().keySet();
            for (String s : strings) {
                Log.e("aaa", "k" + s + "-" + liveViewModel.getRedDotDataCache().getValue().get(s));
            }
        }
        mReportMenu.setWidth(itemContentWidth);
        mReportMenu.setAnchorView(anchor);
        int xOffset = -(itemContentWidth - anchor.getWidth()) / 2;
        mReportMenu.setHorizontalOffset(xOffset);
        mReportMenu.setModal(false);
        mReportMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mReportMenu.setOnDismissListener(() -> reportMenuDismiss());
        mReportMenu.show();
        LoganHelper.IXPlayerModuleReport("ReportMenuClick", "ShowReportMenu");
    }

    private void showDealHistory(String url) {
        if (mDealHistoryDialog == null) {
            mDealHistoryDialog = new CommonH5Dialog(getContext());
            mDealHistoryDialog.setWebViewId(R.id.web_view_deal_history_dialog);
            mDealHistoryDialog.setWebViewInfoInterface(this);
        }
        mDealHistoryDialog.loadPage(url);

        if (!mDealHistoryDialog.isShowing()) {
            mDealHistoryDialog.show();
        }
    }

    private void reportMenuDismiss() {
        postDelayed(() -> {
            if (mReportMenu != null) {
                mReportMenu.dismiss();
            }
        }, 150);
    }

    private boolean matchFilterVersionCode(RTMGameBoxBean rtmGameBoxBean) {
        boolean isLow = false;
        boolean isHigh = false;
        if (rtmGameBoxBean==null) return false;
        int oVersionCode = DeviceUtils.getSDKversionCode();
        int minVersionCode = 0;
        int maxVersionCode = 0;

        //获取并转换最小的VersionCode
        if (rtmGameBoxBean.getMinVersion()!=null&&!TextUtils.isEmpty(rtmGameBoxBean.getMinVersion().getAndroid())){
            try{
                minVersionCode = Integer.parseInt(rtmGameBoxBean.getMinVersion().getAndroid());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            isLow = minVersionCode>oVersionCode;
        }

        //获取并转换最大的VersionCode
        if (rtmGameBoxBean.getMaxVersion()!=null&&!TextUtils.isEmpty(rtmGameBoxBean.getMaxVersion().getAndroid())){
            try{
                maxVersionCode = Integer.parseInt(rtmGameBoxBean.getMaxVersion().getAndroid());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            isHigh = maxVersionCode < oVersionCode;
        }

        return isLow || isHigh;
    }

    private long curTime;
    public RTMGameBoxBean currentMessage;

    private void gameBoxMs(RTMStruct.RTMMessage message) {
        //游戏盒子始终保存一条游戏盒子消息
        if (message.messageType == 52) {
            currentMessage = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
        }
        if (!gameLiveIsPlay) {
            Log.e("aaa", "message::" + gameLiveIsPlay + "-" + (int) message.messageType + "---" + message.attrs);
            return;
        }

        RTMGameBoxBean rtmGameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
        if (rtmGameBoxBean == null || rtmGameBoxBean.getCreateTime() == 0 || rtmGameBoxBean.getCreateTime() >= curTime) {
            if (rtmGameBoxBean != null) {
                curTime = rtmGameBoxBean.getCreateTime();
            }
        } else {
            return;
        }
        if (matchFilterVersionCode(rtmGameBoxBean)) {
            return;
        }

        //游戏盒子
        if (message.messageType == 53 || message.messageType == 56) {
            Message message1 = new Message();
            message1.what = 4104;
            message1.obj = message.getInfo();
            if (mHandler != null) {
                mHandler.sendMessage(message1);
            }
        }

        if (message.messageType == 57) {
            RTMGameAttrBean rtmGameAttrBean = GsonUtils.json2Bean(message.attrs, RTMGameAttrBean.class);
            if (rtmGameAttrBean != null) {
                Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE1");
                String businessMessage = rtmGameAttrBean.getM();
                if (TextUtils.isEmpty(businessMessage)) return;
                try {
                    switch (rtmGameAttrBean.getSubtype()) {
                        case 1: {
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE");
                            RTMGameCacheBean rtmGameCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameCacheBean.class);
                            if ((rtmGameCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameCacheBean.channelId) && rtmGameCacheBean.openUrl != null && !"".equals(rtmGameCacheBean.openUrl)) {
                                if (mGameBoxManager != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + rtmGameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.cacheH5(rtmGameCacheBean.openUrl));
                                }
                            }
                            break;
                        }
                        case 4: {
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_WEB");
                            RTMGameCacheBean rtmGameCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameCacheBean.class);
                            if ((rtmGameCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameCacheBean.channelId) && rtmGameCacheBean.openUrl != null && !"".equals(rtmGameCacheBean.openUrl)) {
                                if (mGameBoxManager != null && mGameBoxManager.getGameButton() != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + rtmGameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.getGameButton().showH5(rtmGameCacheBean.openUrl, null, true));
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (TextUtils.isEmpty(businessMessage)) return;
                            if (rtmGameAttrBean.getChannelId() == mDefautlChannel.getChannelID().longValue()) {
                                List<GameTipBean> gameTipBeanList = GsonUtils.json2Bean(businessMessage, new TypeToken<List<GameTipBean>>() {
                                }.getType());
                                post(() -> {
                                    if (gameTipView == null) {
                                        gameTipView = new GameTipView(mGameButtonGroup);
                                    }
                                    if (mGameBoxManager != null) {
                                        gameTipView.setGameButton(mGameBoxManager.getGameButton());

                                    }
                                    gameTipView.showInfo(gameTipBeanList);
                                });

                            }
                            break;
                        }
                        case 2: {
                            RTMGameClearCacheBean rtmGameClearCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameClearCacheBean.class);
                            if ((rtmGameClearCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameClearCacheBean.channelId) && "clearwebview".equals(rtmGameClearCacheBean.action)) {
                                if (mGameBoxManager != null) {
                                    post(() -> mGameBoxManager.clearViews2());
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (giftDialogViewModel != null) {
                                giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L,
                                        mGiftListDialog != null && mGiftListDialog.isGameUser() ? 1L : 0L);
                            }
                            break;
                        }
                        default:
                            LogHelper.i("", "");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (message.messageType == 52) {
            RTMGameBoxBean rtmGameBoxBean1 = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
            if (rtmGameBoxBean1 != null) {
                currentMessage = rtmGameBoxBean1;
                currentMessage.setRTM(true);
                Message message1 = new Message();
                message1.what = 4105;
                message1.obj = rtmGameBoxBean1;
                if (mHandler != null) {
                    mHandler.sendMessage(message1);
                }
            }
        } else if (message.messageType == 54) {
            try {
                JSONObject jsonObject = new JSONObject(message.attrs).optJSONObject("data");
                 if(jsonObject!=null){
                     gameStatus =  jsonObject.optInt("status");
                 }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean gameLiveIsPlay;
    private ReportDialog mReportDialog;
    private Handler mHandler;
    private GameTipView gameTipView;
    private ExitNoticeDialog mExitNoticeDialog;
    private CommonH5Dialog mDealHistoryDialog;
    private int gameStatus;

}
