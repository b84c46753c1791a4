/*
 * Runs the shooter each frame. update advances the travel tweens and counts down the cooldown and
 * the happy face. It replaces queued colours no longer on any track, recomputes the aim guide
 * points, and flies each shot ball in four substeps until it hits a chain or leaves the screen.
 * The static centre, rail flags and guide points mirror the last frog built or moved. stops must
 * hold a point before setTargetX/Y use them, and the constructor adds none.
 */
package com.bravalix.marble.jungle.core;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.math.Vector3;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.jungle.effect.ShineEffect;
import com.bravalix.marble.jungle.effect.TrailEffect;
import com.bravalix.marble.jungle.effect.TreasureEffect;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.GameFont;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The shooter. It turns toward the touch and shoots shots[0]; shots[1] waits in its pouch and
 * shots[2] comes after. Type 1 travels between its stops (the tween engine, FrogTweenAccessor).
 * aimMode 1 slides it along its rail to the touch instead of turning it.
 */
public class Frog {
    public static float centerX;
    public static float centerY;
    public static boolean railHorizontal;
    public static boolean railVertical;
    public static boolean showGuides;
    public static float guideX1;
    public static float guideY1;
    public static float guideX2;
    public static float guideY2;
    public static GameFont textFont;
    public static float textScale = 1.0F;
    public static ShineEffect comboEffect;
    public int aimMode;
    /**
     * shots[0] is fired and shots[1] sits in the pouch and can be swapped in. shots[2] is the
     * hidden refill, and shoot shifts all three down one.
     */
    public Ball[] shots = new Ball[3];
    public FrameAnimation sprites;
    public float touchX;
    public float touchY;
    private final int type;
    private float x;
    private float y;
    private float angle = -90.0F;
    private final ArrayList<float[]> stops = new ArrayList<>();
    private final TweenManager tweens = new TweenManager();
    public final LinkedList<Ball> flying = new LinkedList<>();
    private int cooldown;
    private int joy;
    private boolean tapCancelled;

    static {
        // Registered once when the class loads, before any tween targets a Frog. Tween types 5 and
        // 6 below go through this accessor.
        Tween.registerAccessor(Frog.class, new FrogTweenAccessor());
    }

    public Frog(GameScreen screen, int type, float x, float y) {
        this.type = type;
        this.setPosition(x, y);
        this.updateTransform();
        this.sprites = Effect.sheet(AssetPaths.animationPath + "Blaster");
        for (int i = 0; i < this.shots.length; ++i) {
            this.shots[i] = new Ball(Ball.randomColor(4));
        }
        // These are static, so a new frog clears the values left by the last one.
        railHorizontal = false;
        railVertical = false;
        showGuides = false;
        textFont = GameSettings.outlineFont;
        comboEffect = ShineEffect.create();
    }

    public void reset() {
        this.stops.clear();
    }

    public void addStop(float x, float y) {
        this.stops.add(new float[]{x, y});
    }

    public void setTargetX(float x) {
        this.target()[0] = x;
    }

    public void setTargetY(float y) {
        this.target()[1] = y;
    }

    private float[] target() {
        if (this.stops.size() < 2) {
            // With a single stop, a clone of it becomes the second stop. Setting only x then gives
            // a target that differs from the first stop in x alone.
            this.stops.add(this.stops.get(0).clone());
        }
        return this.stops.get(1);
    }

    /** A type 1 frog goes to its second stop and back, over and over, 40 units a second. */
    public void start() {
        this.tweens.killAll();
        if (this.type == 1 && this.stops.size() > 1) {
            float[] a = this.stops.get(0);
            float[] b = this.stops.get(1);
            // Stops with different x make the rail horizontal, and it can be vertical only
            // otherwise. A diagonal rail therefore counts as horizontal.
            railHorizontal = a[0] != b[0];
            railVertical = !railHorizontal && a[1] != b[1];
            // Each leg takes distance / 40 seconds but never less than 1. Stops 200 apart give 5
            // seconds each way, and stops 20 apart give 1.
            float time = Math.max(1.0F, GameUtils.pointDistance(a[0], a[1], b[0], b[1]) / 40.0F);
            Timeline.createSequence().push(Tween.to(this, 6, time).target(b[0], b[1])).push(Tween.to(this, 6, time).target(a[0], a[1]))
                    .repeat(Tween.INFINITY, 0.0F).start(this.tweens);
        }
    }

