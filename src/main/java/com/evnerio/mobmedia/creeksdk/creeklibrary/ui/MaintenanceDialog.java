package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

/**
 * The live service is under maintenance: the server's title and message.
 */
public class MaintenanceDialog extends TextDialog {
    public MaintenanceDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void show(String title, String message) {
        showText(title, message);
    }
}
