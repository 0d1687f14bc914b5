/*
 * A slide-in gift panel for a live stream. It is built as a view that is its own lifecycle owner,
 * so it can observe a shared GiftDialogViewModel. show() starts the lifecycle and requests
 * balance, bag items and the gift catalogue; the LiveData callbacks then fill a two-page ViewPager
 * (gifts, then props) and the currency counters. The send button checks the stream, network and
 * chat login, sends once, and for items with a combo cooldown hands over to GameComboButton, whose
 * taps are queued and flushed as summed requests every second until the combo animation ends. A
 * bill listener creates a server order before billing, and setBillResult reports the outcome back.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ComboListPopupAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GiftListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.PropertyListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.SpaceItemDecoration;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftDataBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PayCallbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GameComboButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to the combo button (gameComboOnclick, gameComboAnimatorEnd) and to the
 * insufficient-balance overlay (confirmBtnClick, cancelBtnClick). It is also a LifecycleOwner, so
 * the LiveData observers registered in the constructor follow show() and release().
 */
public class GiftListDialog extends ConstraintLayout implements GameComboButton.GameComboListener, InsufficientDialog.InsufficientDialogListener, LifecycleOwner {
    /**
     * Delay in milliseconds between batched combo flushes. The same value schedules the first
     * flush after a send and every repost inside sendGiftZip.
     */
    private static final int SEND_GIFT_INTERVAL = 1000;
    private static final String TAG = GiftListDialog.class.getSimpleName();
    /**
     * Upper limit for a typed custom quantity. It is passed as the input dialog's maximum and
     * written back into the field when OnBeyond fires.
     */
    private final int DEFAULT_MAX_VALUE = 9999;
    /**
     * Tap counter for the running combo, keyed by the GiftDataBean set as the combo button's tag.
     * The first send stores 1 and each accepted tap stores the next number, so a value above 1 at
     * animation end means at least one extra tap went through. Cleared when the animation ends.
     */
    private final HashMap<GiftDataBean, Integer> comboGiftList = new HashMap<>();
    /**
     * Combo taps accepted since the last flush. sendGiftZip copies and empties this list, summing
     * the quantities into one request per kind.
     */
    private final ArrayList<GiftDataBean> sendBeanBodyArrayList = new ArrayList<>();
    /**
     * Payment hooks handed to the recharge page. beforeBilling creates a server order and shows
     * the blocking loader; afterBilling, called from setBillResult, hides the loader again.
     */
    private final OnBillListener mOnBillListener = new OnBillListener() {
        @Override
        public void beforeBilling(String productId) {
            mFullScreenLoading.setVisibility(View.VISIBLE);
            // If no bill result arrives, loadingViewTimeout hides the loader after 30 seconds.
            mHandler.postDelayed(loadingViewTimeout, 30000);
            mProductId = productId;
            // The order is created with the channel id from BehaviorControllerConfig and the
            // product id. The order id it returns is what setBillResult later reports back.
            CreatePaymentBody createPaymentBody = new CreatePaymentBody();
            createPaymentBody.setChannelID(BehaviorControllerConfig.getInstance(mContext).getChannelId());
            createPaymentBody.setProductID(productId);
            AuthApi bsApi = RequestClient.getApi(AuthApi.class, mContext);
            Call<BaseModel<CreatePaymentBean>> createPayment = bsApi.createPayment(GSSLib.getAccessToken(), createPaymentBody);
            createPayment.enqueue(new Callback<BaseModel<CreatePaymentBean>>() {
                @Override
                public void onResponse(Call<BaseModel<CreatePaymentBean>> call, Response<BaseModel<CreatePaymentBean>> response) {
                    // Timing and the x-cost and x-logid headers are reported for every response,
                    // successful or not, before the body is inspected.
                    String logId = response.raw().header("x-logid", "");
                    LoganHelper.DataStoreModuleReport("createPayment", " TotalCost = " +
                            +(response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) +
                            ", x-cost = " + response.raw().header("x-cost", "0") +
                            ", x-logid = " + logId);
                    // The order is stored only when the HTTP call succeeds and the body also
                    // reports success. Every other outcome falls through to the failure toast
                    // below, and mOrderId keeps whatever value it had before.
                    if (response.isSuccessful() && response.body() != null) {
                        BaseModel<CreatePaymentBean> baseModel = response.body();
                        if (baseModel.isSuccess()) {
                            mOrderId = baseModel.getData().getOrderID();
                            mStatus = baseModel.getData().getStatus();
                            LogHelper.i(TAG, "createPayment req succeed! orderId = " + mOrderId + ", status =" + mStatus);
                            LoganHelper.w("createPayment succeed!  orderId = " + mOrderId + ", status =" + mStatus);
                            return;
                        }
                    }
                    ToastUtils.toastShort(getContext(), getString("gss_res_create_payment_order_failed"));
                }

                @Override
                public void onFailure(Call<BaseModel<CreatePaymentBean>> call, Throwable t) {
                    LogHelper.i(TAG, "createPayment req error: " + t.getMessage());
                    LoganHelper.w("createPayment failure!  error: " + t.getMessage());
                    ToastUtils.toastShort(getContext(), getString("gss_res_create_payment_order_failed"));
                }
            });
        }

        @Override
        public void afterBilling() {
            mFullScreenLoading.setVisibility(View.GONE);
        }
    };
    /**
     * Receives requests to show the silver task dialog. It also gates pull-to-refresh on the gift
     * page, which only reloads while this listener is set.
     */
    OnRefreshListenr mOnRefreshListener;
    PropertyListAdapter mPropAdapter;
    private ConstraintLayout mRootView;
    private View mContentView;
    private TextView mGiftTab;
    private TextView mPropTab;
    private RechargeDialog mRechargeDialog;
    private ViewPager mTabViewPager;
    private GiftPackedView mGiftView;
    private GiftPackedView mPropList;
    private TextView mComboCount;
    private FrameLayout mSend;
    private GSSListPopupWindow mComboList;
    private TextView goldCount;
    private TextView silverCount;
    private PagerAdapter mPagerAdapter;
    private List<View> mTabViews;
    private GiftListAdapter mAdapter;
    private GiftListEntity mGifts;
    private RecyclerView mGiftListView;
    private LinearLayout mLoadingView;
    /**
     * Game balance from the last successful balance response. It is passed to the exchange dialog
     * in both its configuration call and its balance call.
     */
    private Long mBioCapsCount;
    private Long mSilverCount;
    /**
     * Silver exchange maximum from the last balance response; its intValue becomes the exchange
     * dialog's first configuration value.
     */
    private Long mSilverMax;
    private ExChangeDialog mGiftSubDialog;
    private View mGoldArrowsIcon;
    private View mSliverArrowsIcon;
    private Drawable rightArrowsDrawable;
    private Drawable rightArrowsSelectDrawable;
    private final Context mContext;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * built the panel. Toasts, refresh requests, the loader timeout and the combo flush timer all
     * run there.
     */
    private final Handler mHandler;
    private LinearLayout goldLayout;
    private LinearLayout silverPanelLayout;
    private LinearLayout mFullScreenLoading;
    /**
     * Obtained from GSSLib.globalViewModelStore, so every panel using that store gets the same
     * GiftDialogViewModel instance and sees the same LiveData values.
     */
    private final GiftDialogViewModel giftDialogViewModel;
    private boolean isGameUser;
    /**
     * Order id from the last successful createPayment; setBillResult sends it in the payment
     * callback.
     */
    private String mOrderId;
    /**
     * Product id from beforeBilling; setBillResult uses it when the bill result carries no product
     * id of its own.
     */
    private String mProductId;
    private String mStatus;

