/*
 * Steps one track's chain once per frame. update spawns balls at the tail up to the level's limit,
 * moves and packs the chain, passes closed gaps and finished insertions to the ChainResolver, and
 * drops balls that reach the hole. All engines of a level share one Group, and the first engine
 * ticks its prop timers, which the static rewind, freeze, slowDown and speedUp methods set. insert
 * and ballAt serve shots, and the render methods draw balls by track position.
 */
package com.bravalix.marble.jungle.core;

import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The chain on one track. balls runs from the tail (entry side) to the head (hole side); a ball's
 * position is a point index on the track. The part touching the tail is pushed at the zone speed
 * and pushes whatever it reaches; a part whose rear ball matches the ball behind the gap rolls back
 * to it, and every gap that closes is checked for a match one combo level up.
 */
public class RollEngine {
    /**
     * Set by each Group constructor, so the static prop methods act on the group built last.
     */
    public static Group controller;
    public TrackPath track;
    public LinkedList<Ball> balls = new LinkedList<>();
    public float headPosition;
    public float tailPosition;
    public int spawned;
    /**
     * Distance in track points between neighbouring balls; being more than one point beyond it
     * counts as a gap.
     */
    private final float spacing = TrackPath.getLimit();
    private final BallSpawner spawner;
    final ChainResolver resolver;
    private final Group group;
    private final EngineParams params;
    /**
     * True only for the group's first engine, so the shared timers tick once per frame however
     * many tracks there are.
     */
    private final boolean first;
    private float velocity;
    private boolean cleared;

    public RollEngine(TrackPath track, Frog frog, BallSpawner spawner, ChainResolver resolver, Group group, EngineParams params) {
        this.track = track;
        this.spawner = spawner;
        this.resolver = resolver;
        this.group = group;
        this.params = params;
        this.first = group.engines++ == 0;
    }

    public static void rewind() {
        // Counted down once per update of the group's first engine; using a prop again restarts
        // its count rather than adding to it.
        controller.rewindTicks = 60;
        SoundEffectManager.play("propback");
    }

    public static void freeze() {
        controller.freezeTicks = 200;
        SoundEffectManager.play("proppause");
    }

    public static void slowDown() {
        controller.slowTicks = 320;
        SoundEffectManager.play("propslow");
    }

    public static void speedUp() {
        controller.fastTicks = 200;
        SoundEffectManager.play("propfast");
    }

    public int hole() {
        // Index of the hole: with 500 track points, a ball at 498 or beyond falls in.
        return this.track.points.size() - 2;
    }

