package com.obterex.sdk.bi;

import android.text.TextUtils;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.utils.BiTool;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The events of one BI stream (tag "<appTag>.<tagSuffix>") waiting to be sent. They go in batches
 * on one background thread: at once when FLUSH_THRESHOLD are waiting, else FLUSH_DELAY_MS after the
 * first of a batch. While the BI settings (ObterexSdk.biLogServerUrl, biAppTag, biAppKey) are not
 * known yet, as during the config load, the events wait for the next batch.
 */
public class BiEventQueue {
    static final int FLUSH_THRESHOLD = 10;
    static final long FLUSH_DELAY_MS = 3000;
    private static final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

    private final String tagSuffix;
    private final List<JSONObject> events = new ArrayList<>();
    private boolean flushScheduled;

    BiEventQueue(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }

    /** The BI app tag of the config; it names the game in BI. */
    public static String getAppTag() {
        return ObterexSdk.biAppTag;
    }

    synchronized void add(JSONObject event) {
        events.add(event);
        if (events.size() >= FLUSH_THRESHOLD) {
            sender.execute(this::flush);
        } else if (!flushScheduled) {
            flushScheduled = true;
            sender.schedule(this::flush, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void flush() {
        String url = ObterexSdk.biLogServerUrl;
        String appTag = ObterexSdk.biAppTag;
        String appKey = ObterexSdk.biAppKey;
        JSONArray batch = new JSONArray();
        synchronized (this) {
            flushScheduled = false;
            if (events.isEmpty()) {
                return;
            }
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appTag) || TextUtils.isEmpty(appKey)) {
                KGLog.i(ObterexBi.LOG_TAG, "[BiEventQueue|flush] no bi config yet, ", events.size(), " events wait");
                return;
            }
            for (JSONObject event : events) {
                // Events traced before the config came have no app id yet.
                batch.put(JsonUtil.put(event, "app_id", appTag));
            }
            events.clear();
        }
        BiTool.upload(url, appTag + "." + tagSuffix, appKey, batch);
    }
}
