/*
 * Pairs a chat message's sender, a UserInfoBean, with its StyleBean, which in turn holds a
 * BubbleStyleBean. The sender and the style can be replaced through setters, but a bubble cannot
 * change once it is built.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * The attrs of a chat message (RTM 66): who wrote it and the danmaku style.
 */
public class RTMChatAttrBean {
    private UserInfoBean userInfo;
    private StyleBean style;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public StyleBean getStyle() {
        return style;
    }

    public void setStyle(StyleBean style) {
        this.style = style;
    }

    /** A danmaku's colour, position (top, bottom, scrolling) and its barrage bubble. */
    public static class StyleBean {
        /**
         * The danmaku's own colour, separate from the bubble's color and textColor.
         */
        private String color;
        private String barragePosition;
        private BubbleStyleBean bubble;

        public String getColor() {
            return color;
        }

        public String getBarragePosition() {
            return barragePosition;
        }

        public BubbleStyleBean getBubble() {
            return bubble;
        }

        /**
         * StyleBean's only setter, so the bubble can be swapped while color and barragePosition
         * can only be read.
         */
        public void setBubble(BubbleStyleBean bubble) {
            this.bubble = bubble;
        }
    }

    /**
     * Immutable: all four fields are final and are set only by the constructor, in the order type,
     * color, image, textColor.
     */
    public static class BubbleStyleBean {
        private final String type;
        private final String color;
        private final String image;
        private final String textColor;

        public BubbleStyleBean(String type, String color, String image, String textColor) {
            this.type = type;
            this.color = color;
            this.image = image;
            this.textColor = textColor;
        }

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getTextColor() {
            return textColor;
        }
    }
}
