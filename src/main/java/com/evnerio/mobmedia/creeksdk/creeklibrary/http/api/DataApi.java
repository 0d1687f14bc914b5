package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Files and data that are not the live API's: fetched by their own URL.
 */
public interface DataApi {
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String url);
}
