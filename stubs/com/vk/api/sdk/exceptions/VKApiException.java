/* Stand-in for the VK SDK's API error. */
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String detailMessage) {
        super(detailMessage);
    }
}
