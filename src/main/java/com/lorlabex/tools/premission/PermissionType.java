package com.lorlabex.tools.premission;

import android.Manifest;
import android.os.Build;

/** Groups of runtime permissions that the SDK asks for. */
public enum PermissionType {
    /** Reading and saving pictures in the shared storage. */
    PERMISSION_STORAGE;

    /** The permissions of the group on this Android version. */
    String[] permissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Saving through MediaStore needs no permission from Android 10 on.
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
