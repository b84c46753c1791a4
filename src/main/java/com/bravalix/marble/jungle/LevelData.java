/*
 * Fills every per-level table in a static block with formula values, indexed by level number or
 * level id. cellIndex is the identity here, so the two indexes coincide. The arrays are final only
 * as references, so their slots stay writable.
 */
package com.bravalix.marble.jungle;

/**
 * Per-level tables. A level number is chapter * 18 + stage (play order, 99 levels: chapters 0-4
 * with 18 stages, chapter 5 with 9); cellIndex maps it to the level id that picks the art, the
 * level file and the per-id tables. Tables have 108 slots (6 chapters of 18).
 */
public class LevelData
{
	public static final int levelsPerWorld = 18;
	/** Level number to level id. */
	public static final int[] cellIndex = new int[108];
	/** Paid levels, by level number: each start costs the chapter's price (GameSession.chapterPrices). */
	public static final boolean[] cellMarked = new boolean[108];
	/** Levels whose track the player draws, by level id. */
	public static final boolean[] drawLevels = new boolean[108];
	/** Score needed for 1, 2 and 3 stars, by level id; also the default top three scores. */
	public static final int[][] starThresholds = new int[3][108];
	/** Ball colours a level may use (Ball.setPalette), by level number. */
	public static final int[][] palettes = new int[108][];
	public static final int[][] multiplayerPalettes = new int[108][];
	/** Chain speed factor, ball count and number of colours. */
	public static final float[] speeds = new float[108];
	public static final int[] ballLimits = new int[108];
	public static final int[] colorCounts = new int[108];
	/** Added to the level file's frog x. */
	public static final float[] frogOffsets = new float[108];
	/** Tracks of a drawn level without mirroring. */
	public static final int[] railCounts = new int[108];
	/** Marks and slot values per level id, used only with legacyMarks. */
	public static final int[][] markTypes = new int[3][108];
	public static final int[][] markCounts = new int[3][108];
	public static final int[][] primaryValues = new int[3][108];
	public static final int[][] secondaryValues = new int[3][108];
	public static boolean legacyMarks = false;
	/** Level files give y downward already when set; otherwise y is flipped (y up in the files). */
	public static boolean useRawY = false;
	/** Coins credited for a paid PlatformBridge.buy(i) of product i (Texts.productNames). */
	public static final int[] productCoins = {1000, 2500, 6000, 13000, 30000, 70000};

	static
	{
		for (int i = 0; i < 108; i++)
		{
			cellIndex[i] = i;
			// Every ninth level from 7 is paid (7, 16, 25, 34 ...), which is two per chapter of
			// 18.
			cellMarked[i] = i % 9 == 7;
			// Stages 8 and 14 of each chapter are drawn levels, for example ids 8, 14, 26 and 32.
			drawLevels[i] = i % levelsPerWorld == 8 || i % levelsPerWorld == 14;
			for (int k = 0; k < 3; k++)
				starThresholds[k][i] = (k + 1) * (2000 + 100 * i);
			palettes[i] = new int[] {0, 1, 2, 3, 4, 5};
			// This is the same array object as the single-player palette, so a write to one shows
			// in the other.
			multiplayerPalettes[i] = palettes[i];
			// Level 100 runs at speed 1.5 with 150 balls.
			speeds[i] = 1.0f + i * 0.005f;
			ballLimits[i] = 50 + i;
			// Levels 0-35 get 4 colours, 36-71 get 5 and 72-107 get 6.
			colorCounts[i] = 4 + i / 36;
			railCounts[i] = 1;
		}
	}
}
