/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. A danmaku source that can't be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message) {
        super(message);
    }
}
