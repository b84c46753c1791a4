/*
 * Pooled 25-tick effect that moves a sprite in a straight line from its start to the target point.
 * It doubles in size while its yellow tint fades to half alpha. The sheet is looked up by path
 * through Effect.sheet on every draw, and glow turns on additive blending for this draw only.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A prop's icon (first frame of animation icon of the sheet, mirrored as on its button) flying from its button to the frog. */
public class PropEffect extends Effect {
    private static final ArrayList<PropEffect> pool = new ArrayList<>();
    private String sheet;
    private int icon;
    private boolean glow;
    private float toX;
    private float toY;

    public static PropEffect create(String sheet, int icon, boolean glow, float fromX, float fromY, float toX, float toY) {
        PropEffect effect = take(pool, PropEffect::new, fromX, fromY, 25);
        effect.sheet = sheet;
        effect.icon = icon;
        effect.glow = glow;
        effect.toX = toX;
        effect.toY = toY;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float t = this.done();
        dc.setAdditive(this.glow);
        dc.setColor(1.0F, 1.0F, 0.0F, 1.0F - 0.5F * t);
        // Linear interpolation: at t 0.5 the icon is midway between the two points, at scale 1.5.
        sheet(this.sheet).animation(this.icon).frame(0).draw(dc, this.x + (this.toX - this.x) * t + x, this.y + (this.toY - this.y) * t + y,
                0.0F, true, 1.0F + t, 1.0F + t);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        dc.setAdditive(false);
    }
}
