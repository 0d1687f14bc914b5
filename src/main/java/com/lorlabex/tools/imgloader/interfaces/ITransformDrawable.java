package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.imgloader.Request;

/** Makes the drawable that is shown from a loaded bitmap, once for each view it goes into. */
public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);
}