    public void update(float dt) {
        if (this.aimMode == 0) {
            // Tweens, including travel and the celebrate turn, advance only while aimMode is 0. In
            // rail mode they do not move the frog.
            this.tweens.update(dt);
        }
        this.cooldown = Math.max(0, this.cooldown - 1);
        this.joy = Math.max(0, this.joy - 1);
        RollEngine[] engines = GameScreen.instance.engines;
        // Only the shot and pouch balls are refreshed. shots[2] keeps the colour it got in shoot
        // until it moves up.
        for (int i = 0; i < 2; ++i) {
            if (!this.onChain(this.shots[i].color, engines)) {
                this.shots[i].color = this.nextColor(engines);
            }
        }
        double a = Math.toRadians(this.angle);
        guideX1 = this.x + (float) Math.cos(a) * 100.0F;
        guideY1 = this.y + (float) Math.sin(a) * 100.0F;
        guideX2 = this.x + (float) Math.cos(a) * 200.0F;
        guideY2 = this.y + (float) Math.sin(a) * 200.0F;
        for (Iterator<Ball> it = this.flying.iterator(); it.hasNext(); ) {
            Ball ball = it.next();
            if (this.fly(ball, engines)) {
                it.remove();
            }
        }
    }

    /** Moves a shot ball one tick; true once it has hit the chain or left the screen. */
    private boolean fly(Ball ball, RollEngine[] engines) {
        // Each quarter step moves 4 units of a 16-unit tick, so the ball checks for hits without
        // skipping past a ball.
        for (int step = 0; step < 4; ++step) {
            ball.x += ball.vx / 4.0F;
            ball.y += ball.vy / 4.0F;
            for (TreasureEffect treasure : GameScreen.treasures) {
                treasure.collectAt(ball.x, ball.y);
            }
            for (int i = 0; engines != null && i < engines.length; ++i) {
                // The hit radius getLimit() - 2 is tighter than the touching distance
                // ChainResolver uses.
                Ball hit = engines[i].ballAt(ball.x, ball.y, TrackPath.getLimit() - 2.0F);
                if (hit != null) {
                    // Fire clears around the hit ball with reach 1, zap clears the hit colour, and
                    // any other ball is inserted. In every case the shot leaves flying.
                    if (ball.kind == 8) {
                        SoundEffectManager.play("bomb");
                        engines[i].resolver.clearAround(engines[i], hit.position, 1.0F, 0);
                    }
                    else if (ball.kind == 6) {
                        engines[i].resolver.clearColor(engines[i], hit.color);
                    }
                    else {
                        engines[i].insert(ball, hit);
                    }
                    return true;
                }
            }
        }
        if (GameScreen.frameCounter % 2 == 0) {
            GameScreen.addEffect(TrailEffect.create(ball.x, ball.y, ball.color));
        }
        // A ball 40 units past any edge is a miss and resets the session's chain of hits.
        if (ball.x < -40.0F || ball.y < -40.0F || ball.x > GameSettings.width + 40 || ball.y > GameSettings.height + 40) {
            GameSession.getInstance().resetChain();
            return true;
        }
        return false;
    }

    private boolean onChain(int color, RollEngine[] engines) {
        // With no balls on any track, every colour counts as present, so update keeps the queued
        // colours.
        boolean empty = true;
        for (int i = 0; engines != null && i < engines.length; ++i) {
            for (Ball ball : engines[i].balls) {
                empty = false;
                if (ball.color == color) {
                    return true;
                }
            }
        }
        return empty;
    }

    /** A colour picked from the balls on the tracks, so common colours come more often. */
    private int nextColor(RollEngine[] engines) {
        ArrayList<Ball> all = new ArrayList<>();
        for (int i = 0; engines != null && i < engines.length; ++i) {
            all.addAll(engines[i].balls);
        }
        // Picking a random ball rather than a random colour weights colours by count. With 6 red
        // and 2 blue, red comes 3 times in 4.
        return all.isEmpty() ? Ball.randomColor(4) : all.get(GameUtils.random(all.size())).color;
    }

