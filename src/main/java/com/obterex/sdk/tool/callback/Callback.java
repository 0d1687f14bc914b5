package com.obterex.sdk.tool.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * 结果回调: callback with the result, or onFail with a code and a message.
 */
public interface Callback<T> {

    void callback(T t);

    void onFail(int code, String msg);

    /**
     * The same callback, called on the UI thread whatever thread the result comes on.
     */
    default Callback<T> getUICallback() {
        Callback<T> target = this;
        Handler handler = new Handler(Looper.getMainLooper());
        return new Callback<T>() {
            @Override
            public void callback(T t) {
                handler.post(() -> target.callback(t));
            }

            @Override
            public void onFail(int code, String msg) {
                handler.post(() -> target.onFail(code, msg));
            }
        };
    }
}
