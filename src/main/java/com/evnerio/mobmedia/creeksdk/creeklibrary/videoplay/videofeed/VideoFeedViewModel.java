/*
 * Requests three named short-video lists from getVideoList and stores each successful answer in
 * the LiveData for that list. Each public method only picks the list name and target. The shared
 * request step sends the current access token and checks the wrapped answer. A failure or an
 * unusable answer is only logged, so observers keep whatever value they last saw.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The short-video lists of the video page: the newest, the recommended and those of followed
 * streamers; each answer goes to its LiveData.
 */
public class VideoFeedViewModel extends ViewModel {
    /**
     * Each list has its own LiveData, so an observer of one list never receives another list's
     * answer.
     */
    public final MutableLiveData<VideoListBean> newListResponseLiveData = new MutableLiveData<>();
    public final MutableLiveData<VideoListBean> recommendListResponseLiveData = new MutableLiveData<>();
    public final MutableLiveData<VideoListBean> followListResponseLiveData = new MutableLiveData<>();

    private static void request(Context context, String list, MutableLiveData<VideoListBean> data) {
        // The access token is read when the call is made, and the list name is passed to
        // getVideoList unchanged.
        RequestClient.getApi(AuthApi.class, context).getVideoList(GSSLib.getAccessToken(), list)
                .enqueue(new Callback<BaseModel<VideoListBean>>() {
                    @Override
                    public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                        BaseModel<VideoListBean> model = response.body();
                        if (model != null && model.isSuccess() && model.getData() != null) {
                            // setValue needs the main thread, and Retrofit on Android delivers
                            // callbacks there by default.
                            data.setValue(model.getData());
                        } else {
                            // A null body, a model that is not a success or missing data all end
                            // here. The HTTP code is logged and no value is set.
                            LoganHelper.DataStoreModuleReport("videoList", list + " failed: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
                        LoganHelper.DataStoreModuleReport("videoList", list + " Api-net-failure-" + t.getMessage());
                    }
                });
    }

    public void getRecommendVideoList(Context context) {
        // The names sent are featured, latest and followed. The method names use other words for
        // the first two.
        request(context, "featured", recommendListResponseLiveData);
    }

    public void getLatestList(Context context) {
        request(context, "latest", newListResponseLiveData);
    }

    public void getFollowVideoList(Context context) {
        request(context, "followed", followListResponseLiveData);
    }
}
