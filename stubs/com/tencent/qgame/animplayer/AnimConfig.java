/*
 * Stand-in for the VAP animation player (com.tencent.qgame.animplayer), which the registry does not
 * serve: only the members the SDK calls. The animation's size and frames, read from its file.
 */
package com.tencent.qgame.animplayer;

public class AnimConfig {
    public int width;
    public int height;
    public int fps = 20;
    public int totalFrames;
}