    public void update(float dt) {
        if (this.first) {
            this.group.tick();
        }
        // Spawns while the tail ball has moved at least one spacing in, placing each new ball one
        // spacing behind it. With spacing 20 and the tail at 45, balls go in at 25 and then 5, and
        // the loop stops.
        while (!this.group.over && this.spawned < this.params.ballLimit && (this.balls.isEmpty() || this.balls.getFirst().position >= this.spacing)) {
            LinkedList<Ball> fresh = new LinkedList<>();
            fresh.add(new Ball(Ball.randomColor(this.params.colorCount)));
            fresh.getFirst().position = this.balls.isEmpty() ? 0.0F : this.balls.getFirst().position - this.spacing;
            this.spawner.spawnBalls(fresh);
            this.balls.addFirst(fresh.getFirst());
            ++this.spawned;
        }
        if (this.balls.isEmpty()) {
            // A track is cleared once, when it is empty after all its balls have spawned; the
            // level is won when every engine in the group has cleared.
            if (!this.cleared && !this.group.over && this.spawned >= this.params.ballLimit) {
                this.cleared = true;
                if (++this.group.cleared == this.group.engines) {
                    this.group.over = true;
                    GameScreen.instance.onLevelWon();
                }
            }
            return;
        }
        this.headPosition = this.balls.getLast().position;
        this.tailPosition = this.balls.getFirst().position;
        TrackPath.Zone zone = this.track.selectZone(this.headPosition);
        // When the level is over, a fixed 600 drives the remaining balls into the hole; otherwise
        // the target is zone speed times level speed times the prop factor.
        float target = this.group.over ? 600.0F : zone.speed * this.params.speed * this.group.factor();
        // Freeze stops the chain at once; otherwise velocity covers a gravity share of the
        // distance to the target, e.g. from 0 toward 1 with gravity 0.1 it gives 0.1, then 0.19.
        this.velocity = this.group.freezeTicks > 0 && !this.group.over ? 0.0F : this.velocity + (target - this.velocity) * zone.gravity;
        float move = this.velocity * dt;
        // Gaps are found from the positions before anything moves, and every later pass uses this
        // snapshot.
        boolean[] gap = new boolean[this.balls.size()];
        for (int i = 1; i < gap.length; ++i) {
            gap[i] = this.balls.get(i).position - this.balls.get(i - 1).position > this.spacing + 1.0F;
        }
        // Rewinding moves every part back; otherwise only the part at the tail is pushed.
        for (int i = 0; i < gap.length && (this.group.rewindTicks > 0 || i == 0 || !gap[i]); ++i) {
            // The loop ends at the first gap unless rewinding, so parts ahead of a gap stand
            // still; a running level rewinds by a fixed 3 points per update.
            this.balls.get(i).position += this.group.rewindTicks > 0 && !this.group.over ? -3.0F : move;
        }
        // A part whose rear ball has the colour of the ball behind the gap rolls back to it.
        for (int i = 1; i < gap.length; ++i) {
            if (gap[i] && this.balls.get(i).color == this.balls.get(i - 1).color) {
                // Rolls back at most 6 points per update: with ball i at 50, ball i-1 at 20 and
                // spacing 20, the gap is 10, so it moves 6 now and closes later.
                float back = Math.min(6.0F, this.balls.get(i).position - this.balls.get(i - 1).position - this.spacing);
                for (int j = i; j < gap.length && (j == i || !gap[j]); ++j) {
                    this.balls.get(j).position -= back;
                }
            }
        }
        ArrayList<Ball> closed = new ArrayList<>();
        // Pushing each ball to at least one spacing ahead of its predecessor lets the moving tail
        // part shove the parts ahead; a gap now within one point counts as closed.
        for (int i = 1; i < gap.length; ++i) {
            Ball ball = this.balls.get(i);
            float need = this.balls.get(i - 1).position + this.spacing;
            if (ball.position < need) {
                ball.position = need;
            }
            if (gap[i] && ball.position - need <= 1.0F) {
                closed.add(ball);
            }
        }
        for (Ball ball : closed) {
            int level = ball.combo;
            ball.combo = 0;
            // An earlier resolve in this loop may already have removed the ball. The gap sound
            // plays when a ball with a combo level resolves to 0.
            if (this.balls.contains(ball) && this.resolver.resolve(this, this.balls.indexOf(ball), level) == 0 && level > 0) {
                SoundEffectManager.play("gap");
            }
        }
        for (int i = 0; i < this.balls.size(); ++i) {
            Ball ball = this.balls.get(i);
            // When the 8-update slide set by insert ends, the ball is resolved at level 0, and a
            // result of 0 resets the session's chain.
            if (ball.inserting > 0 && --ball.inserting == 0 && this.resolver.resolve(this, i, 0) == 0) {
                GameSession.getInstance().resetChain();
            }
        }
        // The first ball to reach the hole fails a running level; after that, balls at the hole
        // are only removed.
        while (!this.balls.isEmpty() && this.balls.getLast().position >= this.hole()) {
            this.balls.removeLast();
            if (!this.group.over) {
                this.group.over = true;
                GameScreen.instance.onLevelFailed();
            }
        }
    }

    /** Joins a shot ball to the chain next to the ball it hit, on the side it came from. */
    public void insert(Ball shot, Ball hit) {
        float[] p = this.track.getPoint(hit.position);
        double angle = Math.toRadians(p[2]);
        // Projects the shot's offset from the hit ball onto the track direction there (p[2] in
        // degrees). A positive value means the hole side, so the shot goes after the hit ball one
        // spacing ahead; otherwise it takes the hit ball's position, before it.
        boolean ahead = (shot.x - p[0]) * Math.cos(angle) + (shot.y - p[1]) * Math.sin(angle) > 0.0;
        shot.position = ahead ? hit.position + this.spacing : hit.position;
        // While inserting is above 0, the ball is skipped by hit tests and renderMark and is drawn
        // by renderOverlay.
        shot.inserting = 8;
        this.balls.add(this.balls.indexOf(hit) + (ahead ? 1 : 0), shot);
        for (int i = 1; i < this.balls.size(); ++i) {
            this.balls.get(i).position = Math.max(this.balls.get(i).position, this.balls.get(i - 1).position + this.spacing);
        }
        SoundEffectManager.play("collision");
    }

