package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

/**
 * A page's introduction (rules of a rank or an event): its title and text.
 */
public class IntroductionDialog extends TextDialog {
    public IntroductionDialog(Context context) {
        super(context);
    }

    public void show(String title, String content) {
        showText(title, content);
    }
}
