/* Stand-in for the VK SDK's login error: the OAuth error, "canceled" where the user went back. */
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final String authError;

    public VKAuthException(String authError) {
        super(authError);
        this.authError = authError;
    }

    public String getAuthError() {
        return authError;
    }
}
