/*
 * Stand-in for PictureSelector v3 (io.github.lucksiege:pictureselector), the gallery picker, which
 * the registry doesn't serve here. It has only the members the SDK calls: create(activity),
 * openGallery(mimeType) and the PictureSelectionModel's setters and forResult, which shows the
 * pictures of the device's album (the public DCIM and Pictures folders) to pick from.
 */
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Only SelectMimeType.ofImage() is offered: the album's image files. */
    public PictureSelectionModel openGallery(int selectMimeType) {
        return new PictureSelectionModel(activity);
    }
}
