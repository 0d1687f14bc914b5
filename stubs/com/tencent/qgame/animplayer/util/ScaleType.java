/*
 * Stand-in for the VAP animation player (com.tencent.qgame.animplayer), which the registry does not
 * serve: only the members the SDK calls. How the animation is scaled into the view.
 */
package com.tencent.qgame.animplayer.util;

public enum ScaleType {
    FIT_XY, FIT_CENTER, CENTER_CROP
}
