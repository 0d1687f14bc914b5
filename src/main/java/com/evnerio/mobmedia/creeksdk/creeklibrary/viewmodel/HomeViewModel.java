/*
 * Holds two LiveData values for the home page: the login answer and a channel's data. It makes no
 * requests itself, and callers set both values through the MutableLiveData the getters return.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;

/**
 * The home page's state (one instance in GSSLib.globalViewModelStore): the viewer's login and the
 * channel being previewed.
 */
public class HomeViewModel extends ViewModel {
    /**
     * Neither value has an initial value, so observers see nothing until a caller sets one.
     */
    private final MutableLiveData<BaseModel<AuthBean>> loginAuthLiveData = new MutableLiveData<>();
    private final MutableLiveData<ChannelBean.DataBean> channelInfoData = new MutableLiveData<>();

    public MutableLiveData<BaseModel<AuthBean>> getLoginAuthLiveData() {
        return loginAuthLiveData;
    }

    public MutableLiveData<ChannelBean.DataBean> getChannelInfoData() {
        return channelInfoData;
    }
}
