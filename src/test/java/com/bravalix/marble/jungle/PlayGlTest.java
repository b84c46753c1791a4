/*
 * Plays levels through the hosted JungleGame using one MenuGlTest instance, whose start, openBoard
 * and waitPlaying reach a level as a player would. Static LevelData arrays are copied when this
 * object is built, which JUnit does for each test. Tests edit them before launch, and the After
 * method copies them back. The static helpers read GameScreen.instance and its first RollEngine on
 * the GL thread, move the chain along its track and shoot at balls through their track points.
 */
package com.bravalix.marble.jungle;

import static com.bravalix.marble.jungle.MenuGlTest.*;
import static org.junit.Assert.*;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;
import com.bravalix.marble.GdxTestHarness;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.Region;
import com.bravalix.marble.jungle.core.Ball;
import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.core.RollEngine;
import com.bravalix.marble.jungle.effect.TreasureEffect;

/**
 * Playing through the real JungleGame in the LWJGL3 backend, each from the level
 * board as a player reaches it (MenuGlTest's start and board helpers): touches and keys at the
 * placeholder art's hit areas, checked on the game's state, score, stars, coins, props and bridge
 * calls. LevelData entries a test needs (one colour, few balls, speed) are set before the level
 * loads and restored after.
 */
public class PlayGlTest
{
	static final float[] RESTART = {280, 373}, MENU = {400, 373}, NEXT = {520, 373}, PAUSE = {774, 24};
	/**
	 * Supplies start, openBoard, waitPlaying, the bridge and the game; the static helpers come in
	 * through the static import.
	 */
	final MenuGlTest m = new MenuGlTest();
	final float[] speeds = LevelData.speeds.clone();
	final int[] limits = LevelData.ballLimits.clone();
	final boolean[] marked = LevelData.cellMarked.clone();
	/**
	 * Clones are one level deep. Tests replace whole palette entries, which restoring the outer
	 * array undoes, but they write inside starThresholds rows, so those three rows are cloned one
	 * by one.
	 */
	final int[][] palettes = LevelData.palettes.clone(), thresholds = {LevelData.starThresholds[0].clone(),
			LevelData.starThresholds[1].clone(), LevelData.starThresholds[2].clone()};

	@Before
	public void noSave()
	{
		m.noSave();
	}

	@After
	public void restoreLevelData()
	{
		// Writes back into the existing LevelData arrays instead of replacing them.
		System.arraycopy(speeds, 0, LevelData.speeds, 0, speeds.length);
		System.arraycopy(limits, 0, LevelData.ballLimits, 0, limits.length);
		System.arraycopy(marked, 0, LevelData.cellMarked, 0, marked.length);
		System.arraycopy(palettes, 0, LevelData.palettes, 0, palettes.length);
		for (int k = 0; k < 3; k++)
			System.arraycopy(thresholds[k], 0, LevelData.starThresholds[k], 0, thresholds[k].length);
	}

	static GameScreen gs()
	{
		return GameScreen.instance;
	}

	static <T> T get(Supplier<T> s)
	{
		// Runs the supplier on the GL thread and returns its value.
		return GdxTestHarness.call(s::get);
	}

	static Frog frog()
	{
		return field("frog");
	}

	/** A private field of the game screen. */
	@SuppressWarnings("unchecked")
	static <T> T field(String name)
	{
		return get(() -> {
			try
			{
				// Only fields declared on GameScreen itself are found. A bad name fails the test
				// as an AssertionError.
				java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(gs());
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		});
	}

	static RollEngine engine()
	{
		return gs().engines[0];
	}

	static float head()
	{
		// The last ball in the list is the head, the furthest along the track; pushTo moves it the
		// same way.
		return get(() -> engine().balls.getLast().position);
	}

	/** Starts the game and launches level n (tile n % 9 of its page) from the board in a mode. */
	void launch(int n, float[] mode)
	{
		m.start();
		// Timed mode needs a normal-mode star, so the state is raised to at least 1 there and to 0
		// otherwise. Math.max keeps any higher state.
		GdxTestHarness.run(() -> GameSession.cellStates[n] = Math.max(GameSession.cellStates[n], mode == TIMED ? 1 : 0));
		m.openBoard(mode);
		// One drag per page: level 14, for example, takes one drag and then tile 5.
		for (int page = 0; page < n / 9; page++)
		{
			touch(true, 600, 300);
			GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(300, 300, 0));
			GdxTestHarness.frames(3);
			touch(false, 300, 300);
			GdxTestHarness.frames(40);
		}
		tap(tile(n % 9));
	}

