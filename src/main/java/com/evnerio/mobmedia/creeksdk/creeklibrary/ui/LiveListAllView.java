/*
 * Shows a four-column grid of live channels fetched from the home-channels API, with a row of type
 * tabs above it. load() resets the type to "ALL" and starts a pull-refresh whose listener calls
 * loadData(curType); loadData goes through requestChannels and then fills the grid, builds the
 * tabs once from the first successful response, or shows an error tip. Tab taps change curType and
 * fetch again, and each callback drops its result unless its type still equals curType, so a late
 * reply for an older tab never overwrites the newer one. setOwner must be called before loading,
 * because requestChannels discards every result while the owner is null or destroyed. Item clicks
 * and the close button are passed on through LiveListInterface.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveAllListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description 观看更多
 */
public class LiveListAllView extends FrameLayout {
    private RefreshRecyclerView recyclerView;
    private LinearLayout empty_view;
    private ImageView img_empty_tip;
    private CommonLoadingView loading_view;
    private LiveAllListAdapter mLiveAllListAdapter;
    private LiveListInterface mLiveListInterface;
    private TextView tipTextView;
    /**
     * Type being shown. Each response is compared against it so that only the latest requested
     * tab's data is applied.
     */
    private String curType = "ALL";
    /**
     * Tag of the tab highlighted last, used to find that tab and un-highlight it when another tab
     * is tapped.
     */
    private String lastType = "";
    /**
     * Filled once from the first successful response that carries types. While it is non-empty the
     * tab row is never rebuilt.
     */
    private List<ChannelInfoList.ChannelType> types = new ArrayList<>();
    private LinearLayout gss_id_live_tab;
    /**
     * requestChannels reads this through getOwner() and drops any result while it is null or its
     * lifecycle is DESTROYED.
     */
    private LifecycleOwner owner;
    private HorizontalScrollView list_scroll;
    /**
     * Holds one bean whose channel ID is -1, created in init. It is shown in place of real results
     * while a tab loads and when a request returns nothing or fails.
     */
    List<ChannelInfoBean> dataList = new ArrayList<>();

