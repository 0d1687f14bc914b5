/*
 * Keeps a list of perk ids and shows the head one in a TextView added to the given RelativeLayout,
 * as a localized label followed by the id. The head stays until onAnimationEnd removes it and
 * shows the next one. An empty list hides the view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The perks the viewer unlocked (RTM 99 subtype 80), told one at a time over the right panel;
 * onAnimationEnd goes on to the next.
 */
public class PrivilegeDialogView {
    private final TextView tip;
    private final LinkedList<Integer> unlocks = new LinkedList<>();

    public PrivilegeDialogView(Context context, RelativeLayout parent) {
        tip = new TextView(context);
        tip.setVisibility(TextView.GONE);
        parent.addView(tip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addUnlockData(ArrayList<Integer> unlockList) {
        // The list is empty only when nothing is being shown, so only then does adding start the
        // display. Otherwise the new ids wait behind the current head until onAnimationEnd reaches
        // them.
        boolean idle = unlocks.isEmpty();
        unlocks.addAll(unlockList);
        if (idle) {
            showFirst();
        }
    }

    private void showFirst() {
        Integer perk = unlocks.peek();
        if (perk == null) {
            tip.setVisibility(TextView.GONE);
            return;
        }
        tip.setText(LanguageUtils.getInstance().getString("gss_res_perk_settings_string") + " " + perk);
        tip.setVisibility(TextView.VISIBLE);
    }

    public void onAnimationEnd() {
        unlocks.poll();
        showFirst();
    }
}
