/*
 * Checks the chain rules directly: each test builds RollEngine chains on a generated straight
 * track, then runs resolve, insert or update and checks ball colours, positions, GameSession
 * counters and GameScreen state. game() starts the game once and makes a Frog on the GL thread,
 * and every test that touches engines runs its body inside GdxTestHarness.run for the same reason.
 * GameScreen.instance, GameSession and LevelData.starThresholds are shared statics, so session()
 * resets the session and restore() puts the thresholds and game mode back after each test. The
 * helpers feed one another: line makes the track, chain lays balls on it and colors reads them
 * back in order.
 */
package com.bravalix.marble.jungle;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bravalix.lib.math.geom.curve.Curve;
import com.bravalix.marble.GdxTestHarness;
import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.jungle.core.BallSpawner;
import com.bravalix.marble.jungle.core.ChainResolver;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.core.RollEngine;
import com.bravalix.marble.jungle.core.TrackPath;
import com.bravalix.marble.jungle.level.JsonLevel;

/**
 * The rules that play rests on, on chains built by hand on a straight 2000-point track, run on
 * the GL thread beside a started (then unhosted) game: matches, gaps and combos, insertion, the
 * win and lose conditions, zone speeds, scoring, stars and the Bezier track.
 */
public class PlayRulesGlTest
{
	/**
	 * JUnit makes a new instance per test, so these copies hold the thresholds as they stood
	 * before the test; clone keeps them apart from the static rows that starsFollowTheThresholds
	 * overwrites.
	 */
	final int[][] thresholds = {LevelData.starThresholds[0].clone(), LevelData.starThresholds[1].clone(),
			LevelData.starThresholds[2].clone()};

	@BeforeClass
	public static void game()
	{
		// Starts the game through the menu test, then unhosts it; GameScreen.instance is used from
		// here on by the Frog and by the tests.
		new MenuGlTest().start();
		GdxTestHarness.unhost();
		GdxTestHarness.run(() -> new Frog(GameScreen.instance, 0, 400, 240));
	}

	@After
	public void restore()
	{
		// Copies into the existing static rows, so the values come back without replacing the
		// arrays themselves.
		for (int k = 0; k < 3; k++)
			System.arraycopy(thresholds[k], 0, LevelData.starThresholds[k], 0, thresholds[k].length);
		GameScreen.instance.gameMode = 0;
	}

	/**
	 * Builds groups * 3 + 1 evenly spaced control points from x 0 to 2000 at y 240, with third
	 * value 1 at each index in tunnelPoints. With groups 5 there are 16 points 2000 / 15 apart, so
	 * indices 3, 6, 9 and 12 sit at x 400, 800, 1200 and 1600.
	 */
	static TrackPath line(int groups, int... tunnelPoints)
	{
		Vector<double[]> cps = new Vector<>();
		for (int i = 0; i <= groups * 3; i++)
			cps.add(new double[] {i * 2000.0 / (groups * 3), 240, 0});
		for (int i : tunnelPoints)
			cps.get(i)[2] = 1;
		return new TrackPath(cps, true);
	}

	/** A chain of the colours on a new straight track, touching, from point 400 on. */
	static RollEngine chain(ChainResolver r, RollEngine.Group group, int limit, int... colors)
	{
		RollEngine.EngineParams params = new RollEngine.EngineParams();
		params.setBallLimit(limit);
		TrackPath track = line(1);
		RollEngine e = new RollEngine(track, null, new BallSpawner(), r, group, params);
		// The track is pointed back at its engine because its zone choice reads the engine's head
		// and tail positions, as zoneSpeedsByHowFarTheChainHasCome shows.
		track.setEngine(e);
		for (int i = 0; i < colors.length; i++)
		{
			Ball b = new Ball(colors[i]);
			// Balls sit getLimit() apart, so with the spacing of 36 that the insertion test checks
			// they stand at 400, 436, 472 and on.
			b.position = 400 + TrackPath.getLimit() * i;
			e.balls.add(b);
		}
		// Marks the whole ball limit as already spawned so update adds no new balls; setting
		// spawned back to 0 makes the engine spawn again.
		e.spawned = limit;
		return e;
	}

