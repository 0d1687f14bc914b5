/*
 * Routes LiveViewModel data for a live-stream view into its UI. getLiveViewModel builds the model
 * once from GSSLib.globalViewModelStore and binds four observers to owner's lifecycle. Those
 * observers feed bill results into setBillResult, red-dot maps into redDotData, privilege results
 * into privilegeData and subscription maps into subscribeState. Payment failures close the gift
 * list and show a reusable error dialog. Subscription changes update the barrage items and push a
 * status event to every web tab. switchScreenStatus flips full-screen on both this view and its
 * control layout.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PayerrorDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// This file shows part of the GSSLiveView class. It covers bill results, privilege and red-dot
// data, subscription status updates, screen-status switching and a few dialog helpers.
// Members of the class used here but declared elsewhere:
//   public void zoomPlayer(boolean z);
//   private void shutDownLive();
public class GSSLiveView
        extends FrameLayout
        implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    enum ActivityStatus {
        RESUMED,

        PAUSED,
    }

    /**
     * Its stream ID is parsed as a long to choose which subscription state is sent to the web
     * tabs.
     */
    private final ChannelInfo mDefautlChannel;

    private LifecycleOwner owner;
    private boolean mIsFullScreen;
    private BarrageAdapter mBarrageAdapter;

    private GiftListDialog mGiftListDialog;
    PayerrorDialog mPayerrorDialog;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private WarningDialog warningDialog;
    private LiveViewModel liveViewModel;
    private View reportRedDotView;

    private List<View> mTabViews;
    private PrivilegeDialogView privilegeDialogView;
    private class AnimeBundle {
        public File animeFile;
        public int loop;
        public boolean localSwitch;
    }

    /**
     * A null bean is ignored. For code "5" with msg "Declined", the gift list is dismissed,
     * "Declined(5)" is shown, the failure is logged and the bean is still passed to the gift list.
     * Code "-10000" is only logged.
     */
    public void setBillResult(BillBean billBeanMutableLiveData) {
        if (billBeanMutableLiveData != null) {
            String code = billBeanMutableLiveData.getCode();
            String msg = billBeanMutableLiveData.getMsg();
            // Non-zero code: payment failed
            if (!TextUtils.equals(code, "0")) {
                // Code "-10000" or an empty message skips the error dialog, but the failure is
                // still logged below.
                if (!TextUtils.equals(code, "-10000")) {
                    if (!TextUtils.isEmpty(msg)) {
                        if (mGiftListDialog != null) {
                            mGiftListDialog.dismiss();
                        }
                        // A single error dialog is created lazily and reused for later failures.
                        if (mPayerrorDialog == null) {
                            mPayerrorDialog = new PayerrorDialog(getContext());
                        }
                        mPayerrorDialog.show(msg + "(" + code + ")");
                    }
                }
                LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + billBeanMutableLiveData.getProductId() + " failure for " + code + " error");
            }
            // Success and ordinary failures both reach the gift list; only "-10000" is withheld.
            if (!TextUtils.equals(code, "-10000")) {
                if (mGiftListDialog != null) {
                    mGiftListDialog.setBillResult(billBeanMutableLiveData);
                }
            }
        }
    }

    /**
     * The shutDownLive listener is attached only when the dialog is first created. A warning
     * arriving while one is already visible is dropped, not queued.
     */
    private void showWarningDialog(String title, String msg) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getContext());
            warningDialog.setWarningListener(this::shutDownLive);
        }
        if (!warningDialog.isShowing()) {
            warningDialog.showDialog(title, msg);
        }
    }

    /**
     * Caching liveViewModel means the observers are registered only once per view.
     * ViewModelProvider returns the same LiveViewModel for every caller that uses the global
     * store.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(LiveViewModel.class);
            liveViewModel.getSubsLiveDataCache().observe(owner, this::subscribeState);
            liveViewModel.getRedDotDataCache().observe(owner, this::redDotData);
            liveViewModel.getPrivilegeDataCache().observe(owner, this::privilegeData);
            liveViewModel.getBillBeanMutableLiveData().observe(owner, this::setBillResult);
        }
        return liveViewModel;
    }

    /**
     * The dialog's animation is ended only when the result succeeded and a dialog exists.
     */
    private void privilegeData(BaseModel<PrivilegeBean> liveBean) {
        if (liveBean != null && liveBean.isSuccess() && privilegeDialogView != null) {
            privilegeDialogView.onAnimationEnd();
        }
    }

    /**
     * Any true value shows the dot. For {"a":false,"b":true} the loop stops at "b" and sets
     * VISIBLE. An empty map, or one holding only false or null values, sets GONE.
     */
    private void redDotData(HashMap<String, Boolean> liveData) {
        if (liveData == null) return;
        boolean isShowRedDot = false;
        Iterator<Map.Entry<String, Boolean>> iterator = liveData.entrySet().iterator();
        while (iterator.hasNext()) {
            Boolean itemShow = iterator.next().getValue();
            if (itemShow != null && itemShow) {
                isShowRedDot = true;
                break;
            }
        }
        reportRedDotView.setVisibility(isShowRedDot ? View.VISIBLE : View.GONE);
    }

    /**
     * Barrage items whose streamer appears as subscribed are updated first; then the default
     * channel's status is broadcast to the web tabs.
     */
    private void subscribeState(HashMap<Long, Boolean> liveData) {
        if (liveData == null) return;
        if (mBarrageAdapter != null) {
            List<BarrageEntity> barrageEntities = mBarrageAdapter.getDataList();
            boolean isChanged = false;
            for (BarrageEntity item : barrageEntities) {
                if (!TextUtils.isEmpty(item.streamerId)) {
                    // A non-numeric streamerId makes Long.parseLong throw NumberFormatException.
                    long streamerIdLong = Long.parseLong(item.streamerId);
                    if (liveData.containsKey(streamerIdLong)) {
                        Boolean itemSubscribe = liveData.get(streamerIdLong);
                        if (itemSubscribe != null && itemSubscribe) {
                            // Clearing streamerId marks the item as handled, so the isEmpty check
                            // skips it on later updates.
                            item.streamerId = null;
                            isChanged = true;
                        }
                    }
                }
            }
            // The adapter is refreshed only when at least one item changed, which avoids redundant
            // redraws.
            if (isChanged) {
                mBarrageAdapter.notifyDataSetChanged();
            }
        }

        // The broadcast runs even when mBarrageAdapter is null, as long as the default channel has
        // a stream ID.
        if (this.mDefautlChannel != null && !TextUtils.isEmpty(this.mDefautlChannel.getStreamID())) {
            long streamerIdLong = Long.parseLong(this.mDefautlChannel.getStreamID());
            Boolean itemSubscribe = liveData.get(streamerIdLong);
            JSONObject data = null;
            JSONObject json = new JSONObject();
            try {
                json.put("streamerId", streamerIdLong);
                // A stream ID missing from the map reports false. For stream ID "42" and map
                // {42:true}, the payload is {"streamerId":42,"status":true}.
                json.put("status", itemSubscribe != null ? itemSubscribe : false);
                data = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only CompatWebView tabs receive the event. If building the JSON failed, data stays
            // null and null is sent.
            for (View view : mTabViews) {
                if (view instanceof CompatWebView) {
                    ((CompatWebView) view).eventExecute("Subscribe_Status_Change", data);
                }
            }
        }
    }

    @Override
    public void closeLoading(CompatWebView webView, String url) {
    }

    @Override
    public void rtm(CompatWebView webView, String type, String data) {
    }

    @Override
    public void switchScreenStatus() {
        // The flag is toggled before either zoom call, so both the view and the control layout
        // receive the new state. Starting from false, the first call sends true.
        mIsFullScreen = !mIsFullScreen;
        zoomPlayer(mIsFullScreen);
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.zoomPlayer(mIsFullScreen);
        }
    }

    private void toastShortDebugMode(String msg) {
    }
}
