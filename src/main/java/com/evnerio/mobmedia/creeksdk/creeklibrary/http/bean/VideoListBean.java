/*
 * Holds a video list and a streamer map in public, mutable fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.HashMap;
import java.util.List;

/**
 * A list of short videos and their streamers by streamer id.
 */
public class VideoListBean {
    public List<VideoBean> videos;
    /**
     * Keyed by streamer id: streamers.get(video.streamerId) finds a video's streamer and returns
     * null when that id is absent.
     */
    public HashMap<String, StreamerBean> streamers;

    public static class VideoBean {
        public String id;
        public String title;
        public String cover;
        public String url;
        public String streamerId;
    }

    public static class StreamerBean {
        public String id;
        public String name;
        public String avatar;
    }
}
