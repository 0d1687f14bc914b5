package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

/**
 * What the video page (258) opens from a list: the list, the video to play, where it came from
 * and whether the streamer is live.
 */
public class OpenVideoBean {
    private final BaseModel<VideoListBean> value;
    private final VideoListBean.VideoBean playItem;
    private final String fromSource;
    private final boolean liveOn;

    public OpenVideoBean(BaseModel<VideoListBean> value, VideoListBean.VideoBean playItem, String fromSource, boolean liveOn) {
        this.value = value;
        this.playItem = playItem;
        this.fromSource = fromSource;
        this.liveOn = liveOn;
    }

    public BaseModel<VideoListBean> getValue() {
        return value;
    }

    public VideoListBean.VideoBean getPlayItem() {
        return playItem;
    }

    public String getFromSource() {
        return fromSource;
    }

    public boolean isLiveOn() {
        return liveOn;
    }
}
