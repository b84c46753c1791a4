/*
 * Mirrors the flip-in by swinging a view out to the right about a vertical axis through its
 * centre. It goes from unshifted and flat at the start to 1.5 view widths right, turned 90 degrees
 * edge-on, after 500 ms. Fill-after then holds that edge-on pose.
 */
package com.pribenia.commsdk.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipOutAnimation extends Animation {
    private Camera camera = null;
    private float pivotX;
    private float pivotY;

    public FlipOutAnimation() {
    }

    @Override
    public void initialize(int width, int height,
                           int parentWidth,
                           int parentHeight) {

        // Runs when the animation starts, so the 500 ms set here replaces any duration given
        // before.
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
        this.pivotX = (width / 2);
        this.pivotY = (height / 2);
        setDuration(500);

        setFillAfter(true);
    }

    /**
     * 动画改变过程
     */
    private void applyRotation(float interpolatedTime, Matrix matrix) {

        // For width 200, dis is 300, so at time 0.5 the camera shifts x by 150 and turns 45
        // degrees. The zero translate and zero rotate add nothing.
        float dis = this.pivotX * 3.0F;
        camera.translate(0.0F, 0.0F, 0.0F);
        camera.translate(dis * interpolatedTime, 0.0F, 0.0F);
        camera.rotateY(0.0F);
        camera.rotateY(90.0F * interpolatedTime);

    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {

        super.applyTransformation(interpolatedTime, transformation);

        final Matrix matrix = transformation.getMatrix();
        // save and restore keep one frame's translate and rotate from piling onto the next
        // frame's.
        this.camera.save();

        applyRotation(interpolatedTime, matrix);

        this.camera.getMatrix(matrix);
        // Moving to the pivot and back centres the turn on the view instead of its top-left
        // corner.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);

        this.camera.restore();
    }
}
