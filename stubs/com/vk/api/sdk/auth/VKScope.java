/* Stand-in for the VK SDK's access scopes (those the SDK asks for). */
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS, WALL, EMAIL, PHONE, OFFLINE
}