    public LiveAllListAdapter getLiveAllListAdapter() {
        return mLiveAllListAdapter;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public void setOwner(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public LiveListAllView(@NonNull Context context) {
        super(context);
        init();
    }

    public LiveListAllView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListAllView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the placeholder item, inflates the layout and wires the close button, pull-refresh
     * and item clicks. The close button hides this view before notifying the listener, so close()
     * is always called on an already hidden view.
     */
    private void init() {
        ChannelInfoBean channelInfoBean = new ChannelInfoBean();
        channelInfoBean.setChannelID(-1L);
        dataList.clear();
        dataList.add(channelInfoBean);
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_all_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        img_empty_tip = findViewById(R.id.img_empty_tip);
        tipTextView = findViewById(R.id.text_empty_tip);
        list_scroll = findViewById(R.id.list_scroll);
        StrokeTextView title_view = findViewById(R.id.text_list);
        tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        title_view.setText(LanguageUtils.getInstance().getString("gss_res_watch_rec_live_string"));
        gss_id_live_tab = findViewById(R.id.gss_id_live_tab);
        findViewById(R.id.gss_id_live_rec_bt).setOnClickListener(v -> {
            setVisibility(GONE);
            if (mLiveListInterface != null) {
                mLiveListInterface.close();
            }
        });
        // Only pull-to-refresh fetches, and it always reloads curType rather than a fixed type.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setOnRefreshListener((RefreshLayout refreshLayout) -> loadData(curType));
        mLiveAllListAdapter = new LiveAllListAdapter();
        mLiveAllListAdapter.setOnItemClickListener((channelInfoBean1, index) -> {
            if (mLiveListInterface != null) {
                mLiveListInterface.onItemClick(channelInfoBean1, index);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(mLiveAllListAdapter);
        ImageView iv_close_image_bg = findViewById(R.id.iv_close_image_bg);
        CenterCrop centerCrop = new CenterCrop();
        // optionalTransform applies CenterCrop to static images and, through
        // WebpDrawableTransformation, to animated WebP frames. Resource types with no matching
        // transformation are left unchanged instead of failing the load.
        Glide.with(getContext()).load(R.drawable.gss_res_close_live_btn_bg).placeholder(R.drawable.gss_res_icon_live_right_all)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(iv_close_image_bg);
    }

    /**
     * Shows the placeholder, sets the grid header to 658 dp wide and hides the empty tip. It then
     * resets to "ALL" and triggers a refresh, which runs loadData("ALL"). lastType is set to "ALL"
     * so that the first tab tap un-highlights the tab tagged "ALL", if there is one.
     */
    public void load() {
        mLiveAllListAdapter.setData(dataList);
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width = Utils.dp2px(getContext(), 658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
        empty_view.setVisibility(GONE);
        TextView lastTv = gss_id_live_tab.findViewWithTag(lastType);
        if (lastTv != null) {
            lastTv.setTextColor(Color.parseColor("#7B7B7B"));
            lastTv.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
        }
        TextView allTv = gss_id_live_tab.findViewWithTag("ALL");
        if (allTv != null) {
            allTv.setTextColor(Color.parseColor("#FFA94D"));
            allTv.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
        }
        curType = "ALL";
        recyclerView.autoRefresh();
        lastType = curType;
    }

    /**
     * Both callbacks always end the refresh animation and hide the loading spinner first, even for
     * stale replies. Example: the user taps tab A and then tab B before A returns. A's reply
     * arrives while curType is B, so only the spinner is cleared and the grid keeps B's
     * placeholder until B answers.
     */
    public void loadData(String type) {
        requestChannels(type, getContext(), getOwner(), new RequestUtils.DataStateInterface() {
            @Override
            public void onSuccess(BaseModel model) {
                recyclerView.finishRefresh();
                loading_view.setVisibility(GONE);
                if (!curType.equals(type)) {
                    return;
                }
                Object data = model.getData();
                if (data instanceof ChannelInfoList) {
                    ChannelInfoList channelInfoList = (ChannelInfoList) data;
                    List<ChannelInfoBean> datas = channelInfoList.getChannelInfoBeans();
                    List<ChannelInfoList.ChannelType> list = channelInfoList.getChannelTypeList();
                    // Tabs are built only on the first success that brings a non-empty type list.
                    // Later responses reuse the existing row and its click handlers.
                    if (types.size() == 0) {
                        gss_id_live_tab.removeAllViews();
                        if (list != null && list.size() > 0) {
                            types.addAll(list);
                            gss_id_live_tab.setVisibility(VISIBLE);
                            for (ChannelInfoList.ChannelType channelType : types) {
                                String name = channelType.getName();
                                // A type with an empty name stays in types but gets no tab, so it
                                // can never be selected.
                                if (TextUtils.isEmpty(name)) continue;
                                TextView textView = new TextView(getContext());
                                textView.setText(name);
                                textView.setTextSize(10);
                                // The tab whose type matches the request is highlighted at build
                                // time. On the first load this is the tab tagged "ALL", if the
                                // server sends one.
                                if (type.equals(channelType.getType())) {
                                    textView.setTextColor(Color.parseColor("#FFA94D"));
                                    textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                                } else {
                                    textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_7B7B7B));
                                }
                                textView.setGravity(Gravity.CENTER);
                                // The type is used as the tag so findViewWithTag(lastType) can
                                // locate this tab again later.
                                textView.setTag(channelType.getType());
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the tab that is already current does nothing.
                                        if (!curType.equals(textView.getTag())) {
                                            curType = (String) textView.getTag();
                                            empty_view.setVisibility(GONE);
                                            // Swaps in the placeholder right away so the previous
                                            // type's channels are not shown while the new type
                                            // loads.
                                            mLiveAllListAdapter.setData(dataList);
                                            textView.setTextColor(Color.parseColor("#FFA94D"));
                                            textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                                            TextView tv = gss_id_live_tab.findViewWithTag(lastType);
                                            if (tv != null) {
                                                tv.setTextColor(Color.parseColor("#7B7B7B"));
                                                tv.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                                            }
                                            lastType = curType;
                                            Log.e("aaa", "curType:" + curType);
                                            loading_view.setVisibility(VISIBLE);
                                            // Calls loadData directly instead of starting a
                                            // pull-refresh, so loading_view serves as the progress
                                            // indicator here.
                                            loadData(curType);
                                        }
                                    }
                                });
                                gss_id_live_tab.addView(textView);
                                // Each tab is 70 by 22 dp with a 10 dp gap on its right.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SmartUtil.dp2px(70), SmartUtil.dp2px(22));
                                params.rightMargin = SmartUtil.dp2px(10);
                                textView.setLayoutParams(params);
                            }
                        }

                    }
                    // Runs on every matching success, whether or not tabs were built. A null or
                    // empty channel list ends in the empty state.
                    setData(datas);
                }
            }

            @Override
            public void onFailure(String message) {
                recyclerView.finishRefresh();
                loading_view.setVisibility(GONE);
                if (!curType.equals(type)) {
                    return;
                }
                // If no tabs were ever built, the tab row is hidden, so a failed first load shows
                // only the error tip.
                if(types.size() == 0) {
                    gss_id_live_tab.setVisibility(GONE);
                }
                mLiveAllListAdapter.setData(dataList);
                empty_view.setVisibility(VISIBLE);
                img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_net_err);
                tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_net_string"));
            }
        });
    }

