/*
 * Builds a white, centred TextView by hand and shows it as a toast's custom view, so its look
 * comes from the given drawable instead of the system toast style.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** A short toast in the middle of the screen, its text on the given background. */
public final class IToast {

    public static void show(Context context, CharSequence text, int bgDrawableId) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated: at density 2.0 this gives 24 px above and below the text and
        // 48 px at each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        if (bgDrawableId != 0) {
            view.setBackgroundResource(bgDrawableId);
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
