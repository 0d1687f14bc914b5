package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs against GSSLib.BASE_URL; a new base URL gets a new Retrofit.
 */
public class RequestClient {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Retrofit sRetrofit;
    private static String sBaseUrl;
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                // requests that name no token go with the session's access token
                Request request = chain.request();
                String token = GSSLib.getAccessToken();
                if (request.header("Authorization") == null && token != null) {
                    request = request.newBuilder().header("Authorization", token).build();
                }
                return chain.proceed(request);
            })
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
                    // answers on the main thread, as Retrofit gives them on a device
                    .callbackExecutor(sMainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit.create(api);
    }
}
