/*
 * Keeps the live room's dialogs in a list; hide dismisses those showing plus
 * DialogHelperInstance's current dialog, and release also empties the list.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's open dialogs: hide closes them when the room goes, release forgets them.
 */
public class DialogManager {
    private static DialogManager sInstance;
    private final List<Dialog> dialogs = new ArrayList<>();

    public static synchronized DialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogManager();
        }
        return sInstance;
    }

    public void add(Dialog dialog) {
        // A dialog added twice is kept once.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void hide() {
        // Iterates a copy, so a dismiss listener that changes the list cannot break the loop.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        DialogHelperInstance.getInstance().dialogDismiss();
    }

    public void release() {
        hide();
        // Dialogs added after release start a new list.
        dialogs.clear();
    }
}
