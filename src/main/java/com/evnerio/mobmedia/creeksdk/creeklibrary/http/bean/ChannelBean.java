/*
 * Holds a channel join or refresh result: a nullable code and message, and on success a DataBean
 * with the stream, streamer, Agora channel, lottery and game boxes. Outside code can only read
 * these fields, since none has a setter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

/**
 * The answer to joining or refreshing a channel: code 0 with the channel, or a code and message.
 */
public class ChannelBean {
    /**
     * Integer rather than int, so it is null when no code was set, and unboxing it to compare with
     * 0 would then throw NullPointerException.
     */
    private Integer code;
    private String message;
    /**
     * Null unless set; every channel detail is reached through it.
     */
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The channel as the join answer describes it: its stream, streamer and the Agora channel to
     * watch it in.
     */
    public static class DataBean {
        /**
         * Boxed, so null when unset, while the boolean and int fields below default to false and 0
         * instead.
         */
        private Long channelID;
        private String view;
        private boolean worldChannel;
        private String streamUrl;
        private String streamState;
        private String streamID;
        private boolean live;
        private String streamerAvatar;
        private String streamerName;
        private String commentTips;
        private boolean subscribed;
        /**
         * The streamer's camera uid is an int, while agoraUid below is a String, so the two cannot
         * be compared directly.
         */
        private int streamerCameraUid;
        private String agoraUid;
        private String agoraChannelName;
        private String agoraToken;
        private String agoraStreamerID;
        /**
         * Typed as Object, so the lottery's shape is left open and a caller must cast or inspect
         * it.
         */
        private Object lottery;
        /**
         * Each entry is a GameBoxConfig with url, icon and name; the list is null when unset.
         */
        private List<GameBoxConfig> gameBoxConfig;

        public Long getChannelID() {
            return channelID;
        }

        public String getView() {
            return view;
        }

        public boolean isWorldChannel() {
            return worldChannel;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getStreamState() {
            return streamState;
        }

        public String getStreamID() {
            return streamID;
        }

        public boolean isLive() {
            return live;
        }

        public String getStreamerAvatar() {
            return streamerAvatar;
        }

        public String getStreamerName() {
            return streamerName;
        }

        public String getCommentTips() {
            return commentTips;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public int getStreamerCameraUid() {
            return streamerCameraUid;
        }

        public String getAgoraUid() {
            return agoraUid;
        }

        public String getAgoraChannelName() {
            return agoraChannelName;
        }

        public String getAgoraToken() {
            return agoraToken;
        }

        public String getAgoraStreamerID() {
            return agoraStreamerID;
        }

        public Object getLottery() {
            return lottery;
        }

        public List<GameBoxConfig> getGameBoxConfig() {
            return gameBoxConfig;
        }
    }
}
