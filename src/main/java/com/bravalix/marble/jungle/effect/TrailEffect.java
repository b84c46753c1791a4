/*
 * Pooled 10-tick effect that draws a ball sprite of its colour at a fixed 60% alpha, shrinking
 * from half size to nothing. Only the size fades, e.g. at half life the scale is 0.25.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A fading dot behind a flying ball. */
public class TrailEffect extends Effect {
    private static final ArrayList<TrailEffect> pool = new ArrayList<>();
    private int color;

    public static TrailEffect create(float x, float y, int color) {
        TrailEffect effect = take(pool, TrailEffect::new, x, y, 10);
        effect.color = color;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float scale = 0.5F * (1.0F - this.done());
        dc.setColor(1.0F, 1.0F, 1.0F, 0.6F);
        Ball.sprites().frame(this.color + 1).draw(dc, this.x + x, this.y + y, 0.0F, false, scale, scale);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
