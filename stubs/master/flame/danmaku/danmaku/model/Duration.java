/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which the registry does not serve:
 * only the members the SDK calls. A danmaku's time on screen, in ms.
 */
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;
    private float factor = 1f;

    public Duration(long value) {
        this.value = value;
    }

    /** Stretches the time (a long text stays longer). */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public long getDuration() {
        return (long) (value * factor);
    }
}
