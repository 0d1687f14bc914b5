package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import java.util.List;

/**
 * The home lists: the channels, and the types the full list can be filtered by.
 */
public class ChannelInfoList {
    private List<ChannelInfoBean> channelInfoBeans;
    private List<ChannelType> channelTypeList;

    public List<ChannelInfoBean> getChannelInfoBeans() {
        return channelInfoBeans;
    }

    public List<ChannelType> getChannelTypeList() {
        return channelTypeList;
    }

    public static class ChannelType {
        private String name;
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
