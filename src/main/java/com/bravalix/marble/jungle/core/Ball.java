/*
 * A marble as plain mutable state that RollEngine, ChainResolver and Frog read and write. Colour
 * and kind pick its sprites, position places it on a track, and x, y, vx and vy move it in flight.
 * A static palette shared by all balls limits the colours randomColor and setPaletteColor give
 * out.
 */
package com.bravalix.marble.jungle.core;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.LinkedList;

/**
 * One marble: a colour (palette id, Balls frame colour + 1) and a kind (0 plain; 1-10 specials,
 * drawn as the mark in Balls frame 7 + kind). On a track its place is position, a point index;
 * in flight it has x, y and a velocity.
 * Kinds: 1 bomb, 2 rewind, 3 freeze, 4 slow, 5 colour cloud, 7 lightning, 9 gem (doubles the next
 * score), 10 coin act when the ball is cleared; 6 (zap: clears the hit colour) and 8 (fire: clears
 * the hit ball and its neighbours) are shot kinds that act where they hit.
 */
public class Ball {
    /** Zone speeds in track points per second, times the level's speed: TrackPath picks them. */
    public static float fastSpeed = 44.0F;
    public static float mediumSpeed = 36.0F;
    public static float normalSpeed = 30.0F;
    public static float slowSpeed = 24.0F;
    /**
     * setPalette replaces this array with the one passed, not a copy. The default holds four
     * colours.
     */
    private static int[] palette = {0, 1, 2, 3};
    public int color;
    public int kind;
    public float position;
    public float x;
    public float y;
    public float vx;
    public float vy;
    /** Ticks left of the slide from the hit point into the chain. */
    public int inserting;
    /** Combo level the gap in front of this ball closes with. */
    public int combo;

    public Ball(int color) {
        this.color = color;
    }

    public static FrameAnimation sprites() {
        return Effect.sheet(AssetPaths.animationPath + "Balls");
    }

    public static void setPalette(int[] colors) {
        palette = colors;
    }

    /** A colour among the first count of the palette. */
    public static int randomColor(int count) {
        // count is clamped to 1..palette length, so 0 still yields a colour and a count above the
        // size cannot index past it. With the default palette and count 6, the pick is among 4
        // entries.
        return palette[GameUtils.random(Math.max(1, Math.min(count, palette.length)))];
    }

    public static void applyBonus(LinkedList<Ball> balls, int kind) {
        // One ball of the list, chosen at random, takes the kind, replacing any kind it had.
        balls.get(GameUtils.random(balls.size())).setSpecial(kind);
    }

    public void setSpecial(int kind) {
        this.kind = kind;
    }

    /** Prop 0: the ball takes the palette colour at the given index. */
    public void setPaletteColor(int index) {
        // The index wraps: index 5 on a four-colour palette takes entry 1.
        this.color = palette[index % palette.length];
    }

    public void render(DrawContext dc, float x, float y, float scale) {
        // Colours start at sheet frame 1, and marks start at frame 8 for kind 1.
        sprites().frame(this.color + 1).draw(dc, x, y, 0.0F, false, scale, scale);
        if (this.kind > 0) {
            sprites().frame(this.kind + 7).draw(dc, x, y, 0.0F, false, scale, scale);
        }
    }
}
