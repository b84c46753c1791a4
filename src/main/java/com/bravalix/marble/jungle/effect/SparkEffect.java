/*
 * Pooled 20-tick effect that moves a spark sprite 60 units from its start along the given angle,
 * fading out as it goes. The angle is given in degrees and stored in radians at creation.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A spark flying out from a point at the given angle. */
public class SparkEffect extends Effect {
    private static final ArrayList<SparkEffect> pool = new ArrayList<>();
    private float angle;

    public static SparkEffect create(float x, float y, float angle) {
        SparkEffect effect = take(pool, SparkEffect::new, x, y, 20);
        effect.angle = (float) Math.toRadians(angle);
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float distance = 60.0F * this.done();
        dc.setAdditive(true);
        dc.setColor(1.0F, 0.9F, 0.3F, 1.0F - this.done());
        // At done 0.5 the spark is 30 units out, e.g. at (x + 30, y) for angle 0.
        Ball.sprites().frame(18).draw(dc, this.x + x + (float) Math.cos(this.angle) * distance, this.y + y + (float) Math.sin(this.angle) * distance);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        dc.setAdditive(false);
    }
}
