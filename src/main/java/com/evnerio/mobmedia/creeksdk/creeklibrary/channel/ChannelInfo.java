/*
 * Keeps the watched channel's state as plain mutable fields, each with a getter and setter, plus
 * getStreamStatus, which derives on or off from the stream state text. No setter validates its
 * value, so callers decide when each field is current. Boxed and reference fields stay null until
 * their setter runs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.channel;

/**
 * The channel being watched, as the join and refresh answers and RTM pushes describe it.
 */
public class ChannelInfo {
    /**
     * Boxed, so null means no channel id has been set yet, and unboxing it then throws.
     */
    private Long mChannelID;
    private String mChannelName;
    private String mView;
    private boolean mWorldChannel;
    private String mLiveUrl;
    /**
     * Free text. Only getStreamStatus interprets it, by comparing it with ON while ignoring case.
     */
    private String mStreamState;
    private String mStreamID;
    /**
     * Set on its own, apart from mStreamState, so isLive and getStreamStatus can disagree.
     */
    private boolean mLive;
    private String mOwnerAvatar;
    private String mOwnerName;
    private String mCommentTips;
    private boolean mSubscribed;
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int mStreamerCameraUid;
    /**
     * The Agora values are kept as strings, unlike mStreamerCameraUid, and each one stays null
     * until its setter is called.
     */
    private String mAgoraUid;
    private String mAgoraChannelName;
    private String mAgoraToken;
    private String mAgoraStreamerID;

    public Long getChannelID() {
        return mChannelID;
    }

    public void setChannelID(Long value) {
        mChannelID = value;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String value) {
        mChannelName = value;
    }

    public String getView() {
        return mView;
    }

    public void setView(String value) {
        mView = value;
    }

    public boolean isWorldChannel() {
        return mWorldChannel;
    }

    public void setWorldChannel(boolean value) {
        mWorldChannel = value;
    }

    public String getLiveUrl() {
        return mLiveUrl;
    }

    public void setLiveUrl(String value) {
        mLiveUrl = value;
    }

    public String getStreamState() {
        return mStreamState;
    }

    public void setStreamState(String value) {
        mStreamState = value;
    }

    public String getStreamID() {
        return mStreamID;
    }

    public void setStreamID(String value) {
        mStreamID = value;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean value) {
        mLive = value;
    }

    public String getOwnerAvatar() {
        return mOwnerAvatar;
    }

    public void setOwnerAvatar(String value) {
        mOwnerAvatar = value;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    public void setOwnerName(String value) {
        mOwnerName = value;
    }

    public String getCommentTips() {
        return mCommentTips;
    }

    public void setCommentTips(String value) {
        mCommentTips = value;
    }

    /**
     * Named get rather than is, unlike the other boolean accessors here.
     */
    public boolean getSubscribed() {
        return mSubscribed;
    }

    public void setSubscribed(boolean value) {
        mSubscribed = value;
    }

    public int getStreamerCameraUid() {
        return mStreamerCameraUid;
    }

    public void setStreamerCameraUid(int value) {
        mStreamerCameraUid = value;
    }

    public String getAgoraUid() {
        return mAgoraUid;
    }

    public void setAgoraUid(String value) {
        mAgoraUid = value;
    }

    public String getAgoraChannelName() {
        return mAgoraChannelName;
    }

    public void setAgoraChannelName(String value) {
        mAgoraChannelName = value;
    }

    public String getAgoraToken() {
        return mAgoraToken;
    }

    public void setAgoraToken(String value) {
        mAgoraToken = value;
    }

    public String getAgoraStreamerID() {
        return mAgoraStreamerID;
    }

    public void setAgoraStreamerID(String value) {
        mAgoraStreamerID = value;
    }

    /** True while the stream is on: the stream state "ON". */
    public boolean getStreamStatus() {
        // Calling equalsIgnoreCase on the literal makes a null state give false instead of
        // throwing. "on" and "On" also count as on, and anything else, such as "OFF", gives false.
        return "ON".equalsIgnoreCase(mStreamState);
    }
}
