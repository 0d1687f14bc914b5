/*
 * Stand-in for PictureSelector v3's OnResultCallbackListener (see basic/PictureSelector): the
 * pictures picked, or the pick cancelled.
 */
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
