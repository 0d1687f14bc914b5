/*
 * Rotates a view about the vertical axis around a given pivot, optionally moving it along the
 * depth axis, by building each frame's matrix with a Camera. initialize creates the Camera that
 * applyTransformation reads, so frames rely on the framework calling initialize first. A listener
 * set through the Rotate3dAnimationListener overload gets a one-time onRotate call when rotation
 * progress reaches 1.
 */
package com.lorlabex.giftstore.impl.views.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;
    /**
     * Overwritten with the display density in the constructor and later used to divide the matrix
     * perspective terms.
     */
    float scale = 1;
    /**
     * When true, the first half of the animation sweeps from mFromDegrees to mToDegrees and the
     * second half turns from 90 back to 0; when false, the sweep uses the whole duration.
     */
    private boolean isRotate = true;
    /**
     * Cleared once onRotate fires and never set back, so each instance reports onRotate at most
     * once.
     */
    private boolean isRotateCallback = true;
    Rotate3dAnimationListener listener;

    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        scale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    /**
     * Keeps the listener in a field as well, because applyTransformation needs it to call
     * onRotate.
     */
    public void setAnimationListener(Rotate3dAnimationListener listener) {
        super.setAnimationListener(listener);
        this.listener = listener;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // rotation progress runs twice as fast when isRotate is set; depth uses the raw time
        float rotateTime = isRotate ? interpolatedTime * 2 : interpolatedTime;
        final float fromDegrees = mFromDegrees;
        float degrees;
        if (rotateTime < 1.0f) {
            degrees = fromDegrees + (mToDegrees - mFromDegrees) * rotateTime;
        } else {
            if (null != listener && isRotateCallback) {
                listener.onRotate(this);
                isRotateCallback = false;
            }
            // Example: with isRotate set and interpolatedTime 0.75, rotateTime is 1.5 and degrees
            // is 90 - 45 = 45, ending at 0.
            degrees = 90 + (rotateTime - 1) * -90;
        }

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        if (mReverse) {
            // Reverse moves the view from depth 0 out to mDepthZ; otherwise it starts at mDepthZ
            // and comes back to 0.
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        float[] mValues = new float[9];
        matrix.getValues(mValues); // 获取数值
        // Indices 6 and 7 are the perspective terms, so dividing them by density weakens the
        // foreshortening more on denser screens.
        mValues[6] = mValues[6] / scale; // 数值修正
        mValues[7] = mValues[7] / scale; // 数值修正
        matrix.setValues(mValues); // 重新赋值
        // Moving the pivot to the origin before the camera transform and back after makes the turn
        // happen around (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }


    public interface Rotate3dAnimationListener extends Animation.AnimationListener {
        void onRotate(Animation animation);
    }
}
