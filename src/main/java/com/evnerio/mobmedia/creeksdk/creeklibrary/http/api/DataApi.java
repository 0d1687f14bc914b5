package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Files and data that are not the live API's: fetched by their own URL.
 */
public interface DataApi {
    /** The chat's stickers of the game, in the viewer's language. */
    @GET
    Call<BaseModel<StickerBean>> getGifs(@Url String url, @Query("gameID") long gameId, @Query("lang") String lang);

    /** The gold products the viewer can buy. */
    @GET("v1/products")
    Call<RechargeBean> getProducts();

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String url);
}
