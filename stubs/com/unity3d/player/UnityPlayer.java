/*
 * Stand-in for Unity's player bridge (com.unity3d.player.UnityPlayer), which the Unity engine
 * supplies in a real game. It holds the game's current activity and, in place of delivering a
 * message to a GameObject, prints one line "unity <gameObject> <method> <message>" and keeps it
 * for a test to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every line sent so far, oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "unity " + gameObject + " " + method + " " + message;
        System.out.println(line);
        messages.add(line);
    }
}