	/** Level n with one ball colour, limit balls and the given speed factor, playing. */
	void play(int n, float[] mode, int limit, float speed)
	{
		// Set before launch, because the level reads them when it loads. With one colour, any shot
		// matches.
		LevelData.palettes[n] = new int[] {0};
		LevelData.ballLimits[n] = limit;
		LevelData.speeds[n] = speed;
		launch(n, mode);
		m.waitPlaying();
	}

	/** Taps where ball i of the first track is (the frog turns there and shoots). */
	static void shootAt(int i)
	{
		// getPoint turns the ball's track position into the screen point that is tapped.
		float[] p = get(() -> engine().track.getPoint(engine().balls.get(i).position));
		tap(p[0], p[1]);
	}

	static void tapRegion(Region r)
	{
		tap(r.centerX(), r.centerY());
	}

	/** Waits until all of a 3-ball, one-colour chain is on the track, then clears it with one shot. */
	static void winWithOneShot()
	{
		// Three spawned with the first past 0 means the whole chain is on the track, so one shot
		// clears it.
		waitFor(() -> engine().spawned == 3 && engine().balls.getFirst().position > 0, 400);
		shootAt(0);
		waitResultPanel();
	}

	static void waitResultPanel()
	{
		// The panel is fully in at resultTicksMax; 30 more frames pass before its buttons are
		// tapped.
		waitFor(() -> gs().state == 2 && gs().resultTicks >= gs().resultTicksMax, 300);
		GdxTestHarness.frames(30);
	}

	/** Pushes the first track's chain on until its head is at the given share of the track. */
	static void pushTo(float share)
	{
		GdxTestHarness.run(() -> {
			// d brings the head to points.size() * share, and every ball moves by d so spacing is
			// kept. With 1000 points, share 0.95 and the head at 400, d is 550.
			float d = engine().track.points.size() * share - engine().balls.getLast().position;
			for (Ball b : engine().balls) b.position += d;
		});
	}