	static RollEngine chain(ChainResolver r, int... colors)
	{
		return chain(r, new RollEngine.Group(), colors.length, colors);
	}

	static int[] colors(RollEngine e)
	{
		return e.balls.stream().mapToInt(b -> b.color).toArray();
	}

	/**
	 * Resets the shared session so scores and hit counts from earlier tests do not carry over.
	 */
	static GameSession session()
	{
		GameSession s = GameSession.getInstance();
		s.reset();
		return s;
	}

	@Test
	public void matchesAtTheEndsAndInTheMiddleOfAChain()
	{
		GdxTestHarness.run(() -> {
			ChainResolver r = new ChainResolver();
			RollEngine e = chain(r, 0, 0, 0, 1, 2);
			// resolve returns how many balls it removed: here the three 0s at the tail, leaving 1
			// and 2.
			assertEquals("tail end", 3, r.resolve(e, 1, 0));
			assertArrayEquals(new int[] {1, 2}, colors(e));
			e = chain(r, 1, 2, 0, 0, 0);
			assertEquals("head end", 3, r.resolve(e, 4, 0));
			assertArrayEquals(new int[] {1, 2}, colors(e));
			e = chain(r, 1, 0, 0, 0, 0, 2);
			assertEquals("middle, four", 4, r.resolve(e, 2, 0));
			assertArrayEquals(new int[] {1, 2}, colors(e));
			assertEquals("two are no match", 0, r.resolve(chain(r, 1, 0, 0, 2), 1, 0));
			e = chain(r, 0, 0, 0);
			// Moving the last 0 a further 50 takes it out of touch with the others, so the three
			// 0s no longer count as one run.
			e.balls.getLast().position += 50;
			assertEquals("a gap splits the run", 0, r.resolve(e, 0, 0));
		});
	}

	@Test
	public void gapsCloseAndSetOffCombosLevelByLevel()
	{
		GdxTestHarness.run(() -> {
			GameSession s = session();
			ChainResolver r = new ChainResolver();
			// Removing the three 3s leaves a 2 facing two 2s across a gap; as the gap closes the
			// 2s meet at combo level 2, then the 0s meet at level 3, leaving 1 and 4.
			RollEngine e = chain(r, 1, 0, 0, 2, 3, 3, 3, 2, 2, 0, 4);
			assertEquals(3, r.resolve(e, 5, 0));
			// Up to 400 steps of 0.025 seconds, ten seconds in all, or until only two balls
			// remain.
			for (int i = 0; i < 400 && e.balls.size() > 2; i++)
				e.update(0.025f);
			assertArrayEquals(new int[] {1, 4}, colors(e));
			assertArrayEquals(new int[] {1, 1, 1}, new int[] {s.singleHits, s.doubleHits, s.tripleHits});
			assertEquals("300 + 2 * 300 + 3 * 300", 1800, s.totalScore);
		});
	}

	@Test
	public void aShotJoinsBetweenTwoBallsOnTheSideItCameFrom()
	{
		GdxTestHarness.run(() -> {
			ChainResolver r = new ChainResolver();
			RollEngine e = chain(r, 0, 1, 2);
			Ball ahead = new Ball(3), behind = new Ball(4);
			// This shot lies 10 past the second ball's track point at 436, so it goes in after
			// that ball; the next lies 10 before the first ball and goes in ahead of it.
			ahead.x = e.track.getPoint(436)[0] + 10;
			ahead.y = 210;
			e.insert(ahead, e.balls.get(1));
			assertArrayEquals(new int[] {0, 1, 3, 2}, colors(e));
			behind.x = e.track.getPoint(400)[0] - 10;
			behind.y = 270;
			e.insert(behind, e.balls.get(0));
			assertArrayEquals(new int[] {4, 0, 1, 3, 2}, colors(e));
			// After both insertions the five balls again stand 36 apart from 400.
			for (int i = 0; i < 5; i++)
				assertEquals(400 + 36 * i, e.balls.get(i).position, 0.01f);
			GameSession s = session();
			s.chainCount = 3;
			// Eight frames finish the insertion; with no match it clears the chain count set to 3.
			for (int i = 0; i < 8; i++)
				e.update(0.025f);
			assertEquals(0, behind.inserting);
			assertEquals("a shot without a match breaks the chain of hits", 0, s.chainCount);
		});
	}

