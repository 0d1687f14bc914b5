package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * A viewer entering the room (RTM 99), with the greeting banner's effects where the viewer has them.
 */
public class GreetMsgBean {


    public UserInfoBean userInfoBean;
    public String userName;
    public boolean enterEffects;
    public GreetEffectsAttr greetEffectsAttr;

    /** How the greeting banner comes in and how long it stays. */
    public static class GreetEffectsAttr {
        private int animationType;
        private long animationDuration;
        private long contentDelayDuration;
        private String vipImageUrl;
        private String bgFrameUrl;
        private long duration;

        public int getAnimationType() {
            return animationType;
        }

        public long getAnimationDuration() {
            return animationDuration;
        }

        public long getContentDelayDuration() {
            return contentDelayDuration;
        }

        public String getVipImageUrl() {
            return vipImageUrl;
        }

        public String getBgFrameUrl() {
            return bgFrameUrl;
        }

        public long getDuration() {
            return duration;
        }
    }
}
