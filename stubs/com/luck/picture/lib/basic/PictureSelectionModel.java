/*
 * Stand-in for PictureSelector v3's PictureSelectionModel (see PictureSelector): forResult shows
 * the album's pictures over the activity as check boxes (named by file, each with its thumbnail
 * drawn by the ImageEngine), at most maxSelectNum checked; OK hands back the checked ones, Cancel
 * or the back key cancels.
 */
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private ImageEngine imageEngine;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        List<File> pictures = new ArrayList<>();
        // Only the files directly inside the public DCIM and Pictures folders are listed, matched
        // by file extension, with no subfolders; PictureSelector itself queries the device's
        // MediaStore for its album.
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            File[] files = Environment.getExternalStoragePublicDirectory(type).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                    pictures.add(file);
                }
            }
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        List<CheckBox> boxes = new ArrayList<>();
        for (File picture : pictures) {
            LinearLayout row = new LinearLayout(activity);
            ImageView thumbnail = new ImageView(activity);
            row.addView(thumbnail, new LinearLayout.LayoutParams(96, 96));
            if (imageEngine != null) {
                imageEngine.loadGridImage(activity, picture.getAbsolutePath(), thumbnail);
            }
            CheckBox box = new CheckBox(activity);
            box.setText(picture.getName());
            box.setTextColor(Color.WHITE);
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked && checkedCount(boxes) > maxSelectNum) {
                    view.setChecked(false);
                }
            });
            boxes.add(box);
            row.addView(box);
            list.addView(row);
        }
        FrameLayout window = new FrameLayout(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        close(this);
                        listener.onCancel();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        window.setBackgroundColor(Color.parseColor("#E0202020"));
        window.setClickable(true);
        window.setFocusableInTouchMode(true);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        window.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            close(window);
            listener.onCancel();
        });
        Button ok = new Button(activity);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            ArrayList<LocalMedia> result = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    result.add(new LocalMedia(pictures.get(i).getAbsolutePath(), pictures.get(i).length()));
                }
            }
            close(window);
            listener.onResult(result);
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        window.addView(buttons, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(window, new ViewGroup.LayoutParams(-1, -1));
        window.requestFocus();
    }

    private static int checkedCount(List<CheckBox> boxes) {
        int count = 0;
        for (CheckBox box : boxes) {
            count += box.isChecked() ? 1 : 0;
        }
        return count;
    }

    private static void close(FrameLayout window) {
        ((ViewGroup) window.getParent()).removeView(window);
    }
}
