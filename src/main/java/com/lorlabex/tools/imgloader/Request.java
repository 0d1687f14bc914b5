/*
 * Holds one image load's settings and runs it. into(View) records the request as the view's
 * newest, then shows a memory-cached bitmap or a local placeholder. On a background thread it
 * resolves the source to a file: an asset is read directly, an http(s) image is downloaded into
 * the disk cache, and anything else is a path. It decodes the file at the set size, transforms it
 * and caches it. Back on the UI thread, it shows the bitmap only if the view's newest request is
 * still this one. into(IFileCallback) resolves only the file.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.interfaces.IFileCallback;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One image load, built fluently and ended by into(). The image goes into an ImageView as its
 * image and into any other view as its background, whichever of asBitmap/asDrawable/asGif is asked
 * (a GIF shows its first frame). The placeholder shows at once where it needs no download; the
 * error image replaces a load that fails. A custom key names the image in the caches instead of
 * its URL.
 */
public class Request {
    private static final String TAG = "[sdk-log-img]";
    private static final String ASSET = "android_asset://";

    private final String url;
    private String customKey;
    private String placeholder;
    private String error;
    private int width;
    private int height;
    private boolean skipMemoryCache;
    private ITransformBitmap transformBitmap;
    private ITransformDrawable transformDrawable;

    Request(String url) {
        this.url = url;
    }

    public Request asBitmap() {
        return this;
    }

    public Request asDrawable() {
        return this;
    }

    public Request asGif() {
        return this;
    }

    /** Ends with into(IFileCallback): the image's file rather than a view. */
    public Request asFile() {
        return this;
    }

    public Request skipMemoryCache() {
        this.skipMemoryCache = true;
        return this;
    }

    public Request size(int size) {
        return size(size, size);
    }

    public Request size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Request placeholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** A file that may be null (no placeholder). */
    public Request placeholder(File placeholder) {
        this.placeholder = placeholder == null ? null : placeholder.getPath();
        return this;
    }

    public Request error(String error) {
        this.error = error;
        return this;
    }

    public Request error(File error) {
        this.error = error == null ? null : error.getPath();
        return this;
    }

    public Request setCustomKey(String customKey) {
        this.customKey = customKey;
        return this;
    }

    public Request transformBitmap(ITransformBitmap transformBitmap) {
        this.transformBitmap = transformBitmap;
        return this;
    }

    public Request transformDrawable(ITransformDrawable transformDrawable) {
        this.transformDrawable = transformDrawable;
        return this;
    }

