package com.obterex.sdk.img_loader;

import android.view.View;

import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

/**
 * One image load, built fluently and ended by into(): an ImageView gets the image, any other view
 * its background.
 */
public class Request {
    private final com.lorlabex.tools.imgloader.Request request;

    Request(com.lorlabex.tools.imgloader.Request request) {
        this.request = request;
    }

    public Request asBitmap() {
        request.asBitmap();
        return this;
    }

    public Request asDrawable() {
        request.asDrawable();
        return this;
    }

    /** Decodes the image to about this many pixels a side. */
    public Request size(int size) {
        request.size(size);
        return this;
    }

    public Request transformDrawable(ITransformDrawable transformDrawable) {
        request.transformDrawable((loaded, bitmap) -> transformDrawable.transform(this, bitmap));
        return this;
    }

    public void into(View view) {
        request.into(view);
    }
}
