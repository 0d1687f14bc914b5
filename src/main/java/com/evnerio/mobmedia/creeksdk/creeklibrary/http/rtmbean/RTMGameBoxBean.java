/*
 * Describes a game box and its buttons as one object tree: the box carries its page, live status,
 * version range, channel and timing flags, plus a list of Button objects. Each Button holds its
 * action, page, icon, titles, animation and timing values, placement and size, and may hold its
 * own sub-buttons. Button and its title classes are inner rather than static, so each instance is
 * tied to an enclosing instance, while Version, Position and Size are static and stand alone.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A game box (RTM 52 to 57, or the join answer's game box config): its buttons, the page it opens,
 * the app versions it is for and how its buttons count down.
 */
public class RTMGameBoxBean {
    private String openUrl;
    private String liveStatus;
    private List<Button> buttons;
    /**
     * Initialised to true, so isRTM returns true unless setRTM(false) is called; the other
     * booleans default to false.
     */
    private boolean RTM = true;
    private long createTime;
    /**
     * minVersion and maxVersion each hold only an Android version string, and either may be null
     * when unset.
     */
    private Version minVersion;
    private Version maxVersion;
    private long channelId;
    private boolean loadBackground;
    /**
     * Free-form parameters kept as a raw JsonObject; each Button has its own params of the same
     * kind.
     */
    private JsonObject params;
    private boolean countDownGroup;
    private int groupActionType;
    private boolean randDelay;

    public String getOpenUrl() {
        return openUrl;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    /**
     * buttons and RTM are the only box fields with setters, so the button list can be replaced
     * after the box is built.
     */
    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public boolean isRTM() {
        return RTM;
    }

    public void setRTM(boolean RTM) {
        this.RTM = RTM;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Version getMinVersion() {
        return minVersion;
    }

    public Version getMaxVersion() {
        return maxVersion;
    }

    public long getChannelId() {
        return channelId;
    }

    public boolean isLoadBackground() {
        return loadBackground;
    }

    public JsonObject getParams() {
        return params;
    }

    public boolean isCountDownGroup() {
        return countDownGroup;
    }

    public int getGroupActionType() {
        return groupActionType;
    }

    public boolean isRandDelay() {
        return randDelay;
    }

    /** The app versions by platform. */
    public static class Version {
        private String android;

        public String getAndroid() {
            return android;
        }
    }

    /**
     * An inner class, so creating a Button from outside needs an enclosing box, as in box.new
     * Button(), although Button's code reads no box fields.
     */
    public class Button {
        private String action;
        private String htmlUrl;
        private String icon;
        private String title;
        private String onclick;
        /**
         * local_title has a setter for each language, while switch_local_title and
         * flow_switch_icon can only be read.
         */
        private LocalParams local_title;
        private SwitchParams switch_local_title;
        private String flow_switch_icon;
        private JsonObject params;
        private int appearAnimation;
        private int appearedAnimation;
        /**
         * countDown, countDown2, close, delay and delay2 are plain ints with no setters, so each
         * reads 0 when unset.
         */
        private int countDown;
        private int countDown2;
        private int close;
        private int delay;
        private int delay2;
        private boolean needH5Cache;
        /**
         * Buttons nest through subButtons, so walking all of a box's buttons needs recursion; the
         * list is null when unset.
         */
        private List<Button> subButtons;
        /**
         * Placement and size are null when unset; Position gives x and y, and Size gives w, h and
         * a float scale.
         */
        private Position position;
        private Size size;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlUrl = htmlUrl;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOnclick() {
            return onclick;
        }

        public void setOnclick(String onclick) {
            this.onclick = onclick;
        }

        public LocalParams getLocal_title() {
            return local_title;
        }

        public void setLocal_title(LocalParams local_title) {
            this.local_title = local_title;
        }

        public SwitchParams getSwitch_local_title() {
            return switch_local_title;
        }

        public String getFlow_switch_icon() {
            return flow_switch_icon;
        }

        public JsonObject getParams() {
            return params;
        }

        public int getAppearAnimation() {
            return appearAnimation;
        }

        public void setAppearAnimation(int appearAnimation) {
            this.appearAnimation = appearAnimation;
        }

        public int getAppearedAnimation() {
            return appearedAnimation;
        }

        public void setAppearedAnimation(int appearedAnimation) {
            this.appearedAnimation = appearedAnimation;
        }

        public int getCountDown() {
            return countDown;
        }

        public int getCountDown2() {
            return countDown2;
        }

        public int getClose() {
            return close;
        }

        public int getDelay() {
            return delay;
        }

        public int getDelay2() {
            return delay2;
        }

        public boolean isNeedH5Cache() {
            return needH5Cache;
        }

        public List<Button> getSubButtons() {
            return subButtons;
        }

        public Position getPosition() {
            return position;
        }

        public Size getSize() {
            return size;
        }

        /** A title in each language. */
        public class LocalParams {
            /**
             * LocalParams is inner to Button, so each instance needs a Button; unlike
             * SwitchParams, all three of its languages have setters.
             */
            private String en;
            private String zh_CN;
            private String zh_TW;

            public String getEn() {
                return en;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(String zh_CN) {
                this.zh_CN = zh_CN;
            }

            public String getZh_TW() {
                return zh_TW;
            }

            public void setZh_TW(String zh_TW) {
                this.zh_TW = zh_TW;
            }
        }

        /** The title a button switches to, in each language. */
        public class SwitchParams {
            private String en;
            private String zh_CN;
            private String zh_TW;

            public String getEn() {
                return en;
            }

            public String getZh_CN() {
                return zh_CN;
            }

            public String getZh_TW() {
                return zh_TW;
            }
        }
    }

    /**
     * Static nested, so Position and Size stand alone; their values read zero when unset,
     * including a Size scale of 0.0.
     */
    public static class Position {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    public static class Size {
        private int w;
        private int h;
        /**
         * The only fractional value in the tree, set beside the integer width and height.
         */
        private float scale;

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        public float getScale() {
            return scale;
        }
    }
}
