/*
 * Pooled 15-tick effect that steps through frames 0 to 4 of the Bomb sheet, one frame per 3 ticks,
 * while fading to half alpha.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** The explosion of a bomb or lightning ball (Bomb frames 0-4). */
public class RingEffect extends Effect {
    private static final ArrayList<RingEffect> pool = new ArrayList<>();

    public static RingEffect create(float x, float y) {
        return take(pool, RingEffect::new, x, y, 15);
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F - 0.5F * this.done());
        // Age 12 and later stay on frame 4.
        sheet(AssetPaths.animationPath + "Bomb").frame(Math.min(4, this.age / 3)).draw(dc, this.x + x, this.y + y);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
