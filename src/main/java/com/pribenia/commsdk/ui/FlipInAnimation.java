/*
 * Slides and swings a view into place around a vertical axis through its centre. It starts 1.5
 * view widths to the left, turned 90 degrees edge-on, and ends unshifted and flat after 500 ms.
 * Fill-after keeps that final pose.
 */
package com.pribenia.commsdk.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipInAnimation extends Animation {
    private Camera camera = null;
    private float pivotX;
    private float pivotY;

    public FlipInAnimation() {
    }

    /**
     * Pivot, duration and fill are set here when the animation starts, so a setDuration made
     * earlier is replaced by 500 ms.
     */
    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
        this.pivotX = (width / 2);
        this.pivotY = (height / 2);
        setDuration(500L);
        setFillAfter(true);
    }

    private void applyRotation(float interpolatedTime, Matrix matrix) {

        // For width 200, pivotX is 100 and dis is 300. At time 0.5 the net x shift is -300 + 150 =
        // -150 and the angle is -90 + 45 = -45 degrees.
        float dis = this.pivotX * 3.0F;
        camera.translate(-dis, 0.0F, 0.0F);
        camera.translate(dis * interpolatedTime, 0.0F, 0.0F);
        camera.rotateY(-90.0F);
        camera.rotateY(90.0F * interpolatedTime);

    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        Matrix matrix = transformation.getMatrix();
        // save and restore stop each frame's camera moves from adding onto the previous frame's.
        this.camera.save();
        applyRotation(interpolatedTime, matrix);
        this.camera.getMatrix(matrix);
        // Shifting to the pivot and back makes the camera turn the view about its centre instead
        // of its top-left corner.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
        this.camera.restore();
    }
}
