package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * A text view whose text is painted with a shader (a gradient) and a shadow.
 */
public class KGTextView extends TextView {

    public KGTextView(Context context) {
        super(context);
    }

    public void setKgShader(Shader shader) {
        getPaint().setShader(shader);
        invalidate();
    }

    public void setKgShadowLayer(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }
}
