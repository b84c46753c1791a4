/*
 * Pooled 60-tick effect that draws a word. The font grows from size 24 to 48 over the first third
 * of its life, then the text fades out over the last 40%. create takes a reused instance through
 * Effect.take and sets its text and colour.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;

/** A big word growing over the frog, then fading. */
public class BannerEffect extends Effect {
    private static final ArrayList<BannerEffect> pool = new ArrayList<>();
    private String text;
    private int rgb;

    public static BannerEffect create(String text, int rgb, float x, float y) {
        BannerEffect effect = take(pool, BannerEffect::new, x, y, 60);
        effect.text = text;
        effect.rgb = rgb;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        dc.setColor(1.0F, 1.0F, 1.0F, this.done() < 0.6F ? 1.0F : (1.0F - this.done()) / 0.4F);
        DrawContext.setFont(GameSettings.outlineFont.sized(24 + (int) (24 * Math.min(1.0F, this.done() * 3))));
        TextRenderer.drawText(dc, this.text, this.x + x, this.y + y - 60.0F, 3, this.rgb);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
