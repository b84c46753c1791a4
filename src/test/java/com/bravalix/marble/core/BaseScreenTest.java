/*
 * Drives BaseScreen without a window. Layer logs every callback by name, and the tests compare
 * that log with the order BaseScreen must keep. Both tests read and set static state (the
 * GameSettings drag fields and LoadState), so they set what they rely on instead of assuming
 * defaults.
 */
package com.bravalix.marble.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.bravalix.marble.render.batch.DrawContext;

public class BaseScreenTest
{
	final List<String> log = new ArrayList<String>();

	class Layer extends ScreenLayer
	{
		final String name;

		Layer(String name) { this.name = name; }
		public void draw(DrawContext dc, float x, float y) { log.add(name + ".draw"); }
		public void show() { log.add(name + ".show"); }
		public void hide() { log.add(name + ".hide"); }
		public void pause() { log.add(name + ".pause"); }
		public void dispose() { log.add(name + ".dispose"); }
		public void refresh() { log.add(name + ".refresh"); }
		public void update() { log.add(name + ".update"); }
		public void touchDown(float x, float y, int p) { log.add(name + ".touchDown " + x + "," + y); }
		public void pointerDown(float x, float y, int p) { log.add(name + ".pointerDown " + x + "," + y); }
	}

	@Test
	public void layerSwitchHidesTheOldAndShowsTheNewBeforeItsFirstDraw()
	{
		Layer a = new Layer("a"), b = new Layer("b");
		BaseScreen manager = new BaseScreen()
		{
			public void onCreate() { log.add("onCreate"); showLayer(a, -1, true, true, false); }
		};
		// Creating the screen calls nothing. onCreate and the first layer's show come with the
		// first update.
		assertTrue("onCreate waits for the first update", log.isEmpty());
		manager.update();
		manager.render(null);
		// The switch is followed by render only, with no update, which is why b is shown and drawn
		// but never updated in the expected log.
		manager.showLayer(b, -1, false, true, true);
		manager.render(null);
		assertEquals(List.of("onCreate", "a.refresh", "a.show", "a.update", "a.draw",
				"a.hide", "a.pause", "a.dispose", "b.refresh", "b.show", "b.draw"), log);

		log.clear();
		// handlePress reaches the layer's touchDown and handleTouchDown reaches its pointerDown,
		// both with unchanged coordinates.
		manager.handlePress(30, 40, 0);
		manager.handleTouchDown(50, 60, 0);
		assertEquals(List.of("b.touchDown 30.0,40.0", "b.pointerDown 50.0,60.0"), log);
		assertTrue(GameSettings.dragging);
		manager.handleRelease(80, 40, 0);
		assertFalse(GameSettings.dragging);
		// The drag runs from the press at x 30 to the release at x 80, a distance of 50, so the
		// handleTouchDown at x 50 did not move the start.
		assertEquals(50, GameSettings.dragEndX - GameSettings.dragStartX, 0);
	}

	@Test
	public void launchRunsTheLoadingStateUntilItEnds()
	{
		BaseScreen manager = new BaseScreen();
		// With the last flag true, the layer is shown at once: no loading, and progress is already
		// 100.
		manager.showLayer(new Layer("menu"), -1, true, true, true);
		assertFalse(manager.loading);
		assertEquals(100, manager.loadProgress);

		// Static state shared with other tests, so it is reset here first.
		LoadState.adActive = true;
		LoadState.adCount = 0;
		// With that flag false, the same call starts loading at 0 percent.
		manager.showLayer(new Layer("game"), -1, true, true, false);
		assertTrue(manager.loading);
		assertEquals(0, manager.loadProgress);
		manager.update();
		manager.update();
		// Each update during loading counts once, so two updates give adCount 2, and the flag
		// stays set.
		assertEquals(2, LoadState.adCount);
		assertTrue(LoadState.adActive);
		// Loading is ended by hand here. The next update is what clears adActive.
		manager.loading = false;
		manager.update();
		assertFalse("cleared once loading is over", LoadState.adActive);
	}
}
