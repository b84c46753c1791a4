/*
 * Static sizes, camera values, input polling, fonts and script state shared by every part of the
 * game. The setters keep derived values consistent: setViewportSize recentres the camera, and
 * setDesignSize keeps the centre and the world size equal to the design size. initialize must run
 * once a GL context exists, because it creates fonts.
 */
package com.bravalix.marble.core;

import java.util.Hashtable;
import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.bravalix.marble.render.canvas.GameFont;

/**
 * Sizes, flags and fonts shared by the engine, the game and the script library. Game coordinates
 * are y-down in the design size (width x height); screenWidth/Height are device pixels.
 */
public class GameSettings
{
	/** Device pixels (resize). */
	public static int screenWidth, screenHeight;
	/** The view the camera shows, in design units. */
	public static int viewportWidth = 800, viewportHeight = 480;
	/** The main stage's world size. */
	public static float worldWidth = 800, worldHeight = 480;
	/** Camera centre (y-down); the main stage camera sits at (cameraX, viewportHeight - cameraY). */
	public static int cameraX = 400, cameraY = 240;
	/** Design size, and its centre. */
	public static int width = 800, height = 480;
	/**
	 * Kept at half of width and height by setDesignSize.
	 */
	public static int offsetX = 400, offsetY = 240;
	/** Offset at which overlays are drawn. */
	public static int viewX, viewY;
	public static boolean autoScale, autoCenter;
	public static boolean soundEnabled = true;
	/** Fed by BaseScreen from the layer touches: press point and current x while a finger is down. */
	public static boolean dragging;
	public static float dragStartX, dragStartY, dragEndX;

	public static GameFont largeFont, smallFont, outlineFont, titleFont, labelFont;

	// Script and board state (script library, entity)
	public static boolean scanningKey, idle, dialogWait, choiceWait, stageWait, optionWait;
	public static int lastKey, focusMoveX, focusMoveY, visibleColumns, visibleRows, viewMode;
	public static int playerRoleId;
	/**
	 * Untyped tables shared with the script library; entries are cast by whoever reads them.
	 */
	public static Hashtable globalVars = new Hashtable();
	public static Vector timers = new Vector();
	/**
	 * Empty arrays instead of null, so loops over them do nothing before they are filled.
	 */
	public static RoleDef[] roleDefs = new RoleDef[0];
	public static RoleDef[] characters = new RoleDef[0];
	/**
	 * Final: code changes focus.enabled, never the reference.
	 */
	public static final Focus focus = new Focus();

	/** A role or speaker: its shown name and label, and the sheet it is drawn from. */
	public static class RoleDef
	{
		public String name, label, file;
	}

	public static class Focus
	{
		public boolean enabled;
	}

	/** Creates the fonts (needs GL). */
	public static void initialize()
	{
		// largeFont and outlineFont load the same .fnt as two separate objects.
		String dir = AssetPaths.rootPath + "font/";
		largeFont = new GameFont(dir + "font_bold.fnt");
		smallFont = new GameFont(dir + "font.fnt");
		outlineFont = new GameFont(dir + "font_bold.fnt");
		titleFont = new GameFont(dir + "font_italic.fnt");
		labelFont = new GameFont(dir + "font1.fnt");
	}

	public static void setScreenSize(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
	}

	public static void setViewportSize(int w, int h)
	{
		viewportWidth = w;
		viewportHeight = h;
		// A 480x800 viewport puts the camera at (240, 400).
		cameraX = w / 2;
		cameraY = h / 2;
	}

	public static void setDesignSize(int w, int h)
	{
		width = w;
		height = h;
		// A design size of 800x480 gives the centre (400, 240) and a world of 800x480, which are
		// the defaults.
		offsetX = w / 2;
		offsetY = h / 2;
		worldWidth = w;
		worldHeight = h;
	}

	/** Milliseconds per script tick. */
	public static void setTickRate(int ms)
	{
		AssetPaths.frameTime = ms;
	}

	public static boolean isUpPressed()
	{
		// Polled state: true on every frame the key is held down, not once per press.
		return Gdx.input.isKeyPressed(Keys.UP);
	}

	public static boolean isDownPressed()
	{
		return Gdx.input.isKeyPressed(Keys.DOWN);
	}

	public static boolean isLeftPressed()
	{
		return Gdx.input.isKeyPressed(Keys.LEFT);
	}

	public static boolean isRightPressed()
	{
		return Gdx.input.isKeyPressed(Keys.RIGHT);
	}

	public static boolean isActionPressed()
	{
		// Any one of the three keys counts as the action.
		return Gdx.input.isKeyPressed(Keys.ENTER) || Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.DPAD_CENTER);
	}
}
