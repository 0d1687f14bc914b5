package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

/**
 * Makes the drawable that is shown from a loaded bitmap. getKey and isCreateBitmap tell a cache of
 * made images their key and whether transform makes a bitmap of its own; the loader caches only
 * the loaded bitmap and makes the drawable anew for each view, so it needs neither.
 */
public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);

    String getKey(Request request);

    boolean isCreateBitmap();
}
