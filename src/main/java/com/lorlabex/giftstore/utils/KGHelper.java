/*
 * Covers three flows: fetching and unpacking resource packages, showing the contents of a paid
 * package, and forwarding to the game's top-up. downloadResourceZipIfNeed starts one KGApi
 * download per changed package and counts the callbacks. When the last callback arrives, it stores
 * the new version if every package unpacked, clears the ImgToUrl cache and calls
 * KGConfig.setResourceReady on the UI thread. Files unpack into ImgToUrl.resourceDir, so ImgToUrl
 * finds them by key. handlePaySucceedPush reads and removes the cached PayParams that KGConfig
 * holds for the purchase id.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kg.sdk.giftstore.R;

/**
 * The store's resource packages, what follows a paid purchase, and the way to the game's top-up.
 */
public class KGHelper {
    private static final String TAG = "[sdk-log-gift-store]";

    /**
     * Downloads the packages whose version or id differ from the ones kept in SharedPreferences,
     * checks their md5, unzips them where ImgToUrl finds them, keeps the new version and id, and
     * then marks the resources ready (also when nothing was needed or a download failed, so the
     * store still starts, its images then coming from the CDN).
     */
    public void downloadResourceZipIfNeed(List<ResourceVersion> resourceVersions) {
        final KGConfig config = KGGiftStore.get().getConfig();
        final List<ResourceVersion> need = new ArrayList<>();
        for (ResourceVersion version : resourceVersions) {
            // TextUtils.equals treats two nulls as equal, so a package is skipped only when both
            // its version and its id match the stored ones.
            if (!(TextUtils.equals(version.version, config.currentResourceVersion)
                    && TextUtils.equals(version.id, config.currentPackageId))) {
                need.add(version);
            }
        }
        // An empty input list also ends here, with the resources marked ready at once.
        if (need.isEmpty()) {
            setResourceReady(config);
            return;
        }
        // A one-element array lets the anonymous callbacks share and decrement one counter; the
        // counter is guarded by synchronizing on the array itself.
        final int[] left = {need.size()};
        for (ResourceVersion version : need) {
            // Each needed package gets its own request, and the callbacks may arrive in any order.
            new KGApi().downloadResourceZip(version, new KGApi.LoadCallback<ResourceVersion>() {
                @Override
                public void onSucceed(ResourceVersion rv) {
                    try {
                        // The md5 is checked only when the server sent one; the comparison ignores
                        // case.
                        if (!TextUtils.isEmpty(rv.md5) && !rv.md5.equalsIgnoreCase(KGTools.md5(rv.localFile))) {
                            throw new IOException("md5 mismatch: " + rv.name);
                        }
                        // Files go into the shared resource directory and overwrite same-named
                        // files from earlier packages.
                        unzip(rv.localFile, ImgToUrl.resourceDir());
                        // Set only after a clean unzip; an md5 mismatch or an unzip error leaves
                        // it false.
                        rv.isComplete = true;
                    } catch (IOException e) {
                        KGLog.w(TAG, "[KGHelper|downloadResourceZipIfNeed] unzip failed: " + rv, e);
                        BiUtil.get().downloadResourceFailed("unzip", rv.name + "||catch:" + e.getMessage());
                    } finally {
                        // The downloaded zip is deleted whether the unzip succeeded or failed.
                        FileUtil.delete(rv.localFile);
                    }
                    done();
                }

                @Override
                public void onError(String err) {
                    // A failed download also counts down, so the last callback still finishes the
                    // run.
                    done();
                }

                private void done() {
                    synchronized (left) {
                        // Only the callback that brings the count to zero goes on. With three
                        // packages, the first two return at 2 and 1 and the third reaches 0.
                        if (--left[0] > 0) {
                            return;
                        }
                    }
                    // Unless every needed package unpacked, nothing is stored, so the next call
                    // requests all of them again.
                    boolean complete = true;
                    for (ResourceVersion rv : need) {
                        complete &= rv.isComplete;
                    }
                    if (complete) {
                        // The version and id kept are those of the last package in the need list.
                        ResourceVersion last = need.get(need.size() - 1);
                        Activity activity = KGTools.getActivity();
                        SPUtil.putStr(activity, KGGiftStore.KEY_RESOURCE_VERSION, last.version);
                        SPUtil.putStr(activity, KGGiftStore.KEY_RESOURCE_PACKAGE_ID, last.id);
                        config.currentResourceVersion = last.version;
                        config.currentPackageId = last.id;
                    }
                    // Keys that resolved to CDN URLs before are looked up again in the resource
                    // directory.
                    ImgToUrl.clearCache();
                    setResourceReady(config);
                }
            });
        }
    }

    private static void setResourceReady(final KGConfig config) {
        // Posted so that setResourceReady runs on the UI thread whichever thread the download
        // callbacks use.
        ThreadPools.postToUI(config::setResourceReady);
    }

    /** Entries that would land outside dir are refused. */
    static void unzip(File zip, File dir) throws IOException {
        // The trailing separator stops a sibling directory whose name starts with dir's name from
        // passing the prefix check.
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // The canonical path resolves "..", so an entry such as "../x" falls outside base
                // and the whole unzip stops with an IOException.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("invalid entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent directory is created because a zip may list files without listing
                // their directory entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Only out is closed here; in stays open and reads the next entry.
                    FileUtil.copy(in, out);
                }
            }
        }
    }

    /**
     * After the server confirmed a paid purchase (and the store data was refreshed): closes the
     * pay mask and shows what the package that was bought holds, taken from the purchase log
     * that BuyProcessUtil wrote.
     */
    public void handlePaySucceedPush(String iapType, String iapId, double amountMultiple) {
        KGWindowManager.closeWindow(KGMaskView.class);
        KGConfig config = KGGiftStore.get().getConfig();
        // Removing the entry means a repeated push for the same iapId finds nothing and only
        // closes the mask.
        PayParams payParams = config.findAndRemovePayInfoOnCache(iapId);
        KGLog.i(TAG, "[KGHelper|handlePaySucceedPush]==> iap_type: ", iapType, " iap_id: ", iapId, " found: ", payParams != null);
        if (payParams == null || payParams.giftPkgInfo() == null) {
            return;
        }
        Activity activity = KGTools.getActivity();
        // The dialog's single button closes the dialog itself.
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, "kg_gift_store__congratulations"))
                .setPropsData(payParams.giftPkgInfo().giftPkgItemInfos)
                .setAmountMultiple(amountMultiple)
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setOnFirstBtnClickListener((view, v) -> view.closeCurrentWindow())
                .show();
    }

    /** The game's own top-up page. */
    public void gotoPay() {
        KGGiftStore.get().callbackOpenObterexPay();
    }
}
