/*
 * After the base window is shown, reworks its message area: the message is moved out of its
 * ScrollView into a vertical list. Check boxes and the refuse link are added under it, styled like
 * the message. checkAllAgree reads the boxes made there.
 */
package com.lorlabex.privacy.impl.view;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The Korean consent popup: the hint window's message followed by one check box for each item the
 * player must agree to, and a refuse link. Its first button agrees to the items checked
 * (checkAllAgree tells whether they all are), its second to all of them at once.
 */
public class KR_PrivacyPopView extends KGHintView {
    /**
     * Each entry's string becomes one check box label, in array order.
     */
    private final JSONArray agreeItems;
    private final CharSequence refuseText;
    private final OnKGClickListener<KGHintView> refuseListener;
    /**
     * Filled by show and read by checkAllAgree.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    public KR_PrivacyPopView(JSONArray agreeItems, CharSequence refuseText, OnKGClickListener<KGHintView> refuseListener) {
        this.agreeItems = agreeItems;
        this.refuseText = refuseText;
        this.refuseListener = refuseListener;
        setCancelable(false);
    }

    @Override
    public void show() {
        // The base show builds the window's children first, and the search below needs them.
        super.show();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ScrollView) {
                ScrollView scroll = (ScrollView) getChildAt(i);
                TextView message = (TextView) scroll.getChildAt(0);
                // A ScrollView takes only one child, so the message is removed before the list
                // that holds it is added at the end.
                scroll.removeView(message);
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                list.addView(message);
                for (int j = 0; j < agreeItems.length(); j++) {
                    CheckBox box = new CheckBox(getContext());
                    box.setText(agreeItems.optString(j));
                    box.setTextColor(message.getCurrentTextColor());
                    // getTextSize returns pixels, so setting it back with COMPLEX_UNIT_PX copies
                    // the size exactly.
                    box.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.getTextSize());
                    boxes.add(box);
                    list.addView(box);
                }
                SpannableString refuse = new SpannableString(refuseText);
                refuse.setSpan(new UnderlineSpan(), 0, refuse.length(), 0);
                TextView refuseLink = new TextView(getContext());
                refuseLink.setText(refuse);
                refuseLink.setGravity(Gravity.CENTER);
                refuseLink.setTextColor(message.getCurrentTextColor());
                refuseLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.getTextSize());
                // The refuse tap passes this window to the listener, just as a button tap would.
                refuseLink.setOnClickListener(v -> refuseListener.onClick(this, v));
                list.addView(refuseLink);
                scroll.addView(list);
                // Only the first ScrollView is changed. If there is none, no boxes are made.
                return;
            }
        }
    }

    /**
     * An empty list passes: with no items, or before show, this returns true.
     */
    public boolean checkAllAgree() {
        for (CheckBox box : boxes) {
            if (!box.isChecked()) {
                return false;
            }
        }
        return true;
    }

}
