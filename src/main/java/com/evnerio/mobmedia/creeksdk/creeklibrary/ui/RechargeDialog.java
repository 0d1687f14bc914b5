/*
 * A slide-in panel that, each time it is made visible, fetches the recharge product list over the
 * network, fills a list with it and builds a popup for product details. Clicking a product row
 * reports a BI event through the global game-store listener, then shows or toggles the details
 * popup, positioned against the view given by setContentView. Showing starts a new request and
 * resets the tracked popup row. Hiding, including through the back button, dismisses the popup.
 * The network callback writes the fetched list, details adapter and popup, and the click handlers
 * read them.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.RechargeDetailsAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.RechargePackageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the package adapter's click listener so that row clicks arrive in OnItemClick.
 */
public class RechargeDialog extends ConstraintLayout implements RechargePackageAdapter.OnItemClickListener {
    private static final String TAG = "RechargeDialog";
    /**
     * Replaced on every successful fetch; row positions from the adapter index into it because the
     * adapter is filled from this same list.
     */
    List<RechargeBean.DataBean.RechargeListBean> mData;
    private LinearLayout mResultView;
    private LinearLayout mLoadingView;
    /**
     * Handed to the package adapter when the fetch callback creates it, so it must be set before a
     * response arrives to reach that adapter.
     */
    private GiftListDialog.OnBillListener onBillListener;
    /**
     * Serves as the parent for showing the popup; it must be set before a row is clicked while
     * the popup exists.
     */
    private View mContentView;

    public RechargeDialog(Context context) {
        this(context, null);
    }

    private PopupWindow popWnd;
    /**
     * Row whose details are currently shown, or -1 for none; it is 0 until the first show resets
     * it.
     */
    private int popWndPos;
    /**
     * Created together with the popup, and only after a successful, non-empty fetch.
     */
    private RechargeDetailsAdapter rechargeDetailsAdapter;

    public RechargeDialog(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the layout's children become direct children
        // reachable by findViewById below.
        inflate(context, R.layout.gss_res_recharge_dlg_layout, this);
        mResultView = findViewById(R.id.result_view);
        // Starts with the loading indicator shown and the result message hidden; the fetch
        // callbacks change them.
        mResultView.setVisibility(GONE);

        mLoadingView = findViewById(R.id.dialog_loading);
        mLoadingView.setVisibility(VISIBLE);

        // Consume clicks so they do not reach the views underneath
        setOnClickListener(v -> {

        });

        ImageView backBtn = findViewById(R.id.back_btn);
        TextView tv = findViewById(R.id.dlg_title);
        // The title is a localized format string filled with the currency name from the auth
        // config.
        tv.setText(String.format(LanguageUtils.getInstance().getString("gss_res_recharge_tab"),
                AuthCheckConfig.getInstance(getContext()).getGoldName()));

        // Hiding through setVisibility plays the exit animation; the popup is dismissed separately
        // because it lives in its own window.
        backBtn.setOnClickListener(v -> {
            this.setVisibility(GONE);
            hideDetailsInfo();
        });

    }

    public void setContentView(View view) {
        mContentView = view;
    }

    /**
     * Runs asynchronously; Retrofit on Android delivers onResponse and onFailure on the main
     * thread, which is why the callbacks touch views directly.
     */
    private void createData(Context context) {
        DataApi api = RequestClient.getApi(DataApi.class, context);
        Call<RechargeBean> call = api.getProducts();
        call.enqueue(new Callback<RechargeBean>() {
            @Override
            public void onResponse(Call<RechargeBean> call, Response<RechargeBean> response) {
                // Logs the round-trip time from the raw response timestamps plus the server's
                // x-cost and x-logid headers, with defaults when a header is missing.
                LoganHelper.DataStoreModuleReport("rechargeList",
                        "fromAudio TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                                + ", x-cost = " + response.raw().header("x-cost", "0")
                                + ", x-logid = " + response.raw().header("x-logid", ""));
                hideLoadingView();
                // A missing body or any nonzero code is handled the same way as an empty list.
                if (response.body() == null || response.body().getCode() != 0) {
                    LoganHelper.DataStoreModuleReport("rechargeList", "onFailure:" + response.message());
                    setEmptyView();
                    return;
                }
                RechargeBean body = response.body();
                mResultView.setVisibility(GONE);
                mData = body.getData().getRechargeList();
                if (mData == null || mData.isEmpty()) {
                    setEmptyView();
                    return;
                }
                RecyclerView testListView = findViewById(R.id.pack_list);
                // A new list adapter is built on every successful fetch, taking the bill listener
                // as it stands at this moment.
                RechargePackageAdapter adapter = new RechargePackageAdapter(getContext(), onBillListener);
                adapter.setOnItemClickListener(RechargeDialog.this);
                testListView.setAdapter(adapter);
                testListView.setLayoutManager(new LinearLayoutManager(getContext()));
                adapter.setData(mData);

                // Covers the case where the adapter reports no rows even though the fetched list
                // was not empty.
                if (adapter.getItemCount() == 0) {
                    setEmptyView();
                    LoganHelper.DataStoreModuleReport("rechargeList", "Empty");
                    return;
                }

                // Inflated without a parent, so the popup's size is set explicitly in
                // showDetailsInfo instead of coming from the layout root.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.gss_res_recharge_details_layout, null);
                RecyclerView detailsView = view.findViewById(R.id.rcv_recharge_details_list);
                rechargeDetailsAdapter = new RechargeDetailsAdapter(getContext());
                detailsView.setLayoutManager(new LinearLayoutManager(getContext()));
                detailsView.setAdapter(rechargeDetailsAdapter);
                // A fresh popup replaces the field's earlier one on each successful fetch.
                popWnd = new PopupWindow(getContext());
                popWnd.setBackgroundDrawable(null);
                popWnd.setContentView(view);

                LoganHelper.DataStoreModuleReport("rechargeList", "Success!");
            }

            @Override
            public void onFailure(Call<RechargeBean> call, Throwable t) {
                setEmptyView();
                LogHelper.i(TAG, "failed: " + t.getMessage());
                LoganHelper.DataStoreModuleReport("rechargeList", "onFailure:: " + t.getMessage());
            }
        });
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(GONE);
    }

