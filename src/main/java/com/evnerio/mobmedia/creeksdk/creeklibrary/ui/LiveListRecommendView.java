/*
 * Shows recommended channels in a vertical list that has both refresh and load-more turned off.
 * The empty placeholder is sized to match one list item and stays visible while the list is short.
 * Channel selection and item-view reset are passed through to LiveRecListAdapter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.List;

/**
 * description 相关直播列表推荐
 */
public class LiveListRecommendView extends FrameLayout {
    private RefreshRecyclerView recyclerView;
    private LinearLayout empty_view;
    private LiveRecListAdapter mLiveRecListAdapter;

    public LiveListRecommendView(@NonNull Context context) {
        super(context);
        init();
    }

    public LiveListRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_rec_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        TextView tipTextView = findViewById(R.id.text_empty_tip);
        tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        // Item height is a quarter of the full screen height (from the system display metrics, not
        // this view) minus 24 dp and 34 dp. Width keeps a 140:76 ratio, and 2 dp is added to each
        // side. Example: with a 2400 px screen where those dp values come to 72 and 102 px, the
        // height is (2400 − 174) / 4 = 556. The width is then 556 × 140 / 76 = 1024 + 6 = 1030,
        // and the height becomes 562.
        int height = (int) ((Resources.getSystem().getDisplayMetrics().heightPixels - SmartUtil.dp2px(24) - SmartUtil.dp2px(34)) / (4D));
        int width = height * (140) / 76 + SmartUtil.dp2px(2);
        height = height + SmartUtil.dp2px(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = SmartUtil.dp2px(6);
        empty_view.setLayoutParams(params);
        mLiveRecListAdapter = new LiveRecListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mLiveRecListAdapter);
        // Left empty, and refresh is disabled above, so pulling never loads anything.
        recyclerView.setOnRefreshListener(refreshLayout -> {

        });
    }

    public void clearListPosition() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * The empty placeholder is hidden only when there are more than three items. With one to three
     * it shows below the items. A null or empty list leaves the adapter's previous items in place
     * and only shows the placeholder.
     */
    public void setData(List<ChannelInfoBean> data) {
        if (data != null && data.size() > 0) {
            mLiveRecListAdapter.setData(data);
            if (data.size() > 3) {
                empty_view.setVisibility(GONE);
            } else {
                empty_view.setVisibility(VISIBLE);
            }
        } else {
            empty_view.setVisibility(VISIBLE);
        }
    }

    /**
     * The listener is stored on the adapter, which decides when it fires.
     */
    public void onSelectChannel(LiveRecListAdapter.ChannelSelectListener channelSelectListener) {
        if (mLiveRecListAdapter != null)
            mLiveRecListAdapter.setChannelSelectListener(channelSelectListener);
    }

    public void resetItemView() {
        if (mLiveRecListAdapter != null)
            mLiveRecListAdapter.resetItemView();
    }
}
