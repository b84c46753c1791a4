/*
 * Places a collectible treasure at a level spot and runs its life as a pooled effect. create
 * reuses or builds an instance through take with an 800-tick life and picks the kind from the
 * spot. Each ball position is checked with collectAt; a hit within 30 pixels scores, spawns a text
 * and six sparks, and cuts the remaining life to 20 ticks. render then draws either the bobbing,
 * fading treasure or the growing, fading collect frame, choosing by the collected flag.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/**
 * A treasure (treasures frame: coin, gem or chest by spot) waiting at a spot of the level. A shot
 * ball passing over it collects it for 300, 600 or 1000 points; unclaimed, it fades at the end of
 * its 800 ticks.
 */
public class TreasureEffect extends Effect {
    /**
     * Instances recycled by take across create calls; clearPool empties it, so later creates build
     * fresh objects.
     */
    private static final ArrayList<TreasureEffect> pool = new ArrayList<>();
    /**
     * Points by kind (0, 1, 2); kind is always spot % 3, so it indexes this table.
     */
    private static final int[] VALUES = {300, 600, 1000};
    private int kind;
    public boolean collected;

    public static TreasureEffect create(float x, float y, int spot) {
        TreasureEffect effect = take(pool, TreasureEffect::new, x, y, 800);
        // The kind cycles with the spot number: spot 4 gives kind 1, so frame 1 and 600 points.
        effect.kind = spot % 3;
        effect.collected = false;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    public void collectAt(float bx, float by) {
        // Squared distance against 30 squared avoids a square root: a ball 20 right and 20 down
        // gives 400 + 400 = 800 < 900 and collects, while the flags keep it to one collection per
        // treasure.
        if (!this.collected && !this.finished && (bx - this.x) * (bx - this.x) + (by - this.y) * (by - this.y) < 30 * 30) {
            this.collected = true;
            // Leaves exactly 20 ticks of life, the span render's collected branch animates over.
            this.age = this.life - 20;
            SoundEffectManager.play(this.kind == 0 ? "catch_coin" : "catch_gem");
            GameSession.getInstance().addRoundedScore(VALUES[this.kind]);
            GameScreen.addEffect(TextEffect.create("+" + VALUES[this.kind], 0xffd700, this.x, this.y));
            for (int i = 0; i < 6; ++i) {
                // Six sparks whose third argument runs 0, 60, ..., 300.
                GameScreen.addEffect(SparkEffect.create(this.x, this.y, i * 60));
            }
        }
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        if (this.collected) {
            // life - age falls from 20 to 0 after collection, so the scale grows from 1 to 3 while
            // the alpha below drops from 1 to 0.
            float scale = 1.0F + (20 - this.life + this.age) / 10.0F;
            dc.setColor(1.0F, 1.0F, 1.0F, (this.life - this.age) / 20.0F);
            sheet(AssetPaths.animationPath + "treasures").frame(3).draw(dc, this.x + x, this.y + y, 0.0F, false, scale, scale);
        }
        else {
            // Full opacity until the last 60 ticks, then linear fade: 30 ticks left gives alpha
            // 0.5.
            dc.setColor(1.0F, 1.0F, 1.0F, Math.min(1.0F, (this.life - this.age) / 60.0F));
            // Vertical bob of up to 4 pixels, one cycle every 2π × 8 ≈ 50 ticks.
            float bob = (float) Math.sin(this.age / 8.0) * 4.0F;
            sheet(AssetPaths.animationPath + "treasures").frame(this.kind).draw(dc, this.x + x, this.y + y + bob);
        }
        // Restores opaque white so later draws in the same batch are not tinted.
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
