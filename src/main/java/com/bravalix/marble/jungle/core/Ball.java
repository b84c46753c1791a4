package com.bravalix.marble.jungle.core;

import com.bravalix.marble.core.util.GameUtils;

import java.util.LinkedList;

/**
 * One marble: its colour (a Balls sheet frame), a special kind (0 none), a speed level, its place
 * on a track (point index) or, while flying, its screen position and velocity.
 */
public class Ball
{
	/** Chain speeds of the track zones in points per second (TrackPath.initZones). */
	public static float fastSpeed = 20, mediumSpeed = 30, normalSpeed = 40, slowSpeed = 160;
	/** Colours the level uses (LevelData.palettes) and how many of them (EngineParams). */
	static int[] palette = {0, 1, 2, 3, 4, 5};
	static int colorCount = 4;
	public int color, kind, speedLevel;
	public float position, x, y, vx, vy;

	public Ball(int color)
	{
		this.color = color;
	}

	public static void setPalette(int[] colors)
	{
		palette = colors;
	}

	/** A random colour of the level. */
	public static int randomColor()
	{
		return palette[GameUtils.random(Math.min(colorCount, palette.length))];
	}

	/** Gives a random plain ball of the list the bonus kind. */
	public static void applyBonus(LinkedList<Ball> balls, int kind)
	{
		Ball b = balls.get(GameUtils.random(balls.size()));
		if (b.kind == 0) b.kind = kind;
	}

	public void setSpecial(int kind)
	{
		this.kind = kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public void setSpeedLevel(int level)
	{
		speedLevel = level;
	}
}
