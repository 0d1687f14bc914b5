/*
 * Stand-in for the activity class of that name that Unity's player puts in a game; the SDK only
 * looks it up by name to know that it runs inside a Unity game.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