    public GiftListDialog(Context context) {
        this(context, null);
    }

    /**
     * Construction order matters. The lifecycle must exist before observers are registered with
     * this as owner. While the state is CREATED the observers are inactive, so showGiftList and
     * the other callbacks cannot run until show() moves the lifecycle to STARTED.
     */
    public GiftListDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflating with this as root attaches the layout to this view and returns this view.
        // mContentView and this are therefore the same object, and findViewById on either searches
        // the same tree.
        this.mContentView = inflate(context, R.layout.gss_res_gift_list_dialog_layout, this);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        mHandler = new Handler();
        ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
        giftDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(GiftDialogViewModel.class);
        // Each observer forwards its result to one method: the catalogue goes to showGiftList, the
        // bag to showProperties, send results to sendGiftResult and the balance to
        // showBalanceData.
        giftDialogViewModel.getGiftListMutableLiveData().observe(this, this::showGiftList);
        giftDialogViewModel.getPropertiesMutableLiveData().observe(this, this::showProperties);
        giftDialogViewModel.getSendGiftResultLiveData().observe(this, this::sendGiftResult);
        giftDialogViewModel.getBalanceLiveData().observe(this, this::showBalanceData);
        // initView must run before initData, because initAdapter attaches adapters to the
        // RecyclerViews that initView creates.
        initView(context);
        initData();
    }

    /**
     * 初始化布局
     */
    protected void initView(Context context) {
        mRootView = findViewById(R.id.root_view);
        mComboCount = findViewById(R.id.combo_count);
        mLoadingView = findViewById(R.id.loading_view);
        mFullScreenLoading = findViewById(R.id.dialog_loading);
        // The empty click listener makes the full-screen loader consume taps. While billing is in
        // progress nothing beneath it reacts, including the root's dismiss handler.
        mFullScreenLoading.setOnClickListener(v -> {

        });

        // The insufficient-balance overlay reports its buttons back through confirmBtnClick and
        // cancelBtnClick.
        mInsufficientDlg = findViewById(R.id.insuffficient_dlg);
        mInsufficientDlg.setInsufficientDialogListener(this);
        // The loading view shown here is hidden again by initData at the end of the constructor.
        showLoadingView();

        mGiftTab = findViewById(R.id.gift_tab);
        mGiftTab.setText(getString("gss_res_gift_list_tab"));
        mPropTab = findViewById(R.id.prop_tab);
        mPropTab.setText(getString("gss_res_bag_list_tab"));
        mTabViewPager = findViewById(R.id.gift_viewpager);
        // gameComboBtn must be assigned before initListener, because refreshTab(0) there reads its
        // visibility and running state.
        gameComboBtn = findViewById(R.id.gcb_game_combo_btn);
        gameComboBtn.setGameComboListener(this);
        mSend = mContentView.findViewById(R.id.send_gift_btn);
        mGiftSubDialog = findViewById(R.id.exchange_page);
        mRechargeDialog = findViewById(R.id.recharge_page);
        mRechargeDialog.setContentView(mContentView);
        mRechargeDialog.setOnBillListener(mOnBillListener);

        TextView sendText = findViewById(R.id.send_gift_tv);
        sendText.setText(getString("gss_res_send"));

        goldCount = findViewById(R.id.gold_diamond_count);
        silverCount = findViewById(R.id.gold_sub_diamond_count);
        // Both pages are GiftPackedView instances held in mTabViews. Index 0 is the gift page and
        // index 1 the bag page, which matches the tab clicks, refreshTab and the getCurrentItem
        // checks in sendGift and showProperties.
        mGiftView = new GiftPackedView(context);
        mGiftView.setLoadingLabel("GIFTS");
        mGiftView.setLoadingView();
        mPropList = new GiftPackedView(context);
        mPropList.setLoadingLabel("PROPS");
        mPropList.setLoadingView();

        mTabViews = new ArrayList<>();
        mTabViews.add(0, mGiftView);
        mTabViews.add(1, mPropList);
        mGiftListView = mGiftView.getRecyclerView();
        ImageView goldIcon = findViewById(R.id.gold_diamond);
        ImageView silverIcon = findViewById(R.id.gold_sub_diamond);
        String gold_icon = AuthCheckConfig.getInstance(context).getGoldIcon();
        String silver_icon = AuthCheckConfig.getInstance(context).getSilverIcon();
        // An icon is loaded only when one is configured; otherwise the layout's own image stays.
        // Both the placeholder and the error image use the default currency drawable.
        if (!TextUtils.isEmpty(gold_icon)) {
            Glide.with(this)
                    .load(gold_icon)
                    .centerInside()
                    .placeholder(R.drawable.gss_res_currency_default_icon)
                    .error(R.drawable.gss_res_currency_default_icon)
                    .into(goldIcon);
        }
        if (!TextUtils.isEmpty(silver_icon)) {
            Glide.with(this)
                    .load(silver_icon)
                    .centerInside()
                    .placeholder(R.drawable.gss_res_currency_default_icon)
                    .error(R.drawable.gss_res_currency_default_icon)
                    .into(silverIcon);
        }
        mComboList = new GSSListPopupWindow(context);
        // Restores the closed arrow when the popup is dismissed. The lambda reads
        // rightArrowsDrawable when it runs, so it does not matter that the field is assigned a few
        // lines later.
        mComboList.setOnDismissListener(() -> mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsDrawable, null));
        mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
        mPropList.setLableText(getString("gss_res_prop_list_req_empty_label"));
        // initListener runs before the arrow drawables are loaded and before initData creates the
        // adapters. Its refreshTab(0) therefore sees mAdapter as null, and the panel starts with
        // the quantity field hidden and send disabled.
        initListener();
        rightArrowsDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.gss_resicon_send_numberlist1, null);
        rightArrowsSelectDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.gss_resicon_send_numberlist2, null);
        mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsDrawable, null);
        mGoldArrowsIcon = findViewById(R.id.gold_diamond_hint);
        mSliverArrowsIcon = findViewById(R.id.sliver_diamond_hint);
        silverPanelLayout = findViewById(R.id.silver_panel);
    }

    /**
     * Builds the quantity popup from mGifts.nums each time it opens. When diyNum is set, a -1
     * entry goes first and stands for the custom-input row. Choosing it opens the input dialog
     * with the first preset as minimum; any other row writes its text into mComboCount. Example:
     * nums [1, 10, 66] with diyNum gives rows [-1, 1, 10, 66] and an input minimum of 1.
     */
    private void showComboList(Context context) {
        if (mGifts == null || mGifts.nums == null) return;
        mComboList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gss_reslist_pop_window_bg));
        List<Long> temp = new ArrayList<>();
        List<Long> nums = mGifts.nums;
        if (mGifts.diyNum) {
            temp.add((long) -1);
        }
        temp.addAll(nums);
        int minValue = nums.get(0).intValue();
        ComboListPopupAdapter adapter = new ComboListPopupAdapter(context, temp);
        adapter.setOnItemClickListener((num, position) -> {
            if (mGifts.diyNum && position == 0) {
                showInputBoxDialog(minValue, DEFAULT_MAX_VALUE);
            } else {
                mComboCount.setText(num);
            }
            mComboList.dismiss();
        });

        // Highlights the first row whose text starts with the current quantity text. With rows
        // [-1, 1, 10, 66] and text "10", the rows "-1" and "1" fail and position 2 is chosen. With
        // no match the position stays -1.
        int position = -1;
        for (int i = 0; i < temp.size(); i++) {
            String v = String.valueOf(temp.get(i));
            if (v.startsWith(mComboCount.getText().toString())) {
                position = i;
                break;
            }
        }
        adapter.updateSelectedPosition(position);
        mComboList.setAdapter(adapter);
        // The popup is 110% of the quantity field's width and shifted left by a quarter of that
        // width. A 200 px field gives a 220 px popup at offset -50 px.
        mComboList.setWidth((int) (mComboCount.getWidth() * 1.1));
        mComboList.setHorizontalOffset(-mComboCount.getWidth() / 4);
        mComboList.setAnchorView(mComboCount);
        mComboList.setModal(false);
        mComboList.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mComboList.show();
        // The arrow shows its selected state while the popup is open; the dismiss listener set in
        // initView restores it.
        mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsSelectDrawable, null);
    }

    private void setTabViewPagerCurrentItem(int index) {
        if (mTabViewPager != null) {
            mTabViewPager.setCurrentItem(index, true);
        }
    }

    private void initListener() {
        // Tapping the root outside the panel closes it. The gift list container below gets an
        // empty listener, so taps inside the panel are consumed and never reach the root.
        mRootView.setOnClickListener((v) -> {
            LoganHelper.w("IX_GiftListRootView_Click");
            dismiss();
        });
        mContentView.findViewById(R.id.gift_list_container).setOnClickListener((view) -> {
        });

        mGiftTab.setOnClickListener(v -> setTabViewPagerCurrentItem(0));
        mPropTab.setOnClickListener(v -> setTabViewPagerCurrentItem(1));
        // Sending needs the tip switch from AuthCheckConfig and a successful cached balance in the
        // view model. A balance result with code -3 returns without a toast; any other missing or
        // failed balance shows the load-failed message.
        mSend.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
                    toastShort(getString("gss_res_send_gift_module"));
                    return;
                }
                BaseModel<BalanceBean> result = giftDialogViewModel.getBalanceLiveData().getValue();
                if (result != null && result.isSuccess()) {
                    sendGift();
                    return;
                }
                if (result != null && result.getCode() == -3) {
                    return;
                }
                toastShort(getString("gss_res_load_balance_failed"));
            }
        });
        mComboCount.setOnClickListener((v) -> {
            if (mComboList.isShow()) {
                mComboList.dismiss();
                return;
            } else {
                showComboList(mContext);
            }
        });

        // A fixed pager over the two pre-built page views. instantiateItem adds the existing view
        // to the container and destroyItem removes it, so the same view objects are reused
        // whenever a page is recreated.
        mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return mTabViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView = mTabViews.get(position);
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        mTabViewPager.setAdapter(mPagerAdapter);
        // Swipes and tab clicks both end in onPageSelected, so refreshTab runs on every page
        // change.
        mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // refreshTab(0) is called directly because selecting page 0 while it is already current
        // reports no page change to the listener.
        setTabViewPagerCurrentItem(0);
        refreshTab(0);
        goldLayout = findViewById(R.id.gold_panel);
        // The gold panel needs a network connection. A charge mode of 2 opens the in-panel
        // recharge page; any other mode shows the guide dialog. confirmBtnClick reaches this same
        // handler through performClick.
        goldLayout.setOnClickListener((v) -> {
            if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                LoganHelper.IXPlayerModuleReport("GiftListGifts", "error: network unavailable");
                return;
            }
            int goldMode = AuthCheckConfig.getInstance(getContext()).getGoldChargeMode();
            LoganHelper.IXPlayerModuleReport("GiftListGifts",  "goldRecharge Click, mode = " + goldMode);
            if (goldMode == 2) {
                mRechargeDialog.setVisibility(View.VISIBLE);
            } else {
                //弹引导框
                showRechargeDialog();
            }
        });
        // Pull-to-refresh on the gift page reloads the catalogue only while mOnRefreshListener is
        // set. The stream id is parsed from the current channel's stream id string and falls back
        // to 0 when there is no channel or the id is empty, the same rule show() uses.
        mGiftView.setOnRefreshListener(new GiftPackedView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                if (mOnRefreshListener != null) {
                    LoganHelper.IXPlayerModuleReport("GiftListGifts",  "pulldownRefreshList");
                    mHandler.post(() -> {
                        if (giftDialogViewModel != null) {
                            ChannelInfo channel = GSSLib.getCurrentChannelInfo();
                            Long streamId = null;
                            if (channel != null) {
                                final String channelId = channel.getStreamID();
                                if (!TextUtils.isEmpty(channelId)) {
                                    streamId = Long.parseLong(channelId);
                                }
                            }
                            giftDialogViewModel.requestGiftList(getContext(), streamId == null ? 0 : streamId, isGameUser ? 1 : 0);
                        }
                    });
                }
            }
        });
        // Pull-to-refresh on the bag page always reloads the properties, with no listener check.
        mPropList.setOnRefreshListener(new GiftPackedView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                mHandler.post(() -> {
                    LoganHelper.IXPlayerModuleReport("GiftListBag",  "pulldownRefreshList");
                    if (giftDialogViewModel != null) {
                        giftDialogViewModel.requestProperties(getContext());
                    }
                });
            }
        });
        // After an exchange the balance is requested again, and showBalanceData updates both
        // counters. onShowSliverDialog is passed on to the outer listener when one is set.
        mGiftSubDialog.setExchangeListener(new ExChangeDialog.OnExchangeListener() {

            @Override
            public void onExchange(Long gold, Long sliver) {
                giftDialogViewModel.requestBalanceData(getContext(), true);
            }

            @Override
            public void onShowSliverDialog() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.showSliverTaskDialog();
                }
            }
        });
    }

    /**
     * Shows the shared guide dialog with the configured coin guide image instead of the in-panel
     * recharge page.
     */
    private void showRechargeDialog() {
        String guideImg = AuthCheckConfig.getInstance(getContext()).getCoinsGuideImg();
        DialogHelperInstance.getInstance().showGuideRechargeDialog(getContext(), guideImg, false);
        LoganHelper.IXPlayerModuleReport("GiftListGifts",  "guideRechargeDialog");
    }

    public void setOnRefreshListener(OnRefreshListenr onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    /**
     * Matches the tab highlight to the page and enables sending only when the visible page's
     * adapter has items; in that case the quantity field shows only if customQuantitiesEnable is
     * set. Example: switching to an empty bag hides the quantity field and disables send, even
     * when gifts are loaded.
     */
    private void refreshTab(int position) {
        if (position == 0) {
            mGiftTab.setSelected(true);
            mPropTab.setSelected(false);
            if (mAdapter == null || mAdapter.getItemCount() == 0) {
                mComboCount.setVisibility(GONE);
                mSend.setEnabled(false);
            } else {
                mComboCount.setVisibility((customQuantitiesEnable ? VISIBLE : GONE));
                mSend.setEnabled(true);
            }
        } else {
            mGiftTab.setSelected(false);
            mPropTab.setSelected(true);
            if (mPropAdapter == null || mPropAdapter.getItemCount() == 0) {
                mComboCount.setVisibility(GONE);
                mSend.setEnabled(false);
            } else {
                mComboCount.setVisibility((customQuantitiesEnable ? VISIBLE : GONE));
                mSend.setEnabled(true);
            }
        }

        //当gameComboBtn可点时，如果切换了标签，得把它状态回退了
        if (gameComboBtn.getVisibility() == VISIBLE && gameComboBtn.isRunning()) {
            gameComboBtn.cancelGameComboBtn();
            return;
        }
    }

    /**
     * Orders the catalogue by giftIds and drops ids that have no entry in giftsData. For example,
     * giftIds [a, b, c] with data only for a and c gives [a, c]. Returns null rather than an empty
     * list when the entity or either collection is null; initAdapter treats that the same as
     * empty.
     */
    public List<GiftBean> getGiftList(GiftListEntity data) {
        List<GiftBean> list = new ArrayList<>();
        if (data == null || data.giftIds == null || data.giftsData == null) {
            return null;
        }
        for (String giftId : data.giftIds) {
            if (data.giftsData.get(giftId) != null) {
                list.add(data.giftsData.get(giftId));
            }
        }
        return list;
    }

    /**
     * Handles every catalogue response and stops the refresh spinner first. On success with ids,
     * it stores mGifts, resets the quantity to the first preset, cancels any running combo and
     * refills the adapter. Any successful response replaces mGifts, even an empty one, so
     * showProperties and the bag combo icon use the latest data.
     */
    private void showGiftList(BaseModel<GiftListEntity> result) {
        mGiftView.setSwipeRefresh(false);
        LogHelper.e(TAG, "GiftList updating ...");
        if (result.isSuccess()) {
            mGifts = result.getData();
            if (mGifts != null && mGifts.giftIds != null && mGifts.giftIds.size() != 0) {
                initComboCount();
                if (gameComboBtn.getVisibility() == VISIBLE && gameComboBtn.isRunning()) {
                    gameComboBtn.cancelGameComboBtn();
                }
                mAdapter.updateData(getGiftList(mGifts));
                mGiftView.setListView();
                if (customQuantitiesEnable) mComboCount.setVisibility(VISIBLE);
                mSend.setEnabled(true);
                return;
            } else {
                mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
                mGiftView.setLableText(getString("gss_res_gift_list_req_error_label"));
                mComboCount.setVisibility(GONE);
                mSend.setEnabled(false);
            }
        } else {
            // On failure the previous mGifts is kept, but the error page is shown and sending is
            // disabled. The server message goes only to toastShortDebugMode.
            String errorMsg = result.getMessage();
            int code = result.getCode();
            LogHelper.e(TAG, "getGifts() code: " + code + ", message: " + errorMsg);
            LoganHelper.w("FE_GiftList_GetFailure->code: " + code + ", message: " + errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                toastShortDebugMode(errorMsg.trim());
            }
            mComboCount.setVisibility(GONE);
            mSend.setEnabled(false);
            mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
            mGiftView.setLableText(getString("gss_res_gift_list_req_error_label"));

        }

    }

    /**
     * Resets the quantity to the first preset. It runs on each catalogue load and whenever a gift
     * is tapped in the list, so picking another gift discards a custom quantity.
     */
    private void initComboCount() {
        if (mComboCount != null && mGifts != null && mGifts.nums != null && mGifts.nums.size() > 0) {
            Long firstGiftCount = mGifts.nums.get(0);
            mComboCount.setText(String.valueOf(firstGiftCount));
        }
    }


    /**
     * Checks run in this order: a stream id exists, the network is up, the chat client is logged
     * in, then the quantity is parsed and the channel id must be at least 1. Every check except
     * the channel check shows a toast; any failed check aborts before anything is charged or sent.
     */
    private void sendGift() {
        LoganHelper.w("IX_GiftListSendBtn_Click");
        final ChannelInfo currentChannelInfo = GSSLib.getCurrentChannelInfo();
        final String streamID = currentChannelInfo != null ? currentChannelInfo.getStreamID() : null;
        if (TextUtils.isEmpty(streamID)) {
            toastShort(getString("gss_res_unable_to_give_gifts"));
            return;
        }
        if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
            toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            return;
        }
        //RTM 未登录时不能发送礼物
        if (!GssRTMClient.getInstance().isLogin()) {
            LogHelper.e(TAG, "RTM login failure, can not send gift, please relogin");
            LoganHelper.w("IX_SendBtn_ClickCanNotSendGiftWhenLoginFailure");
            toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_can_not_send_gift_tip));
            return;
        }
        // The quantity comes from the field's text, which is whatever the preset list, the input
        // dialog or initComboCount last wrote there.
        int count;
        try {
            count = Integer.parseInt(mComboCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        Long channelId = BehaviorControllerConfig.getInstance(mContext).getChannelId();
        //这里这么写，有几个可能：.
        //1、前面没有传正常的channelId，就取不到了
        //2、channelId 本身是0就取不到了
        if (channelId < 1L) return;

        // Page 0 sends the selected gift and page 1 the selected bag item; with nothing selected,
        // the method returns silently.
        if (mTabViewPager.getCurrentItem() == 0) {
            GiftBean giftBean = mAdapter.getSelectGiftBean();
            if (giftBean == null) {
                return;
            }
            //礼物：判断是走普通接口还是combo接口
            int sendResult = giftDialogViewModel.sendGift(getContext(), giftBean, GSSLib.getStreamId(), count);
            // The cost shown on the insufficient overlay is the unit gold price times the
            // quantity, or 0 when the gift has no gold price. Gold 5 and quantity 10 give 50.
            Long total = giftBean.getGold();
            if (!isCostSuccess(sendResult, total == null ? 0 : total * count)) {
                return;
            }
            Long comboCd = giftBean.getComboCD();

            //走普通接口
            SendBeanBody sendBeanBody = sendGift(channelId, giftBean.getId(), count, 1, false);
            // The first send always goes out as stage 1 with the chosen quantity. An item with a
            // nonzero combo cooldown then starts a combo: the counter is set to 1, the button's
            // tag keeps the item and the stage-1 body for later taps, the animation runs comboCd
            // seconds (3 gives 3000 ms), and the first periodic flush is scheduled one interval
            // later.
            if (comboCd != null && comboCd != 0) {
                //走combo接口,调用combo动画
                GiftDataBean giftDataBean = new GiftDataBean(giftBean, sendBeanBody);
                comboGiftList.put(giftDataBean, 1);
                gameComboBtn.setTag(giftDataBean);
                gameComboBtn.setAnimationDuration(comboCd * 1000);
                gameComboBtn.showGameComboBtn(giftBean.getIcon(), giftBean.getList_webp());
                mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);
            }
        } else {
            //道具：判断是走普通接口还是combo接口
            PropertyEntity propertyBean = mPropAdapter.getSelectPropertyEntity();
            if (propertyBean == null) {
                return;
            }
            // For bag items the view model's sendProperties decides whether enough items are held
            // for the count; false shows the not-enough toast and nothing is sent.
            if (!giftDialogViewModel.sendProperties(propertyBean, (long) count)) {
                toastShort(getString("gss_res_property_not_enough_string"));
                return;
            }
            SendBeanBody sendBeanBody = sendGift(channelId, propertyBean.getId(), count, 1, true);
            Long comboCd = propertyBean.getComboCD();
            if (comboCd != null && comboCd != 0) {
                GiftDataBean giftDataBean = new GiftDataBean(propertyBean, sendBeanBody);
                comboGiftList.put(giftDataBean, 1);
                gameComboBtn.setTag(giftDataBean);
                gameComboBtn.setAnimationDuration(comboCd * 1000);
                // The combo button for a bag item takes its icon and animated image from the
                // catalogue entry with the same id.
                gameComboBtn.showGameComboBtn(mGifts.giftsData.get(propertyBean.getId()).getIcon(), mGifts.giftsData.get(propertyBean.getId()).getList_webp());
                mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);
            }
        }
    }

    /**
     * mGifts is still null during construction, so initAdapter always creates empty adapters here.
     * Real data arrives later through showGiftList and showProperties.
     */
    private void initData() {
        initAdapter();
        hideLoadingView();
    }

    /**
     * A result of 0 from the view model's check means the send may go ahead. Any other value,
     * together with the cost and paymentEnable, goes to the insufficient overlay, which later
     * reports its choice through confirmBtnClick or cancelBtnClick.
     */
    private boolean isCostSuccess(int canCose, Long cost) {
        if (canCose == 0) {
            return true;
        }
        mInsufficientDlg.show(canCose, cost, paymentEnable);
        return false;
    }

    /**
     * Builds one send request with the streamer id from GSSLib and the current time, routes it to
     * the bag or gift request in the view model, and returns the body so a combo can reuse its
     * channel and item id. Callers pass stage 1 for a first send, 2 for periodic batches and 3 for
     * the closing batch.
     */
    private SendBeanBody sendGift(Long channelId, String giftId, long num, int stage, boolean isProperty) {
        SendBeanBody sendBeanBody = new SendBeanBody();
        sendBeanBody.setChannelID(channelId);
        sendBeanBody.setGiftID(giftId);
        sendBeanBody.setNum(num);
        sendBeanBody.setStage(stage);
        sendBeanBody.setStreamerID(GSSLib.getStreamId());
        sendBeanBody.setT(System.currentTimeMillis());
        if (isProperty) {
            giftDialogViewModel.sendPropertiesRequest(getContext(), sendBeanBody);
        } else {
            giftDialogViewModel.sendGiftRequest(getContext(), sendBeanBody);
        }
        return sendBeanBody;
    }

    /**
     * A successful send is only logged; the balance counters are not refreshed here. On failure
     * the server's message, when present, is shown as a toast.
     */
    private void sendGiftResult(BaseModel<SendGiftBean> result) {
        if (result.isSuccess()) {
            SendGiftBean sendGiftBean = result.getData();
            if (sendGiftBean == null) {
                LogHelper.e(TAG, "sendGift() SendGiftBean is null");
                LoganHelper.w("FE_SendGift_SendGiftBeanIsNull");
                toastShortDebugMode(mContext.getApplicationContext().getResources().getString(R.string.gss_res_data_is_null));
                return;
            }
            Long balance = sendGiftBean.getGold();
            LogHelper.e(TAG, "sendGift() balance: " + balance);
            LoganHelper.w("FE_SendGift_SendSuccessfully");
        } else {
            String errorMsg;
            int code;
            errorMsg = result.getMessage();
            code = result.getCode();
            LogHelper.e(TAG, "sendGift() code: " + code + ", message: " + errorMsg);
            LoganHelper.w("FE_SendGift_SendFailure->code: " + code + ", message: " + errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                toastShort(errorMsg);
            }
        }
    }

    /**
     * On success, stores game balance, silver and exchange maximum, and formats gold and silver
     * through priceToString. It also replaces the silver panel's click listener, so the listener
     * captures this response's exchange source and destination. The silver panel has no listener
     * until the first successful response.
     */
    private void showBalanceData(BaseModel<BalanceBean> result) {
        if (result.isSuccess()) {
            BalanceBean balance = result.getData();
            if (balance == null) {
                LogHelper.e(TAG, "GetBalance BalanceBean is null");
                LoganHelper.w("FE_GetBalance_Null");
                toastShortDebugMode(mContext.getApplicationContext().getResources().getString(R.string.gss_res_data_is_null));
                return;
            }
            mBioCapsCount = balance.getGameBalance();
            mSilverCount = balance.getSilver();
            mSilverMax = balance.getSilverExchangeMax();
            goldCount.setText(priceToString(balance.getGold()));
            silverCount.setText(priceToString(balance.getSilver()));
            silverPanelLayout.setOnClickListener((view) -> {
                if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                    return;
                }
                // With the exchange switch on, the exchange dialog opens with the latest values;
                // with it off, the outer listener's silver task dialog is requested instead.
                if (AuthCheckConfig.getInstance(getContext()).getSilverExSwitch()) {
                    mGiftSubDialog.setConfiguation(mSilverMax.intValue(), mBioCapsCount, balance.getSilverExchangeSrc(), balance.getSilverExchangeDest());
                    mGiftSubDialog.setGameBalace(mBioCapsCount, mSilverCount);
                    mGiftSubDialog.show();
                } else {
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.showSliverTaskDialog();
                    }
                }

            });
        } else {
            // A failed balance request shows "-" in both counters rather than keeping old values;
            // the cached fields stay as they were.
            goldCount.setText("-");
            silverCount.setText("-");
            toastShortDebugMode(result.getMessage());
        }
    }

    /**
     * Compact display: below 100000 plain digits, from 100000 to 999999 whole thousands with K,
     * and from 1000000 millions with two decimals and M. Integer division truncates: 123456 gives
     * 1234560/1000 = 1234, then /10 = 123, so "123K"; 1234567 gives 123456700/1000000 = 123, then
     * /100.0 = 1.23, so "1.23M". Null gives an empty string.
     */
    private String priceToString(Long price) {
        if (price == null) return "";
        if (price < 100000) {
            return String.valueOf(price);
        } else if ((price > 1000000) || (price == 1000000)) {
            String tempWld = (price) * 100 / 1000000 / 100.0 + "";
            return String.format("%.2f", Double.valueOf(tempWld)) + "M";
        } else {
            return (price) * 10 / 1000 / 10 + "K";
        }
    }

    /**
     * Joins the server's bag inventory with the gift catalogue. It needs a successful response and
     * a loaded mGifts; otherwise the error view is shown. Items whose gift id is not in the
     * catalogue, or whose count is null or below 1, are dropped, and name, icon and cooldown come
     * from the catalogue. Example: {a:3, b:0, z:2} with only a and b in the catalogue gives one
     * entry, a×3.
     */
    private void showProperties(BaseModel<PropertiesBean> result) {
        mPropList.setSwipeRefresh(false);
        if (!result.isSuccess() || mGifts == null) {
            mPropList.setErrorView();
            return;
        }
        if (result.getData() == null || result.getData().getProperties() == null || result.getData().getProperties().size() <= 0) {
            mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
            mPropList.setLableText(getString("gss_res_prop_list_req_empty_label"));
            return;
        }
        List<PropertyEntity> list = new ArrayList<>();
        for (PropertiesBean.PropertyBean propertyBean : result.getData().getProperties()) {
            if (mGifts.giftsData != null && mGifts.giftsData.get(propertyBean.getGiftID()) != null) {
                Long num = propertyBean.getNum();
                if (num == null || num < 1) continue;
                PropertyEntity entity = new PropertyEntity();
                entity.setCount(num);
                entity.setId(propertyBean.getGiftID());
                GiftBean giftBean = mGifts.giftsData.get(propertyBean.getGiftID());
                entity.setName(giftBean.getName().getString());
                entity.setUrl(giftBean.getIcon());
                entity.setComboCD(giftBean.getComboCD());
                list.add(entity);
            }
        }

        // The adapter is updated even with an empty list, so stale rows are cleared. If the bag
        // page is showing, refreshTab then disables send for it.
        mPropAdapter.updateData(list);
        if (list.size() == 0) {
            mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
            mPropList.setLableText(getString("gss_res_prop_list_req_empty_label"));
            if (mTabViewPager != null && mTabViewPager.getCurrentItem() == 1) {
                refreshTab(1);
            }
        } else {
            mPropList.setListView();
        }
    }

    /**
     * Posts to mHandler, so it can be called from network callbacks; toastShortNow shows the toast
     * immediately on the caller's thread.
     */
    private void toastShort(String msg) {
        mHandler.post(() -> ToastUtils.toastShort(mContext, msg));
    }

    private void toastShortNow(String msg) {
        ToastUtils.toastShort(mContext, msg);
    }

    private void toastShortDebugMode(String msg) {
    }

    private void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        if (mGifts == null || getGiftList(mGifts) == null || getGiftList(mGifts).size() == 0) {
            mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
            mGiftView.setLableText(getString("gss_res_gift_list_req_error_label"));
            mAdapter = new GiftListAdapter(mContext, null);
        } else {
            mAdapter = new GiftListAdapter(mContext, getGiftList(mGifts));
            mGiftView.setListView();
        }
        // Tapping a gift resets the quantity to the first preset. Each RecyclerView gets its grid
        // settings exactly once, here.
        mAdapter.setOnItemClickListener((position, giftBean) -> initComboCount());
        mPropAdapter = new PropertyListAdapter(mContext);

        mGiftListView.setAdapter(mAdapter);
        setRecycylerViewParams(mGiftListView);

        mPropList.getRecyclerView().setAdapter(mPropAdapter);
        setRecycylerViewParams(mPropList.getRecyclerView());
    }

    /**
     * Sets a 4-column grid, turns off change animations so rebinding an item does not crossfade,
     * and adds 4 dp spacing in both directions. Every call adds another SpaceItemDecoration, so it
     * should run only once per RecyclerView.
     */
    private void setRecycylerViewParams(RecyclerView giftListView) {
        giftListView.setLayoutManager(new GridLayoutManager(mContext, 4));
        ((DefaultItemAnimator) Objects.requireNonNull(giftListView.getItemAnimator())).setSupportsChangeAnimations(false);
        final int dividerSpacingDp = Utils.dp2px(Objects.requireNonNull(mContext), 4f);
        giftListView.addItemDecoration(new SpaceItemDecoration(dividerSpacingDp, dividerSpacingDp));
    }

    private GameComboButton gameComboBtn;

    /**
     * Handles each tap on the running combo button. It needs the tip switch, otherwise the combo
     * is cancelled. It then charges again using the quantity from the stored stage-1 body, not the
     * current field. Accepted taps join the pending queue and raise the counter on the button.
     * Example: with quantity 10, the first send counts 1, so the second tap shows 3 and queues
     * another entry of 10.
     */
    @Override
    public void gameComboOnclick() {
        Object dataBeanObj = gameComboBtn.getTag();
        if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            toastShort(getString("gss_res_send_gift_module"));
            gameComboBtn.cancelGameComboBtn();
            return;
        }
        if (dataBeanObj instanceof GiftDataBean) {
            GiftDataBean giftDataBean = (GiftDataBean) dataBeanObj;
            int count = 1;
            if (comboGiftList.containsKey(giftDataBean)) {
                Integer countInteger = comboGiftList.get(giftDataBean);
                if (countInteger != null) {
                    count = countInteger + 1;
                }
            }
            Long giftCount = giftDataBean.getSendBeanBody().getNum();
            GiftBean giftBean = giftDataBean.getGiftBean();

            if (giftBean != null) {
                // When the gift check fails, a result of 2 keeps the combo running while the
                // overlay is shown, and any other result cancels it. Confirming overlay type 2
                // then calls gameComboOnclick again if the combo is still running.
                int sendResult = giftDialogViewModel.sendGift(getContext(), giftBean, GSSLib.getStreamId(), giftCount);
                Long total = giftBean.getGold();
                if (!isCostSuccess(sendResult, total == null ? 0 : total * giftCount)) {
                    if (sendResult != 2) {
                        gameComboBtn.cancelGameComboBtn();
                    }
                    return;
                }
            } else {
                //道具：判断是走普通接口还是combo接口
                PropertyEntity propertyBean = giftDataBean.getPropertyBean();
                // If not enough bag items are held, the combo ends and the bag page shows its
                // empty view.
                if (!giftDialogViewModel.sendProperties(propertyBean, giftCount)) {
                    gameComboBtn.cancelGameComboBtn();
                    mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
                    return;
                }
            }
            sendBeanBodyArrayList.add(giftDataBean);
            comboGiftList.put(giftDataBean, count);
            gameComboBtn.showGiftCount(count);
        }
    }

    /**
     * Runs when the combo animation finishes. If no taps are pending and more than one send was
     * counted, the stored stage-1 body is changed in place to quantity 0 and stage 3 and sent
     * again as the closing request. A lone send with no taps gets no closing request. In every
     * case, sendGiftZip(true) sends any pending taps as stage 3 and stops the periodic flush, and
     * both collections are cleared.
     */
    @Override
    public void gameComboAnimatorEnd() {
        if (sendBeanBodyArrayList.isEmpty()) {
            Object dataBeanObj = gameComboBtn.getTag();
            if (dataBeanObj instanceof GiftDataBean) {
                GiftDataBean giftDataBean = (GiftDataBean) dataBeanObj;
                Integer count = comboGiftList.get(giftDataBean);
                if (count != null && count > 1) {
                    //走start end逻辑，给上层，让它知道这次连击结束了
                    SendBeanBody sendBeanBody = giftDataBean.getSendBeanBody();
                    sendBeanBody.setNum((long) 0);
                    sendBeanBody.setStage(3);
                    if (giftDataBean.getGiftBean() == null) {
                        giftDialogViewModel.sendPropertiesRequest(getContext(), sendBeanBody);
                    } else {
                        giftDialogViewModel.sendGiftRequest(getContext(), sendBeanBody);
                    }
                }
            }
        }
        sendGiftZip(true);
        sendBeanBodyArrayList.clear();
        comboGiftList.clear();
    }

    /**
     * Periodic flush. Each run reposts itself through sendGiftZip(false), so it repeats every
     * SEND_GIFT_INTERVAL until sendGiftZip(true) removes it.
     */
    private final Runnable clearGiftListRunnable = () -> {
        sendGiftZip(false);
    };

    /**
     * Sums the pending taps per kind and sends one request for gifts and one for bag items, each
     * using the channel and item id of the last body of that kind. Periodic flushes use stage 2
     * and the final flush stage 3. Example: three pending gift taps of 10 become one gift request
     * with num 30 and stage 2.
     */
    private void sendGiftZip(boolean lastOne) {
        if (lastOne) {
            // Removing the callback on the last flush is what stops the loop. Otherwise the
            // runnable reschedules itself before anything else, so it keeps running even when
            // nothing is pending.
            mHandler.removeCallbacks(clearGiftListRunnable);
        } else {
            mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);
        }
        if (sendBeanBodyArrayList.isEmpty()) return;
        ArrayList<GiftDataBean> repeatSendBeanBodyArrayList = new ArrayList<>(sendBeanBodyArrayList);
        sendBeanBodyArrayList.clear();
        Long gift = 0L;
        Long prop = 0L;
        SendBeanBody tempGiftSendBeanBody = null;
        SendBeanBody tempPropSendBeanBody = null;

        for (GiftDataBean giftDataBean : repeatSendBeanBodyArrayList) {
            SendBeanBody sendBeanBody = giftDataBean.getSendBeanBody();

            if (giftDataBean.getGiftBean() == null) {
                Long tempProp = sendBeanBody.getNum();
                prop += tempProp;
                tempPropSendBeanBody = sendBeanBody;
            } else {
                Long tempGift = sendBeanBody.getNum();
                gift += tempGift;
                tempGiftSendBeanBody = sendBeanBody;
            }
        }

        if (tempGiftSendBeanBody != null) {
            sendGift(tempGiftSendBeanBody.getChannelID(), tempGiftSendBeanBody.getGiftID(), gift, lastOne ? 3 : 2, false);
        }

        if (tempPropSendBeanBody != null) {
            sendGift(tempPropSendBeanBody.getChannelID(), tempPropSendBeanBody.getGiftID(), prop, lastOne ? 3 : 2, true);
        }
    }

    /**
     * 控制礼物面板隐藏
     */
    public void dismiss() {
        // Plays the slide-out animation. When the animation ends, it hides the panel, closes the
        // exchange page, releases and hides the recharge page, hides the insufficient overlay and
        // cancels a running combo. The lifecycle stays STARTED, so the observers remain active
        // while the panel is hidden.
        Animation outToRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
        outToRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The root is not clickable during the animation, so further taps outside the
                // panel do not start dismiss again.
                mRootView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GiftListDialog.this.setVisibility(GONE);
                mRootView.setClickable(true);
                if (mGiftSubDialog != null && mGiftSubDialog.getVisibility() == VISIBLE) {
                    mGiftSubDialog.dismiss();
                }

                if (mRechargeDialog != null && mRechargeDialog.getVisibility() == VISIBLE) {
                    mRechargeDialog.release();
                    mRechargeDialog.setVisibility(GONE);
                }

                if (mInsufficientDlg != null && mInsufficientDlg.getVisibility() == VISIBLE) {
                    mInsufficientDlg.setVisibility(GONE);
                }

                if (gameComboBtn.isRunning()) {
                    gameComboBtn.cancelGameComboBtn();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        GiftListDialog.this.startAnimation(outToRightAnim);
    }

    /**
     * 输入框弹窗
     */
    private InputBoxDialog mInputBoxDialog;
    /**
     * Assigned in initView; isCostSuccess shows it and it reports back through confirmBtnClick and
     * cancelBtnClick.
     */
    private InsufficientDialog mInsufficientDlg;

    /**
     * The input dialog is built on first use and reused afterwards. The minimum and maximum from
     * that first call are kept for every later call. A call while it is already showing returns at
     * once.
     */
    private void showInputBoxDialog(int minValue, int maxValue) {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }
        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(mContext, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, minValue, maxValue, new InputBoxDialog.BeyondCallback() {
                @Override
                public void OnBeyond() {
                    // A value above the maximum is reset to 9999 and a toast explains the limit.
                    mInputBoxDialog.setInputText(String.valueOf(DEFAULT_MAX_VALUE));
                    ToastUtils.toastShort(mContext, getString("gss_res_gift_beyond_max_alert"));
                }
            });
            mInputBoxDialog.setOnSendClickListener((view) -> {
                if (mInputBoxDialog != null) {
                    String inputCount = mInputBoxDialog.getInputText();
                    // Empty input leaves the quantity unchanged and keeps the dialog open.
                    if (!TextUtils.isEmpty(inputCount)) {
                        mComboCount.setText(inputCount);
                        mInputBoxDialog.dismiss();
                    }
                }
            });
            // The input is cleared on every dismiss, so the next opening starts empty.
            mInputBoxDialog.setOnDismissListener((dialog) -> {
                if (mInputBoxDialog != null) {
                    mInputBoxDialog.clearInput();
                }
            });
            // Releasing Back closes the dialog and consumes the key; all other keys are passed on.
            mInputBoxDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });
            mInputBoxDialog.initEditText(getString("gss_gift_input_dlg_confirm"), getString("gss_gift_input_dlg_hint"));
        }
        mInputBoxDialog.show();
    }

    /**
     * Set by show(). It is passed to the insufficient overlay and enables or disables the gold and
     * silver panels.
     */
    private boolean paymentEnable;
    /**
     * Set by show(). It decides whether the quantity field is shown when the visible page has
     * items.
     */
    private boolean customQuantitiesEnable;

    /**
     * Handles the overlay's confirm button by type. Types 3 and 4 run the gold panel's click
     * handler, including its network and mode checks. Type 2 registers the current stream id with
     * the view model and retries: it continues a running combo or repeats the full send. Type 1
     * opens the silver panel. The payment argument is not read here.
     */
    @Override
    public void confirmBtnClick(int type, boolean payment) {
        if (type == 4 || type == 3) {
            goldLayout.performClick();
        } else if (type == 2) {
            giftDialogViewModel.addStreamId(GSSLib.getStreamId());
            if (gameComboBtn.isRunning()) {
                gameComboOnclick();
            } else {
                sendGift();
            }
        } else if (type == 1) {
            silverPanelLayout.performClick();
        }
    }

    @Override
    public void cancelBtnClick(int type) {
        // Cancelling types 2 or 4 opens the silver panel; other types do nothing here.
        if (type == 4 || type == 2) {
            silverPanelLayout.performClick();
        }
    }

    /**
     * Drives the LiveData observers: CREATED in the constructor, STARTED in show(), DESTROYED in
     * release().
     */
    private final LifecycleRegistry lifecycleRegistry;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Called with the billing outcome. It hides the loader, then reports to the server: the order
     * id comes from the last createPayment, the pay id from the bill or else mProductId, the
     * reason is the raw code, and the status is SUCCESS only for code "0". The response is only
     * logged, with no UI change or balance refresh.
     */
    public void setBillResult(BillBean billBean) {
        String code = billBean.getCode();
        String msg = billBean.getMsg();
        String productId = billBean.getProductId();
        mOnBillListener.afterBilling();
        LoganHelper.w("setBillResult:: code = " + code + ", msg = " + msg + ", productId = " + (TextUtils.isEmpty(productId) ? mProductId : productId));
        PayCallbackBody body = new PayCallbackBody();
        body.setOrderID(mOrderId);
        if (!TextUtils.isEmpty(productId)) {
            body.setPayID(productId);
        } else {
            body.setPayID(mProductId);
        }
        body.setReason(code);
        body.setStatus(code.equals("0") ? "SUCCESS" : "FAILED");
        AuthApi bsApi = RequestClient.getApi(AuthApi.class, mContext);
        Call<BaseModel<CreatePaymentBean>> createPayment = bsApi.paymentCallback(GSSLib.getAccessToken(), body);
        createPayment.enqueue(new Callback<BaseModel<CreatePaymentBean>>() {
            @Override
            public void onResponse(Call<BaseModel<CreatePaymentBean>> call, Response<BaseModel<CreatePaymentBean>> response) {
                String logId = response.raw().header("x-logid", "");
                LoganHelper.DataStoreModuleReport("rechargeList_paymentCallback", " TotalCost = " +
                        +(response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) +
                        ", x-cost = " + response.raw().header("x-cost", "0") +
                        ", x-logid = " + logId);
                LogHelper.i(TAG, "paymentCallback req code = " + response.code());
                LoganHelper.w("rechargeList_paymentCallback, message: " + response.message());
            }

            @Override
            public void onFailure(Call<BaseModel<CreatePaymentBean>> call, Throwable t) {
                LoganHelper.w("LoganHelper.EVENT_RECHARGE_LIST + \"_paymentCallback\", failure = " + t.getMessage());
            }
        });
    }

    /**
     * The recharge page calls beforeBilling with the product id before billing starts;
     * afterBilling is called here once the result arrives.
     */
    public interface OnBillListener {
        void beforeBilling(String productId);

        void afterBilling();
    }

    /**
     * Refreshes the counters; the result arrives through showBalanceData while the lifecycle is
     * STARTED.
     */
    public void updateBalance() {
        giftDialogViewModel.requestBalanceData(getContext(), false);
    }

    private final Runnable loadingViewTimeout = new Runnable() {
        @Override
        public void run() {
            // Hides the loader only if it is still visible. afterBilling does not remove this
            // callback, so it may run later and find the loader already hidden.
            if (mFullScreenLoading.getVisibility() == View.VISIBLE) {
                mFullScreenLoading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Implemented by the host to show the silver task dialog; both the exchange page and the
     * silver panel forward to it.
     */
    public interface OnRefreshListenr {
        public void showSliverTaskDialog();
    }


    /**
     * dismiss sets GONE at the end of its animation, so this returns true during the slide-out.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Does work only when the panel is hidden or when any flag differs from the stored one. A
     * repeat call with the same flags while visible does nothing and reloads nothing. Example:
     * visible with (false, true, true), a call to show(true, true, true) reloads the panel for a
     * game user.
     */
    public void show(boolean isGameUser,boolean paymentEnable, boolean customQuantitiesEnable) {
        if (!isShowing()||this.isGameUser!=isGameUser||this.paymentEnable!=paymentEnable||this.customQuantitiesEnable!=customQuantitiesEnable) {
            this.isGameUser = isGameUser;
            this.paymentEnable = paymentEnable;
            this.customQuantitiesEnable = customQuantitiesEnable;

            LoganHelper.IXPlayerModuleReport("GiftListGifts", "show_isGameUser-"+isGameUser+"_paymentEnable-"+paymentEnable+"_customQuantitiesEnable"+customQuantitiesEnable);
            // With payment disabled, the gold and silver panels are disabled and their arrow hints
            // hidden.
            goldLayout.setEnabled(paymentEnable);
            silverPanelLayout.setEnabled(paymentEnable);
            mGoldArrowsIcon.setVisibility(paymentEnable ? VISIBLE : GONE);
            mSliverArrowsIcon.setVisibility(paymentEnable ? VISIBLE : GONE);
            mComboCount.setVisibility(customQuantitiesEnable ? VISIBLE : GONE);
            // Moving to STARTED activates the observers. Values the shared view model already
            // holds are delivered at this point, before the new requests complete.
            if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED) {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            }
            // The slide-in plays only when the panel was hidden; a flag change while visible
            // updates and reloads without animation.
            if (!isShowing()) {
                GiftListDialog.this.setVisibility(View.VISIBLE);
                Animation outToRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
                outToRightAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRootView.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRootView.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                GiftListDialog.this.startAnimation(outToRightAnim);
            }
            // For game users both lists are emptied and show loading, so items from the previous
            // load are not visible while the new data is fetched.
            if (isGameUser) {
                mGiftView.setLoadingView();
                if (mAdapter != null) {
                    mAdapter.updateData(new ArrayList<>());
                }
                mPropList.setLoadingView();
                if (mPropAdapter != null) {
                    mPropAdapter.updateData(new ArrayList<>());
                }
            }
            // Three independent requests whose results come back through the observers in any
            // order.
            giftDialogViewModel.requestBalanceData(getContext(), true);
            giftDialogViewModel.requestProperties(getContext());
            ChannelInfo channel = GSSLib.getCurrentChannelInfo();
            Long streamId = null;
            if (channel != null) {
                final String streamID = channel.getStreamID();
                if (!TextUtils.isEmpty(streamID)) {
                    streamId = Long.parseLong(streamID);
                }
            }

            // Requests the gift list with the stream id (0 when none) and 1 or 0 for isGameUser.
            giftDialogViewModel.requestGiftList(getContext(), streamId == null ? 0 : streamId, isGameUser ? 1 : 0);
            // A reopened panel always starts on the gift page; calling refreshTab here updates the
            // tabs and send state right away.
            if (mTabViewPager != null && mTabViewPager.getCurrentItem() != 0) {
                mTabViewPager.setCurrentItem(0);
                refreshTab(0);
            }
        }
    }

    public boolean isGameUser() {
        return isGameUser;
    }

    /**
     * Panel texts are looked up by key through LanguageUtils. Only the network and data error
     * texts come from R.string.
     */
    private String getString(String str) {
        return LanguageUtils.getInstance().getString(str);
    }

    /**
     * Calls dismiss, then sets DESTROYED. LiveData removes observers whose owner is destroyed, so
     * the panel stops receiving view model updates.
     */
    public void release() {
        dismiss();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }


}