	@Test
	public void wonOnlyWhenEveryBallOfEveryTrackIsClearedLostAtTheHole()
	{
		GdxTestHarness.run(() -> {
			GameScreen gs = GameScreen.instance;
			gs.state = 0;
			gs.won = false;
			ChainResolver r = new ChainResolver();
			RollEngine.Group group = new RollEngine.Group();
			// a and b share one Group: a has a ball limit of 2 and no balls, b has a single ball
			// of colour 0.
			RollEngine a = chain(r, group, 2), b = chain(r, group, 1, 0);
			// With spawned back at 0, a spawns again, so emptying it is no win while balls are
			// still to come.
			a.spawned = 0;
			a.update(0.025f);
			a.balls.clear();
			a.update(0.025f);
			assertEquals("balls still to come", 1, a.balls.size());
			a.balls.clear();
			a.update(0.025f);
			// The group stops only once every engine in it is empty; clearing b then wins with
			// state 2.
			assertTrue("the other track still rolls", group.isRunning());
			b.balls.clear();
			b.update(0.025f);
			assertFalse(group.isRunning());
			assertTrue(gs.won);
			assertEquals(2, gs.state);
			gs.state = 0;
			// c has its own Group; its last ball reaching the hole stops the static controller and
			// loses, again with state 2.
			RollEngine c = chain(r, 0, 1);
			c.balls.getLast().position = c.hole();
			c.update(0.025f);
			assertFalse(RollEngine.controller.isRunning());
			assertFalse(gs.won);
			assertEquals(2, gs.state);
		});
	}

	@Test
	public void zoneSpeedsByHowFarTheChainHasCome()
	{
		GdxTestHarness.run(() -> {
			RollEngine e = chain(new ChainResolver(), 0);
			TrackPath t = e.track;
			int n = t.points.size();
			e.headPosition = 100;
			// While the head has come only to 100 the track rolls in slowly, whatever the point
			// asked about.
			assertEquals("rolling in", Ball.slowSpeed, t.selectZone(50).speed, 0);
			e.headPosition = 1000;
			e.tailPosition = 200;
			// With the head at 1000 and the tail at 200, speed depends on the fraction of the
			// track's n points: twice normal at 10%, normal at 50%, medium at 80% and fast at 95%.
			assertEquals(2 * Ball.normalSpeed, t.selectZone(0.1f * n).speed, 0);
			assertEquals(Ball.normalSpeed, t.selectZone(0.5f * n).speed, 0);
			assertEquals(Ball.mediumSpeed, t.selectZone(0.8f * n).speed, 0);
			assertEquals(Ball.fastSpeed, t.selectZone(0.95f * n).speed, 0);
			// After 400 frames from the middle of the track, one more step moves the head ball
			// exactly normalSpeed * 0.025.
			e.balls.getFirst().position = 0.5f * n;
			for (int i = 0; i < 400; i++)
				e.update(0.025f);
			float before = e.balls.getFirst().position;
			e.update(0.025f);
			assertEquals(Ball.normalSpeed * 0.025f, e.balls.getFirst().position - before, 0.01f);
		});
	}

	@Test
	public void scoresAreRoundedAndChainsAndCombosPayMore()
	{
		GdxTestHarness.run(() -> {
			GameSession s = session();
			// The running total is 300 + 400 + 1200 + 300 + 800 + 620 = 3620; the pending bonus
			// doubles the second hit after the reset from 400 to 800.
			assertEquals(300, s.addScore(3, 0));
			assertEquals("the second hit in a row", 400, s.addScore(3, 0));
			assertEquals("combo level 2", 1200, s.addScore(4, 2));
			s.resetChain();
			assertEquals(300, s.addScore(3, 0));
			s.setBonusPending(1);
			assertEquals("doubled", 800, s.addScore(3, 0));
			// Scores are rounded down to tens: 625 adds 620, and 1234 reads back as 1230.
			assertEquals(620, s.addRoundedScore(625));
			assertEquals(3620, s.totalScore);
			s.totalScore = 1234;
			assertEquals(1230, s.getRoundedScore());
		});
	}

