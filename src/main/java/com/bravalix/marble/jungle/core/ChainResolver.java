/*
 * Works on one RollEngine's ball list at a time. resolve grows a run around an index and passes
 * runs of three or more to clear. clear removes the run, gives the next ball the following combo
 * level, scores and counts the hit, plays a depth sound and flashes each ball. It then fires each
 * cleared special, and specials can call clearAround and so clear again.
 */
package com.bravalix.marble.jungle.core;

import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.GameScreen;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.jungle.Screen;
import com.bravalix.marble.jungle.effect.FlashEffect;
import com.bravalix.marble.jungle.effect.RingEffect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Finds and clears runs of three or more touching balls of one colour, scores them through
 * GameSession.addScore (level 0: a hit, counted in the chain of hits; above: a combo) and sets off
 * the specials among the cleared balls.
 */
public class ChainResolver {

    /** Clears the run through the ball at index if it holds three or more; returns how many went. */
    public int resolve(RollEngine engine, int index, int comboLevel) {
        LinkedList<Ball> balls = engine.balls;
        // A ball still sliding in cannot start a run, so a shot scores only once it has settled.
        if (index < 0 || index >= balls.size() || balls.get(index).inserting > 0) {
            return 0;
        }
        int from = index;
        int to = index;
        while (from > 0 && this.joined(balls, from - 1, from)) {
            --from;
        }
        while (to < balls.size() - 1 && this.joined(balls, to, to + 1)) {
            ++to;
        }
        // to - from counts gaps, so 2 means three balls: indexes 4..6 pass and 4..5 do not.
        if (to - from < 2) {
            return 0;
        }
        return this.clear(engine, from, to, comboLevel);
    }

    private boolean joined(LinkedList<Ball> balls, int a, int b) {
        Ball first = balls.get(a);
        Ball second = balls.get(b);
        // Neighbours join only if both have settled and their positions differ by at most
        // TrackPath.getLimit() + 1. A gap left by an earlier clear ends the run.
        return first.color == second.color && second.inserting == 0 && first.inserting == 0
                && second.position - first.position <= TrackPath.getLimit() + 1.0F;
    }

    /** Clears balls from..to (indexes), scores them and sets off their specials. */
    public int clear(RollEngine engine, int from, int to, int comboLevel) {
        LinkedList<Ball> balls = engine.balls;
        // The run is copied before the sublist view is cleared, since the view empties with it.
        // Effects and triggers below use the copy.
        ArrayList<Ball> gone = new ArrayList<>(balls.subList(from, to + 1));
        balls.subList(from, to + 1).clear();
        // After removal, from indexes the first ball behind the gap, if there is one.
        if (from < balls.size()) {
            balls.get(from).combo = comboLevel + 1;
        }
        GameSession session = GameSession.getInstance();
        session.addScore(gone.size(), comboLevel);
        // Level 0 counts as a single hit, 1 as a double, and anything deeper as a triple.
        if (comboLevel == 0) {
            ++session.singleHits;
        }
        else if (comboLevel == 1) {
            ++session.doubleHits;
        }
        else {
            ++session.tripleHits;
        }
        // Combo 0 plays depth1, and level 4 or more all play depth5.
        SoundEffectManager.play("depth" + Math.min(5, comboLevel + 1));
        for (Ball ball : gone) {
            float[] p = engine.track.getPoint(ball.position);
            GameScreen.addEffect(FlashEffect.create(p[0], p[1], ball.color));
        }
        // Specials fire only after the run is out of the list. A bomb's clearAround therefore sees
        // only the remaining balls, and what it clears can trigger further specials.
        for (Ball ball : gone) {
            this.trigger(engine, ball, comboLevel);
        }
        return gone.size();
    }

    /** Clears the balls within reach (in ball widths) of a position; returns how many went. */
    public int clearAround(RollEngine engine, float position, float reach, int comboLevel) {
        LinkedList<Ball> balls = engine.balls;
        int from = -1;
        int to = -1;
        for (int i = 0; i < balls.size(); ++i) {
            // The whole index span from the first to the last ball within reach * getLimit() + 1
            // goes in one clear at comboLevel.
            if (Math.abs(balls.get(i).position - position) <= reach * TrackPath.getLimit() + 1.0F) {
                from = from < 0 ? i : from;
                to = i;
            }
        }
        return from < 0 ? 0 : this.clear(engine, from, to, comboLevel);
    }

    /** The zap shot: every ball of the colour goes, scored as one hit. */
    public int clearColor(RollEngine engine, int color) {
        int count = 0;
        // The iterator's remove lets the list shrink while it is walked. Specials cleared this way
        // are not triggered.
        for (Iterator<Ball> it = engine.balls.iterator(); it.hasNext(); ) {
            Ball ball = it.next();
            if (ball.color == color) {
                float[] p = engine.track.getPoint(ball.position);
                GameScreen.addEffect(FlashEffect.create(p[0], p[1], ball.color));
                it.remove();
                ++count;
            }
        }
        if (count > 0) {
            SoundEffectManager.play("clearsame");
            GameSession.getInstance().addScore(count, 0);
            ++GameSession.getInstance().singleHits;
        }
        return count;
    }

    private void trigger(RollEngine engine, Ball ball, int comboLevel) {
        float[] p = engine.track.getPoint(ball.position);
        switch (ball.kind) {
            case 1:
                SoundEffectManager.play("bomb");
                GameScreen.addEffect(RingEffect.create(p[0], p[1]));
                this.clearAround(engine, ball.position, 2.0F, comboLevel);
                break;
            case 2:
                RollEngine.rewind();
                break;
            case 3:
                RollEngine.freeze();
                break;
            case 4:
                RollEngine.slowDown();
                break;
            case 5:
                SoundEffectManager.play("colorcloud");
                for (Ball other : engine.balls) {
                    // Recolours every ball within four limits. The cleared ball is already out of
                    // the list, so only survivors change.
                    if (Math.abs(other.position - ball.position) <= 4.0F * TrackPath.getLimit()) {
                        other.color = ball.color;
                    }
                }
                break;
            case 7:
                SoundEffectManager.play("lightning");
                GameScreen.addEffect(RingEffect.create(p[0], p[1]));
                this.clearAround(engine, ball.position, 4.0F, comboLevel);
                break;
            case 9:
                SoundEffectManager.play("catch_gem");
                GameSession.getInstance().setBonusPending(2);
                break;
            case 10:
                SoundEffectManager.play("catch_coin");
                Screen.instance.coins.add(5);
                break;
            default:
                break;
        }
    }
}
