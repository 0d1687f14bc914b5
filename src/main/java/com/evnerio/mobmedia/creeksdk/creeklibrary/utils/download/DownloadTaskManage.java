/*
 * Downloads video files into a cache directory one request at a time and keeps a map from expected
 * MD5 to the local path of files already on disk. Callers queue a download with an MD5 and URL.
 * Queued tasks run through Retrofit; each successful response is copied to a timestamp-named file
 * on a worker thread, checked against its MD5 and renamed to "<md5>.mp4". checkLocalPath must run
 * before getPath or the on-disk check in addDownloadTask can see anything. A successful rename
 * triggers that rescan again on the UI thread.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadTaskManage {
    private static final String TAG = DownloadTaskManage.class.getName();
    private final Context context;
    /**
     * Pending tasks, taken from the front one at a time by downloadTask.
     */
    private final LinkedList<DownloadTask> urlList = new LinkedList<>();
    private static final String ANIMATION_FILE = "evnerio/animation_file";
    private static final String FILE_TYPE = ".mp4";
    /**
     * Null until checkLocalPath first runs. Maps a file name without its extension to the file's
     * absolute path, so verified downloads are keyed by their MD5.
     */
    private HashMap<String, String> allFiles;
    private static volatile DownloadTaskManage sInstance;
    /**
     * Holds only the most recently started request, so release can cancel only that one.
     */
    private Call<ResponseBody> call;
    /**
     * True while a request started by downloadTask has not yet finished.
     */
    private boolean downloading;

    private DownloadTaskManage(Context context) {
        this.context = context;

    }

    public static DownloadTaskManage getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadTaskManage.class) {
                if (sInstance == null) {
                    // The application context is stored, so the singleton does not hold a
                    // shorter-lived Context passed by a caller.
                    sInstance = new DownloadTaskManage(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void addDownloadTask(String md5, String url) {
        DownloadTask downloadTask = new DownloadTask(url, md5);
        // Skips work when a file with this MD5 is already known on disk or an equal task is
        // already queued. Equality comes from DownloadTask.
        if (allFiles != null && allFiles.containsKey(md5)) {
            return;
        }
        if (urlList.contains(downloadTask)) {
            return;
        }
        // When no download is running, the task is added and downloadTask takes the front task
        // off the queue and starts its request.
        if (!downloading) {
            urlList.add(downloadTask);
            downloadTask();
            return;
        }
        urlList.add(downloadTask);
    }

    public void checkLocalPath() {
        allFiles = getAllFiles();
    }

    public String getPath(String md5) {
        if (allFiles != null && allFiles.containsKey(md5)) {
            return allFiles.get(md5);
        }
        return null;
    }

    public void release() {
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    private void downloadTask() {
        if (urlList.size() == 0) {
            downloading = false;
            return;
        }
        downloading = true;
        // Dequeues before the request starts, so the task is no longer in urlList while it
        // downloads.
        DownloadTask downloadTask = urlList.removeFirst();
        String url = downloadTask.getUrl();
        LogHelper.i(TAG, "start download url =" + url);
        LoganHelper.DownloadFileModuleReport("download file", "url-->" + url);
        call = RequestClient.getApi(DataApi.class, context).downloadFileWithDynamicUrlSync(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                LoganHelper.DownloadFileModuleReport("download file", "url-->" + url + "," + response.message());
                if (response.isSuccessful()) {
                    LogHelper.i(TAG, "download url success=" + url);
                    // The next queued download starts as soon as a successful response arrives,
                    // before this body is written to disk.
                    downloadTask();
                    ThreadPool.runOnWorker(() -> {
                        File file = writeFileToSDCard(response.body());
                        if (file != null) {
                            LogHelper.i(TAG, "writeFileToSDCard url success=" + url);
                            LoganHelper.DownloadFileModuleReport("download file", "writeFileToSDCard success " + url);
                            String md5 = file2MD5(file);
                            // The file is kept only if its computed MD5 equals the one supplied
                            // with the task; otherwise it is deleted.
                            if (TextUtils.equals(md5, downloadTask.getFileMd5())) {
                                File realFile = new File(getDiskCacheDir(context) + File.separator + md5 + FILE_TYPE);
                                LogHelper.i(TAG, "md5 success=" + url);
                                LoganHelper.DownloadFileModuleReport("download file", "md5 success " + url);
                                file.renameTo(realFile);
                                // The map is rebuilt on the UI thread so getPath and
                                // addDownloadTask see the newly renamed file.
                                ThreadPool.runOnUi(DownloadTaskManage.this::checkLocalPath);
                            } else {
                                file.delete();
                                LoganHelper.DownloadFileModuleReport("download file", "file md5 check fail " + url);
                                LogHelper.i(TAG, "file md5 check fail  " + url);
                            }
                        }
                    });
                } else {
                    LogHelper.i(TAG, "download url fail=" + url);
                    LoganHelper.DownloadFileModuleReport("download file", "server fail " + url);
                    downloadTask();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogHelper.i(TAG, "download url net fail " + url);
                LoganHelper.DownloadFileModuleReport("download file", "network fail " + url);
                // A request cancelled by release starts no other; a failed one lets the next go.
                if (call.isCanceled()) {
                    downloading = false;
                } else {
                    downloadTask();
                }
            }
        });
    }

    private HashMap<String, String> getAllFiles() {
        HashMap<String, String> fileMap = new HashMap<>();
        String dir = getDiskCacheDir(context);
        File mainDir = new File(dir);
        if (mainDir.exists()) {
            File[] files = mainDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Every file in the directory is listed, including unverified timestamp-named
                    // files, keyed by name without extension.
                    fileMap.put(getFileNameNoEx(file.getName()), mainDir.getAbsolutePath() + File.separator + file.getName());
                }
            }
        }
        return fileMap;
    }

    private String getFileNameNoEx(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            // Strips from the last dot: "abc.mp4" gives "abc", and a name with no dot is returned
            // unchanged.
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length()))) {
                return fileName.substring(0, dot);
            }
        }
        return fileName;
    }

    private File writeFileToSDCard(ResponseBody body) {
        // The current time in milliseconds names the temporary file until its MD5 is checked.
        String fileName = System.currentTimeMillis() + FILE_TYPE;
        try {
            File futureStudioIconFile = new File(getDiskCacheDir(context) + File.separator + fileName);
            byte[] fileReader = new byte[4096];
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);
                // Copies in 4 KB chunks until read returns -1. An IOException during the copy
                // returns null, and both streams are closed in the finally block.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return futureStudioIconFile;
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static String file2MD5(File file) {
        try {
            int BUFFER_SIZE = 8 * 1024;
            byte buffer[] = new byte[BUFFER_SIZE];
            int readCount;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(file)) {
                while ((readCount = fis.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, readCount);
                }
            }
            byte[] b = messageDigest.digest();

            StringBuilder sb = new StringBuilder(b.length * 2);
            // Each digest byte becomes two lowercase hex digits, padded with a leading zero below
            // 16 (10 becomes "0a"), giving a 32-character string. An I/O failure returns "".
            for (byte aB : b) {
                int v = aB & 0xff;
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getDiskCacheDir(Context context) {
        String cachePath = getRootPath(context);
        File file = new File(cachePath + File.separator + ANIMATION_FILE);
        if (!file.exists()) {
            // Uses <root>/evnerio/animation_file, creating it if needed. If the directories
            // cannot be created it falls back to the root cache path itself.
            return file.mkdirs() ? file.getPath() : cachePath;
        } else {
            return file.getPath();
        }
    }

    private String getRootPath(Context context) {
        String cachePath = null;
        // External cache is tried when storage is mounted or not removable. If it is unavailable,
        // the app's internal cache directory is used instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File external = context.getExternalCacheDir();
            if (external != null) {
                cachePath = external.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
}