	@Test
	public void starsFollowTheThresholds()
	{
		GdxTestHarness.run(() -> {
			GameScreen gs = GameScreen.instance;
			gs.levelId = 0;
			// Level 0 gets thresholds 1000, 2000 and 3000; a win scores one star at 2000, two just
			// above it, three above 3000 and still one at 0.
			LevelData.starThresholds[0][0] = 1000;
			LevelData.starThresholds[1][0] = 2000;
			LevelData.starThresholds[2][0] = 3000;
			GameSession.cellStates[0] = 0;
			int[][] normal = {{2000, 1}, {2001, 2}, {3001, 3}, {0, 1}};
			for (int[] c : normal)
			{
				GameSession.getInstance().totalScore = c[0];
				gs.onLevelWon();
				assertEquals(c[1], GameSession.currentStars);
			}
			// The stored stars keep the best of the four wins, 3, although the last one scored 1.
			assertEquals("stored stars only rise", 3, GameSession.cellStates[0]);
			gs.gameMode = 1;
			// In timed mode the first three cellFlags entries act as a best-first score list: 1000
			// earns no star and is no win, 1001 earns one and 2500 two, and the list ends as 3000,
			// 2500, 2000.
			System.arraycopy(new int[] {3000, 2000, 1000}, 0, GameSession.cellFlags, 0, 3);
			int[][] timed = {{1000, 0}, {1001, 1}, {2500, 2}};
			for (int[] c : timed)
			{
				GameSession.getInstance().totalScore = c[0];
				gs.finishTimedLevel();
				assertEquals(c[1], GameSession.currentStars);
				assertEquals(c[1] > 0, gs.won);
			}
			assertArrayEquals(new int[] {3000, 2500, 2000}, java.util.Arrays.copyOf(GameSession.cellFlags, 3));
		});
	}

	@Test
	public void aMovingFrogStartsAtItsYAndGoesToItsY2()
	{
		GdxTestHarness.run(() -> {
			JsonLevel level = new JsonLevel();
			level.loadLevel(2, 10);
			assertEquals("y 265 upward is 215 down", 215, level.createFrog(GameScreen.instance).getY(), 0.01f);
		});
	}

	@Test
	public void bezierTrackPointsAndTunnels()
	{
		// Control values 0, 0, 30, 30 match a cubic Bezier: at t 0.25 it is 30 * (3 * 0.0625 *
		// 0.75 + 0.015625) = 4.6875, and at 0.5 it is 15.
		Curve c = new Curve(Curve.DEFAULT_TYPE, new double[] {0, 0, 30, 30});
		assertEquals(0, c.valueAt(0), 1e-9);
		assertEquals(4.6875, c.valueAt(0.25), 1e-9);
		assertEquals(15, c.valueAt(0.5), 1e-9);
		// Segments are static in TrackPath, so they are cleared before building and again at the
		// end for later tests.
		TrackPath.clearSegments();
		TrackPath t = line(5, 3, 6, 9, 12);
		ArrayList<float[]> p = t.points;
		assertEquals(0, p.get(0)[0], 1.5);
		assertEquals(2000, p.get(p.size() - 1)[0], 1);
		// Points come about one unit apart in x, all at y 240, with a third value of 0 even
		// through the tunnels.
		for (int i = 1; i < p.size() - 1; i++)
		{
			assertEquals(1, p.get(i)[0] - p.get(i - 1)[0], 0.05);
			assertEquals(240, p.get(i)[1], 0.001);
			assertEquals(0, p.get(i)[2], 0.001);
		}
		ArrayList<int[]> s = TrackPath.getSegments();
		// The four tunnel control points give two segments, the first running from x 400 to 800.
		assertEquals(2, s.size());
		assertEquals("the tunnel's first point", 400, p.get(s.get(0)[0])[0], 2);
		assertEquals(800, p.get(s.get(0)[1])[0], 2);
		// computeRanges gives the stretches outside the segments: the one between them, and the
		// last, from the second segment's end to the end of the point list.
		ArrayList<int[]> ranges = t.computeRanges();
		assertArrayEquals(new int[] {s.get(1)[1], p.size()}, ranges.get(ranges.size() - 1));
		assertArrayEquals(new int[] {s.get(0)[1], s.get(1)[0]}, ranges.get(1));
		TrackPath.clearSegments();
	}
}
