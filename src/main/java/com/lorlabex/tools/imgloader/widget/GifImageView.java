package com.lorlabex.tools.imgloader.widget;

import android.content.Context;
import android.widget.ImageView;

/** The view that asGif() requests go into; it shows the image's first frame. */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }
}
