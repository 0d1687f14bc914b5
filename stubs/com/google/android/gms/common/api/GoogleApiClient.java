/*
 * Stand-in for Play services' client, com.google.android.gms.common.api.GoogleApiClient of
 * play-services-base 18.1.0, whose real implementation binds to the Play services app on the
 * device. This class (with its Builder) is compiled over the library's own; every other class of
 * the library is the real one. connect() connects where the device has Play services
 * (GoogleApiAvailability answers SUCCESS) and leaves the client unconnected where it hasn't, telling
 * the failure listener; a call that needs the connection then throws, as the library's client does. The client keeps the options
 * of each API added, which the sign-in API's stand-in (com.google.android.gms.auth.api.Auth) reads.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Api.ApiOptions> options;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    public interface OnConnectionFailedListener extends com.google.android.gms.common.api.internal.OnConnectionFailedListener {
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Api.ApiOptions> options = new HashMap<>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options, failedListener);
        }
    }

    private GoogleApiClient(Context context, Map<Api<?>, Api.ApiOptions> options, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.options = options;
        this.failedListener = failedListener;
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for the API (the stand-in's own accessor). */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public void connect() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        connected = result == ConnectionResult.SUCCESS;
        if (!connected && failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(result));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The next sign-in shows the account picker: the stand-in keeps no default account, so on a
     * connected client this completes at once.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
