package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

/** Changes a loaded bitmap before it is cached and shown; it may recycle the one it is given. */
public interface ITransformBitmap {
    Bitmap transform(Request request, Bitmap bitmap);
}
