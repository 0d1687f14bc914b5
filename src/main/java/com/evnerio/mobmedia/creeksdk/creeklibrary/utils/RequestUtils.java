/*
 * Builds the SDK's HTTP calls on RequestClient's AuthApi, queues them with Retrofit and hands each
 * answer to a caller's callback. For some calls the answer also goes into the shared HomeViewModel
 * or LiveViewModel. Most calls go through modelCallback, which logs the timing, drops answers for
 * a destroyed owner and splits code-level success from server and HTTP failures. getChannel
 * repackages its ChannelBean into a BaseModel so callers get the same type. sendGiftRequest takes
 * no owner, so its callback runs whatever the screen's state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.LoginBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shared view models (kept in GSSLib.globalViewModelStore) and the requests that fill them.
 * A request's answer reaches its callback only while the owner that asked is not destroyed.
 */
public class RequestUtils {

    /**
     * Outcome only, with no data; used by login and follow/unfollow.
     */
    public interface StateInterface {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Hands over the whole raw BaseModel, so the caller casts getData to the type of the request
     * it made.
     */
    public interface DataStateInterface {
        void onSuccess(BaseModel model);

        void onFailure(String errorMessage);
    }

    /**
     * A fresh provider each call, but the store keeps one instance per class, so every caller
     * shares the same LiveViewModel until the store is cleared.
     */
    public static LiveViewModel getLiveViewModel() {
        return new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory())
                .get(LiveViewModel.class);
    }

