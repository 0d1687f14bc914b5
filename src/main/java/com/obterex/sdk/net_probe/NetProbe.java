/*
 * Runs repeated ping and trace-route probes through a native library and passes the results to
 * registered callbacks. Address and lifecycle calls post their work to a handler on the main
 * looper, so changes to the address table, scheduled rounds and result delivery happen on the main
 * thread. Each added address is probed at once; while the class is enabled, a round every
 * sInterval seconds re-adds each address to probe it again. Results are matched to an address by
 * id and dropped when that id is no longer in the table.
 */
package com.obterex.sdk.net_probe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetProbe {

    static {
        // Loads the native library when the class is first initialized; if the library is missing,
        // that first use fails with UnsatisfiedLinkError.
        System.loadLibrary("NetProbe");
        Log.d("F+Version", "module: NetProbe * fpxVer: 1.9.0 * sdkVer: 1.1.0#ea2a2ee596e1a58ff9a175fe3d6224de64d484fc");
    }

    private static final int WHAT__EXEC_TASKS = 1;

    private static boolean sEnabled;
    private static boolean sRunning;
    private static int sInterval = 300;
    private static PingCallback sPingCallback;
    private static TraceRouteCallback sTraceRouteCallback;

    /**
     * Keyed by Addr.id; native results are delivered only for ids present here.
     */
    private static final SparseArray<Addr> sCurrentAddr = new SparseArray<>();

    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT__EXEC_TASKS) {
                execTasks();
            }
        }
    };

    /**
     * Unlike the address calls, this runs startRun on the calling thread instead of posting to the
     * handler.
     */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
        startRun();
    }

    public static void setInterval(int interval) {
        final int min = 60;
        // Example: 30 becomes 60 and 120 stays 120. A round already scheduled keeps its old delay;
        // the new value applies from the next delayTask.
        sInterval = Math.max(interval, min);
    }

    public static void setTraceRouteCallback(TraceRouteCallback callback) {
        sTraceRouteCallback = callback;
    }

    public static void setPingCallback(PingCallback callback) {
        sPingCallback = callback;
    }

    public static void addIPAddr(Addr addr) {
        Log.d("NetProbe", "addIPAddr.id: " + addr.id);
        sHandler.post(() -> addIPAddrImpl(addr));
    }

    public static void addIPAddr(Collection<Addr> addr) {
        sHandler.post(() -> addIPAddrImpl(addr));
    }

    public static void clearIPAddr() {
        Log.d("NetProbe", "clearIPAddr");
        sHandler.post(NetProbe::clearIPAddrImpl);
    }

    public static void destroy() {
        Log.d("NetProbe", "destroy");
        sHandler.post(NetProbe::destroyImpl);
    }

    private static void initialize() {
        // Native setup runs only when the native side reports it is not yet initialized, so
        // repeated adds don't redo it.
        boolean isInit = jniIsInitialize();
        if (isInit)
            return;

        jniInstantiate();
        jniSetMagicNum(32);
        jniSetPingCallback();
        jniSetTraceRouteCallback();
    }

    private static void addIPAddrImpl(Addr addr) {
        initialize();
        // An address already present by ip and port is skipped, but startRun still runs, so any
        // add can start the first round.
        if (checkIsNewAddr(addr)) {
            sCurrentAddr.put(addr.id, addr);

            jniPing(addr.ip, addr.id);
            jniTraceRoute(addr.ip, addr.id);
            jniAddIPAddr(addr.ip, addr.port);
        }
        startRun();
    }

    private static boolean checkIsNewAddr(Addr addr) {
        // A linear scan with Addr.equals, which ignores id, so a new Addr with a known ip and port
        // is rejected even though its id differs.
        for (int i = 0; i < sCurrentAddr.size(); i++) {
            if (addr.equals(sCurrentAddr.valueAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void addIPAddrImpl(Collection<Addr> addrs) {
        for (Addr addr : addrs) {
            addIPAddrImpl(addr);
        }
    }

    /**
     * Starts the native service and the first round only once the class is enabled and at least
     * one address exists; sRunning stays true until destroyImpl.
     */
    private static void startRun() {
        if (!sEnabled)
            return;
        if (sRunning) {
            // Re-enabling after a disable has no pending round, so schedule one again.
            if (!sHandler.hasMessages(WHAT__EXEC_TASKS))
                delayTask();
            return;
        }
        if (sCurrentAddr.size() == 0)
            return;

        jniStartService();
        delayTask();

        sRunning = true;
    }

    private static void clearIPAddrImpl() {
        sCurrentAddr.clear();
        jniClearIPAddr();
    }

    private static void destroyImpl() {
        // Resets all state; because sRunning becomes false, a later setEnabled(true) plus an add
        // calls jniStartService again.
        sEnabled = false;

        sCurrentAddr.clear();

        sPingCallback = null;
        sTraceRouteCallback = null;

        sHandler.removeMessages(WHAT__EXEC_TASKS);

        jniDestroy();

        sRunning = false;
    }

    private static void delayTask() {
        if (!sEnabled)
            return;
        // Removing first keeps at most one round pending; with 1000L the seconds-to-milliseconds
        // product is computed as a long.
        sHandler.removeMessages(WHAT__EXEC_TASKS);
        sHandler.sendEmptyMessageDelayed(WHAT__EXEC_TASKS, sInterval * 1000L);
    }

    private static void execTasks() {
        SparseArray<Addr> addrs = sCurrentAddr;

        if (addrs.size() == 0) {
            delayTask();
            return;
        }

        // Clearing the table and re-adding a copy lets every address pass checkIsNewAddr, so each
        // one is pinged and traced again and keeps its original id; each re-add also repeats
        // jniAddIPAddr and startRun.
        SparseArray<Addr> clone = addrs.clone();
        sCurrentAddr.clear();
        for (int i = 0; i < clone.size(); i++) {
            addIPAddrImpl(clone.valueAt(i));
        }

        delayTask();
    }

    private static void handleTraceRouteDataImpl(String msg, int addrId) {
        TraceRouteCallback callback = sTraceRouteCallback;
        if (callback == null)
            return;

        Addr addr = sCurrentAddr.get(addrId);
        if (addr == null)
            return;

        // A null message becomes empty, and every backslash is removed before the callback sees
        // it.
        msg = fixNull(msg).replace("\\", "");
        callback.onBack(addr, msg);
    }

    private static void handlePingDataImpl(String msg, int time, int addrId) {
        PingCallback callback = sPingCallback;
        if (callback == null)
            return;

        Addr addr = sCurrentAddr.get(addrId);
        if (addr == null)
            return;

        callback.onBack(addr, time);
    }

    /**
     * Both native-result hooks move the data from the calling thread onto the main looper, where
     * the table and callbacks are read.
     */
    private static void onNativeTraceRouteCallback(String msg, int addrId) {
        sHandler.post(() -> handleTraceRouteDataImpl(msg, addrId));
    }

    private static void onNativePingCallback(String msg, int time, int addrId) {
        sHandler.post(() -> handlePingDataImpl(msg, time, addrId));
    }

    private static String fixNull(String str) {
        return str == null ? "" : str;
    }

    public interface TraceRouteCallback {

        void onBack(Addr addr, String msg);
    }

    public interface PingCallback {

        void onBack(Addr addr, int timeMS);
    }

    public static class Addr {
        /**
         * Drawn from a process-wide counter, so each Addr gets a distinct, increasing id even when
         * ip and port repeat; equals and hashCode leave the id out.
         */
        public final int id = sCounter.getAndIncrement();
        public final String ip;
        public final int port;

        public Addr(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Addr addr = (Addr) o;
            return port == addr.port && Objects.equals(ip, addr.ip);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ip, port);
        }

        @Override
        public String toString() {
            return "Addr{" +
                    "id=" + id +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    '}';
        }

        private static final AtomicInteger sCounter = new AtomicInteger();
    }

    private static native boolean jniIsInitialize();

    private static native void jniInstantiate();

    private static native void jniDestroy();

    private static native String jniVersion();

    private static native void jniSetMagicNum(int num);

    private static native void jniSetPingCallback();

    private static native void jniSetTraceRouteCallback();

    private static native void jniStartService();

    private static native void jniAddIPAddr(String ipAddr, int port);

    private static native int jniPing(String ipAddr, int addrId);

    private static native int jniTraceRoute(String ipAddr, int addrId);

    private static native void jniClearIPAddr();
}
