package com.lorlabex.tools.imgloader.interfaces;

import java.io.File;

/** The file of an asFile() request on the UI thread: the file, or null and the cause. */
public interface IFileCallback {
    void onResult(File file, Throwable throwable);
}