    /**
     * Same sharing rule as getLiveViewModel, for the home screen's model.
     */
    public static HomeViewModel getHomeViewModel() {
        return new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory())
                .get(HomeViewModel.class);
    }

    /**
     * A null owner counts as gone, so a caller passing null never hears back from modelCallback or
     * getChannel.
     */
    private static boolean isGone(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /**
     * The cost comes from OkHttp's raw timestamps, e.g. sent at 1000 and received at 1250 gives
     * 250 ms. Missing x-cost and x-logid headers log as "0" and an empty string.
     */
    private static void logResponse(String api, Response<?> response) {
        LoganHelper.DataStoreModuleReport(api, " TotalCost = "
                + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                + ", x-cost = " + response.raw().header("x-cost", "0")
                + ", x-logid = " + response.raw().header("x-logid", ""));
    }

    /** A BaseModel answer: its data on code 0, else its message (or the HTTP status's). */
    private static <T> Callback<BaseModel<T>> modelCallback(String api, LifecycleOwner owner, DataStateInterface state) {
        return new Callback<BaseModel<T>>() {
            @Override
            public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
                // The timing is logged before the owner check, so it is reported even when the
                // answer is then dropped.
                logResponse(api, response);
                if (isGone(owner)) {
                    return;
                }
                // Retrofit leaves the body null for non-2xx responses, which the next check treats
                // as an HTTP failure.
                BaseModel<T> model = response.body();
                if (response.isSuccessful() && model != null) {
                    if (model.isSuccess()) {
                        state.onSuccess(model);
                    } else {
                        // The server answered, but with a failure code: that code is logged and
                        // only its message goes to the caller.
                        LoganHelper.DataStoreModuleReport(api, "Api-failure-" + model.getCode() + " " + model.getMessage());
                        state.onFailure(model.getMessage());
                    }
                } else {
                    // HTTP-level failure: the caller gets the status reason text, which can be
                    // empty.
                    LoganHelper.DataStoreModuleReport(api, "Api-sever-failure-" + response.message());
                    state.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<T>> call, Throwable t) {
                // Network failures are logged whether or not the owner is still alive.
                LoganHelper.DataStoreModuleReport(api, "Api-net-failure-" + t.getMessage());
                if (!isGone(owner)) {
                    state.onFailure(t.getMessage());
                }
            }
        };
    }

    /** Logs the viewer in with the game's token; the answer goes to the home view model first. */
    public static void requestLogin(Context context, LifecycleOwner owner, String gameToken, StateInterface state) {
        LoginBody body = new LoginBody();
        body.gameToken = gameToken;
        // The access token goes alongside the game's token; the login answer is typed as AuthBean.
        RequestClient.getApi(AuthApi.class, context).login(GSSLib.getAccessToken(), body)
                .enqueue(RequestUtils.<AuthBean>modelCallback("login", owner, new DataStateInterface() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(BaseModel model) {
                        // The LiveData is filled before state.onSuccess, so code run from the
                        // callback already finds the login there. setValue needs the main thread.
                        getHomeViewModel().getLoginAuthLiveData().setValue(model);
                        state.onSuccess();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        state.onFailure(errorMessage);
                    }
                }));
    }

    /** The home lists, of one type or (type "") of all. */
    public static void synChannels(Context context, String type, boolean isRefresh, LifecycleOwner owner, DataStateInterface state) {
        // The request is logged before it is sent, so a call that never answers still leaves a
        // trace.
        LoganHelper.DataStoreModuleReport("synChannels", "type = " + type + ", refresh = " + isRefresh);
        HashMap<String, String> params = new HashMap<>();
        // A null type is treated like an empty one: no parameter at all.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // Unlike the other calls here, no access token is passed.
        RequestClient.getApi(AuthApi.class, context).getHomeChannels(params)
                .enqueue(RequestUtils.<ChannelInfoList>modelCallback("synChannels", owner, state));
    }

    /**
     * Joins a channel to preview it. The answer goes to the callback as a BaseModel with the join
     * code and message, whatever the code; on code 0 the channel goes to the home view model.
     */
    public static void getChannel(Context context, Long channelId, LifecycleOwner owner, DataStateInterface state) {
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = channelId;
        RequestClient.getApi(AuthApi.class, context).joinChannel(body).enqueue(new Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                logResponse("getChannel", response);
                if (isGone(owner)) {
                    return;
                }
                ChannelBean bean = response.body();
                // A body without a code counts as failure with the HTTP message, before any
                // repackaging.
                if (!response.isSuccessful() || bean == null || bean.getCode() == null) {
                    state.onFailure(response.message());
                    return;
                }
                // Copying code, message and data into a BaseModel gives getChannel the same
                // callback shape as the modelCallback requests.
                BaseModel<ChannelBean.DataBean> model = new BaseModel<>();
                model.setCode(bean.getCode());
                model.setMessage(bean.getMessage());
                model.setData(bean.getData());
                // Only a success code updates the HomeViewModel. Failure codes still reach
                // state.onSuccess, so callers must check model.isSuccess themselves.
                if (model.isSuccess()) {
                    getHomeViewModel().getChannelInfoData().setValue(bean.getData());
                }
                // Whatever the code, a readable body lands here rather than in onFailure.
                state.onSuccess(model);
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("getChannel", "Api-net-failure-" + t.getMessage());
                if (!isGone(owner)) {
                    state.onFailure(t.getMessage());
                }
            }
        });
    }

    /** Follows a streamer; on success the live view model records it. */
    public static void requestSubscribeApi(Context context, LifecycleOwner owner, String streamId, int type, StateInterface state) {
        SubscribeBody body = new SubscribeBody();
        body.streamerID = streamId;
        // Only following sends a type; unfollowing leaves SubscribeBody's default.
        body.type = type;
        RequestClient.getApi(AuthApi.class, context).subscribe(GSSLib.getAccessToken(), body)
                .enqueue(subscribeCallback("subscribe", owner, streamId, true, state));
    }

    /** Stops following a streamer; on success the live view model records it. */
    public static void requestUnSubscribeApi(Context context, LifecycleOwner owner, String streamId, StateInterface state) {
        SubscribeBody body = new SubscribeBody();
        body.streamerID = streamId;
        RequestClient.getApi(AuthApi.class, context).unSubscribe(GSSLib.getAccessToken(), body)
                .enqueue(subscribeCallback("unSubscribe", owner, streamId, false, state));
    }

    /**
     * Shared by follow and unfollow; subscribed is the state recorded on success.
     */
    private static Callback<BaseModel<Object>> subscribeCallback(String api, LifecycleOwner owner, String streamId,
                                                                  boolean subscribed, StateInterface state) {
        return modelCallback(api, owner, new DataStateInterface() {
            @Override
            public void onSuccess(BaseModel model) {
                // The view model changes before the caller's callback, so the caller already sees
                // the new follow state. A non-numeric streamId throws NumberFormatException here,
                // and state.onSuccess is then never reached.
                getLiveViewModel().changeSubscribeData(Long.parseLong(streamId), subscribed);
                state.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                state.onFailure(errorMessage);
            }
        });
    }

    /** The short videos of the game; the answer goes to the live view model's cache. */
    public static void requestShortVideoList(Context context, LifecycleOwner owner) {
        RequestClient.getApi(AuthApi.class, context).getShortVideoList(GSSLib.getAccessToken())
                .enqueue(RequestUtils.<VideoListBean>modelCallback("requestShortVideoList", owner, new DataStateInterface() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(BaseModel model) {
                        // Failures are ignored, so the cache keeps whatever list it held before.
                        getLiveViewModel().getShortVideoInfoDataCache().setValue(model);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                }));
    }

    /** Sends count of a gift to the streamer of the channel (a mini-game's send). */
    public static void sendGiftRequest(Context context, String streamerId, long channelId, String giftId, int count, int stage,
                                       DataStateInterface state) {
        SendBeanBody body = new SendBeanBody();
        body.setChannelID(channelId);
        body.setGiftID(giftId);
        // The int count widens to the long field.
        body.setNum((long) count);
        body.setStage(stage);
        body.setStreamerID(streamerId);
        // Client time in milliseconds at the moment the body is built.
        body.setT(System.currentTimeMillis());
        RequestClient.getApi(AuthApi.class, context).sendGift(GSSLib.getAccessToken(), body)
                .enqueue(new Callback<BaseModel<SendGiftBean>>() {
                    @Override
                    public void onResponse(Call<BaseModel<SendGiftBean>> call, Response<BaseModel<SendGiftBean>> response) {
                        // Without an owner there is no isGone check, so this callback runs even
                        // after the screen is gone.
                        logResponse("sendGift", response);
                        BaseModel<SendGiftBean> model = response.body();
                        // Only the body and its code are checked: a non-2xx reply has a null body
                        // and falls to the else branch.
                        if (model != null && model.isSuccess()) {
                            state.onSuccess(model);
                        } else {
                            // The server's own message is preferred; the HTTP reason is used only
                            // when there is no body.
                            state.onFailure(model != null ? model.getMessage() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<SendGiftBean>> call, Throwable t) {
                        // Unlike modelCallback, a network failure here is passed on without a log
                        // line.
                        state.onFailure(t.getMessage());
                    }
                });
    }
}
