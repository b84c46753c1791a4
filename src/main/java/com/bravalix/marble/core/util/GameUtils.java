/*
 * Static helpers for randoms, throw steps, distances, angles, word wrapping and opening assets.
 * Random values come from one shared Random, except randomRange, which passes on to RandomUtil.
 * Coordinates are y-down, so positive angles and dy values point downward.
 */
package com.bravalix.marble.core.util;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.bravalix.marble.jungle.RandomUtil;
import com.bravalix.marble.render.batch.GameTexture;
import com.bravalix.marble.render.canvas.GameFont;

/** Randoms, distances, angles, text wrapping and asset opening. Angles are in degrees. */
public class GameUtils
{
	private static final Random random = new Random();

	/** One frame's step of a ball thrown down and to the left at angle degrees below the horizontal. */
	public static class Trajectory
	{
		public float dx, dy;
		/** The heading, in degrees (180 - angle). */
		public float angle;
	}

	public static GameTexture loadTexture(String path)
	{
		return new GameTexture(Gdx.files.internal(path));
	}

	/** The step from (x, y) at the given angle and speed. */
	public static Trajectory trajectory(float x, float y, int angle, float speed)
	{
		Trajectory t = new Trajectory();
		double a = Math.toRadians(angle);
		// At angle 0 the step is (-speed, 0); at 90 it is (0, speed), straight down in y-down
		// coordinates.
		t.dx = (float) (-Math.cos(a) * speed);
		t.dy = (float) (Math.sin(a) * speed);
		t.angle = 180 - angle;
		return t;
	}

	/** From the smaller bound (inclusive) to the larger (exclusive). */
	public static int randomRange(int min, int max)
	{
		return RandomUtil.randomRange(min, max);
	}

	/** 0 to n - 1. */
	public static int random(int n)
	{
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}

	/** A random int of 0 or more. */
	public static int random()
	{
		// The shift clears the sign bit, giving 0 to Integer.MAX_VALUE.
		return random.nextInt() >>> 1;
	}

	public static float pointDistance(float x1, float y1, float x2, float y2)
	{
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/** Direction from (x1, y1) to (x2, y2). */
	public static float angle(float x1, float y1, float x2, float y2)
	{
		// atan2 gives -180 to 180 degrees; with y-down, a target below gives a positive angle.
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** Splits text at sep into lines no wider than width in the font at its size. */
	public static String[] wrapText(GameFont font, String text, float width, String sep)
	{
		Vector<String> lines = new Vector<String>();
		String line = "";
		// The separator is quoted, so it is matched literally, not as a regular expression.
		for (String word : text.split(java.util.regex.Pattern.quote(sep)))
		{
			String longer = line.length() == 0 ? word : line + sep + word;
			// A word wider than width still gets a line of its own and is never split; empty text
			// yields one empty line.
			if (line.length() > 0 && font.measure(longer).width > width)
			{
				lines.add(line);
				line = word;
			}
			else line = longer;
		}
		lines.add(line);
		return lines.toArray(new String[0]);
	}

	public static DataInputStream openAsset(String path)
	{
		// The caller must close the stream.
		return new DataInputStream(Gdx.files.internal(path).read());
	}
}
