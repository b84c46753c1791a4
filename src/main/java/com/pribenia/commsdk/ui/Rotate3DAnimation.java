/*
 * Flips a view about a horizontal axis through a caller-given centre, pushing it furthest from the
 * camera at mid-animation, with a default length of 500 ms. A non-null ProgressListener receives
 * every frame's interpolated time before the matrix is built. The camera is created in initialize,
 * so initialize must run before the first frame.
 */
package com.pribenia.commsdk.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private Camera camera;
    private ProgressListener listener;

    public Rotate3DAnimation(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;

        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        if (listener != null)
            listener.onProgress(interpolatedTime);

        float fromDegrees = 0;
        float toDegrees = 180;
        float degrees = 0;
        // Only with reverse does the angle sweep from 0 to 180 degrees. Otherwise it stays 0 until
        // the halfway jump.
        if (reverse) {
            degrees = (toDegrees - fromDegrees) * interpolatedTime + fromDegrees;
        }

        // Past the halfway point 180 is subtracted. With reverse, time 0.75 gives 135 - 180 = -45
        // degrees; without reverse the angle snaps from 0 to -180.
        degrees -= interpolatedTime > 0.5f ? 180 : 0;

        // Depth rises linearly to 25 at time 0.5 and falls back to 0 at both ends. For example,
        // time 0.25 gives (0.5 - 0.25) * 50 = 12.5.
        final float translateZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 50;

        final Matrix matrix = t.getMatrix();
        camera.save();

        camera.translate(0, 0, translateZ);
        camera.rotateX(degrees);

        camera.getMatrix(matrix);
        camera.restore();

        // Centring the camera matrix on centerX and centerY makes the flip turn about that point
        // instead of the view's origin.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    public interface ProgressListener {
        void onProgress(float values);
    }
}
