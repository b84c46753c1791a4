/*
 * Pooled 12-tick effect that draws the ball sprite of its colour (frame colour + 1) at its point.
 * The sprite grows from normal to double size while its alpha falls from 1 to 0.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A cleared ball swelling and fading where it was. */
public class FlashEffect extends Effect {
    private static final ArrayList<FlashEffect> pool = new ArrayList<>();
    private int color;

    public static FlashEffect create(float x, float y, int color) {
        FlashEffect effect = take(pool, FlashEffect::new, x, y, 12);
        effect.color = color;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float scale = 1.0F + this.done();
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F - this.done());
        Ball.sprites().frame(this.color + 1).draw(dc, this.x + x, this.y + y, 0.0F, false, scale, scale);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
