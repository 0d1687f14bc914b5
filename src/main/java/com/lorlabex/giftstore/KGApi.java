/*
 * Sends the gift store's HTTP calls and turns their JSON replies into config objects and callback
 * results. Each request method reads the shared KGConfig from KGGiftStore and builds a body in one
 * of two forms. When mEncrypt is false the fields go as plain body entries; when it is true they
 * go as a single encrypted JSON field plus a sign header. It then posts to baseUrl plus an
 * endpoint path, decrypts the reply under the same flag, reads its errCode and reports through a
 * LoadCallback or ActivityEventCallback, some directly and some posted to the UI thread.
 * downloadResourceZip builds its URL from the zip CDN prefix that a successful
 * queryResourceVersionInfo stores on the config.
 */
package com.lorlabex.giftstore;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.data.HomePageTabInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.EncryptUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGApi {
    /**
     * Header name under which the EncryptUtil.createSign result travels whenever mEncrypt is on.
     */
    private static final String SIGN = "sign";
    /**
     * Static and shared by all instances. It is read twice per call: once when the body is built
     * and again inside the reply callback to decide whether to decrypt. Changing it while a
     * request is in flight makes the reply be decoded differently from how the request was sent.
     */
    public static boolean mEncrypt;

    /**
     * Asks the server which resource packages exist. On success it stores the zip and image CDN
     * prefixes on the current config and hands a flat list of ResourceVersion entries to the
     * callback, which is called directly rather than posted to the UI thread. Every failure path
     * also reports a "list" stage failure to BiUtil.
     */
    void queryResourceVersionInfo(final LoadCallback<List<ResourceVersion>> callback) {
        final KGConfig config = KGGiftStore.get().getConfig();

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            // TreeMap iterates its keys in sorted order, so the JSON built from it and the map
            // given to createSign both list the fields alphabetically, no matter in which order
            // they were put.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("resource_version", config.currentResourceVersion);
            map.put("resource_package_id", config.currentPackageId);
            JSONObject jsonObject = new JSONObject(map);
            // The sign is computed over the plain map, and only the encrypted JSON string goes
            // into the body. The server therefore gets the fields solely inside request_data, with
            // the signature in the header.
            String sign = EncryptUtil.createSign(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);
            request.addHeader(SIGN, sign);
        } else {
            // Plain mode sends the same four fields as separate body entries, with no sign header.
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("resource_version", config.currentResourceVersion)
                    .add("resource_package_id", config.currentPackageId);
        }

        // The request is retried once on failure and its callback is delivered as configured by
        // backOnThread.
        request.url(config.baseUrl + "/api/resourcePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> " + response.string());
                        String str = response.string();

                        // The reply is decrypted only when the flag is on now, matching how the
                        // request was encoded as long as the flag has not changed since.
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        KGLog.d("[sdk-log-gift-store]", "解密：" + str);
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        // A missing or non-numeric errCode becomes -1, which falls into the error
                        // branch below.
                        int errCode = json.optInt("errCode", -1);
                        try {
                            if (errCode == 0) {
                                // The config is fetched again inside the callback, so the CDN
                                // prefixes land on whatever config KGGiftStore holds when the
                                // reply arrives.
                                KGConfig config = KGGiftStore.get().getConfig();
                                json = json.getJSONObject("data");
                                config.cdnPath4Zip = json.optString("cdn_path_zip");
                                config.cdnPath4Img = json.optString("cdn_path_image");
                                List<ResourceVersion> list = new ArrayList<>();
                                // resource_version maps a group key to an array of packages. For
                                // example, {"g1":[a,b],"g2":[c]} yields three entries, with a and
                                // b tagged version "g1" and c tagged "g2". A missing or empty
                                // object leaves the list empty.
                                JSONObject jsonObject1 = json.optJSONObject("resource_version");
                                if (jsonObject1 != null && jsonObject1.length() > 0) {
                                    Iterator<String> iterator = jsonObject1.keys();
                                    while (iterator.hasNext()) {
                                        String group = iterator.next();

                                        JSONArray array = jsonObject1.getJSONArray(group);

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            ResourceVersion version = new ResourceVersion();
                                            version.version = group;
                                            version.id = obj.optString("id");
                                            version.name = obj.optString("package_number");
                                            version.md5 = obj.optString("md5");
                                            list.add(version);
                                        }
                                    }
                                }

                                // An empty list is still reported as success, so callers must
                                // handle a reply with no packages.
                                callback.onSucceed(list);
                            } else {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> errCode: " + errCode);
                                callback.onError("errCode: " + errCode);
                                BiUtil.get().downloadResourceFailed("list", Integer.toString(errCode));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> parse failed", e);
                            callback.onError("parse failed");
                            BiUtil.get().downloadResourceFailed("list", "catch");
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        String msg = response.toString();
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onError]==> " + msg);
                        callback.onError(msg);
                        // Transport errors report no reason code to BiUtil, unlike the errCode and
                        // catch paths above.
                        BiUtil.get().downloadResourceFailed("list", null);
                    }
                })
                .retryCount(1)
                .backOnThread()
                .start();
    }

    /**
     * Hands the download to the limited thread pool. The worker then runs the request
     * synchronously on that pool thread, so the caller never blocks.
     */
    public void downloadResourceZip(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {
        ThreadPools.getInstance().limitExecute(new Runnable() {
            @Override
            public void run() {
                downloadResourceZipImpl(resourceVersion, callback);
            }
        });
    }

    /**
     * Downloads one package zip into the "kg_sdk_gift_tmp" cache dir under its package name. It
     * sets resourceVersion.localFile and calls onSucceed only after the whole body has been
     * written and flushed.
     */
    private void downloadResourceZipImpl(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {

        KGRequestBody body = new KGRequestBody();

        KGConfig config = KGGiftStore.get().getConfig();
        // The URL is the stored zip CDN prefix joined directly to the package name, with no
        // separator added. For example, prefix "res/" and name "p1.zip" give "res/p1.zip". An
        // empty prefix leaves just the name.
        String url = config.cdnPath4Zip + resourceVersion.name;
        KGRequest request = new KGRequest();
        // Uses a 60 second timeout and one retry, and startOnCurrentThread keeps the call on the
        // pool thread chosen by downloadResourceZip.
        request.url(url)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> start download: ", response.request().url());
                        File dir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                        // fileInDir returns null when the name resolves outside the cache dir, for
                        // instance through "../" segments. The null is turned into an IOException
                        // below, so such names go to the failure path.
                        File file = fileInDir(dir, resourceVersion.name);

                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        try {
                            if (file == null) {
                                throw new IOException("invalid file name: " + resourceVersion.name);
                            }
                            // The target file is created before the stream opens, and any existing
                            // content is replaced because FileOutputStream is opened without
                            // append.
                            FileUtil.createFile(dir, file);
                            bis = new BufferedInputStream(response.getInputStream());
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // Copies in 4 KB chunks until read returns -1. A 10,000 byte body
                            // takes three reads: 4096, 4096 and 1808.
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = bis.read(buf)) != -1) {
                                bos.write(buf, 0, len);
                            }
                            bos.flush();

                            // localFile is assigned only after flush, so a failed or partial copy
                            // never leaves a localFile pointing at the half-written file through
                            // this path.
                            resourceVersion.localFile = file;
                            callback.onSucceed(resourceVersion);
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> download failed: " + resourceVersion, e);
                            callback.onError("download failed: " + resourceVersion.name);
                            // The BiUtil reason carries both the package name and the exception
                            // message, for example "p1.zip||catch:timeout".
                            String s = resourceVersion.name + "||catch:" + e.getMessage();
                            BiUtil.get().downloadResourceFailed("download", s);
                        } finally {
                            // Runs on both the success and failure paths. Both streams are closed
                            // even when only one was opened, since the other is still null.
                            KGTools.closeIO(bos, bis);
                        }

                    }

                    @Override
                    public void onError(KGResponse response) {
                        String msg = response.toString();
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onError]==> " + msg);
                        int code = response.code();
                        String md5 = null;

                        // A 206 status reaches onError here rather than onResponse. Its body is
                        // still written out, hashed with KGTools.md5 and deleted, so the hash can
                        // be added to the failure report. The file is not kept and localFile is
                        // not set.
                        if (code == 206) {
                            File dir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                            File file = fileInDir(dir, resourceVersion.name);

                            BufferedInputStream bis = null;
                            BufferedOutputStream bos = null;
                            try {
                                if (file == null) {
                                    throw new IOException("invalid file name: " + resourceVersion.name);
                                }
                                FileUtil.createFile(dir, file);
                                bis = new BufferedInputStream(response.getInputStream());
                                bos = new BufferedOutputStream(new FileOutputStream(file));
                                byte[] buf = new byte[4096];
                                int len;
                                while ((len = bis.read(buf)) != -1) {
                                    bos.write(buf, 0, len);
                                }
                                bos.flush();
                                md5 = KGTools.md5(file);
                                FileUtil.delete(file);
                            } catch (Exception e) {
                                // A failure while saving or hashing the 206 body is only logged,
                                // and md5 stays null, so the report below omits it.
                                KGLog.e("[sdk-log-gift-store]", "[KGApi|downloadResourceZipImpl|onError206]", e);
                            } finally {
                                KGTools.closeIO(bos, bis);
                            }
                        }
                        // The caller always gets onError on this path, even when a 206 body was
                        // read. The md5 goes only to BiUtil.
                        callback.onError(msg);
                        StringBuilder builder = new StringBuilder();
                        // Report format is name||code, with ||md5:hash appended when a hash was
                        // computed. An example is "p1.zip||206||md5:…".
                        builder.append(resourceVersion.name)
                                .append("||")
                                .append(response.code());
                        if (!TextUtils.isEmpty(md5)) {
                            builder.append("||md5:")
                                    .append(md5);
                        }

                        BiUtil.get().downloadResourceFailed("download", builder.toString());
                    }
                })
                .timeout(60 * 1000)
                .retryCount(1)
                .backOnThread()
                .startOnCurrentThread();

    }

    //trigger
    public void initTriggerPopData(String action, String triggerId, final String trackKey, final LoadCallback<Boolean> loadCallback) {
        // Loads the trigger popups for an action and stores them as config.triggerInfos plus
        // matching InitIconInfo entries in config.triggerEnters. It then tells KGGiftStore through
        // callbackTriggerInfo and reports true for a zero errCode and false otherwise. The
        // callback is called directly, not posted to the UI thread.
        final KGConfig config = KGGiftStore.get().getConfig();
        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();

        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", trackKey);
            map.put("action", action);
            // trigger_id is sent only when non-empty, so a null or "" id produces a request
            // without that field in both modes.
            if (!TextUtils.isEmpty(triggerId)) {
                map.put("trigger_id", triggerId);
            }
            JSONObject jsonObject = new JSONObject(map);
            String sign = EncryptUtil.createSign(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", trackKey)
                    .add("action", action);
            if (!TextUtils.isEmpty(triggerId)) {
                body.add("trigger_id", triggerId);
            }

        }

        // This call sets a 30 second timeout but no retryCount and no backOnThread.
        request.url(config.baseUrl + "/api/initTriggerPopData")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponse]==> ", response);
                        String str = response.string();

                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                            KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponseStr]==> ", str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        try {
                            // Success is recorded to BiUtil as soon as a reply arrives, before
                            // errCode is checked, so a non-zero code still counts as a received
                            // response.
                            BiUtil.get().requestData("trigger", true);
                            int code = json.optInt("errCode", -1);
                            if (code == 0) {
                                List<TriggerInfo> triggerInfos = new ArrayList<>();
                                List<InitIconInfo> triggerEnters = new ArrayList<>();
                                JSONArray jsonArray = json.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        TriggerInfo triggerInfo = new TriggerInfo();
                                        // Each array element is parsed into a TriggerInfo, and a
                                        // side-by-side InitIconInfo entry of type "trigger" is
                                        // built from it. The two lists therefore stay
                                        // index-aligned.
                                        triggerInfo.parseJsonObject(jsonObject);
                                        GiftPkgChainInfo giftPkgChainInfo = triggerInfo.chainInfo;
                                        InitIconInfo initIconInfo = new InitIconInfo();
                                        initIconInfo.type = "trigger";
                                        initIconInfo.icon = ImgToUrl.keyToUrl(triggerInfo.icon_default);
                                        // Integer.parseInt throws on a non-numeric trigger_id.
                                        // Like any other failure in this loop, that lands in the
                                        // catch below, which leaves both config lists untouched.
                                        initIconInfo.windowId = Integer.parseInt(triggerInfo.trigger_id);
                                        initIconInfo.name = triggerInfo.icon_name;
                                        initIconInfo.dot = triggerInfo.dot;
                                        initIconInfo.endTime = giftPkgChainInfo.endTime;
                                        // The first package of the trigger's chain supplies the
                                        // group, package and product ids. A chain with no packages
                                        // throws and ends in onError.
                                        initIconInfo.groupId = giftPkgChainInfo.giftPkgInfos.get(0).pkgGroupId;
                                        initIconInfo.pkgId = giftPkgChainInfo.giftPkgInfos.get(0).packageId;
                                        initIconInfo.productId = giftPkgChainInfo.giftPkgInfos.get(0).productId;
                                        initIconInfo.eventId = triggerInfo.event_id;
                                        triggerEnters.add(initIconInfo);
                                        triggerInfos.add(triggerInfo);

                                        // Only the first trigger's cdn_path_image is looked at,
                                        // and it overrides config.cdnPath4Img only when non-empty.
                                        if (i == 0) {
                                            String cdnPath4Img = jsonObject.optString("cdn_path_image");
                                            if (!TextUtils.isEmpty(cdnPath4Img)) {
                                                config.cdnPath4Img = cdnPath4Img;
                                            }
                                        }
                                    }
                                    // The lists are assigned only after every element parsed, so
                                    // readers of config never see a partly built set.
                                    config.triggerInfos = triggerInfos;
                                    config.triggerEnters = triggerEnters;
                                } else {
                                    // An empty or missing data array clears both lists but still
                                    // counts as success with true.
                                    config.triggerInfos = new ArrayList<>();
                                    config.triggerEnters = new ArrayList<>();
                                }

                                // callbackTriggerInfo runs before loadCallback, so KGGiftStore's
                                // listeners see the new lists first.
                                KGGiftStore.get().callbackTriggerInfo();
                                loadCallback.onSucceed(true);
                            } else {
                                // A non-zero errCode also clears both lists and notifies
                                // KGGiftStore. The caller then gets onSucceed(false) rather than
                                // onError.
                                config.triggerInfos = new ArrayList<>();
                                config.triggerEnters = new ArrayList<>();
                                KGGiftStore.get().callbackTriggerInfo();
                                loadCallback.onSucceed(false);
                                KGLog.e("[sdk-log-gift-store]", "[KGApi|initTriggerPopData] ==> code=" + code);
                            }
                        } catch (Exception e) {
                            // Parse failures report the exception message, and the config lists
                            // keep their previous values.
                            loadCallback.onError(e.getMessage());
                            KGLog.e("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|exception]", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        loadCallback.onError(response.message());
                        BiUtil.get().requestData("trigger", false);
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onError]==> " + response.toString());
                    }
                })
                .timeout(30 * 1000)
                .start();
    }

    /**
     * Calls /api/init and, on a zero errCode, builds a fresh KGConfigImpl from the reply and posts
     * it to the callback on the UI thread. The current config is not replaced here. Only its
     * cdnPath4Img and its retry state are touched.
     */
    public void init(final boolean isInit, String triggerWindowId, final String trackKey, final String actionType, final LoadCallback<KGConfig> callback) {
        final KGConfig currentConfig = KGGiftStore.get().getConfig();
        // Any pending delayed retry from an earlier failed init is cancelled first, so at most one
        // RetryInitRequest stays queued on the main handler.
        if (currentConfig.retryInitRequest != null) {
            ThreadPools.getInstance().getMainHandler().removeCallbacks(currentConfig.retryInitRequest);
            currentConfig.retryInitRequest = null;
        }

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();

        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", currentConfig.userInfo);
            // isInit selects the action sent: "init" for the first load and "sync_data" otherwise.
            // Only the "init" form schedules retries on failure.
            map.put("action", isInit ? "init" : "sync_data");
            map.put("trackKey", trackKey);
            map.put("device_info", Util.getDeviceInfo());
            if (!TextUtils.isEmpty(triggerWindowId)) {
                map.put("window_id", triggerWindowId);
            }
            JSONObject jsonObject = new JSONObject(map);
            String sign = EncryptUtil.createSign(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", currentConfig.userInfo)
                    .add("action", isInit ? "init" : "sync_data")
                    .add("trackKey", trackKey)
                    .add("device_info", Util.getDeviceInfo());
            if (!TextUtils.isEmpty(triggerWindowId)) {
                body.add("window_id", triggerWindowId);
            }

        }
        // Uses a 30 second timeout and no retryCount; retries come from the delayed
        // RetryInitRequest instead.
        request.url(currentConfig.baseUrl + "/api/init")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        try {
                            String str = response.string();

                            if (mEncrypt) {
                                str = EncryptUtil.aesCBCDecrypt(str);
                            }

                            KGLog.i("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> ", str);
                            JSONObject json = JsonUtil.buildJSONObject(str);
                            int err = json.optInt("errCode", -1);
                            if (err == 0) {
                                // The device's elapsed realtime is captured as the reply is
                                // handled and paired with the server timestamp. setServerTime can
                                // then relate later elapsed time to server time.
                                long clientRealTime = SystemClock.elapsedRealtime();
                                KGConfig config = new KGConfigImpl();
                                json = json.getJSONObject("data");
                                // The server sends seconds and the config takes milliseconds. For
                                // example, a timestamp of 1500 becomes 1,500,000. A missing
                                // timestamp becomes 0.
                                long giftServerTime = json.optLong("timestamp") * 1000L;
                                config.setServerTime(giftServerTime, clientRealTime);
                                config.popup = json.optInt("popup");
                                config.single_window_switch = json.optInt("single_window_switch", 0);

                                // the image CDN path is kept on the current config
                                if (TextUtils.isEmpty(currentConfig.cdnPath4Img)) {
                                    currentConfig.cdnPath4Img = json.optString("cdn_path_image");
                                }

                                JSONObject jsonObject = json.optJSONObject("basic_img_source");
                                // baseImgSrc is always non-null afterwards; it stays default when
                                // the field is missing or empty.
                                config.baseImgSrc = new BaseImgSource();
                                if (jsonObject != null && jsonObject.length() > 0) {
                                    config.baseImgSrc.parseJsonObject(jsonObject);
                                }

                                config.setDefIcon(json.optString("icon_default"));
                                config.pageTitle = json.optString("page_title");
                                config.setWindowBgImg(json.optString("window_bg_img"));

                                config.initIconInfo = new InitIconInfo();
                                // The main entry icon starts as the default icon and may be
                                // replaced below by a recommended tab's icon.
                                config.initIconInfo.icon = config.defIcon();
                                config.initIconInfo.name = json.optString("icon_name");
                                // Unlike the optional fields, "init" and its "dot" and "status"
                                // are required. Any of them missing throws into the catch, which
                                // reports the -10000 parse error.
                                jsonObject = json.getJSONObject("init");
                                config.initIconInfo.dot = jsonObject.getBoolean("dot");
                                config.initIconInfo.status = jsonObject.getBoolean("status");

                                // extra_enter is parsed before page_data because activity tabs
                                // below look up these entries to attach their activity ids.
                                JSONArray jsonArray = json.optJSONArray("extra_enter");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<InitIconInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        InitIconInfo iconInfo = new InitIconInfo();
                                        iconInfo.type = "mall";
                                        iconInfo.windowId = obj.optInt("window_id");
                                        iconInfo.windowKey = obj.optString("window_key");
                                        iconInfo.icon = ImgToUrl.keyToUrl(obj.optString("icon"));
                                        iconInfo.name = obj.optString("title");
                                        iconInfo.dot = obj.optBoolean("dot");
                                        iconInfo.status = true;
                                        // end_time is converted from seconds to milliseconds, for
                                        // example 60 to 60,000.
                                        iconInfo.endTime = obj.optLong("end_time") * 1000L;

                                        list.add(iconInfo);
                                    }

                                    // When extra_enter is missing or empty, extraEnters keeps
                                    // whatever KGConfigImpl starts with, and the linking loop
                                    // below skips null.
                                    config.extraEnters = list;
                                }

                                // Every key of coupon_info is copied as a string value. When the
                                // object is absent or empty, couponInfo is left at the new
                                // config's default.
                                JSONObject couponInfoJson = json.optJSONObject("coupon_info");
                                if (couponInfoJson != null && couponInfoJson.length() > 0) {
                                    Iterator<String> keys = couponInfoJson.keys();
                                    HashMap<String, String> couponInfo = new HashMap<>();
                                    String next;
                                    while (keys.hasNext()) {
                                        next = keys.next();
                                        couponInfo.put(next, couponInfoJson.optString(next));
                                    }
                                    config.couponInfo = couponInfo;
                                }


                                jsonArray = json.optJSONArray("page_data");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Tabs are appended to the list returned by the new config's
                                    // tabInfos(), in reply order.
                                    List<TabInfo> tabInfos = config.tabInfos();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // A missing window_type counts as 1, the gift package tab.
                                        // Types other than 1, 2, -1 and 3 match no case and are
                                        // dropped.
                                        int windowType = obj.optInt("window_type", 1);

                                        switch (windowType) {
                                            case 1: {
                                                GiftPkgTabInfo tabInfo = new GiftPkgTabInfo();
                                                tabInfo.parseJsonObject(obj);
                                                tabInfos.add(tabInfo);
                                                break;
                                            }

                                            case 2: {
                                                ActivityTabInfo activityTabInfo = new ActivityTabInfo();
                                                activityTabInfo.parseJsonObject(obj);

                                                // Links an activity tab to the first extra entry
                                                // with the same window_id or the same non-empty
                                                // window_key. It copies the activity id, type and
                                                // product id into that entry and marks it windowType
                                                // 2.
                                                if (config.extraEnters != null) {
                                                    for (InitIconInfo iconInfo : config.extraEnters) {
                                                        String windowKey = obj.optString("window_key");
                                                        // A page entry without window_id compares as 0, so
                                                        // it also matches any extra entry whose window_id
                                                        // was missing.
                                                        if (iconInfo.windowId == obj.optInt("window_id", 0)
                                                                || (!TextUtils.isEmpty(windowKey) && iconInfo.windowKey.equals(windowKey))) {
                                                            iconInfo.activityId = activityTabInfo.activityId;
                                                            iconInfo.activityType = activityTabInfo.activityType;
                                                            iconInfo.productId = activityTabInfo.productId;
                                                            iconInfo.windowType = 2;
                                                            break;
                                                        }
                                                    }
                                                }

                                                tabInfos.add(activityTabInfo);
                                                break;
                                            }

                                            case -1: {
                                                HomePageTabInfo tabInfo = new HomePageTabInfo();
                                                tabInfo.parseJsonObject(obj);
                                                tabInfos.add(tabInfo);
                                                break;
                                            }

                                            case 3: {
                                                GoldPkgTabInfo goldTabInfo = new GoldPkgTabInfo();
                                                goldTabInfo.parseJsonObject(obj);
                                                tabInfos.add(goldTabInfo);
                                                break;
                                            }
                                        }
                                    }

                                    // dot is the OR of every tab's dot. With three tabs whose dots
                                    // are false, true and false, the result is true.
                                    int defTabIndex = config.getDefTabIndex();
                                    boolean dot = false;
                                    for (int i = 0; i < tabInfos.size(); i++) {
                                        dot |= tabInfos.get(i).dot;
                                    }

                                    // An out-of-range or negative default index skips the icon
                                    // override, so the main icon stays the default one.
                                    if (defTabIndex >= 0 && defTabIndex < tabInfos.size()) {
                                        TabInfo tabInfo = tabInfos.get(defTabIndex);
                                        // A gift package tab takes over the main icon only when
                                        // the tab and its first chain both have isRecommend 1. Its
                                        // end time and icon then move onto the main icon, together
                                        // with the combined dot from all tabs.
                                        if (tabInfo.windowType == 1 && !tabInfo.giftPkgChainInfos.isEmpty()) {
                                            GiftPkgChainInfo info = tabInfo.giftPkgChainInfos.get(0);

                                            if (tabInfo.isRecommend == 1 && info.isRecommend == 1) {
                                                config.initIconInfo.endTime = info.endTime;
                                                config.initIconInfo.icon = ImgToUrl.keyToUrl(info.icon());
                                                config.initIconInfo.dot = dot;
                                                // tips are copied only when enabled and non-empty,
                                                // and they take the chain's end time.
                                                if (info.isTips && info.tips != null && !TextUtils.isEmpty(info.tips.tips)) {
                                                    config.tips = info.tips;
                                                    config.tips.endTime = info.endTime;
                                                }
                                            }
                                        } else if (tabInfo.windowType == 2) {
                                            // The cast expects every windowType 2 tab to be an
                                            // ActivityTabInfo, as created in case 2 above.
                                            ActivityTabInfo tabInfo1 = (ActivityTabInfo) tabInfo;
                                            if (tabInfo.isRecommend == 1 && tabInfo1.isRecommendActivity == 1) {
                                                config.initIconInfo.endTime = tabInfo1.endTime;
                                                config.initIconInfo.icon = ImgToUrl.keyToUrl(tabInfo1.icon());
                                                // Unlike the gift package branch, the activity
                                                // branch uses only this tab's own dot, not the
                                                // combined one.
                                                config.initIconInfo.dot = tabInfo1.dot;
                                                if (tabInfo1.isTips && tabInfo1.tips != null && !TextUtils.isEmpty(tabInfo1.tips.tips)) {
                                                    config.tips = tabInfo1.tips;
                                                    config.tips.endTime = tabInfo1.endTime;
                                                }
                                            }
                                        }
                                    }
                                }

                                callbackOnUIThreadSucceed(callback, config);

                            } else {
                                // The error string is errCode|response, for example "5|…", so
                                // callers can split off the code.
                                int errCode = json.optInt("errCode", -1);
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> " +
                                        errCode + "|" +
                                        response.toString());
                                callbackOnUIThreadError(callback, errCode + "|" + response.toString());
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> response parse failed", e);
                            // Parse failures use the fixed code -10000 so they can be told apart
                            // from server errCodes.
                            callbackOnUIThreadError(callback, "-10000|response parse failed:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onError]==> " + response.toString());

                        // Only an "init" call retries. The shared counter allows three retries,
                        // each posted 60 seconds later on the main handler as a RetryInitRequest
                        // carrying actionType. The counter is not reset in this method.
                        if (isInit && currentConfig.retryCount[0] < 3) {
                            currentConfig.retryCount[0]++;
                            currentConfig.retryInitRequest = currentConfig.new RetryInitRequest(actionType);
                            ThreadPools.getInstance().getMainHandler().postDelayed(currentConfig.retryInitRequest, 60 * 1000);
                        }
                        // The caller gets onError on every transport failure, whether or not a
                        // retry was scheduled.
                        callbackOnUIThreadError(callback, response.code() + "|" + response.toString());
                        BiUtil.get().giftStoreInitFail(response.code(), response.toString());
                    }
                })
                .backOnThread()
                .timeout(30 * 1000)
                .start();
    }

    /**
     * Checks with the server whether a gift package is still valid before purchase. A growth_fund
     * activity is routed to checkGrowthFund instead. The errCode is posted to the callback; code 3
     * also replaces the package items with the server's list and code 7 stores coupon data on
     * params.
     */
    public void checkGiftPackageChange(final PayParams params, final LoadCallback<Integer> callback) {
        if (params.activityType().equals("growth_fund")) {
            checkGrowthFund(params, callback);
            return;
        }
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("package_id", params.giftPkgInfo().packageId);
            map.put("group_id", params.giftPkgInfo().pkgGroupId);
            map.put("md5_code", params.giftPkgInfo().md5Code);
            map.put("trackKey", config.getBiTrackKey());
            // The package's item ids and counts are sent as produced by toJsonIdAndNums, in both
            // encrypted and plain forms.
            map.put("item_list", params.giftPkgInfo().toJsonIdAndNums());
            map.put("gift_pool", params.giftPkgInfo().giftPool);
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("activity_id", params.activityId());

            // window_id_show is added only when the params carry a non-empty show window id.
            if (!TextUtils.isEmpty(params.showWindowId())) {
                map.put("window_id_show", params.showWindowId());
            }

            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("group_id", params.giftPkgInfo().pkgGroupId)
                    .add("md5_code", params.giftPkgInfo().md5Code)
                    .add("trackKey", config.getBiTrackKey())
                    .add("item_list", params.giftPkgInfo().toJsonIdAndNums())
                    .add("gift_pool", params.giftPkgInfo().giftPool)
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("activity_id", params.activityId());

            if (!TextUtils.isEmpty(params.showWindowId())) {
                body.add("window_id_show", params.showWindowId());
            }
        }

        // This request has no retryCount or timeout set here, unlike init and the download.
        request.url(config.baseUrl + "/api/productCheck")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        // errCode 3 carries a replacement item_list. The new items are all parsed
                        // first and swapped in only afterwards, so a parse failure leaves the old
                        // items in place.
                        if (err == 3) {
                            try {
                                json = json.getJSONObject("data");
                                JSONArray array = json.getJSONArray("item_list");
                                List<GiftPkgItemInfo> list = new ArrayList<>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    json = array.getJSONObject(i);
                                    GiftPkgItemInfo giftPkgItemInfo = new GiftPkgItemInfo();
                                    giftPkgItemInfo.parseJsonObject(json);
                                    list.add(giftPkgItemInfo);
                                }
                                params.giftPkgInfo().giftPkgItemInfos.clear();
                                params.giftPkgInfo().giftPkgItemInfos.addAll(list);
                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                callbackOnUIThreadError(callback, e.toString());
                                // Returning here skips both the success callback and the BiUtil
                                // productCheck report for this reply.
                                return;
                            }
                        } else if (err == 7) {
                            json = json.optJSONObject("data");
                            if (json != null) {
                                params.couponInfoJson = json;
                            }
                        }

                        // Every errCode, including -1 for an unreadable reply, is delivered
                        // through onSucceed; the caller decides what each code means.
                        callbackOnUIThreadSucceed(callback, err);
                        // The report uses an empty error string and the decrypted reply text, with
                        // the final flag true for a received reply.
                        BiUtil.get().productCheck(params.windowId(), params.activityId(),
                                params.giftPkgInfo().pkgGroupId,
                                params.giftPkgInfo().packageId,
                                "", str, config.getBiTrackKey(), true);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onError]==> " + response.toString());
                        callbackOnUIThreadError(callback, response.toString());
                        // On transport failure the report carries code|message and no reply text,
                        // with the flag false.
                        BiUtil.get().productCheck(params.windowId(), params.activityId(),
                                params.giftPkgInfo().pkgGroupId,
                                params.giftPkgInfo().packageId,
                                response.code() + "|" + response.toString(), "",
                                config.getBiTrackKey(), false);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Tells the server that the given package groups were viewed. The callback is called directly
     * with null on a zero errCode.
     */
    public void setGiftPkgChainVisited(List<String> groupId, final LoadCallback<Object> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        // Builds a JSON array string by hand. For example, ids "12" and "34" first give
        // ["12","34", before the trim.
        for (String str : groupId) {
            builder.append('"');
            builder.append(str);
            builder.append('"');
            builder.append(',');
        }

        // Drops the trailing comma only when at least one id was added. The list ["12","34"]
        // becomes ["12","34"], and an empty list becomes [].
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 1);
        }

        builder.append(']');

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("group_ids", builder.toString());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("group_ids", builder.toString());
        }

        // Retried once on failure, with no backOnThread, so the callback runs wherever KGRequest
        // delivers by default.
        request.url(config.baseUrl + "/api/setIapPackageGroupVisitLog")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        // A missing errCode defaults to Integer.MIN_VALUE here rather than -1, and
                        // any non-zero value becomes onError with the code in the text.
                        int err = json.optInt("errCode", Integer.MIN_VALUE);
                        if (err == 0) {
                            callback.onSucceed(null);
                        } else {
                            callback.onError("error code: " + err);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onError]==> " + response);
                        callback.onError(response.message());
                    }
                })
                .retryCount(1)
                .start();
    }

    //成长基金待领取状态
    public void checkGrowthFund(final PayParams params, final LoadCallback<Integer> callback) {
        // Asks for the growth fund's state for one activity window and posts the errCode to the UI
        // thread. As in checkGiftPackageChange, code 3 replaces the package's items with the
        // returned list.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("device_info", Util.getDeviceInfo());
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("activity_id", params.activityId());
            map.put("activity_type", params.activityType());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType());
        }
        request.url(config.baseUrl + "/api/checkGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        // Only code 3 is special-cased; no coupon handling and no BiUtil report
                        // happen on this path.
                        if (err == 3) {
                            try {
                                json = json.getJSONObject("data");
                                JSONArray array = json.getJSONArray("item_list");
                                List<GiftPkgItemInfo> list = new ArrayList<>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    json = array.getJSONObject(i);
                                    GiftPkgItemInfo giftPkgItemInfo = new GiftPkgItemInfo();
                                    giftPkgItemInfo.parseJsonObject(json);
                                    list.add(giftPkgItemInfo);
                                }
                                params.giftPkgInfo().giftPkgItemInfos.clear();
                                params.giftPkgInfo().giftPkgItemInfos.addAll(list);
                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                callbackOnUIThreadError(callback, e.toString());
                                return;
                            }
                        }
                        callbackOnUIThreadSucceed(callback, err);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    //领取免费礼包
    public void receiveFreePackage(final PayParams params, final LoadCallback<Integer> callback) {
        // Claims a free package for the given window, group and package, then posts the raw
        // errCode to the callback on the UI thread.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("group_id", params.chainGroupId());
            map.put("package_id", params.giftPkgInfo().packageId);
            map.put("activity_id", params.activityId());
            map.put("activity_type", params.activityType());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType());
        }

        request.url(config.baseUrl + "/api/recvFreePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);

                        // The reply is not inspected beyond errCode; -1 means the code was missing
                        // or the reply could not be read.
                        callbackOnUIThreadSucceed(callback, err);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Asks whether the store needs refreshing and calls the callback directly, retrying the
     * request once on failure.
     */
    public void initIsRefresh(final LoadCallback<Boolean> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey());
        }
        request.url(config.baseUrl + "/api/initIsRefresh")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        if (err == 0) {
                            json = json.optJSONObject("data");
                            // A zero errCode without a data object, or without is_refresh, counts
                            // as false rather than an error.
                            boolean is_refresh = false;
                            if (json != null) {
                                is_refresh = json.optBoolean("is_refresh", false);
                            }
                            callback.onSucceed(is_refresh);
                        } else {
                            callback.onError("initIsRefresh code ==" + err);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onError]==> " + response);
                        callback.onError(response.message());
                    }
                })
                .retryCount(1)
                .start();

    }

    /**
     * 活动礼包领取
     */
    public void receiveActivityPackage(final PayParams params, final LoadCallback<Integer> callback) {
        // Claims an activity package, including the activity task id, and posts the errCode on the
        // UI thread.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            // The action is fixed to "init" for this call.
            map.put("action", "init");
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("group_id", params.chainGroupId());
            map.put("package_id", params.giftPkgInfo().packageId);
            map.put("activity_id", params.activityId());
            map.put("activity_type", params.activityType());
            map.put("activity_task_id", params.activity_task_id());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/recvActivityPackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);

                        callbackOnUIThreadSucceed(callback, err);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }
                })
                .backOnThread()
                .start();

    }

    /**
     * Claims a growth fund reward and posts the raw errCode on the UI thread. It sends the same
     * fields as receiveActivityPackage, but with device_info instead of action.
     */
    public void receiveFund(final PayParams params, final LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("device_info", Util.getDeviceInfo());
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("group_id", params.chainGroupId());
            map.put("package_id", params.giftPkgInfo().packageId);
            map.put("activity_id", params.activityId());
            map.put("activity_type", params.activityType());
            map.put("activity_task_id", params.activity_task_id());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }
        request.url(config.baseUrl + "/api/receiveGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, err);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a supply reward through /api/receiveSupply. It sends the same field set as
     * receiveActivityPackage and, like it, posts the raw errCode on the UI thread.
     */
    public void receiveSupply(final PayParams params, final LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("trackKey", config.getBiTrackKey());
            map.put("action", "init");
            map.put("window_id", params.windowId());
            map.put("window_key", params.windowKey());
            map.put("group_id", params.chainGroupId());
            map.put("package_id", params.giftPkgInfo().packageId);
            map.put("activity_id", params.activityId());
            map.put("activity_type", params.activityType());
            map.put("activity_task_id", params.activity_task_id());
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }
        request.url(config.baseUrl + "/api/receiveSupply")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, err);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                })
                .backOnThread()
                .start();

    }

    /**
     * 获取任务列表
     */
    public static void getTaskList(String windowId, String activityId, boolean isPush, final ActivityEventCallback<List<TaskInfo>> activityEventCallback) {
        // Static, so it reads the shared config and mEncrypt without an instance. It fetches an
        // activity's task list, updates the dot on matching tabs of the current config and posts
        // the parsed tasks to the UI thread.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("window_id", windowId);
            // type "push" is sent only when isPush is true; otherwise the field is omitted.
            if (isPush) {
                map.put("type", "push");
            }
            map.put("activity_id", activityId);
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId);
            if (isPush) {
                body.add("type", "push");
            }
        }
        request.url(config.baseUrl + "/api/activityEvent")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityEvent|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        // Only errCode 0 with a data object and a task_list array reaches
                        // onSucceed. Other replies invoke neither callback method.
                        if (err == 0) {
                            json = json.optJSONObject("data");
                            if (json != null) {
                                JSONArray array = json.optJSONArray("task_list");
                                boolean dot = json.optBoolean("dot");
                                // The dot is written onto the current config's tabs before the
                                // callback runs, so the UI sees updated tabs when it is notified.
                                for (TabInfo tabInfo : config.tabInfos()) {
                                    if (windowId.equals(tabInfo.windowId)) {tabInfo.dot = dot;}
                                }

                                if (array != null) {
                                    // Parsing the task array happens inside the posted lambda, on
                                    // the UI thread, not on the callback thread.
                                    ThreadUtil.runOnUI(() -> activityEventCallback.onSucceed(dot, new TaskInfo().parseTaskArray(array)));
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityEvent|onError]==> " + response);
                        ThreadUtil.runOnUI(() -> activityEventCallback.onError(response.message()));
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Marks an activity task done and posts the returned probability_val on the UI thread.
     */
    public void taskDone(String windowId, String activityId, String taskId, final LoadCallback<Long> taskEventCallback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("window_id", windowId);
            map.put("activity_id", activityId);
            map.put("activity_task_id", taskId);
            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);

            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId)
                    .add("activity_task_id", taskId);
        }
        request.url(config.baseUrl + "/api/activityTaskDone")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onResponse]==> ", response);
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }

                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        if (err == 0) {
                            json = json.optJSONObject("data");
                            // A zero errCode without data calls neither callback method. A data
                            // object without probability_val delivers 0.
                            if (json != null) {
                                long probVal = json.optLong("probability_val");
                                callbackOnUIThreadSucceed(taskEventCallback, probVal);
                            }

                        } else {
                            // The server's errMsg becomes the error text; it is empty when the
                            // reply has none.
                            callbackOnUIThreadError(taskEventCallback, json.optString("errMsg"));
                        }

                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onError]==> " + response);
                        callbackOnUIThreadError(taskEventCallback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }


    /**
     * 浏览神秘商店
     */
    public static void readMysteryShop(String activityId, final LoadCallback<String> callback) {
        // Static call that reports that the mystery shop was viewed. The whole decrypted reply
        // text goes to onSucceed or onError directly, without posting to the UI thread.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("activity_id", activityId);

            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);
            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("activity_id", activityId);

        }

        request.url(config.baseUrl + "/api/mystery_shop/read")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        if (err == 0) {
                            // Both branches hand back the full reply string, not a parsed field,
                            // so callers parse it themselves.
                            callback.onSucceed(str);
                        } else {
                            callback.onError(str);
                        }
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onResponse ==> " + str);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onError(response.toString());
                    }
                })
                .start();
    }

    //神秘商店浏览
    public static void readBlackMysteryShop(String activityId, final LoadCallback<String> callback) {
        // Same flow as readMysteryShop against the black mystery shop endpoint, again returning
        // the raw decrypted reply to either branch.
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userInfo);
            map.put("activity_id", activityId);

            JSONObject jsonObject = new JSONObject(map);
            String encrypt = EncryptUtil.aesCBCEncrypt(jsonObject.toString());
            body.add("request_data", encrypt);
            String sign = EncryptUtil.createSign(map);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("activity_id", activityId);

        }

        request.url(config.baseUrl + "/api/black_mystery_shop/read")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        String str = response.string();
                        if (mEncrypt) {
                            str = EncryptUtil.aesCBCDecrypt(str);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        int err = json.optInt("errCode", -1);
                        if (err == 0) {
                            callback.onSucceed(str);
                        } else {
                            callback.onError(str);
                        }
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onResponse ==> " + str);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onError(response.toString());
                    }
                })
                .start();
    }

    /**
     * Resolves name inside dir and returns the file only when its canonical path stays under dir.
     * It returns null for paths that escape dir and for any IOException while resolving.
     */
    private static File fileInDir(File dir, String name) {
        try {
            File file = new File(dir, name);
            // The separator is appended so that a sibling such as "tmp2" does not pass as being
            // inside "tmp" by a plain prefix match.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Posts onSucceed to the UI thread. The raw LoadCallback type lets one helper serve callbacks
     * of any result type, with the value passed unchecked.
     */
    private void callbackOnUIThreadSucceed(final LoadCallback callback, final Object t) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onSucceed(t);
            }
        });
    }

    /**
     * Posts onError with the message to the UI thread, so callers of the UI-posting methods always
     * get results there.
     */
    private void callbackOnUIThreadError(final LoadCallback callback, final String msg) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }

    /**
     * Result channel for most requests. Some methods call it directly on the callback thread,
     * others through the UI-posting helpers above.
     */
    public interface LoadCallback<T> {
        void onSucceed(T t);

        void onError(String err);
    }

    /**
     * Used only by getTaskList, whose success carries the activity's dot flag alongside the parsed
     * result.
     */
    public interface ActivityEventCallback<T> {
        void onSucceed(boolean dot, T t);

        void onError(String err);
    }
}
