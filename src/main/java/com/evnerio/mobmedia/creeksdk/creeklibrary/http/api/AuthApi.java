/*
 * A Retrofit interface for the live server. RequestClient.getApi creates its implementation, and
 * each method returns a Call that does nothing until it is executed or enqueued. Bodies and
 * answers go through Gson. Most answers are wrapped in BaseModel, but joinChannel, refreshChannel,
 * sendRoomMessage and forEx return their bean directly. Passing null to an Authorization parameter
 * makes Retrofit leave that header out, and RequestClient's interceptor then adds the session
 * token if one is held.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameAuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.LoginBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PayCallbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinLotteryBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickBody;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The live server's requests (paths under GSSLib.BASE_URL). Requests without a token argument get
 * the access token from RequestClient.
 */
public interface AuthApi {
    /**
     * Has no token argument, so it carries the session token only if one is already held.
     */
    @POST("v1/auth")
    Call<BaseModel<GameAuthBean>> auth(@Body AuthBody body);

    /**
     * Takes its token explicitly, so the caller picks which token this request is sent with.
     */
    @POST("v1/login")
    Call<BaseModel<AuthBean>> login(@Header("Authorization") String token, @Body LoginBody body);

    /**
     * Each map entry becomes a query parameter. Retrofit rejects a null key or value when the
     * request is built.
     */
    @GET("v1/channels")
    Call<BaseModel<ChannelInfoList>> getHomeChannels(@QueryMap HashMap<String, String> params);

    /**
     * Answers with ChannelBean unwrapped, and only the session token authorises it.
     */
    @POST("v1/channel/join")
    Call<ChannelBean> joinChannel(@Body JoinChannelBody body);

    /**
     * Uses the same body type as joinChannel, so one JoinChannelBody can serve join, leave and
     * refresh.
     */
    @POST("v1/channel/leave")
    Call<BaseModel<Object>> leaveChannel(@Header("Authorization") String token, @Body JoinChannelBody body);

    /**
     * Same body and answer as joinChannel, but with an explicit token.
     */
    @POST("v1/channel/refresh")
    Call<ChannelBean> refreshChannel(@Header("Authorization") String token, @Body JoinChannelBody body);

    /**
     * Answers with RoomMessageBean unwrapped, and takes no token argument.
     */
    @POST("v1/room/message")
    Call<RoomMessageBean> sendRoomMessage(@Body RoomMessageBody body);

    /** {"streamers": [ids]} gives each streamer's follower count as text. */
    @POST("v1/followers")
    Call<BaseModel<HashMap<Long, String>>> getFollowers(@Body HashMap<String, Object> params);

    /**
     * The JsonObject is sent as it stands, so its shape is the caller's to get right.
     */
    @POST("v1/gamebox")
    Call<BaseModel<Object>> gameBoxPost(@Header("Authorization") String token, @Body JsonObject params);

    /** Exchanges the game's currency for silver. */
    @POST("v1/exchange")
    Call<ExchangeBean> forEx(@Header("Authorization") String token, @Body ForExBody body);

    /**
     * The answer's payload is untyped Object, so callers can rely only on the BaseModel wrapper.
     */
    @POST("v1/channel/tick")
    Call<BaseModel<Object>> tickChannel(@Header("Authorization") String token, @Body TickBody body);

    /**
     * Shares SubscribeBody with unSubscribe, so the same body can undo a subscription.
     */
    @POST("v1/subscribe")
    Call<BaseModel<Object>> subscribe(@Header("Authorization") String token, @Body SubscribeBody body);

    /**
     * Same body as subscribe; only the path differs.
     */
    @POST("v1/unsubscribe")
    Call<BaseModel<Object>> unSubscribe(@Header("Authorization") String token, @Body SubscribeBody body);

    /** An order before the game bills a product. */
    @POST("v1/payment/create")
    Call<BaseModel<CreatePaymentBean>> createPayment(@Header("Authorization") String token, @Body CreatePaymentBody body);

    /** The game's billing result for the order. */
    @POST("v1/payment/callback")
    Call<BaseModel<CreatePaymentBean>> paymentCallback(@Header("Authorization") String token, @Body PayCallbackBody body);

    /** Short-video statistics. */
    @POST("v1/lottery/join")
    Call<BaseModel<Object>> joinLottery(@Header("Authorization") String token, @Body JoinLotteryBody body);

    /**
     * Both ids are primitive long query values, so they are always sent; an unset id goes out as
     * 0.
     */
    @GET("v1/gifts")
    Call<BaseModel<GiftListEntity>> getGiftList(@Header("Authorization") String token, @Query("streamerID") long streamerId,
                                                @Query("gameUser") long gameUser);

    /**
     * Token only, with no other argument.
     */
    @GET("v1/bag")
    Call<BaseModel<PropertiesBean>> getProperties(@Header("Authorization") String token);

    /**
     * Token only, like getProperties.
     */
    @GET("v1/balance")
    Call<BaseModel<BalanceBean>> getBalance(@Header("Authorization") String token);

    /**
     * Shares SendBeanBody and SendGiftBean with sendProperties; only the path differs.
     */
    @POST("v1/gift/send")
    Call<BaseModel<SendGiftBean>> sendGift(@Header("Authorization") String token, @Body SendBeanBody body);

    /**
     * Sends from the bag (v1/bag) instead of v1/gift/send, with the same body and answer types.
     */
    @POST("v1/bag/send")
    Call<BaseModel<SendGiftBean>> sendProperties(@Header("Authorization") String token, @Body SendBeanBody body);

    /**
     * Fetches the plain v1/videos list, with no list name, unlike getVideoList.
     */
    @GET("v1/videos")
    Call<BaseModel<VideoListBean>> getShortVideoList(@Header("Authorization") String token);

    /** The short videos of a list ("featured", "latest", "followed"). */
    @GET("v1/videos/{list}")
    Call<BaseModel<VideoListBean>> getVideoList(@Header("Authorization") String token, @retrofit2.http.Path("list") String list);

    /**
     * The map is serialized by Gson as it stands, and only the session token goes with it.
     */
    @POST("v1/video/event")
    Call<BaseModel<Object>> uploadVideoEvent(@Body HashMap<String, Object> event);

    /** {"channelID", "type", "reason"}: the viewer reports a channel. */
    @POST("v1/report")
    Call<BaseModel<Object>> report(@Body HashMap<String, Object> report);
}
