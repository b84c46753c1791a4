/*
 * Static asset folders and engine tuning values shared by the engine and the game. The folders are
 * built from rootPath when the class initialises, so assigning rootPath later does not update
 * them.
 */
package com.bravalix.marble.core;

/**
 * Asset folders, each ending in '/', and the engine's tuning values. Callers append bare names.
 */
public class AssetPaths
{
	public static String rootPath = "jungle/temple/";
	/**
	 * Concatenated once at class load; after a change to rootPath this must be reassigned as well.
	 */
	public static String soundPath = rootPath + "sound/";
	/** Sheets (.bin and .png) and images. */
	public static String animationPath = rootPath + "res/";
	/** Level sheets levNN.bin; their png is res/levNN.png. */
	public static String levelDir = rootPath + "levels/";
	/** Level data stage/chapter/levelNN.json. */
	public static String levelsPath = rootPath + "stage/";
	public static String texturePath = rootPath + "add/";
	/** Milliseconds per script tick; GameSettings.setTickRate sets it. */
	public static int frameTime = 50;
	/** Cells a script focus move scrolls per step. */
	public static int scrollSpeed = 1;
	public static boolean showDebug;
	public static boolean showLabels;
	public static float labelOffsetY;
	public static int nearDistance = 32;
	public static boolean movesEnabled = true;
}
