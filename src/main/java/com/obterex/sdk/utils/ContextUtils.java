package com.obterex.sdk.utils;

import android.app.Activity;

import com.obterex.sdk.internal.UserInfo;

import java.util.UUID;

/** What the SDK knows of the running game: its activity, game id and key, the user, the launch. */
public class ContextUtils {
    private static Activity currentActivity;
    private static String gameId;
    private static String gameKey;
    private static UserInfo currentUser;
    private static boolean isAppInForeground;
    private static final String sessionId = UUID.randomUUID().toString();

    /** Sets the activity, and the game id and key where they are given (not null). */
    public static void initialize(Activity activity, String gameId, String gameKey) {
        currentActivity = activity;
        if (gameId != null) {
            ContextUtils.gameId = gameId;
        }
        if (gameKey != null) {
            ContextUtils.gameKey = gameKey;
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    /** The game's package name. */
    public static String getDomain() {
        return currentActivity == null ? null : currentActivity.getPackageName();
    }

    /** One id for this launch of the game. */
    public static String getSessionId() {
        return sessionId;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public static boolean getIsAppInForeground() {
        return isAppInForeground;
    }

    public static void setIsAppInForeground(boolean inForeground) {
        isAppInForeground = inForeground;
    }
}
