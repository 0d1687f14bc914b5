/*
 * Stand-in for the VAP animation player (com.tencent.qgame.animplayer), which the registry does not
 * serve: only the members the SDK calls. There is no video decoding here: a play of a readable file lasts one second\n * (20 frames) per loop, told to the listener on the main thread; a missing file fails.
 */
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    private static final int FRAMES = 20;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IAnimListener listener;
    private int loop = 1;
    private boolean running;
    private File playing;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    public void setLoop(int loop) {
        this.loop = Math.max(1, loop);
    }

    public boolean isRunning() {
        return running;
    }

    /** The file played last, for a run or test to see. */
    public File getPlaying() {
        return playing;
    }

    public void startPlay(File file) {
        if (file == null || !file.canRead()) {
            if (listener != null) {
                listener.onFailed(10001, "file can't read");
            }
            return;
        }
        playing = file;
        running = true;
        android.util.Log.i("AnimView", "startPlay " + file.getName() + " loop " + loop);
        AnimConfig config = new AnimConfig();
        config.totalFrames = FRAMES * loop;
        if (listener != null && !listener.onVideoConfigReady(config)) {
            running = false;
            return;
        }
        if (listener != null) {
            listener.onVideoStart();
        }
        for (int frame = 0; frame < config.totalFrames; frame++) {
            int index = frame;
            main.postDelayed(() -> {
                if (running && listener != null) {
                    listener.onVideoRender(index, config);
                }
            }, 1000L * frame / FRAMES);
        }
        main.postDelayed(this::complete, 1000L * loop);
    }

    private void complete() {
        if (!running) {
            return;
        }
        running = false;
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    public void stopPlay() {
        running = false;
        main.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onVideoDestroy();
        }
    }
}
