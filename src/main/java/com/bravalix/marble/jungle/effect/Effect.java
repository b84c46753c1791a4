/*
 * Base of the pooled visual effects. Each subclass keeps a static pool and builds instances
 * through take, which reuses the last pooled one or makes a new one and resets its timing. update
 * ages an effect each tick and calls its listener once at the end of its life. render draws it
 * offset by the caller's x, y, and release returns it to the pool it came from.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Something shown for a while: it lives life ticks, then finishes (telling its listener) and goes
 * back to its class's pool when GameScreen releases it.
 */
public abstract class Effect {
    private static final HashMap<String, FrameAnimation> sheets = new HashMap<>();
    public boolean active;
    public boolean finished;
    protected float x;
    protected float y;
    protected int age;
    protected int life;
    private EffectListener listener;
    private ArrayList<Effect> pool;

    /** One loaded copy of each sheet, shared by the effects and the play classes. */
    public static FrameAnimation sheet(String path) {
        return sheets.computeIfAbsent(path, p -> new FrameAnimation(p, true, true));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Effect> T take(ArrayList<T> pool, Supplier<T> make, float x, float y, int life) {
        // Taking from the end avoids shifting the list. Position, life, age, finished flag and
        // listener are reset here, so subclasses only set their own fields.
        Effect effect = pool.isEmpty() ? make.get() : pool.remove(pool.size() - 1);
        effect.pool = (ArrayList<Effect>) pool;
        effect.x = x;
        effect.y = y;
        effect.life = life;
        effect.age = 0;
        effect.finished = false;
        effect.listener = null;
        return (T) effect;
    }

    public Effect withListener(EffectListener listener) {
        this.listener = listener;
        return this;
    }

    public void update() {
        if (!this.finished && ++this.age >= this.life) {
            this.finished = true;
            if (this.listener != null) {
                this.listener.onFinish();
            }
        }
    }

    /** Share of the life gone, 0 to 1. */
    protected float done() {
        // For example, age 15 of life 60 gives 0.25.
        return Math.min(1.0F, this.age / (float) this.life);
    }

    public abstract void render(DrawContext dc, float x, float y);

    public void release() {
        this.listener = null;
        // The contains check keeps an effect released twice from entering the pool twice and being
        // handed to two users.
        if (this.pool != null && !this.pool.contains(this)) {
            this.pool.add(this);
        }
    }
}