    public void render(DrawContext dc) {
        for (Ball ball : this.flying) {
            ball.render(dc, ball.x, ball.y, 1.0F);
        }
        float cos = (float) Math.cos(Math.toRadians(this.angle));
        float sin = (float) Math.sin(Math.toRadians(this.angle));
        // Frame 1 shows while joy lasts. The loaded ball sits 30 units ahead along the aim and the
        // pouch 20 behind.
        this.sprites.frame(this.joy > 0 ? 1 : 0).draw(dc, this.x, this.y, this.angle, false, 1.0F, 1.0F);
        this.shots[0].render(dc, this.x + cos * 30.0F, this.y + sin * 30.0F, 0.8F);
        this.sprites.frame(2).draw(dc, this.x - cos * 20.0F, this.y - sin * 20.0F);
        this.shots[1].render(dc, this.x - cos * 20.0F, this.y - sin * 20.0F, 0.55F);
    }

    public void aimAt(Vector3 touch) {
        this.aimAt(touch.x, touch.y);
    }

    public void aimAt(float x, float y) {
        if (this.aimMode == 1) {
            // Only the rail's axis follows the touch. With neither flag set, the frog stays put.
            this.setPosition(railHorizontal ? x : this.x, railVertical ? y : this.y);
            this.updateTransform();
        }
        else if (GameUtils.pointDistance(x, y, this.x, this.y) >= GameSession.aimRadius) {
            this.angle = GameUtils.angle(this.x, this.y, x, y);
        }
    }

    public boolean canAimX(float x) {
        return this.stops.size() > 1 && x >= Math.min(this.stops.get(0)[0], this.stops.get(1)[0]) && x <= Math.max(this.stops.get(0)[0], this.stops.get(1)[0]);
    }

    public boolean canAimY(float y) {
        return this.stops.size() > 1 && y >= Math.min(this.stops.get(0)[1], this.stops.get(1)[1]) && y <= Math.max(this.stops.get(0)[1], this.stops.get(1)[1]);
    }

    public void cancelTap() {
        this.tapCancelled = true;
    }

    /** Swaps the current and the next ball, unless the touch wandered off the frog meanwhile. */
    public void swap() {
        // The flag blocks this one swap and is cleared either way. shoot clears it too.
        if (!this.tapCancelled) {
            Ball ball = this.shots[0];
            this.shots[0] = this.shots[1];
            this.shots[1] = ball;
            SoundEffectManager.play("changeball");
        }
        this.tapCancelled = false;
    }

    public void shoot() {
        this.tapCancelled = false;
        // With no shot allowed, the queue is left untouched.
        if (this.cooldown > 0 || RollEngine.controller == null || !RollEngine.controller.isRunning()) {
            return;
        }
        Ball ball = this.shots[0];
        this.shots[0] = this.shots[1];
        this.shots[1] = this.shots[2];
        this.shots[2] = new Ball(this.nextColor(GameScreen.instance.engines));
        float cos = (float) Math.cos(Math.toRadians(this.angle));
        float sin = (float) Math.sin(Math.toRadians(this.angle));
        ball.x = this.x + cos * 30.0F;
        ball.y = this.y + sin * 30.0F;
        ball.vx = cos * 16.0F;
        ball.vy = sin * 16.0F;
        this.flying.add(ball);
        this.cooldown = 8;
        SoundEffectManager.play("shoot");
    }

    /** A happy face and one turn on the spot. */
    public void celebrate() {
        this.joy = 40;
        // The 360 target is relative, so the frog ends at its starting angle. The tween advances
        // only while aimMode is 0.
        Tween.to(this, 5, 0.6F).targetRelative(360.0F).start(this.tweens);
    }

    public void debugSetBall(int kind) {
        this.shots[0].setSpecial(kind);
    }

    /** 0 free aim, 1 slide along the rail, 2 free aim with guides, 3 travel on, 4 travel off. */
    public void debugSetMode(int mode) {
        // Only mode 1 selects rail aiming. Every other mode, 3 and 4 included, returns to free
        // aim.
        this.aimMode = mode == 1 ? 1 : 0;
        showGuides = mode == 2;
        if (mode == 1) {
            // On a horizontal rail the frog faces -90 when y exceeds offsetY and 90 otherwise. On
            // any other rail it faces 180 when x exceeds offsetX and 0 otherwise.
            this.angle = railHorizontal ? (this.y > GameSettings.offsetY ? -90.0F : 90.0F) : (this.x > GameSettings.offsetX ? 180.0F : 0.0F);
        }
        if (mode == 3) {
            this.start();
        }
        else if (mode == 4) {
            this.tweens.killAll();
        }
    }

    public float getAngle() {
        return this.angle;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void updateTransform() {
        // setPosition alone leaves centerX/centerY stale, so the constructor and aimAt call this
        // right after it.
        centerX = this.x;
        centerY = this.y;
    }
}
