/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. Draws a danmaku; its proxy hears when one is prepared and released.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
