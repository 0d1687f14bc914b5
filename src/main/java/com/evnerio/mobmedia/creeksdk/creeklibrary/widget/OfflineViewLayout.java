/*
 * Shows a panel that holds either a guide button or a horizontal list of short videos, built from
 * a shared LiveData cache in the live view model from RequestUtils. initData stores the lifecycle
 * owner and registers the observer, and both showOffline and the observer switch between the two
 * layouts through showList. showOffline also asks for a fresh list, so the observer repaints the
 * list when the response lands. Taps on the guide, on more, or on a video open page 258 through
 * GSSLib.openPage. initData should run before showOffline, since every list request uses the
 * stored owner.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ShortVideoAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;

public class OfflineViewLayout extends FrameLayout {

    private View offlineBtnLayout;
    /**
     * Set by initData and passed to every requestShortVideoList call; null until then.
     */
    private LifecycleOwner owner;
    /**
     * Created on the first data update and reused; later updates only replace its lists.
     */
    private ShortVideoAdapter shortVideoAdapter;
    private View offlineListLayout;
    private RecyclerView videoListView;
    private LinearLayout offlineLayout;

    public OfflineViewLayout(Context context) {
        super(context);
        initView();
    }

    public OfflineViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OfflineViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.gss_res_offline_view_layout, this);

        TextView contentNoticeText = findViewById(R.id.tv_label_content);
        String text = LanguageUtils.getInstance().getString("gss_res_guide_short_video_content");
        contentNoticeText.setText(text);

        offlineLayout = findViewById(R.id.ll_offline_layout);
        // The guide tap opens the video page without requesting a fresh list.
        offlineLayout.setOnClickListener(view -> {
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", "guide click to show.");
            openVideoList();
        });
        videoListView = findViewById(R.id.rv_video_list);
        LinearLayoutManager data_list_grid_layout = new LinearLayoutManager(getContext());
        data_list_grid_layout.setOrientation(RecyclerView.HORIZONTAL);
        videoListView.setLayoutManager(data_list_grid_layout);

        TextView tvTitleText = findViewById(R.id.tv_title_text);
        String titleText = LanguageUtils.getInstance().getString("gss_res_highlights_string");
        tvTitleText.setText(titleText);

        TextView moreView = findViewById(R.id.tv_more);
        String moreViewText = LanguageUtils.getInstance().getString("gss_res_more_string");
        moreView.setText(moreViewText);

        // Unlike the guide tap, this requests a fresh list before opening the page.
        moreView.setOnClickListener(view -> {
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", "guide more to show.");
            RequestUtils.requestShortVideoList(getContext(), owner);
            openVideoList();
        });

        offlineBtnLayout = findViewById(R.id.cl_offline_btn_layout);
        offlineListLayout = findViewById(R.id.cl_offline_list_layout);
    }

    /**
     * Ignores updates while the panel is GONE, so a hidden panel does not swap layouts; a
     * successful response with data and the video function on shows the list, and anything else
     * falls back to the button layout.
     */
    private final Observer<BaseModel<VideoListBean>> observer = new Observer<BaseModel<VideoListBean>>() {
        @Override
        public void onChanged(BaseModel<VideoListBean> videoListBean) {
            if (getVisibility() == View.GONE) {
                return;
            }
            if (AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff() && videoListBean.isSuccess() && videoListBean.getData() != null) {
                VideoListBean data = videoListBean.getData();
                if (data != null){
                    updateData(data.videos, data.streamers);
                    showList(true);
                }
            } else {
                showList(false);
            }

        }
    };

    private void openVideoList() {
        OpenVideoDetails gssVideoDetails = new OpenVideoDetails();
        // Opens page 258 with an empty OpenVideoDetails.
        GSSLib.openPage(258, gssVideoDetails);
    }


    public void initData(LifecycleOwner lifecycleOwner) {
        owner = lifecycleOwner;
        // LiveData.observe ties the observer to the owner's lifecycle, so updates stop once that
        // owner is destroyed.
        RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().observe(lifecycleOwner, observer);
    }


    public void showOffline(boolean isShow) {
        if (isShow) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            // With the function off, no request is made, the list is hidden and the guide area is
            // removed too, so only the outer button layout stays visible.
            boolean videoFunctionOnoff = AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff();
            if (videoFunctionOnoff) {
                RequestUtils.requestShortVideoList(getContext(), owner);
            }
            // Cached data from an earlier successful request is shown at once; the request above
            // may replace it later through the observer.
            VideoListBean videoInfo = getVideoInfo();

            if (videoFunctionOnoff && videoInfo != null) {
                showList(true);
                updateData(videoInfo.videos,videoInfo.streamers);
            } else {
                showList(false);
                offlineLayout.setVisibility(videoFunctionOnoff ? View.VISIBLE : View.GONE);
            }
        } else {
            if (getVisibility() != View.GONE) {
                setVisibility(GONE);
            }
        }
    }

    private void showList(boolean show) {
        if (show) {
            offlineBtnLayout.setVisibility(GONE);
            offlineListLayout.setVisibility(VISIBLE);
        } else {
            offlineBtnLayout.setVisibility(VISIBLE);
            offlineListLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns the cached data only for a successful response that carries data, else null.
     */
    private VideoListBean getVideoInfo() {
        BaseModel<VideoListBean> value = RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().getValue();
        if (value != null && value.isSuccess() && value.getData() != null) {
            VideoListBean data = value.getData();
            if (data != null){
                return data;
            }
        }
        return null;
    }

    private void updateData(List<VideoListBean.VideoBean> videos, HashMap<String, VideoListBean.StreamerBean> streamers) {

        // The first update creates the adapter and its click handler; later updates reuse it.
        if (shortVideoAdapter == null) {
            shortVideoAdapter = new ShortVideoAdapter(getContext(), videos, streamers);
            shortVideoAdapter.setAdapterOnclickInterface(new ShortVideoAdapter.AdapterOnclickInterface() {
                @Override
                public void onclick(VideoListBean.VideoBean videoBean) {
                    // Refreshes the cache, then opens page 258 with the currently cached response,
                    // the clicked video, the string "live_not_stream" and false.
                    RequestUtils.requestShortVideoList(getContext(), owner);
                    OpenVideoBean openVideoBean = new OpenVideoBean(RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().getValue(), videoBean, "live_not_stream", false);
                    GSSLib.openPage(258, openVideoBean);
                }
            });
            videoListView.setAdapter(shortVideoAdapter);
        } else {
            shortVideoAdapter.updateList(videos, streamers);
        }
    }

}
