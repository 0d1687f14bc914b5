package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs against GSSLib.BASE_URL; a new base URL gets a new Retrofit.
 */
public class RequestClient {
    private static Retrofit sRetrofit;
    private static String sBaseUrl;
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static synchronized <T> T getApi(Class<T> api, Context context) {
        String baseUrl = GSSLib.BASE_URL.endsWith("/") ? GSSLib.BASE_URL : GSSLib.BASE_URL + "/";
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            sBaseUrl = baseUrl;
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(sClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit.create(api);
    }
}
