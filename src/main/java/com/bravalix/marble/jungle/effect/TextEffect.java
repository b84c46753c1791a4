/*
 * Pooled 45-tick effect that draws text rising 40 units by the end of its life. Its alpha is 1
 * minus done squared, so it stays clear early and fades faster near the end. The short create uses
 * the outline font at scale 1. Font size is 26 times the scale, truncated, so scale 1.5 gives 39.
 */
package com.bravalix.marble.jungle.effect;

import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.GameFont;

import java.util.ArrayList;

/** A line of text rising and fading. */
public class TextEffect extends Effect {
    private static final ArrayList<TextEffect> pool = new ArrayList<>();
    private String text;
    private int rgb;
    private GameFont font;
    private float scale;

    public static TextEffect create(String text, int rgb, float x, float y) {
        return create(text, rgb, x, y, GameSettings.outlineFont, 1.0F);
    }

    public static TextEffect create(String text, int rgb, float x, float y, GameFont font, float scale) {
        TextEffect effect = take(pool, TextEffect::new, x, y, 45);
        effect.text = text;
        effect.rgb = rgb;
        effect.font = font;
        effect.scale = scale;
        return effect;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public void render(DrawContext dc, float x, float y) {
        // At half life the alpha is 0.75.
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F - this.done() * this.done());
        DrawContext.setFont(this.font.sized((int) (26 * this.scale)));
        TextRenderer.drawText(dc, this.text, this.x + x, this.y + y - 40.0F * this.done(), 3, this.rgb);
        dc.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
