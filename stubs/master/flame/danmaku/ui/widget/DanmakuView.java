/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. A view that shows the danmakus added to it (the newest few, one a line) while shown and started.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps added danmakus in a list and, once started and shown, draws only the newest five as
 * stacked lines of text, ignoring type, time and duration, unlike the library, which moves each
 * danmaku across the screen over its duration.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean prepared;
    private boolean started;
    private boolean shown = true;
    private long startTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This prepares at once from the parser's items, while the library prepares on its draw
     * thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakus.clear();
        danmakus.addAll(parser.getDanmakus().items);
        prepared = true;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        started = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /** The danmakus on screen (added and not removed), oldest first. */
    public List<BaseDanmaku> getDanmakus() {
        return new ArrayList<>(danmakus);
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        invalidate();
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startTime : 0;
    }

    @Override
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        shown = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public void hideAndPauseDrawTask() {
        hide();
        started = false;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void release() {
        danmakus.clear();
        prepared = false;
        started = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !shown) {
            return;
        }
        float y = 0;
        int from = Math.max(0, danmakus.size() - 5);
        for (BaseDanmaku danmaku : danmakus.subList(from, danmakus.size())) {
            paint.setColor(danmaku.textColor);
            paint.setTextSize(danmaku.textSize > 0 ? danmaku.textSize : 30);
            y += paint.getTextSize() + danmaku.padding;
            canvas.drawText(String.valueOf(danmaku.text), danmaku.padding, y, paint);
        }
    }
}