	@Test
	public void playALevelRollAimShootSwapMatchAndDanger()
	{
		play(0, NORMAL, 20, 1);
		waitFor(() -> engine().balls.size() >= 4, 400);
		float head = head();
		GdxTestHarness.frames(20);
		assertTrue("the chain rolls in", head() > head);
		// a tap on the frog swaps the current and the next ball; a drag off it cancels the swap
		Frog frog = frog();
		Ball current = frog.shots[0];
		// The tap moves the current shot to slot 1. The drag away and back before release must not
		// swap again.
		tap(Frog.centerX, Frog.centerY);
		assertSame(current, frog.shots[1]);
		touch(true, Frog.centerX, Frog.centerY);
		GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(100, 100, 0));
		GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged((int) Frog.centerX, (int) Frog.centerY, 0));
		touch(false, Frog.centerX, Frog.centerY);
		assertSame(current, frog.shots[1]);
		// the shot turns the frog, joins the chain and, all of one colour, clears it
		int before = get(() -> engine().balls.size());
		shootAt(0);
		assertEquals(1, get(() -> frog.flying.size()).intValue());
		waitFor(() -> GameSession.getInstance().totalScore > 0, 100);
		// A hit on a one-colour chain removes at least the shot and one ball.
		assertTrue(get(() -> engine().balls.size()) <= before - 2);
		assertTrue(GameSession.getInstance().singleHits > 0);
		// near the hole: danger markers and the danger music
		pushTo(0.95f);
		waitFor(() -> engine().track.complete && gs().danger, 10);
	}

	@Test
	public void winStarsCoinsNextLevelOpenedAndSavedThenNext()
	{
		// With a limit of 3, the one shot from winWithOneShot clears the level.
		play(0, NORMAL, 3, 1);
		int coins = m.menu().coins.get();
		winWithOneShot();
		assertTrue(gs().won);
		assertEquals(1, GameSession.currentStars);
		assertEquals(1, GameSession.cellStates[0]);
		assertEquals("the next locked level opens", 0, GameSession.cellStates[3]);
		assertTrue(m.called("interstitial"));
		assertEquals("twice the hit points", coins + 2, m.menu().coins.get());
		tap(NEXT);
		waitFor(() -> gs().state == 0 && gs().levelNumber == 1, 100);
		// A new game built from the save still shows the win.
		m.start();
		assertEquals("saved", 1, GameSession.cellStates[0]);
	}

	@Test
	public void loseShowsTheFailPanelRestartAndMenuWork()
	{
		// Speed 30 with 60 balls takes the chain to the hole without any shot, so the level is
		// lost.
		play(0, NORMAL, 60, 30);
		waitResultPanel();
		assertFalse(gs().won);
		assertTrue(m.bridge.calls.toString(), m.called("event [fail_level, level = 00]"));
		tap(RESTART);
		waitFor(() -> gs().state == 0 && !engine().balls.isEmpty(), 100);
		waitResultPanel();
		tap(MENU);
		waitFor(() -> m.game.screen.currentLayer == m.menu() && m.menu().screenId == 2, 100);
	}

	@Test
	public void propsSpendTheirCountsAndActThenStaySaved()
	{
		play(0, NORMAL, 40, 1);
		// Eight balls give rewind and freeze something to move.
		waitFor(() -> engine().balls.size() >= 8, 600);
		Region[] buttons = gs().propButtons;
		tapRegion(buttons[4]);
		float head = head();
		GdxTestHarness.frames(15);
		assertTrue("rewind", head() < head);
		GdxTestHarness.frames(60);
		tapRegion(buttons[5]);
		GdxTestHarness.frames(5);
		head = head();
		GdxTestHarness.frames(20);
		assertEquals("freeze", head, head(), 0.01f);
		tapRegion(buttons[2]);
		// Each prop tapped here costs one, and the loop below expects every count at 2.
		assertEquals(8, frog().shots[2].kind);
		tapRegion(buttons[3]);
		assertEquals(6, frog().shots[0].kind);
		tapRegion(buttons[1]);
		assertTrue(get(() -> engine().balls.stream().anyMatch(b -> b.kind > 0)));
		tapRegion(buttons[0]);
		for (int i = 0; i < 6; i++)
			assertEquals(2, GameSession.tileBlockCache[i].get());
		// no count, no prop
		GdxTestHarness.frames(200);
		// After 200 frames the head can move again, so its advance shows that the tap with a count
		// of 0 did nothing.
		GdxTestHarness.run(() -> GameSession.tileBlockCache[5].set(0));
		tapRegion(buttons[5]);
		head = head();
		GdxTestHarness.frames(20);
		assertTrue(head() > head);
		assertEquals(0, GameSession.tileBlockCache[5].get());
		m.start();
		assertEquals("saved", 2, GameSession.tileBlockCache[4].get());
	}

	@Test
	public void aMultiplayerPropButtonSpendsThePropItShows()
	{
		play(0, NORMAL, 40, 1);
		waitFor(() -> engine().balls.size() >= 4, 400);
		Region first = gs().propButtons[0];
		// a multiplayer level needs an opponent from the chat server, so its flag is set around the tap
		GdxTestHarness.run(() -> {
			Screen.chatOpen = true;
			GdxTestHarness.input().touchDown((int) first.centerX(), (int) first.centerY(), 0, 0);
			GdxTestHarness.input().touchUp((int) first.centerX(), (int) first.centerY(), 0, 0);
			Screen.chatOpen = false;
		});
		assertEquals("the multiplayer HUD's first button is the specials", 2, GameSession.tileBlockCache[1].get());
		assertEquals(3, GameSession.tileBlockCache[0].get());
	}

	@Test
	public void specialsPropOnATwoRailLevelWhoseFirstChainIsCleared()
	{
		LevelData.cellMarked[10] = false;
		play(10, NORMAL, 3, 1);
		// Level 10 has two rails. The shot clears one chain, and the special then lands on a rail
		// that still has balls.
		RollEngine[] engines = gs().engines;
		assertEquals(2, engines.length);
		waitFor(() -> engines[0].spawned == 3 && engines[0].balls.getFirst().position > 0 && engines[1].spawned == 3, 400);
		shootAt(0);
		waitFor(() -> engines[0].balls.isEmpty() || engines[1].balls.isEmpty(), 100);
		tapRegion(gs().propButtons[1]);
		assertEquals(2, GameSession.tileBlockCache[1].get());
		assertTrue(get(() -> java.util.stream.Stream.of(engines).anyMatch(e -> e.balls.stream().anyMatch(b -> b.kind > 0))));
	}

	@Test
	public void pausePanelResumeTogglesShareRestartAndQuit()
	{
		play(0, NORMAL, 40, 1);
		key(4);
		assertEquals(1, gs().state);
		GdxTestHarness.frames(30);
		Region[] b = gs().pauseButtons;
		float head = head();
		GdxTestHarness.frames(10);
		assertEquals("the board stands still", head, head(), 0.01f);
		tapRegion(b[0]);
		waitFor(() -> gs().state == 0, 60);
		tap(PAUSE);
		assertEquals(1, gs().state);
		GdxTestHarness.frames(30);
		// Buttons 3 and 5 toggle these flags, so two rounds of taps must bring both back.
		boolean sound = GameSettings.soundEnabled, music = GameSession.vibrateEnabled;
		tapRegion(b[3]);
		tapRegion(b[5]);
		assertEquals(!sound, GameSettings.soundEnabled);
		assertEquals(!music, GameSession.vibrateEnabled);
		tapRegion(b[3]);
		tapRegion(b[5]);
		assertEquals(sound, GameSettings.soundEnabled);
		assertEquals(music, GameSession.vibrateEnabled);
		tapRegion(b[4]);
		assertTrue(m.called("share"));
		RollEngine old = engine();
		// Restart builds a new engine and resumes at state 0; quit, button 2, returns to the
		// board.
		tapRegion(b[1]);
		assertEquals(0, gs().state);
		assertNotSame(old, engine());
		key(4);
		GdxTestHarness.frames(30);
		tapRegion(b[2]);
		waitFor(() -> m.game.screen.currentLayer == m.menu() && m.menu().screenId == 2, 100);
	}

	@Test
	public void timedLevelRunsUnlimitedBallsAndKeepsStarsAndTopThree()
	{
		// A score past 250 and under 10000 is expected to give two stars.
		LevelData.starThresholds[0][0] = 100;
		LevelData.starThresholds[1][0] = 200;
		LevelData.starThresholds[2][0] = 10000;
		play(0, TIMED, 2, 1);
		assertEquals(1, gs().gameMode);
		// Preset top three. The new score is expected first, with 100 dropped.
		GdxTestHarness.run(() -> System.arraycopy(new int[] {300, 250, 100}, 0, GameSession.cellFlags, 0, 3));
		waitFor(() -> engine().balls.size() >= 4, 300);
		assertTrue("more balls than the level's limit", engine().spawned > 2);
		shootAt(0);
		waitFor(() -> GameSession.getInstance().totalScore > 250, 100);
		int score = GameSession.getInstance().totalScore;
		// Moving the head to 99% of the track ends the level.
		pushTo(0.99f);
		waitResultPanel();
		assertEquals(2, GameSession.currentStars);
		assertEquals(2, GameSession.cellTypes[0]);
		assertArrayEquals(new int[] {score, 300, 250}, java.util.Arrays.copyOf(GameSession.cellFlags, 3));
	}

	@Test
	public void drawLevelBuildsTheDrawnTrackAndItsMirror()
	{
		launch(14, NORMAL);
		// State 5 is the drawing step, and targets are points the drawn track must pass.
		waitFor(() -> gs().state == 5 && gs().targets != null && !m.game.screen.loading, 400);
		assertEquals(3, gs().targets.length);
		drawThroughTargets();
		assertEquals("mirror mode 1: a second, mirrored rail", 2, gs().engines.length);
		float[] a = gs().engines[0].track.points.get(0), b = gs().engines[1].track.points.get(0);
		// The mirror rail starts at the same height, with x reflected across GameSettings.width.
		assertEquals(GameSettings.width - a[0], b[0], 1);
		assertEquals(a[1], b[1], 1);
		waitFor(() -> !gs().engines[1].balls.isEmpty(), 100);
	}

	/**
	 * Drags a track from the leftmost target through the others, left to right (shorter than a stage's
	 * length), then across the screen until it passes the stage's length.
	 */
	static void drawThroughTargets()
	{
		java.util.List<float[]> path = new java.util.ArrayList<>();
		for (Vector2 t : gs().targets)
			path.add(new float[] {t.x, t.y});
		// Sorting by x makes the drag run left to right; the six added points zigzag over three
		// rows to lengthen the path.
		path.sort((p, q) -> Float.compare(p[0], q[0]));
		path.add(new float[] {60, 420});
		path.add(new float[] {740, 420});
		path.add(new float[] {60, 250});
		path.add(new float[] {740, 250});
		path.add(new float[] {60, 80});
		path.add(new float[] {740, 80});
		touch(true, path.get(0)[0], path.get(0)[1]);
		for (int i = 1; i < path.size() && gs().state == 5; i++)
		{
			float[] a = path.get(i - 1), b = path.get(i);
			// Each segment is cut into length / 15, floored, plus 1 steps. From 60 to 740 that is
			// 45 + 1 = 46 steps of about 14.8 px. Both loops stop once the state leaves 5.
			for (int k = 1, n = (int) (Math.hypot(b[0] - a[0], b[1] - a[1]) / 15) + 1; k <= n && gs().state == 5; k++)
			{
				int x = (int) (a[0] + (b[0] - a[0]) * k / n), y = (int) (a[1] + (b[1] - a[1]) * k / n);
				GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(x, y, 0));
				GdxTestHarness.frames(1);
			}
		}
		touch(false, 740, 420);
		assertEquals("the track is built and the level plays", 0, gs().state);
	}

	@Test
	public void nextFromAWonLevelOpensTheDrawStepAndFromAWonDrawLevelPlays()
	{
		// Level 8 also gets one colour and 3 balls, so it too is won with one shot once drawn.
		LevelData.cellMarked[7] = false;
		LevelData.palettes[8] = new int[] {0};
		LevelData.ballLimits[8] = 3;
		play(7, NORMAL, 3, 1);
		winWithOneShot();
		tap(NEXT);
		waitFor(() -> gs().levelNumber == 8, 100);
		GdxTestHarness.frames(5);
		assertEquals("the drawing step", 5, gs().state);
		assertEquals(1, gs().targets.length);
		drawThroughTargets();
		winWithOneShot();
		assertTrue(gs().won);
		tap(NEXT);
		waitFor(() -> gs().levelNumber == 9, 100);
		GdxTestHarness.frames(5);
		assertEquals(0, gs().state);
		assertTrue((Boolean) field("loaded"));
	}

	@Test
	public void treasureAppearsAtASpotAndAShotCollectsIt()
	{
		// A slow chain leaves the level running long enough for a treasure to appear.
		play(0, NORMAL, 40, 0.05f);
		waitFor(() -> !GameScreen.treasures.isEmpty(), 900);
		TreasureEffect treasure = GameScreen.treasures.get(0);
		int score = GameSession.getInstance().totalScore;
		// Every spot is shot at, 40 frames apart, so the one holding the treasure is hit.
		for (Region spot : gs().treasureSpots)
		{
			tap(spot.centerX(), spot.centerY());
			GdxTestHarness.frames(40);
		}
		assertTrue(treasure.collected);
		assertTrue(GameSession.getInstance().totalScore >= score + 300);
	}

	@Test
	public void guideOnTheFirstLevelParticleAtTheHoleAndKeys()
	{
		play(0, NORMAL, 40, 1);
		ParticleEmitter e = get(() -> ParticleManager.activeEffects.first().getEmitters().first());
		// The hole is the second-to-last track point, where the first active emitter must be
		// within 1 px.
		float[] hole = engine().track.points.get(engine().track.points.size() - 2);
		assertEquals(hole[0], e.getX(), 1);
		assertEquals(hole[1], e.getY(), 1);
		int[] guide = get(() -> {
			// Framebuffer rows count from the bottom, so this reads the pixel 75 px from the top.
			// & 255 makes the signed bytes 0-255.
			byte[] px = ScreenUtils.getFrameBufferPixels(190, Gdx.graphics.getHeight() - 75, 1, 1, false);
			return new int[] {px[0] & 255, px[1] & 255, px[2] & 255};
		});
		assertArrayEquals("the guide panel", new int[] {0x1c, 0x2a, 0x48}, guide);
		// debug keys while debugKeys is on: Z freezes, 0 goes to the next level; T turns them off
		key(54);
		float head = head();
		GdxTestHarness.frames(10);
		assertEquals(head, head(), 0.01f);
		key(54);
		key(7);
		assertEquals(1, gs().levelNumber);
		key(48);
		key(7);
		assertEquals(1, gs().levelNumber);
		key(48);
	}
}
