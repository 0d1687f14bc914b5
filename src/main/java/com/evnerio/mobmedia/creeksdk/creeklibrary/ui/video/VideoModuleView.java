/*
 * Shows the short-video page as three layers: a centred text naming the video playing and its
 * streamer, a back button, and a stub the list page inflates into over them. initData must run
 * before show or showList, since the list presenter is built lazily from the owner and shared view
 * model it stores. show and the presenter's playVideo replace the current list and streamer map
 * and pass one video to play, which sets the text and uploads a watch event. close clears the
 * current video, so a later list dismissal closes the page.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.VideoListWebPresenter;

import java.util.HashMap;
import java.util.List;

/**
 * The short-video page (258): the video playing (its title and streamer; the videos of a list
 * follow one another), the back button (R.id.back) and the list page over it. Playing, the list's
 * open and close and follows are uploaded as video analytics (VideoLogUtil).
 */
public class VideoModuleView extends FrameLayout {
    public interface PageStatusListener {
        void onClose();
    }

    private final TextView playing;
    private final ViewStub listStub;
    private PageStatusListener pageStatusListener;
    private VideoListWebPresenter presenter;
    private VideoFeedViewModel viewModel;
    private LifecycleOwner owner;
    /**
     * videos and streamers come from the same list and are replaced together; current is null
     * while nothing plays, and that decides what dismissing the list does.
     */
    private List<VideoListBean.VideoBean> videos;
    private HashMap<String, VideoListBean.StreamerBean> streamers;
    private VideoListBean.VideoBean current;
    private boolean paused;

    public VideoModuleView(Context context) {
        super(context);
        playing = new TextView(context);
        playing.setGravity(Gravity.CENTER);
        playing.setTextColor(0xFFFFFFFF);
        // Children are added bottom to top, and a FrameLayout draws later children over earlier
        // ones, so the list stub, added last, covers the text and the back button.
        addView(playing, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView back = new TextView(context);
        back.setId(R.id.back);
        back.setText("<");
        back.setTextColor(0xFFFFFFFF);
        back.setTextSize(24);
        back.setPadding(24, 12, 24, 12);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        listStub = new ViewStub(context, R.layout.gss_res_web_video_list_layout);
        addView(listStub, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageStatusListener(PageStatusListener listener) {
        pageStatusListener = listener;
    }

    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        // The view model comes from the library's global store, so every provider over that store
        // returns the same VideoFeedViewModel and its list data.
        viewModel = new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory())
                .get(VideoFeedViewModel.class);
    }

    private VideoListWebPresenter presenter() {
        // Built once on first use from owner and viewModel, so initData must have run; later calls
        // reuse the same presenter.
        if (presenter == null) {
            presenter = new VideoListWebPresenter(owner, viewModel, listStub, new VideoListWebPresenter.ActionListener() {
                @Override
                public void playVideo(String type, int index, int streamerId) {
                    // The type picks the list by substring: one containing "featured" reads the
                    // recommended list, "followed" the followed list, and anything else the new
                    // list, so "tab_followed" reads followListResponseLiveData.
                    VideoListBean list = type.contains("featured") ? viewModel.recommendListResponseLiveData.getValue()
                            : type.contains("followed") ? viewModel.followListResponseLiveData.getValue()
                            : viewModel.newListResponseLiveData.getValue();
                    // An index outside the list, or a list not loaded yet, is ignored and the
                    // current video stays.
                    if (list != null && list.videos != null && index >= 0 && index < list.videos.size()) {
                        videos = list.videos;
                        streamers = list.streamers;
                        play(list.videos.get(index));
                    }
                }

                @Override
                public void subscribeChange(String streamerId, boolean status) {
                    // The id is parsed as a long; a non-numeric id throws NumberFormatException
                    // before the follow event is uploaded.
                    RequestUtils.getLiveViewModel().changeSubscribeData(Long.parseLong(streamerId), status);
                    VideoLogUtil.uploadEvent(getContext(), VideoLogUtil.EVENT_TYPE_CLICK,
                            status ? VideoLogUtil.EVENT_FOLLOW : VideoLogUtil.EVENT_UNFOLLOW);
                }

                @Override
                public void onDismiss() {
                    // Dismissing the list closes the page only when nothing is playing; over a
                    // playing video the video stays.
                    if (current == null && pageStatusListener != null) {
                        pageStatusListener.onClose();
                    }
                }
            });
        }
        return presenter;
    }

    /** Plays a video of a list (the list's first where none is given). */
    public void show(BaseModel<VideoListBean> value, VideoListBean.VideoBean playItem, String source, boolean liveOn) {
        VideoListBean list = value != null ? value.getData() : null;
        videos = list != null ? list.videos : null;
        streamers = list != null ? list.streamers : null;
        // The given item wins; without one the list's first video plays; with neither, the list
        // page opens instead.
        VideoListBean.VideoBean item = playItem != null ? playItem : videos != null && !videos.isEmpty() ? videos.get(0) : null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("live_on", liveOn);
        // This show event goes up before any watch event that play sends.
        VideoLogUtil.uploadEvent(getContext(), VideoLogUtil.EVENT_TYPE_CLICK, VideoLogUtil.EVENT_SHOW_VIDEO_PAGE, params);
        if (item != null) {
            play(item);
        } else {
            presenter().openVideoList(VideoListWebPresenter.PageType.LIST, null, false);
        }
    }

    /** Opens the list page (all, or one streamer's). */
    public void showList(VideoListWebPresenter.PageType type, String streamerId, String streamerName) {
        presenter().openVideoList(type, streamerId, streamerName, false, null);
    }

    private void play(VideoListBean.VideoBean video) {
        current = video;
        // The streamer is looked up by the video's streamerId in the list's map; a missing map, id
        // or entry leaves only the title.
        VideoListBean.StreamerBean streamer = streamers != null && video.streamerId != null ? streamers.get(video.streamerId) : null;
        playing.setText(video.title + (streamer != null ? "\n" + streamer.name : ""));
        HashMap<String, Object> params = new HashMap<>();
        params.put("video_id", video.id);
        VideoLogUtil.uploadEvent(getContext(), VideoLogUtil.EVENT_TYPE_PLAY, VideoLogUtil.EVENT_VIDEO_WATCH, params);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void close() {
        current = null;
        // Resets the text to the localized video tab name; with current null, the next list
        // dismissal closes the page.
        playing.setText(LanguageUtils.getInstance().getString("gss_res_video_tab"));
    }
}