    /**
     * A non-empty list replaces the grid contents and shows the tab scroll row. Null or empty
     * falls back to the placeholder with the "no live" image and text, which also replaces any
     * network-error tip. The header width is set to 658 dp on every call.
     */
    public void setData(List<ChannelInfoBean> data) {
        if (data != null && data.size() > 0) {
            mLiveAllListAdapter.setData(data);
            empty_view.setVisibility(GONE);
            list_scroll.setVisibility(VISIBLE);
        } else {
            mLiveAllListAdapter.setData(dataList);
            empty_view.setVisibility(VISIBLE);
            img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_empty);
            tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        }
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width = Utils.dp2px(getContext(), 658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
    }

    public void setLiveListInterface(LiveListInterface liveListInterface) {
        mLiveListInterface = liveListInterface;
    }

    /**
     * Callbacks for the host. onItemClick receives the bean and the index passed on by the
     * adapter, and close follows the close button after this view has been hidden.
     */
    public interface LiveListInterface {
        void onItemClick(ChannelInfoBean channelInfoBean, int index);

        void close();
    }

    /**
     * Sends the type as a query parameter only when it is non-empty, then enqueues the call. Every
     * response is logged with its round-trip time (received minus sent time), the x-cost header
     * (default "0") and x-logid. A callback is reached only when the call was not cancelled and
     * the owner is alive. onSuccess needs an HTTP success, a non-null body and model.isSuccess().
     * Otherwise onFailure gets the model's message, or the HTTP status message if the body is
     * missing.
     */
    private void requestChannels(String type, Context context
            , LifecycleOwner owner, RequestUtils.DataStateInterface dataStateInterface) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        RequestClient.getApi(AuthApi.class, context).getHomeChannels(map).enqueue(new Callback<BaseModel<ChannelInfoList>>() {
            @Override
            public void onResponse(Call<BaseModel<ChannelInfoList>> call, Response<BaseModel<ChannelInfoList>> response) {
                if (call.isCanceled()) {
                    return;
                }
                String logId = response.raw().header("x-logid", "");
                LoganHelper.DataStoreModuleReport("getChannels_V2", " TotalCost = " +
                        (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                        + ", x-cost = " + response.raw().header("x-cost", "0")
                        + ", x-logid = " + logId);
                if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_Lifecycle_DESTROYED-logId-" + logId);
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel model = response.body();
                    if (model.isSuccess()) {
                        LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success-logId-" + logId);
                        if (dataStateInterface != null) {
                            dataStateInterface.onSuccess(model);
                        }
                    } else {
                        LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-failure-" + model.getMessage());
                        if (dataStateInterface != null) {
                            dataStateInterface.onFailure(model.getMessage());
                        }
                    }
                } else {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-sever-failure-" + response.message());
                    if (dataStateInterface != null) {
                        dataStateInterface.onFailure(response.message());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseModel<ChannelInfoList>> call, Throwable t) {
                // A cancelled call reports nothing and calls neither callback.
                if (call.isCanceled()) {
                    return;
                }
                LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-net-failure-"
                        + t.getMessage());
                if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_failure_DESTROYED-message-" + t.getMessage());
                    return;
                }
                if (dataStateInterface != null) {
                    dataStateInterface.onFailure(t.getMessage());
                }
            }
        });
    }
}
