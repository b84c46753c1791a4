/*
 * Shows the tutorial on level 0 in game mode 0. start arms a guide id with a step range unless
 * that id has already finished. render advances the step and draws the panel, the step's hint and
 * a pulsing pointer beside the frog. finish marks the id done, so start ignores it from then on.
 */
package com.bravalix.marble.framework.guide;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.JungleScreen;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.HashSet;

/**
 * The tutorial on the first level: a panel with the hint of each step from..to of a guide, and a
 * pointer pulsing on the frog. Each step shows for 240 frames; a guide runs once until finished.
 */
public class GuideOverlay {
    /**
     * Indexed by step. Each hint is split at ". " into one line per sentence, drawn 28 units
     * apart.
     */
    private static final String[] HINTS = {"", "Touch to aim, release to shoot. Tap the frog to swap balls.",
            "Three or more of a colour vanish."};
    private final HashSet<Integer> done = new HashSet<>();
    private int id = -1;
    private int step;
    private int last;
    private int ticks;

    public GuideOverlay(JungleScreen screen) {
    }

    public void start(int id, int from, int to) {
        GameScreen game = GameScreen.instance;
        if (!this.done.contains(id) && game.levelNumber == 0 && game.gameMode == 0) {
            this.id = id;
            this.step = from;
            this.last = to;
            this.ticks = 0;
        }
    }

    public void finish(int id) {
        this.done.add(id);
        if (this.id == id) {
            this.id = -1;
        }
    }

    public void render(DrawContext dc) {
        if (this.id < 0 || GameScreen.instance.state != 0) {
            return;
        }
        // Thanks to &&, the step only moves on once ticks passes 240. Moving past last finishes
        // the guide.
        if (++this.ticks > 240 && ++this.step > this.last) {
            this.finish(this.id);
            return;
        }
        // Right after the step moves on, ticks is 241 and wraps to 0. Below that the modulo leaves
        // it unchanged.
        this.ticks %= 241;
        // The pointer scale swings between 0.85 and 1.15.
        float pulse = 1.0F + 0.15F * (float) Math.sin(this.ticks / 6.0);
        Effect.sheet(AssetPaths.animationPath + "UI_Game").frame(97).draw(dc, GameSettings.offsetX, 110.0F);
        DrawContext.setFont(GameSettings.outlineFont.sized(20));
        String[] lines = HINTS[this.step].split("\\. ");
        for (int i = 0; i < lines.length; ++i) {
            TextRenderer.drawText(dc, lines[i], GameSettings.offsetX, 92.0F + i * 28, 3, 0xffffff);
        }
        Effect.sheet(AssetPaths.animationPath + "UI_Game").frame(98).draw(dc, Frog.centerX + 30.0F, Frog.centerY + 30.0F, 0.0F, false, pulse, pulse);
    }
}