    /**
     * Shows the empty-state message; the list itself is left as it is.
     */
    private void setEmptyView() {
        mResultView.setVisibility(VISIBLE);
        LoganHelper.IXPlayerModuleReport("RechargeList", "list_empty");
        TextView tips = findViewById(R.id.gift_list_result_tips);
        tips.setText(LanguageUtils.getInstance().getString("gss_res_product_list_empty"));
    }

    public void setOnBillListener(GiftListDialog.OnBillListener billListener) {
        this.onBillListener = billListener;
    }

    /**
     * Does nothing for a null or empty id, or when no game-store listener is registered.
     */
    private void broadcastGame(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        GSSGameStoreRequestListener callback = GSSLib.getGamestoreListener();

        if (null != callback) {
            JsonObject data = new JsonObject();
            data.addProperty("productID", productId);

            callback.onBIEvent("product", data);
        }
    }

    private void showDetailsInfo(View view, int position) {
        // A null entry stops here, before any event is reported.
        RechargeBean.DataBean.RechargeListBean listBean = mData.get(position);
        if (null == listBean) return;

        // The BI event is sent for every non-null row clicked, even when the row has no props and
        // no popup follows.
        broadcastGame(listBean.getProductID());

        List<RechargeBean.DataBean.RechargeListBean.PropsBean> listBeans = listBean.getProps();

        if (null == listBeans || listBeans.isEmpty()) return;

        // A second click on the row already shown clears the tracked row and refreshes the details
        // without showing the popup again. For example, clicks on row 2, 2, 2 show the popup,
        // reset to -1, then show it again.
        if (popWndPos == position) {
            popWndPos = -1;
            rechargeDetailsAdapter.notifyDataSetChanged(listBeans);
            return;
        }

        // Only true once a successful fetch has built the popup; before that, clicks only report
        // the BI event.
        if (popWnd != null) {
            // Width is a fixed 133 dp converted to pixels; height wraps the details list.
            int x = Utils.dp2px(getContext(), 133.0F);
            int y = LayoutParams.WRAP_CONTENT;
            popWnd.setWidth(x);
            popWnd.setHeight(y);
            popWnd.setOutsideTouchable(true);
            rechargeDetailsAdapter.notifyDataSetChanged(listBeans);
            // The vertical position is measured against the popup's own content; mContentView is
            // the parent passed to showAtLocation.
            int[] futurePopPos = calculatePopWindowPos(view, popWnd.getContentView());
            // With END and TOP gravity the x value is an offset from the right edge, so the
            // popup's right side sits one row-width in from that edge.
            popWnd.showAtLocation(mContentView, Gravity.END | Gravity.TOP, futurePopPos[0], futurePopPos[1]);
            popWndPos = position;
        }
    }

    /**
     * Does nothing when no popup has been created yet.
     */
    private void hideDetailsInfo() {
        if (popWnd != null) {
            popWnd.dismiss();
        }
    }

    /**
     * Drops the popup and the tracked row; a later show builds a new popup once its fetch
     * succeeds.
     */
    public void release() {
        hideDetailsInfo();
        popWnd = null;
        popWndPos = -1;
    }

    /**
     * pos is the adapter position, used directly as an index into mData.
     */
    @Override
    public void OnItemClick(View view, int pos) {
        LoganHelper.IXPlayerModuleReport("RechargeList", "product_item_click: " + pos);
        showDetailsInfo(view, pos);
    }

    /**
     * 计算PopupWindow的显示位置
     *
     * @param anchorView  依赖的View
     * @param contentView PopupWindow要显示的内容
     */
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int anchorWidth = anchorView.getWidth();
        // 获取屏幕的高宽
        final int screenHeight = DeviceUtils.getScreenHeightPixels(anchorView.getContext());
        final int screenWidth = DeviceUtils.getScreenWidthPixels(anchorView.getContext());
        // 测量contentView
        contentView.measure(0, 0);

        // 计算contentView的高宽
        final int contentHeight = contentView.getMeasuredHeight();
        final int contentWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < contentHeight);
        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - contentHeight;
        } else {
            // The added and subtracted heights cancel, so a downward popup's top lines up with the
            // anchor's top.
            windowPos[1] = anchorLoc[1] + anchorHeight - anchorHeight;
        }
        // The anchor's width becomes the x value, which the caller uses as an offset from the
        // right edge.
        windowPos[0] = anchorWidth;
        return windowPos;
    }

    /**
     * Every request to become visible starts a new fetch, even when the view is already visible.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            LoganHelper.IXPlayerModuleReport("RechargeList", "show");
            createData(getContext());
            // Cleared so that the first click on the refreshed list shows the popup instead of
            // toggling it off.
            popWndPos = -1;
        }
        super.setVisibility(visibility);
        Animation animation = null;
        if (visibility == VISIBLE) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
        }
        // Started after the visibility change: entering from the right when shown and leaving to
        // the right otherwise, with listeners that take no action.
        this.startAnimation(animation);
    }
}
