/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. Reads danmakus from a data source; its displayer knows the screen density.
 */
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    public static class Displayer {
        public float getDensity() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    }

    protected Object mDataSource;
    private final Displayer displayer = new Displayer();

    public BaseDanmakuParser load(Object source) {
        mDataSource = source;
        return this;
    }

    public Displayer getDisplayer() {
        return displayer;
    }

    public Danmakus getDanmakus() {
        return parse();
    }

    protected abstract Danmakus parse();
}
