package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The live server's requests (paths under GSSLib.BASE_URL).
 */
public interface AuthApi {
    @POST("v1/auth")
    Call<BaseModel<AuthBean>> auth(@Body AuthBody body);

    /** Short-video statistics. */
    @POST("v1/video/event")
    Call<BaseModel<Object>> uploadVideoEvent(@Body HashMap<String, Object> event);
}
