/*
 * Stand-in for the sign-in entry of play-services-auth 20.7.0, com.google.android.gms.auth.api.Auth,
 * whose real sign-in API goes through Play services on the device. This class is compiled over the
 * library's own and holds only the sign-in members; GoogleSignInOptions, GoogleSignInAccount,
 * GoogleSignInResult, Status and the rest of the library are real. Its GoogleSignInApi works on a
 * client of the GoogleApiClient stand-in: getSignInIntent names the sign-in screen (its action, the
 * app's package, the client's GoogleSignInOptions as "config"); the screen's answer comes back as an
 * activity result, whose extras googleSignInAccount (the account picked) and googleSignInStatus
 * getSignInResultFromIntent reads; signOut, like clearing the default account, completes on a
 * connected client.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<Api.Client, GoogleSignInOptions>() {
            }, new Api.ClientKey<Api.Client>());

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .setPackage(client.getContext().getPackageName())
                    .putExtra("config", client.getOptions(GOOGLE_SIGN_IN_API));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra("googleSignInStatus")) {
                return null;
            }
            return new GoogleSignInResult(data.getParcelableExtra("googleSignInAccount"), data.getParcelableExtra("googleSignInStatus"));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // signing out forgets the client's default account
            return client.clearDefaultAccountAndReconnect();
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            throw new UnsupportedOperationException("silentSignIn is not in the stand-in");
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            throw new UnsupportedOperationException("revokeAccess is not in the stand-in");
        }
    };

    private Auth() {
    }
}
