package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * The base of the item detail views: over the whole parent, a dark box of the given width at the
 * place setLocationInWindow gives, holding lines of an icon and text; any tap closes it.
 */
public abstract class PropBoxView extends KGViewGroup {
    protected final LinearLayout box;
    protected final int boxWidth;

    PropBoxView(int width) {
        super(KGTools.getActivity());
        boxWidth = width;
        box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = KGGiftStore.realSize(12);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(235, 24, 22, 30));
        bg.setStroke(KGGiftStore.realSize(2), Color.parseColor("#8C7A55"));
        bg.setCornerRadius(padding);
        box.setBackground(bg);
        addView(box, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    /** A line: an icon (when quality, img or chip name one) and text beside it. */
    protected TextView addLine(String quality, String img, String chip, String defQuality, int iconSize,
                               CharSequence text, float textSize, int color) {
        LinearLayout line = new LinearLayout(getContext());
        line.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = KGGiftStore.realSize(6);
        box.addView(line, lineLp);
        if (iconSize > 0) {
            PropIconView icon = new PropIconView(getContext(), iconSize);
            icon.setIconImage(quality, img, chip, defQuality);
            icon.setCountText(null);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconLp.rightMargin = KGGiftStore.realSize(10);
            line.addView(icon, iconLp);
        }
        TextView tv = PkgCards.text(getContext(), textSize, color);
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv.setTypeface(null);
        tv.setText(text);
        line.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return tv;
    }

    /** The box's top-left corner, in the parent's coordinates. */
    public void setLocationInWindow(int x, int y) {
        LayoutParams params = (LayoutParams) box.getLayoutParams();
        params.leftMargin = Math.max(0, x);
        params.topMargin = Math.max(0, y);
        box.setLayoutParams(params);
    }

    /** The box's height once laid out at its width. */
    protected int measureBoxHeight() {
        box.measure(View.MeasureSpec.makeMeasureSpec(boxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return box.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            closeCurrentWindow();
        }
        return true;
    }
}
