/*
 * Builds the gift store's animations: one looping property animation that pulses and wobbles a
 * view, and frame-by-frame AnimationDrawables made from drawable resource names or from drawables
 * already loaded. Each preset getter lists a fixed sequence of resource names and hands it to
 * getFrameAnimation4Name. That method resolves every name through UIUtil against the activity from
 * KGTools and adds each drawable as a frame of equal length. A small helper rescales a Bitmap only
 * when a real resize is needed.
 */
package com.lorlabex.giftstore.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class AnimationUtil {
    /**
     * Starts and returns an animator that repeats forever, driving scaleX, scaleY and rotation
     * together from keyframes placed as fractions of duration; a null view returns null and
     * nothing starts. All scale and rotation movement sits in the first 30% of each cycle. With
     * duration 2000 ms, the view shrinks to scaleSmall at 150 ms, grows to scaleLarge at 300 ms,
     * holds until 450 ms and is back at 1 by 600 ms, while rotation swings between -shakeDegrees
     * and +shakeDegrees every 60 ms. The caller must cancel the returned animator to stop it.
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration){
        if (view == null) return null;
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.075f, scaleSmall),
                Keyframe.ofFloat(0.15f, scaleLarge),
                Keyframe.ofFloat(0.225f, scaleLarge),
                Keyframe.ofFloat(0.3f, 1f));

        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.075f, scaleSmall),
                Keyframe.ofFloat(0.15f, scaleLarge),
                Keyframe.ofFloat(0.225f, scaleLarge),
                Keyframe.ofFloat(0.3f, 1f));

        // Nine alternating swings at steps of 0.03 are followed by a return to 0 at 0.3, and the
        // keyframe at 1.0 holds rotation at 0 for the remaining 70% of the cycle, which leaves a
        // still pause between shakes.
        PropertyValuesHolder rotationValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.00f, 0.0f),
                Keyframe.ofFloat(0.03f, -shakeDegrees),
                Keyframe.ofFloat(0.06f, shakeDegrees),
                Keyframe.ofFloat(0.09f, -shakeDegrees),
                Keyframe.ofFloat(0.12f, shakeDegrees),
                Keyframe.ofFloat(0.15f, -shakeDegrees),
                Keyframe.ofFloat(0.18f, shakeDegrees),
                Keyframe.ofFloat(0.21f, -shakeDegrees),
                Keyframe.ofFloat(0.24f, shakeDegrees),
                Keyframe.ofFloat(0.27f, -shakeDegrees),
                Keyframe.ofFloat(0.3f, 0.0f),
                Keyframe.ofFloat(1.0f, 0.0f));

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValuesHolder, scaleYValuesHolder, rotationValuesHolder);
        anim.setDuration(duration);
        // Linear timing keeps each keyframe fraction equal to the same fraction of elapsed time,
        // so the spacing above maps directly onto milliseconds.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);//反复次数，-1代表无限次
        anim.start();
        return anim;
    }

    /**
     * Turns resource names into a looping frame animation, each frame shown for duration
     * milliseconds in list order. A null or empty list yields an AnimationDrawable with no frames,
     * and setOneShot is not called on it in that case. The activity is looked up once per call,
     * before the empty check, and reused for every name.
     */
    public static AnimationDrawable getFrameAnimation4Name(List<String> resNameArr, int duration){
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Activity activity = KGTools.getActivity();
        if (resNameArr == null || resNameArr.size() == 0) return animationDrawable;
        for (int i = 0; i < resNameArr.size(); i++) {
            Drawable drawable = UIUtil.getDrawable(activity, resNameArr.get(i));
            animationDrawable.addFrame(drawable, duration);
        }
        //设置动画一经开始，之后一直循环播放，直到你设置停止的时候。false才会不断循环播放
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

    /**
     * Works like getFrameAnimation4Name but takes drawables that are already loaded, adding them
     * in list order with one shared frame duration; null or empty input gives an AnimationDrawable
     * with no frames.
     */
    public static AnimationDrawable getFrameAnimation(List<Drawable> drawables, int duration){
        AnimationDrawable animationDrawable = new AnimationDrawable();
        if (drawables == null || drawables.size() == 0) return animationDrawable;
        for (int i = 0; i < drawables.size(); i++) {
            animationDrawable.addFrame(drawables.get(i), duration);
        }
        //设置动画一经开始，之后一直循环播放，直到你设置停止的时候。false才会不断循环播放
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

    /**
     * Sixteen frames, numbered 00 to 15, at 100 ms each, so one loop lasts 1.6 seconds. Every call
     * builds a new AnimationDrawable and resolves the resources again.
     */
    public static AnimationDrawable getSpecialAnimation(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_special_00");
        list.add("kg_sdk_giftstore_special_01");
        list.add("kg_sdk_giftstore_special_02");
        list.add("kg_sdk_giftstore_special_03");
        list.add("kg_sdk_giftstore_special_04");
        list.add("kg_sdk_giftstore_special_05");
        list.add("kg_sdk_giftstore_special_06");
        list.add("kg_sdk_giftstore_special_07");
        list.add("kg_sdk_giftstore_special_08");
        list.add("kg_sdk_giftstore_special_09");
        list.add("kg_sdk_giftstore_special_10");
        list.add("kg_sdk_giftstore_special_11");
        list.add("kg_sdk_giftstore_special_12");
        list.add("kg_sdk_giftstore_special_13");
        list.add("kg_sdk_giftstore_special_14");
        list.add("kg_sdk_giftstore_special_15");
        return getFrameAnimation4Name(list, 100);
    }

    /**
     * Fifteen frames, numbered 00 to 14, at 100 ms each, so one loop lasts 1.5 seconds;
     * getQuality_2 through getQuality_7 follow the same pattern with their own resource name
     * prefixes.
     */
    public static AnimationDrawable getQuality_1(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_lv_00");
        list.add("kg_sdk_giftstore_lv_01");
        list.add("kg_sdk_giftstore_lv_02");
        list.add("kg_sdk_giftstore_lv_03");
        list.add("kg_sdk_giftstore_lv_04");
        list.add("kg_sdk_giftstore_lv_05");
        list.add("kg_sdk_giftstore_lv_06");
        list.add("kg_sdk_giftstore_lv_07");
        list.add("kg_sdk_giftstore_lv_08");
        list.add("kg_sdk_giftstore_lv_09");
        list.add("kg_sdk_giftstore_lv_10");
        list.add("kg_sdk_giftstore_lv_11");
        list.add("kg_sdk_giftstore_lv_12");
        list.add("kg_sdk_giftstore_lv_13");
        list.add("kg_sdk_giftstore_lv_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_2(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_lan_00");
        list.add("kg_sdk_giftstore_lan_01");
        list.add("kg_sdk_giftstore_lan_02");
        list.add("kg_sdk_giftstore_lan_03");
        list.add("kg_sdk_giftstore_lan_04");
        list.add("kg_sdk_giftstore_lan_05");
        list.add("kg_sdk_giftstore_lan_06");
        list.add("kg_sdk_giftstore_lan_07");
        list.add("kg_sdk_giftstore_lan_08");
        list.add("kg_sdk_giftstore_lan_09");
        list.add("kg_sdk_giftstore_lan_10");
        list.add("kg_sdk_giftstore_lan_11");
        list.add("kg_sdk_giftstore_lan_12");
        list.add("kg_sdk_giftstore_lan_13");
        list.add("kg_sdk_giftstore_lan_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_3(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_zi_00");
        list.add("kg_sdk_giftstore_zi_01");
        list.add("kg_sdk_giftstore_zi_02");
        list.add("kg_sdk_giftstore_zi_03");
        list.add("kg_sdk_giftstore_zi_04");
        list.add("kg_sdk_giftstore_zi_05");
        list.add("kg_sdk_giftstore_zi_06");
        list.add("kg_sdk_giftstore_zi_07");
        list.add("kg_sdk_giftstore_zi_08");
        list.add("kg_sdk_giftstore_zi_09");
        list.add("kg_sdk_giftstore_zi_10");
        list.add("kg_sdk_giftstore_zi_11");
        list.add("kg_sdk_giftstore_zi_12");
        list.add("kg_sdk_giftstore_zi_13");
        list.add("kg_sdk_giftstore_zi_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_4(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_cheng_1_00");
        list.add("kg_sdk_giftstore_cheng_1_01");
        list.add("kg_sdk_giftstore_cheng_1_02");
        list.add("kg_sdk_giftstore_cheng_1_03");
        list.add("kg_sdk_giftstore_cheng_1_04");
        list.add("kg_sdk_giftstore_cheng_1_05");
        list.add("kg_sdk_giftstore_cheng_1_06");
        list.add("kg_sdk_giftstore_cheng_1_07");
        list.add("kg_sdk_giftstore_cheng_1_08");
        list.add("kg_sdk_giftstore_cheng_1_09");
        list.add("kg_sdk_giftstore_cheng_1_10");
        list.add("kg_sdk_giftstore_cheng_1_11");
        list.add("kg_sdk_giftstore_cheng_1_12");
        list.add("kg_sdk_giftstore_cheng_1_13");
        list.add("kg_sdk_giftstore_cheng_1_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_5(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_cheng_2_00");
        list.add("kg_sdk_giftstore_cheng_2_01");
        list.add("kg_sdk_giftstore_cheng_2_02");
        list.add("kg_sdk_giftstore_cheng_2_03");
        list.add("kg_sdk_giftstore_cheng_2_04");
        list.add("kg_sdk_giftstore_cheng_2_05");
        list.add("kg_sdk_giftstore_cheng_2_06");
        list.add("kg_sdk_giftstore_cheng_2_07");
        list.add("kg_sdk_giftstore_cheng_2_08");
        list.add("kg_sdk_giftstore_cheng_2_09");
        list.add("kg_sdk_giftstore_cheng_2_10");
        list.add("kg_sdk_giftstore_cheng_2_11");
        list.add("kg_sdk_giftstore_cheng_2_12");
        list.add("kg_sdk_giftstore_cheng_2_13");
        list.add("kg_sdk_giftstore_cheng_2_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_6(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_hong_1_00");
        list.add("kg_sdk_giftstore_hong_1_01");
        list.add("kg_sdk_giftstore_hong_1_02");
        list.add("kg_sdk_giftstore_hong_1_03");
        list.add("kg_sdk_giftstore_hong_1_04");
        list.add("kg_sdk_giftstore_hong_1_05");
        list.add("kg_sdk_giftstore_hong_1_06");
        list.add("kg_sdk_giftstore_hong_1_07");
        list.add("kg_sdk_giftstore_hong_1_08");
        list.add("kg_sdk_giftstore_hong_1_09");
        list.add("kg_sdk_giftstore_hong_1_10");
        list.add("kg_sdk_giftstore_hong_1_11");
        list.add("kg_sdk_giftstore_hong_1_12");
        list.add("kg_sdk_giftstore_hong_1_13");
        list.add("kg_sdk_giftstore_hong_1_14");
        return getFrameAnimation4Name(list, 100);
    }

    public static AnimationDrawable getQuality_7(){
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_hong_2_00");
        list.add("kg_sdk_giftstore_hong_2_01");
        list.add("kg_sdk_giftstore_hong_2_02");
        list.add("kg_sdk_giftstore_hong_2_03");
        list.add("kg_sdk_giftstore_hong_2_04");
        list.add("kg_sdk_giftstore_hong_2_05");
        list.add("kg_sdk_giftstore_hong_2_06");
        list.add("kg_sdk_giftstore_hong_2_07");
        list.add("kg_sdk_giftstore_hong_2_08");
        list.add("kg_sdk_giftstore_hong_2_09");
        list.add("kg_sdk_giftstore_hong_2_10");
        list.add("kg_sdk_giftstore_hong_2_11");
        list.add("kg_sdk_giftstore_hong_2_12");
        list.add("kg_sdk_giftstore_hong_2_13");
        list.add("kg_sdk_giftstore_hong_2_14");
        return getFrameAnimation4Name(list, 100);
    }

    /**
     * Returns a new animation built from exactly the same frames as getQuality_7.
     */
    public static AnimationDrawable getQuality_8(){
        return getQuality_7();
    }


    /** The bitmap scaled to width x height (the same one where it already has that size). */
    public static Bitmap changeBitmapSize(Bitmap bitmap, int width, int height) {
        // A null bitmap or a zero or negative target width or height also returns the input
        // unchanged, so no scaling call is made.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // Filtering is on, so scaling blends neighbouring pixels rather than picking the nearest
        // one. The input bitmap is not recycled here, and the caller still holds it alongside the
        // result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
