/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. Where a loader's danmakus come from.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

public interface ILoader {
    Object getDataSource();

    void load(InputStream stream) throws IllegalDataException;
}
