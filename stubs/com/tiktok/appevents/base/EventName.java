/* Stand-in for the TikTok Business SDK's standard event names (see com.tiktok.TikTokBusinessSdk). */
package com.tiktok.appevents.base;

public enum EventName {
    REGISTRATION, LOGIN, CREATE_ROLE, COMPLETE_TUTORIAL, CREATE_GROUP, JOIN_GROUP, ACHIEVE_LEVEL
}
