/*
 * Runs the one visible ScreenLayer: showLayer swaps layers and queues a transition, update
 * advances the pending show, the slide, the fade colours and the loading state before updating the
 * layer, and render draws the loading overlay or the shifted layer. Touch handlers call create
 * first, so onCreate runs on whichever comes first, update or input. The loading flags are shared
 * with LoadState through static fields, and the drag fields are shared with GameSettings.
 * showLayer must have run before render or any input, because those use currentLayer without
 * checking it.
 */
package com.bravalix.marble.core;

import java.util.Vector;

import com.bravalix.marble.core.world.World;
import com.bravalix.marble.render.batch.DrawContext;

/**
 * Shows one ScreenLayer at a time. onCreate runs on the first update (or input) call, after the
 * subclass constructor, and before the first render. showLayer hides, pauses and disposes the old
 * layer, then refreshes the new one and shows it (now, or on the next update if initNow is
 * false, still before its first draw). A launch flagged in LoadState starts the loading state.
 */
public class BaseScreen
{
	/** Frames a tinted layer switch slides and fades in. */
	public static final int TRANSITION = 10;

	public ScreenLayer currentLayer;
	/** Layers by id (showLayer with id >= 0), or in the order first shown with cache. */
	public Vector<ScreenLayer> screens = new Vector<ScreenLayer>();
	public boolean loading;
	/** 100 when nothing loads; a launch sets it to 0 and the loading overlay counts it up. */
	public int loadProgress = 100;
	public int transitionFrames;
	/** 1 slides horizontally, 2 vertically (the x and y offsets swap). */
	public int transitionDirection = 1;
	public float offsetX, offsetY;
	/** Full-screen colour over the layer (0-255), stepped toward the targets each update. */
	public int fadeAlpha, fadeRed, fadeGreen, fadeBlue;
	public int targetAlpha, targetRed, targetGreen, targetBlue;
	/**
	 * created makes onCreate run once, showPending defers show to the next update, and tinted
	 * decides whether the transition also fades the layer in.
	 */
	private boolean created, showPending, tinted;
	/** What scripts act on (the script library's board and actors). */
	public World world;

	public void onCreate()
	{
	}

	/**
	 * keyPressed, keyReleased and processInput do not call this, so they may reach a layer before
	 * onCreate has run.
	 */
	private void create()
	{
		if (!created)
		{
			created = true;
			onCreate();
		}
	}

	/**
	 * Makes layer the current one. id >= 0 stores it in screens at that index; tint fades and
	 * slides it in over TRANSITION frames; cache keeps it in screens; initNow shows it at once.
	 */
	public void showLayer(ScreenLayer layer, int id, boolean tint, boolean cache, boolean initNow)
	{
		ScreenLayer old = currentLayer;
		// Showing the layer that is already current skips hide, pause and dispose, but the layer
		// still gets refresh and show again.
		if (old != null && old != layer)
		{
			old.hide();
			old.pause();
			old.dispose();
		}
		currentLayer = layer;
		if (id >= 0)
		{
			while (screens.size() <= id) screens.add(null);
			screens.set(id, layer);
		}
		else if (cache && !screens.contains(layer)) screens.add(layer);
		// A launch flagged while the overlay is already loading does not restart the progress.
		if (LoadState.adActive && !loading)
		{
			loading = true;
			loadProgress = 0;
		}
		tinted = tint;
		// The first layer ever shown has no old layer, so it appears without a slide even when
		// tint is true.
		transitionFrames = tint && old != null ? TRANSITION : 0;
		layer.refresh();
		showPending = !initNow;
		if (initNow) layer.show();
	}

	/** Once per frame before render: pending show, transition, fades, launch state, then the layer (unless loading). */
	public void update()
	{
		create();
		if (showPending)
		{
			showPending = false;
			currentLayer.show();
		}
		if (transitionFrames > 0)
		{
			transitionFrames--;
			// Integer arithmetic with width 800 and direction 1 gives offsets of 720, 640 and so
			// on down to 0 over ten updates; only offsetX is assigned here.
			offsetX = transitionFrames * (transitionDirection == 2 ? GameSettings.height : GameSettings.width) / TRANSITION;
		}
		fadeAlpha = step(fadeAlpha, targetAlpha);
		fadeRed = step(fadeRed, targetRed);
		fadeGreen = step(fadeGreen, targetGreen);
		fadeBlue = step(fadeBlue, targetBlue);
		// While loading, adCount counts overlay frames; once loading is false, the launch flag is
		// cleared every update.
		if (loading) LoadState.adCount++;
		else LoadState.adActive = false;
		// The layer runs once it is loaded: not under the loading overlay.
		if (currentLayer != null && !loading) currentLayer.update();
	}

