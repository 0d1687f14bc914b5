/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. The danmakus a parser read.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;
import java.util.List;

public class Danmakus {
    public final List<BaseDanmaku> items = new ArrayList<>();
}
