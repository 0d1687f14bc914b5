package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Shows a plain image as a nine-patch: the bitmap is scaled by the UI scale, and getDivX/getDivY
 * give, for its scaled width and height, the start and end of the one range on each axis that
 * stretches; the rest keeps its size.
 */
public abstract class TransformTo9Patch implements ITransformDrawable {
    /** A region colour that says the region is not one solid colour. */
    private static final int NO_COLOR = 0x00000001;
    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    public abstract int[] getDivX(int width);

    public abstract int[] getDivY(int height);

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        if (scale > 0 && scale != 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int[] divX = getDivX(bitmap.getWidth());
        int[] divY = getDivY(bitmap.getHeight());
        byte[] chunk = chunk(divX, divY);
        return new NinePatchDrawable(KGTools.getAppContext().getResources(), bitmap, chunk, new Rect(), null);
    }

    /** The nine-patch chunk, laid out as android's Res_png_9patch: header, x divs, y divs, region colours. */
    private static byte[] chunk(int[] divX, int[] divY) {
        int colors = (divX.length + 1) * (divY.length + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (divX.length + divY.length + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) divX.length);
        buffer.put((byte) divY.length);
        buffer.put((byte) colors);
        // Offsets (filled in when deserialised), padding left, right, top, bottom, colours offset.
        for (int i = 0; i < 7; i++) {
            buffer.putInt(0);
        }
        for (int x : divX) {
            buffer.putInt(x);
        }
        for (int y : divY) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
