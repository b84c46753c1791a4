/*
 * Pooled 24-tick additive glow drawn at the frog's centre, not at its own point, growing from 1.2
 * to 2.2 times size while it fades out. It can be restarted: start rewinds its age and adds it to
 * GameScreen's effect list only if it is not already there, so one instance serves repeated
 * combos.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** The glow around the frog when a combo scores (Frog.comboEffect). */
public class ShineEffect extends Effect {
    private static final ArrayList<ShineEffect> pool = new ArrayList<>();

    public static ShineEffect create() {
        return take(pool, ShineEffect::new, 0.0F, 0.0F, 24);
    }

    public static void clearPool() {
        pool.clear();
    }

    /** Shows it again from the start. */
    public void start() {
        this.age = 0;
        this.finished = false;
        if (!GameScreen.effects.contains(this)) {
            GameScreen.addEffect(this);
        }
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        float scale = 1.2F + this.done();
        dc.setAdditive(true);
        dc.setColor(1.0F, 0.8F, 0.2F, 1.0F - this.done());
        Ball.sprites().frame(19).draw(dc, Frog.centerX + x, Frog.centerY + y, 0.0F, false, scale, scale);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        dc.setAdditive(false);
    }
}
