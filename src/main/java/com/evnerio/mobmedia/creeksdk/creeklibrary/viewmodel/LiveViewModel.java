package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;

import java.util.HashMap;

/**
 * State the live pages share (one instance in GSSLib.globalViewModelStore): the game's last
 * purchase result, the channel being watched, red-dot flags and which streamers the viewer follows.
 */
public class LiveViewModel extends ViewModel {
    private final MutableLiveData<BillBean> billBeanMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<ChannelInfo> channelInfoMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Boolean>> redDotDataCache = new MutableLiveData<>();
    private final MutableLiveData<HashMap<Long, Boolean>> subsLiveDataCache = new MutableLiveData<>(new HashMap<>());
    private final MutableLiveData<BaseModel<VideoListBean>> shortVideoInfoDataCache = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<PrivilegeBean>> privilegeDataCache = new MutableLiveData<>();

    public MutableLiveData<BillBean> getBillBeanMutableLiveData() {
        return billBeanMutableLiveData;
    }

    public MutableLiveData<ChannelInfo> getChannelInfoMutableLiveData() {
        return channelInfoMutableLiveData;
    }

    public MutableLiveData<HashMap<String, Boolean>> getRedDotDataCache() {
        return redDotDataCache;
    }

    public MutableLiveData<BaseModel<VideoListBean>> getShortVideoInfoDataCache() {
        return shortVideoInfoDataCache;
    }

    /** The answer to the viewer's perk settings, which the live room observes. */
    public MutableLiveData<BaseModel<PrivilegeBean>> getPrivilegeDataCache() {
        return privilegeDataCache;
    }

    public LiveData<HashMap<Long, Boolean>> getSubsLiveDataCache() {
        return subsLiveDataCache;
    }

    /** Records that the viewer now follows (or no longer follows) a streamer, and tells the observers. */
    public void changeSubscribeData(long streamerId, boolean subscribed) {
        HashMap<Long, Boolean> map = subsLiveDataCache.getValue();
        map.put(streamerId, subscribed);
        subsLiveDataCache.setValue(map);
    }

    public boolean getSubscribeData(long streamerId) {
        Boolean subscribed = subsLiveDataCache.getValue().get(streamerId);
        return subscribed != null && subscribed;
    }
}