	private static int step(int value, int target)
	{
		// Moves at most 16 per update without overshooting, so a fade from 0 to 255 takes 16
		// updates (the last step goes from 240 to 255).
		return value < target ? Math.min(value + 16, target) : Math.max(value - 16, target);
	}

	public void render(DrawContext dc)
	{
		// While loading, only the overlay is drawn and the layer is neither updated nor drawn.
		if (loading) drawLoading(dc);
		else if (transitionFrames > 0)
		{
			beginTransition(dc);
			currentLayer.draw(dc, offsetX, offsetY);
			endTransition(dc);
		}
		else currentLayer.draw(dc, 0, 0);
	}

	/** The loading overlay; the game draws its own. */
	public void drawLoading(DrawContext dc)
	{
	}

	/** Drawn after the scene, in the main stage's pass: the fade colour. */
	public void renderOverlay(DrawContext dc)
	{
		if (fadeAlpha > 0)
		{
			dc.setColor(fadeRed / 255f, fadeGreen / 255f, fadeBlue / 255f, fadeAlpha / 255f);
			dc.fillRect(0, 0, GameSettings.width, GameSettings.height);
			dc.setColor(1, 1, 1, 1);
		}
	}

	public void beginTransition(DrawContext dc)
	{
		// The alpha rises as the frames count down: 0.1 with 9 frames left and 0.9 with 1 left.
		if (tinted) dc.setColor(1, 1, 1, 1 - transitionFrames / (float) TRANSITION);
	}

	public void endTransition(DrawContext dc)
	{
		// Restores opaque white so later draws are not left faded.
		dc.setColor(1, 1, 1, 1);
	}

	/** UI-stage touches: they also feed GameSettings' drag fields. */
	public void handlePress(float x, float y, int pointer)
	{
		create();
		GameSettings.dragging = true;
		// The end is set to the start so that the drag distance begins at 0.
		GameSettings.dragStartX = GameSettings.dragEndX = x;
		GameSettings.dragStartY = y;
		currentLayer.touchDown(x, y, pointer);
	}

	public void handleDrag(float x, float y, int pointer)
	{
		create();
		GameSettings.dragEndX = x;
		currentLayer.touchDragged(x, y, pointer);
	}

	public void handleRelease(float x, float y, int pointer)
	{
		create();
		GameSettings.dragging = false;
		GameSettings.dragEndX = x;
		currentLayer.touchUp(x, y, pointer);
	}

	/** Main-stage touches. */
	public void handleTouchDown(float x, float y, int pointer)
	{
		create();
		currentLayer.pointerDown(x, y, pointer);
	}

	public void handlePointerDrag(float x, float y, int pointer)
	{
		create();
		currentLayer.pointerDragged(x, y, pointer);
	}

	public void handlePointerUp(float x, float y, int pointer)
	{
		create();
		currentLayer.pointerUp(x, y, pointer);
	}

	/** A key press from code (scripts): recorded in GameSettings.lastKey and given to the layer. */
	public void keyPressed(int key)
	{
		GameSettings.lastKey = key;
		currentLayer.keyDown(key);
	}

	/** One input pass of the current layer: its update. */
	public void processInput()
	{
		// If update also runs in the same frame, the layer is updated twice.
		currentLayer.update();
	}

	public void keyReleased(int key)
	{
		currentLayer.keyUp(key);
	}

	/** Drops a launch in progress and the script waits and keys. */
	public static void resetState()
	{
		// Only the static flags are cleared; a screen's own loading field keeps its value.
		LoadState.adActive = false;
		LoadState.adCount = 0;
		GameSettings.dialogWait = GameSettings.choiceWait = GameSettings.stageWait = GameSettings.optionWait = false;
		GameSettings.scanningKey = false;
		GameSettings.lastKey = GameSettings.focusMoveX = GameSettings.focusMoveY = 0;
	}
}
