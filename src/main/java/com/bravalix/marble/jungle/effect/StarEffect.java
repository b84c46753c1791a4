/*
 * Pooled 30-tick effect that flies a star from the frog's centre to the given point, spinning one
 * full turn and shrinking from three times to normal size. The frog's centre is read at creation,
 * so the path does not follow a frog that moves later.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A star flying from the frog into its HUD slot, shrinking as it goes. */
public class StarEffect extends Effect {
    private static final ArrayList<StarEffect> pool = new ArrayList<>();
    private float fromX;
    private float fromY;

    public static StarEffect create(float x, float y) {
        StarEffect effect = take(pool, StarEffect::new, x, y, 30);
        effect.fromX = Frog.centerX;
        effect.fromY = Frog.centerY;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float t = this.done();
        float scale = 3.0F - 2.0F * t;
        sheet(AssetPaths.animationPath + "UI_Game").frame(19).draw(dc, this.fromX + (this.x - this.fromX) * t + x, this.fromY + (this.y - this.fromY) * t + y,
                360.0F * t, false, scale, scale);
    }
}