    public void into(View view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Views and targets are touched only on the UI thread, so a call from another thread
            // reposts itself.
            ThreadUtil.runOnUI(() -> into(view));
            return;
        }
        // Registering before any early return lets this call supersede a still-running earlier
        // load for the view, whose result the final UI step then drops.
        ImgLoader.targets.put(view, this);
        if ((url == null || url.isEmpty()) && placeholder == null && error == null) {
            // nothing to load: the view shows no image
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else {
                view.setBackground(null);
            }
            return;
        }
        // Key, size and transform class together keep versions apart: "a.png|100x100" and
        // "a.png|200x200" are cached separately.
        String memoryKey = key() + "|" + width + "x" + height
                + (transformBitmap == null ? "" : "|" + transformBitmap.getClass().getName());
        Bitmap cached = skipMemoryCache ? null : ImgLoader.getCache().getMemory(memoryKey);
        if (cached != null) {
            // A memory hit is shown at once, with no placeholder and no background work.
            show(view, cached);
            return;
        }
        if (placeholder != null) {
            try {
                // With download false, a remote placeholder not yet on disk gives null and shows
                // nothing. A file placeholder is read on the UI thread.
                Bitmap bitmap = decode(placeholder, placeholder, false);
                if (bitmap != null) {
                    show(view, bitmap);
                }
            } catch (IOException e) {
                KGLog.w(TAG, "[Request|into] placeholder ", placeholder, " failed: ", e);
            }
        }
        ThreadUtil.start(() -> {
            Bitmap bitmap = null;
            try {
                // key() names the disk file, so with a custom key two URLs can share one cached
                // download.
                bitmap = transform(decode(url, key(), true));
                if (bitmap != null && !skipMemoryCache) {
                    ImgLoader.getCache().putMemory(memoryKey, bitmap);
                }
            } catch (IOException | RuntimeException e) {
                KGLog.w(TAG, "[Request|into] ", url, " failed: ", e);
            }
            // The error image may be downloaded and gets the same transform, but it is not put in
            // the memory cache.
            if (bitmap == null && error != null) {
                try {
                    bitmap = transform(decode(error, error, true));
                } catch (IOException | RuntimeException e) {
                    KGLog.w(TAG, "[Request|into] error image ", error, " failed: ", e);
                }
            }
            final Bitmap result = bitmap;
            ThreadUtil.runOnUI(() -> {
                // A null result leaves the placeholder or the earlier image in place.
                if (result != null && ImgLoader.targets.get(view) == this) {
                    show(view, result);
                }
            });
        });
    }

    /** Hands the image's file to the callback on the UI thread: downloaded, copied out of the assets, or the file itself. */
    public void into(IFileCallback callback) {
        ThreadUtil.start(() -> {
            File file = null;
            Throwable failure = null;
            try {
                // An empty url throws, so the callback receives a null file and the cause.
                file = file(url, key(), true);
            } catch (IOException | RuntimeException e) {
                failure = e;
                KGLog.w(TAG, "[Request|into] file of ", url, " failed: ", e);
            }
            final File result = file;
            final Throwable cause = failure;
            ThreadUtil.runOnUI(() -> callback.onResult(result, cause));
        });
    }

    private String key() {
        return customKey != null ? customKey : url;
    }

    private Bitmap transform(Bitmap bitmap) {
        return bitmap == null || transformBitmap == null ? bitmap : transformBitmap.transform(this, bitmap);
    }

    private void show(View view, Bitmap bitmap) {
        Drawable drawable = transformDrawable != null
                ? transformDrawable.transform(this, bitmap)
                : new BitmapDrawable(view.getResources(), bitmap);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /** Null where the image is remote, not on disk yet and download is false. */
    private Bitmap decode(String source, String key, boolean download) throws IOException {
        if (source.startsWith(ASSET)) {
            // An asset is decoded straight from its stream, without being copied into the disk
            // cache.
            return ImgLoader.getDecoder().decodeFromAssets(source.substring(ASSET.length()), null, width, height);
        }
        File file = file(source, key, download);
        return file == null ? null : ImgLoader.getDecoder().decodeFromFile(file, width, height);
    }

    private File file(String source, String key, boolean download) throws IOException {
        if (source == null || source.isEmpty()) {
            throw new IOException("no image url");
        }
        if (source.startsWith(ASSET)) {
            // For into(IFileCallback), the asset is copied into the disk cache under the MD5 of
            // its key on every call.
            return save(ImgLoader.getCache().diskFile(KGTools.md5(key)),
                    KGTools.getAppContext().getAssets().open(source.substring(ASSET.length())));
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            File file = ImgLoader.getCache().diskFile(KGTools.md5(key));
            // A downloaded image already on disk is reused; without download, a missing one gives
            // null.
            return file.isFile() ? file : download ? download(source, file) : null;
        }
        return new File(source.startsWith("file://") ? source.substring("file://".length()) : source);
    }

    private static File download(String source, File file) throws IOException {
        final File[] saved = {null};
        final IOException[] failure = {null};
        // startOnCurrentThread with backOnThread runs the callback before returning, so the arrays
        // hold its outcome here. There is no retry and the timeout is 30 s.
        new KGRequest().url(source).get().timeout(30 * 1000).backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        try {
                            // The body streams straight to disk, and KGHttp closes the response
                            // after this returns.
                            saved[0] = save(file, response.getInputStream());
                        } catch (IOException e) {
                            failure[0] = e;
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // Any non-200 status or missing reply becomes an IOException whose message
                        // holds the code and URL.
                        failure[0] = new IOException(response.toString());
                    }
                })
                .startOnCurrentThread();
        if (failure[0] != null) {
            throw failure[0];
        }
        return saved[0];
    }

    /** Writes the stream to a side file, then moves it into place, so a half-written file is never found. */
    private static File save(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The thread id in the side file's name keeps two threads saving the same key from writing
        // one file.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            FileUtil.copy(in, out);
        } finally {
            KGTools.closeIO(in);
        }
        if (!part.renameTo(file)) {
            // When the move fails, the side file is removed and the load fails.
            part.delete();
            throw new IOException("can't move " + part + " to " + file);
        }
        return file;
    }
}
