/* Stand-in for the VK SDK's response parser. */
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response);
}