    /** The ball at x, y within reach, or null; balls off the track start or inside a tunnel don't count. */
    public Ball ballAt(float x, float y, float reach) {
        for (Ball ball : this.balls) {
            float[] p = this.track.getPoint(ball.position);
            if (ball.position >= 0.0F && ball.inserting == 0 && !this.inTunnel(ball.position)
                    && (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y) < reach * reach) {
                return ball;
            }
        }
        return null;
    }

    private boolean inTunnel(float position) {
        for (int[] segment : TrackPath.getSegments()) {
            if (position >= segment[0] && position < segment[1]) {
                return true;
            }
        }
        return false;
    }

    public void render(DrawContext dc) {
        this.renderMark(dc, 0, this.track.points.size());
    }

    /** Balls sliding into the chain are drawn above the tunnel layer. */
    public void renderOverlay(DrawContext dc) {
        for (Ball ball : this.balls) {
            if (ball.inserting > 0) {
                float[] p = this.track.getPoint(ball.position);
                // t runs from 1 down to 1/8, so the ball is drawn sliding from where the shot was
                // toward its track point.
                float t = ball.inserting / 8.0F;
                ball.render(dc, p[0] + (ball.x - p[0]) * t, p[1] + (ball.y - p[1]) * t, 1.0F);
            }
        }
    }

    /** Draws the balls whose position lies in [from, to). */
    public void renderMark(DrawContext dc, int from, int to) {
        for (Ball ball : this.balls) {
            if (ball.position >= from && ball.position < to && ball.position >= 0.0F && ball.inserting == 0) {
                float[] p = this.track.getPoint(ball.position);
                ball.render(dc, p[0], p[1], 1.0F);
            }
        }
    }

    /** Share of the level's balls already cleared, 0 to 100. */
    public float getProgress() {
        // Balls spawned minus balls still on the track, over the limit: limit 60, 30 spawned and
        // 10 left gives 33.3. Debug spawns can make it negative, hence the clamp.
        return Math.max(0.0F, Math.min(100.0F, 100.0F * (this.spawned - this.balls.size()) / this.params.ballLimit));
    }

    public void dispose() {
        this.balls.clear();
    }

    /** Debug: a ball of the given kind joins at the tail. */
    public void debugSpawn(int kind) {
        Ball ball = new Ball(Ball.randomColor(this.params.colorCount));
        ball.setSpecial(kind);
        ball.position = this.balls.isEmpty() ? 0.0F : this.balls.getFirst().position - this.spacing;
        this.balls.addFirst(ball);
    }

    /** One per level, shared by its engines: the props' timers and whether the level still runs. */
    public static class Group {
        int engines;
        int cleared;
        boolean over;
        int rewindTicks;
        int freezeTicks;
        int slowTicks;
        int fastTicks;

        public Group() {
            controller = this;
        }

        public boolean isRunning() {
            return !this.over;
        }

        float factor() {
            // Slow and fast together give 1.
            return (this.slowTicks > 0 ? 0.5F : 1.0F) * (this.fastTicks > 0 ? 2.0F : 1.0F);
        }

        void tick() {
            this.rewindTicks = Math.max(0, this.rewindTicks - 1);
            this.freezeTicks = Math.max(0, this.freezeTicks - 1);
            this.slowTicks = Math.max(0, this.slowTicks - 1);
            this.fastTicks = Math.max(0, this.fastTicks - 1);
        }
    }

    /** The level's speed factor, ball count and number of palette colours. */
    public static class EngineParams {
        public float speed = 1.0F;
        public int ballLimit = 60;
        public int colorCount = 4;

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setBallLimit(int limit) {
            this.ballLimit = limit;
        }

        public void setColorCount(int count) {
            this.colorCount = count;
        }
    }
}
